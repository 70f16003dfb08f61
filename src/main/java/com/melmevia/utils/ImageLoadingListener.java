package com.melmevia.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * This class shows the loading image view while an image loads and shows the
 * target view once loading completes.
 * 
 *
 */
public class ImageLoadingListener extends SimpleImageLoadingListener {
	private ProgressBar pBar;
	private ImageView loadingImageView;

	/**
	 * The loading callbacks show and hide the progress bar when one was given, else
	 * loadingImageView.
	 */
	public ImageLoadingListener(ProgressBar pBar) {
		this.pBar = pBar;
	}

	public ImageLoadingListener(ImageView loadingImageView) {
		this.loadingImageView = loadingImageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		(pBar != null ? pBar : loadingImageView).setVisibility(View.VISIBLE);
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// No reason is acted on, so after a failure the loading view stays visible and the target
		// stays invisible.
		switch (failReason.getType()) {
		case IO_ERROR:
			break;
		case DECODING_ERROR:
			break;
		case NETWORK_DENIED:
			break;
		case OUT_OF_MEMORY:
			break;
		case UNKNOWN:
			break;
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		(pBar != null ? pBar : loadingImageView).setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
