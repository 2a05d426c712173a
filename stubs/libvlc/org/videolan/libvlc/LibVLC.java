// Stands in for libvlc. No media is decoded: it keeps the player's state (MRL, playing or paused,
// time, volume, surface) and posts the events a playing stream would give, on the main thread,
// EndReached included once a recorded stream has played its whole span.
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

public class LibVLC {

    // Interval of the PositionChanged events while playing.
    private static final long POSITION_PERIOD_MS = 1000;

    // Video size reported once a surface is attached.
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private static LibVLC instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable positionTick = new Runnable() {
        @Override
        public void run() {
            if (length >= 0 && getTime() >= length) {
                halt();
                time = length;
                EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
                return;
            }
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPositionChanged);
            mainHandler.postDelayed(this, POSITION_PERIOD_MS);
        }
    };

    private MediaList mediaList = new MediaList();
    private String mrl;
    // Milliseconds the MRL lasts, -1 for a stream without end (live).
    private long length = -1;
    private boolean playing;
    // Milliseconds played before playStart.
    private long time;
    // Uptime at which playback last started or was set to a time.
    private long playStart;
    private int volume = 100;
    private Surface surface;
    private IVideoPlayer videoPlayer;
    private int hardwareAcceleration;
    private boolean verboseMode;
    private boolean rtspOverHttp;
    private int rtspOverHttpPort;
    private long seekPositionForDirectAccess;

    private LibVLC() {
    }

    public static LibVLC getInstance() throws LibVlcException {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    // Drops the current media without an event and starts again with an empty media list.
    public static void restart(Context context) {
        if (instance != null) {
            instance.halt();
            instance.mrl = null;
            instance.time = 0;
            instance.mediaList = new MediaList();
        }
    }

    public void setHardwareAcceleration(int hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }

    public void setVerboseMode(boolean verboseMode) {
        this.verboseMode = verboseMode;
    }

    public void enableRtspOverHttp(boolean rtspOverHttp) {
        this.rtspOverHttp = rtspOverHttp;
    }

    public void setRtspOverHttpPort(int rtspOverHttpPort) {
        this.rtspOverHttpPort = rtspOverHttpPort;
    }

    // Kept for the next stream; as nothing is decoded it does not move getTime().
    public void setSeekPositionForDirectAccess(long seekPositionForDirectAccess) {
        this.seekPositionForDirectAccess = seekPositionForDirectAccess;
    }

    // Keeps the surface and, once the caller has finished its set-up, reports the video size.
    public void attachSurface(Surface surface, final IVideoPlayer videoPlayer) {
        this.surface = surface;
        this.videoPlayer = videoPlayer;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LibVLC.this.videoPlayer == videoPlayer) {
                    // Always 1280x720 with square pixels, whatever the MRL; libvlc reports the
                    // decoded video's size.
                    videoPlayer.setSurfaceSize(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                }
            }
        });
    }

    public void detachSurface() {
        surface = null;
        videoPlayer = null;
    }

    // No audio output is opened, so there is none to close.
    public void closeAout() {
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    // Starts the MRL from 0: Playing then PositionChanged every second (until EndReached for a
    // recorded span), or EncounteredError for an MRL other than rtsp, http or https.
    public void playMRL(String mrl) {
        halt();
        this.mrl = mrl;
        length = length(mrl);
        time = 0;
        mediaList.clear();
        mediaList.add(mrl);
        play();
    }

    // Resumes the current MRL.
    public void play() {
        if (mrl == null || playing) {
            return;
        }
        String scheme = Uri.parse(mrl).getScheme();
        // Only rtsp, http and https play here; libvlc also opens files and other schemes.
        if ("rtsp".equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
            playing = true;
            playStart = SystemClock.uptimeMillis();
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
            mainHandler.postDelayed(positionTick, POSITION_PERIOD_MS);
        } else {
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
        }
    }

    public void pause() {
        halt();
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
    }

    public void stop() {
        halt();
        time = 0;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    // Milliseconds played since the start, plus any setTime.
    public long getTime() {
        if (playing) {
            return time + SystemClock.uptimeMillis() - playStart;
        }
        return time;
    }

    public void setTime(long time) {
        // Moves the clock only: no media position changes and no event is sent, unlike a libvlc
        // seek.
        this.time = time;
        playStart = SystemClock.uptimeMillis();
    }

    public void setVolume(int volume) {
        // Kept only; no audio is produced here, so the level changes nothing, unlike libvlc.
        this.volume = volume;
    }

    // A recorded stream's MRL carries its span as begin and end (epoch ms) query parameters.
    private static long length(String mrl) {
        Uri uri = Uri.parse(mrl);
        if (!uri.isHierarchical()) {
            return -1;
        }
        String begin = uri.getQueryParameter("begin");
        String end = uri.getQueryParameter("end");
        if (begin == null || end == null) {
            return -1;
        }
        return Long.parseLong(end) - Long.parseLong(begin);
    }

    // Stops the PositionChanged events and keeps the time played so far.
    private void halt() {
        time = getTime();
        playing = false;
        mainHandler.removeCallbacks(positionTick);
    }
}
