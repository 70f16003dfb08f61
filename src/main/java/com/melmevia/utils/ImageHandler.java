/*
 * Lets the user attach photos through popups, launching the camera or gallery picker and turning
 * each picked image into a scaled, oriented, Base64-encoded copy saved in app storage. Popup
 * button clicks arrive through the listener methods, which check the shared static image count,
 * start the picker activities or ask before clearing. Results reach this object only when the
 * Activity passes its own onActivityResult call to the public method here, which starts
 * ImageHandlerTask to prepare the image off the UI thread. The task then hands the image to the
 * context, which must be an Activity implementing IOnImageSelectedListener (and
 * IOnRespondSelectedListener for the respond popup).
 */
package com.melmevia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melmevia.MyFileContentProvider;
import com.melmevia.R;
import com.melmevia.adapters.GalleryAdapterOnPopUp;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.UserValueCommentsDTO;
import com.melmevia.dto.ValueDTO;
import com.melmevia.interfaces.ICameraMultipleImagesOptionSelectedListener;
import com.melmevia.interfaces.IOnImageSelectedListener;
import com.melmevia.interfaces.IOnRespondSelectedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageHandler implements ICameraMultipleImagesOptionSelectedListener {
	/**
	 * Set from the clicked view's tag on every popup click; the clear-all confirmation and the
	 * finished background task act on whichever adapter was stored last.
	 */
	private GalleryAdapterOnPopUp galleryAdapterOnPopUp = null;
	private ImageView cameraIV;
	/**
	 * Disabled when the gallery picker is launched and re-enabled in onActivityResult, so a second
	 * tap cannot start another picker before a result returns.
	 */
	private Button libraryBtn;
	private Context context;

	/**
	 * Without an ImageView, cameraIV stays null, and the clear-all confirmation then empties the
	 * respond comment field instead of resetting the icon.
	 */
	public ImageHandler(Context context) {
		this.context = context;
	}

	public ImageHandler(Context context, ImageView cameraIV) {
		this.context = context;
		this.cameraIV = cameraIV;
	}

	/**
	 * This method helps to popup a relative dialog with camera and gallery options.
	 */
	public void callCameraOptionsWithGalleryPopup(ValueDTO valueDTO) {
		CustomDialogs.getCameraOptionsMultipleImagesPopup(context, this, valueDTO);
	}

	/**
	 * This method helps to popup a relative dialog with camera and gallery options.
	 */
	public void callRespondOptionsWithGalleryPopup(UserValueCommentsDTO userValueCommentsDTO) {
		CustomDialogs.getRespondMultipleImagesPopup(context, this, userValueCommentsDTO);
	}

	@Override
	public void onMultiImageOptionSelected(Dialog dialog, View v, ValueDTO valueDTO) {
		int id = v.getId();
		// The popup stores its gallery adapter as each button's tag, so every button handled here
		// must carry it; done and clear all read its count.
		galleryAdapterOnPopUp = (GalleryAdapterOnPopUp) v.getTag();
		switch (id) {
		case R.id.capture_btn:
			// SELECTED_IMAGES_COUNT is shared static state raised in ImageHandlerTask; at the
			// limit nothing is launched and a toast is shown instead.
			if(Constants.SELECTED_IMAGES_COUNT < Constants.MAX_KPI_IMAGES){
			callCameraActivity();
			}else{
				// The limit is placed between two string resources, e.g. with a limit of 3 the
				// message reads prefix, then 3, then postfix.
				String message = context.getString(R.string.max_number_of_images_already_added_prefix)+Constants.MAX_KPI_IMAGES+context.getString(R.string.max_number_of_images_already_added_postfix);
				CommonUtils.getToastMessage(context,message );

			}
			break;

		case R.id.library_btn:
			if(Constants.SELECTED_IMAGES_COUNT <Constants.MAX_KPI_IMAGES){
			libraryBtn = (Button) dialog.findViewById(R.id.library_btn);
			libraryBtn.setEnabled(false);
			takePictureFromGallery();
			}else{
				String message = context.getString(R.string.max_number_of_images_already_added_prefix)+Constants.MAX_KPI_IMAGES+context.getString(R.string.max_number_of_images_already_added_postfix);
				CommonUtils.getToastMessage(context,message );
			}
			break;
		case R.id.done_btn:
			// The camera icon shows as active only when the adapter holds at least one image; a
			// count of zero leaves it inactive.
			if (galleryAdapterOnPopUp.getCount() <= 0) {
				cameraIV.setImageResource(R.drawable.camera_inactive);
			} else {
				cameraIV.setImageResource(R.drawable.camera_active);
			}
			dialog.dismiss();
			break;
		case R.id.clear_all_btn:
			// Only a non-empty gallery asks for confirmation; an empty one closes the popup
			// directly.
			if (galleryAdapterOnPopUp.getCount() > 0) {
				getClearAllConfirmationDialog(dialog);
			} else {
				if (cameraIV != null) {
					cameraIV.setImageResource(R.drawable.camera_inactive);
				}
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRespondMultiImageOptionSelected(Dialog dialog, View v, String respondString) {
		int id = v.getId();
		galleryAdapterOnPopUp = (GalleryAdapterOnPopUp) v.getTag();
		switch (id) {
		case R.id.capture_btn:
			if(Constants.SELECTED_IMAGES_COUNT <Constants.MAX_KPI_IMAGES){
			callCameraActivity();
			}else{
				CommonUtils.getToastMessage(context, context.getString(R.string.max_number_of_images_two_already_added));
			}
			break;
		case R.id.library_btn:
			if(Constants.SELECTED_IMAGES_COUNT < Constants.MAX_KPI_IMAGES){
			libraryBtn = (Button) dialog.findViewById(R.id.library_btn);
			libraryBtn.setEnabled(false);
			takePictureFromGallery();
			}else{
				CommonUtils.getToastMessage(context, context.getString(R.string.max_number_of_images_two_already_added));
			}
			break;
		case R.id.clear_all_btn:
			// In the respond popup a comment counts as content too: the popup closes without
			// asking only when both the comment and the gallery are empty.
			if (respondString.equals("") && galleryAdapterOnPopUp.getCount() <= 0) {
				dialog.dismiss();
			} else {
				getClearAllConfirmationDialog(dialog);
			}
			break;
		case R.id.cancel_btn:
			// Cancel follows the same rule as clear all, so leaving with content goes through the
			// confirmation that discards it.
			if (respondString.equals("") && galleryAdapterOnPopUp.getCount() <= 0) {
				dialog.dismiss();
			} else {
				getClearAllConfirmationDialog(dialog);
			}
			break;
		case R.id.respond_btn:
			if (respondString.equals("") && galleryAdapterOnPopUp.getCount() <= 0) {
				CommonUtils.getToastMessage(context, context.getString(R.string.please_enter_comment_or_upload_an_photo_to_respond));
			} else {
				// Each '<' followed by a non-space character is removed up to the nearest '>',
				// e.g. "<b>hi</b>" becomes "hi" and "<br>" becomes "", while "a < b" stays as it
				// is because a space follows '<'.
				String respondWithoutTags = respondString.replaceAll("\\<[^\\s].*?\\>", "");
				if (respondWithoutTags.equals("") && galleryAdapterOnPopUp.getCount() <= 0) {
					CommonUtils.getToastMessage(context, context.getString(R.string.please_enter_comment_or_upload_an_photo_to_respond));
				} else {
					// The listener receives the tag-stripped text and the adapter's items, and the
					// popup is passed to it rather than dismissed here.
					IOnRespondSelectedListener listener = (IOnRespondSelectedListener) context;
					listener.onRespondIssue(dialog, respondWithoutTags, galleryAdapterOnPopUp.getItems());

				}
			}
			break;
		default:
			break;
		}
	}

	private void callCameraActivity() {
		// Request code REQUEST_CODE_CAMERA must match the camera branch in ImageHandlerTask.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is told to write its picture to the provider URI instead of returning it in
		// the result Intent; prepareBitmapFromCamera later reads TEMPORARY_IMAGE_FILE from the
		// app's external files directory.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, MyFileContentProvider.CONTENT_URI);
		((Activity) context).startActivityForResult(intent, Constants.REQUEST_CODE_CAMERA);
	}

	/**
	 * This method helps user to confirm whether he/she really wants to clear the
	 * already added images or comment.
	 * 
	 * @param popupDialog
	 */
	private void getClearAllConfirmationDialog(final Dialog popupDialog) {
		// Cancel only closes the alert; OK empties the adapter, resets the icon or the comment
		// field, and closes the popup that opened the alert.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(context.getString(R.string.are_you_sure_you_would_like_to_remove_all_images))
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cameraIV != null) {
							cameraIV.setImageResource(R.drawable.camera_inactive);
						} else {
							// Reached only from a handler built without an ImageView, whose popup
							// is expected to contain respond_et.
							EditText respondEt = (EditText) popupDialog.findViewById(R.id.respond_et);
							respondEt.setText("");
						}
						galleryAdapterOnPopUp.removeAll();
						popupDialog.dismiss();
					}
				});
		// Create the alert dialog
		AlertDialog alert = builder.create();
		alert.setTitle(context.getString(R.string.clear_all));
		alert.show();
	}

	/**
	 * This method helps user to pick up an image from the gallery.
	 */
	private void takePictureFromGallery() {
		// Request code REQUEST_CODE_LIBRARY must match the gallery branch in ImageHandlerTask.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) context).startActivityForResult(i, Constants.REQUEST_CODE_LIBRARY);
	}

	/**
	 * This method helps to handle the result of the camera or gallery activity.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The button is re-enabled for every result; only a successful one is handed to the
		// background task, as a cancelled one carries no image.
		if (libraryBtn != null) {
			libraryBtn.setEnabled(true);
		}
		if (resultCode == Activity.RESULT_OK) {
			// The request code picks camera or gallery handling inside the task; data is read only
			// on the gallery path.
			new ImageHandlerTask(requestCode, data).execute();
		}
	}

	/**
	 * This method helps to load the image captured by the camera.
	 * 
	 * @return
	 */
	private ImagePathBase64Pair prepareBitmapFromCamera() {
		ImagePathBase64Pair imagePathBase64Pair = new ImagePathBase64Pair();
		try {
			// If the captured file is missing, the empty pair created above is returned, which is
			// not null and so counts as a success in ImageHandlerTask.
			File capturedFile = getFile(Constants.TEMPORARY_IMAGE_FILE);
			if (capturedFile.exists()) {
				imagePathBase64Pair = portraitImage(capturedFile.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePathBase64Pair;
	}

	/**
	 * Scales the image to the size from CommonUtils.getScaledSize and rotates it by its EXIF
	 * orientation. It then Base64-encodes it as PNG and writes the same bytes to a new timestamped
	 * file, whose path replaces the input path. Returns null on any exception, or when no bitmap
	 * can be decoded.
	 */
	private ImagePathBase64Pair portraitImage(String imagePath) {
		ImagePathBase64Pair imagePathBase64Pair = null;
		ExifInterface exif = null;
		try {
			// If the ExifInterface cannot be created, exif stays null, reading the orientation
			// below then throws, and the outer catch returns null.
			exif = new ExifInterface(imagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Bitmap bitmap = new BitmapDrawable(context.getResources(), imagePath).getBitmap();
			if (bitmap != null) {
				// Scale by aspect ratio
				Pair<Double, Double> pair = CommonUtils.getScaledSize(bitmap.getWidth(), bitmap.getHeight());
				int width = pair.first.intValue();
				int height = pair.second.intValue();

				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				// A missing orientation tag falls back to 1, the normal orientation.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

				imagePathBase64Pair = new ImagePathBase64Pair();

				Bitmap rotatedBitmap;
				switch (orientation) {

				case ExifInterface.ORIENTATION_ROTATE_90:
					rotatedBitmap = rotateBitmap(resizedBitmap, 90);
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					rotatedBitmap = rotateBitmap(resizedBitmap, 180);
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					rotatedBitmap = rotateBitmap(resizedBitmap, 270);
					break;

				case ExifInterface.ORIENTATION_NORMAL:
				default:
					// Normal and any unlisted orientation, such as the mirrored ones, take a
					// 0-degree rotation, so rotatedBitmap is always assigned.
					rotatedBitmap = rotateBitmap(resizedBitmap, 0);
				}
				imagePathBase64Pair.setImagePath(imagePath);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// PNG ignores the quality value, and the same bytes feed both the Base64 string
				// and the saved file, so the two match.
				rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
				imagePathBase64Pair.setImageBase64(encodedImage);
				imagePathBase64Pair.setImageBitmap(rotatedBitmap);
				String timeStamp = System.currentTimeMillis() + "";
				// Names have the form add_rank_image_<millis>_.png, e.g. millis 1234 gives
				// add_rank_image_1234_.png.
				String fileName = "add_rank_image_" + timeStamp + "_" + ".png";
				File file = getFile(fileName);
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(byteArray);
				fos.close();

				imagePathBase64Pair.setImageBitmap(rotatedBitmap);
				imagePathBase64Pair.setImagePath(file.getAbsolutePath());
			} else {
				CommonUtils.getToastMessage(context, "Image cannot be loaded");
			}
		} catch (Exception e) {
			imagePathBase64Pair = null;
			e.printStackTrace();
		}
		return imagePathBase64Pair;
	}

	private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The rotation is about the origin, and createBitmap sizes the result to the rotated
		// bounds, so 90 or 270 degrees swaps the sides, e.g. 800x600 becomes 600x800.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private File getFile(String fileName) {
		// Files go in the app-specific external files directory, and the path is logged on every
		// call.
		File file = new File(context.getExternalFilesDir(null), fileName);

		CommonUtils.getLogs("ImagePath:::::" + file.getAbsolutePath());
		return file;
	}

	/**
	 * This method helps to load bitmap from gallery and return bitmap object.
	 * 
	 * @param data
	 * @return
	 */
	private ImagePathBase64Pair prepareBitmapFromGallery(Intent data) {
		ImagePathBase64Pair imagePathBase64Pair = null;
		Uri uri = data.getData();
		Cursor cursor = null;
		try {
			// The MediaStore DATA column gives a file path for the picked URI, and that file is
			// then decoded straight from disk; a null cursor or an undecodable file throws, and
			// the catch returns null.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			// The cursor is closed as soon as the path is read; the catch below closes it only if
			// an exception came first.
			cursor.close();
			Bitmap photo = BitmapFactory.decodeFile(picturePath);

			// Scale by aspect ratio
			Pair<Double, Double> pair = CommonUtils.getScaledSize(photo.getWidth(), photo.getHeight());
			int width = pair.first.intValue();
			int height = pair.second.intValue();

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(photo, width, height, true);

			String timeStamp = System.currentTimeMillis() + "";

			String fileName = "add_rank_image_" + timeStamp + ".png";
			File imageFile = getFile(fileName);
			FileOutputStream fOut = new FileOutputStream(imageFile);
			// The saved file holds JPEG data at quality 60, while the Base64 string below is
			// encoded separately as PNG, so the two differ in content.
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
			fOut.flush();
			fOut.close();

			imagePathBase64Pair = new ImagePathBase64Pair();
			imagePathBase64Pair.setImageBitmap(resizedBitmap);
			imagePathBase64Pair.setImagePath(imageFile.getAbsolutePath());
			// A failure in this inner block still returns the pair with its bitmap and path, but
			// with no Base64 string.
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				resizedBitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
				imagePathBase64Pair.setImageBase64(encodedImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			e.printStackTrace();
		}
		return imagePathBase64Pair;
	}

	/**
	 * This task prepares the image picked from the camera or gallery in the background.
	 * 
	 */
	private class ImageHandlerTask extends AsyncTask<Void, Void, ImagePathBase64Pair> {
		private Intent data;
		private int requestCode;
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute whether or not
		 * an image was prepared.
		 */
		private Dialog dialog;

		ImageHandlerTask(int requestCode, Intent data) {
			this.data = data;
			this.requestCode = requestCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = CommonUtils.getProgressDialog(context, context.getString(R.string.please_wait), R.drawable.animated_loading);
		}

		@Override
		protected ImagePathBase64Pair doInBackground(Void... params) {
			ImagePathBase64Pair imagePathBase64Pair = null;
			// Each image handed to the listener increments the shared count checked against
			// MAX_KPI_IMAGES. A failed preparation or any other code yields null and the failure
			// toast.
			if (requestCode == Constants.REQUEST_CODE_CAMERA) {
				imagePathBase64Pair = prepareBitmapFromCamera();
			} else if (requestCode == Constants.REQUEST_CODE_LIBRARY) {
				imagePathBase64Pair = prepareBitmapFromGallery(data);
			}
			if (imagePathBase64Pair != null) {
				Constants.SELECTED_IMAGES_COUNT++;
			}

			return imagePathBase64Pair;
		}

		@Override
		protected void onPostExecute(ImagePathBase64Pair imagePathBase64Pair) {
			super.onPostExecute(imagePathBase64Pair);
			// The adapter is refreshed after the listener has handled the image, and the refresh
			// is skipped if no popup click ever stored an adapter.
			if (imagePathBase64Pair != null) {

				((IOnImageSelectedListener) context).onImageSelected(imagePathBase64Pair);
				if (galleryAdapterOnPopUp != null) {

					galleryAdapterOnPopUp.notifyDataSetChanged();
				}
			} else {
				CommonUtils.getToastMessage(context, "Failed to save image");

			}
			dialog.dismiss();
		}
	}
}
