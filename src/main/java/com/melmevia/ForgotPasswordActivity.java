/*
 * Lets a user request a password reset by email. A tap on submit checks the network, then checks
 * that the trimmed address is non-empty and well formed, and only then builds a JSON request and
 * fires it through WebServiceHandler. The reply's Status field decides the outcome. On success the
 * field is cleared and the server's description is shown. On failure the description is shown, and
 * on the app-update status the forced-update screen opens. The sync and refresh callbacks it must
 * implement do nothing here.
 */
package com.melmevia;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melmevia.customviews.Header;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.CustomFont;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is for forgot password functionality.
 *
 */
public class ForgotPasswordActivity extends BaseActivity {
    private EditText emailET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Header header = (Header) findViewById(R.id.header);
        header.initHeader();
        header.menuIB.setImageResource(R.drawable.back_arrow);
        header.titleTV.setText(getString(R.string.forgot_password));

        emailET = (EditText) findViewById(R.id.email_et);
        Button submitBtn = (Button) findViewById(R.id.submit_btn);


        /*
         * 1. Seting OnClick Listener
         * 2. Setting Font Style.
         */

        header.menuIB.setOnClickListener(this);

        submitBtn.setOnClickListener(this);
        header.titleTV.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
        emailET.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProLightFont(this));
        submitBtn.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(this));
        // The offline-count badge is hidden, and handleSyncStatus is never called here, so it
        // stays hidden.
        header.offlineRL.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_ib: {
                // The header button shows a back arrow, so tapping it acts like the back key.
                onBackPressed();
                break;
            }
            case R.id.submit_btn: {

                //Getting  email values  & check whether they are empty or not.
                String email = emailET.getText().toString().trim();
                // Checks run in a fixed order: network first, so with no connection the user sees
                // that message even when the field is empty or malformed.
                if (CommonUtils.isNetworkAvailable(this)) {
                    // Because the text was trimmed, input made only of spaces counts as empty.
                    if (email.equals("")) {
                        CommonUtils.getToastMessage(this, getString(R.string.please_enter_email_address));
                    } else if (!CommonUtils.isValidEmailFormat(email)) {
                        CommonUtils.getToastMessage(this, getString(R.string.please_enter_valid_email_address));
                    } else {

                        callForgorPasswordService(email);
                    }

                } else {

                    CommonUtils.getToastMessage(this, getString(R.string.no_network_connection));
                }
                break;
            }
        }
    }

    /**
     * Method to call forgot Password Service.
     *
     * @param email
     */
    private void callForgorPasswordService(String email) {
        JSONObject jsonObject = new JSONObject();

        try {
            // These put calls are what the outer catch guards; the address was already validated
            // in onClick.
            jsonObject.put("function", "forgotPassword");
            jsonObject.put("emailId", email);

            WebServiceHandler webHand = new WebServiceHandler();
            // The handler is reset, prepared and given its parameters in this order before
            // FireCall sends the request.
            webHand.ClearAll();
            webHand.Prepare();
            webHand.setParameter(jsonObject);
            webHand.FireCall(this, new WebServiceHandler.WebServiceCallBack() {
                @Override
                public void SuccessCB(final String response) {
                    // Each callback moves to the UI thread with runOnUiThread before touching the
                    // EditText or showing a toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // Status is read with optString, so a missing key does not throw;
                                // a value matching none of the three constants is ignored without
                                // any message.
                                if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {
                                    emailET.setText("");
                                    String message = responseObject.optString("Description");
                                    // An empty description on success shows no toast, though the
                                    // field has still been cleared.
                                    if (!message.equals("")) {

                                        CommonUtils.getToastMessage(ForgotPasswordActivity.this, message);
                                    }
                                } else if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {
                                    CommonUtils.getToastMessage(ForgotPasswordActivity.this, responseObject.optString("Description"));
                                } else if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE)) {

                                    callForceAppUpdate(responseObject.optString("Description"));
                                }

                            } catch (JSONException e) {
                                // A reply that is not valid JSON ends here, printed to the log
                                // with no toast.
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void ExceptionOccuredCB(final String exception) {
                    // Exceptions and failures get the same generic server message; the text passed
                    // to either callback is not shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.getToastMessage(ForgotPasswordActivity.this, getString(R.string.something_wrong_with_the_server_please_try_again));
                        }
                    });
                }

                @Override
                public void FailureCB(final String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.getToastMessage(ForgotPasswordActivity.this, getString(R.string.something_wrong_with_the_server_please_try_again));
                        }
                    });
                }
            }, getString(R.string.temp_message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataSyncCompleted(String successResponse) {

    }

    @Override
    public void onErrorOnDataSync(String error) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onSuccess(final Dialog dialog) {

    }


    @Override
    public void onResponse(RESPONSE_TYPE response_type, String response) {

    }
}
