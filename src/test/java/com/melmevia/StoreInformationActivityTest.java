/*
 * Exercises the store screen against the web service that the StubServer rule starts once for the
 * whole class. Tests log in and reach a store through AppDriver. They wait for background fetches
 * by polling the open_issue_sync_check table through count. They then read the results from views,
 * the latest progress dialog, started intents and the local database. Every test begins from
 * AppDriver.reset, but the server's data is shared, so the one test that posts to it resets the
 * server itself.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.dao.OpenIssuesDAO;
import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.DepartmentDTO;
import com.melmevia.dto.TeamDTO;
import com.melmevia.utils.PreferenceConnector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** J10: a store opened from the store list, its fetches of forms and open issues, and its rows. */
@RunWith(RobolectricTestRunner.class)
public class StoreInformationActivityTest {

    /**
     * The server is not restarted between tests, so a test that changes server data must call
     * reset itself, as the last test does.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String string(int id) {
        return app().getString(id);
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    /** The list row of a store, as HomeListingActivity shows it now. */
    static View row(HomeListingActivity home, String storeName) {
        ListView stores = home.findViewById(R.id.stores_lv);
        ListAdapter adapter = stores.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null view makes the adapter inflate a fresh row, so the row reflects the
            // adapter's current data even if the on-screen list has not been redrawn.
            View row = adapter.getView(i, null, stores);
            if (((TextView) row.findViewById(R.id.store_name_tv)).getText().toString().equals(storeName)) {
                return row;
            }
        }
        throw new AssertionError("no store " + storeName);
    }

    /**
     * A store's open issues count as fetched once a record exists for that user and team; the
     * tests poll this to know when the background fetch has ended.
     */
    static boolean fetched(int userID, int teamID) {
        return count("SELECT COUNT(*) FROM open_issue_sync_check WHERE user_id = ? AND team_id = ?", userID, teamID) > 0;
    }

    static int count(String sql, Object... args) {
        // rawQuery binds only string arguments, so every value is converted first; for example,
        // (4, 1) becomes {"4", "1"}.
        String[] values = Arrays.stream(args).map(String::valueOf).toArray(String[]::new);
        // The cursor is closed by try-with-resources; COUNT(*) always returns exactly one row, so
        // moveToFirst and getInt(0) are sound.
        try (Cursor cursor = DataBaseContext.getDBObject(0).rawQuery(sql, values)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String progressMessage() {
        // Only the most recently shown dialog is read, so this must be called right after the
        // screen shows its progress dialog, before any other dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.loading_message_tv)).getText().toString();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return AppDriver.nextStarted(activity);
    }

    /**
     * Every screen reached from a store gets that store's TeamDTO as an extra; team 1 is Mission
     * Street in these tests.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((TeamDTO) intent.getSerializableExtra(string(R.string.store_data))).getTeamID());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storeShowsItselfFetchesFormsAndIssuesAndItsRowsOpenTheScreens() throws Exception {
        HomeListingActivity home = AppDriver.home("lena", "lena123");
        Intent open = AppDriver.tapStore(home, "Mission Street");
        assertEquals(StoreInformationActivity.class.getName(), open.getComponent().getClassName());
        StoreInformationActivity store = AppDriver.open(open);

        assertEquals("Mission Street", text(store, R.id.title_tv));
        // On the first store the progress message names both forms and open issues; once the forms
        // are local, later stores fetch open issues alone.
        assertEquals(string(R.string.updating_ff_and_open_issues_from_server), progressMessage());
        // User 4 is lena and team 1 is Mission Street; the wait ends when the fetch writes its
        // sync record.
        AppDriver.idleUntil("the store's open issues", () -> fetched(4, 1));
        assertEquals("2", text(store, R.id.open_issues_count_tv));
        assertEquals(2, count("SELECT COUNT(*) FROM open_issues WHERE team_id = ?", 1));
        assertNotEquals("", UserDAO.getInstance().getIndividualDates(DataBaseContext.getDBObject(0), 4).getLastFFDate());
        ImageView avatar = store.findViewById(R.id.store_image_iv);
        // The avatar loads in the background from the team-avatar URL that StubServer points at
        // itself, so it is awaited separately.
        AppDriver.idleUntil("the store's avatar", () -> AppDriver.loaded(avatar));

        Intent forms = click(store, R.id.feedback_form_rl);
        assertOpens(FeedbackFormActivity.class, forms);
        ArrayList<DepartmentDTO> formList = (ArrayList<DepartmentDTO>) forms.getSerializableExtra(string(R.string.bundle_departments_list));
        assertEquals(Arrays.asList("Store Operations", "Customer Service"),
                Arrays.asList(formList.get(0).getDepartmentName(), formList.get(1).getDepartmentName()));
        assertOpens(QuickRankActivity.class, click(store, R.id.quickrank_rl));
        Intent issues = click(store, R.id.open_issues_rl);
        assertOpens(OpenIssuesActivity.class, issues);
        assertEquals(Arrays.asList(1, 2), issues.getIntegerArrayListExtra(string(R.string.bundle_access_view_ids_list)));
        Intent profile = click(store, R.id.store_profile_rl);
        assertOpens(LocationProfileActivity.class, profile);

        // The child screen changed the count (as its sync would); coming back shows it, here and in the list.
        OpenIssuesDAO.getInstance().updateOpenIssueByTeamID(DataBaseContext.getDBObject(1), 1, 3);
        // The count was changed behind the screen's back, from 2 to 3; delivering a result from
        // the profile screen makes the store read it again.
        shadowOf(store).receiveResult(profile, Activity.RESULT_OK, null);
        assertEquals("3", text(store, R.id.open_issues_count_tv));
        // The list still shows its old value of 2 until the store screen returns a result to it.
        assertEquals("2", ((TextView) row(home, "Mission Street").findViewById(R.id.open_issues_count_tv)).getText().toString());
        // Even a cancelled result from the store refreshes the list row to 3.
        shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals("3", ((TextView) row(home, "Mission Street").findViewById(R.id.open_issues_count_tv)).getText().toString());
    }

    @Test
    public void openIssuesAreFetchedOncePerStoreUntilASyncReportsChanges() throws Exception {
        HomeListingActivity home = AppDriver.home("lena", "lena123");
        // From here on, the forms and Mission Street's issues are local, as the later steps rely
        // on.
        AppDriver.openStore(home, "Mission Street");

        // The forms are local now, so the next store fetches its open issues alone.
        AppDriver.open(AppDriver.tapStore(home, "Castro Market"));
        assertEquals(string(R.string.updating_open_issues_from_server), progressMessage());
        AppDriver.idleUntil("the store's open issues", () -> fetched(4, 2));

        // A store already fetched is not fetched again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppDriver.open(AppDriver.tapStore(home, "Mission Street"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // After a sync reported changed open issues, the local ones and the records are dropped first.
        PreferenceConnector.writeBoolean(app(), string(R.string.pref_is_open_issues_updated), true);
        AppDriver.open(AppDriver.tapStore(home, "Castro Market"));
        assertEquals(string(R.string.updating_open_issues_from_server), progressMessage());
        AppDriver.idleUntil("the store's open issues", () -> fetched(4, 2));
        // Every sync record and every local issue is dropped, not just those of the store that was
        // opened: Mission Street's record and its two issues are gone, though only Castro Market
        // was opened.
        assertFalse(fetched(4, 1));
        assertEquals(0, count("SELECT COUNT(*) FROM open_issues WHERE team_id = ?", 1));
        // Reading with a default of true means a missing key also fails this check, so the flag
        // must be stored as false.
        assertFalse(PreferenceConnector.readBoolean(app(), string(R.string.pref_is_open_issues_updated), true));
    }

    @Test
    public void offlineTheStoreShowsWhatIsLocal() throws Exception {
        HomeListingActivity home = AppDriver.home("lena", "lena123");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline, so no fetch and no progress
        // dialog start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int dialogs = ShadowDialog.getShownDialogs().size();

        StoreInformationActivity store = AppDriver.open(AppDriver.tapStore(home, "Mission Street"));
        assertEquals("2", text(store, R.id.open_issues_count_tv));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(fetched(4, 1));

        // Without the forms fetched there is no quick-rank KPI, so quick rank is not opened.
        store.findViewById(R.id.quickrank_rl).performClick();
        assertEquals(string(R.string.you_do_not_have_permission_to_quick_rank_a_location), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(store).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFormShowsTheDateOfItsLatestIssue() throws Exception {
        // Starting from the seed keeps earlier server changes out of this test, and the reset in
        // finally removes this test's posted form for the rest of the class.
        server.reset();
        // A later "down" rank of Store Operations at Mission Street: its second open issue.
        server.call(new JSONObject().put("function", "postFeedbackForm").put("user_id", 4).put("store_id", 1).put("department_id", 1)
                .put("submitted_date", "2024-06-01 10:00:00").put("1", new JSONObject().put("rateInfo", "down")));
        try {
            StoreInformationActivity store = AppDriver.openStore("lena", "lena123", "Mission Street");
            ArrayList<DepartmentDTO> formList = (ArrayList<DepartmentDTO>) click(store, R.id.feedback_form_rl)
                    .getSerializableExtra(string(R.string.bundle_departments_list));
            // The date arrives year-first and is shown in month-day-year order, with the time
            // kept.
            assertEquals("06-01-2024 10:00:00", formList.get(0).getLastPostedDate());
        } finally {
            server.reset();
        }
    }
}
