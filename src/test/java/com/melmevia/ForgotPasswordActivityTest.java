/*
 * Drives the forgot-password screen the way a user would: it opens the login screen, taps the
 * forgot-password link, follows the started intent into the activity, then types addresses and
 * taps Submit. Every check reads the toast that a submit leads to, so all cases go through
 * toastOnSubmit. One test reuses a single activity for all the refusal cases and changes the
 * shared base URL, and then the network state, between submits.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.melmevia.utils.Constants;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5: forgot password, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Started once for the whole class as a class rule, not once per test, so its state is shared
     * by every test here.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void knownEmailGetsTheResetMessageAndTheFieldIsCleared() throws Exception {
        ForgotPasswordActivity forgot = openFromLogin();
        assertEquals("Instructions to reset your password have been sent to tara@northwind.example.",
                toastOnSubmit(forgot, "tara@northwind.example"));
        // A successful request empties the field. In the refused case below, the typed text stays.
        assertEquals("", ((EditText) forgot.findViewById(R.id.email_et)).getText().toString());
    }

    @Test
    public void refusedRequestsToastWhy() throws Exception {
        ForgotPasswordActivity forgot = openFromLogin();
        // A blank-only input gets the empty-address message rather than the invalid one. An
        // address with no dot after the at sign fails validation.
        assertEquals(app.getString(R.string.please_enter_email_address), toastOnSubmit(forgot, "  "));
        assertEquals(app.getString(R.string.please_enter_valid_email_address), toastOnSubmit(forgot, "tara@northwind"));
        assertEquals("No account is registered with nobody@northwind.example.",
                toastOnSubmit(forgot, "nobody@northwind.example"));
        assertEquals("nobody@northwind.example", ((EditText) forgot.findViewById(R.id.email_et)).getText().toString());

        String url = Constants.URL_BASE;
        // A path the server does not answer makes the request fail. The static URL is put back in
        // finally so that a failing assert cannot leave the broken URL in place for later tests.
        Constants.URL_BASE = server.baseUrl() + "/no-such-service";
        try {
            assertEquals(app.getString(R.string.something_wrong_with_the_server_please_try_again),
                    toastOnSubmit(forgot, "tara@northwind.example"));
        } finally {
            Constants.URL_BASE = url;
        }

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This runs last because the missing network is not restored inside the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.no_network_connection), toastOnSubmit(forgot, "tara@northwind.example"));
    }

    private static ForgotPasswordActivity openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password_tv).performClick();
        Intent next = AppDriver.nextStarted(login);
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        return AppDriver.open(next);
    }

    /** Types the e-mail, taps Submit and returns the toast it leads to. */
    private static String toastOnSubmit(ForgotPasswordActivity forgot, String email) {
        ((EditText) forgot.findViewById(R.id.email_et)).setText(email);
        // The count is taken before the click, so a toast left over from an earlier submit cannot
        // end the wait.
        int shown = ShadowToast.shownToastCount();
        forgot.findViewById(R.id.submit_btn).performClick();
        AppDriver.idleUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
