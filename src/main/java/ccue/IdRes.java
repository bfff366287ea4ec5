package ccue;

import com.selrodor.cue.R;

public final class IdRes {
    public static final int toolbar = R.id.toolbar;
}
