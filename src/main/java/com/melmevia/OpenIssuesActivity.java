/*
 * Lists one team's open issues from the local database, filtered by the logged-in user id from
 * preferences, and lets the user open an issue's details or pull fresh data from the server. The
 * team arrives as a serialized extra and must be present, because setAdapter reads its id and time
 * zone. A refresh, by swipe or by the sync icon, waits a fixed delay and then passes the progress
 * dialog to PullToRefreshModule. Its response comes back through onResponse, and the completion or
 * error callback dismisses the dialog, stops the spinner and rebuilds the list from the database.
 * Returning from the details screen with result data also rebuilds the list.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.adapters.OpenIssueListAdapter;
import com.melmevia.customviews.Header;
import com.melmevia.dao.OpenIssuesDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.OpenIssuesDTO;
import com.melmevia.dto.TeamDTO;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PreferenceConnector;
import com.melmevia.utils.PullToRefreshModule;

import java.util.ArrayList;

public class OpenIssuesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private Header header;
	private ListView openIssuesLV;
	/**
	 * onActivityResult reacts to any returned Intent, whatever the request and result codes.
	 */
	private final int REQUEST_CODE=1234;
	private TeamDTO teamDTO=null;

	private ArrayList<Integer> accessViewIDs = new ArrayList<Integer>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_issues);

		header = (Header) findViewById(R.id.header);
		header.initHeader();
		header.titleTV.setText(getString(R.string.store_ranker));
		header.menuIB.setImageResource(R.drawable.back_arrow);
		header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
		header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));

		openIssuesLV=(ListView)findViewById(R.id.open_issues_lv);

		Bundle bundle = getIntent().getExtras();

		if(bundle!=null)
		{	
			// Whenever extras are present the team extra must be among them, because the title
			// line and setAdapter both dereference teamDTO.
			teamDTO = (TeamDTO) bundle.getSerializable(getString(R.string.store_data));
			
			header.titleTV.setText(teamDTO.getTeamName());

			accessViewIDs = bundle.getIntegerArrayList(getString(R.string.bundle_access_view_ids_list));
			
		
		}

		setAdapter();

		header.menuIB.setOnClickListener(this);

		openIssuesLV.setOnItemClickListener(this);
		
		header.syncIV.setOnClickListener(this);
		
		// swipeRefreshLayout and dialog are inherited fields, shared with onRefresh and
		// postSyncService.
		swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		 swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED, Color.BLUE);
		 swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.menu_ib:

			onBackPressed();

			break;
			
			//update the data if sync button pressed
		case R.id.sync_iv:
			onRefresh();
			break;

		default:
			break;
		}

	}
	
	private void setAdapter() 
	{
		// Falls back to a user id of 0 when none is stored.
		int userID=PreferenceConnector.readInteger(this, getString(R.string.pref_user_id_key), 0);
		
		ArrayList<OpenIssuesDTO> openIssuesList =OpenIssuesDAO.getInstance().getOpenIssuesList(DataBaseContext.getDBObject(1),teamDTO.getTeamID(),userID);

		OpenIssueListAdapter openIssueListAdapter=new OpenIssueListAdapter(this,R.layout.open_issues_list_item,openIssuesList,teamDTO.getTimeZone());
		
		openIssuesLV.setAdapter(openIssueListAdapter);

		// For an empty list, the message says there are no open issues when online and shows the
		// no-internet message when offline.
		if(openIssuesList.size() <= 0)
		{
			if(CommonUtils.isNetworkAvailable(this))
			{
			   CommonUtils.getToastMessage(this, getString(R.string.no_open_issues_for_your_location));
			}
			else
			{
			  CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));	
			}
			
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{

		ImageView arrowIV=null;

		arrowIV=(ImageView)view.findViewById(R.id.arrow_iv);

		TextView dateTV=(TextView)view.findViewById(R.id.date_tv);

		// The issue is read from the tag on the row's arrow_iv view, not from the adapter
		// position, so rows must carry that tag. The date is forwarded as the text the row already
		// shows.
		OpenIssuesDTO openIssuesDTO=(OpenIssuesDTO)arrowIV.getTag();

		Intent intent=new Intent(this,OpenIssuesDetailsActivity.class);

		intent.putExtra(getString(R.string.store_data),teamDTO);

		intent.putExtra(getString(R.string.bundle_open_issues_data),openIssuesDTO);

		intent.putExtra(getString(R.string.bundle_open_issue_date),dateTV.getText().toString());

		startActivityForResult(intent,REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returned Intent triggers a reload. A plain Back from the details screen normally
		// returns null data, in which case the list is left as it is.
		if(data != null)
		{
			setAdapter();
		}
	}
	
	
	
	//SWIPE TO REFRESH
	@Override
	public void onRefresh() 
    {

		if(CommonUtils.isNetworkAvailable(this))
		{
			// The progress dialog is stored in the shared field before the delayed post, so
			// PullToRefreshModule and the later sync callbacks can dismiss it.
			dialog=CommonUtils.getProgressDialog(this, 
					getString(R.string.syncing_with_server_please_wait),
					R.drawable.animated_cloud);

			// A Handler created here runs the refresh on this UI thread after
			// Constants.PULL_TO_REFRESH_TIME_DELAY.
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {


					PullToRefreshModule.getInstance().callPullToRefresh(OpenIssuesActivity.this,dialog);

				}
			}, Constants.PULL_TO_REFRESH_TIME_DELAY);

		}
		else
		{
			CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
			// With no network no sync is started and no callback will stop the swipe spinner, so
			// it is stopped here.
			swipeRefreshLayout.setRefreshing(false);
		}
    }
	@Override
	protected void onResume() {

		super.onResume();

		//Should check internet connection for changing icons accordingly in onresume methods.
		handleSyncStatus(header);
	}
	

	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response)
	{
		// Sync responses are forwarded to PullToRefreshModule together with this activity.
		PullToRefreshModule.getInstance().onResponse(this,response_type, response);
	}
	@Override
	public void onDataSyncCompleted(String successResponse)
	{
		postSyncService(true);
	}
	@Override
	public void onErrorOnDataSync(String error)
	{
		postSyncService(false);
	}

	/**
	 * Both sync outcomes end here. runOnUiThread keeps the dialog, view and list work on the UI
	 * thread whichever thread the callback came from. The success confirmation appears only when
	 * synced is true, and the list is rebuilt from the database either way.
	 */
	private void postSyncService(final boolean synced)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				handleSyncStatus(header);

				dialog.dismiss();

				if(synced)
					CustomDialogs.getSuccessConfirmation(OpenIssuesActivity.this,
							getString(R.string.data_successfully));

				swipeRefreshLayout.setRefreshing(false);
				
				setAdapter();
			}
		});
	}
	@Override
	public void onSuccess(Dialog dialog) 
	{
		// Closes the dialog passed back through the callback.
		dialog.dismiss();

	}
}
