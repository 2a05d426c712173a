/*
 * Robolectric tests that drive the live player's toolbar tools: output trigger, PTZ gestures,
 * push-to-talk, heatmap, people counter and timed overlays. Each test first calls openLive (or
 * builds an event player itself), which logs in, builds PlayerActivity for a camera id and waits
 * until the stream has loaded. The tests then act through real views: clicks, popup menu items
 * chosen by title, and MotionEvents sent to the video surface. They check the result in two
 * places, the views and the call lines the test server logs, which calls() filters by prefix.
 * Replies arrive asynchronously, so every check that depends on the server waits on a condition
 * with waitFor.
 */
package com.tellelin.android.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.responda113.android.R;
import com.tellelin.android.VmsTestBase;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.ptz.PTZGestureShowcaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerToolsTest extends VmsTestBase {

    /**
     * Camera ids put into the player's intent; ENTRANCE shows up as camera=1 in the server log and
     * has every tool, while PARKING is expected to lack a trigger output button.
     */
    private static final long ENTRANCE = 1, PARKING = 2;

    /**
     * Kept so a test can drive the activity's lifecycle after openLive; the closing test pauses,
     * stops and destroys it through this controller.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    /** Logs in as the operator and opens the live player of a camera, once its stream plays. */
    private void openLive(long cameraId) {
        // Logs in before the activity is built, so the player's server calls run as this user; the
        // web view test later expects these same credentials in its auth answer.
        logIn("operator@example.com", "operator-pass");
        Intent intent = new Intent(context, PlayerActivity.class)
                .putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, cameraId)
                .putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, Csts.MediaType.CAMERA);
        // setup() takes the activity through create, start and resume, so the toolbar views exist
        // by the next line.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
        PlayerFragment fragment = (PlayerFragment) player.getFragmentManager().findFragmentById(R.id.playerFragment);
        // Both conditions must hold: a camera on the fragment and a loading indicator that is not
        // visible; toolbar checks made earlier could see buttons that are not yet configured.
        waitFor("the live stream", () -> fragment.getCamera() != null && view(R.id.loadingIndicator).getVisibility() != View.VISIBLE);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    /** The lines of the server log that start with the given call. */
    private List<String> calls(String call) {
        // Returns a copy, so callers can call size() or get() on it while the server keeps
        // appending.
        List<String> lines = new ArrayList<>();
        // Holds the log's own monitor while iterating, so a writer that locks the same object
        // cannot append in the middle of the loop.
        synchronized (server.log()) {
            for (String line : server.log()) {
                // This is a prefix match, so the prefix must include enough text to rule out other
                // calls: "audio camera=1" does not match "audioOutputUrl camera=1 ..." because the
                // sixth character differs.
                if (line.startsWith(call)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** Sends a one-finger touch to a view at the given time and place. */
    private static void touch(View v, long downTime, long time, int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState 0; the event is
        // recycled after dispatch, so no view may keep it.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Swipes one finger right and down over the view, ending the gesture with that action. */
    private static void swipe(View v, int endAction) {
        // All four events share downTime t, which makes them one gesture, and their event times
        // step 50 ms apart.
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, 50, 50);
        touch(v, t, t + 50, MotionEvent.ACTION_MOVE, 60, 60);
        // The finger ends 200 px right of and 200 px below the start, well past touch slop, so the
        // gesture reads as a drag; the PTZ test expects a negative pan and a positive tilt from
        // it.
        touch(v, t, t + 100, MotionEvent.ACTION_MOVE, 250, 250);
        // Ends the gesture with ACTION_UP or ACTION_CANCEL; either way the tests expect a stop
        // call with pan=0 tilt=0.
        touch(v, t, t + 150, endAction, 250, 250);
    }

    /** Sends a two-finger touch, the fingers at (x0, y) and (x1, y). */
    private static void touch2(View v, long downTime, long time, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 stay the same across all events of a pinch, so the gesture
            // detector can follow each finger.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        // pointerCount is 2; the remaining values are metaState 0, buttonState 0, x and y
        // precision 1, and deviceId, edgeFlags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Opens a toolbar popup and chooses the item with the given title. */
    private void choose(int buttonId, String title) {
        // The click opens the toolbar popup, which ShadowPopupMenu records as the latest one.
        view(buttonId).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Matches the visible title, so callers pass the same string resource the menu uses;
            // the first item with that title wins.
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                // Runs the item's action the way a tap on it would, including any checked-state
                // change the menu handler makes.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        // Fails the test when no item has the title, for example after a resource text changes.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void triggerOutputActivatesTheCameraOutput() {
        openLive(ENTRANCE);
        View trigger = view(R.id.player_toolbar_trigger_output_btn);
        assertEquals(View.VISIBLE, trigger.getVisibility());
        trigger.performClick();
        // Any toast counts as the sign that the server replied; its text is checked on the next
        // line.
        waitFor("the output activation", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.activate_output_successful_msg), ShadowToast.getTextOfLatestToast());
        // Exactly one activation for ENTRANCE, which the server logs as camera=1.
        assertEquals(1, calls("activateOutput camera=1").size());
    }

    @Test
    public void closingThePlayerEndsItsOutputResetAndLiveCounts() {
        openLive(ENTRANCE);
        // Starts the live counts' 10 s refresh timer, and the output click below starts the
        // button's reset timer, so both timers are pending when the activity is destroyed.
        choose(R.id.player_toolbar_people_counter_btn, context.getString(R.string.people_counter_live));
        waitFor("the live counts", () -> view(R.id.people_counter_overlay).getVisibility() == View.VISIBLE);
        view(R.id.player_toolbar_trigger_output_btn).performClick();
        waitFor("the output activation", () -> ShadowToast.getTextOfLatestToast() != null);

        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread without its own handler are collected here instead of going to
        // the previous handler, so the test can assert afterwards that there were none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The activity is destroyed before either timer fires; the wait below lets both timers
            // fall due against the destroyed player.
            controller.pause().stop().destroy();
            // The button's reset (5 s) and the counts' refresh (10 s) fall due
            long end = System.currentTimeMillis() + 12000;
            waitFor("twelve seconds", () -> System.currentTimeMillis() > end);
        } finally {
            // Restored in finally, so later tests get the original handler even if the wait fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compared with an empty list rather than checked with isEmpty, so a failure prints the
        // crashes themselves.
        assertEquals(new ArrayList<Throwable>(), crashes);
        // Only the first fetch is counted: a second peopleCounter call would mean the refresh
        // still ran after destroy.
        assertEquals(1, calls("peopleCounter camera=1").size());
    }

    @Test
    public void aCameraWithoutOutputHasNoTriggerButton() {
        openLive(PARKING);
        // Passes for both GONE and INVISIBLE.
        assertTrue(view(R.id.player_toolbar_trigger_output_btn).getVisibility() != View.VISIBLE);
    }

    @Test
    public void ptzGesturesDriveTheCamera() {
        openLive(ENTRANCE);
        View ptz = view(R.id.player_toolbar_ptz_btn);
        assertEquals(View.VISIBLE, ptz.getVisibility());
        ptz.performClick();
        // The toast is read right after the click, with no wait, because it is expected to appear
        // without a server round trip.
        assertEquals(context.getString(R.string.ptz_activated_msg), ShadowToast.getTextOfLatestToast());

        // First time: the four-page tutorial, whose Close ends it for good
        Intent tutorial = nextStartedActivity();
        assertEquals(PTZGestureShowcaseActivity.class.getName(), tutorial.getComponent().getClassName());
        PTZGestureShowcaseActivity showcase = Robolectric.buildActivity(PTZGestureShowcaseActivity.class, tutorial).setup().get();
        TextView button = (TextView) showcase.findViewById(R.id.ptzShowcaseButton);
        // Three clicks move from page 1 to page 4, where the same button must read Close.
        for (int page = 1; page < 4; page++) {
            button.performClick();
        }
        assertEquals(context.getString(R.string.ptz_showcase_close_button), button.getText().toString());
        button.performClick();
        assertTrue(showcase.isFinishing());
        // Turning PTZ off and on again must not start the tutorial, which shows that the Close
        // above was remembered.
        ptz.performClick();
        ptz.performClick();
        assertNull("no tutorial the second time", nextStartedActivity());

        View surface = view(R.id.smartMediaPlayerSurface);
        // A swipe right and down, then its release
        swipe(surface, MotionEvent.ACTION_UP);
        // Two calls are expected: the move during the drag and the stop on release.
        waitFor("the pan/tilt move and its stop", () -> calls("continuousPanTiltMove").size() == 2);
        List<String> moves = calls("continuousPanTiltMove");
        // The regex requires a negative pan for the rightward move and a positive tilt for the
        // downward move.
        assertTrue(moves.get(0), moves.get(0).matches("continuousPanTiltMove camera=1 pan=-\\d+ tilt=\\d+"));
        assertEquals("continuousPanTiltMove camera=1 pan=0 tilt=0", moves.get(1));

        // A pinch spreading the fingers zooms in
        long t = SystemClock.uptimeMillis() + 1000;
        touch(surface, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits, so the second
        // finger (index 1) goes down while finger 0 stays at 100.
        touch2(surface, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 120, 100);
        touch2(surface, t, t + 50, MotionEvent.ACTION_MOVE, 100, 130, 100);
        // The gap between the fingers grows from 20 px to 30 and then to 280, so the pinch spreads
        // and a positive zoom is expected.
        touch2(surface, t, t + 100, MotionEvent.ACTION_MOVE, 20, 300, 100);
        waitFor("the zoom move", () -> !calls("continuousZoomMove").isEmpty());
        assertTrue(calls("continuousZoomMove").get(0), calls("continuousZoomMove").get(0).matches("continuousZoomMove camera=1 zoom=\\d+"));

        // A double tap centres the camera on the tapped point
        t = SystemClock.uptimeMillis() + 2000;
        touch(surface, t, t, MotionEvent.ACTION_DOWN, 80, 40);
        touch(surface, t, t + 50, MotionEvent.ACTION_UP, 80, 40);
        touch(surface, t + 150, t + 150, MotionEvent.ACTION_DOWN, 80, 40);
        touch(surface, t + 150, t + 200, MotionEvent.ACTION_UP, 80, 40);
        waitFor("the centring", () -> !calls("center").isEmpty());
        // The expected point scales the view's coordinates to a 1280x720 frame with integer
        // division; on a 640x360 surface, x = 80*1280/640 = 160 and y = 40*720/360 = 80.
        int x = 80 * 1280 / surface.getWidth(), y = 40 * 720 / surface.getHeight();
        assertEquals("center camera=1 x=" + x + " y=" + y + " width=1280 height=720", calls("center").get(0));
    }

    @Test
    public void aCancelledPtzSwipeStopsTheCamera() {
        openLive(ENTRANCE);
        // Turns PTZ on; the tutorial intent this may start is never built in this test, and the
        // surface gets the touches regardless.
        view(R.id.player_toolbar_ptz_btn).performClick();
        // A parent view takes the touch stream over mid-swipe
        swipe(view(R.id.smartMediaPlayerSurface), MotionEvent.ACTION_CANCEL);
        waitFor("the pan/tilt move and its stop", () -> calls("continuousPanTiltMove").size() == 2);
        // The second call must still be a full stop, even though no ACTION_UP arrived.
        assertEquals("continuousPanTiltMove camera=1 pan=0 tilt=0", calls("continuousPanTiltMove").get(1));
    }

    @Test
    public void holdingTheTalkButtonStreamsTheMicrophoneToTheCamera() {
        openLive(ENTRANCE);
        View talk = view(R.id.player_toolbar_push_to_talk_btn);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Opens the push-to-talk container with its hold button; talk starts only when that button
        // is pressed.
        talk.performClick();
        View hold = view(R.id.push_to_talk_btn);
        assertEquals(View.VISIBLE, view(R.id.push_to_talk_container).getVisibility());

        long t = SystemClock.uptimeMillis();
        // Pressing the hold button starts a talk session, and the session first asks the server
        // for the camera's audio output URL.
        touch(hold, t, t, MotionEvent.ACTION_DOWN, 10, 10);
        waitFor("the audio output URL", () -> !calls("audioOutputUrl camera=1").isEmpty());
        // Waits a second of wall-clock time while the button stays pressed, so the upload has
        // recorded audio to send.
        long release = System.currentTimeMillis() + 1000;
        waitFor("a second of talk", () -> System.currentTimeMillis() > release);
        // Uses the same downTime t as the press, so this ACTION_UP ends that gesture 1000 ms
        // later.
        touch(hold, t, t + 1000, MotionEvent.ACTION_UP, 10, 10);
        waitFor("the audio", () -> !calls("audio camera=1").isEmpty());
        // [1-9]\d* requires a positive byte count: "bytes=0" fails, and "bytes=1024" passes.
        assertTrue(calls("audio camera=1").get(0), calls("audio camera=1").get(0).matches("audio camera=1 bytes=[1-9]\\d*"));
    }

    @Test
    public void aCancelledTalkGestureStopsTheMicrophone() {
        openLive(ENTRANCE);
        view(R.id.player_toolbar_push_to_talk_btn).performClick();
        View hold = view(R.id.push_to_talk_btn);
        long t = SystemClock.uptimeMillis();
        touch(hold, t, t, MotionEvent.ACTION_DOWN, 10, 10);
        waitFor("the audio output URL", () -> !calls("audioOutputUrl camera=1").isEmpty());
        long cancel = System.currentTimeMillis() + 1000;
        waitFor("a second of talk", () -> System.currentTimeMillis() > cancel);
        // The window loses the touch stream
        touch(hold, t, t + 1000, MotionEvent.ACTION_CANCEL, 10, 10);
        // A cancelled touch must clear the pressed state, just as a release does.
        assertFalse(hold.isPressed());
        // The audio is still sent after a cancel, so the talk session ends the same way it does on
        // release.
        waitFor("the audio", () -> !calls("audio camera=1").isEmpty());
    }

    @Test
    public void heatmapShowsTheChosenIntervalOverTheVideo() {
        openLive(ENTRANCE);
        // The heatmap button becomes visible only after the live view has set up, so the test
        // waits for it before opening its menu.
        waitFor("the heatmap button", () -> view(R.id.player_toolbar_heatmap_btn).getVisibility() == View.VISIBLE);
        ImageView heatmap = (ImageView) view(R.id.heatmapImageView);

        choose(R.id.player_toolbar_heatmap_btn, context.getString(R.string.heatmap_interval_hour));
        // Waits for the server's bitmap rather than for any drawable, because the placeholder is
        // shown first.
        waitFor("the heatmap image", () -> isHeatmapImage(heatmap.getDrawable()));
        assertEquals(View.VISIBLE, heatmap.getVisibility());
        // 3600000 ms is one hour between the from and to values sent to the server.
        assertEquals(3600000L, heatmapSpan(0));

        // Another interval replaces the shown one, and stays the chosen item
        String day = context.getString(R.string.heatmap_interval_day);
        choose(R.id.player_toolbar_heatmap_btn, day);
        // A second heatmap request for the new interval; 86400000 ms is 24 × 3600000, one day.
        waitFor("the day's heatmap", () -> calls("heatmap camera=1").size() == 2);
        assertEquals(86400000L, heatmapSpan(1));
        assertEquals(View.VISIBLE, heatmap.getVisibility());
        // isChecked reads the latest popup, which is the one choose() just used.
        assertTrue(isChecked(day));

        choose(R.id.player_toolbar_heatmap_btn, context.getString(R.string.heatmap_item_disabled));
        // Choosing disabled hides the image at once, with GONE rather than INVISIBLE, so no wait
        // is needed.
        assertEquals(View.GONE, heatmap.getVisibility());
    }

    @Test
    public void aHeatmapChosenRightAfterGoingLiveIsShown() {
        openLive(ENTRANCE);
        waitFor("the heatmap button and timeline", () -> view(R.id.player_toolbar_heatmap_btn).getVisibility() == View.VISIBLE
                && view(R.id.timeline_layout).getVisibility() == View.VISIBLE);
        // A drag back in time, then back to live, where the timeline has no time until the stream plays
        View timeline = view(R.id.timeline_RL);
        long t = SystemClock.uptimeMillis();
        // One drag of 100 px to the right on the timeline, all three events sharing downTime t,
        // moves playback back in time.
        touch(timeline, t, t, MotionEvent.ACTION_DOWN, 100, 10);
        touch(timeline, t, t + 50, MotionEvent.ACTION_MOVE, 200, 10);
        touch(timeline, t, t + 100, MotionEvent.ACTION_UP, 200, 10);
        view(R.id.go_live_BT).performClick();
        // Chosen right after Go live, while the timeline has no current time; the request must
        // still span one hour.
        choose(R.id.player_toolbar_heatmap_btn, context.getString(R.string.heatmap_interval_hour));
        waitFor("the heatmap image", () -> isHeatmapImage(((ImageView) view(R.id.heatmapImageView)).getDrawable()));
        assertEquals(3600000L, heatmapSpan(0));
    }

    /** The server's heatmap picture (64x36), not the placeholder. */
    private static boolean isHeatmapImage(Drawable drawable) {
        // Anything that is not a BitmapDrawable, or a bitmap of another width, counts as the
        // placeholder.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 64;
    }

    /** The span (endDate - beginDate) of the n-th heatmap picture asked of the server. */
    private long heatmapSpan(int n) {
        // For the line "heatmap camera=1 from=1000 to=3601000", replaceAll leaves "1000 3601000",
        // the split gives both values, and the span is 3600000; the greedy .* means the last
        // "from=" in the line is used.
        String[] range = calls("heatmap camera=1").get(n).replaceAll(".*from=(\\d+) to=(\\d+)", "$1 $2").split(" ");
        return Long.parseLong(range[1]) - Long.parseLong(range[0]);
    }

    /** Whether the item with the given title is checked in the latest popup menu. */
    private static boolean isChecked(String title) {
        // Reads the latest popup, not a menu built afresh, so it must follow a choose() on the
        // same button; the first item with the title is used.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i).isChecked();
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void peopleCounterLiveShowsTheCountsEveryTenSeconds() {
        openLive(ENTRANCE);
        choose(R.id.player_toolbar_people_counter_btn, context.getString(R.string.people_counter_live));
        TextView in = (TextView) view(R.id.people_counter_live_in_text_view);
        waitFor("the live counts", () -> view(R.id.people_counter_overlay).getVisibility() == View.VISIBLE);
        // The In count must be 12 followed by exactly one digit: "In: 125" passes, while "In: 12"
        // and "In: 1250" fail.
        assertTrue(in.getText().toString(), in.getText().toString().matches("In: 12\\d"));
        assertTrue(((TextView) view(R.id.people_counter_live_out_text_view)).getText().toString().matches("Out: \\d+"));
        // A second peopleCounter call is the 10 s refresh.
        waitFor("the refresh", () -> calls("peopleCounter camera=1").size() == 2);

        choose(R.id.player_toolbar_people_counter_btn, context.getString(R.string.people_counter_disabled));
        assertEquals(View.GONE, view(R.id.people_counter_overlay).getVisibility());
    }

    @Test
    public void peopleCounterWeeklyAndDailyOpenTheWebView() {
        openLive(ENTRANCE);
        WebView web = (WebView) view(R.id.peopleCounterWebview);
        // The expected page is built from the server URL and camera id 1, with the app route
        // placed after the '#'.
        String page = server.url() + "/vms-webview/peopleCounterApp/index.html#/cameraId/1/";

        choose(R.id.player_toolbar_people_counter_btn, context.getString(R.string.people_counter_weekly));
        assertEquals(View.VISIBLE, view(R.id.peopleCounterWebviewContainer).getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The weekly view asks for one-day resolution (86400000 ms); the daily view further down
        // asks for one-hour resolution (3600000 ms).
        assertTrue(url, url.startsWith(page) && url.contains("/resolutionMs/86400000/"));
        // The page's login challenge is answered with the logged-in user's email and password
        List<String> answer = new ArrayList<>();
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer.add(username);
                answer.add(password);
            }
        }, "127.0.0.1", "vms");
        assertEquals(Arrays.asList("operator@example.com", "operator-pass"), answer);

        choose(R.id.player_toolbar_people_counter_btn, context.getString(R.string.people_counter_daily));
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page) && url.contains("/resolutionMs/3600000/"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOverlayIsDrawnWhileTheTimelinePassesItsTime() {
        // The seed's overlay of Entrance lies 44 min before the server's start, shown 5 s either side
        long overlayDate = System.currentTimeMillis() - 44 * 60000;
        logIn("operator@example.com", "operator-pass");
        Intent intent = new Intent(context, PlayerActivity.class)
                .putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, ENTRANCE)
                .putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, Csts.MediaType.EVENT)
                .putExtra("eventDateMillis", overlayDate - 8000);
        // No controller is kept, because this test never drives the lifecycle.
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ImageView overlay = (ImageView) view(R.id.overlayImageView);

        waitFor("the overlay", () -> overlay.getVisibility() == View.VISIBLE);
        // The server was asked for this overlay before it was shown.
        assertFalse(calls("overlay overlay=9001").isEmpty());
        // The cast requires the shown drawable to be a BitmapDrawable; the check needs at least
        // one fully opaque pixel.
        assertTrue("the seed's rectangle is drawn", hasOpaquePixel(((BitmapDrawable) overlay.getDrawable()).getBitmap()));
        // Once playback passes the window, the overlay must hide again without any action.
        waitFor("the overlay's end", () -> overlay.getVisibility() != View.VISIBLE);
    }

    /**
     * Scans column by column and returns at the first pixel with alpha 255; an empty bitmap, or
     * one with only translucent pixels, gives false.
     */
    private static boolean hasOpaquePixel(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    return true;
                }
            }
        }
        return false;
    }
}
