/*
 * Drives the open-issue details screen under Robolectric against one StubServer shared by the
 * whole class. Each test logs in through helpers borrowed from OpenIssuesActivityTest, taps an
 * issue in the store's list and opens the captured intent with AppDriver. It then clicks views and
 * dialogs and checks three things: the screen, the server's own state through serverIssues, and
 * the local queue tables through count. App state is reset before every test, but server data
 * persists unless a test resets it itself. The last two tests call the date and image-loading
 * helpers directly.
 */
package com.melmevia;

import static com.melmevia.OpenIssuesActivityTest.count;
import static com.melmevia.OpenIssuesActivityTest.goOffline;
import static com.melmevia.OpenIssuesActivityTest.goOnline;
import static com.melmevia.OpenIssuesActivityTest.openIssues;
import static com.melmevia.OpenIssuesActivityTest.rankDown;
import static com.melmevia.OpenIssuesActivityTest.tapIssue;
import static com.melmevia.OpenIssuesActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * J14: an open issue's details, respond and resolve, and J8's upload of queued responds and
 * resolves. Native graphics, so text wraps ("read more") and photos decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenIssuesDetailsActivityTest {

    /**
     * One server serves every test in the class, so ranks added or issues resolved by one test
     * stay visible to the next unless a test calls server.reset() first.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        // Clears app-side state such as the session and queued rows so nothing leaks between
        // tests; the server's data is deliberately left as it is.
        AppDriver.reset();
    }

    private static OpenIssuesDetailsActivity details(String user, String password, String storeName, int userValueId) throws Exception {
        // Logs in, lists the store's open issues, taps the row with the given user value id and
        // starts the details activity from the intent that tap produced.
        return AppDriver.open(tapIssue(openIssues(user, password, storeName), userValueId));
    }

    private static JSONObject serverIssues(int userId, int teamId) throws Exception {
        // Asks the server directly for what a user and team would see, bypassing the app. The
        // reply carries an open_issues array and an open_issue_details array, so tests can confirm
        // what was stored or closed.
        return server.call(new JSONObject().put("function", "openIssues").put("UserID", userId).put("team_id", teamId));
    }

    @Test
    public void showsTheIssueItsPhotosAndItsComments() throws Exception {
        // Issue 101 is part of the server's seeded data, which gives it two rank photos and two
        // comments.
        OpenIssuesDetailsActivity details = details("lena", "lena123", "Mission Street", 101);
        View screen = details.getWindow().getDecorView();
        assertEquals("Tara Quinn", text(screen, R.id.username_tv));
        assertEquals("Cleanliness", text(screen, R.id.category_tv));
        assertEquals("Store Operations", text(screen, R.id.feedback_form_name_tv));
        assertEquals("Floors are clean and dry", text(screen, R.id.kpi_tv));
        // Date and time are the server's timestamp converted to the store's time zone, which is
        // why the time carries a zone abbreviation.
        assertEquals("05-02-2024", text(screen, R.id.date_tv));
        assertEquals("09:15 AM PST", text(screen, R.id.time_tv));
        assertEquals("Spill near aisle 4 was not cleaned for an hour.", text(screen, R.id.original_comment_tv));

        // The rank's two photos come from the stand-in; a tap opens the full image.
        ViewGroup photos = details.findViewById(R.id.original_images_container);
        assertEquals(2, photos.getChildCount());
        ImageView first = photos.getChildAt(0).findViewById(R.id.single_image_iv);
        ImageView second = photos.getChildAt(1).findViewById(R.id.single_image_iv);
        // Thumbnails load asynchronously, so the loopers are idled until both image views report a
        // loaded image before any tap.
        AppDriver.idleUntil("the thumbnails", () -> AppDriver.loaded(first) && AppDriver.loaded(second));
        first.performClick();
        // The tap opens a dialog holding the full-size image, found as the latest dialog shown.
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.full_screen_iv);
        AppDriver.idleUntil("the full image", () -> AppDriver.loaded(full));
        // Each thumbnail's tag keeps the URL it was loaded from: the server's base URL followed by
        // the image path.
        assertEquals(server.baseUrl() + "/images/notes/uv101_1.png", first.getTag());

        // Comments, newest first, in the store's time zone, with their photos.
        ListView comments = details.findViewById(R.id.user_value_comments_lv);
        assertEquals(2, comments.getAdapter().getCount());
        // Rows are built straight from the adapter with getView, so they can be inspected without
        // laying out the ListView.
        View newest = comments.getAdapter().getView(0, null, comments);
        assertEquals("Tara Quinn", text(newest, R.id.username_tv));
        assertEquals("11:30 AM PST", text(newest, R.id.time_tv));
        assertEquals("Thanks, I will check again tomorrow.", text(newest, R.id.comment_tv));
        View oldest = comments.getAdapter().getView(1, null, comments);
        assertEquals("Lena Park", text(oldest, R.id.username_tv));
        ViewGroup commentPhotos = oldest.findViewById(R.id.images_container);
        assertEquals(1, commentPhotos.getChildCount());
        ImageView commentPhoto = commentPhotos.getChildAt(0).findViewById(R.id.single_image_iv);
        // The comment's photo also loads asynchronously; the test only returns once it has
        // arrived.
        AppDriver.idleUntil("the comment's thumbnail", () -> AppDriver.loaded(commentPhoto));
    }

    @Test
    public void aLongOriginalCommentShowsTwoLinesAndReadsOnInAPopup() throws Exception {
        // The text is long enough to wrap past two lines at the screen width; wrapping is only
        // measured because the class runs with native graphics.
        String notes = "The freezer aisle lights flicker all afternoon and two of the doors do not close properly, "
                + "so frost builds up on the ice cream and on the frozen vegetables near the back wall of the store.";
        // Adds a fresh down rank carrying the long note and returns its user value id, so the
        // details screen shows this note.
        int issue = rankDown(server, 3, 1, 1, 5, notes, "2024-06-01 10:00:00");

        OpenIssuesDetailsActivity details = details("lena", "lena123", "Mission Street", issue);
        TextView comment = details.findViewById(R.id.original_comment_tv);
        // The view is capped at two lines with a trailing ellipsis, and a tap on it shows the
        // full, untruncated note in a popup.
        assertEquals(2, comment.getLineCount());
        assertTrue(comment.getText().toString().endsWith("..."));
        comment.performClick();
        assertEquals(notes, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.kpi_information_tv));
    }

    @Test
    public void aRefusedReadResetShowsTheServersMessage() throws Exception {
        // The issue exists when the list loads. Resetting the server afterwards removes it, so the
        // details screen's own request for the issue is refused.
        int issue = rankDown(server, 3, 1, 2, 7, "No badges.", "2024-06-01 10:00:00");
        OpenIssuesActivity issues = openIssues("lena", "lena123", "Mission Street");
        server.reset(); // the issue is gone from the server
        AppDriver.open(tapIssue(issues, issue));
        // The refusal arrives asynchronously; idling continues until a dialog that contains a
        // success_message_tv exists.
        AppDriver.idleUntil("the server's message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.success_message_tv) != null);
        // The dialog shows the server's own refusal text, which names the missing issue id.
        assertEquals("Unknown open issue " + issue + ".",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.success_message_tv));
    }

    @Test
    public void respondsWithTextAndUpToTwoPhotos() throws Exception {
        OpenIssuesDetailsActivity details = details("lena", "lena123", "Mission Street", 102);
        details.findViewById(R.id.respond_iv).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // An empty respond, with no text and no photo, only shows a toast; the popup stays open
        // for the rest of the test.
        popup.findViewById(R.id.respond_btn).performClick();
        assertEquals(details.getString(R.string.please_enter_comment_or_upload_an_photo_to_respond), ShadowToast.getTextOfLatestToast());

        GridView photos = popup.findViewById(R.id.images_gv);
        // Each round captures one photo and waits until the grid holds that many. The loop counter
        // is copied into expected because the lambda needs an effectively final value.
        for (int taken = 1; taken <= 2; taken++) {
            takePhoto(details, popup);
            int expected = taken;
            AppDriver.idleUntil("photo " + taken, () -> photos.getAdapter().getCount() == expected);
        }
        popup.findViewById(R.id.capture_btn).performClick();
        // With two photos present, the camera button starts no activity and shows the limit toast
        // instead.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        assertEquals(details.getString(R.string.max_number_of_images_two_already_added), ShadowToast.getTextOfLatestToast());
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.preview_iv).performClick();
        // The preview's full-size dialog already has its image set, so it is checked at once
        // without idling.
        assertTrue(AppDriver.loaded(ShadowDialog.getLatestDialog().findViewById(R.id.full_screen_iv)));

        ((EditText) popup.findViewById(R.id.respond_et)).setText("Opened a second register.");
        // With text and two photos the respond is posted; the popup closes and the comment list
        // reloads with the single new comment.
        popup.findViewById(R.id.respond_btn).performClick();
        ListView comments = details.findViewById(R.id.user_value_comments_lv);
        AppDriver.idleUntil("the new comment", () -> comments.getAdapter().getCount() == 1);
        assertFalse(popup.isShowing());
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("Lena Park", text(comment, R.id.username_tv));
        assertEquals("Opened a second register.", text(comment, R.id.comment_tv));
        assertEquals(2, ((ViewGroup) comment.findViewById(R.id.images_container)).getChildCount());

        JSONArray onServer = serverIssues(4, 1).getJSONArray("open_issue_details");
        // The newest detail row on the server is the one just posted; its file_name holds both
        // photo names separated by commas, so it splits into two.
        JSONObject stored = onServer.getJSONObject(onServer.length() - 1);
        assertEquals(102, stored.getInt("user_value_id"));
        assertEquals("Opened a second register.", stored.getString("comment"));
        assertEquals(2, stored.getString("file_name").split(",").length);
    }

    /** Captures a photo with the respond popup's camera button; the camera writes temporary_image.png. */
    private static void takePhoto(OpenIssuesDetailsActivity details, Dialog popup) throws Exception {
        // Plays the camera: the started intent is captured, the PNG is written where the app looks
        // for the camera's output, and only then is RESULT_OK delivered, so the file exists when
        // the result is handled.
        popup.findViewById(R.id.capture_btn).performClick();
        Intent camera = shadowOf(details).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(new File(details.getExternalFilesDir(null), "temporary_image.png"))) {
            // A blank 64 by 48 PNG is enough, since nothing checks the pixels.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void onlyRoles3And52MayResolve() throws Exception {
        // The first login's user gets the resolve icon as INVISIBLE rather than GONE, so the
        // layout keeps its place.
        assertEquals(View.INVISIBLE, details("tara", "tara123", "Mission Street", 101).findViewById(R.id.resolve_iv).getVisibility());
        // Resets between the two logins so the second details screen starts from a clean session.
        AppDriver.reset();
        assertEquals(View.VISIBLE, details("lena", "lena123", "Mission Street", 101).findViewById(R.id.resolve_iv).getVisibility());
    }

    @Test
    public void resolvingClosesTheIssueAndLowersTheStoresCount() throws Exception {
        // A fresh server makes the store's open count start at one, the seeded issue 103.
        server.reset();
        StoreInformationActivity store = AppDriver.openStore("owen", "owen123", "Santa Monica");
        assertEquals("1", text(store.getWindow().getDecorView(), R.id.open_issues_count_tv));
        store.findViewById(R.id.open_issues_rl).performClick();
        // Each intent is kept so that results can later be delivered to exactly the activity that
        // started that screen.
        Intent toIssues = AppDriver.nextStarted(store);
        OpenIssuesActivity issues = AppDriver.open(toIssues);
        Intent toDetails = tapIssue(issues, 103);
        OpenIssuesDetailsActivity details = AppDriver.open(toDetails);

        details.findViewById(R.id.resolve_iv).performClick();
        // Confirms the resolve alert; the details screen finishes once the resolve is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil("the resolved issue's screen to close", details::isFinishing);
        // The server now lists no open issues for user 5 on team 4.
        assertEquals(0, serverIssues(5, 4).getJSONArray("open_issues").length());

        // Back on the list and the store, both reload: no issue left, count 0.
        shadowOf(issues).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(0, ((ListView) issues.findViewById(R.id.open_issues_lv)).getAdapter().getCount());
        // The menu button finishes the list; its result is then delivered to the store screen,
        // which reloads its open-issue count.
        issues.findViewById(R.id.menu_ib).performClick();
        shadowOf(store).receiveResult(toIssues, shadowOf(issues).getResultCode(), shadowOf(issues).getResultIntent());
        assertEquals("0", text(store.getWindow().getDecorView(), R.id.open_issues_count_tv));
    }

    @Test
    public void offlineRespondAndResolveAreQueuedAndUploadedBySync() throws Exception {
        server.reset();
        // A second issue is added to the same store so that one can be responded to and the other
        // resolved while offline.
        int priceIssue = rankDown(server, 5, 4, 1, 5, "Old prices on the soup shelf.", "2024-06-01 10:00:00");
        OpenIssuesActivity issues = openIssues("owen", "owen123", "Santa Monica");
        // goOffline returns the network info it removed, so goOnline can restore it later.
        NetworkInfo network = goOffline(issues);

        OpenIssuesDetailsActivity details = AppDriver.open(tapIssue(issues, 103));
        details.findViewById(R.id.respond_iv).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.respond_et)).setText("Shelves restocked this morning.");
        popup.findViewById(R.id.respond_btn).performClick();
        // Offline, the respond is written to the local respond table instead of being posted, and
        // a dialog says it will upload later.
        assertEquals(1, count("select count(*) from respond where user_value_id=103"));
        assertEquals(details.getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.success_message_tv));
        // Leaves this details screen so the second issue can be opened from the same list.
        details.findViewById(R.id.menu_ib).performClick();

        details = AppDriver.open(tapIssue(issues, priceIssue));
        details.findViewById(R.id.resolve_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work so the queued resolve row is written before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("select count(*) from resolve where user_value_id=? and team_id=4", priceIssue));
        View badge = details.findViewById(R.id.offline_rl);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts both queued actions, one respond and one resolve, as 2.
        assertEquals("2", text(badge, R.id.offline_count_tv));

        // J8: back online, the sync icon uploads both and empties the queue.
        goOnline(details, network);
        details.findViewById(R.id.sync_iv).performClick();
        // Moves the main looper clock forward 1.5 seconds so delayed work posted by the sync can
        // run, then waits for the badge to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppDriver.idleUntil("the upload", () -> badge.getVisibility() != View.VISIBLE);
        // Both queue tables are empty once the upload is done.
        assertEquals(0, count("select count(*) from respond") + count("select count(*) from resolve"));
        JSONObject onServer = serverIssues(5, 4);
        JSONArray open = onServer.getJSONArray("open_issues");
        // The resolved issue is closed, so only 103 remains open, and the offline respond's text
        // is now among its details.
        assertEquals(1, open.length());
        assertEquals(103, open.getJSONObject(0).getInt("user_value_id"));
        assertTrue(onServer.getJSONArray("open_issue_details").toString().contains("Shelves restocked this morning."));
    }

    // ---- the helpers behind the dates and the full-size images; no screen gives them these inputs

    @Test
    public void aDateInAnotherFormIsShownAsItCame() {
        Context context = RuntimeEnvironment.getApplication();
        String date = "06/01/2024 10:00:00";
        // The input is not in the form the converters parse, so both return it unchanged and do
        // not throw.
        assertEquals(date, CommonUtils.convertToOtherTimeZone(context, date, "PST", context.getString(R.string.only_time_12hrs)));
        assertEquals(date, CommonUtils.convertToOtherTimeZoneWithoutTimeZome(context, date, "PST",
                context.getString(R.string.date_format_date_without_time)));
    }

    @Test
    public void aProgressBarShowsWhileTheImageLoads() {
        Context context = RuntimeEnvironment.getApplication();
        ProgressBar bar = new ProgressBar(context);
        ImageView image = new ImageView(context);
        ImageLoadingListener listener = new ImageLoadingListener(bar);
        // Starting a load hides the image behind a visible progress bar.
        listener.onLoadingStarted("photo.png", image);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, image.getVisibility());
        // Completion swaps them back; the loaded bitmap passed is null, and the listener still
        // toggles visibility.
        listener.onLoadingComplete("photo.png", image, null);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
    }
}
