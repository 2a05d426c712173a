/*
 * Callback pair through which a single-camera request reports either the parsed CameraTO or a
 * failure.
 */
package com.tellelin.android.network.rest.responses.listeners;

import com.tellelin.android.data.CameraTO;

public interface GetCameraListener {

    void onCameraRetrievedSuccessfully(CameraTO camera);

    void onCameraRetrievedFailure();

}
