/*
 * Screen for one store, which arrives in the intent as a TeamDTO. onCreate wires the header, four
 * navigation rows and pull-to-refresh to this activity and reads the user and role ids from
 * preferences. It then shows the avatar and runs validateService, which shows the local open-issue
 * count and, when online, chooses between a full feedback-form fetch and an open-issue fetch. Both
 * fetches go through callWebService, and setParsing writes the answer to the database before the
 * count is read again. Each row starts a child activity with REQUEST_CODE, and the count is reread
 * on return and after every pull-to-refresh sync.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevia.customviews.Header;
import com.melmevia.dao.DepartmentDAO;
import com.melmevia.dao.OpenIssueDetailsDAO;
import com.melmevia.dao.OpenIssuesDAO;
import com.melmevia.dao.OpenIssuesSyncCheckDAO;
import com.melmevia.dao.UserDAO;
import com.melmevia.dao.ValueDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.DepartmentDTO;
import com.melmevia.dto.TeamDTO;
import com.melmevia.dto.UserDTO;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.jsonparser.FFHirarchyJsonParser;
import com.melmevia.jsonparser.OpenIssueDetailsJsonParser;
import com.melmevia.jsonparser.OpenIssuesJsonParser;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PreferenceConnector;
import com.melmevia.utils.PullToRefreshModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one store with its avatar and open-issue count, and leads to its feedback forms, quick
 * rank, open issues and rating profile. The feedback-form hierarchy and the store's open issues
 * are fetched the first time they are missing locally.
 */
public class StoreInformationActivity extends BaseActivity
{
	private Header header;
	private ImageView storeImageIV;
	private TextView openIssuesCountTV;
	/**
	 * Stays null until onCreate finds the store in the intent extras; every later handler reads
	 * it.
	 */
	private TeamDTO teamDTO = null;
	/**
	 * Both default to 0 when the preferences hold no value. userID keys the server calls and the
	 * fetch records; roleID filters the forms.
	 */
	private int userID, roleID;
	private ImageLoader imageLoader = null;
	// Every row is started with this code, so any return refreshes the open-issue count.
	private final int REQUEST_CODE = 4444;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_information);
		header = (Header) findViewById(R.id.header);
		header.initHeader();
		// The menu button becomes a back button here; onClick maps menu_ib to onBackPressed.
		header.menuIB.setImageResource(R.drawable.back_arrow);
		header.titleTV.setText(getString(R.string.store_ranker));
		header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));

		storeImageIV = (ImageView) findViewById(R.id.store_image_iv);
		openIssuesCountTV = (TextView) findViewById(R.id.open_issues_count_tv);
		RelativeLayout feedbackFormRL = (RelativeLayout) findViewById(R.id.feedback_form_rl);
		RelativeLayout quickRankRL = (RelativeLayout) findViewById(R.id.quickrank_rl);
		RelativeLayout openIssuesRL = (RelativeLayout) findViewById(R.id.open_issues_rl);
		RelativeLayout storeProfileRL = (RelativeLayout) findViewById(R.id.store_profile_rl);
		TextView feedbackFormTV = (TextView) findViewById(R.id.feedback_form_tv);
		TextView quickRankTV = (TextView) findViewById(R.id.quickrank_tv);
		TextView openIssuesTV = (TextView) findViewById(R.id.open_issues_tv);
		TextView storeProfileTV = (TextView) findViewById(R.id.store_profile_tv);

		feedbackFormTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		quickRankTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		openIssuesTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		storeProfileTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		openIssuesCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));

		// This activity is the single click listener; onClick dispatches on the view id.
		header.menuIB.setOnClickListener(this);
		header.syncIV.setOnClickListener(this);
		feedbackFormRL.setOnClickListener(this);
		quickRankRL.setOnClickListener(this);
		openIssuesRL.setOnClickListener(this);
		storeProfileRL.setOnClickListener(this);

		// swipeRefreshLayout is not declared in this class; it is set here so onRefresh and
		// postSyncService can stop the spinner.
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED, Color.BLUE);
		// A pull calls onRefresh, the same path as the sync icon.
		swipeRefreshLayout.setOnRefreshListener(this);

		userID = PreferenceConnector.readInteger(this, getString(R.string.pref_user_id_key), 0);
		roleID = PreferenceConnector.readInteger(this, getString(R.string.pref_role_id_key), 0);

		imageLoader = ImageLoader.getInstance();
		// The loader is a shared instance, initialised with a default configuration before
		// setStoreImage uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded: no title, no avatar and no open-issue count.
		if (bundle != null)
		{
			// The same store_data key passes the store on to every child activity opened from this
			// screen.
			teamDTO = (TeamDTO) bundle.getSerializable(getString(R.string.store_data));
			header.titleTV.setText(teamDTO.getTeamName());
			setStoreImage();
			// Must follow the assignment of teamDTO, since every step in validateService reads the
			// team id.
			validateService();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The header's sync status is refreshed on every return to the screen, not only after a
		// pull-to-refresh.
		handleSyncStatus(header);
	}

	/**
	 * The avatar name is appended to the avatar base URL. With no avatar the default image is
	 * shown.
	 */
	private void setStoreImage()
	{
		String teamAvatar = teamDTO.getTeamAvatar();
		// A null or empty avatar name shows the placeholder. For example, "a.png" loads
		// URL_TEAM_AVATAR_BASE_IMAGE + "a.png".
		if (teamAvatar != null && !teamAvatar.equals(""))
		{
			// The placeholder is handed to the loader through these options.
			DisplayImageOptions options = CommonUtils.returnDisplayOptions(R.drawable.placeholder);
			imageLoader.displayImage(Constants.URL_TEAM_AVATAR_BASE_IMAGE + teamAvatar, storeImageIV, options);
		}
		else
		{
			storeImageIV.setImageResource(R.drawable.placeholder);
		}
	}

	private void setOpenIssuesCount()
	{
		// The count comes only from the local database. Reads in this class use getDBObject(0) and
		// writes use getDBObject(1).
		int openIssuesCount = OpenIssuesDAO.getInstance().getOpenIssuesCountByStoreID(DataBaseContext.getDBObject(0), teamDTO.getTeamID());
		// Prefixing "" turns the int into text, so setText does not treat the number as a resource
		// id.
		openIssuesCountTV.setText("" + openIssuesCount);
	}

	/**
	 * Online, an empty FF date fetches the whole feedback-form hierarchy with the store's open
	 * issues. Otherwise only the store's open issues are fetched, when this user has not fetched
	 * them yet. After a sync reported changed open issues, all local open issues and the fetch
	 * records are dropped first, so every store fetches them again. Offline, the local count is
	 * shown.
	 */
	private void validateService()
	{
		// The local count is shown before any fetch, so it stays up to date offline and is
		// refreshed again when a fetch finishes.
		setOpenIssuesCount();
		if (CommonUtils.isNetworkAvailable(this))
		{
			UserDTO userDTO = UserDAO.getInstance().getIndividualDates(DataBaseContext.getDBObject(0), userID);
			String lastFFDate = "";
			// A missing user row or a null date counts as an empty date, which leads to the full
			// hierarchy fetch.
			if (userDTO != null && userDTO.getLastFFDate() != null)
			{
				lastFFDate = userDTO.getLastFFDate();
			}

			if (lastFFDate.equals(""))
			{
				callFFHierarchyWebService();
			}
			else
			{
				// The flag is cleared right after the drop, so all stores are reset once per
				// flagged sync, not on every visit.
				if (PreferenceConnector.readBoolean(this, getString(R.string.pref_is_open_issues_updated), false))
				{
					OpenIssuesDAO.getInstance().deleteAllOpenIssueRecords(DataBaseContext.getDBObject(1));
					OpenIssueDetailsDAO.getInstance().deleteAllOpenIssueDetailsRecords(DataBaseContext.getDBObject(1));
					OpenIssuesSyncCheckDAO.getInstance().deleteRecordFromSyncCheck(DataBaseContext.getDBObject(1));
					PreferenceConnector.writeBoolean(this, getString(R.string.pref_is_open_issues_updated), false);
				}

				// When a fetch record exists for this user and team, nothing is fetched and the
				// local count stands.
				if (!OpenIssuesSyncCheckDAO.getInstance().checkOpenIssuesStatus(DataBaseContext.getDBObject(0), userID, teamDTO.getTeamID()))
				{
					callOpenIssuesWebService();
				}
			}
		}
	}

	private void callFFHierarchyWebService()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("function", "ffHierarchy");
			jsonObject.put("UserID", userID);
			jsonObject.put("team_id", teamDTO.getTeamID());
			// Only the hierarchy call sends location_id; the open-issue call sends only the user
			// and the team.
			jsonObject.put("location_id", teamDTO.getLocationID());
			// true makes setParsing also store the feedback-form sections from this answer.
			callWebService(jsonObject, true, getString(R.string.updating_ff_and_open_issues_from_server));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void callOpenIssuesWebService()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("function", "openIssues");
			jsonObject.put("UserID", userID);
			jsonObject.put("team_id", teamDTO.getTeamID());
			callWebService(jsonObject, false, getString(R.string.updating_open_issues_from_server));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void callWebService(JSONObject jsonObject, final boolean isFFHierarchy, String progressMessage)
	{
		WebServiceHandler webHand = new WebServiceHandler();
		// Calls run in this order: clear the earlier state, set the JSON headers, set the body,
		// then fire.
		webHand.ClearAll();
		webHand.Prepare();
		webHand.setParameter(jsonObject);
		webHand.FireCall(this, new WebServiceHandler.WebServiceCallBack()
		{
			@Override
			public void SuccessCB(final String response)
			{
				// WebServiceHandler calls back on its worker thread, and setParsing updates a
				// TextView, so the work is moved to the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						setParsing(response, isFFHierarchy);
					}
				});
			}

			@Override
			public void ExceptionOccuredCB(String exception)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						CommonUtils.getToastMessage(StoreInformationActivity.this,
								getString(R.string.something_wrong_with_the_server_please_try_again));
					}
				});
			}

			@Override
			public void FailureCB(String error)
			{
				// An HTTP error status shows the same toast as a call that could not be made.
				ExceptionOccuredCB(error);
			}
		}, progressMessage);
	}

	/**
	 * Status "1" stores the answer (the FF sections only for the hierarchy call), then the store's
	 * open issues and their comments, and records the store as fetched for this user. "0" shows
	 * the server's Description and "5" forces an app update.
	 */
	private void setParsing(String response, boolean isFFHierarchy)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			// optString yields "" when Status is absent, so no branch matches and nothing is
			// stored or shown.
			if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS))
			{
				if (isFFHierarchy)
				{
					// The hierarchy parser takes the raw text, while the open-issue parsers take
					// the parsed object.
					FFHirarchyJsonParser.getInstance().parseAndInsertFFHirarchy(this, response);
				}
				OpenIssuesJsonParser.getInstance().insertParseAndInsertOpenIssues(jsonObject, userID, teamDTO.getTeamID());
				OpenIssueDetailsJsonParser.getInstance().insertParseAndInsertOpenIssues(jsonObject);
				// The fetch record is written only after both parsers ran. A response that is not
				// JSON throws here and leaves no record, so the next visit fetches again.
				OpenIssuesSyncCheckDAO.getInstance().insertRecord(DataBaseContext.getDBObject(1), userID, teamDTO.getTeamID());
				setOpenIssuesCount();
			}
			else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE))
			{
				CommonUtils.getToastMessage(this, jsonObject.optString("Description"));
			}
			else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE))
			{
				callForceAppUpdate(jsonObject.optString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// The menu button shows a back arrow on this screen.
			case R.id.menu_ib:
				onBackPressed();
				break;
			case R.id.sync_iv:
				// The sync icon starts the same sync as a pull on the list.
				onRefresh();
				break;
			case R.id.feedback_form_rl:
				openFeedbackForm();
				break;
			case R.id.quickrank_rl:
				openQuickRank();
				break;
			case R.id.open_issues_rl:
				openOpenIssues();
				break;
			case R.id.store_profile_rl:
				Intent intent = new Intent(this, LocationProfileActivity.class);
				intent.putExtra(getString(R.string.store_data), teamDTO);
				// The profile screen also returns with REQUEST_CODE, so the count is reread
				// afterwards.
				startActivityForResult(intent, REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	/**
	 * Only forms the role may fill are passed on.
	 */
	private void openFeedbackForm()
	{
		// Forms are narrowed to this store's location and team and to the user's role before the
		// list is passed on.
		ArrayList<DepartmentDTO> feedbackFormsList = DepartmentDAO.getInstance().getFeedbackForms(DataBaseContext.getDBObject(0),
				teamDTO.getLocationID(), roleID, teamDTO.getTeamID());
		Intent intent = new Intent(this, FeedbackFormActivity.class);
		intent.putExtra(getString(R.string.store_data), teamDTO);
		intent.putExtra(getString(R.string.bundle_departments_list), feedbackFormsList);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * QuickRankActivity needs the store's quick-rank KPI, so a store without one is not opened.
	 */
	private void openQuickRank()
	{
		// A null KPI means the store has no quick rank, so a toast is shown and no screen opens.
		if (ValueDAO.getInstance().getQuickRankKPIDetails(DataBaseContext.getDBObject(0), teamDTO.getTeamID()) == null)
		{
			CommonUtils.getToastMessage(this, getString(R.string.you_do_not_have_permission_to_quick_rank_a_location));
			return;
		}
		Intent intent = new Intent(this, QuickRankActivity.class);
		intent.putExtra(getString(R.string.store_data), teamDTO);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Passes the IDs of the forms whose issues the role may view.
	 */
	private void openOpenIssues()
	{
		// The forms with access and fill permissions are narrowed again: only those with
		// getAccessView() == 1 are passed on. For example, form 3 with view 1 and form 7 with view
		// 0 give [3].
		ArrayList<DepartmentDTO> feedbackFormsList = DepartmentDAO.getInstance().getFeedbackFormsWithAccessAndFillPermissions(
				DataBaseContext.getDBObject(0), teamDTO.getLocationID(), roleID, teamDTO.getTeamID());
		ArrayList<Integer> accessViewIDs = new ArrayList<Integer>();
		for (DepartmentDTO departmentDTO : feedbackFormsList)
		{
			if (departmentDTO.getAccessView() == 1)
			{
				accessViewIDs.add(departmentDTO.getDepartmentID());
			}
		}
		Intent intent = new Intent(this, OpenIssuesActivity.class);
		intent.putExtra(getString(R.string.store_data), teamDTO);
		intent.putIntegerArrayListExtra(getString(R.string.bundle_access_view_ids_list), accessViewIDs);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, including a cancel, rereads the count, because the child screens may
		// have changed open issues.
		if (requestCode == REQUEST_CODE)
		{
			setOpenIssuesCount();
		}
	}

	@Override
	public void onRefresh()
	{
		if (CommonUtils.isNetworkAvailable(this))
		{
			// The dialog is kept in the inherited dialog field, so postSyncService can dismiss it
			// when the sync ends.
			dialog = CommonUtils.getProgressDialog(this, getString(R.string.syncing_with_server_please_wait), R.drawable.animated_cloud);

			Handler handler = new Handler();
			// The sync starts only after Constants.PULL_TO_REFRESH_TIME_DELAY, with the dialog
			// already showing.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					PullToRefreshModule.getInstance().callPullToRefresh(StoreInformationActivity.this, dialog);
				}
			}, Constants.PULL_TO_REFRESH_TIME_DELAY);
		}
		else
		{
			CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
			// Offline, the spinner that a pull started is stopped here, since no sync callback
			// will come.
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response)
	{
		// Sync responses are handed back to PullToRefreshModule, which goes on with the sync.
		PullToRefreshModule.getInstance().onResponse(this, response_type, response);
	}

	@Override
	public void onDataSyncCompleted(String successResponse)
	{
		postSyncService();
	}

	@Override
	public void onErrorOnDataSync(String error)
	{
		// An error ends the same way as a success, including the success confirmation and the
		// count refresh.
		postSyncService();
	}

	private void postSyncService()
	{
		// Sync callbacks may arrive off the UI thread, and every step below touches views.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				handleSyncStatus(header);
				dialog.dismiss();
				swipeRefreshLayout.setRefreshing(false);
				CustomDialogs.getSuccessConfirmation(StoreInformationActivity.this, getString(R.string.data_successfully));
				setOpenIssuesCount();
			}
		});
	}

	@Override
	public void onSuccess(Dialog dialog)
	{
		// Only closes the dialog it is given.
		dialog.dismiss();
	}
}
