package ccue;

import com.selrodor.cue.R;

public final class ResDrawable {
    public static final int cue_header = R.drawable.cue_header;
    public static final int cue_ic_collapse_arrow = R.drawable.cue_ic_collapse_arrow;
    public static final int cue_ic_expand_arrow = R.drawable.cue_ic_expand_arrow;
    public static final int cue_menu_demo = R.drawable.cue_menu_demo;
    public static final int cue_placeholder = R.drawable.cue_placeholder;
    public static final int cue_menu_live = R.drawable.cue_menu_live;
    public static final int cue_nmbg = R.drawable.cue_nmbg;
    public static final int cue_onboarding_image_background_camera = R.drawable.cue_onboarding_image_background_camera;
    public static final int cue_onboarding_image_background_event = R.drawable.cue_onboarding_image_background_event;
    public static final int cue_onboarding_image_background_mic = R.drawable.cue_onboarding_image_background_mic;
}
