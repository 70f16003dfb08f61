/*
 * Callback that reports a chosen popup option with its dialog, clicked view and ValueDTO.
 */
package com.melmevia.interfaces;

import android.app.Dialog;
import android.view.View;

import com.melmevia.dto.ValueDTO;

public interface INotesPopOptionsSelectedListener {

    void onOptionSelected(Dialog dialog,View view,ValueDTO valueDTO);
}
