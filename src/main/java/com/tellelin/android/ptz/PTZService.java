package com.tellelin.android.ptz;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;

/**
 * Asynchronous counterpart of PTZBusiness. Each call reports its outcome through the given
 * listener instead of returning it.
 */
public interface PTZService {

    /**
     * Command the service to move the camera continuously with the given pan and tilt speeds
     */
    public void continuousPanTiltMove(UserDTO user, CameraTO camera, int panSpeed, int tiltSpeed,
                                      PTZServiceListener listener);

    /**
     * Command the service to zoom continuously with the given signed speed; 0 stops the zoom.
     */
    public void continuousZoomMove(UserDTO user, CameraTO camera, int zoomSpeed,
                                   PTZServiceListener listener);

    /**
     * Command the service to center the camera in a point on the livevideo surface
     */
    public void center(UserDTO user, CameraTO camera, int x, int y, int videoWidth, int videoHeight,
                       PTZServiceListener listener);
}
