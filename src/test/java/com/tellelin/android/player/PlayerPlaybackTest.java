/*
 * Drives PlayerActivity through an ActivityController kept in a field, so each test can pause,
 * resume or destroy the same player it opened. Helpers open the player with a media type and
 * extras. They poll LibVLC and the two overlay screens until video shows, and they read the played
 * time back by parsing the timeline's label. Server requests are counted by log prefix. Timeline
 * drags are built as touch events that move the wanted time scaled by the screen width over the
 * span shown. holdBackgroundCalls and releaseHeld bracket the steps where a server answer must
 * come after a given lifecycle point.
 */
package com.tellelin.android.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.responda113.android.R;
import com.tellelin.android.VmsTestBase;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.home.GetRecordListListener;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.player.timeline.TimelineRecordView;
import com.tellelin.android.settings.PreferencesManager;
import com.tellelin.android.soap.service.RecordServiceImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Player jobs of playing video: live view, playback from the timeline, record and event playback,
 * start/stop recording and mute, against the stand-in server and the libvlc stand-in.
 */
public class PlayerPlaybackTest extends VmsTestBase {

    /**
     * HOUR is derived from MINUTE: 60 × 60 000 = 3 600 000 ms.
     */
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1), HOUR = 60 * MINUTE;

    /**
     * Kept next to the activity so lifecycle steps can be driven after the player is open.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    /** Opens the player as the home screen does, with these extras. */
    private void openPlayer(Csts.MediaType mediaType, Intent extras) {
        // The media type is put after the copied extras, so it overrides any extra in them with
        // the same name.
        Intent intent = new Intent(context, PlayerActivity.class).putExtras(extras)
                .putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, mediaType);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
    }

    /** Opens the live view of a camera, as a click in the camera list does, and waits for its video. */
    private void openCamera(long cameraId) {
        logIn("operator@example.com", "operator-pass");
        openPlayer(Csts.MediaType.CAMERA, new Intent().putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, cameraId));
        waitForVideo();
    }

    /** Waits until the player plays and the loading and no-stream screens are gone. */
    private void waitForVideo() {
        // Playing alone is not enough: both the no-record screen and the loading indicator must be
        // hidden as well.
        waitFor("the video", () -> vlc().isPlaying()
                && view(R.id.no_record_available_screen).getVisibility() == View.GONE
                && view(R.id.loadingIndicator).getVisibility() == View.GONE);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private static LibVLC vlc() {
        // A failure to get the library instance fails the test as an AssertionError, so callers
        // and the waitFor lambdas need no throws clause.
        try {
            return LibVLC.getInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private int drawable(int id) {
        // Drawables are compared by the resource id Robolectric's shadow recorded when it created
        // them.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private long logCount(String prefix) {
        // Matches by prefix, so "getLiveStream camera=1" also counts lines that carry more
        // parameters, such as comType.
        return server.log().stream().filter(line -> line.startsWith(prefix)).count();
    }

    /** The time the timeline shows as played. */
    private long shownTime() throws Exception {
        String text = ((TextView) view(R.id.timeline_play_time_TV)).getText().toString();
        // Parsed in the default time zone; the label only resolves to whole seconds, so callers
        // compare with a tolerance.
        return new SimpleDateFormat("HH:mm:ss dd.MM.yyyy").parse(text).getTime();
    }

    /**
     * Drags the timeline, which shows that span across the screen, from the screen's middle by
     * that many milliseconds into the past, in that many moves.
     */
    private void dragTimelineBack(long millis, long span, int moves) {
        View timeline = view(R.id.timeline_RL);
        // Width of the visible timeline area, which shows span milliseconds across.
        float width = player.findViewById(R.id.timeline_layout).getWidth();
        // Example: a 60-minute drag on a 2-hour span moves half the width, which is 540 px on a
        // 1080 px screen; a positive dx moves the finger right.
        float dx = millis * width / span;
        // The start point is the screen's middle in the timeline view's own coordinates, which are
        // shifted by the view's left margin.
        float x = width / 2 - ((ViewGroup.MarginLayoutParams) timeline.getLayoutParams()).leftMargin;
        long now = SystemClock.uptimeMillis();
        // Every event of the gesture shares one down time, with event times 100 ms apart and y
        // fixed at 10 px.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= moves; i++) {
            // Splits dx into equal steps; with 4 moves of 540 px, each step adds 135 px and the
            // last one ends where a single move would.
            timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE, x + dx * i / moves, 10, 0));
        }
        // The up event lands at x + dx as well, so releasing adds no further movement.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * (moves + 1), MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    /** The user's records, as the record list gets them. */
    private ArrayList<RecordDTO> records() {
        // The holder lets the callback pass its list out of the anonymous class; the first list
        // delivered is returned.
        final ArrayList<ArrayList<RecordDTO>> result = new ArrayList<>();
        new RecordServiceImpl().getRecords(UserManager.getInstance(context).getCurrentUser(), new GetRecordListListener() {
            @Override
            public void handleRecordsList(ArrayList<RecordDTO> listRecords) {
                result.add(listRecords);
            }

            @Override
            public void handleRecordsListForOrganizationsByLimit(ArrayList<RecordDTO> listRecords) {
            }
        });
        waitFor("the record list", () -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void liveViewPlaysTheLiveStreamOverTheRecordedTimeline() {
        // Direct access on the local network: the server answers with a LAN stream
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PreferencesManager.KEY_DIRECT_ACCESS_TYPE, "LAN").commit();
        // openCamera logs in first and then opens the live view.
        openCamera(1);

        // One camera lookup and one live-stream request, the latter carrying the LAN access type
        // stored just above.
        assertEquals(1, logCount("camera camera=1"));
        assertEquals(1, logCount("getLiveStream camera=1 comType=LAN"));
        assertEquals(R.drawable.ic_via_lan, drawable(R.id.timeline_com_type_btn));
        assertTrue(((ToggleButton) view(R.id.go_live_BT)).isChecked());
        ViewGroup timeline = (ViewGroup) view(R.id.timeline_RL);
        // The timeline's records come in their own answer, which may follow the video's
        waitFor("records on the timeline", () -> {
            int records = 0;
            for (int i = 0; i < timeline.getChildCount(); i++) {
                // Only TimelineRecordView children count; other children of the timeline layout
                // are skipped.
                records += timeline.getChildAt(i) instanceof TimelineRecordView ? 1 : 0;
            }
            return records >= 2;
        });
    }

    @Test
    public void timelineDragPlaysTheRecordThereShowsTheGapAndGoesBackLive() throws Exception {
        openCamera(1);

        // An hour ago the camera recorded permanently
        long target = System.currentTimeMillis() - 60 * MINUTE;
        // With 2 h shown across the screen, a 60-minute drag moves the finger half the width, from
        // the middle to the right edge.
        dragTimelineBack(60 * MINUTE, 2 * HOUR, 1);
        // Leaving the live view makes the player ask for a permanent-record URL at that time.
        waitFor("the permanent record there", () -> logCount("getPlayBackPermanentRecordUrl camera=1") == 1);
        waitForVideo();
        assertFalse(((ToggleButton) view(R.id.go_live_BT)).isChecked());
        // The five-minute tolerance absorbs pixel rounding and the time that passes between
        // computing the target and the drag.
        assertEquals("the time dragged to", target, shownTime(), 5 * MINUTE);

        // 4 h 45 min ago lies in the recording's gap
        dragTimelineBack(225 * MINUTE, 2 * HOUR, 1);
        waitFor("the no-record screen", () -> view(R.id.no_record_available_screen).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.no_record_available),
                ((TextView) view(R.id.no_record_available_textview)).getText().toString());
        assertFalse(vlc().isPlaying());
        // The total stays at one, so the gap must be found without a further permanent-record URL
        // request.
        assertEquals(1, logCount("getPlayBackPermanentRecordUrl"));

        view(R.id.go_live_BT).performClick();
        // Going live again adds a second live-stream request for the camera.
        waitFor("the live stream again", () -> logCount("getLiveStream camera=1") == 2);
        waitForVideo();
        assertTrue(((ToggleButton) view(R.id.go_live_BT)).isChecked());
        assertEquals("the time now", System.currentTimeMillis(), shownTime(), 5 * MINUTE);
    }

    @Test
    public void theLiveViewResumedWithoutNetworkStaysStopped() {
        openCamera(1);
        // Pausing first and then dropping the active network means the resume finds no connection.
        controller.pause();
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        controller.resume();
        // Runs whatever the resume posted before checking that nothing plays.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vlc().isPlaying());
    }

    @Test
    public void aTimelineDragInSeveralMovesFollowsTheFinger() throws Exception {
        openCamera(1);

        long target = System.currentTimeMillis() - 60 * MINUTE;
        // The same 60-minute drag split into four moves must land on the same time as a single
        // move.
        dragTimelineBack(60 * MINUTE, 2 * HOUR, 4);
        waitFor("the permanent record there", () -> logCount("getPlayBackPermanentRecordUrl camera=1") == 1);
        waitForVideo();
        assertEquals("the time dragged to", target, shownTime(), 5 * MINUTE);
    }

    @Test
    public void playPauseTogglesThePlayer() {
        openCamera(1);

        view(R.id.play_pause_BT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vlc().isPlaying());
        assertEquals(R.drawable.ic_play, drawable(R.id.play_pause_BT));

        view(R.id.play_pause_BT).performClick();
        // Resuming is polled for the pause icon rather than idled once as the pause was.
        waitFor("the pause icon", () -> drawable(R.id.play_pause_BT) == R.drawable.ic_pause);
        assertTrue(vlc().isPlaying());
    }

    @Test
    public void recordPlaybackPlaysTheNextChunkAtTheEndOfOne() throws Exception {
        logIn("operator@example.com", "operator-pass");
        RecordDTO record = null;
        for (RecordDTO each : records()) {
            // Keeps the last record with id 1001, or null if none matches, which the next
            // assertion rejects.
            record = "1001".equals(each.getRecordId()) ? each : record;
        }
        assertNotNull(record);
        openPlayer(Csts.MediaType.RECORD, new Intent().putExtra(PlayerActivity.BUNDLE_TAG_RECORDDTO, record));
        waitForVideo();
        assertEquals(1, logCount("getRecordChunks record=1001"));
        assertEquals(1, logCount("getChunkStream record=1001"));
        // Playback starts at the record's begin, within 2 s.
        assertEquals(record.getBeginDate().getTime(), shownTime(), 2000);
        // The toolbar's record button is hidden while a record plays.
        assertEquals(View.GONE, view(R.id.player_toolbar_record_btn).getVisibility());

        // The record's first chunk ends at the next 10-minute boundary: the player reports its end
        for (int second = 0; second < 700 && vlc().isPlaying() && logCount("getChunkStream record=1001") < 2; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitFor("the next chunk", () -> logCount("getChunkStream record=1001") == 2);
        waitForVideo();
        // Next 10-minute boundary after the begin: for a begin 23 min past the hour, 23 / 10
        // floors to 2, plus 1 is 3, so the boundary is 30 min past.
        long nextChunk = (record.getBeginDate().getTime() / (10 * MINUTE) + 1) * 10 * MINUTE;
        assertEquals(nextChunk, shownTime(), 3000);
    }

    @Test
    public void aDragToTheRecordsOtherChunkPlaysThatChunkOfTheRecord() throws Exception {
        logIn("operator@example.com", "operator-pass");
        RecordDTO record = null;
        for (RecordDTO each : records()) {
            record = "1001".equals(each.getRecordId()) ? each : record;
        }
        // The camera answers once the player's screen is laid out, which the timeline's scale needs
        holdBackgroundCalls();
        openPlayer(Csts.MediaType.RECORD, new Intent().putExtra(PlayerActivity.BUNDLE_TAG_RECORDDTO, record));
        // Released after setup, so the held calls are answered only once the screen is laid out.
        releaseHeld();
        waitForVideo();
        long begin = record.getBeginDate().getTime(), end = record.getEndDate().getTime();
        // The same boundary rule as in the chunk test marks the end of the first chunk.
        long boundary = (begin / (10 * MINUTE) + 1) * 10 * MINUTE;
        // Aims at the midpoint of the second chunk, between the boundary and the record's end.
        long target = (boundary + end) / 2;
        if (end - boundary < MINUTE) {
            // The second chunk is too short to aim at: play into it, then seek back into the first
            for (int second = 0; second < 700 && logCount("getChunkStream record=1001") < 2; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            waitForVideo();
            // Once playing in the second chunk, the first chunk's midpoint becomes the target
            // instead.
            target = (begin + boundary) / 2;
        }
        // Counted after any loop above, so the wait below looks for exactly one new chunk request,
        // the one caused by the drag.
        long streams = logCount("getChunkStream record=1001");
        // A target later than the shown time gives a negative distance, which drags the finger the
        // other way; the record's whole length is used as the span across the screen.
        dragTimelineBack(shownTime() - target, end - begin, 1);
        waitFor("the record's chunk", () -> logCount("getChunkStream record=1001") == streams + 1);
        waitForVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No permanent-record request is made: a drag inside the record stays on the record's
        // chunks.
        assertEquals(0, logCount("getPlayBackPermanentRecordUrl"));
        assertEquals(target, shownTime(), 5000);
    }

    @Test
    public void eventPlaybackPlaysTheRecordingAtTheEvent() throws Exception {
        logIn("operator@example.com", "operator-pass");
        long event = 0;
        for (RecordDTO each : records()) {
            if ("1001".equals(each.getRecordId())) {
                // The first event of record 1001 gives the time to play at.
                event = each.getEvents().get(0).getEventDate().getTime();
            }
        }
        openPlayer(Csts.MediaType.EVENT, new Intent().putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, 1L)
                .putExtra("eventDateMillis", event));
        waitFor("the recording at the event", () -> logCount("getPlayBackPermanentRecordUrl camera=1") == 1);
        waitForVideo();
        // Event playback never asks for the live stream.
        assertEquals(0, logCount("getLiveStream"));
        assertEquals(event, shownTime(), 10000);
        // As with record playback, the toolbar's record button is hidden.
        assertEquals(View.GONE, view(R.id.player_toolbar_record_btn).getVisibility());
    }

    @Test
    public void anEventWhoseCameraAnswersAfterThePlayerStoppedIsLookedUp() throws Exception {
        logIn("operator@example.com", "operator-pass");
        holdBackgroundCalls();
        openPlayer(Csts.MediaType.EVENT, new Intent().putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, 1L)
                .putExtra("eventDateMillis", System.currentTimeMillis() - 60 * MINUTE));
        // The user leaves the player before the camera's answer comes
        controller.pause().stop();
        // Releasing only after pause and stop makes the camera's answer arrive after the player
        // stopped, and the event lookup must still go on.
        releaseHeld();
        waitFor("the recording at the event", () -> logCount("getPlayBackPermanentRecordUrl camera=1") == 1);
        // Exactly one timeline request for the camera goes with the permanent-record lookup.
        assertEquals(1, logCount("getTimeline camera=1"));
    }

    @Test
    public void recordButtonStartsAndStopsARecordOfTheCamera() {
        openCamera(1);
        // Counted before recording, so the new record shows up as one more.
        int before = records().size();

        view(R.id.player_toolbar_record_btn).performClick();
        waitFor("the start toast", () -> context.getString(R.string.recording_started).equals(ShadowToast.getTextOfLatestToast()));
        // The server reports camera 1 as recording once the start toast appears.
        assertTrue(server.isRecording(1));
        assertEquals(R.drawable.ic_record_red, drawable(R.id.player_toolbar_record_btn));

        view(R.id.player_toolbar_record_btn).performClick();
        waitFor("the stop toast", () -> context.getString(R.string.recording_stopped).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.isRecording(1));
        assertEquals(R.drawable.ic_record_white, drawable(R.id.player_toolbar_record_btn));
        ArrayList<RecordDTO> after = records();
        assertEquals(before + 1, after.size());
        // The new record comes first in the list and belongs to camera "1".
        assertEquals("1", after.get(0).getCamera().getCameraId());
        // Its end lies within the last minute, so it is the record that was just stopped.
        assertTrue(after.get(0).getEndDate().getTime() > System.currentTimeMillis() - MINUTE);
    }

    @Test
    public void closingThePlayerWhileARecordStartsLeavesItRecording() throws Exception {
        openCamera(1);
        holdBackgroundCalls();
        // With background calls held, the start request stays unanswered until after the player is
        // destroyed.
        view(R.id.player_toolbar_record_btn).performClick();
        controller.pause().stop().destroy();
        releaseHeld();
        // The start request is still carried out after the player is gone.
        assertTrue(server.isRecording(1));
    }

    @Test
    public void muteButtonTogglesTheSound() {
        openCamera(1);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(View.VISIBLE, view(R.id.player_toolbar_mute_btn).getVisibility());
        // The player opens with the music stream muted.
        assertTrue("starts muted", audio.isStreamMute(AudioManager.STREAM_MUSIC));

        view(R.id.player_toolbar_mute_btn).performClick();
        // After unmuting, the button shows ic_mute_on_white; after muting again it shows
        // ic_mute_off_white.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_mute_on_white, drawable(R.id.player_toolbar_mute_btn));

        view(R.id.player_toolbar_mute_btn).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_mute_off_white, drawable(R.id.player_toolbar_mute_btn));
    }
}
