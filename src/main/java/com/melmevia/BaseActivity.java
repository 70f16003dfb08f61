/*
 * Common base for the app's screens. Each subclass's onCreate calls into it first, so it locks
 * orientation when the portrait_only resource is set, records the activity in the static con field
 * and calls DBHandler.getInstance, all before the subclass builds its layout. It also gives
 * subclasses a shared progress dialog field, a header badge showing how many records are queued
 * offline, and a way to open the forced-update screen.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.melmevia.customviews.Header;
import com.melmevia.dao.SyncKpiDataDAO;
import com.melmevia.db.DBHandler;
import com.melmevia.db.DataBaseContext;
import com.melmevia.interfaces.IOnKpiPostResponse;
import com.melmevia.interfaces.IOnSuccessConfirmationListener;
import com.melmevia.utils.DataSyncCompleteInterface;

/**
 * Base Activity class for MelmeVia App.
 *
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        DataSyncCompleteInterface, SwipeRefreshLayout.OnRefreshListener, IOnKpiPostResponse, IOnSuccessConfirmationListener {
    /**
     * Static, and overwritten by every onCreate, so it holds the most recently created activity
     * until that activity is destroyed.
     */
    public static Context con;
    public Dialog dialog = null;
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        con = this;
        DBHandler.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Method to handle sync status for header.
     *
     * @param header
     */
    protected void handleSyncStatus(Header header) {

        // For example, a count of 3 shows "3" in the badge; a count of 0 hides it with INVISIBLE,
        // which keeps its space in the header layout.
        int count = getOfflineDataCount();

        if (count > 0) {

            header.offlineCountTV.setText("" + count);
            header.offlineRL.setVisibility(View.VISIBLE);

        } else {
            header.offlineRL.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer activity has taken the slot, so destroying an older screen does
        // not wipe the current one's reference.
        if (con == this) {
            con = null;
        }

    }

    public void callForceAppUpdate(String message) {
        Intent mIntent = new Intent(BaseActivity.this, AppUpdateActivity.class);
        // AppUpdateActivity reads this text back under the same "message" key.
        mIntent.putExtra("message", message);
        startActivity(mIntent);
    }

    private int getOfflineDataCount() {
        return SyncKpiDataDAO.getInstance().getOfflineCount(DataBaseContext.getDBObject(0));
    }


}
