package ccue;

import com.selrodor.cue.R;

public final class ResBool {
    public static final int cue_show_microphone_screen = R.bool.cue_show_microphone_screen;
}
