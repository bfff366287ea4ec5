package ccue;

import com.selrodor.cue.R;

public final class ResDimen {
    public static final int cue_section_selector_title_height = R.dimen.cue_section_selector_title_height;
}
