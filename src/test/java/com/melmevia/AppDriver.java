/*
 * Test helpers that build screens with Robolectric, pump the main looper while app work finishes
 * on other threads, and follow the intents that one screen starts. They chain: home calls login,
 * which waits in nextStarted, which polls through idleUntil; openStore builds on home and
 * tapStore. reset and refreshWithoutService change static state. The first does so through
 * reflection on a private field; the second swaps Constants.URL_BASE and restores it in finally.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmevia.dao.OpenIssuesSyncCheckDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.TeamDTO;
import com.melmevia.utils.Constants;
import com.melmevia.utils.PreferenceConnector;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app's screens in tests: waits for the web-service threads and follows started screens. */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Forgets the app's database singleton: Robolectric gives every test a new data folder, but the
     * app's static DBHandler would keep the previous test's database open. Call it in each @Before.
     */
    public static void reset() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
        // test's setup.
        java.lang.reflect.Field handler = com.melmevia.db.DBHandler.class.getDeclaredField("dbHandler");
        handler.setAccessible(true);
        // The field is static, so the target object is null and the new value is null.
        handler.set(null, null);
    }

    /** Runs the main looper until the condition holds; the app's calls answer on worker threads. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // 15 seconds overall, checked every 20 ms plus the time each idle takes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks queued on the main thread, where callbacks posted by worker threads
            // land, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which is what ends the loop; the condition has
                // already been tried once more just before.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the view shows a fetched bitmap rather than a placeholder, which comes from a resource. */
    public static boolean loaded(ImageView image) {
        // Placeholders come from resources and carry a positive resource ID, while a fetched
        // bitmap has none, so the check accepts zero or below.
        return image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() <= 0;
    }

    /** Pulls to refresh with the web service unreachable and waits until the syncing dialog closes. */
    public static void refreshWithoutService(BaseActivity screen) {
        String url = Constants.URL_BASE;
        Constants.URL_BASE = "http://127.0.0.1:1/nowhere";
        try {
            screen.onRefresh();
            // Advances the main looper clock by 1.5 seconds so that delayed tasks from the refresh
            // run before polling starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            idleUntil("the failed sync", () -> !screen.dialog.isShowing());
        } finally {
            Constants.URL_BASE = url;
        }
    }

    /** Waits for the activity to start another screen and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda hand its result out, since a lambda cannot assign a
        // local.
        Intent[] next = new Intent[1];
        idleUntil("a screen started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The unchecked cast is not verified here; a wrong T surfaces as a ClassCastException
        // where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so it is visible and ready
        // for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through LoginActivity against the stand-in and returns the HomeListingActivity intent. */
    public static Intent login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_et)).setText(username);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        Intent next = nextStarted(login);
        // Fails here, naming the screen, when login does not go to the home listing.
        assertEquals(HomeListingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Logs in and opens HomeListingActivity, waiting until its first load has shown the list. */
    public static HomeListingActivity home(String username, String password) throws Exception {
        return home(login(username, password));
    }

    public static HomeListingActivity home(Intent intent) throws Exception {
        HomeListingActivity home = open(intent);
        // dialog may still be null on the first polls, so both conditions are needed.
        idleUntil("the first load", () -> home.dialog != null && !home.dialog.isShowing());
        return home;
    }

    /** Taps the store's row in HomeListingActivity's list and returns the screen it starts. */
    public static Intent tapStore(HomeListingActivity home, String storeName) {
        ListView stores = home.findViewById(R.id.stores_lv);
        for (int i = 0; i < stores.getAdapter().getCount(); i++) {
            // Builds a fresh row with no recycled view; the TeamDTO is read from the tag on its
            // name view.
            View row = stores.getAdapter().getView(i, null, stores);
            if (((TeamDTO) row.findViewById(R.id.store_name_tv).getTag()).getTeamName().equals(storeName)) {
                // Drives the list's item click listener as a tap would.
                stores.performItemClick(row, i, stores.getAdapter().getItemId(i));
                return nextStarted(home);
            }
        }
        throw new AssertionError("no store " + storeName);
    }

    /** Opens the store and waits until its screen has fetched the store's forms and open issues. */
    public static StoreInformationActivity openStore(HomeListingActivity home, String storeName) throws Exception {
        StoreInformationActivity store = open(tapStore(home, storeName));
        TeamDTO team = (TeamDTO) store.getIntent().getSerializableExtra(store.getString(R.string.store_data));
        // 0 when no user ID was saved.
        int userID = PreferenceConnector.readInteger(store, store.getString(R.string.pref_user_id_key), 0);
        // Polls OpenIssuesSyncCheckDAO on database object 0 until it reports true for this user
        // and team.
        idleUntil("the store's forms and open issues", () -> OpenIssuesSyncCheckDAO.getInstance()
                .checkOpenIssuesStatus(DataBaseContext.getDBObject(0), userID, team.getTeamID()));
        return store;
    }

    public static StoreInformationActivity openStore(String username, String password, String storeName) throws Exception {
        return openStore(home(username, password), storeName);
    }
}
