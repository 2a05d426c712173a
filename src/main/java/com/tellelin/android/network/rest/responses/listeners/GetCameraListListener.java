package com.tellelin.android.network.rest.responses.listeners;

import com.tellelin.android.data.CameraTO;

import java.util.List;

/**
 * Class that represents the the get camera list webservice response listener.
 */
public interface GetCameraListListener {

    /**
     * Called when the resquest for the camera list has been succesful.
     *
     * @param cameraList the list of cameras
     */
    void onCameraListRetrievedSuccessfully(List<CameraTO> cameraList);

    /**
     * Called when the request for the camera list did not return the list of cameras.
     */
    void onCameraListRetrievedFailure();

}
