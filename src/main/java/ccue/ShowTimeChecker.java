package ccue;

import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;

/**
 * A tone is outside its show time when its trigger's offset plus the time since it was heard is
 * past the service's length.
 */
public final class ShowTimeChecker {
    public static final ShowTimeChecker instance = new ShowTimeChecker();

    private ShowTimeChecker() {
    }

    public boolean isOutsideShowTime(CUETriggerable service, CUETone tone) {
        return ToneTriggerUtils.INSTANCE.isToneExpired(service, tone);
    }
}
