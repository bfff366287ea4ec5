/*
 * Indexes the data's selfie cams by trigger symbol through LightShowMapper.byTrigger, giving null,
 * not an empty map, when the data has no services.
 */
package ccue;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.selfiecam.SelfieCam;

import java.util.Map;

/**
 * The data's selfie cams by trigger symbol.
 */
public final class SelfieCamMapper {

    public Map<String, SelfieCam> mapSelfieCams(CUEData data) {
        return data.getServices() == null ? null : LightShowMapper.byTrigger(data.getServices().getSelfieCams());
    }
}
