/*
 * Plays a camera's live stream or its recorded video through a media player manager, and draws a
 * draggable, pinch-zoomable timeline of records, event markers and time ticks under the picture.
 * The mode held in mediaType decides the flow: CAMERA shows live video plus a 12 hour history
 * window, RECORD plays one record's chunks, and EVENT opens history at an event time until the
 * first touch on the timeline turns it into CAMERA. Requests to the camera and record services
 * answer through the handle* callbacks, which store the chunk list and current chunk and pass a
 * URL to the player. The player's position callbacks then advance currentTimelineTime and shift
 * the timeline's left margin so the current time stays under the screen centre. A main-thread
 * Handler carries the periodic timeline refresh, the delayed seek after a drag and the one-second
 * "move without stream" ticker, and onStop and onDetach cancel them.
 */
package com.tellelin.android.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.responda113.android.R;
import com.tellelin.android.csts.Csts.CommunicationType;
import com.tellelin.android.csts.Csts.MediaType;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.LiveStreamDTO;
import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.data.PeopleCounterHistoryTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.data.RecordEventDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.data.TimelineDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.data.enums.OutputType;
import com.tellelin.android.exceptions.StreamingParamsNotFoundException;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkConnectivityManager;
import com.tellelin.android.player.managers.DirectAccessManager;
import com.tellelin.android.player.managers.HeatmapManager;
import com.tellelin.android.player.managers.MediaPlayerManager;
import com.tellelin.android.player.managers.PlayerToolbarManager;
import com.tellelin.android.player.managers.TimerManager;
import com.tellelin.android.player.managers.VPAudioManager;
import com.tellelin.android.player.managers.VideoPlayerManager;
import com.tellelin.android.player.peopleCounter.PeopleCounterManager;
import com.tellelin.android.player.pushtotalk.PushToTalkManager;
import com.tellelin.android.player.timeline.TimeTickView;
import com.tellelin.android.player.timeline.TimelineEventMarkerView;
import com.tellelin.android.player.timeline.TimelineRecordView;
import com.tellelin.android.ptz.PTZManager;
import com.tellelin.android.settings.PreferencesManager;
import com.tellelin.android.soap.service.CameraService;
import com.tellelin.android.soap.service.CameraServiceImpl;
import com.tellelin.android.soap.service.RecordService;
import com.tellelin.android.soap.service.RecordServiceImpl;
import com.tellelin.android.soap.service.StreamingParamsManagerService;
import com.tellelin.android.soap.service.StreamingParamsManagerServiceImpl;
import com.tellelin.android.util.DateHelper;
import com.tellelin.android.util.VPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;

/**
 * Acts as the click, touch and seek bar listener for its own views, as the callback target of the
 * camera and record services, and as the video surface callback. The host activity must implement
 * PlayerFragmentListener, or onAttach throws.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, CameraServiceListener, OnSingleTapListener, RecordServiceListener,
        IVideoPlayer {

    String TAG_LOGS = PlayerFragment.class.getSimpleName();

    /**
     * Event time in epoch milliseconds for EVENT mode; -1 means no event. initializePlayer(long,
     * long) sets it, and a touch on the timeline in EVENT mode resets it to -1.
     */
    long eventDateMillis = -1;

    /**
     * Host activity, set in onAttach and cleared in onDetach. Several methods treat null as
     * "detached" and skip UI work or service callbacks.
     */
    private PlayerFragmentListener activityCallback;

    /**
     * Guards loadPlayer against starting a second stream load while one is pending. The stream
     * callbacks, showNoNetworkAlert and onStop clear it.
     */
    private boolean isLoadingStream;
    /**
     * True while the timeline advances on its own one-second ticker because no video plays at the
     * current time; the play/pause button then starts or stops that ticker instead of the player.
     */
    private boolean isTimelineMovingWithoutStream;
    /**
     * Makes the first-frame UI reset in playerPositionChanged run once per new stream; the stream
     * callbacks and setViewPlay/setViewPause set it back to false.
     */
    private boolean playerPostionAlreadyChanged;
    /**
     * Allows one timeline reload at a time from a drag; handleTimeLine clears it when the answer
     * arrives.
     */
    private boolean isReloadingTimeline;

    private VideoPlayerManager videoPlayerManager;
    private DirectAccessManager directAccessManager;
    private PreferencesManager preferencesManager;
    private VPAudioManager audioManager;
    PushToTalkManager pushToTalkManager;
    private TimerManager timerManager;
    private PTZManager ptzManager;
    private PlayerToolbarManager playerToolbarManager;
    private HeatmapManager heatmapManager;
    private PeopleCounterManager peopleCounterManager;


    private LinearLayout peopleCounterWebviewContainer;
    private WebView peopleCounterWebView;

    private LinearLayout peopleCounterOverlay;
    private TextView pcInTextView;
    private TextView pcOututTextView;

    private RelativeLayout noStreamAvailableScreen;
    private TextView noStreamAvailableTextView;

    private ProgressBar loadingIndicator;
    private View blackScreen;

    private int fragmentWidth;
    private int fragmentHeight;

    /**
     * Chunks of the record being played, in the order the service returned them; playNextChunk
     * walks this list by index and playSeekedTime searches it.
     */
    private ArrayList<ChunkDTO> chunks;

    private RecordDTO recordDTO;

    /**
     * URL answer for currentChunk. When it carries a begin date, updateTimeLinePlayerTime counts
     * the player time from that date instead of the chunk start.
     */
    private RecordUrlDTO currentUrl;

    /**
     * Supported streaming protocols
     */
    private final String[] protocols = {CameraService.PROTOCOL_RTSP, CameraService.PROTOCOL_HTTP};

    /**
     * Camera being shown; set by loadPlayer. onResume does nothing until it is set.
     */
    CameraTO camera;
    /**
     * Created in onViewCreated with this fragment as its listener; taps it confirms reach
     * onSingleTapConfirmed.
     */
    SingleTapDetector singleTapDetector;
    /**
     * Video size reported through setSize; passed to the PTZ manager and used by displayOverlay to
     * scale overlay coordinates.
     */
    int mVideoHeight;
    int mVideoWidth;

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    /**
     * Last timeline answer. While it is null, findRecordAtPosition has no records to search and
     * only moves the timeline without a stream.
     */
    private TimelineDTO timelineDTO;
    /**
     * Delayed seek posted after a drag ends in CAMERA mode; a new touch down cancels it.
     */
    private Runnable timelineDelayRunnable;
    /**
     * Main-thread Handler for every timeline runnable; created in onAttach and nulled in onDetach,
     * so runnables that re-post check it for null first.
     */
    private Handler timelineHandler;
    /**
     * Periodic timeline refresh. onResume creates a self-reposting one, and handleTimeLine
     * replaces it with a one-shot one that each answer schedules again.
     */
    private Runnable timelineUpdateRunnable;
    /**
     * One-second ticker that advances the timeline while no stream is playing; at most one exists
     * because every start removes the previous one.
     */
    private Runnable timelineMoveWithoutStreamRunnable;

    private ImageButton recordBtn;
    private ImageButton triggerOutputBtn;
    private ImageButton pttTriggerOutputBtn;
    private ImageButton ptzBtn;
    private ImageButton muteBtn;
    private ImageButton closeBtn;
    private ImageButton pushToTalkBtn;
    private ImageButton heatmapBtn;
    private ImageButton peopleCounterBtn;

    /**
     * Once true, createPlayerManager asks for alternative streaming parameters and play(String)
     * recreates the player first. This class sets it back to false only in onViewCreated.
     */
    private boolean playWithOtherParams;

    /**
     * Visible span used when no zoom has been applied yet in CAMERA and EVENT mode.
     */
    private static final long DEFAULT_TIMELINE_VISIBLE_WIDTH_IN_MILLIS = TimeUnit.HOURS.toMillis(2);

    ImageView overlayImageView;

    NetworkImageView heatmapImageView;

    /**
     * Screen width in pixels that the timeline maps time onto; starts at 1 and is replaced by the
     * view width in setDisplayMetrics.
     */
    private float displayWidth = 1;
    /**
     * Copy of displayWidth made by setDisplayMetrics; setupTimeline adds it to the width of the
     * history so the timeline can scroll half a screen past either end.
     */
    private static float futureWidth;
    /**
     * Milliseconds shown across one screen width; 0 means not yet set. Pinch zoom changes it
     * within MINIMUM_TIMELINE_WIDTH_IN_MILLIS and MAXIMUM_TIMELINE_WIDTH_IN_MILLIS.
     */
    private float scaledTimelineVisibleWidthInMillis = 0;
    /**
     * Pixels per millisecond, displayWidth divided by the visible span. For example, 1080 px
     * showing 2 h (7,200,000 ms) gives 0.00015, so one hour covers 540 px.
     */
    private double msToPixelFactor = 1;


    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    SimpleDateFormat playTimeFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");

    /**
     * The tick views currently on the timeline, kept sorted by time so that getFirst and getLast
     * are the earliest and latest ticks during recycling.
     */
    private LinkedList<TimeTickView> timeTickViewArrayList = new LinkedList<TimeTickView>();

    /**
     * Time range of the loaded timeline; the left margin and every record, event and tick position
     * are measured from timelineBeginDate.
     */
    private Date timelineBeginDate;
    private Date timelineEndDate;
    /**
     * Playback position saved in onPause, because onStop's releasePlayer clears
     * currentTimelineTime; onResume seeks back to it.
     */
    private Date savedCurrentTimelineTime;
    Date currentTimelineTime;
    /**
     * X of the previous touch event during a drag; each move shifts the timeline by the difference
     * and then stores the new x.
     */
    private float xDownStart;
    /**
     * Visible span when the second finger went down; pinch scales are applied to this value, not
     * to the current one.
     */
    private float zoomStartWidth;

    /**
     * Touch state of the timeline: NONE, DRAG after one finger goes down, PINCH after a second
     * finger goes down.
     */
    private int touch_mode = ZOOM_MODE_NONE;
    private static final int ZOOM_MODE_NONE = 0;
    private static final int ZOOM_MODE_DRAG = 1;
    private static final int ZOOM_MODE_PINCH = 2;
    /**
     * Finger spacing at the start of the pinch; the zoom scale is the current spacing divided by
     * this.
     */
    private float oldDist;
    /**
     * Spacing at the last applied zoom step; a new step is applied only when the spacing has
     * changed by more than 20 px since then.
     */
    private float oldMoveDist;

    public static final int VIDEO_SIZE_CHANGED = -1;

    public static final long ONE_MINUTE_IN_MILLIS = TimeUnit.MINUTES.toMillis(1);
    public static final long FIVE_MINUTES_IN_MILLIS = TimeUnit.MINUTES.toMillis(5);
    public static final long THIRTY_MINUTES_IN_MILLIS = TimeUnit.MINUTES.toMillis(30);
    public static final long ONE_HOUR_IN_MILLIS = TimeUnit.HOURS.toMillis(1);
    public static final long TWO_HOURS_IN_MILLIS = TimeUnit.HOURS.toMillis(2);
    public static final long FOUR_HOURS_IN_MILLIS = TimeUnit.HOURS.toMillis(4);
    public static final long SIX_HOURS_IN_MILLIS = TimeUnit.HOURS.toMillis(6);
    public static final long TWELVE_HOURS_IN_MILLIS = TimeUnit.HOURS.toMillis(12);
    public static final long TWENTYFOUR_HOURS_IN_MILLIS = TimeUnit.HOURS.toMillis(24);
    public static final long FIFTEEN_SECONDS_IN_MILLIS = TimeUnit.SECONDS.toMillis(15);
    public static final long THIRTY_SECONDS_IN_MILLIS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Pinch zoom bounds: a screen width shows between 2 minutes and 24 hours.
     */
    private static final long MINIMUM_TIMELINE_WIDTH_IN_MILLIS = TimeUnit.MINUTES.toMillis(2);
    private static final long MAXIMUM_TIMELINE_WIDTH_IN_MILLIS = TimeUnit.HOURS.toMillis(24);
    /**
     * Length of each timeline window requested from the service in CAMERA mode and by the drag
     * reloads.
     */
    private static final long DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS = TWELVE_HOURS_IN_MILLIS;
    /**
     * Period of the no-stream ticker, which also adds 1000 ms to the timeline time on each run, so
     * the timeline keeps real-time speed.
     */
    private static final long TIMELINE_MOVE_TIME_VALUE = TimeUnit.SECONDS.toMillis(1);

    /**
     * 60,000 ms divided by 60, which is 1000 ms.
     */
    private static final long TIMELINE_MOVE_TIME = ONE_MINUTE_IN_MILLIS / 60;

    /**
     * Delay between timeline refreshes, 30,000 ms.
     */
    private static final long TIMELINE_UPDATE_TIME = THIRTY_SECONDS_IN_MILLIS;
    /**
     * Half of TIMELINE_MOVE_TIME, 500 ms: how long after a drag ends the seek starts, so a quick
     * new drag can still cancel it.
     */
    private static final long TIMELINE_LOAD_DELAY_TIME = TIMELINE_MOVE_TIME / 2;
    /**
     * Number of tick views createTimeTickViews places; recycling moves these views instead of
     * creating new ones.
     */
    public static final int DEFAULT_NUMBER_OF_TIMETICKS = 20;

    ImageView pttImageView;
    FloatingActionButton startMicroBtn;
    private RelativeLayout pushToTalkContainer;

    private Toolbar toolbar;

    /**
     * Push-to-talk mode; blocks toggling the timeline and stops setTimelineLive from showing the
     * record and PTZ buttons.
     */
    private boolean isPushToTalkActivated;
    private boolean isHeatmapActivated;
    private boolean isPeopleCounterActivated;
    /**
     * True while live people counter values are shown in the overlay text views.
     */
    private boolean isLivePeopleCounterActivated;
    /**
     * Set by a click on an event marker so findRecordAtPosition uses the search that looks up to 5
     * seconds before the event.
     */
    private boolean isEventRecord;
    /**
     * EVENT mode flag: while true, each timeline answer moves to eventDateMillis and searches a
     * record there using the 5-seconds-before search.
     */
    private boolean isNotificationRecord;

    /**
     * Parent of the whole timeline area, faded in and out as one by the toggle, people counter and
     * push-to-talk code.
     */
    private RelativeLayout timelineContainer;
    /**
     * Child 0 of timelineRL is kept when the timeline is rebuilt; records, markers and ticks are
     * added after it and removed from index 1 on.
     */
    private RelativeLayout timelineOverlayRL;
    private RelativeLayout timelineRL;
    TextView timelinePlayTimeTV;
    private RelativeLayout seekTimeWindowRL;
    private TextView seekTimeTimeTV;
    private TextView seekTimeDateTV;
    private SeekBar seekBar;
    private ImageButton timelinePlayPauseBT;
    private ToggleButton timelineGoLiveBT;
    private ImageButton comTypeButton;

    /**
     * Shared 500 ms fades set on several views at once; calling startNow on them restarts the
     * animation for every view that holds it.
     */
    private Animation fadeOut = new AlphaAnimation(1, 0);
    private Animation fadeIn = new AlphaAnimation(0, 1);
    Animation recordingAnim = new AlphaAnimation(0, 1);

    /**
     * Video player manager, in charge of creating and managing the player used to
     * show the video on the screen.
     */
    private MediaPlayerManager playerManager;

    /**
     * Singleton managers are fetched with the application context in onViewCreated.
     */
    UserManager userManager;
    private ChunkDTO currentChunk;
    private MediaType mediaType;
    private RecordService recordService;
    private CameraService cameraService;
    private StreamingParamsManagerService streamingParamsManager;
    /**
     * False until the first timeline answer; until then the no-stream screen shows the "player is
     * loading" text instead of a no-stream message.
     */
    private boolean isTimelineInitialized;

    /**
     * Communication type forced for the direct access
     */
    private CommunicationType forceDirectAccessType;

    /**
     * Besides the cast, the fragment retains its instance, so fields such as camera, mediaType and
     * the Handler outlive a configuration change; the Handler is only created when none exists.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG_LOGS, "onAttach");
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            activityCallback = (PlayerFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("ClassCastException: Activity must implement PlayerFragmentListener!");
        }

        this.setRetainInstance(true);

        if (timelineHandler == null) {
            timelineHandler = new Handler();
        }

    }

    /**
     * Removes every pending runnable and message of the Handler before dropping it, so no timeline
     * refresh or ticker runs against a detached fragment.
     */
    @Override
    public void onDetach() {
        Log.d(TAG_LOGS, "onDetach");
        activityCallback = null;
        if (timelineHandler != null) {
            timelineHandler.removeCallbacksAndMessages(null);
            timelineHandler = null;
        }
        super.onDetach();
    }

    /**
     * Inflates the container layout; all lookups of its views happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG_LOGS, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_video_container, container, false);
    }

    /**
     * Creates the managers and services and binds every view. createPlayerManager reads
     * streamingParamsManager and surfaceHolder, both set here, so initializePlayer needs this
     * method to have run first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG_LOGS, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        this.ptzManager = PTZManager.getInstance(getActivity().getApplicationContext());
        this.userManager = UserManager.getInstance(getActivity().getApplicationContext());
        this.preferencesManager = PreferencesManager.getInstance(getActivity().getApplicationContext());
        this.videoPlayerManager = VideoPlayerManager.getInstance(getActivity().getApplicationContext());
        this.directAccessManager = DirectAccessManager.getInstance(getActivity().getApplicationContext());
        this.audioManager = VPAudioManager.getInstance(getActivity().getApplicationContext());
        pushToTalkManager = PushToTalkManager.getInstance(getActivity().getApplicationContext());
        // Heatmap and people counter managers are built per fragment with a reference back to it,
        // and the toolbar manager receives both to handle the heatmap and people counter buttons.
        this.heatmapManager = new HeatmapManager(this);
        this.peopleCounterManager = new PeopleCounterManager(this);
        this.playerToolbarManager = new PlayerToolbarManager(this, heatmapManager, peopleCounterManager);
        this.timerManager = TimerManager.getInstance(this);

        cameraService = new CameraServiceImpl();
        recordService = new RecordServiceImpl();

        this.singleTapDetector = new SingleTapDetector(getActivity().getApplicationContext(), this);

        // Fades last 500 ms, the same as the animations built in toggleShowTimeline.
        fadeOut.setDuration(500);
        fadeIn.setDuration(500);

        surfaceView = (SurfaceView) view.findViewById(R.id.smartMediaPlayerSurface);

        // First surface tap handler: each ACTION_DOWN flips the static overlay and toolbar between
        // GONE and VISIBLE without animation. addSurfaceViewGestureHandler later replaces it with
        // one that animates the whole timeline container.
        surfaceView.setOnTouchListener(

                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes the whole gesture, so the surface receives the
                        // rest of the events.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            if (timelineOverlayRL.getVisibility() == View.GONE) {
                                timelineOverlayRL.setVisibility(View.VISIBLE);
                                toolbar.setVisibility(View.VISIBLE);
                            } else if (timelineOverlayRL.getVisibility() == View.VISIBLE) {
                                timelineOverlayRL.setVisibility(View.GONE);
                                toolbar.setVisibility(View.GONE);
                            }

                        }
                        return true;
                    }
                });

        surfaceHolder = surfaceView.getHolder();
        overlayImageView = (ImageView) view.findViewById(R.id.overlayImageView);
        overlayImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        heatmapImageView = (NetworkImageView) view.findViewById(R.id.heatmapImageView);
        heatmapImageView.setDefaultImageResId(R.drawable.ic_hourglass_white);

        pttImageView = (ImageView) view.findViewById(R.id.pttImageView);

        peopleCounterWebView = (WebView) view.findViewById(R.id.peopleCounterWebview);
        // The people counter page runs with JavaScript enabled and an empty cache; its client gets
        // this fragment and the people counter manager.
        peopleCounterWebView.getSettings().setJavaScriptEnabled(true);
        peopleCounterWebView.clearCache(true);
        peopleCounterWebView.setWebViewClient(new PlayerFragmentWebViewClient(this, peopleCounterManager));

        loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingIndicator);

        blackScreen = view.findViewById(R.id.black_screen);

        noStreamAvailableScreen = (RelativeLayout) view.findViewById(R.id.no_record_available_screen);
        noStreamAvailableTextView = (TextView) view.findViewById(R.id.no_record_available_textview);

        peopleCounterOverlay = (LinearLayout) view.findViewById(R.id.people_counter_overlay);

        peopleCounterWebviewContainer = (LinearLayout) view.findViewById(R.id.peopleCounterWebviewContainer);

        pushToTalkContainer = (RelativeLayout) view.findViewById(R.id.push_to_talk_container);

        startMicroBtn = (FloatingActionButton) view.findViewById(R.id.push_to_talk_btn);


        pcInTextView = (TextView) view.findViewById(R.id.people_counter_live_in_text_view);
        pcOututTextView = (TextView) view.findViewById(R.id.people_counter_live_out_text_view);

        // The fragment itself listens to the seek bar; see onProgressChanged and
        // onStartTrackingTouch.
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);


        // timelineRL is the wide strip that moves left and right through its leftMargin;
        // timelineOverlayRL and the play time text stay fixed.
        timelineContainer = (RelativeLayout) view.findViewById(R.id.timeline_layout);
        timelineRL = (RelativeLayout) view.findViewById(R.id.timeline_RL);
        timelineOverlayRL = (RelativeLayout) view.findViewById(R.id.static_timeline_overlay);
        timelinePlayTimeTV = (TextView) view.findViewById(R.id.timeline_play_time_TV);
        seekTimeWindowRL = (RelativeLayout) view.findViewById(R.id.seek_RL);
        seekTimeTimeTV = (TextView) view.findViewById(R.id.seek_time_TV);
        seekTimeDateTV = (TextView) view.findViewById(R.id.seek_date_TV);
        timelinePlayPauseBT = (ImageButton) view.findViewById(R.id.play_pause_BT);
        timelinePlayPauseBT.setOnClickListener(this);
        timelineGoLiveBT = (ToggleButton) view.findViewById(R.id.go_live_BT);
        timelineGoLiveBT.setOnClickListener(this);

        // All toolbar buttons share playerToolbarManager as click listener; only the play/pause
        // and go-live buttons and the event markers come back to onClick here.
        toolbar = (Toolbar) view.findViewById(R.id.player_toolbar);
        closeBtn = (ImageButton) view.findViewById(R.id.player_toolbar_close_btn);
        closeBtn.setOnClickListener(playerToolbarManager);
        recordBtn = (ImageButton) view.findViewById(R.id.player_toolbar_record_btn);
        recordBtn.setOnClickListener(playerToolbarManager);
        muteBtn = (ImageButton) view.findViewById(R.id.player_toolbar_mute_btn);
        muteBtn.setOnClickListener(playerToolbarManager);
        ptzBtn = (ImageButton) view.findViewById(R.id.player_toolbar_ptz_btn);
        ptzBtn.setOnClickListener(playerToolbarManager);
        triggerOutputBtn = (ImageButton) view.findViewById(R.id.player_toolbar_trigger_output_btn);
        triggerOutputBtn.setOnClickListener(playerToolbarManager);
        pttTriggerOutputBtn = (ImageButton) view.findViewById(R.id.ptt_trigger_output_btn);
        pttTriggerOutputBtn.setOnClickListener(playerToolbarManager);
        pushToTalkBtn = (ImageButton) view.findViewById(R.id.player_toolbar_push_to_talk_btn);
        pushToTalkBtn.setOnClickListener(playerToolbarManager);
        heatmapBtn = (ImageButton) view.findViewById(R.id.player_toolbar_heatmap_btn);
        heatmapBtn.setOnClickListener(playerToolbarManager);
        peopleCounterBtn = (ImageButton) view.findViewById(R.id.player_toolbar_people_counter_btn);
        peopleCounterBtn.setOnClickListener(playerToolbarManager);

        // Shows whether the stream comes over LAN or cloud; the stream callbacks set its icon.
        comTypeButton = (ImageButton) view.findViewById(R.id.timeline_com_type_btn);

        // When onViewCreated runs before any initializePlayer call, mediaType is still null and
        // both buttons keep their layout visibility.
        if (getMediaType() == MediaType.RECORD || getMediaType() == MediaType.EVENT) {
            recordBtn.setVisibility(View.GONE);
            ptzBtn.setVisibility(View.GONE);
        }

        // Reset so the first position change of the next stream runs the first-frame UI reset.
        playerPostionAlreadyChanged = false;

        streamingParamsManager = new StreamingParamsManagerServiceImpl(getActivity().getApplicationContext());

        playWithOtherParams = false;
        isEventRecord = false;

        // Users who may only watch live video never see the timeline or toolbar.
        if (userManager.isUserLiveViewerOnly()) {
            hideTimeline();
        }

        // isTimelineInitialized is still false here, so the screen shows the loading text.
        setNoStreamAvailableScreen(true);

    }


    @Override
    public void onStart() {
        Log.d(TAG_LOGS, "onStart");

        super.onStart();

    }

    /**
     * When returning with a camera, recreates or reattaches the player to the surface. Live mode
     * asks for a fresh live stream and shows the current time; playback seeks back to the time
     * saved in onPause.
     */
    @Override
    public void onResume() {
        Log.d(TAG_LOGS, "onResume");
        super.onResume();

        if (camera != null) {

            StreamingParamsDTO currentStreamingParams = streamingParamsManager.getPreferedStreamingParams();

            // A retained fragment can still hold its manager; then only a new player is created on
            // the current surface holder with the prefered parameters.
            if (playerManager == null) {
                createPlayerManager();
            } else {
                playerManager.createPlayer(surfaceHolder, currentStreamingParams);
            }

            // createPlayerIfNeeded releases and rebuilds the player when none exists or when other
            // streaming parameters are in use.
            createPlayerIfNeeded();

            if (playerManager.isLive()) {

                currentTimelineTime = new Date();
                timelinePlayTimeTV.setText(playTimeFormat.format(currentTimelineTime));
                callGetLiveStreamSOAPWS();

            } else {
                // releasePlayer in onStop cleared chunks and currentChunk, so this search goes
                // back to the timeline records and asks the server again.
                if (savedCurrentTimelineTime != null) {
                    findRecordAtPosition(savedCurrentTimelineTime);
                }
            }

            // Only created when none exists; the runnable re-posts itself every 30 s while the
            // Handler exists, refreshing the window currently stored in timelineBeginDate and
            // timelineEndDate.
            if (timelineUpdateRunnable == null && getMediaType() == MediaType.CAMERA) {

                timelineUpdateRunnable = new Runnable() {

                    @Override
                    public void run() {

                        callGetTimelineSOAPWS(timelineBeginDate, timelineEndDate);
                        if (timelineHandler != null) {
                            timelineHandler.postDelayed(timelineUpdateRunnable, TIMELINE_UPDATE_TIME);
                        }

                    }

                };
                timelineHandler.postDelayed(timelineUpdateRunnable, TIMELINE_UPDATE_TIME);

            }

            // Same refresh as above for EVENT mode; the two conditions exclude each other by mode.
            if (timelineUpdateRunnable == null && getMediaType() == MediaType.EVENT) {

                timelineUpdateRunnable = new Runnable() {

                    @Override
                    public void run() {

                        callGetTimelineSOAPWS(timelineBeginDate, timelineEndDate);
                        if (timelineHandler != null) {
                            timelineHandler.postDelayed(timelineUpdateRunnable, TIMELINE_UPDATE_TIME);
                        }

                    }

                };
                timelineHandler.postDelayed(timelineUpdateRunnable, TIMELINE_UPDATE_TIME);

            }


        }

    }

    /**
     * Lets the player react to the pause and keeps the playback time, because onStop clears
     * currentTimelineTime through releasePlayer.
     */
    @Override
    public void onPause() {
        Log.d(TAG_LOGS, "onPause");

        playerManager.contextPaused();

        if (!playerManager.isLive()) {
            savedCurrentTimelineTime = currentTimelineTime;
        }

        super.onPause();

    }

    /**
     * Tears down playback and cancels all three timeline runnables so none fire while stopped,
     * then tells the host that memory was released.
     */
    @Override
    public void onStop() {
        Log.d(TAG_LOGS, "onStop");
        isLoadingStream = false;

        // releasePlayer also clears chunks, currentChunk and currentTimelineTime, so any later
        // playback needs new chunk requests.
        releaseManagers();
        releasePlayer();

        if (timelineMoveWithoutStreamRunnable != null) {
            timelineHandler.removeCallbacks(timelineMoveWithoutStreamRunnable);
            timelineMoveWithoutStreamRunnable = null;
        }
        if (timelineDelayRunnable != null) {
            timelineHandler.removeCallbacks(timelineDelayRunnable);
            timelineDelayRunnable = null;
        }
        if (timelineUpdateRunnable != null) {
            timelineHandler.removeCallbacks(timelineUpdateRunnable);
            timelineUpdateRunnable = null;
        }
        activityCallback.onMemoryReleased();
        super.onStop();
    }

    /**
     * Stops the people counter's real-time data before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG_LOGS, "onDestroy");
        peopleCounterManager.stopRealTimeData();
        super.onDestroy();
    }

    /*
     **************************
     * START - Public Methods
     **************************
     */


    public void initializePlayer(CameraTO camera) {
        // Starts CAMERA mode with a camera object already at hand and loads it directly.
        Log.d(TAG_LOGS, String.format("initializePlayer with camera (cameraId : %s)", camera.getCameraId()));
        this.mediaType = MediaType.CAMERA;

        if (playerManager == null) {
            createPlayerManager();
        } else {
            Log.d(TAG_LOGS, "We load the player when the playerManager is not null");
        }

        loadPlayer(camera);
    }

    /**
     * Initializes the player
     */
    public void initializePlayer(long cameraId) {

        // Starts CAMERA mode from an id only; the camera lookup is delegated to
        // playerManager.loadCamera.
        Log.d(TAG_LOGS, String.format("initializePlayer with camera Id : %s", cameraId));
        this.mediaType = MediaType.CAMERA;

        if (playerManager == null) {
            createPlayerManager();
        } else {
            Log.d(TAG_LOGS, "We load the player when the playerManager is not null");
        }

        playerManager.loadCamera(cameraId);

    }

    /**
     * Initializes the player with Event mode
     */
    public void initializePlayer(long cameraId, long eventDateMillis) {

        // Starts EVENT mode. isNotificationRecord makes each timeline answer move to
        // eventDateMillis and search a record there.
        Log.d(TAG_LOGS, String.format("initializePlayer with camera Id : %s an Date : %s", cameraId, eventDateMillis));
        this.mediaType = MediaType.EVENT;
        isNotificationRecord = true;
        this.eventDateMillis = eventDateMillis;

        if (playerManager == null) {
            createPlayerManager();
        } else {
            Log.d(TAG_LOGS, "We load the player when the playerManager is not null");
        }

        playerManager.loadCamera(cameraId);

    }


    /**
     * Initializes the player
     */
    public void initializePlayer(RecordDTO recordDTO) {
        // Starts RECORD mode; prepareTimelineRequest later takes the timeline bounds from this
        // record and requests its chunks.
        Log.d(TAG_LOGS, String.format("initializePlayer with record (CameraId : %s)", recordDTO.getCamera().getCameraId()));

        this.mediaType = MediaType.RECORD;
        this.recordDTO = recordDTO;
        if (playerManager == null) {
            createPlayerManager();
        } else {
            Log.d(TAG_LOGS, "We load the player when the playerManager is not null");
        }

        playerManager.loadCamera(Long.valueOf(recordDTO.getCamera().getCameraId()));

    }

    /**
     * Loads the player for the given camera
     */
    public void loadPlayer(CameraTO camera) {

        // Stores the camera, starts the stream and timeline requests for the current mode and
        // shows the feature buttons the camera supports. loadPlayer depends on mediaType, so one
        // of the initializePlayer methods must run first.
        Log.d(TAG_LOGS, String.format("loadPlayer with camera id : %s", camera.getCameraId()));

        // In EVENT mode, an already created player with its timeline only gets paused and moved to
        // the event time. Otherwise the event timeline is requested.
        if (mediaType.equals(MediaType.EVENT)) {

            setTimelineLive(false);
            if (playerManager == null) {
                createPlayerManager();
            }
            // EVENT mode always starts as playback, never live.
            playerManager.setIsLive(false);


            if (playerManager.isMediaPlayerCreated() && timelineBeginDate != null) {
                playerManager.pauseMediaPlayer();
                moveTimeline(new Date(eventDateMillis));
                findRecordAtPosition(new Date(eventDateMillis));
            } else if (!isLoadingStream) {
                isLoadingStream = true;
                setLoadingIndicatorVisibility(true);
                this.camera = camera;
                prepareTimelineRequest();
            }
        } else {

            // The isLoadingStream guard only protects the state reset and button setup;
            // prepareTimelineRequest below runs on every call.
            if (!isLoadingStream) {
                isLoadingStream = true;
                setLoadingIndicatorVisibility(true);
                this.camera = camera;
                chunks = null;
                currentChunk = null;
                // if we play record, we hide record and PTZ buttons
                if (mediaType.equals(MediaType.RECORD)) {
                    recordBtn.setVisibility(View.GONE);
                    ptzBtn.setVisibility(View.GONE);
                }
                // if we have a live camera, we define if we have PTZ functions
                else {
                    // PTZ is shown for PTZ cameras only; a camera without it keeps the button's
                    // current visibility.
                    if (camera.isPtzCompatible()) {
                        ptzBtn.setVisibility(View.VISIBLE);
                    }
                    // Output trigger buttons appear only for PULSE_CLOSED or PULSE_OPEN outputs,
                    // both on the toolbar and in the push-to-talk panel.
                    if (camera.getCameraAdvanced() != null
                            && (OutputType.PULSE_CLOSED.equals(camera.getCameraAdvanced().getOutputType())
                            || OutputType.PULSE_OPEN.equals(camera.getCameraAdvanced().getOutputType()))) {
                        triggerOutputBtn.setVisibility(View.VISIBLE);
                        pttTriggerOutputBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            // In CAMERA mode this also requests the live stream; in RECORD mode it requests the
            // chunks.
            prepareTimelineRequest();
        }

        // If the camera got audio
        if (camera.isAudioInputEnabled()) {
            muteBtn.setVisibility(View.VISIBLE);
            // Audio starts muted: configureAudio passes true to toggleMutePlayer.
            configureAudio();
        }

        // If the user is an operator and the camera allows audio outputs
        if (userManager.isUserInRoleOperator() && camera.isAudioOutputEnabled()) {
            // Push-to-talk needs both the operator role and an audio output on the camera.
            pushToTalkBtn.setVisibility(View.VISIBLE);
        }


        // The heatmap button itself is not shown here; only the interval load for the camera
        // starts.
        if (camera.getApplications().contains("HEATMAP")) {
            heatmapManager.loadHeatmapIntervals(camera.getCameraId());
        }

        if (camera.getApplications().contains("PEOPLE_COUNTER")) {
            peopleCounterBtn.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Resize the surface view according to the size of the parent
     */
    public void resizeSurfaceView() {

        // Acts only when the view size differs from the last handled size. It asks the host for
        // full screen, sizes the surface to the whole view, remembers the size for displayOverlay
        // and rebuilds the timeline because the pixel scale depends on the width.
        if (getView() != null) {
            int resizeWidth = getView().getWidth();
            int resizeHeigth = getView().getHeight();

            if (resizeWidth != fragmentWidth || resizeHeigth != fragmentHeight) {
                Log.d(TAG_LOGS, "onGlobalLayout, changing SurfaceSize to width: "
                        + resizeWidth + " height: " + resizeHeigth);
                activityCallback.modeFullScreen();
                setSurfaceSize(resizeWidth, resizeHeigth, resizeWidth, resizeHeigth, 0, 0);
                fragmentWidth = resizeWidth;
                fragmentHeight = resizeHeigth;
                setupTimeline();

            }
        }

    }

    /*
     **************************
     * START - TimeLine GetTimeLine Methods
     **************************
     */


    private void callGetTimelineSOAPWS(Date beginDate, Date endDate) {
        // Asks for the records, events and overlays between the two dates with the supported
        // protocols; the answer arrives in handleTimeLine with the same dates, which become the
        // new timeline bounds.
        Log.d(TAG_LOGS, "prepareTimelineRequest Date start: " + DateHelper.dateToDateWSString(beginDate));
        Log.d(TAG_LOGS, "prepareTimelineRequest Date end: " + DateHelper.dateToDateWSString(endDate));

        cameraService.getTimeline(userManager.getCurrentUser(), camera,
                beginDate, endDate, protocols, this);
    }

    private void prepareTimelineRequest() {

        // CAMERA: live stream plus the 12 hours up to now. RECORD: the record's chunks, with the
        // record's own bounds as timeline, built at once because no timeline request is sent.
        // EVENT: the 2 hours up to now.
        if (getMediaType() == MediaType.CAMERA) {
            callGetLiveStreamSOAPWS();
            timelineEndDate = new Date();
            timelineBeginDate = new Date(timelineEndDate.getTime() - DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS);
            callGetTimelineSOAPWS(timelineBeginDate, timelineEndDate);
        } else if (getMediaType() == MediaType.RECORD) {
            // The chunks answer comes back in handleRecordChunks.
            callGetRecordChunksSOAPWS(recordDTO);
            timelineEndDate = recordDTO.getEndDate();
            timelineBeginDate = recordDTO.getBeginDate();
            Log.d(TAG_LOGS, "prepareTimelineRequest Date start: " + DateHelper.dateToDateWSString(timelineBeginDate));
            Log.d(TAG_LOGS, "prepareTimelineRequest Date end: " + DateHelper.dateToDateWSString(timelineEndDate));

            // In the other modes handleTimeLine installs the touch listener; RECORD mode never
            // receives a timeline answer, so it is installed here.
            timelineRL.setOnTouchListener(this);
            setupTimeline();


        } else if (getMediaType() == MediaType.EVENT) {
            // EVENT mode requests no live stream; playback starts from the timeline answer through
            // isNotificationRecord.
            timelineEndDate = new Date();
            timelineBeginDate = new Date(timelineEndDate.getTime() - TWO_HOURS_IN_MILLIS);
            callGetTimelineSOAPWS(timelineBeginDate, timelineEndDate);
        }
    }


    /**
     * Requests a 12 hour window that ends at endDate, or at now when endDate lies in the future.
     * For example, endDate = now + 1 h becomes now − 12 h to now. The periodic refresh is
     * cancelled because it would reload the old bounds; handleTimeLine schedules a new one.
     */
    final void reloadTimelineWidthEndDate(Date endDate) {
        if (!isReloadingTimeline) {
            isReloadingTimeline = true;
            if (timelineUpdateRunnable != null) {
                timelineHandler.removeCallbacks(timelineUpdateRunnable);
                timelineUpdateRunnable = null;
            }
            Date currentDate = new Date();
            Date beginDate;
            if (endDate.after(currentDate)) {
                beginDate = new Date(currentDate.getTime() - DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS);
                endDate = currentDate;
            } else {
                beginDate = new Date(endDate.getTime() - DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS);
            }

            callGetTimelineSOAPWS(beginDate, endDate);
        }
    }

    /**
     * Requests a 12 hour window that starts at beginDate; if it would end after now it is shifted
     * back to end at now. For example, beginDate = now − 2 h would end at now + 10 h, so the
     * window becomes now − 12 h to now.
     */
    private void reloadTimelineWidthBeginDate(Date beginDate) {
        if (!isReloadingTimeline) {
            isReloadingTimeline = true;
            if (timelineUpdateRunnable != null) {
                timelineHandler.removeCallbacks(timelineUpdateRunnable);
                timelineUpdateRunnable = null;
            }
            Date currentDate = new Date();
            Date endDate = new Date(beginDate.getTime() + DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS);

            if (endDate.after(currentDate)) {
                endDate = currentDate;
                beginDate = new Date(endDate.getTime() - DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS);
            }


            callGetTimelineSOAPWS(beginDate, endDate);
        }
    }


    /**
     * Returns false when no activity is attached, so setupTimeline does nothing. Otherwise
     * measures the view and picks the visible span: CAMERA and EVENT keep the zoomed span or the 2
     * hour default, RECORD shows the whole record.
     */
    private boolean setDisplayMetrics() {
        if (getActivity() == null) {
            return false;
        }

        if (getView() != null) {
            displayWidth = (float) getView().getWidth();
        }

        // Stored in a static field, so it is shared by every instance of this fragment.
        futureWidth = displayWidth;

        if (getMediaType() == MediaType.CAMERA) {
            scaledTimelineVisibleWidthInMillis = scaledTimelineVisibleWidthInMillis == 0
                    ? DEFAULT_TIMELINE_VISIBLE_WIDTH_IN_MILLIS
                    : scaledTimelineVisibleWidthInMillis;
        }
        if (getMediaType() == MediaType.RECORD) {
            scaledTimelineVisibleWidthInMillis = timelineEndDate.getTime() - timelineBeginDate.getTime();
        }

        if (getMediaType() == MediaType.EVENT) {
            scaledTimelineVisibleWidthInMillis = scaledTimelineVisibleWidthInMillis != 0
                    ? scaledTimelineVisibleWidthInMillis
                    : DEFAULT_TIMELINE_VISIBLE_WIDTH_IN_MILLIS;
        }


        // For example, displayWidth 1080 and a span of 7,200,000 ms give 0.00015 px per
        // millisecond.
        msToPixelFactor = displayWidth / scaledTimelineVisibleWidthInMillis;

        Log.d(TAG_LOGS, "msToPixelFactor " + String.valueOf(msToPixelFactor));

        // Recomputed from recordDTO's own dates; with the bounds set from the same record in
        // prepareTimelineRequest, the result is the same as above.
        if (getMediaType() == MediaType.RECORD && recordDTO != null) {
            msToPixelFactor = displayWidth / (recordDTO.getEndDate().getTime()
                    - recordDTO.getBeginDate().getTime());
        }

        return true;
    }

    /**
     * Rebuilds the timeline from scratch: removes all content after the fixed child, sizes the
     * strip, puts currentTimelineTime under the screen centre and redraws ticks, records and
     * markers.
     */
    private void setupTimeline() {
        if (setDisplayMetrics()) {
            while (timelineRL.getChildCount() > 1) {
                timelineRL.removeViewAt(1);
            }
            // Extra pixels that represent the history. For example, 1080 px showing 2 h makes the
            // 12 hour window 1080 × 12 / 2 = 6480 px, so the strip is 6480 + 1080 = 7560 px wide.
            float additionalWidth = 0;

            // CAMERA keeps the current time across rebuilds; when it is unset it starts at the
            // timeline end, which is now right after prepareTimelineRequest.
            if (getMediaType() == MediaType.CAMERA) {
                additionalWidth = displayWidth * DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS / scaledTimelineVisibleWidthInMillis;
                if (currentTimelineTime == null) {
                    currentTimelineTime = timelineEndDate == null ? new Date() : timelineEndDate;
                    timelinePlayTimeTV.setText(playTimeFormat.format(currentTimelineTime));
                }

            }

            // A record always fits one screen exactly, and each rebuild jumps back to the record's
            // start.
            if (getMediaType() == MediaType.RECORD) {
                additionalWidth = displayWidth;
                currentTimelineTime = timelineBeginDate;
            }

            // EVENT mode always centres on the event, even when the rebuild comes from a zoom.
            if (getMediaType() == MediaType.EVENT) {
                additionalWidth = displayWidth * DEFAULTTIMELINE_TOTAL_WIDTH_IN_MILLIS / scaledTimelineVisibleWidthInMillis;
                currentTimelineTime = new Date(eventDateMillis);
            }

            Log.d(TAG_LOGS, "setupTimeline timeline lp.width " + String.valueOf(additionalWidth + futureWidth));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timelineRL.getLayoutParams();
            lp.width = Math.round(additionalWidth + futureWidth);
            Log.d(TAG_LOGS, "setupTimeline currentTimelineTime " + currentTimelineTime);
            Log.d(TAG_LOGS, "setupTimeline lp.leftMargin " + String.valueOf(lp.leftMargin));
            // A negative margin moves the strip left; see calculateLeftMarginFromDate for the
            // arithmetic.
            lp.leftMargin = calculateLeftMarginFromDate(currentTimelineTime);
            timelineRL.setLayoutParams(lp);
            populateTimeline();
        }
    }

    /**
     * Centres the strip on the given date without rebuilding it and lets recycleTimeTickViews move
     * an edge tick into view.
     */
    final void moveTimeline(Date date) {
        // Recording and PTZ only make sense live, so both buttons are hidden while viewing
        // history.
        if (!playerManager.isLive()) {
            recordBtn.setVisibility(View.GONE);
            ptzBtn.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timelineRL.getLayoutParams();
        lp.leftMargin = calculateLeftMarginFromDate(date);
        timelineRL.setLayoutParams(lp);

        // Always passes true, so only the branch that moves the earliest tick after the latest one
        // can run from here.
        recycleTimeTickViews(true);
    }

    /**
     * Called on each player position change. Turns the player time into a timeline time, shows it,
     * moves the strip there and passes the time to the timer manager.
     */
    public void updateTimeLinePlayerTime() {

        // Without a current chunk the stream can only be the live one.
        if (currentChunk == null) {
            setTimelineLive(true);
        }

        // A playing stream replaces the no-stream ticker.
        if (timelineMoveWithoutStreamRunnable != null) {
            timelineHandler.removeCallbacks(timelineMoveWithoutStreamRunnable);
            timelineMoveWithoutStreamRunnable = null;
        }

        // Live video is always shown at the present time.
        if (playerManager.isLive()) {
            currentTimelineTime = new Date();
            timelinePlayTimeTV.setText(playTimeFormat.format(currentTimelineTime));
            moveTimeline(currentTimelineTime);
        } else {
            if (currentChunk != null) {

                // Time = base date + player time; for example, a chunk starting at 10:00:00 with a
                // player time of 90,000 ms gives 10:01:30.
                if (currentUrl != null && currentUrl.getBeginDate() != null) {
                    currentTimelineTime = new Date(currentUrl.getBeginDate().getTime() + playerManager.getPlayerTime());
                } else {
                    currentTimelineTime = new Date(currentChunk.getDateStart().getTime() + playerManager.getPlayerTime());
                }
                timelinePlayTimeTV.setText(playTimeFormat.format(currentTimelineTime));
                moveTimeline(currentTimelineTime);
            }
        }
        // Only the live branch and a playback with a chunk set currentTimelineTime here; the live
        // flag set above when no chunk exists routes that case into the live branch.
        timerManager.setCurrentTimelineTime(currentTimelineTime.getTime());

    }


    /**
     * Keeps the player's live flag, the go-live toggle and the live-only buttons in step. Live
     * shows the record button and, for PTZ cameras, the PTZ button unless push-to-talk is active;
     * playback hides both.
     */
    private void setTimelineLive(boolean isLive) {
        playerManager.setIsLive(isLive);
        timelineGoLiveBT.setChecked(isLive);
        if (isLive) {

            if (!isPushToTalkActivated) {
                recordBtn.setVisibility(View.VISIBLE);
                if (camera != null) {
                    ptzBtn.setVisibility(camera.isPtzCompatible() ? View.VISIBLE : View.GONE);

                }
            }



        } else {
            recordBtn.setVisibility(View.GONE);
            ptzBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fragment.isInLayout is true only for a fragment declared with a fragment tag in a layout, so
     * ticks, records and markers are drawn only in that case.
     */
    private void populateTimeline() {
        if (isInLayout()) {
            populateTimeTicks();
            // Without a timeline answer, as in RECORD mode, the single record being played is
            // drawn alone.
            if (timelineDTO == null) {
                if (recordDTO != null) {
                    TimelineRecordView recordView = new TimelineRecordView(getActivity());
                    recordView.setRecord(recordDTO);
                    recordView.setWidth((int) Math.round((recordDTO.getEndDate().getTime()
                            - recordDTO.getBeginDate().getTime()) * msToPixelFactor));
                    recordView.setStartPosition((int) Math.round((recordDTO.getBeginDate().getTime()
                            - timelineBeginDate.getTime()) * msToPixelFactor));
                    timelineRL.addView(recordView);
                }
            } else {
                // Each record becomes a bar from its begin to its end. For example, a 30 minute
                // record at 0.00015 px per ms is 270 px wide, and one starting 1 h after
                // timelineBeginDate starts at 540 px.
                ArrayList<RecordDTO> records = timelineDTO.getRecords();
                ArrayList<RecordEventDTO> recordEvents = timelineDTO.getRecordEvents();
                TimelineRecordView timelineRecords[] = new TimelineRecordView[records.size()];

                // Draw timeline records
                for (int i = 0; i < records.size(); i++) {
                    RecordDTO rec = records.get(i);
                    timelineRecords[i] = new TimelineRecordView(getActivity());
                    timelineRecords[i].setRecord(rec);
                    int recordWidth = (int) Math.round((rec.getEndDate().getTime()
                            - rec.getBeginDate().getTime()) * msToPixelFactor);
                    timelineRecords[i].setWidth(recordWidth);

                    int recordStartPosition = (int) Math.round((rec.getBeginDate().getTime() - timelineBeginDate.getTime()) * msToPixelFactor);
                    timelineRecords[i].setStartPosition(recordStartPosition);

                    timelineRL.addView(timelineRecords[i]);

                }

                // Draw record events markers
                TimelineEventMarkerView timelineEventMarkers[] = new TimelineEventMarkerView[recordEvents.size()];
                // Event markers use the fragment as click listener, so a tap reaches onClick and
                // seeks to the event.
                for (int i = 0; i < recordEvents.size(); i++) {
                    RecordEventDTO evt = recordEvents.get(i);
                    timelineEventMarkers[i] = new TimelineEventMarkerView(getActivity());
                    timelineEventMarkers[i].setRecordEvent(evt);
                    timelineEventMarkers[i].setOnClickListener(this);
                    int eventStartPosition = (int) Math.round((evt.getEventDate().getTime() - timelineBeginDate.getTime()) * msToPixelFactor);
                    timelineEventMarkers[i].setStartPosition(eventStartPosition);
                    timelineRL.addView(timelineEventMarkers[i]);
                }

            }
        }
    }

    private void populateTimeTicks() {
        if (isInLayout()) {
            // The first view only computes the start time, placed one visible span before the
            // current time; createTimeTickViews removes it again together with every child after
            // the fixed one.
            TimeTickView timeTickView = new TimeTickView(getActivity());
            // Calculate time for first marker
            // time ticks determined by how much we have to jump back
            Date positionTIme = new Date(currentTimelineTime.getTime() - (int) (displayWidth / msToPixelFactor));
            Log.d(TAG_LOGS, "pop timeticks positionTIme " + positionTIme);
            timeTickView.setTime(positionTIme);
            timeTickView.setPosition((int) ((positionTIme.getTime() - timelineBeginDate.getTime()) * msToPixelFactor));
            timelineRL.addView(timeTickView);
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(timeTickView.getTime());

            // Tick spacing follows the visible span: up to 1 min every 15 s, 5 min every 30 s, 30
            // min every 5 min, 2 h every 30 min, 6 h hourly, 12 h every 2 h, 24 h every 4 h. The
            // start is aligned to a whole multiple of the spacing, and 20 ticks at 30 minutes
            // cover 10 hours.
            if (scaledTimelineVisibleWidthInMillis <= ONE_MINUTE_IN_MILLIS) {
                calendar.setTime(new Date(FIFTEEN_SECONDS_IN_MILLIS * Math.round(timeTickView.getTime().getTime() / FIFTEEN_SECONDS_IN_MILLIS)));
                Log.d(TAG_LOGS, "populate TimeTicks < 5 min startTime for tick: " + new Date(calendar.getTimeInMillis()));
                createTimeTickViews(calendar, FIFTEEN_SECONDS_IN_MILLIS);
            } else if (scaledTimelineVisibleWidthInMillis <= FIVE_MINUTES_IN_MILLIS) {
                calendar.setTime(new Date(THIRTY_SECONDS_IN_MILLIS * Math.round(timeTickView.getTime().getTime() / THIRTY_SECONDS_IN_MILLIS)));
                Log.d(TAG_LOGS, "populate TimeTicks < 5 min startTime for tick: " + new Date(calendar.getTimeInMillis()));
                createTimeTickViews(calendar, THIRTY_SECONDS_IN_MILLIS);
            } else if (scaledTimelineVisibleWidthInMillis <= THIRTY_MINUTES_IN_MILLIS) {
                calendar.setTime(new Date(FIVE_MINUTES_IN_MILLIS * Math.round(timeTickView.getTime().getTime() / FIVE_MINUTES_IN_MILLIS)));
                Log.d(TAG_LOGS, "populate TimeTicks < 30 min startTime for tick: " + new Date(calendar.getTimeInMillis()));
                createTimeTickViews(calendar, FIVE_MINUTES_IN_MILLIS);
            } else if (scaledTimelineVisibleWidthInMillis <= TWO_HOURS_IN_MILLIS) {
                calendar.setTime(new Date(THIRTY_MINUTES_IN_MILLIS * Math.round(timeTickView.getTime().getTime() / THIRTY_MINUTES_IN_MILLIS)));
                Log.d(TAG_LOGS, "populate TimeTicks < 2 h startTime for tick: " + new Date(calendar.getTimeInMillis()));
                createTimeTickViews(calendar, THIRTY_MINUTES_IN_MILLIS);
            } else if (scaledTimelineVisibleWidthInMillis <= SIX_HOURS_IN_MILLIS) {
                calendar.setTime(new Date(ONE_HOUR_IN_MILLIS * Math.round(timeTickView.getTime().getTime() / ONE_HOUR_IN_MILLIS)));
                Log.d(TAG_LOGS, "populate TimeTicks < 6 h startTime for tick: " + new Date(calendar.getTimeInMillis()));
                createTimeTickViews(calendar, ONE_HOUR_IN_MILLIS);
            } else if (scaledTimelineVisibleWidthInMillis <= TWELVE_HOURS_IN_MILLIS) {
                calendar.setTime(new Date(TWO_HOURS_IN_MILLIS * Math.round(timeTickView.getTime().getTime() / TWO_HOURS_IN_MILLIS)));
                Log.d(TAG_LOGS, "populate TimeTicks < 12 h startTime for tick: " + new Date(calendar.getTimeInMillis()));
                createTimeTickViews(calendar, TWO_HOURS_IN_MILLIS);
            } else if (scaledTimelineVisibleWidthInMillis <= TWENTYFOUR_HOURS_IN_MILLIS) {
                calendar.setTime(new Date(FOUR_HOURS_IN_MILLIS * Math.round(timeTickView.getTime().getTime() / FOUR_HOURS_IN_MILLIS)));
                Log.d(TAG_LOGS, "populate TimeTicks < 24 h startTime for tick: " + new Date(calendar.getTimeInMillis()));
                createTimeTickViews(calendar, FOUR_HOURS_IN_MILLIS);
            }
        }
    }

    /**
     * Replaces all timeline children after the fixed one with 20 ticks spaced interval apart from
     * the calendar time; records and markers must therefore be added after this call.
     */
    private void createTimeTickViews(Calendar cal, long interval) {
        timeTickViewArrayList.clear();
        removeTimeTicksFromTimeline();
        for (int i = 0; i < DEFAULT_NUMBER_OF_TIMETICKS; i++) {
            TimeTickView timeTickView = new TimeTickView(getActivity());
            long timeForPos = cal.getTimeInMillis() + i * interval;
            timeTickView.setTime(timeForPos);
            // The position is shifted left by half the label width so each label is centred on its
            // time.
            float timeTickTextHalfWidth = getResources().getDimension(R.dimen.timeline_timetick_textview_half_width);
            timeTickView.setPosition((int) Math.round((timeForPos - timelineBeginDate.getTime()) * msToPixelFactor - timeTickTextHalfWidth));
            timeTickViewArrayList.add(timeTickView);
            timelineRL.addView(timeTickView);
        }
    }

    /**
     * Removes every child from index 1 on; child 0 is the fixed one.
     */
    private void removeTimeTicksFromTimeline() {

        // don't remove timeline overlay
        while (timelineRL.getChildCount() > 1) {
            timelineRL.removeViewAt(1);
        }
    }

    /**
     * Get live stream information with token
     */
    private void callGetLiveStreamSOAPWS() {
        // The answer arrives in handleLiveStreamWithToken.
        if (!isNetworkAvailable()) {
            showNoNetworkAlert();
        } else {
            cameraService.getLiveStreamWithToken(userManager.getCurrentUser(), camera, getPreferedCommunicationType(), this);
        }
    }

    /**
     * Used for records with id "0"; the answer arrives in handlePlayBackChunks, which picks the
     * chunk at currentTimelineTime.
     */
    private void callGetPlayBackPermanentRecordChunksSOAPWS(RecordDTO recordDTO) {

        cameraService.getPlayBackPermanentRecordChunks(userManager.getCurrentUser(), camera,
                recordDTO.getBeginDate(), recordDTO.getEndDate(),
                getPreferedCommunicationType(), protocols, this);
    }

    /**
     * URL for a chunk of a record with id "0"; the answer arrives in handlePlayBackChunkUrl.
     */
    private void callGetPlayBackPermanentRecordUrlSOAPWS(ChunkDTO chunkDTO) {
        cameraService.getPlayBackPermanentRecordUrl(userManager.getCurrentUser(), camera, chunkDTO,
                getPreferedCommunicationType(), this);
    }


    /**
     * Get record chunks SOAP call
     */
    private void callGetRecordChunksSOAPWS(RecordDTO recordDTO) {
        // A detached fragment also shows the no-network alert and clears the loading state. The
        // answer arrives in handleRecordChunks.
        if (isDetached() || !isNetworkAvailable()) {
            showNoNetworkAlert();
        } else {
            recordService.getRecordChunks(userManager.getCurrentUser(), recordDTO, protocols,
                    getPreferedCommunicationType(), this);
        }

    }

    /**
     * Stream URL for a normal chunk; the answer arrives in handleChunkStream.
     */
    private void callGetChunkStreamWithTokenSOAPWS(ChunkDTO chunkDTO) {
        recordService.getChunkStreamWithToken(userManager.getCurrentUser(), chunkDTO,
                getPreferedCommunicationType(), this);
    }

    /**
     * Play the next chunk
     */
    public void playNextChunk() {


        // Called when the player reaches a chunk's end. Moves to the following chunk if there is
        // one; otherwise playback ends and, outside RECORD mode, the timeline keeps running
        // without video.
        if (this.chunks == null || currentChunk == null) {
            return;
        }

        // indexOf uses equals, so currentChunk must come from the same list; -1 falls through to
        // the end branch.
        int currentChunkIndex = this.chunks.indexOf(currentChunk);


        if (currentChunkIndex > -1 && currentChunkIndex + 1 < this.chunks.size()) {

            if (!isDetached() && isNetworkAvailable()) {

                setLoadingIndicatorVisibility(true);
                currentChunk = this.chunks.get(currentChunkIndex + 1);
                currentUrl = null;

                // Chunks of record id "0" use the permanent record URL request; all others use the
                // token stream request.
                if ("0".equals(currentChunk.getRecordId())) {
                    callGetPlayBackPermanentRecordUrlSOAPWS(currentChunk);
                } else {
                    callGetChunkStreamWithTokenSOAPWS(currentChunk);
                }
            } else {
                // Without network the position is dropped and the alert also clears the loading
                // flags.
                currentChunk = null;
                currentUrl = null;
                showNoNetworkAlert();
            }

        } else {
            currentChunk = null;
            currentUrl = null;
            setLoadingIndicatorVisibility(false);

            // Resumes 5 s after the last chunk's stop. For example, a last chunk ending 10:15:00
            // makes the timeline run on from 10:15:05.
            if (getMediaType() == MediaType.CAMERA || getMediaType() == MediaType.EVENT) {
                updateTimeLineWithoutStream(new Date(chunks.get(chunks.size() - 1).getDateStop().getTime() + 5000));
            }
        }
    }

    /**
     * Create a new player if needed
     */
    private boolean createPlayerIfNeeded() {
        // If we have no media player, or we have one but we
        // want to load other params (other Communication type, other stream type)
        if (playerManager.isMediaPlayerCreated() == false
                || playWithOtherParams == true) {
            // Releasing the player also clears chunks, currentChunk and currentTimelineTime. The
            // manager is rebuilt when switching parameters so createPlayerManager can pick the
            // other streaming parameters, and the library is restarted; false only means no
            // manager exists.
            releasePlayer();
            if (playerManager == null || playWithOtherParams == true) {
                createPlayerManager();
            }
            if (playerManager != null) {
                LibVLC.restart(getActivity());
            } else {
                return false;
            }
        }
        return true;

    }

    /**
     * Resets the seek bar and drops the chunk list, current chunk and timeline time, so any later
     * playback has to request chunks again.
     */
    public void releasePlayer() {

        Log.d(TAG_LOGS, "The player will be released");
        playerManager.releasePlayer();
        seekBar.setProgress(0);
        currentChunk = null;
        chunks = null;
        currentTimelineTime = null;
    }

    /**
     * Plays a URL. Overlays are reset first so drawings of the previous stream disappear. With
     * other parameters the player is rebuilt first, and nothing plays when that fails; a player
     * exception only shows an alert.
     */
    private void play(String mrl) {
        if (playWithOtherParams == false) {
            setLoadingIndicatorVisibility(true);

            try {
                timerManager.getOverlayManager().resetOverlays();
                playerManager.playMediaPlayer(mrl);

            } catch (Exception ex) {
                showOkAlert(R.string.libvlc_play_stream_problem);
                Log.e(TAG_LOGS, "vlcPlayer couldn't start playing the stream", ex);
            }
        } else if (createPlayerIfNeeded()) {
            setLoadingIndicatorVisibility(true);
            try {
                timerManager.getOverlayManager().resetOverlays();
                playerManager.playMediaPlayer(mrl);
            } catch (Exception ex) {
                showOkAlert(R.string.libvlc_play_stream_problem);
                Log.e(TAG_LOGS, "vlcPlayer couldn't start playing the stream", ex);
            }
        }
    }

    /**
     * Replays at the current timeline time: CAMERA searches the timeline records again, other
     * modes seek inside the loaded chunks. Without a time, CAMERA uses now and the other modes do
     * nothing.
     */
    private void play() {
        if (getMediaType() == MediaType.CAMERA) {
            if (currentTimelineTime != null) {
                findRecordAtPosition(currentTimelineTime);
            } else {
                findRecordAtPosition(new Date());
            }
        } else {
            if (currentTimelineTime != null) {
                playSeekedTime(currentTimelineTime);
            }


        }
    }


    /**
     * Play with other streaming params.
     * Other streaming params may be
     * - a new com type
     * - a new stream type (RTSP, HTTP)
     *
     * @param mrl The url to play. If null, the stream at the current timeline time is searched again.
     */
    public void playWithOtherParams(String mrl) {
        // Only tried for non-LAN streams; on LAN the no-stream screen is shown instead. A non-null
        // URL is played directly, otherwise the stream at the current time is searched again.
        if (playerManager.isLAN() == false) {
            setLoadingIndicatorVisibility(true);
            playWithOtherParams = true;
            if (mrl != null) {
                play(mrl);
            } else {
                play();
            }

        } else {
            setNoStreamAvailableScreen(true);
            setLoadingIndicatorVisibility(false);
        }
    }


    /**
     * Shows the play icon and re-arms the first-frame reset. Skipped when detached, because
     * getResources needs an attached fragment.
     */
    public void setViewPlay() {
        if (activityCallback != null) {
            timelinePlayPauseBT.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            playerPostionAlreadyChanged = false;
        }
    }

    /**
     * Shows the pause icon and re-arms the first-frame reset; skipped when detached.
     */
    public void setViewPause() {
        if (activityCallback != null) {
            timelinePlayPauseBT.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            playerPostionAlreadyChanged = false;
        }
    }

    /**
     * Sizes the surface to fit the video inside the view while keeping the video's aspect ratio.
     */
    public void setSize(final int width, final int height) {
        Log.d(TAG_LOGS, "setSize");

        if (getView() == null)
            return;

        mVideoWidth = width;
        mVideoHeight = height;
        ptzManager.setVideoWidth(mVideoWidth);
        ptzManager.setVideoHeight(mVideoHeight);
        // A size with an area of 0 or 1 is still passed to PTZ but does not resize the surface.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        // get screen size
        int w = getView().getMeasuredWidth();
        int h = getView().getMeasuredHeight();

        // swap the measured sizes when they don't match the screen orientation
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // If the measured sizes disagree with the orientation they are swapped, so w is the long
        // side in landscape.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int i = w;
            w = h;
            h = i;
        }

        // If the screen is wider than the video, the width shrinks, else the height. For example,
        // a 1920×1080 view (1.78) and 640×480 video (1.33) give w = 1080 × 1.333 = 1440, so
        // 1440×1080.
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);
        final int finalWidth = w;
        final int finalHeight = h;

        final ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = finalWidth;
        lp.height = finalHeight;

        // Layout changes are posted to the main thread through runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surfaceView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Returns to live viewing: switches to CAMERA mode, clears the timeline time so setupTimeline
     * starts at the new end, stops the no-stream ticker and the refresh, then asks for the live
     * stream and a fresh 12 hour window.
     */
    private void goLive() {
        // restore correct timeline bounds and update view
        setTimelineLive(true);
        mediaType = MediaType.CAMERA;
        currentTimelineTime = null;
        playerManager.pauseMediaPlayer();
        if (timelineHandler != null && timelineMoveWithoutStreamRunnable != null) {
            timelineHandler.removeCallbacks(timelineMoveWithoutStreamRunnable);
            timelineMoveWithoutStreamRunnable = null;
        }
        if (timelineHandler != null && timelineUpdateRunnable != null) {
            timelineHandler.removeCallbacks(timelineUpdateRunnable);
        }
        prepareTimelineRequest();
    }

    /**
     * Seeks inside the loaded chunks; a chunk covers its start inclusive and its stop exclusive.
     */
    private void playSeekedTime(Date seekTime) {

        if (chunks != null && !chunks.isEmpty()) {
            // first search in current chunk
            if (currentChunk != null && seekTime.getTime() >= currentChunk.getDateStart().getTime()
                    && seekTime.getTime() < currentChunk.getDateStop().getTime()) {
                if (playerManager.isMediaPlayerCreated() == true) {
                    // calculate offset to chunk start
                    long playPos = seekTime.getTime() - currentChunk.getDateStart().getTime();
                    // An offset of 0 is sent as 1 ms. For example, a seek to 10:02:00 in a chunk
                    // starting 10:00:00 sets the player to 120,000 ms.
                    playPos = playPos == 0 ? 1 : playPos;
                    playerManager.setPlayerTime(playPos);
                    timerManager.getOverlayManager().resetOverlays();
                    playerManager.playMediaPlayer(null);
                }
                Log.v(TAG_LOGS, "found seekTime in current chunk!");
                return;
            }
            // The first chunk containing the time becomes current and its URL is requested; the
            // seek inside it happens in the URL callback.
            for (int i = 0; i < chunks.size(); i++) {
                ChunkDTO chu = chunks.get(i);
                if (chu != null && seekTime.getTime() >= chu.getDateStart().getTime()
                        && seekTime.getTime() < chu.getDateStop().getTime()) {
                    currentChunk = chu;
                    // As in playNextChunk, record id "0" is the permanent record.
                    if ("0".equals(currentChunk.getRecordId())) {
                        callGetPlayBackPermanentRecordUrlSOAPWS(currentChunk);
                    } else {
                        callGetChunkStreamWithTokenSOAPWS(currentChunk);
                    }
                    currentUrl = null;
                    Log.v(TAG_LOGS, "found seekTime in other chunk!");
                    break;
                }
            }
        }
    }

    /**
     * Fades the timeline and toolbar in or out over 500 ms. Blocked during push-to-talk, the
     * people counter page and for live-only users.
     */
    private void toggleShowTimeline() {

        if (isPushToTalkActivated || isPeopleCounterActivated || userManager.isUserLiveViewerOnly()) {
            return;
        }

        boolean isTimeLineVisible = timelineContainer.getVisibility() == View.VISIBLE;
        Animation animation;
        if (isTimeLineVisible) {
            animation = new AlphaAnimation(1, 0);
        } else {
            animation = new AlphaAnimation(0, 1);
        }
        animation.setDuration(500);

        timelineContainer.setAnimation(animation);
        toolbar.setAnimation(animation);


        animation.startNow();

        // INVISIBLE rather than GONE, so hiding does not change the layout.
        timelineContainer.setVisibility(isTimeLineVisible ? View.INVISIBLE : View.VISIBLE);
        toolbar.setVisibility(isTimeLineVisible ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Used for live-only users; the strip, static overlay and toolbar stay out of sight but keep
     * their space.
     */
    private void hideTimeline() {
        timelineRL.setVisibility(View.INVISIBLE);
        timelineOverlayRL.setVisibility(View.INVISIBLE);
        toolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Also clears the loading flag so a later loadPlayer may try again.
     */
    private void showNoNetworkAlert() {
        setLoadingIndicatorVisibility(false);
        isLoadingStream = false;
        // Display a alert pop up
        showOkAlert(R.string.no_network_connection);
    }

    /**
     * The host shows the alert; nothing is shown while detached.
     */
    private void showOkAlert(int messageId) {
        if (activityCallback != null) {
            activityCallback.showOkAlert(messageId);
        }
    }

    /**
     * Show or hide loading indicator
     *
     * @param visible true if the loading indicator should be visible
     */
    public void setLoadingIndicatorVisibility(boolean visible) {
        if (visible) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    public void setBlackScreen(boolean visible) {
        blackScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Show or hide no record available screen
     *
     * @param visible true if the no record available screen should be visible
     */
    public void setNoStreamAvailableScreen(boolean visible) {
        // Picks the message before showing: loading until the first timeline answer, then one of
        // four texts by LAN or not and live or playback. Without a player manager after
        // initialisation, the text stays as it was.
        if (isTimelineInitialized == false) {
            noStreamAvailableTextView.setText(R.string.player_is_loading);
        } else if (playerManager != null) {
            if (playerManager.isLAN()) {
                if (playerManager.isLive()) {
                    noStreamAvailableTextView.setText(R.string.no_lan_live_stream_available);

                } else {
                    noStreamAvailableTextView.setText(R.string.no_lan_record_stream_available);
                }

            } else {
                if (playerManager.isLive()) {
                    noStreamAvailableTextView.setText(R.string.no_live_available);
                } else {
                    noStreamAvailableTextView.setText(R.string.no_record_available);
                }
            }
        }

        noStreamAvailableScreen.setVisibility(visible ? View.VISIBLE : View.GONE);

    }


    /*
     **************************
     * START - Public methods
     **************************
     */

    public PlayerFragmentListener getPlayerActivityCallback() {
        return activityCallback;
    }

    public Date getCurrentTimelineTime() {
        return currentTimelineTime;
    }

    public UserDTO getUserDTO() {
        return userManager.getCurrentUser();
    }

    public CameraTO getCamera() {
        return camera;
    }

    /**
     * Get the prefered communication type depending on the current playing mode (LAN or non LAN)
     *
     * @return The prefered communication type to use
     */
    public String getPreferedCommunicationType() {
        // The manager decides with the player's fallback flag and the forced direct access type;
        // before a player exists the flag is false.
        boolean isPlayingOnLAN = false;

        if (playerManager != null) {
            isPlayingOnLAN = playerManager.useFallbackComType();
        }
        CommunicationType type = directAccessManager.getCurrentComTypeToUse(isPlayingOnLAN, forceDirectAccessType);
        return type.toString();
    }

    /**
     * @return The default communication type
     */
    public String getDefaultCommunicationType() {
        return preferencesManager.getDirectAccessType();
    }


    /**
     * Checked before each request that needs the network.
     */
    private boolean isNetworkAvailable() {
        return NetworkConnectivityManager.isOnline(getActivity());
    }

    public MediaType getMediaType() {
        return mediaType;
    }


    /*
     **************************
     * START- Private Methods
     **************************
     */
    final void setSeekTimeBarVisibility(boolean visible) {
        // The small window that shows the time under the centre while dragging.
        seekTimeWindowRL.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new player manager on the current surface. Parameters are the prefered ones, or
     * another set when playWithOtherParams is true, falling back to the prefered ones if none
     * exists.
     */
    private void createPlayerManager() {

        Log.d(TAG_LOGS, "createPlayerManager");


        StreamingParamsDTO currentStreamingParams = streamingParamsManager.getPreferedStreamingParams();

        if (playWithOtherParams) {
            try {
                currentStreamingParams = streamingParamsManager.getAnotherStreamingParams();
            } catch (StreamingParamsNotFoundException ex) {
                Log.e(TAG_LOGS, "Unable to retrieve another streaming params -> used the prefered ones", ex);
                currentStreamingParams = streamingParamsManager.getPreferedStreamingParams();
            }
        }

        // CAMERA or not-yet-set mode starts the player as live; RECORD and EVENT start as
        // playback.
        if (getMediaType() == null || getMediaType() == MediaType.CAMERA) {
            playerManager = videoPlayerManager.createPlayer(this, surfaceHolder, currentStreamingParams, true);
        } else {
            playerManager = videoPlayerManager.createPlayer(this, surfaceHolder, currentStreamingParams, false);
        }

        LibVLC.restart(getActivity());
        playerManager.setMediaList();

    }

    private void releaseManagers() {
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Distance between the first two pointers; for example dx 300 and dy 400 give 500.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Zooms the timeline: spreading the fingers (scale above 1) shows fewer milliseconds per
     * screen. For example, 2 h at pinch start and scale 2 give 1 h; scale 0.05 would give 40 h and
     * is clamped to 24 h. The timeline is rebuilt at the new scale.
     */
    private void applyScaleFactor(float scale) {

        scaledTimelineVisibleWidthInMillis = zoomStartWidth / scale;
        scaledTimelineVisibleWidthInMillis = scaledTimelineVisibleWidthInMillis > MAXIMUM_TIMELINE_WIDTH_IN_MILLIS
                ? MAXIMUM_TIMELINE_WIDTH_IN_MILLIS
                : scaledTimelineVisibleWidthInMillis;
        scaledTimelineVisibleWidthInMillis = scaledTimelineVisibleWidthInMillis < MINIMUM_TIMELINE_WIDTH_IN_MILLIS
                ? MINIMUM_TIMELINE_WIDTH_IN_MILLIS
                : scaledTimelineVisibleWidthInMillis;
        Log.d(TAG_LOGS, "calculateScaleFactor scaledTimelineVisibleWidthInMinutes: " + (scaledTimelineVisibleWidthInMillis / 1000 / 60));
        setupTimeline();
    }

    /**
     * Turns a left margin back into the time under the screen centre.
     */
    private Date getDateFromMarginPosition(int marginPos) {
        long timeForPos = 0;
        // Inverse of calculateLeftMarginFromDate, since displayWidth / msToPixelFactor is the
        // visible span. For example, with begin 08:00, 0.00015 px per ms and 1080 px, a margin of
        // −5400 gives 08:00 + 10 h + 1 h = 19:00.
        if (getMediaType() == MediaType.CAMERA) {
            timeForPos = Math.round(
                    (double) -marginPos / msToPixelFactor + timelineBeginDate.getTime()
                            + ((double) scaledTimelineVisibleWidthInMillis / 2));
        } else {
            // Uses half of the whole timeline instead of half the visible span; in RECORD mode
            // both are the same.
            long timelineWidthInMillis = timelineEndDate.getTime() - timelineBeginDate.getTime();
            timeForPos = Math.round(
                    (double) -marginPos / msToPixelFactor + timelineBeginDate.getTime()
                            + ((double) timelineWidthInMillis / 2));
        }
        return new Date(timeForPos);
    }

    /**
     * Margin that puts date under the screen centre: −((date − begin) × factor − width / 2). For
     * example, 19:00 with begin 08:00, factor 0.00015 and width 1080 gives −(5940 − 540) = −5400.
     */
    private int calculateLeftMarginFromDate(Date date) {
        return (int) Math.round(-((date.getTime() - timelineBeginDate.getTime()) * msToPixelFactor - (double) displayWidth / 2));
    }

    /**
     * Searches for a record at the given seek time
     *
     * @param seekTime the time to search a record for
     */
    final void findRecordAtPosition(Date seekTime) {
        // Decides what to play at seekTime. CAMERA and EVENT go live near the timeline end, search
        // the timeline records and request the record's chunks, or let the timeline run without
        // video. RECORD seeks inside the already loaded chunks.
        boolean found = false;

        // A null time, as after releasePlayer, is ignored.
        if (seekTime == null) {
            return;
        }

        if (getMediaType() == MediaType.CAMERA) {

            // Within 15 s of the timeline end counts as live.
            long timelineEndTime = timelineEndDate.getTime();
            if (Math.abs(timelineEndTime - seekTime.getTime()) < FIFTEEN_SECONDS_IN_MILLIS) {
                goLive();
                return;
            } else {
                if (timelineDTO == null) {
                    updateTimeLineWithoutStream(seekTime);
                    return;
                }

                // A record must contain the time strictly; the chunk callbacks then pick the chunk
                // at currentTimelineTime, which is set here before the request.
                if (isEventRecord == false) {
                    // search for loaded records
                    for (RecordDTO rec : this.timelineDTO.getRecords()) {
                        if (rec.getBeginDate().before(seekTime) && rec.getEndDate().after(seekTime)) {
                            Log.d(TAG_LOGS, "found record for seekTime with recordId: " + rec.getRecordId());
                            found = true;
                            currentTimelineTime = seekTime;
                            setLoadingIndicatorVisibility(true);
                            if ("0".equals(rec.getRecordId())) {
                                callGetPlayBackPermanentRecordChunksSOAPWS(rec);
                            } else {
                                callGetRecordChunksSOAPWS(rec);
                            }

                            break;
                        }
                    }
                } else {
                    found = searchFirstRecord5SecondsBefore(seekTime);
                }

                // The event-marker flag is only cleared when a record was found.
                if (!found) {
                    updateTimeLineWithoutStream(seekTime);
                } else {
                    isEventRecord = false;
                }

            }
        }

        if (getMediaType() == MediaType.EVENT) {

            long timelineEndTime = timelineEndDate.getTime();
            // EVENT uses a tighter 5 s window for going live.
            if (Math.abs(timelineEndTime - seekTime.getTime()) < 5000) {
                goLive();
                return;
            } else if (timelineDTO == null) {
                updateTimeLineWithoutStream(seekTime);
                return;
            }

            // isNotificationRecord is cleared only when a record is found or a timeline touch ends
            // EVENT mode, so until then each timeline answer repeats this search.
            if (isNotificationRecord == false) {
                // search for loaded records
                for (RecordDTO rec : this.timelineDTO.getRecords()) {
                    if (rec.getBeginDate().before(seekTime) && rec.getEndDate().after(seekTime)) {
                        Log.d(TAG_LOGS, "found record for seekTime with recordId: " + rec.getRecordId());
                        found = true;
                        currentTimelineTime = seekTime;
                        setLoadingIndicatorVisibility(true);
                        if ("0".equals(rec.getRecordId())) {
                            callGetPlayBackPermanentRecordChunksSOAPWS(rec);
                        } else {
                            callGetRecordChunksSOAPWS(rec);
                        }

                        break;
                    }
                }
            } else {
                found = searchFirstRecord5SecondsBefore(seekTime);

            }
            if (!found) {

                updateTimeLineWithoutStream(seekTime);
            } else {
                isNotificationRecord = false;
            }

        }
        if (getMediaType() == MediaType.RECORD) {

            // RECORD mode never asks the server here; it needs the chunks already loaded.
            if (chunks == null || chunks.isEmpty()) {
                return;
            }
            // first search in current chunk
            if ((currentChunk != null) && (seekTime.after(currentChunk.getDateStart())) && (seekTime.before(currentChunk.getDateStop()))) {
                // play() seeks to the current timeline time first, then the position is set to
                // seekTime's offset in the chunk, with 0 sent as 1 ms.
                play();
                long playPos = seekTime.getTime() - currentChunk.getDateStart().getTime();
                playerManager.setPlayerTime(playPos == 0 ? 1 : playPos);
                Log.v(TAG_LOGS, "found seekTime in current chunk!");
                return;
            }
            // The answer arrives in handleChunkStream, which seeks from the chunk start to
            // currentTimelineTime.
            for (ChunkDTO chu : chunks) {
                if (chu.getDateStart().before(seekTime) && chu.getDateStop().after(seekTime)) {
                    Log.v(TAG_LOGS, "found seekTime in other chunk!");
                    currentChunk = chu;
                    currentUrl = null;
                    // The stream reply seeks from the chunk start to this date.
                    currentTimelineTime = seekTime;
                    callGetChunkStreamWithTokenSOAPWS(chu);
                    break;
                }
            }
        }


    }

    /**
     * Tries offsets of 5000, 4000, 3000, 2000, 1000 and 0 ms before seekTime, against each record
     * in turn. The first hit stops the search for all later records, because the while loop also
     * checks !found.
     */
    private boolean searchFirstRecord5SecondsBefore(Date seekTime) {
        boolean found = false;
        // search for loaded records
        for (RecordDTO rec : timelineDTO.getRecords()) {
            // Offsets are tried from largest to smallest. For example, a record ending 10:00:03
            // and a seek at 10:00:05 already match at 10:00:00, so playback starts there rather
            // than at 10:00:03.
            int millisBeforeSeekTime = 5000;
            while (millisBeforeSeekTime >= 0 && !found) {
                // we can only search back in time, not forward, otherwise the position would be in the future
                Date modifiedTimelineTime = (Date) seekTime.clone();
                modifiedTimelineTime.setTime(modifiedTimelineTime.getTime() - millisBeforeSeekTime);

                // Containment is strict at both ends, as in findRecordAtPosition.
                if (rec.getBeginDate().before(modifiedTimelineTime) && rec.getEndDate().after(modifiedTimelineTime)) {
                    Log.d(TAG_LOGS, "found record for seekTime " + millisBeforeSeekTime + " milliseconds before");
                    found = true;
                    currentTimelineTime = modifiedTimelineTime;
                    setLoadingIndicatorVisibility(true);
                    if ("0".equals(rec.getRecordId())) {
                        callGetPlayBackPermanentRecordChunksSOAPWS(rec);
                    } else {
                        callGetRecordChunksSOAPWS(rec);
                    }
                } else {
                    millisBeforeSeekTime -= 1000;
                }
            }

        }
        return found;
    }

    /**
     * Shows no video but keeps the timeline running from seekTime at one second per second. A
     * future time jumps to live instead. A null time does nothing.
     */
    private void updateTimeLineWithoutStream(Date seekTime) {
        if (seekTime != null) {
            isTimelineMovingWithoutStream = true;
            setTimelineLive(false);
            setLoadingIndicatorVisibility(false);
            if (seekTime.after(new Date())) {
                isTimelineMovingWithoutStream = false;
                goLive();
            } else {
                // Any previous ticker is removed first, so only one ever runs.
                setNoStreamAvailableScreen(true);
                if (timelineMoveWithoutStreamRunnable != null) {
                    timelineHandler.removeCallbacks(timelineMoveWithoutStreamRunnable);
                    timelineMoveWithoutStreamRunnable = null;
                }
                setViewPause();
                currentTimelineTime = seekTime;
                // Each run adds one second, updates the label, recentres the strip and re-posts
                // itself until it is removed.
                timelineMoveWithoutStreamRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (currentTimelineTime == null) {
                            currentTimelineTime = new Date();
                        }
                        // The time is changed in place, so the Date object handed in as seekTime
                        // advances too.
                        currentTimelineTime.setTime(currentTimelineTime.getTime() + 1000);

                        timelinePlayTimeTV.setText(playTimeFormat.format(currentTimelineTime));
                        moveTimeline(currentTimelineTime);
                        timelineHandler.postDelayed(timelineMoveWithoutStreamRunnable, TIMELINE_MOVE_TIME_VALUE);

                    }

                };
                timelineHandler.postDelayed(timelineMoveWithoutStreamRunnable, TIMELINE_MOVE_TIME_VALUE);
            }
        }
    }

    /**
     * Fills the drag window with the time and date under the centre.
     */
    private void updateSeekTime(Date date) {
        seekTimeTimeTV.setText(timeFormat.format(date));
        seekTimeDateTV.setText(dateFormat.format(date));
    }

    /**
     * Moves one tick from the edge that left the view to the other end, so the 20 views are
     * reused. The list must hold at least two ticks, because the spacing is read from the first
     * two.
     */
    private void recycleTimeTickViews(boolean movingBackwards) {
        if (currentTimelineTime == null) {
            currentTimelineTime = new Date();
        }
        // Visible range here is the current time plus or minus one full visible span.
        if (!timeTickViewArrayList.isEmpty()) {

            long durationOfOneTimeTickInMillis = timeTickViewArrayList.get(1).getTime().getTime()
                    - timeTickViewArrayList.getFirst().getTime().getTime();

            Date firstDisplayedDate = new Date((currentTimelineTime.getTime() - Math.round(displayWidth / msToPixelFactor)));
            Date lastDisplayedDate = new Date((currentTimelineTime.getTime() + Math.round(displayWidth / msToPixelFactor)));
            // For example, 30 minute ticks from 08:00 to 17:30 and a range starting 08:40 make the
            // 08:00 tick become 18:00 and move after 17:30.
            if (movingBackwards) {
                if (firstDisplayedDate.after(timeTickViewArrayList.getFirst().getTime())) {

                    timeTickViewArrayList.getFirst().setTime(durationOfOneTimeTickInMillis
                            + timeTickViewArrayList.getLast().getTime().getTime());
                    timeTickViewArrayList.getFirst().setPosition(
                            (int) Math.round((timeTickViewArrayList.getFirst().getTime().getTime()
                                    - timelineBeginDate.getTime()) * msToPixelFactor));

                    Log.d(TAG_LOGS, "move last timetickview to end");
                    timeTickViewArrayList.getFirst().invalidate();
                    Collections.sort(timeTickViewArrayList);
                }
            } else {
                // The other direction: a tick after the visible end is moved one spacing before
                // the first tick.
                if (lastDisplayedDate.before(timeTickViewArrayList.getLast().getTime())) {

                    timeTickViewArrayList.getLast().setTime(timeTickViewArrayList.getFirst().getTime().getTime()
                            - durationOfOneTimeTickInMillis);
                    timeTickViewArrayList.getLast().setPosition(
                            (int) Math.round((timeTickViewArrayList.getLast().getTime().getTime()
                                    - timelineBeginDate.getTime()) * msToPixelFactor));
                    Log.d(TAG_LOGS, "move last timetickview to front");
                    timeTickViewArrayList.getLast().invalidate();
                    Collections.sort(timeTickViewArrayList);

                }
            }
        }
    }


    /*
     **************************
     * START - Player callbacks
     **************************
     */


    public void playerPositionChanged() {
        // The first call after a new stream hides the black and no-stream screens and shows the
        // pause icon; every call then hides the loading indicator and advances the timeline.
        if (!playerPostionAlreadyChanged) {
            setBlackScreen(false);
            setNoStreamAvailableScreen(false);
            setViewPause();
            setLoadingIndicatorVisibility(false);
            playerPostionAlreadyChanged = true;
        }
        setLoadingIndicatorVisibility(false);
        updateTimeLinePlayerTime();

    }

    /**
     * Playback moves on to the next chunk, including CAMERA history; the live stream's end
     * releases the player.
     */
    public void playerEndReached() {
        playerPositionChanged();

        if (getMediaType() == MediaType.RECORD || getMediaType() == MediaType.EVENT || (getMediaType() == MediaType.CAMERA && playerManager.isLive() == false)) {
            setLoadingIndicatorVisibility(true);
            playNextChunk();
            Log.v(TAG_LOGS, "EventHandler MediaPlayerEndReached for Record try to play next Chunk");
        } else {
            releasePlayer();
            Log.v(TAG_LOGS, "EventHandler MediaPlayerEndReached for LiveStream");
        }

    }

    /**
     * Mutes the player through the audio manager as the starting state for cameras with audio.
     */
    public void configureAudio() {
        audioManager.toggleMutePlayer(true);

    }

    /**
     * true mutes the player and sets volume 0; false unmutes it with volume 100.
     */
    public void togglePlayerVolume(boolean toggle) {
        audioManager.toggleMutePlayer(toggle);
        playerManager.setPlayerVolume(toggle ? 0 : 100);
    }



    /**
     * Draws an analytics overlay on the UI thread, unless the activity is gone or finishing. In
     * live mode with the live people counter on, that mode is switched off and the counts shown
     * come from this overlay.
     */
    public void displayOverlay(final OverlayTO overlay) {

        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (playerManager.isLive()) {
                        if (isLivePeopleCounterActivated) {
                            peopleCounterManager.deactivePeopleCounterLiveMode();

                            pcInTextView.setText(String.format(getString(R.string.people_counter_in), overlay.getPeopleCounterHistoryTO().getIn()));
                            pcOututTextView.setText(String.format(getString(R.string.people_counter_out), overlay.getPeopleCounterHistoryTO().getOut()));
                        }


                    }

                    overlayImageView.setVisibility(View.VISIBLE);

                    // The overlay is drawn in a reference rectangle of 1280×720 units.
                    RectF rf = new RectF();
                    rf.top = 0.0f;
                    rf.left = 0.0f;
                    rf.bottom = 720.0f;
                    rf.right = 1280.0f;

                    float dispLeftOffset = 0.0f;
                    float dispTopOffset = 0.0f;
                    float dispRightOffset = 0.0f;
                    float dispBottomOffset = 0.0f;
                    float dispWidthMultiplicator = 1.0f;
                    float dispHeightMultiplicator = 1.0f;

                    // When the fragment is wider than PLAYER_ASPECT_RATIO, the width is stretched
                    // and half the extra width goes to each side; otherwise the same happens for
                    // height. A zero fragment size keeps multiplier 1 and no offsets.
                    if (fragmentWidth > 0 && fragmentHeight > 0) {
                        if ((float) fragmentWidth / fragmentHeight > VideoPlayerManager.PLAYER_ASPECT_RATIO) {
                            dispWidthMultiplicator = fragmentWidth / (fragmentHeight * VideoPlayerManager.PLAYER_ASPECT_RATIO);
                            dispLeftOffset = (fragmentWidth * (dispWidthMultiplicator - 1.0f)) / 2.0f;
                            dispRightOffset = dispLeftOffset;
                        } else {
                            dispHeightMultiplicator = fragmentHeight / (fragmentWidth / VideoPlayerManager.PLAYER_ASPECT_RATIO);
                            dispTopOffset = (fragmentHeight * (dispHeightMultiplicator - 1.0f)) / 2.0f;
                            dispBottomOffset = dispTopOffset;

                        }
                    }

                    // Each edge is scaled by overlay size over video size; only right and bottom
                    // also get the multiplier. With the overlay as wide as the video, right =
                    // offset + 1280 × multiplier.
                    RectF overlayRect = new RectF();
                    overlayRect.left = dispLeftOffset + (rf.left * ((float) overlay.getWidth() / (float) mVideoWidth));
                    overlayRect.right = dispRightOffset + (rf.right * ((float) overlay.getWidth() / (float) mVideoWidth) * dispWidthMultiplicator);
                    overlayRect.top = dispTopOffset + (rf.top * ((float) overlay.getHeight() / (float) mVideoHeight));
                    overlayRect.bottom = dispBottomOffset + (rf.bottom * ((float) overlay.getHeight() / (float) mVideoHeight) * dispHeightMultiplicator);

                    overlayImageView.setImageBitmap(VPUtils.getBitmapFromOverlay(getActivity(), overlay, overlayRect));
                }
            });

        }

    }

    /**
     * Hides the overlay view; its last bitmap stays set.
     */
    public void hideOverlay() {
        overlayImageView.setVisibility(View.GONE);

    }

    public void displayHeatmapIcon() {
        heatmapBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Shows a heatmap image from a URL, centred, replacing any other active feature. The flag is
     * set afterwards because hideActivatedFeatures would otherwise deactivate the heatmap itself.
     */
    public void displayHeatmap(String imageUrl, ImageLoader imageLoader) {
        // A new interval replaces the shown heatmap without resetting the menu to "disabled".
        isHeatmapActivated = false;
        hideActivatedFeatures();
        isHeatmapActivated = true;
        heatmapBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_heatmap));
        heatmapImageView.setImageUrl(imageUrl, imageLoader);
        heatmapImageView.setScaleType(ImageView.ScaleType.CENTER);
        heatmapImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps in a bitmap fitted to the end of the view; flags and visibility stay as they are.
     */
    public void displayHeatmap(Bitmap heatmapBitmap) {

        heatmapImageView.setImageBitmap(heatmapBitmap);
        heatmapImageView.setScaleType(ImageView.ScaleType.FIT_END);

    }

    /**
     * Resets the flag and button icon and hides the image.
     */
    public void hideHeatmap() {
        isHeatmapActivated = false;
        heatmapBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_heatmap_white));
        heatmapImageView.setVisibility(View.GONE);
    }

    /**
     * Marks the live people counter as on and shows the in and out counts. When the page URL is
     * not loaded, it also goes live, closes the page and fades the overlay in.
     */
    public void displayPeopleCounterOverlay(PeopleCounterHistoryTO peopleCounterHistoryTO, boolean isWebviewUrlLoaded) {
        isLivePeopleCounterActivated = true;
        pcInTextView.setText(String.format(getString(R.string.people_counter_in), peopleCounterHistoryTO.getIn()));
        pcOututTextView.setText(String.format(getString(R.string.people_counter_out), peopleCounterHistoryTO.getOut()));

        if (isWebviewUrlLoaded == false) {
            if (!playerManager.isLive()) {
                goLive();
            }

            if (peopleCounterWebviewContainer.getVisibility() == View.VISIBLE) {
                hidePeopleCounterWebview();
            }

            peopleCounterBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_people_counter));
            pcInTextView.setText(String.format(getString(R.string.people_counter_in), peopleCounterHistoryTO.getIn()));
            pcOututTextView.setText(String.format(getString(R.string.people_counter_out), peopleCounterHistoryTO.getOut()));
            peopleCounterOverlay.setAnimation(fadeIn);
            fadeIn.startNow();
            peopleCounterOverlay.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Marks live counting off; the icon and fade-out only change when the overlay is visible.
     */
    public void hidePeopleCounterOverlay() {
        isLivePeopleCounterActivated = false;
        if (peopleCounterOverlay.getVisibility() == View.VISIBLE) {
            peopleCounterBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_people_counter_white));

            peopleCounterOverlay.setAnimation(fadeOut);
            fadeOut.startNow();
            peopleCounterOverlay.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the people counter page: hides the live overlay, locks landscape, asks the host for
     * full screen, hides the timeline and loads the URL.
     */
    public void displayPeopleCounterWebview(String webviewUrl) {
        isPeopleCounterActivated = true;
        setLoadingIndicatorVisibility(false);

        if (peopleCounterOverlay.getVisibility() == View.VISIBLE) {
            hidePeopleCounterOverlay();
        }

        peopleCounterBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_people_counter));
        // Landscape is locked while the page is shown; hidePeopleCounterWebview returns to sensor
        // orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activityCallback.modeFullScreen();
        timelineContainer.setAnimation(fadeOut);
        fadeOut.startNow();
        if (timelineContainer.getVisibility() == View.VISIBLE) {
            timelineContainer.setVisibility(View.INVISIBLE);
        }

        peopleCounterWebviewContainer.setAnimation(fadeIn);
        fadeIn.startNow();
        peopleCounterWebView.loadUrl(webviewUrl);
        peopleCounterWebviewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the page if it is shown: restores sensor orientation, full-screen mode and the
     * timeline, and replaces the page.
     */
    public void hidePeopleCounterWebview() {
        isPeopleCounterActivated = false;
        if (peopleCounterWebviewContainer.getVisibility() == View.VISIBLE) {
            peopleCounterBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_people_counter_white));

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            activityCallback.modeFullScreen();
            timelineContainer.setAnimation(fadeIn);
            fadeIn.startNow();
            timelineContainer.setVisibility(View.VISIBLE);

            peopleCounterWebviewContainer.setAnimation(fadeOut);
            fadeOut.startNow();
            peopleCounterWebviewContainer.setVisibility(View.GONE);
            peopleCounterWebView.loadUrl("");
        }
    }

    /**
     * Enters push-to-talk. It needs live video, sets volume to 100, hides the timeline and toolbar
     * buttons and shows the talk panel with its close button.
     */
    public void activatePushToTalk() {
        if (!playerManager.isLive()) {
            goLive();
        }

        isPushToTalkActivated = true;
        togglePlayerVolume(false);

        timelineContainer.setAnimation(fadeOut);
        pushToTalkBtn.setAnimation(fadeOut);
        recordBtn.setAnimation(fadeOut);
        ptzBtn.setAnimation(fadeOut);
        muteBtn.setAnimation(fadeOut);
        triggerOutputBtn.setAnimation(fadeOut);
        comTypeButton.setAnimation(fadeOut);

        pushToTalkContainer.setAnimation(fadeIn);
        closeBtn.setAnimation(fadeIn);

        // Taps on the video no longer toggle the timeline while talking.
        removeSurfaceViewGestureHandler();

        fadeIn.startNow();
        fadeOut.startNow();

        if (timelineContainer.getVisibility() == View.VISIBLE) {
            timelineContainer.setVisibility(View.INVISIBLE);
        }

        // Only buttons that are VISIBLE become INVISIBLE; GONE buttons stay GONE, so
        // deactivatePushToTalk can restore exactly the INVISIBLE ones.
        pushToTalkBtn.setVisibility(View.INVISIBLE);
        if (recordBtn.getVisibility() == View.VISIBLE) {
            recordBtn.setVisibility(View.INVISIBLE);
        }

        if (ptzBtn.getVisibility() == View.VISIBLE) {
            ptzBtn.setVisibility(View.INVISIBLE);
        }

        if (muteBtn.getVisibility() == View.VISIBLE) {
            muteBtn.setVisibility(View.INVISIBLE);
        }
        if (triggerOutputBtn.getVisibility() == View.VISIBLE) {
            triggerOutputBtn.setVisibility(View.INVISIBLE);
        }

        if (comTypeButton.getVisibility() == View.VISIBLE) {
            comTypeButton.setVisibility(View.INVISIBLE);
        }

        pushToTalkContainer.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);

        // A new listener is set on each activation and replaces the previous one.
        startMicroBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG_LOGS, String.valueOf(event.getAction()));
                // Recording runs only while the button is held: it is initialised on down and
                // closed on up or when the gesture is cancelled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startMicroBtn.setPressed(true);
                    pushToTalkManager.init(camera);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startMicroBtn.setPressed(false);
                    pushToTalkManager.closeAudioRecord();

                }
                return true;
            }
        });
    }

    /**
     * Leaves push-to-talk: restores the tap handler, timeline and buttons hidden by activation,
     * and mutes the player again unless the mute button is in its activated state.
     */
    public void deactivatePushToTalk() {
        isPushToTalkActivated = false;

        addSurfaceViewGestureHandler();

        pushToTalkContainer.setAnimation(fadeOut);
        closeBtn.setAnimation(fadeOut);
        timelineContainer.setAnimation(fadeIn);
        pushToTalkBtn.setAnimation(fadeIn);
        recordBtn.setAnimation(fadeIn);
        ptzBtn.setAnimation(fadeIn);
        muteBtn.setAnimation(fadeIn);
        triggerOutputBtn.setAnimation(fadeIn);
        comTypeButton.setAnimation(fadeIn);

        fadeIn.startNow();
        fadeOut.startNow();

        pushToTalkContainer.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        timelineContainer.setVisibility(View.VISIBLE);
        pushToTalkBtn.setVisibility(View.VISIBLE);
        // Only INVISIBLE buttons come back; buttons GONE before activation stay GONE.
        if (recordBtn.getVisibility() == View.INVISIBLE) {
            recordBtn.setVisibility(View.VISIBLE);
        }

        if (ptzBtn.getVisibility() == View.INVISIBLE) {
            ptzBtn.setVisibility(View.VISIBLE);
        }

        if (muteBtn.getVisibility() == View.INVISIBLE) {
            muteBtn.setVisibility(View.VISIBLE);
        }
        if (triggerOutputBtn.getVisibility() == View.INVISIBLE) {
            triggerOutputBtn.setVisibility(View.VISIBLE);
        }

        if (comTypeButton.getVisibility() == View.INVISIBLE) {
            comTypeButton.setVisibility(View.VISIBLE);
        }

        if (muteBtn.isActivated() == false) {
            togglePlayerVolume(true);
        }

    }

    /**
     * The PTZ gesture detector replaces the tap handler on the surface; removePTZGestureManager
     * removes it and restores the tap handler.
     */
    public void addPTZGestureManager() {
        removeSurfaceViewGestureHandler();
        ptzManager.addPTZGestureDetector(getActivity(), surfaceView, camera, userManager.getCurrentUser());
    }

    public void removePTZGestureManager() {
        ptzManager.removePTZGestureDetector();
        addSurfaceViewGestureHandler();
    }

    /**
     * Switches off the one active feature, checked in order: heatmap, people counter page, live
     * people counter; at most one is deactivated per call.
     */
    private void hideActivatedFeatures() {
        if (isHeatmapActivated) {
            heatmapManager.deactivateHeatmap();
        } else if (isPeopleCounterActivated) {
            peopleCounterManager.deactivePeopleCounterWebview();

        } else if (isLivePeopleCounterActivated) {
            peopleCounterManager.deactivePeopleCounterLiveMode();

        }
    }


    /**
     * Replaces the onViewCreated tap handler with one that calls toggleShowTimeline, which
     * animates and respects push-to-talk and people counter modes.
     */
    private void addSurfaceViewGestureHandler() {
        surfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    toggleShowTimeline();

                }
                return true;
            }
        });
    }

    private void removeSurfaceViewGestureHandler() {
        surfaceView.setOnTouchListener(null);
    }


 /*
     **************************
     * START - SOAP Callbacks handling
     **************************
     */

    @Override
    public void handleTimeLine(final TimelineDTO timeline, final Date beginDate, final Date endDate) {
        // Handles a timeline answer. Stores it, shows the timeline on the first answer, adopts the
        // requested dates as bounds, rebuilds the strip and schedules the next refresh. In EVENT
        // mode it then seeks to the event.
        Log.d(TAG_LOGS, "handleTimeline called at " + new Date());

        // A null timeline is kept too; searches then only move the timeline without video.
        timelineDTO = timeline;
        if (isTimelineInitialized == false) {
            isTimelineInitialized = true;
            // show timeline when is initialized
            toggleShowTimeline();

            setNoStreamAvailableScreen(false);
        }

        // Lets the next drag near an edge trigger a reload.
        isReloadingTimeline = false;

        // The bounds come from the request, not from the answer, so a null answer still moves the
        // window.
        timelineBeginDate = beginDate;
        timelineEndDate = endDate;
        timelineRL.setOnTouchListener(this);

        if (timeline == null) {
            Log.d(TAG_LOGS, "timeline null, show timeline overlay and timeticks");

        } else {
            // The timer manager gets the overlays of this window, and any overlay on screen is
            // hidden.
            timerManager.setOverlaysToLoad(timeline.getOverlays());

            hideOverlay();


        }
        setupTimeline();

        // The old refresh is dropped; a new one-shot refresh exists only when the window ends
        // within 2 hours of now.
        if (timelineUpdateRunnable != null) {
            if (timelineHandler != null) {
                timelineHandler.removeCallbacks(timelineUpdateRunnable);
            }
            timelineUpdateRunnable = null;

        }
        if (Math.abs(new Date().getTime() - timelineEndDate.getTime()) < TWO_HOURS_IN_MILLIS) {
            // reload the timeline when its end is close to the present time
            timelineUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    callGetTimelineSOAPWS(timelineBeginDate, timelineEndDate);
                }
            };
        }

        // Each answer posts the next refresh 30 s later, so refreshing continues as a chain of
        // request, answer and post while the window stays near now.
        if (timelineHandler != null) {
            timelineHandler.postDelayed(timelineUpdateRunnable, TIMELINE_UPDATE_TIME);
        }

        // Moves to the event and searches a record there; see findRecordAtPosition for when the
        // flag is cleared.
        if (isNotificationRecord) {
            moveTimeline(new Date(eventDateMillis));
            findRecordAtPosition(new Date(eventDateMillis));
        }


    }


    @Override
    public void handleLiveStreamWithToken(LiveStreamDTO liveStream) {
        // Flags are cleared before the detached check, so a detached answer does not block a later
        // load.
        isLoadingStream = false;
        isTimelineMovingWithoutStream = false;
        playerPostionAlreadyChanged = false;

        if (activityCallback == null || isDetached()) {
            return;
        }

        if (liveStream != null) {
            // LAN or cloud decides the icon, the messages of the no-stream screen and how chunk
            // URLs are seeked later.
            playerManager.setIsLAN(liveStream.isLAN());
            if (liveStream.isLAN()) {
                comTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_via_lan));
            } else {
                comTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_via_cloud));
            }
            // The record button shows whether the camera is already recording.
            playerToolbarManager.setIsRecording(recordBtn, liveStream.isRecordingLiveStream());
            setTimelineLive(true);
            play(liveStream.getUrl());
            if (isHeatmapActivated) {
                heatmapManager.reloadHeatmapOverlay();
            }
        } else {
            // No live stream: the go-live toggle is unchecked and the play icon shown.
            setLoadingIndicatorVisibility(false);
            setNoStreamAvailableScreen(true);
            timelineGoLiveBT.setChecked(false);
            setViewPlay();
        }

    }

    /**
     * Handles the chunks of a permanent record (id "0") requested from findRecordAtPosition. Takes
     * the chunk that strictly contains currentTimelineTime and requests its URL; with no such
     * chunk, the timeline runs on without video.
     */
    @Override
    public void handlePlayBackChunks(ArrayList<ChunkDTO> chunks, Date beginDate) {

        if (chunks == null || chunks.isEmpty() || !isInLayout()) {
            isLoadingStream = false;
            setLoadingIndicatorVisibility(false);
            return;
        }
        // get seekable chunk to seekTime and request recordStream
        for (ChunkDTO chunk : chunks) {
            // if chunk is found to time of seek
            if (currentTimelineTime != null && chunk.getDateStart().before(currentTimelineTime)
                    && chunk.getDateStop().after(currentTimelineTime)) {
                // A non-seekable chunk gets its start moved to the seek time, so the stream is
                // requested from there.
                if (chunk.isSeekable()) {
                    Log.d(TAG_LOGS, "Seekable Chunk found for seekTime. startDate: " + chunk.getDateStart() + " Chunk endDate: " + chunk.getDateStop());
                }
                // if chunk is not seekable, we check if chunk is exactly seekRecord
                // if chunk start date is not the seekTime date, then we modify chunk startTime to seek time
                else {
                    if (currentTimelineTime.equals(chunk.getDateStart())) {
                        Log.d(TAG_LOGS, "Non-seekable Chunk found for seekTime equals startDate: " + chunk.getDateStart() + " Chunk endDate: " + chunk.getDateStop());
                    } else {
                        chunk.setDateStart(currentTimelineTime);
                        Log.d(TAG_LOGS, "Non-seekable Chunk found for seekTime with different startDate, stream request with modified chunk: " + chunk.getDateStart() + " Chunk endDate: " + chunk.getDateStop());
                    }
                }

                // The list is stored only when a chunk was found, so playNextChunk can continue
                // from it.
                callGetPlayBackPermanentRecordUrlSOAPWS(chunk);
                currentChunk = chunk;
                currentUrl = null;
                this.chunks = chunks;

                return;
            }
        }
        updateTimeLineWithoutStream(currentTimelineTime);
    }

    /**
     * Handles a permanent record URL. Marks playback, plays the URL or switches the running player
     * to it, and sets the position inside the chunk.
     */
    @Override
    public void handlePlayBackChunkUrl(RecordUrlDTO url) {
        isLoadingStream = false;
        isTimelineMovingWithoutStream = false;

        // Set before the detached check, so the player's live flag changes even when the answer is
        // dropped.
        setTimelineLive(false);

        if (activityCallback == null || isDetached()) {
            return;
        }

        playerPostionAlreadyChanged = false;
        if (url == null || url.getUrl() == null) {
            setLoadingIndicatorVisibility(false);
            setNoStreamAvailableScreen(true);
        } else {
            playerManager.setIsLAN(url.isLAN());
            if (url.isLAN()) {
                comTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_via_lan));
            } else {
                comTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_via_cloud));
            }
            currentUrl = url;
            if (!playerManager.isMediaPlayerCreated()) {
                play(url.getUrl());
            } else {
                // play new url
                timerManager.getOverlayManager().resetOverlays();
                // On LAN the seek offset is URL begin minus current time; for example 10:00:00 −
                // 10:02:00 gives −120,000 ms. Off LAN it is 0.
                if (playerManager.isLAN()) {
                    playerManager.setSeekPositionForDirectAccess(url.getBeginDate().getTime() - currentTimelineTime.getTime());
                } else {
                    playerManager.setSeekPositionForDirectAccess(0L);
                }
                playerManager.playMediaPlayer(url.getUrl());
            }

            // After handlePlayBackChunks moved a non-seekable chunk's start to the seek time, the
            // start is no longer before it, so no player time is set. Offsets below 1 are sent as
            // 1 ms.
            if (currentTimelineTime != null && currentChunk != null && currentChunk.getDateStart().before(currentTimelineTime)
                    && currentChunk.getDateStop().after(currentTimelineTime)) {
                long playPos = currentTimelineTime.getTime() - currentChunk.getDateStart().getTime();
                playerManager.setPlayerTime(playPos < 1 ? 1 : playPos);
            }

            if (isHeatmapActivated) {
                heatmapManager.reloadHeatmapOverlay();
            }

            if (isLivePeopleCounterActivated) {
                peopleCounterManager.deactivePeopleCounterLiveMode();
            }

        }
    }

    /**
     * Handles chunks of a normal record. Takes the chunk that contains currentTimelineTime, start
     * inclusive, and requests its stream. With no match, CAMERA and EVENT run the timeline without
     * video and RECORD plays its first chunk; with no time at all, the first chunk plays.
     */
    @Override
    public void handleRecordChunks(final ArrayList<ChunkDTO> chunks) {
        // Drops the answer while detached, clearing only the loading flag.
        if (activityCallback == null || isDetached()) {
            isLoadingStream = false;
            return;
        }

        // An empty answer shows the no-stream screen.
        if (chunks == null || chunks.isEmpty()) {
            isLoadingStream = false;
            setLoadingIndicatorVisibility(false);
            setNoStreamAvailableScreen(true);
        } else {
            this.chunks = chunks;
            // Without a fragment declared in a layout, or without network, nothing is requested
            // and the no-network alert is shown.
            if (isInLayout() && isNetworkAvailable()) {

                if (currentTimelineTime != null) {
                    // get seekable chunk to seekTime and request recordStream
                    for (ChunkDTO chunk : chunks) {
                        // if chunk is found to time of seek
                        if (currentTimelineTime != null && (chunk.getDateStart().before(currentTimelineTime) || chunk.getDateStart().equals(currentTimelineTime))
                                && chunk.getDateStop().after(currentTimelineTime)) {
                            Log.d(TAG_LOGS, "Chunk found for seekTime. startDate: " + chunk.getDateStart() + " Chunk endDate: " + chunk.getDateStop());

                            // if this chunk is not seekable, we check if chunk is exactly seekRecord
                            // if chunk start date is not the seekTime date, then we modify chunk startTime to seek time
                            if (chunk.isSeekable()) {
                                Log.d(TAG_LOGS, "Seekable Chunk found for seekTime. startDate: " + chunk.getDateStart() + " Chunk endDate: " + chunk.getDateStop());
                            } else {
                                if (currentTimelineTime.equals(chunk.getDateStart())) {
                                    Log.d(TAG_LOGS, "Non-seekable Chunk found for seekTime equals startDate: " + chunk.getDateStart() + " Chunk endDate: " + chunk.getDateStop());

                                } else {
                                    chunk.setDateStart(currentTimelineTime);
                                    Log.d(TAG_LOGS, "Non-seekable Chunk found for seekTime with different startDate, stream request with modified chunk: " + chunk.getDateStart() + " Chunk endDate: " + chunk.getDateStop());
                                }

                            }

                            callGetChunkStreamWithTokenSOAPWS(chunk);
                            currentChunk = chunk;
                            currentUrl = null;
                            return;
                        }

                    }

                    if (getMediaType() == MediaType.CAMERA) {
                        // no chunk at the seek time, keep moving the timeline
                        updateTimeLineWithoutStream(currentTimelineTime);
                        return;
                    }

                    // RECORD falls back to the record's first chunk.
                    if (getMediaType() == MediaType.RECORD) {
                        // play the first chunk
                        currentChunk = chunks.get(0);
                        currentUrl = null;
                        callGetChunkStreamWithTokenSOAPWS(currentChunk);
                        return;
                    }

                    if (getMediaType() == MediaType.EVENT) {

                        // no chunk at the seek time, keep moving the timeline
                        updateTimeLineWithoutStream(currentTimelineTime);
                        return;
                    }


                } else {
                    currentChunk = chunks.get(0);
                    currentUrl = null;
                    callGetChunkStreamWithTokenSOAPWS(currentChunk);
                    return;
                }
            } else {
                showNoNetworkAlert();
            }
        }
    }

    /**
     * Handles a chunk stream URL. Marks playback, plays the URL or switches the running player to
     * it, and seeks to the offset of currentTimelineTime inside the chunk.
     */
    @Override
    public void handleChunkStream(RecordUrlDTO url) {

        isLoadingStream = false;
        isTimelineMovingWithoutStream = false;

        setTimelineLive(false);
        if (activityCallback == null || isDetached()) {
            return;
        }

        if (url == null || url.getUrl() == null) {
            setLoadingIndicatorVisibility(false);
            setNoStreamAvailableScreen(true);
        } else {
            playerManager.setIsLAN(url.isLAN());
            if (url.isLAN()) {
                comTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_via_lan));
            } else {
                comTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_via_cloud));
            }
            currentUrl = url;
            // A new player also plays the URL, but the position inside the chunk is set only in
            // the branch below.
            if (!playerManager.isMediaPlayerCreated()) {
                play(url.getUrl());
            } else {
                // play new url
                timerManager.getOverlayManager().resetOverlays();
                playerManager.playMediaPlayer(url.getUrl());
                // Example: chunk start 10:00:00 and timeline time 10:05:00 set the player to
                // 300,000 ms; offsets below 1 become 1 ms.
                if (currentTimelineTime != null && currentChunk != null && currentChunk.getDateStart().before(currentTimelineTime)
                        && currentChunk.getDateStop().after(currentTimelineTime)) {
                    long playPos = currentTimelineTime.getTime() - currentChunk.getDateStart().getTime();
                    playerManager.setPlayerTime(playPos < 1 ? 1 : playPos);
                }
            }

            if (isHeatmapActivated) {
                heatmapManager.reloadHeatmapOverlay();
            }

            if (isLivePeopleCounterActivated) {
                peopleCounterManager.deactivePeopleCounterLiveMode();
            }

        }


    }


    /*
     **************************
     * START - Handle ClickEvents
     **************************
     */

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Taps the detector confirms toggle the timeline with animation.
        toggleShowTimeline();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any non-zero progress means video runs, so the loading indicator goes away; reaching the
        // maximum stops the player.
        if (progress != 0) {
            setLoadingIndicatorVisibility(false);
        }
        if (progress >= seekBar.getMax()) {
            playerManager.stopMediaPlayer();
        }
    }

    /**
     * Pausing while the bar is dragged; the loading indicator stays until progress moves again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playerManager.pauseMediaPlayer();
        setLoadingIndicatorVisibility(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Handles touch on the timeline strip: one finger drags it in time, two fingers zoom it. The
     * first touch in EVENT mode turns it into CAMERA mode for good.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Switching to CAMERA also clears the event time and the notification flag, so timeline
        // answers stop seeking to the event.
        if(getMediaType() == MediaType.EVENT) {
            setTimelineLive(false);
            eventDateMillis = -1;
            playerManager.setIsLive(false);
            mediaType = MediaType.CAMERA;
            isNotificationRecord = false;

        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // A second finger starts a pinch from the current visible span.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                touch_mode = ZOOM_MODE_PINCH;
                zoomStartWidth = scaledTimelineVisibleWidthInMillis;
                break;
            // Touch down cancels the pending seek and the no-stream ticker, so the strip stays
            // still under the finger.
            case MotionEvent.ACTION_DOWN:
                xDownStart = event.getX();
                touch_mode = ZOOM_MODE_DRAG;
                if (timelineDelayRunnable != null) {
                    timelineHandler.removeCallbacks(timelineDelayRunnable);
                    timelineDelayRunnable = null;
                }
                if (timelineMoveWithoutStreamRunnable != null) {
                    timelineHandler.removeCallbacks(timelineMoveWithoutStreamRunnable);
                    timelineMoveWithoutStreamRunnable = null;
                }

                break;
            // Releasing after a drag reads the time under the centre from the margin.
            case MotionEvent.ACTION_UP:

                if (touch_mode == ZOOM_MODE_DRAG) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timelineRL.getLayoutParams();
                    // Example for the reload below: a 08:00 to 20:00 window released at 09:30
                    // reloads the 12 hours ending at 10:00; released at 19:00 it reloads from
                    // 18:00, clamped to end at now.
                    currentTimelineTime = getDateFromMarginPosition(lp.leftMargin);
                    // if we are in the past, we check if we want to reload timeline
                    if (getMediaType() == MediaType.CAMERA && !isReloadingTimeline) {
                        // if currentTimelineTime is less than two hours after the timeline begin
                        if (currentTimelineTime.getTime() < timelineBeginDate.getTime() + TWO_HOURS_IN_MILLIS) {
                            reloadTimelineWidthEndDate(new Date(timelineBeginDate.getTime() + TWO_HOURS_IN_MILLIS));

                        } else if (currentTimelineTime.getTime() > timelineEndDate.getTime() - TWO_HOURS_IN_MILLIS) {
                            // if currentTimelineTime is less than two hours before the timeline end
                            reloadTimelineWidthBeginDate(new Date(timelineEndDate.getTime() - TWO_HOURS_IN_MILLIS));

                        }
                    }

                    if (getMediaType() == MediaType.CAMERA) {
                        timelineDelayRunnable = new Runnable() {

                            @Override
                            public void run() {
                                findRecordAtPosition(currentTimelineTime);
                            }

                        };
                        // The seek waits 500 ms; a new touch down in that time cancels it, so fast
                        // consecutive drags search once.
                        timelineHandler.postDelayed(timelineDelayRunnable, TIMELINE_LOAD_DELAY_TIME);

                    } else {
                        // Other modes seek in the loaded chunks right away.
                        setSeekTimeBarVisibility(false);
                        playSeekedTime(currentTimelineTime);
                    }


                } else {
                    // Releasing after a pinch searches a record at the current time, which the
                    // rebuild kept or reset.
                    setSeekTimeBarVisibility(false);
                    findRecordAtPosition(currentTimelineTime);
                }

                touch_mode = ZOOM_MODE_NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging pauses the player and leaves live mode.
                if (touch_mode == ZOOM_MODE_DRAG) {
                    setSeekTimeBarVisibility(true);
                    playerManager.pauseMediaPlayer();
                    setTimelineLive(false);
                    float currentXDown = event.getX();
                    float dragMovePx = currentXDown - xDownStart;
                    // Distance is measured from the previous event's x, so the margin follows the
                    // finger.
                    xDownStart = currentXDown;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timelineRL.getLayoutParams();
                    // Drag distance is measured from the previous event's x, so the margin moves
                    // with the finger.
                    lp.leftMargin = Math.round(lp.leftMargin + dragMovePx);
                    // don't allow moving the timeline past the display middle
                    lp.leftMargin = lp.leftMargin > Math.round(displayWidth / 2f) ? Math.round(displayWidth / 2f) : lp.leftMargin;
                    // don't allow moving the timeline past its end date
                    lp.leftMargin = lp.leftMargin < calculateLeftMarginFromDate(timelineEndDate) ? Math.round(calculateLeftMarginFromDate(timelineEndDate)) : lp.leftMargin;
                    // Clamping keeps the margin between the timeline begin under the centre (width
                    // / 2, e.g. 540 for 1080 px) and the timeline end under the centre.
                    timelineRL.setLayoutParams(lp);
                    updateSeekTime(getDateFromMarginPosition(lp.leftMargin));

                    // A drag to the left, towards later times, moves the earliest tick after the
                    // latest.
                    recycleTimeTickViews(dragMovePx < 0);
                } else if (touch_mode == ZOOM_MODE_PINCH && event.getPointerCount() > 1) {
                    setSeekTimeBarVisibility(false);
                    float newDist = spacing(event);
                    // Steps of more than 20 px in spacing trigger a zoom; the scale is against the
                    // spacing at pinch start.
                    if (Math.abs(newDist - oldMoveDist) > 20f) {
                        float scale = (newDist / oldDist);
                        oldMoveDist = newDist;
                        applyScaleFactor(scale);
                    }

                }
                break;
        }
        return true;
    }

    /**
     * Size reports of the video library go straight to the player manager; resizeSurfaceView also
     * calls it with the whole view size and a zero aspect.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        playerManager.setSurfaceSize(width, height, visible_width, visible_height, sar_num, sar_den);
    }

    /**
     * Handles event markers, the go-live toggle and the play/pause button.
     */
    @Override
    public void onClick(View v) {

        // An event marker stops the no-stream ticker, pauses playback, centres the event and
        // searches a record using the 5-seconds-before search.
        if (v instanceof TimelineEventMarkerView) {
            if (timelineMoveWithoutStreamRunnable != null) {
                timelineHandler.removeCallbacks(timelineMoveWithoutStreamRunnable);
                timelineMoveWithoutStreamRunnable = null;
            }
            if (playerManager.isMediaPlayerCreated()) {
                playerManager.pauseMediaPlayer();
            }
            RecordEventDTO evt = ((TimelineEventMarkerView) v).getRecordEvent();
            setTimelineLive(false);
            Log.d(TAG_LOGS, evt.getEventDate().toString());
            moveTimeline(evt.getEventDate());
            isEventRecord = true;
            findRecordAtPosition(evt.getEventDate());
        }

        int id = v.getId();
        // Goes live when not live, or when live but the no-stream screen shows, to try the live
        // stream again.
        if (id == R.id.go_live_BT) {
            if (playerManager.isLive() == false) {
                goLive();
            } else {
                if (noStreamAvailableScreen.getVisibility() == View.VISIBLE) {
                    goLive();
                }
            }

        } else if (id == R.id.play_pause_BT) {
            // With a player and no ticker, the button pauses or resumes video; pausing also stops
            // the refresh and resuming restarts it.
            if (playerManager.isMediaPlayerCreated() && !isTimelineMovingWithoutStream) {

                if (playerManager.isMediaPlayerPlaying()) {
                    playerManager.pauseMediaPlayer();
                    if (timelineUpdateRunnable != null) {
                        timelineHandler.removeCallbacks(timelineUpdateRunnable);
                    }
                } else {
                    // Live with a picture resumes the live stream; live with the no-stream screen
                    // searches a record at the current time.
                    if (playerManager.isLive()) {
                        if (noStreamAvailableScreen.getVisibility() == View.GONE) {
                            Log.d(TAG_LOGS, "Timeline play live again");
                            timerManager.getOverlayManager().resetOverlays();
                            playerManager.playMediaPlayer(null);
                        } else {
                            Log.d(TAG_LOGS, "Timeline will try to stream the record where it was paused");
                            findRecordAtPosition(currentTimelineTime);
                        }

                    } else {
                        // Playback resumes by searching again at the current time, but only with a
                        // chunk.
                        if (currentChunk != null) {
                            Log.d(TAG_LOGS, "timeline play/pause find record to play again");
                            findRecordAtPosition(currentTimelineTime);

                        }
                    }
                    if (timelineUpdateRunnable != null) {
                        timelineHandler.postDelayed(timelineUpdateRunnable, TIMELINE_UPDATE_TIME);
                    }

                }

            } else if (isTimelineMovingWithoutStream) {

                // While the timeline runs without video, the button restarts the ticker from the
                // current time, or goes live when no time is set, or stops the ticker if it runs.
                if (timelineMoveWithoutStreamRunnable == null) {

                    // currentTimeLine is null, we go live
                    if (currentTimelineTime == null) {
                        goLive();
                    }
                    // else the timeline moves again without stream
                    else {
                        updateTimeLineWithoutStream(currentTimelineTime);
                        setViewPlay();
                    }

                } else {
                    timelineHandler.removeCallbacks(timelineMoveWithoutStreamRunnable);
                    timelineMoveWithoutStreamRunnable = null;
                    setViewPause();
                }


            }

        }
    }


}
