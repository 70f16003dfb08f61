/*
 * Exercises the quick rank screen, opened by tapping the quick rank row of a store screen, against
 * one StubServer shared by the class. The tests cover four things: posting a rank with a comment
 * and a photo, the screen's validation and thumb toggling, queuing a rank offline and uploading it
 * with the sync icon, and adding, limiting, viewing and removing photos. Camera results come from
 * helpers in FeedbackFormActivityTest, which write a PNG and deliver RESULT_OK. Library picks are
 * answered by the Library content provider, registered under the media store authority with a path
 * set just before each pick. Some tests lower the static Constants.MAX_KPI_IMAGES so the limit is
 * quick to reach.
 */
package com.melmevia;

import static com.melmevia.FeedbackFormActivityTest.answer;
import static com.melmevia.FeedbackFormActivityTest.capture;
import static com.melmevia.FeedbackFormActivityTest.closeSuccessDialog;
import static com.melmevia.FeedbackFormActivityTest.confirm;
import static com.melmevia.FeedbackFormActivityTest.count;
import static com.melmevia.FeedbackFormActivityTest.drawableOf;
import static com.melmevia.FeedbackFormActivityTest.latestToastText;
import static com.melmevia.FeedbackFormActivityTest.openIssue;
import static com.melmevia.FeedbackFormActivityTest.successMessage;
import static com.melmevia.FeedbackFormActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.utils.Constants;
import com.melmevia.utils.ImageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * J12 (quick rank, online and queued offline) and J18 (photos from the camera or the library),
 * reached from the store screen's quick rank row.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickRankActivityTest {

    /**
     * Server data persists across the class's tests; tests that inspect the server reset it first.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        // Resets app-side state before each test; server data is left alone.
        AppDriver.reset();
    }

    // ---- J12 online

    @Test
    public void quickRankIsPostedWithItsCommentAndPhotoAndTheScreenCloses() throws Exception {
        server.reset();
        QuickRankActivity quickRank = openQuickRank(AppDriver.openStore("lena", "lena123", "Mission Street"));
        // A down rank is chosen so that submitting opens an issue on the server, which the end of
        // the test looks up.
        quickRank.findViewById(R.id.thumbs_down_iv).performClick();
        ((EditText) quickRank.findViewById(R.id.quick_rank_et)).setText("Long lines at noon");
        quickRank.findViewById(R.id.attache_iv).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Writes a 640 by 480 PNG as the camera's output and returns the file the app saved it to.
        File photo = capture(quickRank, popup, 640, 480);
        popup.findViewById(R.id.done_btn).performClick();

        quickRank.findViewById(R.id.add_rank_btn).performClick();
        // Answers the submit confirmation dialog.
        confirm();
        // Each poll advances the main looper by half a second so delayed work after the post can
        // run, until the activity is finishing.
        AppDriver.idleUntil("the screen to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return quickRank.isFinishing();
        });
        assertEquals(quickRank.getString(R.string.quickrank_submitted_successfully), latestToastText());
        // Once the rank is posted, its saved photo file is removed.
        assertFalse("the posted photo is deleted", photo.exists());
        // The server must now hold an open issue for this KPI and comment, with a PNG in
        // file_name.
        JSONObject issue = openIssue(server, 4, 1, "Overall store impression", "Long lines at noon");
        assertNotNull("the down rank opened an issue with the comment", issue);
        assertTrue("the photo went with it", issue.getString("file_name").endsWith(".png"));
    }

    @Test
    public void backRightAfterASubmitWithAPhotoLeavesWithoutAsking() throws Exception {
        QuickRankActivity quickRank = openQuickRank(AppDriver.openStore("lena", "lena123", "Mission Street"));
        ((EditText) quickRank.findViewById(R.id.quick_rank_et)).setText("Clean and calm");
        quickRank.findViewById(R.id.attache_iv).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // A photo is attached and submitted; once posted, the form must no longer count it as
        // unsaved input.
        capture(quickRank, popup, 100, 100);
        popup.findViewById(R.id.done_btn).performClick();
        quickRank.findViewById(R.id.add_rank_btn).performClick();
        confirm();
        AppDriver.idleUntil("the submitted toast", () -> ShadowToast.getLatestToast() != null
                && quickRank.getString(R.string.quickrank_submitted_successfully).equals(latestToastText()));
        // Back right after the submit toast finishes at once with no discard prompt.
        quickRank.onBackPressed();
        assertTrue("the posted form holds no photo that back would ask about", quickRank.isFinishing());
    }

    // ---- J12 rules

    @Test
    public void commentIsRequiredRanksToggleAndBackAsksFirst() throws Exception {
        // The same store screen opens two quick rank screens in turn.
        StoreInformationActivity store = AppDriver.openStore("lena", "lena123", "Mission Street");
        QuickRankActivity untouched = openQuickRank(store);
        untouched.onBackPressed();
        assertTrue("nothing entered: back leaves at once", untouched.isFinishing());

        QuickRankActivity quickRank = openQuickRank(store);
        // The info icon opens a popup with the KPI's instruction text.
        quickRank.findViewById(R.id.kpi_instruction_iv).performClick();
        assertEquals("Your overall impression of the store today; say why in the comment.",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.kpi_information_tv), R.id.kpi_information_tv));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) quickRank.findViewById(R.id.quick_rank_et)).setText("   ");
        // A comment of only spaces counts as empty, so submitting shows the please-enter-comment
        // toast; the field is emptied afterwards so the toggle checks start with no input.
        quickRank.findViewById(R.id.add_rank_btn).performClick();
        assertEquals(quickRank.getString(R.string.please_enter_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) quickRank.findViewById(R.id.quick_rank_et)).setText("");

        View up = quickRank.findViewById(R.id.thumbs_up_blue_iv);
        View average = quickRank.findViewById(R.id.thumbs_up_yellow_iv);
        View down = quickRank.findViewById(R.id.thumbs_down_iv);
        View noRank = quickRank.findViewById(R.id.no_rank_btn);
        // For each thumb, a first tap selects it and gives No Rank its disabled background; a
        // second tap deselects it and restores No Rank's active background.
        for (View thumb : new View[] {up, average, down}) {
            thumb.performClick();
            assertEquals(R.drawable.no_rank_diable_selector, backgroundOf(noRank));
            thumb.performClick();
            assertEquals("tapping the chosen thumb again goes back to No Rank",
                    R.drawable.login_button_selector, backgroundOf(noRank));
        }
        // After the loop every thumb is back on its inactive drawable.
        assertEquals(R.drawable.thumb_up_blue_inactive, drawableOf(up));
        assertEquals(R.drawable.thumb_down_inactive, drawableOf(down));
        average.performClick();
        assertEquals(R.drawable.thumb_up_yellow_active, drawableOf(average));
        // Choosing another thumb deactivates the previous one, so only one rank is ever active.
        down.performClick();
        assertEquals(R.drawable.thumb_up_yellow_inactive, drawableOf(average));
        assertEquals(R.drawable.thumb_down_active, drawableOf(down));

        // back with a rank asks first; cancel stays
        quickRank.onBackPressed();
        // With a rank chosen, back opens a prompt; the negative button dismisses it and keeps the
        // screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(quickRank.isFinishing());
        // No Rank clears the chosen thumb and restores its own active background.
        noRank.performClick();
        assertEquals(R.drawable.thumb_down_inactive, drawableOf(down));
        assertEquals(R.drawable.login_button_selector, backgroundOf(noRank));

        // back with a comment only asks too; OK leaves
        ((EditText) quickRank.findViewById(R.id.quick_rank_et)).setText("Nice");
        quickRank.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(quickRank.isFinishing());
    }

    // ---- J12 offline and J8's upload

    @Test
    public void quickRankQueuedOfflineIsUploadedByTheSyncIcon() throws Exception {
        server.reset();
        StoreInformationActivity store = AppDriver.openStore("lena", "lena123", "Castro Market");
        QuickRankActivity quickRank = openQuickRank(store);
        // The active network is kept so it can be restored, then set to null so the app sees
        // itself offline.
        ConnectivityManager cm = (ConnectivityManager) quickRank.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) quickRank.findViewById(R.id.quick_rank_et)).setText("Friendly staff, no rank today");
        quickRank.findViewById(R.id.add_rank_btn).performClick();
        confirm();
        // Waits for the success dialog that carries the offline-saved message.
        AppDriver.idleUntil("the saved message", () -> successMessage(quickRank.getString(
                R.string.your_feedback_will_be_uploaded_to_server_when_internet_available)));
        // Offline, the rank lands in sync_kpi_data and its comment in general_comments, one row
        // each.
        assertEquals(1, count("sync_kpi_data"));
        assertEquals(1, count("general_comments"));
        assertEquals("the form is cleared", "", text(quickRank, R.id.quick_rank_et));
        closeSuccessDialog();
        assertTrue(quickRank.isFinishing());
        // The network is restored only after the screen has finished, so the next screen sees
        // itself online with the queued row waiting.
        shadowOf(cm).setActiveNetworkInfo(network);

        QuickRankActivity again = openQuickRank(store);
        // The new screen's badge counts the one queued rank.
        assertEquals("1", text(again, R.id.offline_count_tv));
        again.findViewById(R.id.sync_iv).performClick();
        AppDriver.idleUntil("the sync to finish", () -> successMessage(again.getString(R.string.data_successfully)));
        // The upload empties both queue tables and hides the badge.
        assertEquals("the server took the queued quick rank", 0, count("sync_kpi_data"));
        assertEquals(0, count("general_comments"));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.offline_rl).getVisibility());
    }

    // ---- J18 photos

    @Test
    public void photosFromCameraAndLibraryFillTheGridUpToTheLimitAndCanBeRemoved() throws Exception {
        QuickRankActivity quickRank = openQuickRank(AppDriver.openStore("lena", "lena123", "Mission Street"));
        Constants.MAX_KPI_IMAGES = 2; // the screen allows 20; a lower limit keeps the test short
        ImageView attache = quickRank.findViewById(R.id.attache_iv);
        attache.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        GridView grid = popup.findViewById(R.id.images_gv);

        // Captured images are scaled so their longer side becomes 500: here 1000 by 800 halves to
        // 500 by 400.
        File captured = capture(quickRank, popup, 1000, 800);
        Bitmap scaled = item(grid, 0).getImageBitmap();
        assertEquals(500, scaled.getWidth());
        assertEquals(400, scaled.getHeight());
        // The 300 by 600 pick scales by 500/600, so 600 becomes 500 and 300 becomes 250.
        File picked = pick(quickRank, popup, 300, 600);
        assertEquals(250, item(grid, 1).getImageBitmap().getWidth());
        assertEquals(500, item(grid, 1).getImageBitmap().getHeight());
        // Each grid item also carries a non-empty Base64 form of its image.
        assertFalse(item(grid, 1).getImageBase64().isEmpty());

        // the limit
        Intent lastStarted = shadowOf(quickRank).peekNextStartedActivity();
        // The newest started intent is remembered without consuming it, so the assertSame below
        // proves that neither button started anything new.
        popup.findViewById(R.id.capture_btn).performClick();
        // The toast names the current limit, here 2.
        assertEquals("Maximum number of images (2) already added.", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.library_btn).performClick();
        assertSame("neither the camera nor the library opens", lastStarted, shadowOf(quickRank).peekNextStartedActivity());

        // a tap on a thumbnail shows it full size (the grid's cell of the first image)
        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.preview_iv).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        // The full-size dialog shows the very Bitmap object the grid item holds, not a decoded
        // copy.
        assertSame(scaled, ((BitmapDrawable) ((ImageView) full.findViewById(R.id.full_screen_iv)).getDrawable()).getBitmap());
        full.dismiss();

        // removing one deletes its file and frees its place
        first.findViewById(R.id.delete_tv).performClick();
        confirm();
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(captured.exists());
        File another = capture(quickRank, popup, 200, 200);
        popup.findViewById(R.id.done_btn).performClick();
        // Closing the popup with photos attached switches the attach icon to its active drawable.
        assertEquals(R.drawable.camera_active, drawableOf(attache));

        // clear all deletes every file and frees the count
        attache.performClick();
        popup = ShadowDialog.getLatestDialog();
        grid = popup.findViewById(R.id.images_gv);
        // Reopening the popup shows both remaining photos.
        assertEquals(2, grid.getAdapter().getCount());
        // Clear all, once confirmed, closes the popup, deletes every file and returns the attach
        // icon to inactive.
        popup.findViewById(R.id.clear_all_btn).performClick();
        confirm();
        assertFalse(popup.isShowing());
        assertFalse(picked.exists());
        assertFalse(another.exists());
        assertEquals(R.drawable.camera_inactive, drawableOf(attache));
        attache.performClick();
        popup = ShadowDialog.getLatestDialog();
        // Two captures fit again under the limit of 2, showing that clear all freed both places.
        capture(quickRank, popup, 100, 100);
        capture(quickRank, popup, 100, 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // so that a file that is no image does not decode
    public void cancelledOrFailedPhotosAddNothingAndKeepTheirPlaces() throws Exception {
        QuickRankActivity quickRank = openQuickRank(AppDriver.openStore("lena", "lena123", "Mission Street"));
        Constants.MAX_KPI_IMAGES = 2;
        quickRank.findViewById(R.id.attache_iv).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        GridView grid = popup.findViewById(R.id.images_gv);
        capture(quickRank, popup, 100, 100);

        // cancelled camera (its last file is still there) and library: the screen passes only
        // RESULT_OK on, so these reach the handler directly
        Dialog last = ShadowDialog.getLatestDialog();
        // The two cancelled results carry null data; remembering the latest dialog beforehand lets
        // the check prove that no new dialog appeared.
        ImageHandler handler = new ImageHandler(quickRank);
        handler.onActivityResult(1234, Activity.RESULT_CANCELED, null);
        handler.onActivityResult(1111, Activity.RESULT_CANCELED, null);
        // Runs any work the handler posted before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("nothing is prepared", last, ShadowDialog.getLatestDialog());

        // a library item and a camera file that are no images
        File broken = new File(quickRank.getCacheDir(), "broken.png");
        // The file holds text rather than image bytes, and Library reports its path, so the pick
        // resolves to a file that cannot decode.
        Files.write(broken.toPath(), "no image".getBytes());
        Library.picked = broken.getAbsolutePath();
        Robolectric.setupContentProvider(Library.class, MediaStore.AUTHORITY);
        popup.findViewById(R.id.library_btn).performClick();
        // Delivers a URI under the images collection; Library answers any query with the broken
        // path.
        shadowOf(quickRank).receiveResult(shadowOf(quickRank).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        AppDriver.idleUntil("the failed pick", () -> "Failed to save image".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the earlier toast so the next wait can only see the capture's failure toast.
        ShadowToast.reset();
        popup.findViewById(R.id.capture_btn).performClick();
        // Written after the camera button is tapped and before the result arrives, so non-image
        // bytes take the place of the camera's output.
        Files.write(new File(quickRank.getExternalFilesDir(null), "temporary_image.png").toPath(), "no image".getBytes());
        shadowOf(quickRank).receiveResult(shadowOf(quickRank).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppDriver.idleUntil("the failed capture", () -> "Failed to save image".equals(ShadowToast.getTextOfLatestToast()));

        // neither took a place: the second image is still allowed
        assertEquals(1, grid.getAdapter().getCount());
        capture(quickRank, popup, 100, 100);
    }

    // ---- helpers

    static QuickRankActivity openQuickRank(StoreInformationActivity store) throws Exception {
        // The store's quick rank row starts the screen; AppDriver.nextStarted takes that intent
        // and AppDriver.open creates the activity from it.
        store.findViewById(R.id.quickrank_rl).performClick();
        return AppDriver.open(AppDriver.nextStarted(store));
    }

    private static ImagePathBase64Pair item(GridView grid, int position) {
        // Grid items are ImagePathBase64Pair objects that hold the saved path, the scaled bitmap
        // and its Base64 form.
        return (ImagePathBase64Pair) grid.getAdapter().getItem(position);
    }

    private static int backgroundOf(View view) {
        // Returns the resource id the background drawable was created from, read through
        // Robolectric's drawable shadow, so it can be compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Plays the picture library: the user picks an image (a PNG of the given size) whose file path
     * the media store gives in its DATA column.
     */
    private static File pick(Activity activity, Dialog popup, int width, int height) throws Exception {
        GridView grid = popup.findViewById(R.id.images_gv);
        // The current item count lets the wait below tell when the picked image has been added.
        int images = grid.getAdapter().getCount();
        // nanoTime gives every library file a distinct name across calls.
        File file = new File(activity.getCacheDir(), "library_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Library.picked = file.getAbsolutePath();
        // Registers Library under the media store authority, so the app's query of the returned
        // URI reaches it and reads the path set just above.
        Robolectric.setupContentProvider(Library.class, MediaStore.AUTHORITY);

        popup.findViewById(R.id.library_btn).performClick();
        // While a pick is pending the library button is disabled, blocking a second pick; it must
        // be enabled again once the image is added.
        assertFalse("the library button waits for the pick", popup.findViewById(R.id.library_btn).isEnabled());
        ShadowActivity.IntentForResult library = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, library.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, library.intent.getData());
        // The id appended to the URI does not matter, because Library ignores the URI it is asked
        // about.
        shadowOf(activity).receiveResult(library.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        AppDriver.idleUntil("the picked image", () -> grid.getAdapter().getCount() == images + 1);
        assertTrue(popup.findViewById(R.id.library_btn).isEnabled());
        // Returns the file the new grid item points to; tests later expect removal to delete it.
        File saved = new File(item(grid, images).getImagePath());
        assertTrue(saved.exists());
        return saved;
    }

    /** The media store of the device, as far as a picked image's DATA path goes. */
    public static class Library extends ContentProvider {
        /**
         * Static so that tests can set the path without a handle to the instance Robolectric
         * creates; it must be set before each pick.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the DATA column exists, which is the one column the pick reads here.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picked});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG type.
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
