/*
 * A single shared manager that connects a video SurfaceView to camera control. It installs a
 * PTZGestureDetector as the surface's touch handler and receives the detector's gesture callbacks.
 * It hands each callback to a new PTZServiceImpl with itself as the result listener.
 * addPTZGestureDetector must come first, because it supplies the surface, camera and user that the
 * callbacks read. setVideoWidth and setVideoHeight supply the resolution that center taps are
 * scaled to. The manager also keeps, in default shared preferences, whether the gesture showcase
 * is launched.
 */
package com.tellelin.android.ptz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.login.UserManager;

public class PTZManager implements OnPTZGestureListener, PTZServiceListener {

    private static final String TAG_LOGS = PTZManager.class.getSimpleName();
    private static final String PTZ_SOWCASE_ENABLED_KEY = "PTZ_SOWCASE_ENABLED_KEY";
    PTZGestureDetector ptzGestureDetector;
    private static PTZManager instance = null;
    private SurfaceView surfaceView;
    private UserDTO crtUser;
    private CameraTO crtCamera;
    private int videoWidth;
    private int videoHeight;
    private UserManager userManager;


    private PTZManager() {

    }

    /**
     * Only the first call's context is used to obtain the UserManager, and later contexts are
     * ignored.
     */
    public static PTZManager getInstance(Context context) {

        if(instance == null) {
            instance = new PTZManager();
            instance.userManager = UserManager.getInstance(context);
        }
        return instance;
    }

    public void addPTZGestureDetector(Context context, SurfaceView surfaceView,
                                      CameraTO crtCamera, UserDTO loggedUser) {

        this.surfaceView = surfaceView;
        this.crtCamera = crtCamera;
        this.crtUser = loggedUser;
        // The detector gets the application context, so every gesture callback below receives that
        // context rather than the caller's.
        ptzGestureDetector = new PTZGestureDetector(context.getApplicationContext(), this, surfaceView);
        surfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                ptzGestureDetector.onTouchEvent(event);
                // Returns true for every event so the surface keeps receiving the whole gesture,
                // whatever the detector reported.
                return true;
            }
        });

        if (isDisplayShowcaseEnabled(context)) {
            Intent ptzShowcaseIntent = new Intent(context, PTZGestureShowcaseActivity.class);
            context.startActivity(ptzShowcaseIntent);
        }
    }

    public void removePTZGestureDetector() {

        // Requires an earlier addPTZGestureDetector. A later add simply replaces the surface and
        // detector.
        surfaceView.setOnTouchListener(null);
        ptzGestureDetector = null;
    }

    @Override
    public void onPTZCommandExecuted(boolean commandSucceeded) {
        if (!commandSucceeded) {
            // Only failures are logged, and successful commands are silent.
            Log.e(TAG_LOGS, "onPTZCommandExecuted failed");
        }
    }

    @Override
    public void onPTZPanTiltMove(Context context, int panSpeed, int tiltSpeed) {
        // A new PTZServiceImpl is made for each command, using the user and camera stored by the
        // last addPTZGestureDetector.
        new PTZServiceImpl(context).continuousPanTiltMove(crtUser,  crtCamera,
                panSpeed, tiltSpeed, this);
    }

    @Override
    public void onPTZZoomMove(Context context, int zoomSpeed) {
        new PTZServiceImpl(context).continuousZoomMove(crtUser, crtCamera, zoomSpeed, this);
    }

    @Override
    public void onPTZCenter(Context context, int x, int y) {

        // Maps the tap proportionally from view to video pixels. For example, a 1000×500 surface,
        // a tap at (250, 100) and a 1920×1080 video give ratios 4 and 5 and pixel (480, 216). A
        // tap at x or y 0 makes the float ratio infinite and the pixel 0, and an unset video size
        // also yields 0.
        float widthRatio = (float)surfaceView.getWidth()/x;
        float heightRatio = (float)surfaceView.getHeight()/y;
        int pixelX = (int)(videoWidth/widthRatio);
        int pixelY = (int)(videoHeight/heightRatio);
        new PTZServiceImpl(context).center(crtUser, crtCamera, pixelX, pixelY,
                videoWidth, videoHeight, this);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setDisplayShowcaseEnabled(Context context, boolean showcase) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() saves the value without waiting for the write to finish.
        sharedPreferences.edit().putBoolean(PTZ_SOWCASE_ENABLED_KEY, showcase).apply();
    }

    public boolean isDisplayShowcaseEnabled(Context context) {

        // Users for whom isUserLiveViewerOnly is true always get true without the preference being
        // read. Other users default to true until a value is written.
        if (!userManager.isUserLiveViewerOnly()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getBoolean(PTZ_SOWCASE_ENABLED_KEY, true);
        }
        return true;
    }

    public void restoreDefaultSettings(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Turns the showcase back on for the next addPTZGestureDetector.
        sharedPreferences.edit().putBoolean(PTZ_SOWCASE_ENABLED_KEY, true).apply();
    }
}
