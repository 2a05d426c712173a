/*
 * Sends pan/tilt, zoom and center commands for a camera as SOAP calls and reports each outcome as
 * a boolean. All three methods follow the same steps. They reject a null camera and build an
 * ordered array of name/value request parameters that starts with the camera id. They then call
 * the shared SOAPRepository with the service path, operation name and namespace from PTZBusiness.
 * A non-null response counts as success. Exceptions caught from the call are logged and turned
 * into false instead of reaching the caller.
 */
package com.tellelin.android.ptz;

import android.content.Context;
import android.util.Log;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.SOAPRepository;
import com.tellelin.android.soap.SOAPRepositoryImpl;

public class PTZBusinessImpl implements PTZBusiness {

    private static final String LOG_TAG = PTZBusiness.class.getSimpleName();
    private SOAPRepository soapRepository;

    public PTZBusinessImpl(Context context) {
        soapRepository = new SOAPRepositoryImpl();
    }

    private static final String TAG_CAMERA_ID = "cameraId";
    private static final String TAG_PAN_SPEED = "panSpeed";
    private static final String TAG_TILT_SPEED = "tiltSpeed";
    private static final String TAG_ZOOM_SPEED = "zoomSpeed";
    private static final String TAG_X_COORDINATE = "xCoordinate";
    private static final String TAG_Y_COORDINATE = "yCoordinate";
    private static final String TAG_IMAGE_WIDTH = "imageWidth";
    private static final String TAG_IMAGE_HEIGHT = "imageHeight";

    @Override
    public boolean continuousPanTiltMove(UserDTO user, CameraTO crtCamera, int panSpeed, int tiltSpeed) {

        // Every branch assigns succeeded exactly once. The single return is true only for a
        // non-null response, and false for a null camera, a null response or a caught exception.
        boolean succeeded;
        if (crtCamera != null) {
            try {
                // Parameters are sent in this order as name/value strings. The camera id becomes
                // text by concatenation and the speeds by String.valueOf, so a panSpeed of -15 is
                // sent as "-15".
                SOAPRepositoryImpl.RequestParameters[] parameters = {
                        new SOAPRepositoryImpl.RequestParameters(TAG_CAMERA_ID, "" + crtCamera.getCameraId()),
                        new SOAPRepositoryImpl.RequestParameters(TAG_PAN_SPEED, String.valueOf(panSpeed)),
                        new SOAPRepositoryImpl.RequestParameters(TAG_TILT_SPEED, String.valueOf(tiltSpeed))};
                // A non-null response object is the only success signal, and its content is not
                // inspected.
                Object responseObject = soapRepository.callWebService(user, CAMERA_SERVICE_PATH, OPERATION_NAME_CONTINUOUS_PAN_TILT_MOVE,
                        WSDL_TARGET_NAMESPACE_CAMERA, parameters);
                if(responseObject != null) {
                    Log.v(LOG_TAG, "The camera moves");
                    succeeded = true;
                }
                else
                    succeeded = false;

            } catch (Exception e) {
                // Exceptions are caught here, including any thrown while reading the camera id.
                // They give the same false result as a null response, so callers cannot tell the
                // two apart.
                succeeded = false;
                Log.w(LOG_TAG, "Error in service call");
            }
        } else {
            // No request is sent for a null camera, and the warning is the only trace of the
            // attempt.
            succeeded = false;
            Log.w(LOG_TAG, "Camera was null. Aborting token request.");
        }

        return succeeded;
    }

    @Override
    public boolean continuousZoomMove(UserDTO user, CameraTO crtCamera, int zoomSpeed) {
        boolean succeeded;

        if (crtCamera != null) {
            try {
                // Uses the same request pattern as pan/tilt, with only the zoom speed after the
                // camera id. A zoomSpeed of 0 is sent like any other value.
                SOAPRepositoryImpl.RequestParameters[] parameters = {
                        new SOAPRepositoryImpl.RequestParameters(TAG_CAMERA_ID, "" + crtCamera.getCameraId()),
                        new SOAPRepositoryImpl.RequestParameters(TAG_ZOOM_SPEED, String.valueOf(zoomSpeed))};
                Object responseObject = soapRepository.callWebService(user, CAMERA_SERVICE_PATH, OPERATION_NAME_CONTINUOUS_ZOOM_MOVE,
                        WSDL_TARGET_NAMESPACE_CAMERA, parameters);
                if(responseObject != null) {
                    Log.v(LOG_TAG, "The camera zooms");
                    succeeded = true;
                }
                else
                    succeeded = false;

            } catch (Exception e) {
                succeeded = false;
                Log.w(LOG_TAG, "Error in service call");
            }
        } else {
            succeeded = false;
            Log.w(LOG_TAG, "Camera was null. Aborting token request.");
        }

        return succeeded;
    }

    @Override
    public boolean center(UserDTO user, CameraTO crtCamera, int x, int y, int videoWidth, int videoHeight) {

        boolean succeeded;

        if (crtCamera != null) {
            try {
                // The point is sent together with the image width and height, so the receiving
                // side can read x and y relative to that size.
                SOAPRepositoryImpl.RequestParameters[] parameters = {
                        new SOAPRepositoryImpl.RequestParameters(TAG_CAMERA_ID, "" + crtCamera.getCameraId()),
                        new SOAPRepositoryImpl.RequestParameters(TAG_X_COORDINATE, String.valueOf(x)),
                        new SOAPRepositoryImpl.RequestParameters(TAG_Y_COORDINATE, String.valueOf(y)),
                        new SOAPRepositoryImpl.RequestParameters(TAG_IMAGE_WIDTH, String.valueOf(videoWidth)),
                        new SOAPRepositoryImpl.RequestParameters(TAG_IMAGE_HEIGHT, String.valueOf(videoHeight))};
                Object responseObject = soapRepository.callWebService(user, CAMERA_SERVICE_PATH, OPERATION_NAME_CENTER,
                        WSDL_TARGET_NAMESPACE_CAMERA, parameters);
                if(responseObject != null) {
                    Log.v(LOG_TAG, "Camera centered");
                    succeeded = true;
                }
                else
                    succeeded = false;

            } catch (Exception e) {
                succeeded = false;
                Log.w(LOG_TAG, "Error in service call");
            }
        } else {
            succeeded = false;
            Log.w(LOG_TAG, "Camera was null. Aborting token request.");
        }

        return succeeded;
    }
}
