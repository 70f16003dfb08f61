/*
 * Callback for responding to an issue, which gets the dialog, the reason text and the list of
 * ImagePathBase64Pair images.
 */
package com.melmevia.interfaces;

import android.app.Dialog;

import com.melmevia.dto.ImagePathBase64Pair;

import java.util.List;

public interface IOnRespondSelectedListener {

    void onRespondIssue(Dialog dialog,String issueReason,List<ImagePathBase64Pair> imageBase64List);
}
