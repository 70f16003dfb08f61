/*
 * Robolectric tests of FeedbackFormActivity, reached through AppDriver by logging in, opening a
 * store and tapping its feedback form row. Results are checked on three sides: the screen's views
 * and toasts, the row counts in sync_kpi_data and general_comments on database object 0, and the
 * totals and open issues that StubServer returns through storeProfile and openIssues. Tests that
 * compare server totals call server.reset first and take a snapshot before acting. The static
 * helpers at the end find KPI rows by their ValueDTO tag, play the camera, answer dialogs and read
 * text.
 */
package com.melmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.dao.GeneralCommentsDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.GeneralCommentDTO;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.ValueDTO;
import com.melmevia.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

/**
 * J11 (rank a feedback form, online and queued offline) and J8's upload of queued forms, reached
 * the way a user does: log in, tap a store, tap the feedback form row.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormActivityTest {

    /**
     * A ClassRule wraps the whole class, so one server serves every test and keeps its data
     * between tests unless it is reset.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that the app opens that test's own database.
        AppDriver.reset();
    }

    // ---- J11 online

    @Test
    public void rankedFormIsPostedWithNotesAndPhotosAndTheScreenCloses() throws Exception {
        // Starts from a known server state; the up and down totals are compared before and after
        // the post.
        server.reset();
        FeedbackFormActivity form = openFeedbackForm(AppDriver.openStore("lena", "lena123", "Mission Street"));
        assertEquals("Store Operations", text(form, R.id.selected_feedback_tv));
        LinearLayout container = form.findViewById(R.id.feedback_form_container);
        // Store Operations has two sub categories, and each header shows ranked over total KPIs:
        // 0/3 and 0/2 before anything is ranked.
        assertEquals(2, container.getChildCount());
        assertEquals("Cleanliness", text(container.getChildAt(0), R.id.sub_category_name_tv));
        assertEquals("0/3", text(container.getChildAt(0), R.id.sub_category_kpis_count_tv));
        assertEquals("Stock", text(container.getChildAt(1), R.id.sub_category_name_tv));
        assertEquals("0/2", text(container.getChildAt(1), R.id.sub_category_kpis_count_tv));

        LinearLayout groups = container.getChildAt(0).findViewById(R.id.sub_category_container);
        assertEquals(2, groups.getChildCount());
        assertEquals("Entrance", text(groups.getChildAt(0), R.id.sub_group_name_tv));
        assertEquals("Aisles", text(groups.getChildAt(1), R.id.sub_group_name_tv));
        assertEquals("3.Floors are clean and dry", text(row(form, 3), R.id.kpi_name_tv));

        // The sub category is expanded before its rows are tapped.
        container.getChildAt(0).findViewById(R.id.sub_category_name_rl).performClick();
        click(row(form, 1), R.id.kpi_thums_up_blue_iv);
        View floors = row(form, 3);
        // Value 1 gets a blue up; value 3 gets a down with a note and a photo, and the end of the
        // test finds it as an open issue.
        click(floors, R.id.kpi_thums_down_iv);
        addNote(form, floors, "Wet floor sign missing");
        click(floors, R.id.kpi_camera_iv);
        // The camera icon opens a popup dialog, taken here as the latest dialog.
        Dialog popup = ShadowDialog.getLatestDialog();
        File photo = capture(form, popup, 1000, 800);
        popup.findViewById(R.id.done_btn).performClick();
        // The row's camera icon switches to its active drawable once a photo is attached.
        assertEquals(R.drawable.camera_active, drawableOf(floors.findViewById(R.id.kpi_camera_iv)));
        form.findViewById(R.id.general_comment_btn).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.general_comment_et)).setText("Busy morning");
        comment.findViewById(R.id.save_general_comment_btn).performClick();
        // Two of the three Cleanliness KPIs, values 1 and 3, are now ranked, so its header reads
        // 2/3.
        assertEquals("2/3", text(container.getChildAt(0), R.id.sub_category_kpis_count_tv));

        // Snapshot of the department totals for user 4, role 52, team 1 and location 1, taken
        // before posting.
        JSONObject before = department(storeProfile(server, 4, 52, 1, 1), "Store Operations");
        form.findViewById(R.id.add_rank_btn).performClick();
        confirm();
        // Each poll also advances the looper clock by 500 ms so that the delayed tasks of the post
        // run.
        AppDriver.idleUntil("the form to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return form.isFinishing();
        });
        assertEquals(form.getString(R.string.form_submitted_successfully), latestToastText());
        // Once the form is posted, the scaled photo file is removed from the device.
        assertFalse("the posted photo is deleted", photo.exists());

        JSONObject after = department(storeProfile(server, 4, 52, 1, 1), "Store Operations");
        // The blue up on value 1 adds one to up, and the down on value 3 adds one to down.
        assertEquals(before.getInt("up") + 1, after.getInt("up"));
        assertEquals(before.getInt("down") + 1, after.getInt("down"));
        JSONObject issue = openIssue(server, 4, 1, "Floors are clean and dry", "Wet floor sign missing");
        assertNotNull("a down rank opens an issue with its note", issue);
        assertTrue("the photo went with it", issue.getString("file_name").endsWith(".png"));
    }

    // ---- J11 rules

    @Test
    public void ranksNotesCommentsAndLeavingFollowTheRules() throws Exception {
        // No server.reset here: this test checks only the screen.
        FeedbackFormActivity form = openFeedbackForm(AppDriver.openStore("lena", "lena123", "Mission Street"));
        LinearLayout container = form.findViewById(R.id.feedback_form_container);
        View cleanliness = container.getChildAt(0);
        View stock = container.getChildAt(1);

        // one sub category open at a time
        cleanliness.findViewById(R.id.sub_category_name_rl).performClick();
        assertEquals(View.VISIBLE, cleanliness.findViewById(R.id.sub_category_container).getVisibility());
        assertEquals(R.drawable.minus, drawableOf(cleanliness.findViewById(R.id.expand_collapse_iv)));
        stock.findViewById(R.id.sub_category_name_rl).performClick();
        assertEquals(View.VISIBLE, stock.findViewById(R.id.sub_category_container).getVisibility());
        // Opening Stock collapses Cleanliness and turns its icon back to plus.
        assertEquals(View.GONE, cleanliness.findViewById(R.id.sub_category_container).getVisibility());
        assertEquals(R.drawable.plus, drawableOf(cleanliness.findViewById(R.id.expand_collapse_iv)));

        // notes, photos, the general comment and submit need a rank
        View shelves = row(form, 4);
        String rankFirst = form.getString(R.string.please_select_rank_first);
        click(shelves, R.id.kpi_text_iv);
        assertEquals(rankFirst, ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes each later assertion prove that a new toast was shown,
        // rather than reading the earlier one again.
        ShadowToast.reset();
        click(shelves, R.id.kpi_camera_iv);
        assertEquals(rankFirst, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        form.findViewById(R.id.general_comment_btn).performClick();
        assertEquals(rankFirst, ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.add_rank_btn).performClick();
        // Submitting with nothing ranked shows its own message rather than the rank-first one.
        assertEquals(form.getString(R.string.please_rank_atleast_one_kpi), ShadowToast.getTextOfLatestToast());

        // up sets, average switches, average again clears (and takes the note with it)
        click(shelves, R.id.kpi_thums_up_blue_iv);
        // A blue up on value 4 counts one of Stock's two KPIs; switching to yellow keeps the count
        // at 1/2.
        assertEquals("1/2", text(stock, R.id.sub_category_kpis_count_tv));
        assertEquals(R.drawable.thumb_up_blue_active, drawableOf(shelves.findViewById(R.id.kpi_thums_up_blue_iv)));
        click(shelves, R.id.kpi_thums_up_yellow_iv);
        assertEquals("1/2", text(stock, R.id.sub_category_kpis_count_tv));
        assertEquals(R.drawable.thumb_up_blue_inactive, drawableOf(shelves.findViewById(R.id.kpi_thums_up_blue_iv)));
        assertEquals(R.drawable.thumb_up_yellow_active, drawableOf(shelves.findViewById(R.id.kpi_thums_up_yellow_iv)));
        addNote(form, shelves, "Gaps in dairy");
        assertEquals(R.drawable.text_file_active, drawableOf(shelves.findViewById(R.id.kpi_text_iv)));
        // Tapping the active yellow again clears the rank, so the count falls to 0/2 and the note
        // is emptied on the row's ValueDTO.
        click(shelves, R.id.kpi_thums_up_yellow_iv);
        assertEquals("0/2", text(stock, R.id.sub_category_kpis_count_tv));
        assertEquals(R.drawable.thumb_up_yellow_inactive, drawableOf(shelves.findViewById(R.id.kpi_thums_up_yellow_iv)));
        assertEquals(R.drawable.text_file_inactive, drawableOf(shelves.findViewById(R.id.kpi_text_iv)));
        assertEquals("", ((ValueDTO) shelves.getTag()).getKpiComment());
        // The down leaves a rank pending for the back and switch prompts below.
        click(shelves, R.id.kpi_thums_down_iv);
        assertEquals(R.drawable.thumb_down_active, drawableOf(shelves.findViewById(R.id.kpi_thums_down_iv)));

        // back and switching forms ask first while ranks are pending
        form.onBackPressed();
        // Declining the prompt keeps the screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(form.isFinishing());
        form.findViewById(R.id.selected_feedback_tv).performClick();
        // Agreeing to switch opens the form picker dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        Dialog forms = ShadowDialog.getLatestDialog();
        ListView formsLV = forms.findViewById(R.id.feedback_form_lv);
        // Stays -1 unless the picker lists Customer Service, which the assert below checks.
        int customerService = -1;
        for (int i = 0; i < formsLV.getAdapter().getCount(); i++) {
            View item = formsLV.getAdapter().getView(i, null, formsLV);
            if (text(item, R.id.feedback_form_name_tv).equals("Customer Service")) {
                customerService = i;
                // The position doubles as the item ID here.
                formsLV.performItemClick(item, i, i);
            }
        }
        assertTrue(customerService >= 0);
        // The new form counts as loaded when two sub categories are shown and the first is Staff.
        AppDriver.idleUntil("the other form", () -> container.getChildCount() == 2
                && "Staff".equals(text(container.getChildAt(0), R.id.sub_category_name_tv)));
        assertEquals("Customer Service", text(form, R.id.selected_feedback_tv));
        form.onBackPressed();
        assertTrue("nothing ranked on the new form: back leaves at once", form.isFinishing());
    }

    @Test
    public void aPhotoReturningToARecreatedScreenIsDroppedWithoutACrash() throws Exception {
        StoreInformationActivity store = AppDriver.openStore("lena", "lena123", "Mission Street");
        store.findViewById(R.id.feedback_form_rl).performClick();
        ActivityController<FeedbackFormActivity> controller =
                Robolectric.buildActivity(FeedbackFormActivity.class, AppDriver.nextStarted(store)).setup();
        FeedbackFormActivity form = controller.get();
        AppDriver.idleUntil("the form's KPIs", () -> ((LinearLayout) form.findViewById(R.id.feedback_form_container)).getChildCount() > 0);
        click(row(form, 1), R.id.kpi_thums_up_blue_iv);
        click(row(form, 1), R.id.kpi_camera_iv);
        ShadowDialog.getLatestDialog().findViewById(R.id.capture_btn).performClick();
        // The camera's request code is saved so its result can be replayed into the new instance.
        int camera = shadowOf(form).getNextStartedActivityForResult().requestCode;

        // recreate destroys the screen and builds a new one, as a configuration change would.
        FeedbackFormActivity recreated = controller.recreate().get();
        // Delivers the saved request code with RESULT_OK and null data to the new instance.
        shadowOf(recreated).callOnActivityResult(camera, Activity.RESULT_OK, null);
        AppDriver.idleUntil("the form's KPIs", () -> ((LinearLayout) recreated.findViewById(R.id.feedback_form_container)).getChildCount() > 0);
        // Value 1's camera icon stays inactive: the photo is not attached to the rebuilt form.
        assertEquals(R.drawable.camera_inactive, drawableOf(row(recreated, 1).findViewById(R.id.kpi_camera_iv)));
    }

    // ---- J11 offline and J8's upload

    @Test
    public void formsQueuedOfflineOrOnFailureAreUploadedByTheSyncIcon() throws Exception {
        // Starts from a known server state before the team 2 snapshot is taken.
        server.reset();
        StoreInformationActivity store = AppDriver.openStore("lena", "lena123", "Castro Market");
        JSONObject before = department(storeProfile(server, 4, 52, 2, 1), "Store Operations");

        // no network: queued at once
        FeedbackFormActivity form = openFeedbackForm(store);
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be given back once the offline part is done.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the app queues the form instead of posting it.
        shadowOf(cm).setActiveNetworkInfo(null);
        View carts = row(form, 2);
        click(carts, R.id.kpi_thums_down_iv);
        click(carts, R.id.kpi_camera_iv);
        Dialog popup = ShadowDialog.getLatestDialog();
        File photo = capture(form, popup, 300, 200);
        popup.findViewById(R.id.done_btn).performClick();
        form.findViewById(R.id.add_rank_btn).performClick();
        confirm();
        AppDriver.idleUntil("the saved message", () -> successMessage(form.getString(
                R.string.your_feedback_will_be_uploaded_to_server_when_internet_available)));
        // One ranked KPI gives one sync_kpi_data row, and the queued form adds one
        // general_comments row even though no general comment was typed.
        assertEquals(1, count("sync_kpi_data"));
        assertEquals(1, count("general_comments"));
        assertTrue("the queued photo is kept for the upload", photo.exists());
        closeSuccessDialog();
        assertTrue("closing the message closes the screen", form.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(network);

        // the server cannot be reached: queued after the failed post
        FeedbackFormActivity second = openFeedbackForm(store);
        // The header counts one queued form.
        assertEquals("1", text(second, R.id.offline_count_tv));
        click(row(second, 4), R.id.kpi_thums_up_blue_iv);
        click(row(second, 5), R.id.kpi_thums_up_yellow_iv);
        String url = Constants.URL_BASE;
        // Points the app at a base URL that nothing answers, so the post fails and the form is
        // queued; finally puts the saved base back.
        Constants.URL_BASE = "http://127.0.0.1:1/nowhere";
        try {
            second.findViewById(R.id.add_rank_btn).performClick();
            confirm();
            // Waits for the second general_comments row as well as the message, so the counts
            // below are read after the queue is written.
            AppDriver.idleUntil("the saved message", () -> count("general_comments") == 2 && successMessage(
                    second.getString(R.string.your_feedback_will_be_uploaded_to_server_when_internet_available)));
        } finally {
            Constants.URL_BASE = url;
        }
        // Values 4 and 5 add two rows to the one already queued, making 3.
        assertEquals(3, count("sync_kpi_data"));
        // Nothing has reached the server yet, so the team 2 totals still match the earlier
        // snapshot.
        assertEquals(department(storeProfile(server, 4, 52, 2, 1), "Store Operations").toString(), before.toString());
        closeSuccessDialog();

        // J8: the header's sync icon uploads both queued forms, then syncs
        FeedbackFormActivity third = openFeedbackForm(store);
        assertEquals("2", text(third, R.id.offline_count_tv));
        third.findViewById(R.id.sync_iv).performClick();
        // The sync icon is tapped, and the test waits for the success message that ends the sync.
        AppDriver.idleUntil("the sync to finish", () -> successMessage(third.getString(R.string.data_successfully)));
        // The upload empties both queues.
        assertEquals(0, count("sync_kpi_data"));
        assertEquals(0, count("general_comments"));
        // The offline counter is hidden once nothing is queued.
        assertEquals(View.INVISIBLE, third.findViewById(R.id.offline_rl).getVisibility());
        JSONObject after = department(storeProfile(server, 4, 52, 2, 1), "Store Operations");
        // Up rises by one for value 4, average by one for value 5 and down by one for value 2.
        assertEquals(before.getInt("up") + 1, after.getInt("up"));
        assertEquals(before.getInt("average") + 1, after.getInt("average"));
        assertEquals(before.getInt("down") + 1, after.getInt("down"));
        // The carts issue has an empty description because no note was added to that row.
        JSONObject issue = openIssue(server, 4, 2, "Carts are gathered and tidy", "");
        assertNotNull(issue);
        assertTrue("the queued photo went with it", issue.getString("file_name").endsWith(".png"));
        assertFalse("and is deleted after the upload", photo.exists());
    }

    @Test
    public void aGeneralCommentThatCannotBeStoredGivesMinusOne() {
        // No screen makes the insert fail to compile; a database without the table does.
        GeneralCommentDTO comment = new GeneralCommentDTO();
        comment.setGeneralComment("Busy morning");
        // create(null) opens a new in-memory database with the default cursor factory.
        assertEquals(-1, GeneralCommentsDAO.getInstance().insertRecords(SQLiteDatabase.create(null), comment));
    }

    // ---- how a user gets there

    static FeedbackFormActivity openFeedbackForm(StoreInformationActivity store) throws Exception {
        // Taps the form row and opens the screen it starts.
        store.findViewById(R.id.feedback_form_rl).performClick();
        FeedbackFormActivity form = AppDriver.open(AppDriver.nextStarted(store));
        LinearLayout container = form.findViewById(R.id.feedback_form_container);
        // The form's KPIs load asynchronously; the screen is returned once the first sub category
        // view exists.
        AppDriver.idleUntil("the form's KPIs", () -> container.getChildCount() > 0);
        return form;
    }

    /** The KPI row of a value, found by the ValueDTO the row holds. */
    static View row(Activity activity, int valueID) {
        View found = find(activity.findViewById(R.id.feedback_form_container), valueID);
        assertNotNull("row of KPI " + valueID, found);
        return found;
    }

    /**
     * Searches the view tree depth first and returns the first view, in child order, whose tag is
     * the matching ValueDTO, or null when none matches.
     */
    private static View find(View view, int valueID) {
        if (view.getTag() instanceof ValueDTO && ((ValueDTO) view.getTag()).getValueID() == valueID) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), valueID);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    private static void addNote(Activity form, View row, String note) {
        click(row, R.id.kpi_text_iv);
        // The note dialog is taken as the latest dialog, and saving must also close it.
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.kpi_comment_et)).setText(note);
        notes.findViewById(R.id.save_btn).performClick();
        assertFalse(notes.isShowing());
    }

    /**
     * Plays the camera: checks the capture intent, writes a PNG of the given size through the
     * content URI that the app handed over, returns RESULT_OK and waits for the grid to grow.
     * Returns the scaled copy that the app saved.
     */
    static File capture(Activity activity, Dialog popup, int width, int height) throws Exception {
        GridView grid = popup.findViewById(R.id.images_gv);
        // The grid count is read before the capture so that the wait below expects exactly one
        // more item.
        int images = grid.getAdapter().getCount();
        popup.findViewById(R.id.capture_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(MyFileContentProvider.CONTENT_URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes the image through the app's content provider URI, where a camera app would put
        // its picture.
        try (OutputStream out = activity.getContentResolver().openOutputStream(MyFileContentProvider.CONTENT_URI)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK to the activity for the matching camera request.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppDriver.idleUntil("the captured image", () -> grid.getAdapter().getCount() == images + 1);
        // The new item sits at the index of the old count, for example index 0 for the first
        // photo.
        File saved = new File(((ImagePathBase64Pair) grid.getAdapter().getItem(images)).getImagePath());
        assertTrue(saved.exists());
        return saved;
    }

    static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static void answer(int button) {
        // Casts the latest dialog, so this throws ClassCastException when the newest dialog is not
        // an AlertDialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(button).performClick();
        // Runs the work that the button click posted before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean successMessage(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false instead of failing, so idleUntil can poll it while the dialog is still on
        // its way.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.success_message_tv) != null
                && message.equals(text(dialog.findViewById(R.id.success_message_tv), R.id.success_message_tv));
    }

    static void closeSuccessDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.close_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A custom toast carries its own view with the message in message_tv, while a plain toast
        // only has text.
        return toast.getView() != null ? text(toast.getView(), R.id.message_tv) : ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        // Accepts either the TextView itself or a view holding it, as successMessage passes the
        // TextView directly.
        View found = view.getId() == id ? view : view.findViewById(id);
        return ((TextView) found).getText().toString();
    }

    static int drawableOf(View imageView) {
        // The resource ID the drawable was made from, compared here against R.drawable constants.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static int count(String table) {
        // Counts rows through database object 0; try-with-resources closes the cursor.
        try (Cursor cursor = DataBaseContext.getDBObject(0).rawQuery("SELECT count(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    static JSONObject storeProfile(StubServer server, int userID, int roleID, int teamID, int locationID) throws Exception {
        // Calls storeProfile on the server directly, bypassing the app, to read the team's current
        // totals.
        JSONObject answer = server.call(new JSONObject().put("function", "storeProfile").put("user_id", userID)
                .put("role_id", roleID).put("team_id", teamID).put("location_id", locationID));
        // Any Status other than 1 fails the test here.
        assertEquals("1", answer.getString("Status"));
        return answer;
    }

    static JSONObject department(JSONObject profile, String name) throws Exception {
        // snapshot_data holds one row per department, each with up, average and down counts.
        JSONArray rows = profile.getJSONArray("snapshot_data");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("department_name").equals(name)) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no department " + name);
    }

    /** The store's open issue of a KPI with the given description, read from the server. */
    static JSONObject openIssue(StubServer server, int userID, int teamID, String valueName, String description) throws Exception {
        // This request names the user with UserID, while storeProfile uses user_id.
        JSONArray issues = server.call(new JSONObject().put("function", "openIssues").put("UserID", userID)
                .put("team_id", teamID)).getJSONArray("open_issues");
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.getJSONObject(i);
            if (issue.getString("value_name").equals(valueName) && issue.getString("user_value_description").equals(description)) {
                return issue;
            }
        }
        // Returns null rather than failing, so callers assert with their own message.
        return null;
    }
}
