/*
 * Declares camera-control commands that each return whether they succeeded. It also holds the SOAP
 * namespace, service path and operation names that implementations use to address the camera web
 * service.
 */
package com.tellelin.android.ptz;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;

public interface PTZBusiness {

    String WSDL_TARGET_NAMESPACE_CAMERA = "http://www.softcomponent.ch/morpehan-vms/server/camera/v2.0";
    String CAMERA_SERVICE_PATH = "/vms-ws/v2/Camera";
    String OPERATION_NAME_CENTER = "center";
    String OPERATION_NAME_CONTINUOUS_PAN_TILT_MOVE = "continuousPanTiltMove";
    String OPERATION_NAME_CONTINUOUS_ZOOM_MOVE = "continuousZoomMove";

    public boolean continuousPanTiltMove(UserDTO user, CameraTO camera, int panSpeed, int tiltSpeed);
    public boolean continuousZoomMove(UserDTO user, CameraTO camera, int zoomSpeed);
    public boolean center(UserDTO user, CameraTO camera, int x, int y, int videoWidth, int videoHeight);
}
