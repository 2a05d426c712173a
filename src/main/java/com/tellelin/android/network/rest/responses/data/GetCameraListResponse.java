package com.tellelin.android.network.rest.responses.data;

import com.tellelin.android.data.CameraTO;

import java.util.List;

/**
 * <p>
 * This class represents a response with a list of {@link com.tellelin.android.data.CameraTO}
 * as payload.
 */
public class GetCameraListResponse extends BaseResponse {

    /**
     * Filled by Gson from the JSON "data" field, so the field name must stay "data".
     */
    private List<CameraTO> data;

    /**
     * Get the list of cameras.
     *
     * @return the list of cameras.
     */
    public List<CameraTO> getData() {
        // Null when the field was absent from the JSON.
        return data;
    }

    /**
     * Set the list of cameras.
     *
     * @param data the list to set.
     */
    public void setData(List<CameraTO> data) {
        this.data = data;
    }
}
