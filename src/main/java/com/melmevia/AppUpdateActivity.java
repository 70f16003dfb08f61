/*
 * Shows a blocking update screen with the text passed in the "message" extra. Its one button sends
 * the user to this app's store listing. BaseActivity.callForceAppUpdate starts it, as
 * ForgotPasswordActivity does when the server returns the app-update status. The back key is
 * swallowed and the header menu button is hidden, so the store button is the only way forward. On
 * resume the header's queued-record badge is refreshed, and a refresh hands off to
 * PullToRefreshModule after a delay.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.melmevia.customviews.Header;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PullToRefreshModule;

public class AppUpdateActivity extends BaseActivity {

    private Header header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_update);
        header = (Header) findViewById(R.id.header);
        header.initHeader();
        // Hidden rather than turned into a back arrow, since this screen must not be left by
        // navigation.
        header.menuIB.setVisibility(View.GONE);
        header.titleTV.setText(getString(R.string.app_name));

        TextView appUpdateDescriptionTV = (TextView) findViewById(R.id.app_update_tv);
        TextView updateBtn = (TextView) findViewById(R.id.update_btn);


        /*
         * 1. Setting Font Style.
         * 2. Setting OnClick Listener.
         * 3. Setting Text.
         */
        header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
        appUpdateDescriptionTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
        updateBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
        updateBtn.setOnClickListener(this);
        // The key "message" must match the extra set in BaseActivity.callForceAppUpdate; without
        // extras the layout's own text stays in place.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String message = bundle.getString("message");
            appUpdateDescriptionTV.setText(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleSyncStatus(header);
    }

    /**
     * The view id is not checked, so this works only because updateBtn is the sole view registered
     * with this listener.
     */
    @Override
    public void onClick(View v) {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market: scheme is tried first; if no installed app can handle it, startActivity
            // throws ActivityNotFoundException and the https store page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Swallowing the back key keeps the user from returning to the screen that triggered the
     * forced update.
     */
    @Override
    public void onBackPressed() {
        // Nothing is to do when pressed back key.
    }

    @Override
    public void onDataSyncCompleted(String successResponse) {

    }

    @Override
    public void onErrorOnDataSync(String error) {

    }

    @Override
    public void onRefresh() {
        if (CommonUtils.isNetworkAvailable(this)) {
            // Kept in the inherited dialog field so the delayed task below passes this same dialog
            // to PullToRefreshModule.
            dialog = CommonUtils.getProgressDialog(this, this.getString(R.string.syncing_with_server_please_wait), R.drawable.animated_cloud);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    PullToRefreshModule.getInstance().callPullToRefresh(AppUpdateActivity.this, dialog);
                }
            }, Constants.PULL_TO_REFRESH_TIME_DELAY);
        } else {
            CommonUtils.getToastMessage(this, getString(R.string.no_internet_connection_please_try_again));
        }
    }

    @Override
    public void onSuccess(final Dialog dialog) {

    }

    @Override
    public void onResponse(RESPONSE_TYPE response_type, String response) {
        PullToRefreshModule.getInstance().onResponse(this, response_type, response);

    }
}
