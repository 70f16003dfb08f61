/*
 * Builds comment rows for a list of UserValueCommentsDTO. Each getView reuses or inflates a row,
 * sets the fonts and the commenter's name, and converts the created date twice through CommonUtils
 * into the timeZone given at construction: once for the date and once for a 12-hour time. It then
 * rebuilds the image strip with one inflated thumbnail per usable file name, each tagged with its
 * full-image URL and wired to the shared click listener. Tapping a thumbnail checks the network
 * before the full image opens in a dialog.
 */
package com.melmevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melmevia.R;
import com.melmevia.dto.UserValueCommentsDTO;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;

import java.util.ArrayList;

/**
 * Rows of the comments under an open issue: who commented, the date and time in the store's time
 * zone, the comment and its images. Thumbnails are loaded from the server and a tap on one opens
 * the full image. The ImageLoader must have been initialised by the activity.
 */
public class UserValueCommentsListAdapter extends ArrayAdapter<UserValueCommentsDTO> {

	private Context context;
	private int resource;
	private ArrayList<UserValueCommentsDTO> userValueCommentsList;
	/**
	 * The time zone handed to CommonUtils for both the date line and the time line of every row.
	 */
	private String timeZone;
	private ImageLoader imageLoader;
	/**
	 * Built once with the toast_thumbs_up drawable and used for every thumbnail request.
	 */
	private DisplayImageOptions options;

	public UserValueCommentsListAdapter(Context context, int resource, ArrayList<UserValueCommentsDTO> userValueCommentsList, String timeZone) {
		super(context, resource, userValueCommentsList);
		this.context = context;
		this.resource = resource;
		this.userValueCommentsList = userValueCommentsList;
		this.timeZone = timeZone;
		imageLoader = ImageLoader.getInstance();
		options = CommonUtils.returnDisplayOptions(R.drawable.toast_thumbs_up);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		UserValueCommentsDTO userValueCommentsDTO = userValueCommentsList.get(position);
		TextView byLabelTV = (TextView) convertView.findViewById(R.id.by_label);
		TextView usernameTV = (TextView) convertView.findViewById(R.id.username_tv);
		TextView dateTV = (TextView) convertView.findViewById(R.id.date_tv);
		TextView timeTV = (TextView) convertView.findViewById(R.id.time_tv);
		TextView commentTV = (TextView) convertView.findViewById(R.id.comment_tv);
		LinearLayout imagesContainer = (LinearLayout) convertView.findViewById(R.id.images_container);

		byLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
		usernameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		dateTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		timeTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));
		commentTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(context));

		usernameTV.setText(userValueCommentsDTO.getCommentedUserName());

		// The created date is MM-dd-yyyy HH:mm:ss Pacific time; date and time are shown apart, as
		// on the issue itself.
		String createdDate = userValueCommentsDTO.getCreatedDate();
		dateTV.setText(CommonUtils.convertToOtherTimeZoneWithoutTimeZome(context, createdDate, timeZone,
				context.getString(R.string.date_format_date_without_time)));
		timeTV.setText(CommonUtils.convertToOtherTimeZone(context, createdDate, timeZone,
				context.getString(R.string.only_time_12hrs)));

		// A respond may carry only images, so an empty comment hides its line.
		String comment = userValueCommentsDTO.getComment();
		if (comment == null || comment.equals("")) {
			commentTV.setVisibility(View.GONE);
		} else {
			// Visibility is set back to VISIBLE because a reused row may have had this line hidden
			// for an earlier image-only comment.
			commentTV.setText(comment);
			commentTV.setVisibility(View.VISIBLE);
		}

		// A recycled row drops the previous comment's images before this one's are added.
		imagesContainer.removeAllViews();
		String images = userValueCommentsDTO.getFileName();
		// The text "null" is treated like an empty field, so no thumbnails are built for it.
		if (images != null && !images.equals("") && !images.equals("null")) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The file names are comma separated server paths; the thumbnail is found by the
			// last path segment and the full image by the whole path.
			for (String name : images.split(",")) {
				String[] folders = name.split("/");
				int size = folders.length;
				// Only names with at least three path segments are shown. For x/y/z.png the split
				// gives three parts, the thumbnail URL ends in z.png, and the tag holds the
				// full-image base plus x/y/z.png. Shorter names are skipped without notice.
				if (size > 2) {
					// The view is inflated with the container as parent but not attached, so the
					// LinearLayout's layout params apply; addView below attaches it.
					View view = inflater.inflate(R.layout.single_image_item, imagesContainer, false);
					ImageView singleImageIV = (ImageView) view.findViewById(R.id.single_image_iv);
					singleImageIV.setTag(Constants.URL_USERVALUE_COMMENTS_FULLIMAGE_BASE + name);
					// One listener serves all thumbnails and tells them apart only by the URL in
					// the tag.
					singleImageIV.setOnClickListener(imageClickListener);
					imageLoader.displayImage(Constants.URL_USERVALUE_COMMENTS_IMAGE_BASE + folders[size - 1],
							singleImageIV, options);
					imagesContainer.addView(view);
				}
			}
		}
		// This is checked after the loop, so the strip is also hidden when every file name was
		// skipped.
		imagesContainer.setVisibility(imagesContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Opens the full image whose URL is in the tapped thumbnail's tag. It is loaded from the
	 * server, so it is only shown when a network is available.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (CommonUtils.isNetworkAvailable(context)) {
				// The tag was set to a String URL in getView, so toString returns that URL
				// unchanged.
				CustomDialogs.getImageFullScreen(context, v.getTag().toString());
			} else {
				CommonUtils.getToastMessage(context, context.getString(R.string.no_internet_connection_please_try_again));
			}
		}
	};
}
