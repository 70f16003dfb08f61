/*
 * Collects a quick rank for a team's KPI: one of three thumb ratings or no rank, a required
 * comment and optional attached images, all held in one ValueDTO loaded from the local database in
 * onCreate and changed by every click handler. Confirming the submit sets isPostKpiServiceCall and
 * posts the value, so onResponse treats the reply as that post. If the server accepts it, the
 * images are deleted, the form is reset and a record sync runs, after which postSync shows a toast
 * and finishes the screen. Any other reply saves the value locally, and a TYPE_SAVE_LOCALDB reply
 * then clears the flag. While the flag is clear, responses belong to the pull-to-refresh sync
 * started from the sync icon.
 */
package com.melmevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevia.customviews.Header;
import com.melmevia.dao.UserDAO;
import com.melmevia.dao.ValueDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.TeamDTO;
import com.melmevia.dto.ValueDTO;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.interfaces.IOnImageSelectedListener;
import com.melmevia.threads.DataSync;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.ImageHandler;
import com.melmevia.utils.PreferenceConnector;
import com.melmevia.utils.PullToRefreshModule;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used to add a quick rank and feedback for a KPI.
 */
public class QuickRankActivity extends BaseActivity implements IOnImageSelectedListener {

	private Header header;
	private ImageView thumbsUpBlueIV, thumbsYellowIV, thumbsDownIV, attacheIV;
	private Button noRankBtn;
	private EditText quickRankET;
	/**
	 * Read from the intent extras in onCreate; its team ID is used for the KPI load, the post and
	 * the local save.
	 */
	private TeamDTO teamDTO = null;
	private int roleID;
	/**
	 * Holds the rank, comment and images being entered. It is set to null only after the user
	 * confirms discarding, which lets onBackPressed leave.
	 */
	private ValueDTO valueDTO = null;
	/**
	 * Created anew on each attach click; onActivityResult forwards results only while it is set.
	 */
	private ImageHandler imageHandler = null;
	/**
	 * Set when a submit is confirmed and cleared only in the TYPE_SAVE_LOCALDB case. After a
	 * successful post it stays set, so postSync shows the submitted toast and closes the screen.
	 */
	private boolean isPostKpiServiceCall = false;

	// Activity Cycle Methods

	/*
	 * OnCreate Method is used to get controls from layout and set events on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_rank);

		header = (Header) findViewById(R.id.header);
		// Get controls from layout for include header layout that contains title
		// of screen
		// also contains back button and sync button
		header.initHeader();
		header.titleTV.setText(getString(R.string.quick_rank));
		// Menu button shows a cancel (X) icon on this screen
		header.menuIB.setImageResource(R.drawable.cancel);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			teamDTO = (TeamDTO) bundle.getSerializable(getString(R.string.store_data));
			// The team name replaces the generic quick rank title set above.
			header.titleTV.setText(teamDTO.getTeamName());
		}

		// Get controls from layout
		thumbsUpBlueIV = (ImageView) findViewById(R.id.thumbs_up_blue_iv);
		thumbsYellowIV = (ImageView) findViewById(R.id.thumbs_up_yellow_iv);
		thumbsDownIV = (ImageView) findViewById(R.id.thumbs_down_iv);
		noRankBtn = (Button) findViewById(R.id.no_rank_btn);
		attacheIV = (ImageView) findViewById(R.id.attache_iv);
		ImageView kpiInstructionIV = (ImageView) findViewById(R.id.kpi_instruction_iv);
		quickRankET = (EditText) findViewById(R.id.quick_rank_et);
		Button addRankBtn = (Button) findViewById(R.id.add_rank_btn);

		// Set fonts on controls from layout
		header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		noRankBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		quickRankET.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
		addRankBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));

		// Set OnClick Listener on add rank button
		addRankBtn.setOnClickListener(this);

		header.menuIB.setOnClickListener(this);
		thumbsUpBlueIV.setOnClickListener(this);
		thumbsYellowIV.setOnClickListener(this);
		thumbsDownIV.setOnClickListener(this);
		attacheIV.setOnClickListener(this);
		noRankBtn.setOnClickListener(this);
		kpiInstructionIV.setOnClickListener(this);
		header.syncIV.setOnClickListener(this);

		// Get Role Id of logged in user from shared preference
		roleID = PreferenceConnector.readInteger(this, getString(R.string.pref_role_id_key), 0);

		valueDTO = new ValueDTO();
		// Loads this team's quick-rank KPI details and replaces the instance created on the line
		// above.
		valueDTO = ValueDAO.getInstance().getQuickRankKPIDetails(DataBaseContext.getDBObject(0), teamDTO.getTeamID());
		// Starts at no rank, which onBackPressed treats as nothing chosen.
		valueDTO.setRateInfo(getString(R.string.rate_info_no_rank));

		// Without example text there is no instruction to show, so the icon is hidden.
		if (valueDTO.getValueExample().equals(""))
			kpiInstructionIV.setVisibility(View.INVISIBLE);

		// Resets the static image count and sets the static image limit to 20 before any
		// attachment is picked.
		Constants.SELECTED_IMAGES_COUNT = 0;
		Constants.MAX_KPI_IMAGES = 20;

	}

	/**
	 * Updates sync status.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		handleSyncStatus(header);
	}

	// Callback Methods

	/**
	 * OnClick is used to handle click operations on controls.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_ib:
			onBackPressed();
			break;

		case R.id.thumbs_up_blue_iv:
			// Each rating case first makes every icon inactive and then toggles. Tapping the
			// rating already held stores no rank and leaves all icons inactive.
			resetRankSelection();

			// For example, with rate info up, a second tap on the blue icon stores no rank, and
			// resetRankSelection has already restored the no-rank button's normal background.
			if (!valueDTO.getRateInfo().equals(getString(R.string.rate_info_up))) {
				thumbsUpBlueIV.setImageResource(R.drawable.thumb_up_blue_active);
				valueDTO.setRateInfo(getString(R.string.rate_info_up));
				// While a rating is chosen, the no-rank button gets the disabled-looking
				// background.
				noRankBtn.setBackgroundResource(R.drawable.no_rank_diable_selector);
			}

			else {
				valueDTO.setRateInfo(getString(R.string.rate_info_no_rank));
			}

			break;

		case R.id.thumbs_up_yellow_iv:
			resetRankSelection();

			if (!valueDTO.getRateInfo().equals(getString(R.string.rate_info_average))) {
				thumbsYellowIV.setImageResource(R.drawable.thumb_up_yellow_active);
				valueDTO.setRateInfo(getString(R.string.rate_info_average));
				noRankBtn.setBackgroundResource(R.drawable.no_rank_diable_selector);
			}

			else {
				valueDTO.setRateInfo(getString(R.string.rate_info_no_rank));
			}

			break;

		case R.id.thumbs_down_iv:
			resetRankSelection();

			if (!valueDTO.getRateInfo().equals(getString(R.string.rate_info_down))) {
				thumbsDownIV.setImageResource(R.drawable.thumb_down_active);
				valueDTO.setRateInfo(getString(R.string.rate_info_down));
				noRankBtn.setBackgroundResource(R.drawable.no_rank_diable_selector);
			}

			else {
				valueDTO.setRateInfo(getString(R.string.rate_info_no_rank));
			}

			break;

		case R.id.no_rank_btn:
			resetRankSelection();
			valueDTO.setRateInfo(getString(R.string.rate_info_no_rank));
			noRankBtn.setBackgroundResource(R.drawable.login_button_selector);
			break;

		case R.id.attache_iv:
			// The handler receives this activity, which implements the image-selected callback
			// that appends each picked image to valueDTO.
			imageHandler = new ImageHandler(this, attacheIV);
			imageHandler.callCameraOptionsWithGalleryPopup(valueDTO);
			break;

		case R.id.add_rank_btn:
			// Trimmed, so a comment of only spaces counts as empty and is rejected.
			String quickRankComment = quickRankET.getText().toString().trim();

			if (!quickRankComment.equals("")) {
				// The comment is stored before the dialog opens, so it stays on valueDTO even if
				// the user cancels.
				valueDTO.setKpiComment(quickRankComment);
				getSubmitConfirmationDialog();
			} else {
				CommonUtils.getToastMessage(this, getString(R.string.please_enter_comment));
			}

			break;

		case R.id.kpi_instruction_iv:
			CustomDialogs.getKpiDescriptionPopup(this, valueDTO.getValueExample(), getString(R.string.kpi_instruction));
			break;
		
		case R.id.sync_iv:
			onRefresh();
			break;

		default:
			break;
		}
	}

	/**
	 * OnBackPressed method shows a data loss confirmation popup when a comment,
	 * rank or image has been entered; otherwise it goes back.
	 */
	@Override
	public void onBackPressed() {
		// Not trimmed here, so whitespace typed in the box still counts as entered data.
		if (quickRankET.getText().toString().equals("")) {
			// Null only after discarding was confirmed; the dialog's OK handler calls back into
			// this method to reach this branch.
			if (valueDTO == null) {
				super.onBackPressed();
			}

			else {

				// Nothing was entered only when the rank is still none and no image is attached.
				if (valueDTO.getRateInfo().equals(getString(R.string.rate_info_no_rank))
						&& valueDTO.getImagePathBase64PairsList().size() <= 0) {
					super.onBackPressed();
				} else {
					getDataLostConfirmationDialog();
				}
			}
		}

		else {
			getDataLostConfirmationDialog();
		}

	}

	/**
	 * Shows confirmation pop-up of losing entered data when the screen is
	 * dismissed.
	 */
	private void getDataLostConfirmationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		builder.setMessage(getString(R.string.your_rank_data_will_lost_message))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the attached image files, clears the text and nulls valueDTO.
						// The repeated onBackPressed then takes the null branch and leaves.
						CommonUtils.deleteMultipleImagesByPathsList(valueDTO.getImagePathBase64PairsList());
						quickRankET.setText("");
						valueDTO = null;
						onBackPressed();

					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.confirmation));
		alert.show();

	}

	// Private Methods

	/**
	 * Reset rank images to normal.
	 */
	private void resetRankSelection() {

		thumbsUpBlueIV.setImageResource(R.drawable.thumb_up_blue_inactive);
		thumbsYellowIV.setImageResource(R.drawable.thumb_up_yellow_inactive);
		thumbsDownIV.setImageResource(R.drawable.thumb_down_inactive);
		// Also restores the no-rank button, which a chosen rating had given the disabled
		// background.
		noRankBtn.setBackgroundResource(R.drawable.login_button_selector);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed camera and gallery picks are ignored, as is a pick that returns to a
		// screen recreated meanwhile, which has no image handler.
		if (resultCode == RESULT_OK && imageHandler != null) {
			imageHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows an alert dialog to submit KPI and comment.
	 */
	private void getSubmitConfirmationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		builder.setMessage(getString(R.string.are_you_sure_you_would_like_to_submit_the_feedback_form))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (valueDTO != null) {
							// The progress dialog goes into the inherited dialog field. callSyncDB
							// later changes its message, and dismissDialog closes it.
							QuickRankActivity.this.dialog = CommonUtils.getProgressDialog(QuickRankActivity.this,
									getString(R.string.syncing_data_with_server), R.drawable.animated_loading);
							DataSync dataSync = new DataSync();
							ArrayList<ValueDTO> valuesList = new ArrayList<ValueDTO>();
							valuesList.add(valueDTO);
							// Set before posting so that the reply is handled as this KPI post and
							// not as a pull-to-refresh response.
							isPostKpiServiceCall = true;
							// Posts a single-item list holding the current value for this team and
							// the KPI's department.
							dataSync.postKpiDataToServer(QuickRankActivity.this, teamDTO.getTeamID(), valueDTO
									.getDepartmentID(), "", valuesList);
						}
					}
				});

		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.add_rank));
		alert.show();
	}

	@Override
	public void onResponse(final RESPONSE_TYPE response_type, final String response) {
		// The reply handling touches views and dialogs, so it is moved onto the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The flag is set in the submit confirmation and set back once a failed post has been
				// saved locally. While it is set, every response is treated as the KPI post;
				// otherwise responses go to the pull-to-refresh module.
				if (isPostKpiServiceCall) {
					Constants.SELECTED_IMAGES_COUNT = 0;
					switch (response_type) {
					case TYPE_SUCCESS:
						try {
							JSONObject jsonObject = new JSONObject(response);

							// optString gives an empty string for a missing Status, which fails
							// the success check and leads to a local save.
							String status = jsonObject.optString("Status");

							if (status.equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {
								// The attached image files are deleted only after the server accepts
								// the post. On every other path they are kept for the local save.
								CommonUtils.deleteMultipleImagesByPathsList(valueDTO.getImagePathBase64PairsList());
								resetEntireData();
								// The progress dialog stays open; callSyncDB reuses it for the
								// sync that follows.
								callSyncDB();
							}

							else {
								saveKPIDataInLocalDatabase();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// An unparseable reply is handled like a failure, and the value is
							// kept locally.
							saveKPIDataInLocalDatabase();
						}

						break;

					case TYPE_FAIL:
						saveKPIDataInLocalDatabase();
						break;

					case TYPE_EXCEPTION:
						saveKPIDataInLocalDatabase();
						break;

					case TYPE_SAVE_LOCALDB:
						// Clearing the flag here sends later responses, such as from the sync
						// icon, to the pull-to-refresh module.
						isPostKpiServiceCall = false;
						dismissDialog();
						resetEntireData();
						CustomDialogs.getSuccessConfirmation(QuickRankActivity.this,
								getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available));
						break;

					default:
						break;
					}

				}

				else {
					PullToRefreshModule.getInstance().onResponse(QuickRankActivity.this, response_type, response);
				}
			}
		});
	}

	/**
	 * Saves KPI data in local database.
	 */
	private void saveKPIDataInLocalDatabase() {
		DataSync dataSync = new DataSync();
		ArrayList<ValueDTO> valuesList = new ArrayList<ValueDTO>();
		valuesList.add(valueDTO);
		// Saves the same single-item list and arguments as the post, so the value can be uploaded
		// later.
		dataSync.saveDataInLocalDatabase(QuickRankActivity.this, valuesList, teamDTO.getTeamID(), valueDTO
				.getDepartmentID(), "");

	}

	/**
	 * Start Handler with delay to go back to previous activity.
	 */
	private void goBackToPreviousActivity() {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				finish();
			}
		};
		// Posted from the UI thread via postSync, so finish runs on the main looper 1500 ms later.
		handler.postDelayed(runnable, 1500);

	}

	/**
	 * Reset entire data to default state.
	 */
	private void resetEntireData() {
		resetRankSelection();
		attacheIV.setImageResource(R.drawable.camera_inactive);
		valueDTO.setImagePath("");
		valueDTO.setImageBase64("");
		// The list is cleared in place, because the same ValueDTO instance stays in use for a
		// further entry.
		valueDTO.getImagePathBase64PairsList().clear();
		valueDTO.setKpiComment("");
		valueDTO.setRateInfo(getString(R.string.rate_info_no_rank));
		quickRankET.setText("");
	}

	/**
	 * Calls database synchronization method.
	 */
	private void callSyncDB() {

		// Depends on dialog having been created by the submit confirmation before the post.
		TextView loadingMessageTV = (TextView) dialog.findViewById(R.id.loading_message_tv);
		loadingMessageTV.setText(getString(R.string.syncing_data_with_server));
		int userID = PreferenceConnector.readInteger(this, getString(R.string.pref_user_id_key), 0);
		UserDAO.getInstance().getLastSync(DataBaseContext.getDBObject(0), userID);
		DataSync dataSync = new DataSync();
		// The sync reports back through onDataSyncCompleted or onErrorOnDataSync, and both lead to
		// postSync.
		dataSync.syncRecords(this);

	}

	@Override
	public void onDataSyncCompleted(String successResponse) {
		postSync();

	}

	@Override
	public void onErrorOnDataSync(String error) {
		// An error ends the same way as a success: the dialog closes and the result is reported.
		postSync();
	}

	/**
	 * Dismisses the progress dialog and reports the result of the sync.
	 */
	private void postSync() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();

				// Still set only after a successful post. Otherwise this sync came from the sync
				// icon, and the header's status is refreshed.
				if (isPostKpiServiceCall) {
					CommonUtils.getFormSubmittedToast(QuickRankActivity.this, getString(R.string.quickrank_submitted_successfully));
					goBackToPreviousActivity();
				}

				else {
					handleSyncStatus(header);
					CustomDialogs.getSuccessConfirmation(QuickRankActivity.this,
							getString(R.string.data_successfully));
				}
			}
		});
	}

	/**
	 * Dismiss dialog if it exists.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onImageSelected(ImagePathBase64Pair imagePathBase64Pair) {
		// Images are appended as picked. onBackPressed counts this list, and resetEntireData
		// clears it.
		valueDTO.getImagePathBase64PairsList().add(imagePathBase64Pair);
	}

	@Override
    public void onRefresh() {

		// Without a network, only a toast is shown, and no dialog or request is started.
		if (CommonUtils.isNetworkAvailable(this)) {
			dialog = CommonUtils.getProgressDialog(this, getString(R.string.syncing_with_server_please_wait),
					R.drawable.animated_cloud);
			PullToRefreshModule.getInstance().callPullToRefresh(this, dialog);
		} else {
			CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
		}

    }
	
	@Override
	public void onSuccess(Dialog dialog) {
		// The parameter hides the dialog field, so this closes only the dialog passed in before
		// finishing the screen.
		dialog.dismiss();
		finish();
	}
}
