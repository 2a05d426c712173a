package com.tellelin.android.network.rest.responses;

import com.tellelin.android.network.rest.responses.data.BaseResponse;

/**
 * <p>
 * A JSON response whose payload is the "data" field. Filled by Gson.
 */
public class DataResponse<T> extends BaseResponse {

    /**
     * Filled by Gson from the JSON "data" field.
     */
    private T data;

    /**
     * Null when the JSON has no "data" field or it is null.
     */
    public T getData() {
        return data;
    }
}
