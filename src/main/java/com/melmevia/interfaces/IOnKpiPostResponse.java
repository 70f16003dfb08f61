/*
 * Callback for a KPI post result, carrying a RESPONSE_TYPE outcome plus a message.
 */
package com.melmevia.interfaces;

import com.melmevia.enums.RESPONSE_TYPE;

public interface IOnKpiPostResponse {
    void onResponse(RESPONSE_TYPE type, String message);
}
