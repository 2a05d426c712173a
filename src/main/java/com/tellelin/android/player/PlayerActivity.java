/*
 * Reads the launch extras and, depending on the media type, hands the player fragment a camera, a
 * camera id, a record, or a camera id with an event time, then hides the loading indicator. If the
 * type is missing the activity closes; if the needed extra is missing the indicator stays visible
 * and the player is not started. Afterwards it reapplies full-screen flags on each resume, resizes
 * the surface on configuration changes, and releases the player on back press and on window
 * detach. As PlayerFragmentListener it reports released memory through the activity result and
 * shows alerts for the fragment.
 */
package com.tellelin.android.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.responda113.android.R;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.notifications.GcmIntentService;
import com.tellelin.android.ui.OkAlert;

public class PlayerActivity extends AppCompatActivity implements PlayerFragmentListener {

    /***
     * Constants
     ***/

    // Keys of the intent extras
    public final static String BUNDLE_TAG_CAMERA = "BUNDLE_TAG_CAMERADTO";
    public final static String BUNDLE_TAG_CAMERA_ID = "BUNDLE_TAG_CAMERA_ID";
    public final static String BUNDLE_TAG_RECORDDTO = "BUNDLE_TAG_RECORDDTO";
    public final static String BUNDLE_TAG_MEDIATYPE = "BUNDLE_TAG_MEDIATYPE";
    public final static String BUNDLE_TAG_EVENTDTO = "BUNDLE_TAG_EVENTDTO";

    private static final String TAGS_LOG = PlayerActivity.class.getSimpleName();


    /***
     * Variables
     ***/
    private long eventDateMillis = -1;


    /***
     * Lifecycle
     ***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAGS_LOG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Init empty View
        View loadingIndicator = findViewById(R.id.playeractivity_loadingIndicator);

        // Récupération des intents
        Intent playerActivityIntent = getIntent();
        Bundle b = getIntent().getExtras();
        // The event time is read only when the notification extra is present; otherwise it stays
        // -1, and the EVENT branch below will not start the player.
        if(b.containsKey(GcmIntentService.EVENT_DATE_MILLIS)){
            eventDateMillis = getIntent().getExtras().getLong(GcmIntentService.EVENT_DATE_MILLIS);
        }
        // A missing media type ends the activity before the fragment is looked up or initialized.
        final Csts.MediaType mediaType = (Csts.MediaType) playerActivityIntent.getSerializableExtra(BUNDLE_TAG_MEDIATYPE);
        if(null == mediaType){
            // Aborted because there is no media type
            Log.e(TAGS_LOG, "finish playerActivity because mediaType or user was null!");
            finish();
        } else {
            // The fragment comes from the layout inflated by setContentView above, so that call
            // must come first.
            PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
            if(mediaType.equals(Csts.MediaType.CAMERA) ){
                // Récupération de la caméra
                final CameraTO camera = (CameraTO) playerActivityIntent.getSerializableExtra(BUNDLE_TAG_CAMERA);
                // -1 marks a missing camera id, since getLongExtra returns the given default when
                // the extra is absent.
                final long cameraId = playerActivityIntent.getLongExtra(BUNDLE_TAG_CAMERA_ID, -1);
                // A full camera object wins over a bare id; with neither, the player is not
                // initialized and the loading indicator stays visible.
                if (null != camera) {
                    playerFragment.initializePlayer(camera);
                    loadingIndicator.setVisibility(View.GONE);
                } else if (-1 != cameraId) {
                    playerFragment.initializePlayer(cameraId);
                    loadingIndicator.setVisibility(View.GONE);
                }
            } else if(mediaType.equals(Csts.MediaType.RECORD)){
                // Récupération du record
                final RecordDTO record = (RecordDTO) playerActivityIntent.getSerializableExtra(BUNDLE_TAG_RECORDDTO);
                // A null record leaves the player uninitialized and the indicator shown.
                if (null != record) {
                    playerFragment.initializePlayer(record);
                    loadingIndicator.setVisibility(View.GONE);
                }
            } else if(mediaType.equals(Csts.MediaType.EVENT)){
                final long cameraId = playerActivityIntent.getLongExtra(BUNDLE_TAG_CAMERA_ID, -1);
                // Both a camera id and an event time are required; an event time of 0 still passes
                // because the check is >= 0.
                if (-1 != cameraId && eventDateMillis>=0) {
                    playerFragment.initializePlayer(cameraId, eventDateMillis);
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAGS_LOG, "onResume");
        super.onResume();
        // Immersive flags are reapplied on every resume because the system can restore its bars
        // while the activity is in the background.
        modeFullScreen();
    }

    @Override
    protected void onPause() {
        Log.d(TAGS_LOG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAGS_LOG, "onStop");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAGS_LOG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAGS_LOG, "onConfigurationChanged");
        // quand l'orientation de l'appareil est changé
        super.onConfigurationChanged(newConfig);
        // Resizes the player surface to the new configuration
        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
        // The fragment recomputes the surface size for the new orientation or screen size.
        playerFragment.resizeSurfaceView();
    }

    @Override
    public void onBackPressed() {
        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
        if(playerFragment != null){
            // The player is released before finish so playback stops immediately rather than
            // waiting for the fragment's own teardown.
            playerFragment.releasePlayer();
        }
        finish();
    }


    @Override
    public void onDetachedFromWindow(){
        Log.d(TAGS_LOG, "onDetachedFromWindow");
        PlayerFragment playerFragment = (PlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
        if(playerFragment != null){
            // The release happens before super so the player is freed while the fragment is still
            // reachable.
            playerFragment.releasePlayer();
        }
        super.onDetachedFromWindow();
    }

    /***
     * Listener
     ***/
    @Override
    public void onMemoryReleased() {
        Log.d(TAGS_LOG, "onMemoryReleased");
        // Result code 2 tells the launching activity that the player's resources were released.
        setResult(2);
    }

    @Override
    public void modeFullScreen() {
        //On met le screen en mode full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN keeps the layout from shifting when they
            // appear.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // Masque la barre d'état du smartphone (notification + horloge etc ...)
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            // Both orientations apply the same flags; only the log message differs.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAGS_LOG, "Change UI FLAG to fullscreen immersive mode");
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            } else {
                Log.d(TAGS_LOG, "Change UI FLAG to default");
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    public void showOkAlert(int resId){
        new OkAlert(this, resId,false);
    }
}
