/*
 * Thumbnail grid bound to a list the caller owns: getView shows each image's bitmap, opens it full
 * screen on tap, and asks before removing it on delete. Removing an image, one at a time or all at
 * once, deletes the file, lowers Constants.SELECTED_IMAGES_COUNT by the number removed without
 * going below zero, changes the list in place, and then redraws through notifyDataSetChanged.
 */
package com.melmevia.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.R;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnail grid of the camera and respond popups. It works on the caller's own image list (the
 * KPI's or the respond's), so images added to that list show up on notifyDataSetChanged and
 * images removed here are gone from it too. Removing an image deletes its file and frees its
 * place in the shared image count.
 */
public class GalleryAdapterOnPopUp extends ArrayAdapter<ImagePathBase64Pair> {

	private Context context;
	private int resource;
	private ArrayList<ImagePathBase64Pair> imagePathBase64PairsList;

	public GalleryAdapterOnPopUp(Context context, int resource, ArrayList<ImagePathBase64Pair> imagePathBase64PairsList) {
		super(context, resource, imagePathBase64PairsList);
		this.context = context;
		this.resource = resource;
		this.imagePathBase64PairsList = imagePathBase64PairsList;
	}

	/**
	 * The images currently in the grid, as the same list the adapter was given.
	 */
	public List<ImagePathBase64Pair> getItems() {
		// The caller sees removals made here, because the adapter changes this list in place.
		return imagePathBase64PairsList;
	}

	/**
	 * Deletes every image file of the grid, frees their places in the shared count and empties
	 * the list.
	 */
	public void removeAll() {
		// Files are deleted before the list is emptied, since the deletion needs their paths.
		CommonUtils.deleteMultipleImagesByPathsList(imagePathBase64PairsList);
		// The size is read before clear. For example, a count of 2 with 3 images gives max(0, -1)
		// = 0.
		Constants.SELECTED_IMAGES_COUNT = Math.max(0, Constants.SELECTED_IMAGES_COUNT - imagePathBase64PairsList.size());
		imagePathBase64PairsList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		// Final so the click listeners keep this row's image, even when the row view is later
		// reused.
		final ImagePathBase64Pair imagePathBase64Pair = imagePathBase64PairsList.get(position);
		ImageView previewIV = (ImageView) convertView.findViewById(R.id.preview_iv);
		TextView deleteTV = (TextView) convertView.findViewById(R.id.delete_tv);
		deleteTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));

		previewIV.setImageBitmap(imagePathBase64Pair.getImageBitmap());
		previewIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogs.getImageFullScreenFromBitmap(context, imagePathBase64Pair.getImageBitmap());
			}
		});
		deleteTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getRemoveConfirmationDialog(imagePathBase64Pair);
			}
		});
		return convertView;
	}

	/**
	 * Asks before one image is removed from the grid.
	 */
	private void getRemoveConfirmationDialog(final ImagePathBase64Pair imagePathBase64Pair) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(context.getString(R.string.are_you_sure_you_would_like_to_remove_image))
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog; the image stays.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeImage(imagePathBase64Pair);
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(context.getString(R.string.remove));
		alert.show();
	}

	/**
	 * Deletes one image's file, frees its place in the shared count and takes it out of the list.
	 */
	private void removeImage(ImagePathBase64Pair imagePathBase64Pair) {
		CommonUtils.deleteFileIfExists(imagePathBase64Pair.getImagePath());
		// The count is lowered by one but never below zero.
		if (Constants.SELECTED_IMAGES_COUNT > 0) {
			Constants.SELECTED_IMAGES_COUNT--;
		}
		// The same object taken from this list is removed, so the matching entry leaves the
		// caller's list.
		imagePathBase64PairsList.remove(imagePathBase64Pair);
		notifyDataSetChanged();
	}
}
