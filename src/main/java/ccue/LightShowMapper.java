/*
 * Turns the data's light-show list into a map from trigger symbol to light show, so a trigger can
 * find its show directly. byTrigger does this work for any triggerable type.
 */
package ccue;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data's light shows by trigger symbol.
 */
public final class LightShowMapper {

    public Map<String, LightShow> mapLightShows(CUEData data) {
        // Returns null when the data has no services, but an empty map when there are services
        // without light shows.
        return data.getServices() == null ? null : byTrigger(data.getServices().getLightShows());
    }

    /**
     * Each trigger symbol of each service; a later service with the same symbol wins.
     */
    static <T extends CUETriggerable> Map<String, T> byTrigger(List<T> services) {
        Map<String, T> result = new HashMap<>();
        if (services == null) {
            return result;
        }
        for (T service : services) {
            // A service with no service object or no triggers adds nothing.
            CUETrigger[] triggers = service.getService() != null ? service.getService().getTriggers() : null;
            if (triggers == null) {
                continue;
            }
            for (CUETrigger trigger : triggers) {
                result.put(trigger.getSymbol(), service);
            }
        }
        return result;
    }
}
