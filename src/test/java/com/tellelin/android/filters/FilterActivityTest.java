/*
 * Drives the filter screen against the test server. Each test logs in, opens Home, starts
 * FilterActivity from Home's menu using the intent Home asked for, and on save hands RESULT_OK
 * back to Home as the system would. The home, filter, filterController and filterIntent fields are
 * set by openHome and openFilter, so those must run before any other helper. The rows helper waits
 * until the RecyclerView in the filter container has a laid-out child for every adapter item;
 * tapRow and save act on that list. The tests cover operators, super operators, an empty filter,
 * recreation, leaving before replies come, and no network.
 */
package com.tellelin.android.filters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.responda113.android.R;
import com.tellelin.android.VmsTestBase;
import com.tellelin.android.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.tellelin.android.home.HomeActivityTest.listShowing;
import static com.tellelin.android.home.HomeActivityTest.names;
import static com.tellelin.android.home.HomeActivityTest.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterActivityTest extends VmsTestBase {

    private HomeActivity home;
    private FilterActivity filter;
    private ActivityController<FilterActivity> filterController;
    private Intent filterIntent;

    /**
     * Home's camera list fragment is found by the tag "pager:" + pager id + ":0", position 0 of
     * Home's pager. The result is null when no fragment has that tag.
     */
    private android.app.Fragment cameraList() {
        return home.getFragmentManager().findFragmentByTag("pager:" + R.id.homeViewPager + ":0");
    }

    /**
     * Same lookup at pager position 1: the record list that the second tab shows.
     */
    private android.app.Fragment recordList() {
        return home.getFragmentManager().findFragmentByTag("pager:" + R.id.homeViewPager + ":1");
    }

    /** Logs in, opens Home and waits for its camera list. */
    private void openHome(String email, String password, int cameras) {
        logIn(email, password);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // listShowing waits until exactly this many rows are laid out as children, so cameras
        // counts visible rows, not adapter items.
        listShowing(cameraList(), cameras);
    }

    /** Opens the filter screen from Home's menu. */
    private void openFilter() {
        // The menu click only makes Home ask for FilterActivity. The test builds the activity from
        // that recorded intent and keeps the intent so that save can hand the result back under
        // it.
        shadowOf(home).clickMenuItem(R.id.action_filter);
        filterIntent = nextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        filterController = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup();
        filter = filterController.get();
    }

    /** The rows (header first) of the list the filter screen shows, once it is loaded. */
    private String rows() {
        // Waits until the list exists and every adapter item has a laid-out child. A list too
        // short to lay out all its items never meets this and fails after 15 s, which is why the
        // split screen test waits on its own condition.
        waitFor("the filter rows", () -> list() != null && list().getAdapter() != null
                && list().getChildCount() == list().getAdapter().getItemCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Child 0 is the header and is read from the header text view; the other rows are read
            // from the content text view. The trimmed texts are joined with "|", giving the
            // "header|name|name" strings the tests compare.
            rows.append(i == 0 ? "" : "|").append(((TextView) list().getChildAt(i).findViewById(
                    i == 0 ? R.id.filterGroupsHeaderTextView : R.id.filterContentTextView)).getText().toString().trim());
        }
        return rows.toString();
    }

    private RecyclerView list() {
        ViewGroup container = (ViewGroup) filter.findViewById(R.id.filterContainer);
        // The list is the container's first child. An empty container gives null, and rows() waits
        // past that.
        return container.getChildCount() == 0 ? null : (RecyclerView) container.getChildAt(0);
    }

    private void tapRow(String name) {
        // Starts at 1 to skip the header. Only laid-out rows can be found, and a name with no row
        // fails the test.
        for (int i = 1; i < list().getChildCount(); i++) {
            TextView row = (TextView) list().getChildAt(i).findViewById(R.id.filterContentTextView);
            if (row.getText().toString().trim().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Saves the filter and hands its result back to Home, as the system does. */
    private void save() {
        shadowOf(filter).clickMenuItem(R.id.action_save);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric does not deliver activity results, so receiveResult passes RESULT_OK and no
        // data to Home's onActivityResult under the intent Home sent.
        shadowOf(home).receiveResult(filterIntent, Activity.RESULT_OK, null);
    }

    /**
     * Selecting tab 1 makes Home's pager show the record list.
     */
    private void showRecordTab() {
        ((TabLayout) home.findViewById(R.id.homeTabLayout)).getTabAt(1).select();
    }

    @Test
    public void anOperatorFiltersBothListsOnOneGroup() {
        openHome("operator@example.com", "operator-pass", 3);
        openFilter();
        // An operator's filter starts directly on the groups list, with the header first.
        assertEquals(filter.getString(R.string.filter_choose_groups) + "|Acme|Acme Headquarters|Acme Basement|Acme Annex", rows());

        // Ticking one group and saving narrows the cameras to two and the records to three. The
        // record request in the server log must name only that group's id, 11.
        tapRow("Acme Headquarters");
        save();
        assertEquals("Entrance, Parking", names(listShowing(cameraList(), 2)));
        showRecordTab();
        assertEquals("Entrance, Entrance, Parking", names(listShowing(recordList(), 3)));
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("getRecordsForOrganizationsWithLimit") && line.endsWith("organizations=[11]")));
    }

    @Test
    public void aSuperOperatorStartsOnTheFirstCustomerAndPicksAnotherThenItsGroups() {
        openHome("super@example.com", "super-pass", 3);
        assertEquals("Entrance, Parking, Storage", names(listShowing(cameraList(), 3)));
        // A super operator's Home already filters on the first customer, and a snackbar reports
        // this with that customer's name.
        waitFor("the filter snackbar", () -> snackbarText(home) != null);
        assertEquals(home.getString(R.string.list_filtered_by_customer, "Acme"), snackbarText(home));

        openFilter();
        assertEquals(filter.getString(R.string.filter_choose_customer) + "|Acme|Globex", rows());
        tapRow("Globex");
        // Idling lets the customer tap take effect, so the screen swaps the customers list for
        // that customer's groups.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(filter.getString(R.string.filter_choose_groups) + "|Globex|Globex Plant|Globex Gate", rows());

        tapRow("Globex Gate");
        save();
        assertEquals("Gate", names(listShowing(cameraList(), 1)));
        showRecordTab();
        assertEquals("Gate", names(listShowing(recordList(), 1)));
    }

    @Test
    public void aFilterWithoutCamerasOffersToOpenTheFilter() {
        openHome("operator@example.com", "operator-pass", 3);
        openFilter();
        rows();
        // This group has no cameras. After saving, Home's empty list snackbar carries an action
        // that must start FilterActivity again.
        tapRow("Acme Annex");
        save();

        String empty = home.getString(R.string.camera_list_empty_with_filter);
        waitFor("the empty list snackbar", () -> empty.equals(snackbarText(home)));
        // The action button is found by the design library's snackbar action id in Home's window.
        TextView action = (TextView) home.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(home.getString(R.string.open_filter), action.getText().toString());
        action.performClick();
        assertEquals(FilterActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheFilterScreenShowsItsGroupsOnce() {
        openHome("operator@example.com", "operator-pass", 3);
        openFilter();
        rows();

        // recreate destroys the screen and builds a new one from its saved state. The new screen
        // must list the groups once, with a single RecyclerView in the container.
        filter = filterController.recreate().get();
        assertEquals(filter.getString(R.string.filter_choose_groups) + "|Acme|Acme Headquarters|Acme Basement|Acme Annex", rows());
        assertEquals(1, ((ViewGroup) filter.findViewById(R.id.filterContainer)).getChildCount());
    }

    /** A window half a small screen high, as in split screen, shows two cameras and two groups. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void savingKeepsTheTickedGroupsBelowTheWindow() {
        // In the 320x240 dp window only two camera rows are laid out, so the wait is for two
        // children.
        openHome("super@example.com", "super-pass", 2);
        openFilter();
        // rows() cannot be used here: it needs every item laid out, which the short window may not
        // allow.
        waitFor("the customers", () -> list() != null && list().getChildCount() > 1);
        tapRow("Acme");
        // The adapter class tells the groups list from the customers list, since both have more
        // than one child.
        waitFor("Acme's groups", () -> list().getAdapter() instanceof GroupsRecyclerViewAdapter && list().getChildCount() > 1);

        save();
        // getCount counts adapter items, not laid-out rows, so it sees three cameras while only
        // two are shown.
        assertEquals(3, listShowing(cameraList(), 2).getCount());
    }

    @Test
    public void leavingTheFilterScreenBeforeItsListsComeIsSafe() {
        openHome("super@example.com", "super-pass", 3);
        // From here on, background calls are queued. The filter screen opens with its request
        // pending, and runHeld then answers it.
        holdBackgroundCalls();
        openFilter();
        runHeld();
        rows();
        tapRow("Acme");
        // The tap queues the request for that customer's groups, which stays held.
        shadowOf(Looper.getMainLooper()).idle();

        filter.onBackPressed(); // before Acme's groups, back to the customers, asked for again
        filter.onBackPressed(); // before them, out of the screen
        // Two back presses and a full destroy come while that request is still held. The last
        // runHeld delivers it after the screen is gone, and Home must still show its three
        // cameras.
        filterController.pause().stop().destroy();
        runHeld();
        assertEquals("Entrance, Parking, Storage", names(listShowing(cameraList(), 3)));
    }

    @Test
    public void offlineTheFilterScreenStopsItsSpinnerAndSavesNothing() {
        openHome("super@example.com", "super-pass", 3);
        openFilter();
        rows();
        // With no active network from here on, the customer tap must leave the loading spinner
        // hidden. Save must not finish the screen, and back must not show the spinner either.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View spinner = filter.findViewById(R.id.loadingIndicator);

        tapRow("Acme");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
        shadowOf(filter).clickMenuItem(R.id.action_save);
        assertFalse(filter.isFinishing());

        filter.onBackPressed();
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
