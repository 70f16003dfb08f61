/*
 * Static factories that each build a title-less Dialog with a transparent window, inflate a fixed
 * layout, wire its views, show it and, except for the success confirmation, return it. The list
 * pickers, notes popups and success confirmation cast the passed Context to a listener interface
 * and report the user's choice through it. The camera and respond popups instead take their
 * listener as an argument. Each method performs the cast, if any, before showing anything, so a
 * Context lacking the interface throws ClassCastException and no dialog appears.
 */
package com.melmevia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melmevia.R;
import com.melmevia.adapters.DivisionsAdapter;
import com.melmevia.adapters.FeedbackFormAdapter;
import com.melmevia.adapters.GalleryAdapterOnPopUp;
import com.melmevia.adapters.LocationAdapter;
import com.melmevia.adapters.RegionsAdapter;
import com.melmevia.dto.DepartmentDTO;
import com.melmevia.dto.DivisionDTO;
import com.melmevia.dto.LocationDTO;
import com.melmevia.dto.RegionDTO;
import com.melmevia.dto.UserValueCommentsDTO;
import com.melmevia.dto.ValueDTO;
import com.melmevia.interfaces.ICameraMultipleImagesOptionSelectedListener;
import com.melmevia.interfaces.INotesPopOptionsSelectedListener;
import com.melmevia.interfaces.IOnDivisionChangedInterface;
import com.melmevia.interfaces.IOnFeedBackFromChangedInterface;
import com.melmevia.interfaces.IOnLocationChangedInterface;
import com.melmevia.interfaces.IOnRegionChangedInterface;
import com.melmevia.interfaces.IOnSuccessConfirmationListener;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CustomDialogs {

	/**
	 * Shows a list of locations and reports the tapped one through the Context, which must
	 * implement IOnLocationChangedInterface.
	 */
	public static Dialog getLocationsDialog(final Context context, ArrayList<LocationDTO> locationsList) {
		final Dialog dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView adds content, which is
		// why it comes first in every factory here.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the inflated layout supply the visible shape and
		// frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Touching outside or pressing back closes the dialog without any callback to the
		// listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_locations_layout);
		dialog.setCancelable(true);
		final IOnLocationChangedInterface iOnLocationChangedInterface = (IOnLocationChangedInterface) context;
		TextView tv = (TextView) dialog.findViewById(R.id.location_prompt_tv);
		tv.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		ListView locationsLV = (ListView) dialog.findViewById(R.id.locations_lv);
		LocationAdapter locationAdapter = new LocationAdapter(context, R.layout.location_spinner_item, locationsList);
		locationsLV.setAdapter(locationAdapter);
		locationsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen LocationDTO is read from the tag of the row's name TextView, not
                // looked up by position, so LocationAdapter must set that tag; a row without a tag
                // passes null to the listener.
                TextView tv = (TextView) view.findViewById(R.id.location_name_tv);
                iOnLocationChangedInterface.onLocationChanged((LocationDTO) tv.getTag());
                dialog.dismiss();
            }
        });
		dialog.show();
		return dialog;
	}

	/**
	 * Feedback-form picker; timeZone is used only by FeedbackFormAdapter, and the Context must
	 * implement IOnFeedBackFromChangedInterface.
	 */
	public static Dialog geFeedbackFormsDialog(final Context context, ArrayList<DepartmentDTO> feedbackFormsList, String timeZone) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_feedback_forms_layout);
		// Unlike the location picker, outside touches are ignored here, though back still cancels
		// because the dialog stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		final IOnFeedBackFromChangedInterface iOnFeedBackFromChangedInterface = (IOnFeedBackFromChangedInterface) context;
		TextView tv = (TextView) dialog.findViewById(R.id.feedback_form_prompt_tv);
		tv.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		ListView feedbackFormLV = (ListView) dialog.findViewById(R.id.feedback_form_lv);
		FeedbackFormAdapter feedbackFormAdapter = new FeedbackFormAdapter(context, R.layout.feedback_from_spinner_item, feedbackFormsList, timeZone);
		feedbackFormLV.setAdapter(feedbackFormAdapter);
		feedbackFormLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As with locations, the DepartmentDTO comes from the name TextView's tag set by
                // the adapter.
                TextView tv = (TextView) view.findViewById(R.id.feedback_form_name_tv);
                iOnFeedBackFromChangedInterface.onFeedbackFormChanged((DepartmentDTO) tv.getTag());
                dialog.dismiss();
            }
        });
		dialog.show();
		return dialog;
	}
	
	/**
	 * Division picker following the same tag-based selection pattern; the Context must implement
	 * IOnDivisionChangedInterface.
	 */
	public static Dialog getDivisionsDialog(final Context context, ArrayList<DivisionDTO> divisionsList) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_division_layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final IOnDivisionChangedInterface iOnDivisionChangedInterface = (IOnDivisionChangedInterface) context;
		TextView tv = (TextView) dialog.findViewById(R.id.division_prompt_tv);
		tv.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		ListView divisionsLV = (ListView) dialog.findViewById(R.id.divisions_lv);
		DivisionsAdapter divisionsAdapter = new DivisionsAdapter(context, R.layout.division_spinner_item, divisionsList);
		divisionsLV.setAdapter(divisionsAdapter);
		divisionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.division_name_tv);
                iOnDivisionChangedInterface.onDivisionChanged((DivisionDTO) tv.getTag());
                dialog.dismiss();
            }
        });
		dialog.show();
		return dialog;
	}
	
	/**
	 * Region picker following the same tag-based selection pattern; the Context must implement
	 * IOnRegionChangedInterface.
	 */
	public static Dialog getRegionsDialog(final Context context, ArrayList<RegionDTO> regionsList) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_regions_layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final IOnRegionChangedInterface iOnRegionChangedInterface = (IOnRegionChangedInterface) context;
		TextView tv = (TextView) dialog.findViewById(R.id.region_prompt_tv);
		tv.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		ListView regionsLV = (ListView) dialog.findViewById(R.id.regions_lv);
		RegionsAdapter regionsAdapter = new RegionsAdapter(context, R.layout.region_spinner_item, regionsList);
		regionsLV.setAdapter(regionsAdapter);
		regionsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.region_name_tv);
                iOnRegionChangedInterface.onRegionChanged((RegionDTO) tv.getTag());
                dialog.dismiss();
            }
        });
		dialog.show();
		return dialog;
	}
	
	/**
	 * Image-attachment popup for a ValueDTO: a grid shows its image pairs and four buttons route
	 * to the explicitly passed listener.
	 */
	public static Dialog getCameraOptionsMultipleImagesPopup(Context context, final ICameraMultipleImagesOptionSelectedListener iCameraMultipleImagesOptionSelectedListener, final ValueDTO valueDTO) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.popup_camara_options_multiple_images);
		// Neither back nor outside touches close this popup, so closing it is left to the
		// listener, which receives the dialog on every click.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button captureBtn = (Button) dialog.findViewById(R.id.capture_btn);
		Button libraryBtn = (Button) dialog.findViewById(R.id.library_btn);
		Button clearAllBtn = (Button) dialog.findViewById(R.id.clear_all_btn);
		Button doneBtn = (Button) dialog.findViewById(R.id.done_btn);
		GridView gridView = (GridView) dialog.findViewById(R.id.images_gv);
		// The grid's adapter is built from whatever list valueDTO.getImagePathBase64PairsList()
		// returns.
		GalleryAdapterOnPopUp galleryAdapterOnPopUp = new GalleryAdapterOnPopUp(context, R.layout.image_gallery_grid_item, valueDTO.getImagePathBase64PairsList());
		gridView.setAdapter(galleryAdapterOnPopUp);
		// One shared click handler serves all four buttons, so the listener must tell them apart
		// by the clicked view, for example by its id.
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iCameraMultipleImagesOptionSelectedListener.onMultiImageOptionSelected(dialog, v, valueDTO);
			}
		};
		// Each button carries the gallery adapter as its tag, giving the listener a way to refresh
		// the grid from v.getTag() after adding or clearing images.
		captureBtn.setTag(galleryAdapterOnPopUp);
		libraryBtn.setTag(galleryAdapterOnPopUp);
		clearAllBtn.setTag(galleryAdapterOnPopUp);
		doneBtn.setTag(galleryAdapterOnPopUp);
		captureBtn.setOnClickListener(clickListener);
		libraryBtn.setOnClickListener(clickListener);
		clearAllBtn.setOnClickListener(clickListener);
		doneBtn.setOnClickListener(clickListener);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Respond popup: free text plus attached images, reported through the passed listener together
	 * with the current text.
	 */
	public static Dialog getRespondMultipleImagesPopup(final Context context, final ICameraMultipleImagesOptionSelectedListener iCameraMultipleImagesOptionSelectedListener, final UserValueCommentsDTO userValueCommentsDTO) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.popup_respond_options_multiple_images);
		dialog.setCanceledOnTouchOutside(false);
		// Back and outside touches are ignored here too, so only the listener can close the
		// dialog.
		dialog.setCancelable(false);
		final EditText respondET = (EditText) dialog.findViewById(R.id.respond_et);
		Button captureBtn = (Button) dialog.findViewById(R.id.capture_btn);
		Button libraryBtn = (Button) dialog.findViewById(R.id.library_btn);
		Button respondBtn = (Button) dialog.findViewById(R.id.respond_btn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		GridView gridView = (GridView) dialog.findViewById(R.id.images_gv);
		// The adapter wraps the image list from userValueCommentsDTO.getImagePathBase64PairList().
		final GalleryAdapterOnPopUp galleryAdapterOnPopUp = new GalleryAdapterOnPopUp(context, R.layout.image_gallery_grid_item, userValueCommentsDTO.getImagePathBase64PairList());
		gridView.setAdapter(galleryAdapterOnPopUp);
		// Touching the grid takes focus from the text field and hides the soft keyboard so the
		// images stay visible.
		gridView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				respondET.clearFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(respondET.getWindowToken(), 0);
				// Returning false leaves the event unconsumed, so the grid still scrolls and
				// handles item touches.
				return false;
			}
		});
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read at click time, so the listener gets what is typed when the
				// button is pressed, possibly an empty string.
				iCameraMultipleImagesOptionSelectedListener.onRespondMultiImageOptionSelected(dialog, v, respondET.getText().toString());
			}
		};
		// As in the camera popup, each button's tag is the gallery adapter so the listener can
		// update the grid.
		captureBtn.setTag(galleryAdapterOnPopUp);
		libraryBtn.setTag(galleryAdapterOnPopUp);
		respondBtn.setTag(galleryAdapterOnPopUp);
		cancelBtn.setTag(galleryAdapterOnPopUp);
		captureBtn.setOnClickListener(clickListener);
		libraryBtn.setOnClickListener(clickListener);
		respondBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Notes editor for a ValueDTO's KPI comment, reported through the Context, which must
	 * implement INotesPopOptionsSelectedListener.
	 */
	public static Dialog getKpiNotesOptionsPopup(Context context, final ValueDTO valueDTO) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.popup_for_notes);
		dialog.setCancelable(true);
		final INotesPopOptionsSelectedListener iNotesPopOptionsSelectedListener = (INotesPopOptionsSelectedListener) context;
		Button saveBtn = (Button) dialog.findViewById(R.id.save_btn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		final EditText kpiCommentET = (EditText) dialog.findViewById(R.id.kpi_comment_et);
		// With no existing comment the field keeps whatever the layout defines.
		if (valueDTO.getKpiComment() != null) {
			kpiCommentET.setText(valueDTO.getKpiComment());
		}
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed text is stored as the clicked button's tag, replacing any earlier tag,
				// so the listener reads the comment via v.getTag() for both save and cancel.
				v.setTag(kpiCommentET.getText().toString());
				iNotesPopOptionsSelectedListener.onOptionSelected(dialog, v, valueDTO);
			}
		};
		saveBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		dialog.show();
		return dialog;
	}
	
	/**
	 * General-comment editor that shares the notes listener interface but passes null in place of
	 * a ValueDTO.
	 */
	public static Dialog getGeneralCommentPopup(Context context, String generalComment) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.popup_for_add_general_comment);
		dialog.setCancelable(true);
		final INotesPopOptionsSelectedListener iNotesPopOptionsSelectedListener = (INotesPopOptionsSelectedListener) context;
		Button saveGeneralCommentBtn = (Button) dialog.findViewById(R.id.save_general_comment_btn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		final EditText generalCommentET = (EditText) dialog.findViewById(R.id.general_comment_et);
		// TextView treats a null CharSequence as empty text, so a null generalComment shows an
		// empty field.
		generalCommentET.setText(generalComment);
		OnClickListener clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As in the KPI notes popup, the current text travels to the listener in the
				// button's tag.
				v.setTag(generalCommentET.getText().toString());
				iNotesPopOptionsSelectedListener.onOptionSelected(dialog, v, null);
			}
		};
		saveGeneralCommentBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Read-only popup that shows a header and a scrollable message, closed by its close button or
	 * by back.
	 */
	public static Dialog getKpiDescriptionPopup(Context context, String message, String headerMessage) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.popup_kpi_description);
		dialog.setCancelable(true);
		Button closeBtn = (Button) dialog.findViewById(R.id.close_btn);
		TextView headerTitle = (TextView) dialog.findViewById(R.id.header_title);
		TextView kpiInformationTV = (TextView) dialog.findViewById(R.id.kpi_information_tv);
		// Only the last movement method stays in effect; LinkMovementMethod extends
		// ScrollingMovementMethod, so the text both scrolls and handles link taps.
		kpiInformationTV.setMovementMethod(new ScrollingMovementMethod());
		kpiInformationTV.setMovementMethod(LinkMovementMethod.getInstance());
		headerTitle.setText(headerMessage);
		headerTitle.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		kpiInformationTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		closeBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		kpiInformationTV.setText(message);
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * Full-screen viewer that loads imageUrl asynchronously with Universal Image Loader while an
	 * animated GIF occupies a separate view.
	 */
	public static Dialog getImageFullScreen(Context context, String imageUrl) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.popup_image_fullscreen);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Display options come from CommonUtils.returnDisplayOptions, given the app icon drawable
		// id.
		DisplayImageOptions options = CommonUtils.returnDisplayOptions(R.drawable.app_icon);
		dialog.setCancelable(true);
		Button closeBtn = (Button) dialog.findViewById(R.id.close_btn);
		ImageView fullScreenIV = (ImageView) dialog.findViewById(R.id.full_screen_iv);
        final GifImageView gifImage = (GifImageView)dialog.findViewById(R.id.gif_iv);
        // The loading listener is handed the GIF view so the load callbacks can act on it.
        ImageLoadingListener listener = new ImageLoadingListener(gifImage);
        try
        {
            // If the GIF resource cannot be read, the exception is printed and the dialog still
            // opens, just without the animation.
            GifDrawable gifDrawable = new GifDrawable(context.getResources(), R.drawable.animated_loading);
            gifImage.setImageDrawable(gifDrawable);
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
		// displayImage returns immediately; the bitmap lands in fullScreenIV once the load
		// finishes, with progress reported to the listener.
		imageLoader.displayImage(imageUrl, fullScreenIV, options, listener);
		closeBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		// With the close button hidden and outside touches disabled, the back key is the only way
		// to close this dialog; the click handler below stays attached but cannot be reached while
		// the button is GONE.
		closeBtn.setVisibility(View.GONE);
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * Shows an already decoded Bitmap full screen in the same layout, with no loading step.
	 */
	public static Dialog getImageFullScreenFromBitmap(Context context, final Bitmap bitmap) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.popup_image_fullscreen);
		dialog.setCancelable(true);
		Button closeBtn = (Button) dialog.findViewById(R.id.close_btn);
		ImageView fullScreenIV = (ImageView) dialog.findViewById(R.id.full_screen_iv);
		fullScreenIV.setImageBitmap(bitmap);
		closeBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		// The close button is hidden here as well, leaving back, or an outside touch if the theme
		// allows it, to close the dialog.
		closeBtn.setVisibility(View.GONE);
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * Shows a success message and, unlike the other factories, returns nothing, so callers never
	 * hold this dialog.
	 */
	public static void getSuccessConfirmation(Context context, String message) {
		// The cast runs before any view is built, so a Context without
		// IOnSuccessConfirmationListener fails before the dialog exists.
		final IOnSuccessConfirmationListener iOnSuccessConfirmationListener = (IOnSuccessConfirmationListener) context;
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_success_confirmation);
		// Back cannot close it, so tapping the close icon is the only exit, and dismissing is up
		// to onSuccess, which receives the dialog.
		dialog.setCancelable(false);
		TextView messageTV = (TextView) dialog.findViewById(R.id.success_message_tv);
		messageTV.setText(message);
		ImageView closeIV = (ImageView) dialog.findViewById(R.id.close_iv);
		messageTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		closeIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iOnSuccessConfirmationListener.onSuccess(dialog);
			}
		});
		dialog.show();
	}
}
