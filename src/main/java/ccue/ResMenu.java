package ccue;

import com.selrodor.cue.R;

public final class ResMenu {
    public static final int main_drawer_view = R.menu.main_drawer_view;
    public static final int cue_menu_dark = R.drawable.cue_menu_dark;
}
