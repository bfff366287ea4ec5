package ccue;

import com.selrodor.cue.R;

public final class MenuRes {
    public static final int cue_menu = R.drawable.cue_menu;
    public static final int cue_menu_dark = R.drawable.cue_menu_dark;
}
