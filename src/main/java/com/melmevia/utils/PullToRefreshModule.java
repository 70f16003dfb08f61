/*
 * Starts a data sync through a lazily created single instance: callPullToRefresh posts locally
 * stored data with DataSync. onResponse takes the outcome. On success with a network, it updates
 * the loading text on the BaseActivity's dialog and starts record syncing. Failure, exception or
 * no network is reported to the context as a data sync error.
 */
package com.melmevia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melmevia.BaseActivity;
import com.melmevia.R;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.threads.DataSync;

public class PullToRefreshModule{
	
	public static PullToRefreshModule pullToRefreshModule;

	
	private PullToRefreshModule(){}
	
	/**
	 * This method gives instance of PullToRefreshModule.
	 * 
	 * @return
	 */
	public static PullToRefreshModule getInstance() {

		if (pullToRefreshModule == null) {
			pullToRefreshModule = new PullToRefreshModule();

		}
		return pullToRefreshModule;
	}
/**
 * This method is called when update button is pressed.
 * 
 * @param context
 * @param dialog
 */
	public void callPullToRefresh(Context context,Dialog dialog){
		
		postOfflineDataToServer(context,dialog);
	}
	
/**
 * This method posts offline data to server.
 * 
 * @param context
 * @param dialog
 */
	private void postOfflineDataToServer(final Context context,final Dialog dialog){
		DataSync dataSync=new DataSync();
		dataSync.postLocalKpiDataToServer(context,dialog);
	}
	
	public void onResponse(final Context context,RESPONSE_TYPE responseType,String response){
		// The context must implement DataSyncCompleteInterface; the cast runs before the network
		// check, so it is needed on every path.
		DataSyncCompleteInterface dataSyncCompleteInterface=(DataSyncCompleteInterface)context;
		if(CommonUtils.isNetworkAvailable(context)){
		switch (responseType){
		
		case TYPE_SUCCESS:
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					TextView loadingMessageTV=(TextView)(((BaseActivity)context).dialog.findViewById(R.id.loading_message_tv));
					loadingMessageTV.setText(context.getString(R.string.syncing_data_with_server));
				}
			});
			DataSync dataSync=new DataSync();
			dataSync.syncRecords(context);
			
			break;	
		
		case TYPE_FAIL:
			dataSyncCompleteInterface.onErrorOnDataSync(response);
			break;
		case TYPE_EXCEPTION:
			dataSyncCompleteInterface.onErrorOnDataSync(response);
			break;
		default:
			break;
		}
		}
		else{
			// Without a network the response type is ignored and an empty error message is
			// reported.
			dataSyncCompleteInterface.onErrorOnDataSync("");
		}
	}
	
	
}
