/*
 * Pulls the light shows out of the data's services; null data or null services give an empty list
 * instead of a null dereference.
 */
package com.selrodor.live.viewmodel;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.lightshow.LightShow;

import java.util.Collections;
import java.util.List;

/**
 * The light shows of the data.
 */
public class LightShowsMapper {
    public List<LightShow> map(CUEData data) {
        CUEServices services = data != null ? data.getServices() : null;
        return services != null ? services.getLightShows() : Collections.emptyList();
    }
}
