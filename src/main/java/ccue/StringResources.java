package ccue;

import com.selrodor.cue.R;

public final class StringResources {
    public static final int selfie_cam_share_action_title = R.string.selfie_cam_share_action_title;
}
