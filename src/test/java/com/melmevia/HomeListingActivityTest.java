/*
 * Logs in as users of several roles and drives the home listing screen end to end: the store list
 * with its division, region and territory pickers, the header sync icon and pull-to-refresh, the
 * left menu, logout and the help screen. Helpers read the screen back as plain strings, open
 * pickers, and fake touch gestures with dispatchTouchEvent against the main looper's clock. The
 * sync tests first queue offline rows straight into SQLite through the DAOs and then trigger a
 * sync. They poll until the progress dialog closes and the last-server-hit preference is set, then
 * compare SQLite with what the server itself returns. Database handle 0 is used for reads and
 * handle 1 for writes throughout.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.customviews.Header;
import com.melmevia.dao.GeneralCommentsDAO;
import com.melmevia.dao.LocationDepartmentDAO;
import com.melmevia.dao.OpenIssuesDAO;
import com.melmevia.dao.ResolveDAO;
import com.melmevia.dao.RespondDAO;
import com.melmevia.dao.SyncKpiDataDAO;
import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.GeneralCommentDTO;
import com.melmevia.dto.LocationDepartmentsDTO;
import com.melmevia.dto.OpenIssuesDTO;
import com.melmevia.dto.RespondResolveDTO;
import com.melmevia.dto.ValueDTO;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.PreferenceConnector;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J6 first load, J7 browsing by role, J8 sync, J9 left menu and J16 help, from the login on. */
@RunWith(RobolectricTestRunner.class)
public class HomeListingActivityTest {

    /**
     * A single server serves the whole class, so what one test uploads stays there for the tests
     * that run after it.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    /** The store names the list shows. */
    private static List<String> stores(HomeListingActivity home) {
        ListView list = home.findViewById(R.id.stores_lv);
        List<String> names = new ArrayList<>();
        // getView with a null convertView builds every row, so rows scrolled off screen are
        // counted too. A list with no adapter yields an empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.store_name_tv)).getText().toString());
        }
        return names;
    }

    private static String text(HomeListingActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Taps a filter row, which must open its picker, and picks the entry at the position. */
    private static void pick(HomeListingActivity home, int rowId, int listId, int position) {
        // The dialog shown before the tap is kept so that a new picker can be told apart from an
        // old one.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(rowId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != before && picker.isShowing());
        ListView list = picker.findViewById(listId);
        // Position is passed as both position and id. Choosing an entry must also close the
        // picker, which the next assert checks.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(picker.isShowing());
    }

    private static Header header(HomeListingActivity home) {
        return home.findViewById(R.id.header);
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, so runnables posted with a delay up to that time run
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags a finger from one point to another in 50 ms, then lets animations finish. */
    private static void drag(HomeListingActivity home, float fromX, float fromY, float toX, float toY) {
        // All events share one down time, t. Each move is stamped 10 ms later than the one before
        // and lies a fifth further along the line. For example, the pull from (160,200) to
        // (160,460) moves to y 252, 304, 356 and 408 at t+10 to t+40, then lifts at 460 at t+50.
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        // 300 ms leaves time for the drawer or spinner animations to settle before anything is
        // asserted.
        idleFor(300);
    }

    /**
     * A drag down over the store list starts the pull-to-refresh spinner. Robolectric does not run
     * the spinner's view animation, at whose end the layout calls its refresh listener; so that
     * listener is called here.
     */
    private static void pullToRefresh(HomeListingActivity home) throws Exception {
        SwipeRefreshLayout pull = home.findViewById(R.id.swipe_refresh_layout);
        // A 260-pixel downward drag in the middle of the screen must be enough to set the layout
        // refreshing, or the assert fails before the listener is reached.
        drag(home, 160, 200, 160, 460);
        assertTrue(pull.isRefreshing());
        // The listener is read from the private mListener field by reflection. If that field is
        // renamed, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    private static void fling(HomeListingActivity home, float fromX, float toX) {
        // A horizontal drag at height 300. Its direction decides whether the menu opens or closes.
        drag(home, fromX, 300, toX, 300);
    }

    @Test
    public void firstLoadFillsSqliteListsTheUsersStoresAndLoadsTheLogo() throws Exception {
        HomeListingActivity home = AppDriver.home("lena", "lena123");

        // User id 4 is the account that queueOfflineWork is given in the sync tests. A non-null
        // row here shows that the first load wrote the user table.
        assertNotNull(UserDAO.getInstance().getIndividualDates(DataBaseContext.getDBObject(0), 4));
        assertEquals(Arrays.asList("Castro Market", "Mission Street"), stores(home));
        Header header = header(home);
        // On the home screen the header shows the company logo in place of the title text.
        assertEquals(View.VISIBLE, header.companyLogoIV.getVisibility());
        assertEquals(View.GONE, header.titleTV.getVisibility());
        // The logo arrives asynchronously, so the test idles until the image view reports it
        // loaded.
        AppDriver.idleUntil("the company logo", () -> AppDriver.loaded(header.companyLogoIV));
    }

    @Test
    public void divisionManagerBrowsesDivisionRegionTerritoryAndPickersReloadTheLevelsBelow() throws Exception {
        // This role starts at the division level. The first division, region and territory are
        // preselected, and the stores of that territory are listed.
        HomeListingActivity home = AppDriver.home("dana", "dana123");
        assertEquals("Mountain West Division", text(home, R.id.selected_division_tv));
        assertEquals("Pacific Region", text(home, R.id.selected_region_tv));
        assertEquals("Bay Area", text(home, R.id.selected_location_tv));
        assertEquals(Arrays.asList("Castro Market", "Mission Street", "Oakland Hills"), stores(home));

        // Picking a territory reloads only the stores.
        pick(home, R.id.selected_location_tv, R.id.locations_lv, 1);
        assertEquals("Los Angeles", text(home, R.id.selected_location_tv));
        assertEquals(Arrays.asList("Pasadena", "Santa Monica"), stores(home));

        // Picking a region resets the territory to that region's first one, and its stores follow.
        pick(home, R.id.selected_region_tv, R.id.regions_lv, 1);
        assertEquals("Rocky Mountain Region", text(home, R.id.selected_region_tv));
        assertEquals("Denver", text(home, R.id.selected_location_tv));
        assertEquals(Arrays.asList("Boulder Road"), stores(home));

        // Picking a division cascades down through region, territory and stores.
        pick(home, R.id.selected_division_tv, R.id.divisions_lv, 1);
        assertEquals("Northeast Division", text(home, R.id.selected_division_tv));
        assertEquals("Atlantic Region", text(home, R.id.selected_region_tv));
        assertEquals("New York", text(home, R.id.selected_location_tv));
        assertEquals(Arrays.asList("Brooklyn Heights", "Harlem Corner"), stores(home));

        // A level with a single entry opens no picker.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.selected_region_tv).performClick();
        // The same dialog reference means that no new dialog was shown.
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void otherRolesStartLowerDownAndAnEmptyLevelToasts() throws Exception {
        HomeListingActivity regional = AppDriver.home("rick", "rick123");
        // A regional role hides the division row and starts at its own region.
        assertEquals(View.GONE, regional.findViewById(R.id.division_ll).getVisibility());
        assertEquals(View.VISIBLE, regional.findViewById(R.id.region_ll).getVisibility());
        assertEquals("Pacific Region", text(regional, R.id.selected_region_tv));
        assertEquals(Arrays.asList("Castro Market", "Mission Street", "Oakland Hills"), stores(regional));

        HomeListingActivity storeManager = AppDriver.home("owen", "owen123");
        // This role hides the region row but still lists stores from a territory other than the
        // first tested account's default.
        assertEquals(View.GONE, storeManager.findViewById(R.id.region_ll).getVisibility());
        assertEquals(Arrays.asList("Pasadena", "Santa Monica"), stores(storeManager));

        HomeListingActivity territoryManager = AppDriver.home("tara", "tara123");
        assertEquals(View.GONE, territoryManager.findViewById(R.id.division_ll).getVisibility());
        assertEquals(View.GONE, territoryManager.findViewById(R.id.region_ll).getVisibility());
        assertEquals("Bay Area", text(territoryManager, R.id.selected_location_tv));
        assertEquals(Arrays.asList("Castro Market", "Mission Street", "Oakland Hills"), stores(territoryManager));
        // A territory manager can still switch territories. Entry 1 gives the same stores as entry
        // 1 did for the division manager.
        pick(territoryManager, R.id.selected_location_tv, R.id.locations_lv, 1);
        assertEquals(Arrays.asList("Pasadena", "Santa Monica"), stores(territoryManager));

        HomeListingActivity noRegions = AppDriver.home("nora", "nora123");
        // An account with no regions gets a toast and an empty list instead of an error.
        assertEquals(noRegions.getString(R.string.there_are_no_regions_assigned_to_you), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stores(noRegions).size());
    }

    private static List<String> descriptions(JSONArray issues) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < issues.length(); i++) {
            texts.add(issues.getJSONObject(i).getString("user_value_description"));
        }
        // Sorting makes the comparison independent of the order in which the server or SQLite
        // returns rows.
        Collections.sort(texts);
        return texts;
    }

    /** Queues a feedback form with a "down" rank, a respond and a resolve as the app does offline. */
    private static void queueOfflineWork(int userID) {
        GeneralCommentDTO generalComment = new GeneralCommentDTO();
        generalComment.setUserID(userID);
        generalComment.setGeneralComment("Queued visit");
        // The id of the inserted comment row links the rank below to this form.
        long generalCommentID = GeneralCommentsDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), generalComment);
        ValueDTO value = new ValueDTO();
        value.setValueID(1);
        value.setSubCategoryID(1);
        value.setSubGroupID(1);
        // A down rank together with the comment becomes an open issue after the sync, as
        // syncIconPostsTheQueueThenPullsChangesAndClearsTheBadge checks.
        value.setRateInfo("down");
        value.setKpiComment("Litter by the doors");
        value.setUserID(userID);
        value.setTeamID(1);
        value.setDepartmentID(1);
        value.setSubmittedDate(CommonUtils.getCurrentDateAndTime());
        value.setGeneralCommentId((int) generalCommentID);
        ArrayList<ValueDTO> values = new ArrayList<>();
        values.add(value);
        SyncKpiDataDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), values);

        RespondResolveDTO respond = new RespondResolveDTO();
        respond.setUserID(userID);
        // The respond and the resolve target two different issue ids, 101 and 102, so they do not
        // collide.
        respond.setUserValueID(101);
        respond.setCompanyID(1);
        respond.setComment("Mopped and checked");
        respond.setKpiDate("2024-05-02 09:15:00");
        respond.setImagePath("");
        RespondDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), respond);

        RespondResolveDTO resolve = new RespondResolveDTO();
        resolve.setUserID(userID);
        resolve.setUserValueID(102);
        resolve.setTeamID(1);
        resolve.setCompanyID(1);
        resolve.setComment("");
        resolve.setKpiDate("2024-05-10 12:05:00");
        ResolveDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), resolve);
    }

    @Test
    public void syncIconPostsTheQueueThenPullsChangesAndClearsTheBadge() throws Exception {
        // Logging in returns the home intent without opening it, so the queue is in SQLite before
        // the home screen reads its offline count.
        Intent intent = AppDriver.login("lena", "lena123");
        queueOfflineWork(4);
        HomeListingActivity home = AppDriver.home(intent);
        Header header = header(home);
        assertEquals(View.VISIBLE, header.offlineRL.getVisibility());
        // The three queued items, a form, a respond and a resolve, show as 3 on the badge.
        assertEquals("3", header.offlineCountTV.getText().toString());

        header.syncIV.performClick();
        // Moves the clock on 1.5 s so that any delayed start of the sync runs before polling
        // begins.
        idleFor(1500);
        String lastHit = home.getString(R.string.pref_last_server_hit_date_key);
        // The sync counts as done only once the last-hit preference is written and the progress
        // dialog has closed. Either condition alone can be true too early.
        AppDriver.idleUntil("the sync", () -> !PreferenceConnector.readString(home, lastHit, "").equals("")
                && !home.dialog.isShowing());

        // INVISIBLE, not GONE: the badge keeps its space in the header.
        assertEquals(View.INVISIBLE, header.offlineRL.getVisibility());
        assertEquals(0, GeneralCommentsDAO.getInstance().getGeneralCommentIDs(DataBaseContext.getDBObject(0)).size());
        assertEquals(0, RespondDAO.getInstance().getRespondData(DataBaseContext.getDBObject(0)).size());
        assertEquals(0, ResolveDAO.getInstance().getResolveData(DataBaseContext.getDBObject(0)).size());
        // The server's Date is the last server hit, and the user row's last sync.
        String date = PreferenceConnector.readString(home, lastHit, "");
        // The stored value has the form yyyy-MM-dd HH:mm:ss, and the user row holds the same
        // string as its last sync.
        assertTrue(date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(date, UserDAO.getInstance().getLastSync(DataBaseContext.getDBObject(0), 4));

        // The server holds the posted rank, respond and resolve, and syncDbData brought them back to SQLite.
        JSONObject issues = server.call(new JSONObject().put("function", "openIssues").put("UserID", 4).put("team_id", 1));
        assertTrue(issues.getJSONArray("open_issue_details").toString().contains("Mopped and checked"));
        assertEquals(Arrays.asList("Litter by the doors", "Spill near aisle 4 was not cleaned for an hour."),
                descriptions(issues.getJSONArray("open_issues")));
        List<String> local = new ArrayList<>();
        for (OpenIssuesDTO issue : OpenIssuesDAO.getInstance().getOpenIssuesList(DataBaseContext.getDBObject(0), 1, 4)) {
            local.add(issue.getUserValueDescription());
        }
        Collections.sort(local);
        assertEquals(descriptions(issues.getJSONArray("open_issues")), local);

        // A later pull with nothing queued only pulls, and confirms.
        Dialog first = home.dialog;
        pullToRefresh(home);
        idleFor(1500);
        AppDriver.idleUntil("the second sync", () -> home.dialog != first && !home.dialog.isShowing()
                && ShadowDialog.getLatestDialog().isShowing());
        TextView confirmation = ShadowDialog.getLatestDialog().findViewById(R.id.success_message_tv);
        assertEquals(home.getString(R.string.data_successfully), confirmation.getText().toString());
    }

    @Test
    public void aFailedUploadKeepsTheQueueAndSkipsThePull() throws Exception {
        // The respond is inserted after home is open, so only a sync can show its effect on the
        // badge.
        HomeListingActivity home = AppDriver.home("lena", "lena123");
        // A respond on an issue of a store that is not Lena's: the server turns the upload down.
        RespondResolveDTO respond = new RespondResolveDTO();
        respond.setUserID(4);
        respond.setUserValueID(103);
        respond.setCompanyID(1);
        respond.setComment("Not my store");
        respond.setKpiDate("2024-05-12 08:30:00");
        RespondDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), respond);

        pullToRefresh(home);
        idleFor(1500);
        AppDriver.idleUntil("the failed sync", () -> !home.dialog.isShowing());

        Header header = header(home);
        assertEquals(View.VISIBLE, header.offlineRL.getVisibility());
        // The refused respond stays queued: one item on the badge and one row in SQLite.
        assertEquals("1", header.offlineCountTV.getText().toString());
        assertEquals(1, RespondDAO.getInstance().getRespondData(DataBaseContext.getDBObject(0)).size());
        // An empty last-hit preference shows that the pull after the upload never ran.
        assertEquals("", PreferenceConnector.readString(home, home.getString(R.string.pref_last_server_hit_date_key), ""));
    }

    @Test
    public void menuButtonAndSwipesOpenAndCloseTheLeftMenuAndLogoutShowsLoginOnTheNextStart() throws Exception {
        HomeListingActivity home = AppDriver.home("lena", "lena123");
        Header header = header(home);

        // The menu button toggles the drawer. The user's name is visible only while it is open.
        header.menuIB.performClick();
        idleFor(300);
        TextView userName = home.findViewById(R.id.username_tv);
        assertEquals("Lena Park", userName.getText().toString());
        assertTrue(userName.isShown());
        header.menuIB.performClick();
        idleFor(300);
        assertFalse(userName.isShown());

        // A drag from right to left at height 300 opens the menu, and the reverse drag closes it.
        fling(home, 300, 50);
        assertTrue(userName.isShown());
        fling(home, 50, 300);
        assertFalse(userName.isShown());

        fling(home, 300, 50);
        home.findViewById(R.id.logout_tr).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout both finishes home and clears the login-status preference, which the next splash
        // start reads.
        assertTrue(home.isFinishing());
        assertFalse(PreferenceConnector.readBoolean(home, home.getString(R.string.pref_user_login_status_key), false));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A fresh splash then sends the user to the login screen and not to home.
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void helpFromTheMenuShowsVersionBuildDateMinimumVersionAndOpensTheGuide() throws Exception {
        HomeListingActivity home = AppDriver.home("lena", "lena123");
        header(home).menuIB.performClick();
        idleFor(300);
        home.findViewById(R.id.help_tr).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());

        HelpActivity help = AppDriver.open(next);
        // The version text is checked against a literal, so it has to change whenever the app's
        // version changes.
        assertEquals("2.2.2", ((TextView) help.findViewById(R.id.version_tv)).getText().toString());
        assertEquals(help.getString(R.string.build_date), ((TextView) help.findViewById(R.id.build_tv)).getText().toString());
        assertEquals(help.getString(R.string.minimum_ver_value), ((TextView) help.findViewById(R.id.minVersionTV)).getText().toString());

        help.findViewById(R.id.help_btn).performClick();
        Intent guide = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        // The guide opens as a view intent on the docs prefix joined with the help path.
        assertEquals(Constants.GOOGLE_DOCS_PREFIX_URL + Constants.HELP_URL, guide.getDataString());
    }

    @Test
    public void helpSyncIconUploadsTheQueueAndWithoutNetworkToasts() throws Exception {
        Intent intent = AppDriver.login("lena", "lena123");
        queueOfflineWork(4);
        HomeListingActivity home = AppDriver.home(intent);
        header(home).menuIB.performClick();
        idleFor(300);
        home.findViewById(R.id.help_tr).performClick();
        HelpActivity help = AppDriver.open(shadowOf(home).getNextStartedActivity());
        Header header = help.findViewById(R.id.header);
        assertEquals("3", header.offlineCountTV.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) help.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the real sync that follows.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        header.syncIV.performClick();
        // The toast is read straight after the click without idling, so the refusal is shown
        // synchronously.
        assertEquals(help.getString(R.string.no_internet_connection_please_try_again), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        header.syncIV.performClick();
        idleFor(1500);
        AppDriver.idleUntil("the sync from help", () -> !help.dialog.isShowing());
        // The sync started from the help screen drains the same queue, leaving the offline count
        // at zero.
        assertEquals(0, SyncKpiDataDAO.getInstance().getOfflineCount(DataBaseContext.getDBObject(0)));
        assertEquals(View.INVISIBLE, header.offlineRL.getVisibility());
        JSONObject issues = server.call(new JSONObject().put("function", "openIssues").put("UserID", 4).put("team_id", 1));
        assertTrue(issues.getJSONArray("open_issues").toString().contains("Litter by the doors"));
    }

    @Test
    public void aSyncAnswerWithoutAUserSectionStillSavesTheUsersLastSync() throws Exception {
        HomeListingActivity home = AppDriver.home("lena", "lena123");
        // The answers pass through a proxy that drops the "user" section, as when the user row did not change.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            try {
                JSONObject answer = server.call(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                // Only the user section is dropped. All other parts of the answer pass through
                // unchanged.
                answer.remove("user");
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // A failure becomes a 500 with no body; -1 tells HttpServer that no response body
                // follows.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        proxy.start();
        String url = Constants.URL_BASE;
        // Only the host and port are swapped. The original path is kept, so requests reach the
        // same service through the proxy.
        Constants.URL_BASE = "http://127.0.0.1:" + proxy.getAddress().getPort() + URI.create(url).getRawPath();
        String lastHit = home.getString(R.string.pref_last_server_hit_date_key);
        try {
            pullToRefresh(home);
            idleFor(1500);
            AppDriver.idleUntil("the sync", () -> !PreferenceConnector.readString(home, lastHit, "").equals("")
                    && !home.dialog.isShowing());
        } finally {
            // The URL is restored and the proxy stopped even if the wait times out, because
            // Constants.URL_BASE is static and shared.
            Constants.URL_BASE = url;
            proxy.stop(0);
        }
        // Even without a user section in the answer, the user row's last sync equals the last-hit
        // preference.
        assertEquals(PreferenceConnector.readString(home, lastHit, ""), UserDAO.getInstance().getLastSync(DataBaseContext.getDBObject(0), 4));
    }

    @Test
    public void locationDepartmentsKeepTheirCreatedAndModifiedDates() throws Exception {
        AppDriver.home("lena", "lena123");
        // After the first load, the row's created and modified dates hold the values the server
        // sent.
        assertEquals(Arrays.asList("2024-01-01 00:00:00", "2024-01-01 00:00:00"), locationDepartmentDates(1));

        // The stand-in never changes a location_department row, so a sync's Update is applied directly.
        LocationDepartmentsDTO changed = new LocationDepartmentsDTO();
        changed.setLocationDepartmentID(1);
        changed.setLocationID(1);
        changed.setDepartmentID(1);
        changed.setCreatedDate("2024-01-01 00:00:00");
        changed.setModifiedDate("2024-03-01 00:00:00");
        // An update replaces only the modified date. The created date must stay as it was.
        LocationDepartmentDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), new ArrayList<>(Collections.singletonList(changed)));
        assertEquals(Arrays.asList("2024-01-01 00:00:00", "2024-03-01 00:00:00"), locationDepartmentDates(1));
    }

    private static List<String> locationDepartmentDates(int locationDepartmentID) {
        // try-with-resources closes the cursor even when an assert in the caller later fails.
        try (Cursor cursor = DataBaseContext.getDBObject(0).rawQuery("SELECT created_date, modified_date FROM location_department"
                + " WHERE location_department_id = ?", new String[]{String.valueOf(locationDepartmentID)})) {
            cursor.moveToFirst();
            return Arrays.asList(cursor.getString(0), cursor.getString(1));
        }
    }
}
