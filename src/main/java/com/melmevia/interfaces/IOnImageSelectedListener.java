/*
 * Callback that receives one ImagePathBase64Pair when an image is selected.
 */
package com.melmevia.interfaces;

import com.melmevia.dto.ImagePathBase64Pair;

public interface IOnImageSelectedListener {
    void onImageSelected(ImagePathBase64Pair imagePathBase64Pair);
}
