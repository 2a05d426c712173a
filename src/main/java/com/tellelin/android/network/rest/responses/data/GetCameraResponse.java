package com.tellelin.android.network.rest.responses.data;

import com.tellelin.android.data.CameraTO;

/**
 * <p>
 * This class represents a response with a {@link com.tellelin.android.data.CameraTO} as payload.
 */
public class GetCameraResponse extends BaseResponse {

    /**
     * Gson maps the JSON "data" object here, so the field name must stay "data".
     */
    private CameraTO data;

    /**
     * Get the camera.
     *
     * @return the camera.
     */
    public CameraTO getData() {
        // Null when "data" was absent.
        return data;
    }

    /**
     * Set the camera.
     *
     * @param data the camera to set.
     */
    public void setData(CameraTO data) {
        this.data = data;
    }
}
