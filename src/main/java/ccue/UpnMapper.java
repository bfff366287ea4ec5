/*
 * Returns the data's UPN containers keyed by trigger symbol, built by LightShowMapper.byTrigger,
 * or null when the data has no services.
 */
package ccue;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.upn.CUEUpnContainer;

import java.util.Map;

/**
 * The data's UPNs by trigger symbol.
 */
public final class UpnMapper {

    public Map<String, CUEUpnContainer> mapUpns(CUEData data) {
        return data.getServices() == null ? null : LightShowMapper.byTrigger(data.getServices().getUpns());
    }
}
