/*
 * Callback that receives a LocationDTO when the location changes.
 */
package com.melmevia.interfaces;

import com.melmevia.dto.LocationDTO;

public interface IOnLocationChangedInterface {

    void onLocationChanged(LocationDTO locationDTO);
}
