/*
 * Tests Home against the test server: the camera list with its capability icons, thumbnails, pull
 * to refresh and failures, the record list on the second tab, and taps that open the player or are
 * refused. Its static helpers read and act on laid-out rows and snackbars, and the filter tests
 * use them too. Each test logs in through the base class before building HomeActivity. Tests that
 * need one request to finish before the next step hold background calls and release them with
 * runHeld, one round at a time. Requests are checked or counted through the server's log.
 */
package com.tellelin.android.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.responda113.android.R;
import com.tellelin.android.VmsTestBase;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.filters.FilterManager;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListListener;
import com.tellelin.android.player.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends VmsTestBase {

    private HomeActivity home;

    /** Logs in and opens Home, as the launcher does after a login. */
    private HomeActivity openHome(String email, String password) {
        logIn(email, password);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    /** The list of a list fragment, once it shows the given number of rows. */
    public static ListView listShowing(android.app.Fragment fragment, int rows) {
        // The view and adapter are looked up again on each check, because the fragment's view and
        // the list's adapter appear only as loading goes on. Counting children means only laid-out
        // rows count, so a short window reports fewer.
        waitFor(rows + " rows in " + fragment, () -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter() != null
                && ((ListView) fragment.getView().findViewById(android.R.id.list)).getChildCount() == rows);
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** Names shown in the rows of a list, in order. */
    public static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The separator is added only after the first name, so two rows give "Entrance,
            // Parking".
            names.append(names.length() == 0 ? "" : ", ").append(text(list.getChildAt(i), R.id.name));
        }
        return names.toString();
    }

    /**
     * Reads the text of the TextView with that id inside a row; the cast fails if the view is not
     * a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row showing that name. */
    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.name))) {
                // performItemClick hands the row, its position and the adapter's id for it to the
                // list's item click listener, which is where Home reacts to a tapped row.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    /** Text of the snackbar shown in the activity, null when there is none. */
    public static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // The first view in the window with the design library's snackbar text id is read, so null
        // means no snackbar is in the window.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /**
     * Pulls a list down as a finger does, which starts its refresh; the refresh listener, which the
     * widget calls at the end of its spinner animation (not run here), is then called.
     */
    static void pullDown(View view) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view;
        long t = SystemClock.uptimeMillis();
        // Every event shares down time t, and event times grow with y. The moves go from y 30 to
        // 790 in steps of 20, far enough down for the widget to start refreshing, then the finger
        // lifts at y 800.
        swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 800; y += 20) {
            swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue("the pull starts the refresh", swipeRefreshLayout.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeRefreshLayout, "mListener")).onRefresh();
    }

    private long serverCalls(String prefix) {
        // Counts the lines starting with prefix while holding the log's own lock, which keeps out
        // any other code that locks the same object.
        synchronized (server.log()) {
            return server.log().stream().filter(line -> line.startsWith(prefix)).count();
        }
    }

    @Test
    public void cameraListShowsTheCamerasWithThumbnailAndCapabilities() {
        openHome("operator@example.com", "operator-pass");
        ListView list = listShowing(home.cameraListFragment, 3);

        // Entrance must show all six capability icons, and Parking none of them.
        assertEquals("Entrance, Parking, Storage", names(list));
        View entrance = list.getChildAt(0);
        assertEquals("Main door", text(entrance, R.id.location));
        for (int icon : new int[]{R.id.ptz_enabled, R.id.audio_input_enabled, R.id.audio_output_enabled,
                R.id.output_enabled, R.id.heatmap_enabled, R.id.people_counter_enabled}) {
            assertEquals(View.VISIBLE, entrance.findViewById(icon).getVisibility());
            assertEquals(View.GONE, list.getChildAt(1).findViewById(icon).getVisibility());
        }

        // The connected camera's thumbnail comes from the server, the disconnected one asks for none
        waitFor("Entrance's thumbnail", () -> thumbnailFromServer(entrance));
        // The log has one line per thumbnail request. Camera 3, the third row, must never be asked
        // for one.
        assertTrue(server.log().contains("thumbnail camera=1"));
        assertFalse(thumbnailFromServer(list.getChildAt(2)));
        assertFalse(server.log().contains("thumbnail camera=3"));
    }

    /** Whether the row's thumbnail shows a picture decoded from a download rather than its placeholder. */
    static boolean thumbnailFromServer(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable();
        // Robolectric's shadow records where a bitmap came from. A bitmap made from bytes, or from
        // another bitmap, counts as downloaded; anything else, such as a placeholder, does not.
        return image instanceof BitmapDrawable && (shadowOf(((BitmapDrawable) image).getBitmap()).getCreatedFromBytes() != null
                || shadowOf(((BitmapDrawable) image).getBitmap()).getCreatedFromBitmap() != null);
    }

    /** A window half a small screen high, as in split screen, shows two rows; scrolling reuses them. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void scrolledRowsShowTheirOwnCamerasThumbnailAndColour() {
        openHome("operator@example.com", "operator-pass");
        ListView list = listShowing(home.cameraListFragment, 2);
        waitFor("Entrance's thumbnail", () -> thumbnailFromServer(list.getChildAt(0)));

        // Scrolling by the list height brings in the next rows and reuses the row views. Each
        // reused row must show its own camera: no thumbnail for the third camera, and black text
        // again for Entrance after scrolling back.
        list.scrollListBy(list.getHeight());
        assertEquals("Parking, Storage", names(list));
        assertFalse(thumbnailFromServer(list.getChildAt(1)));
        list.scrollListBy(-list.getHeight());
        assertEquals("Entrance, Parking", names(list));
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor());
    }

    @Test
    public void pullingTheCameraListReloadsIt() {
        openHome("operator@example.com", "operator-pass");
        listShowing(home.cameraListFragment, 3);
        // The count is taken before the pull, so the wait below needs exactly one more camera
        // request.
        long calls = serverCalls("cameras user=operator");

        pullDown(home.cameraListFragment.getView().findViewById(R.id.camera_swipe_refresh_layout));
        waitFor("the camera list reloaded", () -> serverCalls("cameras user=operator") == calls + 1);
        listShowing(home.cameraListFragment, 3);
    }

    @Test
    public void aCameraListLoadCutByAPauseRunsAgainOnPull() {
        logIn("operator@example.com", "operator-pass");
        holdBackgroundCalls();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Held calls run one round per runHeld. Pausing and resuming right after the info reply
        // cuts the camera load it started, so only the pull's new request, answered by the second
        // runHeld, can fill the list.
        runHeld(); // the user's info, which asks for the cameras
        controller.pause().resume();

        pullDown(home.cameraListFragment.getView().findViewById(R.id.camera_swipe_refresh_layout));
        runHeld();
        listShowing(home.cameraListFragment, 3);
    }

    @Test
    public void aCameraListThatCannotComeEndsItsRefresh() {
        openHome("operator@example.com", "operator-pass");
        listShowing(home.cameraListFragment, 3);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.cameraListFragment.getView().findViewById(R.id.camera_swipe_refresh_layout);
        // With the server stopped, the pulled reload fails. The spinner must still stop, and Home
        // must show the empty list snackbar.
        server.stop();

        pullDown(swipe);
        waitFor("the refresh to end", () -> !swipe.isRefreshing());
        assertEquals(home.getString(R.string.camera_list_empty), snackbarText(home));
    }

    @Test
    public void aSuperOperatorWhoseGroupsCannotComeKeepsNoCustomerFilter() {
        logIn("super@example.com", "super-pass");
        holdBackgroundCalls();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runHeld(); // the user's info, which asks for the customers
        runHeld(); // the customers, which ask for the first one's groups
        server.stop();

        // The third round asks for the first customer's groups with the server stopped. After that
        // failure no customer stays selected, which FilterManager reports as -1.
        runHeld();
        assertEquals(-1L, FilterManager.getInstance(context).getSelectedCustomerId());
    }

    @Test
    public void tappingACameraOpensItsLiveInThePlayer() {
        openHome("operator@example.com", "operator-pass");
        tap(listShowing(home.cameraListFragment, 3), "Entrance");

        Intent player = nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player learns what to play from extras: the camera id as a long and the media type
        // as a serializable.
        assertEquals(1L, player.getLongExtra("BUNDLE_TAG_CAMERA_ID", 0));
        assertEquals(Csts.MediaType.CAMERA, player.getSerializableExtra("BUNDLE_TAG_MEDIATYPE"));
    }

    @Test
    public void aVspAdminMayNotOpenACamera() {
        // This account's list has four rows, but it lacks viewing rights. The tap shows a snackbar
        // and starts no activity.
        openHome("admin@example.com", "admin-pass");
        tap(listShowing(home.cameraListFragment, 4), "Entrance");
        waitFor("the snackbar", () -> snackbarText(home) != null);

        assertEquals(home.getString(R.string.no_rights_for_viewing_images), snackbarText(home));
        assertNull(nextStartedActivity());
    }

    @Test
    public void recordTabListsTheRecordsAndOpensOneInThePlayer() {
        openHome("operator@example.com", "operator-pass");
        listShowing(home.cameraListFragment, 3);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.homeTabLayout);
        // Both tabs keep their icons once the lists and the user's info have come
        assertEquals(R.drawable.camera_tab, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.record_tab, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        tabs.getTabAt(1).select();
        ListView list = listShowing(home.recordListFragment, 3);

        assertEquals("Entrance, Entrance, Parking", names(list));
        // getItemAtPosition returns the adapter's RecordDTO; the first row must be record 1001.
        RecordDTO newest = (RecordDTO) list.getItemAtPosition(0);
        assertEquals("1001", newest.getRecordId());
        assertFalse(text(list.getChildAt(0), R.id.begin_time).isEmpty());
        assertFalse(text(list.getChildAt(0), R.id.end_time).isEmpty());

        tap(list, "Parking");
        Intent player = nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // A tapped record reaches the player as the whole RecordDTO in a serializable extra.
        assertEquals("1003", ((RecordDTO) player.getSerializableExtra("BUNDLE_TAG_RECORDDTO")).getRecordId());
        assertEquals(Csts.MediaType.RECORD, player.getSerializableExtra("BUNDLE_TAG_MEDIATYPE"));
    }

    @Test
    public void aLiveViewerHasNoRecordTab() {
        openHome("viewer@example.com", "viewer-pass");
        listShowing(home.cameraListFragment, 3);

        // A viewer gets a hidden tab bar, and the pager adapter has the camera page only.
        assertEquals(View.GONE, home.findViewById(R.id.homeTabLayout).getVisibility());
        assertEquals(1, home.mViewPager.getAdapter().getCount());
    }

    @Test
    public void refreshingWithoutNetworkShowsTheNoNetworkAlert() {
        openHome("operator@example.com", "operator-pass");
        listShowing(home.cameraListFragment, 3);
        // From here on there is no active network. The pull must open an AlertDialog with the
        // no-network message and leave the camera adapter with no items.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        pullDown(home.cameraListFragment.getView().findViewById(R.id.camera_swipe_refresh_layout));
        waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(home.getString(R.string.no_network_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) home.cameraListFragment.getView().findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /** Asks the camera list as the list fragment does; true when the failure callback comes. */
    private boolean cameraListFails() {
        // The one-slot array lets the anonymous listener store the answer that waitFor's lambda
        // reads; null means no answer yet.
        Boolean[] failed = {null};
        new CameraWSAsyncTasks(context).getCameraList(new GetCameraListListener() {
            @Override
            public void onCameraListRetrievedSuccessfully(List<CameraTO> cameraList) {
                failed[0] = false;
            }

            @Override
            public void onCameraListRetrievedFailure() {
                failed[0] = true;
            }
        });
        waitFor("the camera list's answer", () -> failed[0] != null);
        return failed[0];
    }

    @Test
    public void aCameraListWithoutUserOrWithRefusedCredentialsFails() {
        // Nobody logged in: there is no server to ask
        assertTrue(cameraListFails());

        // The password changed on the server: its 401 answer ends the call
        logIn("operator@example.com", "operator-pass");
        // The stored password no longer matches, so the server answers the next request with 401.
        // The client logs that code under the VPRestClient tag, and the failure callback must
        // still come.
        UserManager.getInstance(context).getCurrentUser().setPassword("changed");
        assertTrue(cameraListFails());
        assertTrue(ShadowLog.getLogsForTag("VPRestClient").stream().anyMatch(log -> log.msg.endsWith("error code : 401")));
    }
}
