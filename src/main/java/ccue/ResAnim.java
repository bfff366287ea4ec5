package ccue;

import com.selrodor.cue.R;

public final class ResAnim {
    public static final int cue_ligthshow_direction_animation = R.anim.cue_ligthshow_direction_animation;
}
