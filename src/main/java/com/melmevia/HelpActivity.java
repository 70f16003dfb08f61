/*
 * Shows the app's version, read from the package manager, and a build date taken from a string
 * resource. A button opens the help document in a browser. The header's sync icon and
 * pull-to-refresh both go through onRefresh, which shows a progress dialog and, after a delay,
 * starts PullToRefreshModule's sync. Whether that sync succeeds or fails, postSyncService
 * refreshes the offline-count badge and dismisses the dialog. Server responses are forwarded to
 * PullToRefreshModule.
 */
package com.melmevia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmevia.customviews.Header;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomFont;
import com.melmevia.utils.PullToRefreshModule;

public class HelpActivity extends BaseActivity {

    private Header header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        header = (Header) findViewById(R.id.header);
        header.initHeader();
        header.titleTV.setText(getString(R.string.help));
        header.menuIB.setImageResource(R.drawable.back_arrow);

        Button helpBtn = (Button) findViewById(R.id.help_btn);
        TextView versionTV = (TextView) findViewById(R.id.version_tv);
        TextView buildDateTV = (TextView) findViewById(R.id.build_tv);
        TextView versionLabelTV = (TextView) findViewById(R.id.version_label_tv);
        TextView buildDateLabelTV = (TextView) findViewById(R.id.build_label_tv);
        TextView minVersionLabelTV = (TextView) findViewById(R.id.minVersionLabelTV);
        TextView minVersionTV = (TextView) findViewById(R.id.minVersionTV);


        /*
         * 1.Setting Font Style.
         * 2.Setting OnClick Listener.
         * 3.Setting Text Value.
         */
        header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
        header.offlineCountTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
        versionTV.setTypeface(CustomFont.getInstance().getHelveticaLTStdBoldFont(this));
        buildDateTV.setTypeface(CustomFont.getInstance().getHelveticaLTStdBoldFont(this));
        versionLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
        buildDateLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
        minVersionLabelTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
        minVersionTV.setTypeface(CustomFont.getInstance().getHelveticaLTStdBoldFont(this));
        helpBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
        buildDateTV.setText(getString(R.string.build_date));

        header.menuIB.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
        // The sync icon gets this listener too, so a tap on it starts the same sync as a
        // pull-to-refresh.
        header.syncIV.setOnClickListener(this);
        String versionName;

        try {

            // Flags of 0 request no extra package details, since only versionName is needed. If
            // the lookup throws, versionTV keeps whatever text the layout gave it.
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            versionTV.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleSyncStatus(header);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.help_btn: {
                // The address is built by joining two constants.
                Intent launcBrowser = new Intent(Intent.ACTION_VIEW);
                launcBrowser.setData(Uri.parse(Constants.GOOGLE_DOCS_PREFIX_URL + Constants.HELP_URL));
                launcBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The browser named by the google_chrome_package resource is forced only when it
                // is installed; otherwise the system resolves the link to any app that can view
                // it.
                if (CommonUtils.isPackageInstalled(getString(R.string.google_chrome_package), this)) {
                    launcBrowser.setPackage(getString(R.string.google_chrome_package));
                }
                startActivity(launcBrowser);
                break;
            }
            case R.id.menu_ib: {
                onBackPressed();
                break;
            }
            case R.id.sync_iv: {
                onRefresh();
                break;
            }
        }
    }

    @Override
    public void onDataSyncCompleted(String successResponse) {
        // Success and error end the same way, so the dialog closes and the badge updates even when
        // the sync fails.
        postSyncService();
    }

    @Override
    public void onErrorOnDataSync(String error) {
        postSyncService();
    }

    /**
     * Closes the syncing dialog and shows the queued count that is left.
     */
    private void postSyncService() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The badge is refreshed before the dialog closes, so it already shows the count
                // left after the sync.
                handleSyncStatus(header);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        if (CommonUtils.isNetworkAvailable(this)) {
            // Stored in the inherited dialog field, which postSyncService later dismisses.
            dialog = CommonUtils.getProgressDialog(this, this.getString(R.string.syncing_with_server_please_wait), R.drawable.animated_cloud);
            Handler handler = new Handler();
            // The module starts only after PULL_TO_REFRESH_TIME_DELAY milliseconds, and it runs on
            // the thread that created this Handler, here the UI thread.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    PullToRefreshModule.getInstance().callPullToRefresh(HelpActivity.this, dialog);
                }
            }, Constants.PULL_TO_REFRESH_TIME_DELAY);
        } else {
            // Without a network no dialog is shown and the module is not called.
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
