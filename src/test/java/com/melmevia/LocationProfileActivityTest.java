/*
 * Robolectric tests for the store rating profile screen. Each test logs in through AppDriver,
 * opens a store from the home list and taps the store's profile row. It then waits until the bar
 * graph holds the expected number of department rows. The assertions read texts, layout weights
 * and visibilities straight off each row's child views, so they check what the screen computed
 * from the stub server's ranks. The server is shared by the whole class through a class rule,
 * while AppDriver.reset runs before every single test.
 */
package com.melmevia;

import static com.melmevia.StoreInformationActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: the store rating profile, from the store screen's profile row. */
@RunWith(RobolectricTestRunner.class)
public class LocationProfileActivityTest {

    /**
     * JUnit applies a ClassRule once around the whole class, so all tests here talk to the same
     * server instance.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test begins from the state reset establishes rather than
        // from what the previous test left behind.
        AppDriver.reset();
    }

    /** Logs in, opens the store from the list, taps its profile row and waits for the bar rows. */
    private static LocationProfileActivity openProfile(String user, String password, int userID, String storeName, int teamID, int rows)
            throws Exception {
        // The store is looked up by its displayed name in the home listing reached by this login.
        HomeListingActivity home = AppDriver.home(user, password);
        StoreInformationActivity store = AppDriver.openStore(home, storeName);
        store.findViewById(R.id.store_profile_rl).performClick();
        // nextStarted returns the intent the store screen fired for the profile row, and open
        // builds the profile activity from that intent.
        LocationProfileActivity profile = AppDriver.open(AppDriver.nextStarted(store));
        LinearLayout graph = profile.findViewById(R.id.graph_container);
        // The rows are not there yet when the screen opens, so the wait loops until exactly rows
        // children exist; asserting earlier would read an empty or partial graph.
        AppDriver.idleUntil("the rating rows", () -> graph.getChildCount() == rows);
        return profile;
    }

    /**
     * Every text check in this class goes through this cast, so a view with that id that is not a
     * TextView fails with a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Bars share their row by LinearLayout weight, so a bar's weight is the fraction of the row it
     * takes, for example 1/3 each for three shown bars.
     */
    private static float weight(View row, int id) {
        return ((LinearLayout.LayoutParams) row.findViewById(id).getLayoutParams()).weight;
    }

    /**
     * Returns the View constant (VISIBLE, INVISIBLE or GONE), which the tests compare directly.
     */
    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void profileShowsRanksAndOneBarPerDepartment() throws Exception {
        // The last argument makes the helper wait for three department rows before returning.
        LocationProfileActivity profile = openProfile("lena", "lena123", 4, "Mission Street", 1, 3);
        // The title is read from the decor view because it sits on the screen itself, not inside a
        // graph row.
        assertEquals("Mission Street", text(profile.getWindow().getDecorView(), R.id.title_tv));
        // Store ranks: up, up, average, down, down -> 50; its territory adds one up -> 58.
        assertEquals("50%", text(profile.getWindow().getDecorView(), R.id.melmevia_value_tv));
        assertEquals("58%", text(profile.getWindow().getDecorView(), R.id.territory_rank_value_tv));
        // Rows are read by index, so the graph must list the departments in the order operations,
        // service, quick rank.
        LinearLayout graph = profile.findViewById(R.id.graph_container);

        View operations = graph.getChildAt(0);
        assertEquals("Store Operations", text(operations, R.id.feedback_form_name_tv));
        // The three labels are joined into one string, so a single comparison covers all of them;
        // here they add up to 100 with 34 on the down bar.
        assertEquals("33 33 34", text(operations, R.id.upvote_tv) + " " + text(operations, R.id.average_vote_tv) + " "
                + text(operations, R.id.down_vote_tv));
        // Weights are floats, hence the tolerance of 1e-6 on each comparison.
        assertEquals(1 / 3f, weight(operations, R.id.upvote_tv), 1e-6);
        assertEquals(1 / 3f, weight(operations, R.id.average_vote_tv), 1e-6);
        assertEquals(1 / 3f, weight(operations, R.id.down_vote_tv), 1e-6);

        // No average rank: that bar is gone and the others share the row.
        View service = graph.getChildAt(1);
        assertEquals("Customer Service", text(service, R.id.feedback_form_name_tv));
        assertEquals(View.GONE, visibility(service, R.id.average_vote_tv));
        assertEquals("50 50", text(service, R.id.upvote_tv) + " " + text(service, R.id.down_vote_tv));
        // With the average bar hidden the two remaining bars take half the row each: 0.5 + 0.5 =
        // 1.
        assertEquals(0.5f, weight(service, R.id.upvote_tv), 1e-6);
        assertEquals(0.5f, weight(service, R.id.down_vote_tv), 1e-6);

        // No ranks at all: the up bar alone fills the row with the no-ranking label.
        View quickRank = graph.getChildAt(2);
        assertEquals("Quick Rank", text(quickRank, R.id.feedback_form_name_tv));
        assertEquals(string(R.string.no_ranking), text(quickRank, R.id.upvote_tv));
        // A weight of 1 means the single up bar stretches over the whole row to show the label.
        assertEquals(1f, weight(quickRank, R.id.upvote_tv), 1e-6);
    }

    @Test
    public void storeWithoutRanksShowsNotAvailable() throws Exception {
        // Oakland Hills has no ranks; the other stores of its territory have.
        LocationProfileActivity profile = openProfile("tara", "tara123", 3, "Oakland Hills", 3, 2);
        // With no ranks of its own the store shows the not-available text instead of a percentage,
        // while the territory figure is still computed from the other stores.
        assertEquals(string(R.string.na), text(profile.getWindow().getDecorView(), R.id.melmevia_value_tv));
        assertEquals("58%", text(profile.getWindow().getDecorView(), R.id.territory_rank_value_tv));

        // A refresh that cannot reach the service is not confirmed as synced.
        AppDriver.refreshWithoutService(profile);
        // successMessage is asked whether the sync confirmation text was shown; it must not be
        // after a refresh that never reached the service.
        assertFalse(FeedbackFormActivityTest.successMessage(profile.getString(R.string.data_successfully)));
    }
}
