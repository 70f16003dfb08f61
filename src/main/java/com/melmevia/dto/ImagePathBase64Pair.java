/*
 * Holds one image's file path, its Base64 text and an optional bitmap as plain fields, with no
 * conversion between them.
 */
package com.melmevia.dto;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One picked or captured image: the file it was saved to, its Base64 text for posting, and the
 * scaled bitmap shown in the popup grid. The bitmap is transient, so a ValueDTO saved in a Bundle
 * keeps only the path and the Base64 text.
 */
@SuppressWarnings("serial")
public class ImagePathBase64Pair implements Serializable {

	/**
	 * Both strings start as "" rather than null, so they can be read before they are set.
	 */
	private String imagePath = "";
	private String imageBase64 = "";
	/**
	 * After deserialization this reads null until it is set again; only the two strings survive.
	 */
	private transient Bitmap imageBitmap;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getImageBase64() {
		return imageBase64;
	}
	public void setImageBase64(String imageBase64) {
		this.imageBase64 = imageBase64;
	}
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
}
