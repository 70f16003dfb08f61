/*
 * Robolectric tests for the login screen, covering several paths. These are online login against
 * the stub server, refused logins, offline login against the user row stored in SQLite,
 * registration-id handling across app versions and the forced-update path. Each test builds a
 * fresh LoginActivity with openLogin, fills both fields with type and taps the login button. It
 * then inspects the next started intent, the latest toast or the values PreferenceConnector reads
 * back from preferences. Loss of network is simulated by clearing the active network info on the
 * shadow ConnectivityManager. An unreachable or recorded service is simulated by rewriting the
 * static Constants.URL_BASE, which is always restored in a finally block.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.utils.Constants;
import com.melmevia.utils.PreferenceConnector;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** J2 log in online, J3 offline, J4 push registration, J17 forced update. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        // The application context is the one the preference helpers below read, so every stored
        // value is checked through it.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void onlineLoginStoresTheUserAndRemembersTheFields() {
        LoginActivity login = openLogin();
        type(login, "dana", "dana123");
        login.findViewById(R.id.remember_me_tv).performClick();
        login.findViewById(R.id.login_btn).performClick();

        // A successful login starts the home listing and passes the remember-me choice as the
        // string "true" under a resource-named key.
        Intent home = AppDriver.nextStarted(login);
        assertEquals(HomeListingActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra(app.getString(R.string.remember_me_key)));
        // The login screen finishes itself once home is started.
        assertTrue(login.isFinishing());
        assertEquals(1, readInt(R.string.pref_user_id_key));
        assertEquals(1, readInt(R.string.pref_company_id_key));
        assertEquals(54, readInt(R.string.pref_role_id_key));
        assertEquals("Dana", readString(R.string.pref_firstname_key));
        assertEquals("Reyes", readString(R.string.pref_lastname_key));
        assertEquals("Division Manager", readString(R.string.pref_rolename_key));
        assertEquals("Northwind Grocers", readString(R.string.pref_companyname_key));
        // The stored password is a hash, not the password.
        assertEquals(44, readString(R.string.pref_password_key).length());
        assertFalse(readBoolean(R.string.pref_is_guest_user_key));
        assertTrue(readBoolean(R.string.pref_user_login_status_key));

        // A second, freshly built login screen must show the remembered username, password and
        // checked box, which checks remember me end to end.
        LoginActivity next = openLogin();
        assertEquals("dana", ((EditText) next.findViewById(R.id.username_et)).getText().toString());
        assertEquals("dana123", ((EditText) next.findViewById(R.id.password_et)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.remember_me_cb)).isChecked());
    }

    @Test
    public void refusedLoginsToastWhyAndStayOnTheScreen() {
        LoginActivity login = openLogin();
        // The same screen is reused for every attempt. The blank-field checks give three distinct
        // messages depending on which field is empty, and the other cases return fixed message
        // texts.
        assertEquals(app.getString(R.string.please_enter_your_username_and_password), toastOnLogin(login, "", ""));
        assertEquals(app.getString(R.string.please_enter_your_username), toastOnLogin(login, "", "dana123"));
        assertEquals(app.getString(R.string.please_enter_your_password), toastOnLogin(login, "dana", ""));
        assertEquals("Incorrect username or password.", toastOnLogin(login, "dana", "wrong"));
        assertEquals("You do not have add rank permission.", toastOnLogin(login, "sam", "sam123"));
        assertEquals("Your account has been deactivated. Please contact your administrator.",
                toastOnLogin(login, "vic", "vic123"));

        // None of the refused attempts started a screen or stored a logged-in user: the status
        // stays false and the user id stays at the 0 default.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(readBoolean(R.string.pref_user_login_status_key));
        assertEquals(0, readInt(R.string.pref_user_id_key));
    }

    @Test
    public void offlineLoginUsesTheUserSyncedIntoSqlite() throws Exception {
        // Online login with remember me, then the home screen's first load stores the user row.
        LoginActivity online = openLogin();
        type(online, "rick", "rick123");
        online.findViewById(R.id.remember_me_tv).performClick();
        online.findViewById(R.id.login_btn).performClick();
        AppDriver.home(AppDriver.nextStarted(online));
        // Looking the row up with the plain password finds nothing, so the row does not hold the
        // password as typed.
        assertNull("the row keeps no plain password", UserDAO.getInstance()
                .getUserRecord(DataBaseContext.getDBObject(0), "rick", "rick123"));
        // Clearing the flag set by the online login means the later assertTrue can only pass if
        // the offline login sets it again.
        PreferenceConnector.writeBoolean(app, app.getString(R.string.pref_user_login_status_key), false);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the unreachable-service case
        // further down.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity offline = openLogin();
        // An unknown user cannot be checked without a network, so the app asks for a connection
        // instead of letting the user in.
        assertEquals(app.getString(R.string.no_internet_connection_please_try_again),
                toastOnLogin(offline, "nobody", "nobody123"));
        type(offline, "rick", "rick123");
        offline.findViewById(R.id.login_btn).performClick();
        assertEquals(HomeListingActivity.class.getName(), AppDriver.nextStarted(offline).getComponent().getClassName());
        assertTrue(readBoolean(R.string.pref_user_login_status_key));
        // Without a network the user and role ids can only come from the SQLite row stored during
        // the earlier online login.
        assertEquals(2, readInt(R.string.pref_user_id_key));
        assertEquals(4, readInt(R.string.pref_role_id_key));

        // With a network but no service answering, the same row lets the user in.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        String url = Constants.URL_BASE;
        // Points the service at a loopback port the app cannot reach, so the login request fails
        // and the stored row must be used.
        Constants.URL_BASE = "http://127.0.0.1:1/";
        try {
            LoginActivity unreachable = openLogin();
            type(unreachable, "rick", "rick123");
            unreachable.findViewById(R.id.login_btn).performClick();
            assertEquals(HomeListingActivity.class.getName(),
                    AppDriver.nextStarted(unreachable).getComponent().getClassName());
        } finally {
            // URL_BASE is static and outlives this test, so it is put back even when an assertion
            // above fails.
            Constants.URL_BASE = url;
        }
    }

    @Test
    public void registrationIdIsStoredAndSentAtLogin() throws Exception {
        LoginActivity login = openLogin();
        // Registration finishes after the screen opens, so the test waits for a non-empty id and
        // then checks that the current version code was stored alongside it.
        AppDriver.idleUntil("a registration id", () -> !readString(R.string.key_registration_id).isEmpty());
        assertEquals(versionCode(), readInt(R.string.key_app_version_number));

        // The first recorded request must be the login call, and its unique_identifier must be the
        // registration id held in preferences.
        List<JSONObject> sent = loginThroughRecorder(login, "tara", "tara123");
        assertEquals("authenticateLogin", sent.get(0).getString("function"));
        assertEquals(readString(R.string.key_registration_id), sent.get(0).getString("unique_identifier"));
    }

    @Test
    public void registrationIsKeptForThisVersionAndRenewedAfterAnUpdate() throws Exception {
        int version = versionCode();
        // Seeds an id tagged with the current version code; the login must send it unchanged and
        // keep it stored, with no new registration.
        PreferenceConnector.writeString(app, app.getString(R.string.key_registration_id), "id-of-this-version");
        PreferenceConnector.writeInteger(app, app.getString(R.string.key_app_version_number), version);
        List<JSONObject> sent = loginThroughRecorder(openLogin(), "tara", "tara123");
        assertEquals("id-of-this-version", sent.get(0).getString("unique_identifier"));
        assertEquals("id-of-this-version", readString(R.string.key_registration_id));

        // Tagging the stored id with an older version makes the next login screen register again.
        // The wait ends when the stored version equals the current one, and the id must then be
        // new and non-empty.
        PreferenceConnector.writeInteger(app, app.getString(R.string.key_app_version_number), version - 1);
        openLogin();
        AppDriver.idleUntil("a new registration", () -> readInt(R.string.key_app_version_number) == version);
        assertNotEquals("id-of-this-version", readString(R.string.key_registration_id));
        assertFalse(readString(R.string.key_registration_id).isEmpty());
    }

    @Test
    public void forcedUpdateShowsTheMessageAndOpensTheStoreListing() throws Exception {
        LoginActivity login = openLogin();
        type(login, "olga", "olga123");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = AppDriver.nextStarted(login);
        // For this account login leads to the update screen instead of home, and the logged-in
        // flag stays false.
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(readBoolean(R.string.pref_user_login_status_key));

        AppUpdateActivity update = AppDriver.open(next);
        assertEquals("A new version of the app is required. Please update to continue.",
                ((TextView) update.findViewById(R.id.app_update_tv)).getText().toString());
        update.findViewById(R.id.update_btn).performClick();
        Intent market = AppDriver.nextStarted(update);
        // The update button opens the app's store page through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.melmevia", market.getDataString());

        // Back on the update screen leaves the activity running, so the forced update cannot be
        // dismissed that way.
        update.onBackPressed();
        assertFalse(update.isFinishing());
    }

    private LoginActivity openLogin() {
        // setup drives the activity through create, start and resume, so its views exist and its
        // on-open work has been started.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username_et)).setText(username);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
    }

    /** Taps Login and returns the toast it leads to. */
    private static String toastOnLogin(LoginActivity login, String username, String password) {
        type(login, username, password);
        // The toast count before the tap is the baseline; waiting for it to rise makes sure the
        // returned text belongs to this attempt and not an earlier one.
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.idleUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Logs in with the app's requests passing through a recorder on the way to the stand-in, and
     * returns what the app posted.
     */
    private static List<JSONObject> loginThroughRecorder(LoginActivity login, String username, String password)
            throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is rewritten.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            try {
                // Each request body is parsed as JSON, recorded, and then passed to the shared
                // stub server. The stub's JSON reply is written back with its exact byte length.
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                // The handler runs on the HTTP server's threads, so the list is locked here and
                // again when it is copied at the end.
                synchronized (sent) {
                    sent.add(request);
                }
                byte[] answer = server.call(request).toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } catch (Exception e) {
                // Any failure while parsing or answering becomes a 500 with no body (length -1),
                // so the app gets an error rather than an unanswered exchange.
                exchange.sendResponseHeaders(500, -1);
            }
        });
        recorder.start();
        String url = Constants.URL_BASE;
        // Only host and port change, and the original path of URL_BASE is kept. For example, a
        // base whose path is /api/ still posts to /api/, now on the recorder's port.
        Constants.URL_BASE = "http://127.0.0.1:" + recorder.getAddress().getPort() + URI.create(url).getRawPath();
        try {
            type(login, username, password);
            login.findViewById(R.id.login_btn).performClick();
            // Waiting for home inside the try makes sure the login requests were made before the
            // recorder stops.
            assertEquals(HomeListingActivity.class.getName(), AppDriver.nextStarted(login).getComponent().getClassName());
        } finally {
            Constants.URL_BASE = url;
            // A delay of 0 stops the recorder without waiting for open exchanges to finish.
            recorder.stop(0);
        }
        synchronized (sent) {
            // Returns a copy taken under the lock, so the caller reads a fixed list.
            return new ArrayList<>(sent);
        }
    }

    private int versionCode() throws Exception {
        // This is the integer version that registration ids are tagged with in preferences.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    private String readString(int key) {
        // A missing key reads as the empty string, which the tests treat as not stored.
        return PreferenceConnector.readString(app, app.getString(key), "");
    }

    private int readInt(int key) {
        // A missing key reads as 0, matching the user id left after refused logins.
        return PreferenceConnector.readInteger(app, app.getString(key), 0);
    }

    private boolean readBoolean(int key) {
        // A missing key reads as false, which the tests take as not logged in.
        return PreferenceConnector.readBoolean(app, app.getString(key), false);
    }
}
