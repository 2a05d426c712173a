package com.tellelin.android.network.rest.responses.data;

/**
 * <p>
 * Common part of the JSON responses of the REST API. Filled by Gson.
 */
public class BaseResponse {

    /**
     * Filled by Gson from the JSON "success" field.
     */
    private boolean success;

    /**
     * False when the JSON has no "success" field, since Gson leaves the field's default.
     */
    public boolean isSuccess() {
        return success;
    }
}
