/*
 * Single success callback that is handed the Dialog it came from.
 */
package com.melmevia.interfaces;

import android.app.Dialog;

public interface IOnSuccessConfirmationListener {

    void onSuccess(Dialog dialog);
}
