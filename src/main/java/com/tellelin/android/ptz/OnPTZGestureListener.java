/*
 * Receives the pan/tilt speeds, zoom speed and tapped view coordinates that the gesture detector
 * derives from touches.
 */
package com.tellelin.android.ptz;

import android.content.Context;

public interface OnPTZGestureListener {

    public void onPTZPanTiltMove(Context context, int panSpeed, int tiltSpeed);
    public void onPTZZoomMove(Context context, int zoomSpeed);
    public void onPTZCenter(Context context, int xCoordinate, int yCoordinate);
}
