/*
 * Shows one team's location profile. On creation it reads a TeamDTO from the launching intent,
 * requests the storeProfile data from the web service, and fills two rank values plus one stacked
 * rating bar row per department. The web callbacks hop to the UI thread and hand the JSON to
 * setParsing, which builds RatingInfoDTO objects for setGraphData. A swipe or the sync icon starts
 * a separate sync through PullToRefreshModule using the inherited dialog and swipeRefreshLayout
 * fields. That sync's outcome returns through onDataSyncCompleted or onErrorOnDataSync to
 * postSyncService, which shuts the progress UI down.
 */
package com.melmevia;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevia.customviews.Header;
import com.melmevia.dto.RatingInfoDTO;
import com.melmevia.dto.TeamDTO;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomDialogs;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PreferenceConnector;
import com.melmevia.utils.PullToRefreshModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows the location profile with the rating.
 */
public class LocationProfileActivity extends BaseActivity
{	
	private Header header;
	private TextView territoryRankTV, territoryRankValueTV, melmeViaTV, melmeViaValueTV;
	/**
	 * Holds one inflated row per department, added by setGraphData in the order the server lists
	 * them.
	 */
	private LinearLayout graphContainer;
	private RatingInfoDTO ratingInfoDTO = null;
	/**
	 * Set from the intent extras in onCreate; callWebService reads its team and location IDs, so
	 * it must be set before that call.
	 */
	private TeamDTO teamDTO = null;
	
	/**
	 * Views and fonts are bound first so the header title can be set from the TeamDTO. The profile
	 * request only starts when the intent carries extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_location_profile);	        
	        header = (Header) findViewById(R.id.header);
	        header.initHeader();
	        header.menuIB.setImageResource(R.drawable.back_arrow);
	        header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
	        header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
	        
	        territoryRankTV = (TextView) findViewById(R.id.territory_rank_label_tv);
	        territoryRankValueTV = (TextView) findViewById(R.id.territory_rank_value_tv);
	        melmeViaTV = (TextView) findViewById(R.id.melmevia_label_tv);
	        melmeViaValueTV = (TextView) findViewById(R.id.melmevia_value_tv);
	        graphContainer = (LinearLayout) findViewById(R.id.graph_container);
	        
	        territoryRankTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
	        territoryRankValueTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
	        melmeViaTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
	        melmeViaValueTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
	        
	        // Both header buttons share this activity's onClick, which tells them apart by view
	        // ID.
	        header.menuIB.setOnClickListener(this);
	        
	        Bundle bundle = getIntent().getExtras();
	        if(bundle != null)
	        {
	        	// The DTO is read with the store_data string resource as its key, and the title
	        	// shows its team name.
	        	teamDTO = (TeamDTO) bundle.getSerializable(getString(R.string.store_data));
	        	header.titleTV.setText(teamDTO.getTeamName());
	        	callWebService();	        	
	        }
	        
	        header.syncIV.setOnClickListener(this);
	       		
	        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
	        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED, Color.BLUE);
	        swipeRefreshLayout.setOnRefreshListener(this);
	}

	private void callWebService()
	{
		// Without a network only a toast is shown and no request is made, so the rank and graph
		// views stay empty.
		if(CommonUtils.isNetworkAvailable(this))
		{
			try
			{
				int userID, roleID;
	        	// Missing preferences fall back to 0 for both IDs, and that 0 is sent to the
	        	// server as is.
	        	userID = PreferenceConnector.readInteger(this, getString(R.string.pref_user_id_key),0);
		        roleID = PreferenceConnector.readInteger(this, getString(R.string.pref_role_id_key),0);
		           
		        // The request body has the keys function ("storeProfile"), team_id, user_id,
		        // role_id and location_id, built from the team DTO and the stored user and role.
		        JSONObject jsonObject = new JSONObject();
	        	jsonObject.put("function","storeProfile");
		        jsonObject.put("team_id",teamDTO.getTeamID());
		        jsonObject.put("user_id",userID);
		        jsonObject.put("role_id",roleID);
		        jsonObject.put("location_id",teamDTO.getLocationID());
		        // A fresh handler is cleared and prepared before the parameter is set and the call
		        // fired, in that order.
		        WebServiceHandler webHand = new WebServiceHandler();
        		webHand.ClearAll();
        		webHand.Prepare();

        		webHand.setParameter(jsonObject);
        		webHand.FireCall(this, new WebServiceHandler.WebServiceCallBack()
        		{           		
					@Override
					public void SuccessCB(final String response)
					{
						// Each callback posts its work with runOnUiThread, so parsing and view
						// updates run on the UI thread whichever thread the handler calls back on.
						runOnUiThread(new Runnable() 
			            {
							
							@Override
							public void run()
							{
								setParsing(response);
								
							}
			            });
					}
					
					@Override
					public void ExceptionOccuredCB(String exception)
					{
						// Exceptions and failures end the same way: a generic server-error toast,
						// with the exception or error text not shown.
						runOnUiThread(new Runnable() 
			            {							
							@Override
							public void run()
							{
								CommonUtils.getToastMessage(LocationProfileActivity.this,
										getString(R.string.something_wrong_with_the_server_please_try_again));							
							}
			            });
						
					}
					
					@Override
					public void FailureCB(String error)
					{
						runOnUiThread(new Runnable() 
			            {							
							@Override
							public void run()
							{
								CommonUtils.getToastMessage(LocationProfileActivity.this,
										getString(R.string.something_wrong_with_the_server_please_try_again));							
							}
			            });
					}
				}, getString(R.string.temp_message));
			}
			catch(Exception e)
			{
				// Any exception while building or firing the request is only printed; the user
				// gets no message.
				e.printStackTrace();
			}
		}
		else
		{
			CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the header's sync state on every resume, not only after a sync started from
		// this screen.
		handleSyncStatus(header);
	}
	
	private void setParsing(String response)
	{
		// An empty response is ignored, leaving the views as they were.
		if(!response.equals(""))
		{
			try
			{
				JSONObject jsonObject = new JSONObject(response);
				// Status is matched case-insensitively against three constants; any other status
				// leaves the screen unchanged.
				if(jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS))
				{	
					JSONArray snapshotData = jsonObject.optJSONArray("snapshot_data");
					// A rank of "-1" shows the not-available text; any other value gets a percent
					// sign, so "72" becomes "72%".
					String locationRank = jsonObject.optString("location_rank");
					if(locationRank.equals("-1"))
					{
						melmeViaValueTV.setText(getString(R.string.na)); 
					}
					else
					{
						melmeViaValueTV.setText(locationRank+"%");
					}
					String territoryRank = jsonObject.optString("territory_rank");
					if(territoryRank.equals("-1"))
					{
						territoryRankValueTV.setText(getString(R.string.na)); 
					}
					else
					{
						territoryRankValueTV.setText(territoryRank+"%");
					}
					// Ranks are set before the array is walked. If a snapshot element is not a
					// JSON object, the JSONException skips the graph but the ranks stay.
					if(snapshotData!=null)
					{
						int size = snapshotData.length();
						ArrayList<RatingInfoDTO> ratingInfoDTOList = new ArrayList<RatingInfoDTO>();
						for(int i=0;i<size;i++)
						{
							JSONObject rateInfoObject = snapshotData.getJSONObject(i);
							RatingInfoDTO ratingInfoDTO = new RatingInfoDTO();
							// Numeric fields are read as strings and converted through
							// CommonUtils.getIntFromString before being stored.
							ratingInfoDTO.setDepartmentID(CommonUtils.getIntFromString(rateInfoObject.optString("department_id")));
							ratingInfoDTO.setDepartmentName(rateInfoObject.optString("department_name"));
							ratingInfoDTO.setUpRatingInfo(CommonUtils.getIntFromString(rateInfoObject.optString("up")));
							ratingInfoDTO.setAverageRatingInfo(CommonUtils.getIntFromString(rateInfoObject.optString("average")));
							ratingInfoDTO.setDownRatingInfo(CommonUtils.getIntFromString(rateInfoObject.optString("down")));
							ratingInfoDTOList.add(ratingInfoDTO);
						}	
						// The graph is drawn only after every element has parsed, so one failing
						// element means no rows at all.
						setGraphData(ratingInfoDTOList);	
					}
				}
				else if(jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE))
				{
					CommonUtils.getToastMessage(this, jsonObject.optString("Description"));
				}
				else if(jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE))
				{
					// An app-update status hands the server description to callForceAppUpdate
					// instead of showing it as a toast.
					callForceAppUpdate(jsonObject.optString("Description"));
				}
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}		
		
	}

	@Override
	public void onClick(View view)
	{
		// menu_ib, the header button shown as a back arrow, goes back; sync_iv runs the same
		// refresh as a swipe.
		int id = view.getId();
        switch (id)
        {
			case R.id.menu_ib:
				onBackPressed();
				break;
			case R.id.sync_iv:
				onRefresh();
				break;
			default:
				break;
        }
	}

	/**
	 * Inflates one row per department and splits its width among the up, average and down bars by
	 * layout weight, in proportion to their vote counts.
	 */
	private void setGraphData(ArrayList<RatingInfoDTO> ratingInfoDTOList)
	{
		for(RatingInfoDTO ratingInfo : ratingInfoDTOList)
		{
			// The row is inflated without a parent, so its width and height are set here
			// explicitly before it is added.
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.location_profile_graph_item, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView feedbackNameTV = (TextView) view.findViewById(R.id.feedback_form_name_tv);
			TextView upVoteTV = (TextView) view.findViewById(R.id.upvote_tv);
			TextView averageVoteTV = (TextView) view.findViewById(R.id.average_vote_tv);
			TextView downVoteTV = (TextView) view.findViewById(R.id.down_vote_tv);
			
			// The counts are summed as a float so the divisions below give fractions. With all
			// counts zero they give NaN, which the total == 0 branch never uses.
			float total = ratingInfo.getAverageRatingInfo() + ratingInfo.getDownRatingInfo() + ratingInfo.getUpRatingInfo();
			float upValue = ratingInfo.getUpRatingInfo() / total;
			float averageValue = ratingInfo.getAverageRatingInfo() / total;
			float downValue = ratingInfo.getDownRatingInfo() / total;
			
			feedbackNameTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
			feedbackNameTV.setText(ratingInfo.getDepartmentName());
			
			// With no votes, the up bar is reused as a full-width placeholder with weight 1 and
			// the no-ranking text. The average and down bars are left as inflated.
			if(total == 0)
			{
				upVoteTV.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				upVoteTV.setText(getString(R.string.no_ranking));
				upVoteTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
				upVoteTV.setBackgroundResource(R.drawable.no_ranking_graph_selector);
				upVoteTV.setTextColor(getResources().getColor(R.color.store_profile_value_color));
				graphContainer.addView(view);
			}
			else
			{
				// A zero share hides its bar, and the remaining bars get backgrounds matching
				// their position. All three zero cannot reach this point because total would then
				// be zero.
				if(upValue == 0f || averageValue == 0f || downValue == 0f)
				{
					if(upValue == 0f)
					{
						if(averageValue == 0f)
						{
							if(downValue != 0f)
							{
								// Only down has votes: up and average are gone
								downVoteTV.setBackgroundResource(R.drawable.down_selector_left_right);
								upVoteTV.setVisibility(View.GONE);
								averageVoteTV.setVisibility(View.GONE);
							}
						}
						else
						{
							if(downValue == 0f)
							{
								// Only average has votes: up and down are gone
								averageVoteTV.setBackgroundResource(R.drawable.average_selector_left_right);
								upVoteTV.setVisibility(View.GONE);
								downVoteTV.setVisibility(View.GONE);
							}
							else
							{
								// Up is zero: average is left, down is right, up is gone
								averageVoteTV.setBackgroundResource(R.drawable.average_selector_left);
								downVoteTV.setBackgroundResource(R.drawable.down_selector_only_right);
								upVoteTV.setVisibility(View.GONE);
								
							}
						}
					}
					else
					{
						if(averageValue == 0f)
						{
							if(downValue == 0f)
							{
								// Only up has votes: average and down are gone
								upVoteTV.setBackgroundResource(R.drawable.up_selector_left_right);
								averageVoteTV.setVisibility(View.GONE);
								downVoteTV.setVisibility(View.GONE);
							}
							else
							{
								// Average is zero: up is left, down is right, average is gone
								upVoteTV.setBackgroundResource(R.drawable.up_selector_only_left);
								downVoteTV.setBackgroundResource(R.drawable.down_selector_only_right);
								averageVoteTV.setVisibility(View.GONE);
							}
						}
						else
						{
							// Down is zero: up is left, average is right, down is gone
							upVoteTV.setBackgroundResource(R.drawable.up_selector_only_left);
							averageVoteTV.setBackgroundResource(R.drawable.average_selector_right);
							downVoteTV.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					// When all three shares are non-zero, up sits on the left, average in the
					// middle and down on the right.
					upVoteTV.setBackgroundResource(R.drawable.up_selector_only_left);
					averageVoteTV.setBackgroundResource(R.drawable.average_selector_none);
					downVoteTV.setBackgroundResource(R.drawable.down_selector_only_right);
				}
				
				
				upVoteTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
				averageVoteTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
				downVoteTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
				
				// Width 0 with a weight lets each bar take its fraction of the row. For up 2,
				// average 1 and down 1, the weights are 0.5, 0.25 and 0.25, and the labels read
				// 50, 25 and 25.
				upVoteTV.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, upValue));
				averageVoteTV.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, averageValue));
				downVoteTV.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, downValue));
				
				// Down is computed as the remainder so the three labels always add to 100. With 1,
				// 1 and 1 votes, up and average round to 33 and down shows 34.
				int upvoteResult = Math.round(upValue * 100);
				int averageVoteResult = Math.round(averageValue * 100);

        		upVoteTV.setText(upvoteResult+"");
        		averageVoteTV.setText(averageVoteResult+"");
        		downVoteTV.setText((100 - upvoteResult - averageVoteResult)+"");
        		graphContainer.addView(view);
			}
        		
		}
		
	}

	@Override
	public void onRefresh()
	{
		// The progress dialog goes into the inherited field first, because postSyncService later
		// dismisses that same instance. The sync itself starts only after
		// Constants.PULL_TO_REFRESH_TIME_DELAY.
		if(CommonUtils.isNetworkAvailable(this))
		{
			dialog = CommonUtils.getProgressDialog(this, getString(R.string.syncing_with_server_please_wait),R.drawable.animated_cloud);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			{					
				@Override
				public void run()
				{
					PullToRefreshModule.getInstance().callPullToRefresh(LocationProfileActivity.this, dialog);					
				}
			}, Constants.PULL_TO_REFRESH_TIME_DELAY);
		}
		else
		{
			CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
			// Offline, the swipe spinner is stopped right away, since no sync is started here that
			// could stop it later.
			swipeRefreshLayout.setRefreshing(false);
		}		
	}

	@Override
	public void onResponse(RESPONSE_TYPE response_type, String response)
	{
		// Sync responses are forwarded unchanged, with their type, to PullToRefreshModule.
		PullToRefreshModule.getInstance().onResponse(this, response_type, response);	
	}

	@Override
	public void onDataSyncCompleted(String successResponse)
	{
		// A successful sync and a failed sync both end in postSyncService; only a success confirms.
		postSyncService(true);
	}

	@Override
	public void onErrorOnDataSync(String error)
	{
		// A failed sync stops the progress UI without the confirmation dialog, and the error text
		// is not shown.
		postSyncService(false);
	}
	
	/**
	 * Runs on the UI thread because it touches views. It uses the dialog created in onRefresh,
	 * then stops the spinner and, after a successful sync, shows the success confirmation.
	 */
	private void postSyncService(final boolean synced)
	{
		runOnUiThread(new Runnable() 
        {
			
			@Override
			public void run() 
			{
				handleSyncStatus(header);
				dialog.dismiss();
				swipeRefreshLayout.setRefreshing(false);
				if (synced)
					CustomDialogs.getSuccessConfirmation(LocationProfileActivity.this, getString(R.string.data_successfully));		
			}
        });
	}

	@Override
	public void onSuccess(Dialog dialog)
	{
		// Only closes the dialog passed in; no other state changes here.
		dialog.dismiss();
	}
}
