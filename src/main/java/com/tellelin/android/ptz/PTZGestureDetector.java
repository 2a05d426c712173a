/*
 * Turns touches on a view into camera commands. A double tap becomes a center request at the
 * tapped point, a one-finger drag becomes pan/tilt speeds, and a two-finger spread or pinch
 * becomes a zoom speed. onTouchEvent first passes each event to the platform GestureDetector and
 * uses the drag and zoom trackers only when that detector did not consume it. The trackers measure
 * movement against baseline fields that are cleared when the finger lifts. They report through
 * tolerance filters that remember the last speeds sent, so the listener hears only real changes or
 * a stop. Switching between one and two fingers stops the other kind of motion first.
 */
package com.tellelin.android.ptz;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PTZGestureDetector {

    /**
     * Pan/tilt is clamped to ±50. Zoom is scaled to 100 per full view diagonal but is not clamped.
     */
    private static final int MAXIMAL_MOVE_SPEED = 50;
    private static final int MAXIMAL_ZOOM_SPEED = 100;
    /**
     * Minimum change, in speed units, before a new command goes out. The checks use >, so a change
     * of exactly the tolerance is not sent.
     */
    private static final int MOVE_SPEED_CHANGE_TOLERANCE = 10;
    private static final int ZOOM_SPEED_CHANGE_TOLERANCE = 5;

    /**
     * Drag baseline, where 0 means unset, so a touch at exactly x or y 0 cannot serve as a
     * baseline.
     */
    private float initialX;
    private float initialY;
    /**
     * Finger distance when the current zoom started. A value of 0 means the next two-finger move
     * records a new baseline.
     */
    private float initialDiagonal;
    /**
     * Set by any multi-finger event and cleared only on up or cancel. One-finger moves after a
     * zoom therefore keep rebasing and never pan until the finger is lifted.
     */
    private boolean wasZoomed;
    /**
     * Last speeds passed to the listener, stored before the pan/tilt sign flip and without int
     * truncation. They decide both the tolerance check and whether a stop must be sent.
     */
    private float lastPanSpeed;
    private float lastTiltSpeed;
    private float lastZoomSpeed;

    OnPTZGestureListener listener;
    Context context;
    private View view;
    private GestureDetector gestureDetector;

    /**
     * The view is read for its current size at every speed calculation, so speeds follow layout
     * changes.
     */
    public PTZGestureDetector(Context context, OnPTZGestureListener listener, View view) {
        this.listener = listener;
        this.view = view;
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public boolean onTouchEvent(MotionEvent event) {

        // A consumed event, such as the second tap of a double tap, skips the trackers.
        boolean callbackAdded = gestureDetector.onTouchEvent(event);

        if (!callbackAdded) {
            if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                if (event.getPointerCount() > 1) {
                    // Any event with two or more pointers goes to zoom, even during a drag, and
                    // zoomTracker stops the pan first.
                    callbackAdded = zoomTracker(event);
                    wasZoomed = true;
                } else {
                    callbackAdded = moveTracker(event);
                }
            }
            else {
                // Lifting the finger, or a cancelled gesture, resets every baseline and sends stop
                // commands for any motion still running.
                wasZoomed = false;
                initialX = 0;
                initialY = 0;
                initialDiagonal = 0;
                // These calls send nothing when nothing was moving, because the filters send a
                // zero only after a non-zero speed.
                ptzPanTiltMoveWithTolerance(0, 0);
                ptzZoomMoveWithTolerance(0);
                callbackAdded = true;
            }
        }
        return callbackAdded;
    }

    private boolean zoomTracker(MotionEvent event) {

        boolean callbackAdded = true;
        // Entering zoom while panning sends a pan/tilt stop and clears the drag baseline, so the
        // next drag starts fresh.
        if (lastTiltSpeed != 0 || lastPanSpeed != 0) {
            initialX = 0;
            initialY = 0;
            ptzPanTiltMoveWithTolerance(0, 0);
        }
        // Only the first two pointers are used, and extra fingers are ignored.
        float firstPositionX = event.getX(0);
        float firstPositionY = event.getY(0);
        float secondPositionX = event.getX(1);
        float secondPositionY = event.getY(1);
        float dx = Math.abs(firstPositionX - secondPositionX);
        float dy = Math.abs(firstPositionY - secondPositionY);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currentDiagonal = getDiagonalLength(dx, dy);
            ptzZoomMoveWithTolerance(calculateZoomSpeed(currentDiagonal));
        }
        else {
            // Actions other than a move, such as a second finger going down, send nothing and
            // return false.
            callbackAdded = false;
        }

        return callbackAdded;
    }

    private boolean moveTracker(MotionEvent event) {

        boolean callbackAdded = false;
        // A one-finger event likewise stops a running zoom and forgets the zoom baseline.
        if (lastZoomSpeed != 0) {
            initialDiagonal = 0;
            ptzZoomMoveWithTolerance(0);
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                initialX = x;
                initialY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Rebases instead of moving when there is no baseline, when either coordinate
                // equals the baseline, or after a zoom. An exactly horizontal or vertical drag
                // therefore keeps rebasing and sends no speed.
                if (initialX == 0 || initialY == 0 || initialX - x == 0 || initialY - y == 0 ||
                        wasZoomed) {
                    initialX = x;
                    initialY = y;
                }
                else {
                    // Speeds are measured from the down point, not from the previous event, so a
                    // finger held still away from it keeps the camera moving.
                    float swipeWidth = initialX - x;
                    float swipeHeight = initialY - y;
                    // A drag as long as the smaller view side reaches speed 50. For example, with
                    // a smaller side of 1080 px and the finger 324 px to the left, 324*50/1080 =
                    // 15. That value is passed as -15 and sent as pan 15 after the flip in
                    // ptzPanTiltMoveWithTolerance.
                    float panSpeed = swipeWidth * (float)MAXIMAL_MOVE_SPEED / getSmallerSideValue();
                    float tiltSpeed = swipeHeight * (float)MAXIMAL_MOVE_SPEED / getSmallerSideValue();
                    // Only pan is negated here. After the later flip of both values, a leftward
                    // drag gives a positive pan and an upward drag gives a negative tilt.
                    ptzPanTiltMoveWithTolerance(-1*verifyMaximumMoveSpeed(panSpeed), verifyMaximumMoveSpeed(tiltSpeed));
                    callbackAdded = true;
                }
                break;
        }

        return callbackAdded;
    }

    private float getDiagonalLength(float height, float width) {
        return (float)Math.sqrt(Math.pow(height, 2) + Math.pow(width, 2));
    }

    private float getMaximumDiagonalLength() {
        float maximalWidth = view.getWidth();
        float maximalHeight = view.getHeight();
        return (float)Math.sqrt(Math.pow(maximalHeight, 2) + Math.pow(maximalWidth, 2));
    }

    private float calculateZoomSpeed(float currentDiagonal) {

        float zoomSpeed = 0;
        // The first two-finger move only records the baseline and returns 0.
        if (initialDiagonal != 0) {
            // A positive change means the fingers closed (a pinch) and gives a negative speed,
            // while spreading them gives a positive speed. For example, a 600×800 view has
            // diagonal 1000: a baseline of 300 and current 500 give 100*200/1000 = 20, and a
            // current 200 gives -10. An unchanged distance stays 0.
            float changeZoomStatus = initialDiagonal - currentDiagonal;
            if (changeZoomStatus > 0) {
                zoomSpeed = -1*MAXIMAL_ZOOM_SPEED * Math.abs(changeZoomStatus) / getMaximumDiagonalLength();
            }
            else if (changeZoomStatus < 0) {
                zoomSpeed = MAXIMAL_ZOOM_SPEED * Math.abs(changeZoomStatus) / getMaximumDiagonalLength();
            }
        }
        else {
            initialDiagonal = currentDiagonal;
        }

        return zoomSpeed;
    }

    /**
     * Using the smaller side lets a full-speed drag fit along either axis.
     */
    private float getSmallerSideValue() {

        float height = view.getHeight();
        float width = view.getWidth();
        return height > width? width : height;
    }

    /**
     * Clamps to [-50, 50], and values already in range pass unchanged.
     */
    private float verifyMaximumMoveSpeed(float speed) {

        if (speed > 0) {
            if (speed > MAXIMAL_MOVE_SPEED) {
                speed = MAXIMAL_MOVE_SPEED;
            }
        }
        else {
            if (speed < -1*MAXIMAL_MOVE_SPEED) {
                speed = -1*MAXIMAL_MOVE_SPEED;
            }
        }
        return speed;
    }

    private void ptzPanTiltMoveWithTolerance(float panSpeed, float tiltSpeed) {

        // Signed speeds are kept, so a reversed direction counts as a change.
        // A stop is always sent when motion was active, even though it is within the tolerance.
        if (panSpeed == 0 && tiltSpeed == 0 && (lastPanSpeed != 0 || lastTiltSpeed != 0)){
            // Stored speeds are negated and truncated toward zero when sent, so -15.7 goes out as
            // 15.
            listener.onPTZPanTiltMove(context, -1*(int)panSpeed, -1*(int)tiltSpeed);
            lastPanSpeed = panSpeed;
            lastTiltSpeed = tiltSpeed;
        }
        else if ((Math.abs(panSpeed - lastPanSpeed) > MOVE_SPEED_CHANGE_TOLERANCE) ||
                (Math.abs(tiltSpeed - lastTiltSpeed)) > MOVE_SPEED_CHANGE_TOLERANCE) {
            listener.onPTZPanTiltMove(context, -1*(int)panSpeed, -1*(int)tiltSpeed);
            lastPanSpeed = panSpeed;
            lastTiltSpeed = tiltSpeed;
        }
    }

    private void ptzZoomMoveWithTolerance(float zoomSpeed) {

        // Follows the same stop-then-tolerance rule as pan/tilt, with a threshold of 5 and no sign
        // flip. After a speed of 0, a zoom of 5.0 is not sent, while 5.1 is sent as 5.
        if (zoomSpeed == 0 && lastZoomSpeed != 0){
            listener.onPTZZoomMove(context, (int)zoomSpeed);
            lastZoomSpeed = zoomSpeed;
        }
        else if ((Math.abs(zoomSpeed - lastZoomSpeed) > ZOOM_SPEED_CHANGE_TOLERANCE)) {
            listener.onPTZZoomMove(context, (int)zoomSpeed);
            lastZoomSpeed = zoomSpeed;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // The listener receives view coordinates truncated to int, not video pixels.
            listener.onPTZCenter(context, (int)event.getX(), (int)event.getY());
            return true;
        }
    }
}
