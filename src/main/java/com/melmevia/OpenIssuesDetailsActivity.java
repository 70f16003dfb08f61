/*
 * Shows one open issue passed in the launching intent's extras, lists its comment thread from the
 * local database, and lets the user respond with a comment and images or resolve the issue. Each
 * server call goes through WebServiceHandler; a success updates local tables such as unread
 * counts, the resolved flag, the team's open-issue count and stored comments. When the network is
 * absent or a call fails, the respond or resolve is written to a local table instead. A respond
 * starts with a click on the respond icon, which creates userValueCommentsDTO; onImageSelected,
 * onRespondIssue and the save and handle methods then fill and read it. reloadOpenIssueList
 * records whether anything changed and is reported back through the result in onBackPressed.
 */
package com.melmevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melmevia.adapters.UserValueCommentsListAdapter;
import com.melmevia.customviews.Header;
import com.melmevia.dao.OpenIssueDetailsDAO;
import com.melmevia.dao.OpenIssuesDAO;
import com.melmevia.dao.ResolveDAO;
import com.melmevia.dao.RespondDAO;
import com.melmevia.dao.TeamDAO;
import com.melmevia.dao.UserUnreadCommentsDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.OpenIssuesDTO;
import com.melmevia.dto.RespondResolveDTO;
import com.melmevia.dto.TeamDTO;
import com.melmevia.dto.UserValueCommentsDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.interfaces.IOnImageSelectedListener;
import com.melmevia.interfaces.IOnRespondSelectedListener;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.DataSyncCompleteInterface;
import com.melmevia.utils.ImageHandler;
import com.melmevia.utils.PreferenceConnector;
import com.melmevia.utils.PullToRefreshModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity class to handle OpenIssues details screen
 */
public class OpenIssuesDetailsActivity extends BaseActivity implements View.OnClickListener, IOnImageSelectedListener,
		DataSyncCompleteInterface, SwipeRefreshLayout.OnRefreshListener, IOnRespondSelectedListener {

	/**
	 * The value views are filled from openIssuesDTO in onCreate; the label views only receive
	 * typefaces.
	 */
	private TextView userNameTV, categoryNameTV, kpiTV, timeTV, dateTV, originalCommentTV, feedbackFormNameTV,
			byLabelTV, categoryLabel, feedbackFormLabel, dateLabelTV, timeLabelTV, originalCommentLabelTV;

	/**
	 * Team of the open issue, read from the extras. Its time zone formats the date, the time and
	 * the comment list, and its ID goes into the unread-comments and resolve requests and the
	 * offline resolve record.
	 */
	private TeamDTO teamDTO = null;

	/**
	 * Read from preferences in onCreate, with defaults 0 for the user and 1 for the company.
	 */
	private int userID, companyID;

	/**
	 * Set after a successful unread reset, after a successful resolve, and on any pull-to-refresh
	 * response; onBackPressed turns it into a non-null result intent.
	 */
	private boolean reloadOpenIssueList = false;

	private Header header;

	private ImageView respondIV, resolveIV;

	/**
	 * Issue read from the extras; its user value ID keys every request, local record and comment
	 * query on this screen.
	 */
	private OpenIssuesDTO openIssuesDTO = null;

	/**
	 * Respond or resolve in progress. It is created by a respond click or by resolveOpenIssue,
	 * collects picked images, and is set back to null once a respond is stored or saved offline.
	 */
	private UserValueCommentsDTO userValueCommentsDTO = null;

	/**
	 * Created anew on each respond click, so only the latest handler receives forwarded activity
	 * results.
	 */
	private ImageHandler imageHandler = null;

	private ListView userValueCommentsLV;

	private ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_issues_details);

		header = (Header) findViewById(R.id.header);
		header.initHeader();
		header.titleTV.setText(getString(R.string.store_ranker));
		header.menuIB.setImageResource(R.drawable.back_arrow);
		header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));

		byLabelTV = (TextView) findViewById(R.id.by_label);
		userNameTV = (TextView) findViewById(R.id.username_tv);
		categoryNameTV = (TextView) findViewById(R.id.category_tv);
		categoryLabel = (TextView) findViewById(R.id.category_label);
		kpiTV = (TextView) findViewById(R.id.kpi_tv);
		dateTV = (TextView) findViewById(R.id.date_tv);
		dateLabelTV = (TextView) findViewById(R.id.date_label);
		timeTV = (TextView) findViewById(R.id.time_tv);
		timeLabelTV = (TextView) findViewById(R.id.time_label);
		feedbackFormLabel = (TextView) findViewById(R.id.feedback_form_label);
		feedbackFormNameTV = (TextView) findViewById(R.id.feedback_form_name_tv);
		originalCommentLabelTV = (TextView) findViewById(R.id.original_comment_label_tv);
		originalCommentTV = (TextView) findViewById(R.id.original_comment_tv);
		respondIV = (ImageView) findViewById(R.id.respond_iv);
		resolveIV = (ImageView) findViewById(R.id.resolve_iv);
		LinearLayout originalImagesContainer = (LinearLayout) findViewById(R.id.original_images_container);
		userValueCommentsLV = (ListView) findViewById(R.id.user_value_comments_lv);

		// Set the Fonts
		byLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		userNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		kpiTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		feedbackFormLabel.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		feedbackFormNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		categoryLabel.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		categoryNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		dateLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		dateTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		timeLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		timeTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		originalCommentLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		originalCommentTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));

		// Read from SharedPreferences

		userID = PreferenceConnector.readInteger(this, getString(R.string.pref_user_id_key), 0);

		// The unread-comments request rereads the same key itself with default 0, while respond
		// and offline records use this field with default 1.
		companyID = PreferenceConnector.readInteger(this, getString(R.string.pref_company_id_key), 1);

		// Extras may be null; the whole block that fills the screen is then skipped and
		// openIssueDate stays "".
		Bundle b = this.getIntent().getExtras();

		int roleID = PreferenceConnector.readInteger(this, getString(R.string.pref_role_id_key), 0);

		// Only roles 3 and 52 may resolve an open issue
		if (roleID == 3 || roleID == 52) {

			resolveIV.setVisibility(View.VISIBLE);

		} else {

			resolveIV.setVisibility(View.INVISIBLE);
		}

		// Create global configuration and initialize ImageLoader with
		// this config
		imageLoader = ImageLoader.getInstance();
		// The shared loader is initialised with the default configuration on each creation of this
		// screen.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		String openIssueDate = "";

		if (b != null) {

			teamDTO = (TeamDTO) b.getSerializable(getString(R.string.store_data));

			openIssueDate = b.getString(getString(R.string.bundle_open_issue_date));

			openIssuesDTO = (OpenIssuesDTO) b.getSerializable(getString(R.string.bundle_open_issues_data));

			// Display Images of Negative KPI(Original Images)

			String images = openIssuesDTO.getFileNames();

			LayoutInflater inflater = LayoutInflater.from(this);

			if (images != null && !images.equals("") && !images.equals("null")) {

				// The placeholder drawable is shown while a thumbnail loads or when it fails.
				DisplayImageOptions options = CommonUtils.returnDisplayOptions(R.drawable.toast_thumbs_up);
				// From database images will be comma separated so we will
				// split them to individual images here
				String[] originalImages = images.split(",");

				for (String name : originalImages) {

					View view = inflater.inflate(R.layout.single_image_item, null);
					ImageView singleImageIV = (ImageView) view.findViewById(R.id.single_image_iv);

					// Only names with at least two slashes are loaded. For "a/b/c.jpg", size is 3,
					// the thumbnail URL is the thumbnail base plus "c.jpg", and the tag holds the
					// full-image base plus "a/b/c.jpg". A name like "c.jpg" gives size 1, so its
					// view gets neither an image nor a click listener.
					String[] folders = name.split("/");

					int size = folders.length;

					// Only load images whose path contains folders
					if (size > 2) {

						singleImageIV.setTag(Constants.URL_KPI_ORIGINAL_COMMENT_FULL_IMAGE + name);
						singleImageIV.setOnClickListener(this);

						// Load the thumbnail images and set tag of original
						// images so that on click on thumbnail image
						// user will able to view the full scale images
						imageLoader.displayImage(Constants.URL_KPI_ORIGINAL_COMMENT_THUMBNAIL + folders[size - 1],
								singleImageIV, options);
					}
					// The item view is added even when its image is skipped, so the container
					// holds one view per comma-separated name.
					originalImagesContainer.addView(view);
				}
			}

			userNameTV.setText(openIssuesDTO.getUserFirstName() + " " + openIssuesDTO.getUserLastName());
			categoryNameTV.setText(openIssuesDTO.getSubCategoryName());
			feedbackFormNameTV.setText(openIssuesDTO.getDepartmentName());
			kpiTV.setText(openIssuesDTO.getValueName());

			String dateFormat = getString(R.string.date_format_date_without_time);
			String timeFormat = getString(R.string.only_time_12hrs);

			// The same creation timestamp is converted to the team's time zone twice: once with
			// the date-only format and once with the 12-hour time format from resources.
			dateTV.setText(CommonUtils.convertToOtherTimeZoneWithoutTimeZome(this,
					openIssuesDTO.getUserValueCreatedDate(), teamDTO.getTimeZone(), dateFormat));

			timeTV.setText(CommonUtils.convertToOtherTimeZone(this, openIssuesDTO.getUserValueCreatedDate(),
					teamDTO.getTimeZone(), timeFormat));

			String originalComment = openIssuesDTO.getUserValueDescription();

			// set adapter which will display all the original comment and
			// respond comments
			// to this open issue
			setUserValueCommentsListAdapter(openIssuesDTO.getUserValueID());

			if (originalComment == null || originalComment.equals("")) {

				// A placeholder is shown when the issue has no original comment.
				originalCommentTV.setText(" --");
			} else {
				originalCommentTV.setText(openIssuesDTO.getUserValueDescription());
			}

			// The team name replaces the title set from resources at the start of onCreate.
			header.titleTV.setText(teamDTO.getTeamName());
		}

		// Click listeners are attached even when there were no extras.
		header.menuIB.setOnClickListener(this);
		resolveIV.setOnClickListener(this);
		respondIV.setOnClickListener(this);
		header.syncIV.setOnClickListener(this);

		// for pull to refresh
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED, Color.BLUE);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Call open issues comment unread count service
		if (CommonUtils.isNetworkAvailable(OpenIssuesDetailsActivity.this)) {

			// With no network, the comment list is only reloaded from the database and the unread
			// counts stay unchanged.
			callUnreadCommentsService(openIssueDate);
		} else {

			setUserValueCommentsListAdapter(openIssuesDTO.getUserValueID());
		}

		// These static limits are reset on each creation of this screen, allowing up to 2 images
		// per respond and counting from 0. SELECTED_IMAGES_COUNT is zeroed again after a respond
		// is sent or saved offline.
		Constants.MAX_KPI_IMAGES = 2;
		Constants.SELECTED_IMAGES_COUNT = 0;

		// set up the "read more.." label of the original comment
		CommonUtils.readMoreVisibility(this, originalCommentTV);
	}

	/**
	 * Method to call Unread comments service for open issues
	 * 
	 * @param openIssueDate
	 */
	private void callUnreadCommentsService(String openIssueDate) {

		// The request marks this issue's comments as read for the user on the server, scoped by
		// company, team and the open issue date from the extras.
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("function", "reset_unread_comments");
			jsonObject.put("company_id", PreferenceConnector.readInteger(this, getString(R.string.pref_company_id_key), 0));
			jsonObject.put("user_id", userID);
			jsonObject.put("user_value_id", openIssuesDTO.getUserValueID());
			jsonObject.put("team_id", teamDTO.getTeamID());
			jsonObject.put("bar_date", openIssueDate);

			WebServiceHandler webHand = new WebServiceHandler();
			webHand.ClearAll();
			webHand.Prepare();
			webHand.setParameter(jsonObject);

			webHand.FireCall(this, new WebServiceHandler.WebServiceCallBack() {

				@Override
				public void SuccessCB(String result) {

					try {

						// optString returns "" for a missing Status, so a reply without a known
						// status changes nothing and shows nothing.
						JSONObject jsonObj = new JSONObject(result);

						if (jsonObj.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS) == true) {

							// The local counts are only touched after the server confirms. The
							// team total is lowered by this issue's count before that count is
							// reset; in the other order, the decrement would use a count that had
							// already been cleared.
							reloadOpenIssueList = true;

							// decrement the team's unread comment count by the
							// unread count of this open issue
							UserUnreadCommentsDAO
									.getInstance()
									.updateRecordInDecrementalOrder(DataBaseContext.getDBObject(1),
											userID, teamDTO.getTeamID(), openIssuesDTO.getUserUnreadCommentsCount());

							// reset the unread comments count of this open issue
							OpenIssuesDAO.getInstance().updateUnReadCommentCountByUserValueID(
									DataBaseContext.getDBObject(1),
									openIssuesDTO.getUserValueID());

						} else if (jsonObj.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE) == true) {

							final String description = jsonObj.optString("Description");
							// Only the dialog is posted to the UI thread; the database updates in
							// the success branch run on whatever thread delivers this callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									CustomDialogs.getSuccessConfirmation(OpenIssuesDetailsActivity.this, description);
								}
							});

						} else if (jsonObj.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE) == true) {

							callForceAppUpdate(jsonObj.optString("Description"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void ExceptionOccuredCB(String result) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Both exception and failure only show a toast; no local state changes
							// and no retry is stored.
							CommonUtils.getToastMessage(OpenIssuesDetailsActivity.this,
									getString(R.string.something_wrong_with_the_server_please_try_again));
						}
					});
				}

				@Override
				public void FailureCB(String reason) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							CommonUtils
									.getToastMessage(OpenIssuesDetailsActivity.this,
											getString(R.string.something_wrong_with_the_server_please_try_again));
						}
					});
				}
			}, getString(R.string.temp_message));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * set the User Value Comments List Adapter
	 * 
	 * @param userValueID
	 */
	private void setUserValueCommentsListAdapter(int userValueID) {

		// A new adapter is built from a fresh database query on every call rather than updating
		// the old one, so anything inserted before the call appears in the list.
		ArrayList<UserValueCommentsDTO> userValueCommentsList = OpenIssueDetailsDAO.getInstance()
				.getUserValueCommentsByUserValueID(DataBaseContext.getDBObject(0), userValueID);

		UserValueCommentsListAdapter adapter = new UserValueCommentsListAdapter(this,
				R.layout.user_value_comments_list_item, userValueCommentsList, teamDTO.getTimeZone());

		userValueCommentsLV.setAdapter(adapter);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The header sync state is refreshed each time the screen returns, because offline records
		// may have been added or uploaded meanwhile.
		handleSyncStatus(header);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.respond_iv:

			// call respond options used for capture image from camera
			// and select images from gallery
			imageHandler = new ImageHandler(this);

			userValueCommentsDTO = new UserValueCommentsDTO();
			userValueCommentsDTO.setUserID(userID);
			userValueCommentsDTO.setUserValueID(openIssuesDTO.getUserValueID());
			imageHandler.callRespondOptionsWithGalleryPopup(userValueCommentsDTO);

			break;

		case R.id.resolve_iv:

			getResolveConfirmationDialog();

			break;

		case R.id.menu_ib:

			onBackPressed();
			break;

		case R.id.sync_iv:

			// The sync icon starts the same path as a pull-to-refresh gesture.
			onRefresh();
			break;

		case R.id.single_image_iv:

			if (CommonUtils.isNetworkAvailable(OpenIssuesDetailsActivity.this)) {

				// Only thumbnails whose names had folders got a click listener, and each of those
				// had its tag set to the full-image URL first.
				String url = v.getTag().toString();
				CustomDialogs.getImageFullScreen(OpenIssuesDetailsActivity.this, url);

			} else {

				CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// imageHandler is created only by a respond click, so a screen recreated meanwhile has
		// none. Such results and cancelled or failed picks are not forwarded, so no image is appended.
		if (resultCode == RESULT_OK && imageHandler != null) {

			imageHandler.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onImageSelected(ImagePathBase64Pair imagePathBase64Pair) {

		// Picked images accumulate on the current respond until the DTO is replaced or cleared.
		userValueCommentsDTO.getImagePathBase64PairList().add(imagePathBase64Pair);
	}

	/**
	 * Method to show confirmation dialog before resolving the open issue
	 */
	private void getResolveConfirmationDialog() {

		@SuppressWarnings("deprecation")
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(getString(R.string.are_you_sure_you_would_like_to_close_the_issue))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					// Cancel does nothing beyond the default dismissal of the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						resolveOpenIssue();
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.confirmation));

		alert.show();
	}

	/**
	 * Method to Resolve the open issue
	 */
	private void resolveOpenIssue() {

		// A fresh DTO is made so that handleResolveSuccessResponse can read the user value ID from
		// it; any respond in progress is discarded.
		userValueCommentsDTO = new UserValueCommentsDTO();
		userValueCommentsDTO.setUserID(userID);
		userValueCommentsDTO.setUserValueID(openIssuesDTO.getUserValueID());
		userValueCommentsDTO.setComment("");

		// This local variable shadows the field and reads the same key with the same default of 1.
		int companyID = PreferenceConnector.readInteger(this, getString(R.string.pref_company_id_key), 1);

		if (CommonUtils.isNetworkAvailable(this)) {

			// A resolve always sends an empty comment.
			callResolveService(openIssuesDTO.getUserValueID(), companyID, "");

		} else {

			// The resolve is queued locally and the user is told it will upload later; the screen
			// stays open.
			saveResolveOffline();
			CustomDialogs.getSuccessConfirmation(this,
					getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
		}
	}

	/**
	 * Save the Resolve issue offline and handle the sync status
	 */
	private void saveResolveOffline() {
		// Unlike the offline respond record, this record also carries the team ID.
		RespondResolveDTO respondResolveDTO = new RespondResolveDTO();
		respondResolveDTO.setUserID(userID);
		respondResolveDTO.setUserValueID(openIssuesDTO.getUserValueID());
		respondResolveDTO.setTeamID(teamDTO.getTeamID());
		respondResolveDTO.setCompanyID(companyID);
		respondResolveDTO.setComment("");
		// The issue's creation timestamp is used as the KPI date, as in the online resolve
		// request.
		respondResolveDTO.setKpiDate(openIssuesDTO.getUserValueCreatedDate());

		ResolveDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1),
				respondResolveDTO);

		// The header sync state is refreshed after the insert so the newly queued record is taken
		// into account.
		handleSyncStatus(header);
	}

	/**
	 * Method to handle the success response for Respond web service
	 * 
	 * @param response
	 */
	private void handleRespondSuccessResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			// On success the server's comment ID, creation date and stored file name are copied
			// onto the same DTO that was sent, and it is then stored locally.
			if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {

				ArrayList<UserValueCommentsDTO> userValueCommentsList = new ArrayList<UserValueCommentsDTO>();

				// delete the selected images from sd card which user respond
				// against the open issue
				CommonUtils.deleteMultipleImagesByPathsList(userValueCommentsDTO.getImagePathBase64PairList());

				// getInt throws when comment_id is missing. The catch below then swallows the
				// error, so nothing is stored and the DTO is kept.
				userValueCommentsDTO.setCommentId(jsonObject.getInt("comment_id"));
				userValueCommentsDTO.setCreatedDate(jsonObject.optString("created_date"));
				userValueCommentsDTO.setFileName(jsonObject.optString("file_name"));

				// The names come from preferences because the comment belongs to the signed-in
				// user; the adapter can then show the author without another query.
				String firstName = PreferenceConnector.readString(this, getString(R.string.pref_firstname_key), "");
				String lastName = PreferenceConnector.readString(this, getString(R.string.pref_lastname_key), "");

				userValueCommentsDTO.setUserLastName(lastName);
				userValueCommentsDTO.setUserFirstName(firstName);

				userValueCommentsList.add(userValueCommentsDTO);

				// insert the record into database so that it is loaded with
				// all the other comments against this open issue
				OpenIssueDetailsDAO.getInstance().insertRecords(
						DataBaseContext.getDBObject(1), userValueCommentsList,
						OperationType.OPERATION_INSERT_OR_REPLACE);

				// set the respond comment to userValueCommentsLV as soon as
				// user respond that would display immediately
				setUserValueCommentsListAdapter(userValueCommentsDTO.getUserValueID());

				// Cleared so that a further respond needs a new click on the respond icon.
				userValueCommentsDTO = null;

			} else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {

				// A failure status still queues the respond offline, then shows the server's
				// description.
				saveRespondInLocalDataBase();

				CustomDialogs.getSuccessConfirmation(this, jsonObject.optString("Description"));

			} else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE) == true) {

				// On an app-update status nothing is saved and the DTO is kept.
				callForceAppUpdate(jsonObject.optString("Description"));

			} else {

				// Any other status, including a missing one, is treated like a lost connection and
				// the respond is queued offline.
				saveRespondInLocalDataBase();

				CustomDialogs.getSuccessConfirmation(this,
						getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to handle the success response for Resolve web service
	 * 
	 * @param response
	 */
	private void handleResolveSuccessResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {

				// The issue is marked resolved and the team's open-issue count is lowered only
				// after the server confirms. The result flag is set first so that the
				// onBackPressed call below reports the change.
				reloadOpenIssueList = true;

				// mark the open issue as resolved in the database
				OpenIssuesDAO.getInstance().updateOpenIssueResolvedByUserValueID(
						DataBaseContext.getDBObject(1), userValueCommentsDTO.getUserValueID());

				// decrement the open issue count of the team
				TeamDAO.getInstance().decrementOpenIssueCountByTeamID(
						DataBaseContext.getDBObject(1), teamDTO.getTeamID());

				onBackPressed();

			}
			// This is case will come when there is no success from the
			// service,ex:services down,DB connection dead,etc.
			else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {

				// On a failure status the resolve is not queued offline, unlike in the exception
				// and failure callbacks of callResolveService.
				CustomDialogs.getSuccessConfirmation(this, jsonObject.optString("Description"));

			} else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE) == true) {

				callForceAppUpdate(jsonObject.optString("Description"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to call Resolve service
	 * 
	 * @param userValueID
	 * @param companyID
	 * @param comment
	 */
	private void callResolveService(final int userValueID, int companyID, String comment) {

		try {

			// The KPI date and device details accompany the resolve; the comment passed in is
			// always "" from resolveOpenIssue.
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("function", "resolveIssue");
			jsonObject.put("user_value_id", userValueID);
			jsonObject.put("team_id", teamDTO.getTeamID());
			jsonObject.put("user_id", userID);
			jsonObject.put("comment", comment);
			jsonObject.put("company_id", companyID);
			jsonObject.put("kpi_date", openIssuesDTO.getUserValueCreatedDate());
			jsonObject.put("user_agent", CommonUtils.getDeviceName());
			jsonObject.put("platform", "android");

			WebServiceHandler webHand = new WebServiceHandler();
			webHand.ClearAll();
			webHand.Prepare();
			webHand.setParameter(jsonObject);
			// FireCall shows the syncing message while the request runs; each outcome is moved to
			// the UI thread because it touches dialogs and views.
			webHand.FireCall(this, new WebServiceHandler.WebServiceCallBack() {

				@Override
				public void SuccessCB(final String result) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							handleResolveSuccessResponse(result);
						}
					});
				}

				@Override
				public void ExceptionOccuredCB(String reason) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// An exception and a failure both queue the resolve offline and differ
							// only in the message shown.
							saveResolveOffline();

							CustomDialogs.getSuccessConfirmation(OpenIssuesDetailsActivity.this,
									getString(R.string.oops_something_went_wrong_but_data_saved_locally));

						}
					});

				}

				@Override
				public void FailureCB(String reason) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							saveResolveOffline();
							CustomDialogs.getSuccessConfirmation(OpenIssuesDetailsActivity.this,
									getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
						}

					});

				}
			}, getString(R.string.syncing_data_with_server));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {

		// The intent is left null unless reloadOpenIssueList was set.
		Intent intent = null;

		if (reloadOpenIssueList == true) {

			intent = new Intent();
		}

		// The result code is 1234 on every exit. The data intent is non-null only when
		// reloadOpenIssueList was set, so the caller can tell by a null intent whether its open
		// issues list needs reloading.
		setResult(1234, intent);
		finish();
	}

	@Override
	public void onRefresh() {

		if (CommonUtils.isNetworkAvailable(OpenIssuesDetailsActivity.this)) {

			// The progress dialog is kept in a field so that onDataSyncCompleted or
			// onErrorOnDataSync can dismiss it later.
			dialog = CommonUtils.getProgressDialog(this, getString(R.string.syncing_with_server_please_wait),
					R.drawable.animated_cloud);
			
			Handler handler = new Handler();
			
			 // The refresh module is called after PULL_TO_REFRESH_TIME_DELAY; it receives this
			 // activity and the dialog, and reports back through onResponse and the data sync
			 // callbacks.
			 handler.postDelayed(new Runnable() {
			        
			        @Override
			        public void run() {
			        	
			        	PullToRefreshModule.getInstance().callPullToRefresh(OpenIssuesDetailsActivity.this, dialog);
			        }
			    }, Constants.PULL_TO_REFRESH_TIME_DELAY);

		} else {

			CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
			// The spinner is stopped here because no sync callback will arrive to stop it.
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * handle the success , exception and failure response from Pull to refresh
	 * service
	 */
	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response) {

		// The flag is set for every response type, including errors, so the caller reloads its
		// list after any refresh attempt.
		reloadOpenIssueList = true;

		PullToRefreshModule.getInstance().onResponse(OpenIssuesDetailsActivity.this, response_type, response);
	}

	@Override
	public void onDataSyncCompleted(String successResponse) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				handleSyncStatus(header);

				dialog.dismiss();

				swipeRefreshLayout.setRefreshing(false);

				// The comment list is reloaded because the sync may have stored new comments for
				// this issue.
				setUserValueCommentsListAdapter(openIssuesDTO.getUserValueID());

				CustomDialogs.getSuccessConfirmation(OpenIssuesDetailsActivity.this, getString(R.string.data_successfully));
			}
		});

	}

	@Override
	public void onErrorOnDataSync(String error) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// On a sync error the spinner and dialog are cleared, but the list is not reloaded
				// and no message is shown.
				handleSyncStatus(header);

				dialog.dismiss();

				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Sends the respond comment and its images to the server, or saves them
	 * locally when there is no network
	 * 
	 * @param dialog
	 * @param comment
	 * @param imagePathBase64PairList
	 */
	@Override
	public void onRespondIssue(final Dialog dialog, String comment, List<ImagePathBase64Pair> imagePathBase64PairList) {

		try {

			// The comment is stored on the DTO first so that saveRespondInLocalDataBase can read
			// it on any offline path.
			userValueCommentsDTO.setComment(comment);

			if (CommonUtils.isNetworkAvailable(this)) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("function", "respondIssue");
				jsonObject.put("user_value_id", openIssuesDTO.getUserValueID());
				jsonObject.put("comment", comment);
				jsonObject.put("company_id", companyID);
				jsonObject.put("user_id", userID);
				jsonObject.put("kpi_date", openIssuesDTO.getUserValueCreatedDate());
				jsonObject.put("user_agent", CommonUtils.getDeviceName());
				jsonObject.put("platform", "android");

				// Images travel as base64 strings in one array; an empty list sends an empty
				// array. The request uses the list passed in, while the offline save reads paths
				// from the DTO's own list.
				JSONArray imageArray = new JSONArray();

				// add each image to JSONArray, if user selects multiple images
				for (ImagePathBase64Pair imagePathBase64Pair : imagePathBase64PairList) {

					imageArray.put(imagePathBase64Pair.getImageBase64());
				}

				jsonObject.put("image", imageArray);

				WebServiceHandler webHand = new WebServiceHandler();
				webHand.ClearAll();
				webHand.Prepare();
				webHand.setParameter(jsonObject);
				webHand.FireCall(this, new WebServiceHandler.WebServiceCallBack() {

					@Override
					public void SuccessCB(final String result) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// reset the selected image count to 0 when
								// respond service called successfully
								Constants.SELECTED_IMAGES_COUNT = 0;

								// The response is handled before the respond dialog is dismissed.
								// A failed or unknown status still goes through
								// handleRespondSuccessResponse, which queues the respond offline.
								handleRespondSuccessResponse(result);
								dialog.dismiss();
							}
						});
					}

					@Override
					public void ExceptionOccuredCB(String reason) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// A call that throws or fails queues the respond offline, exactly
								// as when there is no network.
								saveRespondInLocalDataBase();
								dialog.dismiss();

								CustomDialogs.getSuccessConfirmation(OpenIssuesDetailsActivity.this,
										getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));

							}
						});
					}

					@Override
					public void FailureCB(String reason) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								saveRespondInLocalDataBase();
								dialog.dismiss();
								CustomDialogs.getSuccessConfirmation(OpenIssuesDetailsActivity.this,
										getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
							}
						});

					}
				}, getString(R.string.syncing_data_with_server));

			} else {

				// With no network, the respond is queued locally right away without any request.
				dialog.dismiss();

				saveRespondInLocalDataBase();

				CustomDialogs.getSuccessConfirmation(this,
						getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to save the Respond with its image paths to local Database and
	 * reset the selected images
	 */
	private void saveRespondInLocalDataBase() {

		// Only the local paths are kept for the queued respond; the base64 data is not stored.
		ArrayList<String> images = new ArrayList<String>();

		// get all the image paths of respond images and store them in images
		// ArrayList
		for (ImagePathBase64Pair imagePathBase64Pair : userValueCommentsDTO.getImagePathBase64PairList()) {

			images.add(imagePathBase64Pair.getImagePath());
		}

		RespondResolveDTO respondResolveDTO = new RespondResolveDTO();
		respondResolveDTO.setUserID(userID);
		respondResolveDTO.setUserValueID(openIssuesDTO.getUserValueID());
		respondResolveDTO.setCompanyID(companyID);
		respondResolveDTO.setComment(userValueCommentsDTO.getComment());
		respondResolveDTO.setKpiDate(openIssuesDTO.getUserValueCreatedDate());
		// Paths are joined with commas. For example, "p1" and "p2" become "p1,p2", and no images
		// give "".
		respondResolveDTO.setImagePath(TextUtils.join(",", images));

		RespondDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), respondResolveDTO);

		// The image count and the DTO are reset so that the next respond starts empty, and the
		// header then reflects the new pending record.
		Constants.SELECTED_IMAGES_COUNT = 0;
		userValueCommentsDTO = null;

		handleSyncStatus(header);
	}

	@Override
	public void onSuccess(Dialog dialog) {

		// Closes whichever dialog reports success.
		dialog.dismiss();
	}
}
