/*
 * Callback that receives a RegionDTO when the region changes.
 */
package com.melmevia.interfaces;

import com.melmevia.dto.RegionDTO;

public interface IOnRegionChangedInterface {

    void onRegionChanged(RegionDTO regionDTO);
}
