package ccue;

import com.selrodor.cue.R;

public final class ResRaw {
    public static final int cue_demo_loading = R.raw.cue_demo_loading;
    public static final int cue_onboard_camera = R.raw.cue_onboard_camera;
    public static final int cue_onboard_event = R.raw.cue_onboard_event;
    public static final int cue_onboard_mic = R.raw.cue_onboard_mic;
}
