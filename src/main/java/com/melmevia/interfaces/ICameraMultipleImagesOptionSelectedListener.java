/*
 * Callback for a multi-image dialog option. One method passes the dialog, the clicked view and a
 * ValueDTO; the other passes a notes string instead.
 */
package com.melmevia.interfaces;

import android.app.Dialog;
import android.view.View;

import com.melmevia.dto.ValueDTO;

public interface ICameraMultipleImagesOptionSelectedListener {
    void onMultiImageOptionSelected(Dialog dialog, View view, ValueDTO valueDTO);

    void onRespondMultiImageOptionSelected(Dialog dialog,View view,String notes);

}
