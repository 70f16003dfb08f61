/*
 * Robolectric tests for the open-issues list and the way into its details screen, together with
 * static helpers that OpenIssuesDetailsActivityTest reuses. Navigation runs from the home listing
 * through the store screen's open-issues row to the list. Rows are found by the user value id
 * carried in the tag of each row's arrow image. Database effects are checked with raw SQL counts
 * on the app's SQLite handle. The server side is driven directly with StubServer.call, using the
 * same JSON functions the app posts, so a test can create an issue as another user would.
 * goOffline and goOnline switch the network off and back on through the shadow
 * ConnectivityManager.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.OpenIssuesDTO;
import com.melmevia.dto.RegionDTO;
import com.melmevia.dto.TeamDTO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/** J13: a store's open issues, reached from the store list through the store screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenIssuesActivityTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    // ---- the way the app leads to the open issues (shared with OpenIssuesDetailsActivityTest)

    static OpenIssuesActivity openIssues(StoreInformationActivity store) throws Exception {
        // The tap starts the list screen, and its intent is turned into a running activity by
        // open.
        store.findViewById(R.id.open_issues_rl).performClick();
        return AppDriver.open(AppDriver.nextStarted(store));
    }

    static OpenIssuesActivity openIssues(String user, String password, String storeName) throws Exception {
        // Logs in and opens the named store first, then follows the same tap as the overload
        // above.
        return openIssues(AppDriver.openStore(AppDriver.home(user, password), storeName));
    }

    /** The row of the issue, as the list shows it. */
    static View row(OpenIssuesActivity issues, int userValueId) {
        // Each row is built through the adapter instead of being read from on-screen children, so
        // rows that are scrolled away are found too; returns null when no row has that id.
        ListView list = issues.findViewById(R.id.open_issues_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row's OpenIssuesDTO is kept as the tag of its arrow image, and that tag is how a
            // view is matched to an issue id.
            if (((OpenIssuesDTO) row.findViewById(R.id.arrow_iv).getTag()).getUserValueID() == userValueId) {
                return row;
            }
        }
        return null;
    }

    /** Taps the issue's row and returns the intent it starts. */
    static Intent tapIssue(OpenIssuesActivity issues, int userValueId) {
        ListView list = issues.findViewById(R.id.open_issues_lv);
        View row = row(issues, userValueId);
        // The click fires on the list, and the intent it starts is read back by nextStarted.
        list.performItemClick(row, 0, 0);
        return AppDriver.nextStarted(issues);
    }

    static long count(String sql, Object... args) {
        // Every argument becomes a string because longForQuery binds selection arguments as
        // strings; the query must yield one row with one numeric column.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        // Returns the first column of the first result row.
        return DatabaseUtils.longForQuery(DataBaseContext.getDBObject(0), sql, values);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Takes the network away and returns it, for {@link #goOnline}. */
    static NetworkInfo goOffline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved before it is cleared, so goOnline can put back the
        // same object.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    static void goOnline(Context context, NetworkInfo network) {
        // Passing the value returned by goOffline restores the connection the app had before.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Ranks a KPI "down" through the stand-in, as another user's feedback form would; returns the new issue. */
    static int rankDown(StubServer server, int userId, int storeId, int departmentId, int valueId, String notes,
            String submittedDate) throws Exception {
        // The body has the shape of a feedback post. The KPI's value id is itself a key, holding a
        // down rating, the notes and an empty image list, so it raises one issue for that KPI.
        JSONObject form = new JSONObject().put("function", "postFeedbackForm").put("user_id", userId).put("store_id", storeId)
                .put("department_id", departmentId).put("general_comment", "").put("submitted_date", submittedDate)
                .put(String.valueOf(valueId), new JSONObject().put("rateInfo", "down").put("uploadNotes", notes)
                        .put("kpiImageData", new JSONArray()));
        // The stub answers with the ids of the issues it created, and the first one is the issue
        // for this KPI.
        return server.call(form).getJSONArray("user_value_ids").getInt(0);
    }

    // ---- tests

    @Test
    public void listsTheStoresIssuesOpensOneAndReloadsAfterItsCommentsAreRead() throws Exception {
        OpenIssuesActivity issues = openIssues("lena", "lena123", "Mission Street");
        ListView list = issues.findViewById(R.id.open_issues_lv);
        // The store has two open issues, and the newest is at position 0.
        assertEquals(2, list.getAdapter().getCount());

        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Checkout wait is under 5 minutes", text(newest, R.id.kpi_tv));
        assertEquals("Customer Service", text(newest, R.id.feedback_form_name_tv));
        assertEquals("Dana Reyes", text(newest, R.id.posted_by_tv));
        assertEquals("05-10-2024", text(newest, R.id.date_tv));
        // Days open are computed at run time because the number grows with the current date.
        assertEquals(String.valueOf(daysSincePacificMidnight(LocalDate.of(2024, 5, 10))), text(newest, R.id.days_tv));
        // The unread badge is hidden when an issue has no unread comments and shows the count
        // otherwise.
        assertEquals(View.GONE, newest.findViewById(R.id.user_unread_comments_count_tv).getVisibility());

        // The older issue is found by its id rather than by position.
        View older = row(issues, 101);
        assertEquals("Floors are clean and dry", text(older, R.id.kpi_tv));
        assertEquals("05-02-2024", text(older, R.id.date_tv));
        assertEquals(View.VISIBLE, older.findViewById(R.id.user_unread_comments_count_tv).getVisibility());
        assertEquals("1", text(older, R.id.user_unread_comments_count_tv));

        Intent next = tapIssue(issues, 101);
        assertEquals(OpenIssuesDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the store as a TeamDTO, the issue itself and its formatted date, each
        // under a string resource key.
        assertEquals(1, ((TeamDTO) next.getSerializableExtra(issues.getString(R.string.store_data))).getTeamID());
        assertEquals(101, ((OpenIssuesDTO) next.getSerializableExtra(issues.getString(R.string.bundle_open_issues_data))).getUserValueID());
        assertEquals("05-02-2024", next.getStringExtra(issues.getString(R.string.bundle_open_issue_date)));

        // The details screen marks the comments read; back on the list the badge is gone.
        OpenIssuesDetailsActivity details = AppDriver.open(next);
        // The details screen clears the unread count in SQLite after it opens, so the test waits
        // for that row to reach 0 and then checks the per-team unread total.
        AppDriver.idleUntil("the unread count reset", () -> count(
                "select unread_comment_cnt from open_issues where user_value_id=101") == 0);
        assertEquals(0, count("select unread_count from unreadComments where user_id=4 and team_id=1"));
        // The menu button ends the details screen with a result. Delivering that result to the
        // list by hand makes the list reload, after which the badge is gone.
        details.findViewById(R.id.menu_ib).performClick();
        assertNotNull(shadowOf(details).getResultIntent());
        shadowOf(issues).receiveResult(next, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(View.GONE, row(issues, 101).findViewById(R.id.user_unread_comments_count_tv).getVisibility());
        // The server's copy also shows zero unread comments, so the read state was sent to the
        // service and not only stored locally.
        JSONObject server101 = server.call(new JSONObject().put("function", "openIssues").put("UserID", 4).put("team_id", 1))
                .getJSONArray("open_issues").getJSONObject(0);
        assertEquals(101, server101.getInt("user_value_id"));
        assertEquals(0, server101.getInt("unread_comment_cnt"));
    }

    @Test
    public void showsIssueDatesInTheStoresTimeZone() throws Exception {
        // Rick (user 2) ranks a KPI of Boulder Road (Denver, MST) down at 23:30 Pacific time.
        int issue = rankDown(server, 2, 6, 1, 2, "Carts left in the lot.", "2024-06-01 23:30:00");

        // The new issue belongs to a store in another region, so the region picker is used to
        // switch regions before that store can be opened.
        HomeListingActivity home = AppDriver.home("rick", "rick123");
        home.findViewById(R.id.selected_region_tv).performClick();
        Dialog regions = ShadowDialog.getLatestDialog();
        ListView regionList = regions.findViewById(R.id.regions_lv);
        for (int i = 0; i < regionList.getAdapter().getCount(); i++) {
            View row = regionList.getAdapter().getView(i, null, regionList);
            // Each region row carries its RegionDTO as the tag of its name view, and the row with
            // the wanted name is clicked.
            if (((RegionDTO) row.findViewById(R.id.region_name_tv).getTag()).getRegionName().equals("Rocky Mountain Region")) {
                regionList.performItemClick(row, i, i);
            }
        }
        OpenIssuesActivity issues = openIssues(AppDriver.openStore(home, "Boulder Road"));
        View row = row(issues, issue);
        assertEquals("Carts are gathered and tidy", text(row, R.id.kpi_tv));
        // The issue was submitted at 23:30 Pacific time, which is 00:30 in the store's Mountain
        // zone, so the date shown is one day after the submitted day.
        assertEquals("06-02-2024", text(row, R.id.date_tv));
        // Days open count from the Pacific day the issue was raised.
        assertEquals(String.valueOf(daysSincePacificMidnight(LocalDate.of(2024, 6, 1))), text(row, R.id.days_tv));

        OpenIssuesDetailsActivity details = AppDriver.open(tapIssue(issues, issue));
        assertEquals("06-02-2024", text(details.getWindow().getDecorView(), R.id.date_tv));
        // The details screen converts the time the same way and shows it in 12-hour form with the
        // zone abbreviation.
        assertEquals("12:30 AM MST", text(details.getWindow().getDecorView(), R.id.time_tv));
    }

    @Test
    public void anEmptyListToastsWhyItIsEmpty() throws Exception {
        StoreInformationActivity store = AppDriver.openStore(AppDriver.home("lena", "lena123"), "Castro Market");
        OpenIssuesActivity issues = openIssues(store);
        assertEquals(0, ((ListView) issues.findViewById(R.id.open_issues_lv)).getAdapter().getCount());
        // An empty list is explained by a toast saying the location has no open issues.
        assertEquals(issues.getString(R.string.no_open_issues_for_your_location), ShadowToast.getTextOfLatestToast());

        goOffline(store);
        openIssues(store);
        // Opening the list again without a network gives the connection message instead of the
        // empty-list message.
        assertEquals(issues.getString(R.string.no_internet_connection_please_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshThatCannotReachTheServiceIsNotConfirmed() throws Exception {
        OpenIssuesActivity issues = openIssues("lena", "lena123", "Mission Street");
        AppDriver.refreshWithoutService(issues);
        assertFalse(FeedbackFormActivityTest.successMessage(issues.getString(R.string.data_successfully)));
        // After the failed refresh the list still holds its two earlier rows.
        assertEquals(2, ((ListView) issues.findViewById(R.id.open_issues_lv)).getAdapter().getCount());
    }

    /** Whole days from midnight Pacific time of the day until now, as the list counts days open. */
    private static long daysSincePacificMidnight(LocalDate day) {
        // Duration.toDays drops the partial day, so 47.9 days counts as 47; the start is midnight
        // of that day in Los Angeles time.
        return Duration.between(day.atStartOfDay(ZoneId.of("America/Los_Angeles")), ZonedDateTime.now()).toDays();
    }
}
