package com.tellelin.android.network.rest.parsers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tellelin.android.network.rest.responses.data.ErrorResponse;

/**
 * <p>
 * This class contains parsers for error in JSON format from the server.
 */
public class ErrorParsers {

    /**
     * Log tag for every message this class writes.
     */
    private static final String TAG = ErrorParsers.class.getSimpleName();

    /**
     * Parse the error from the server.
     *
     * @param json The JSON string coming from the server
     */
    public static void parseError(String json) {
        // Null and empty input are logged as a warning instead of reaching Gson.
        if (json != null && !json.isEmpty()) {
            try {
                Gson gson = new Gson();
                // Gson can still return null, for example for whitespace-only input, which the
                // check below handles.
                ErrorResponse response = gson.fromJson(json, ErrorResponse.class);
                if (response != null) {
                    Log.e(TAG, "Error Status code : " + response.getStatus());
                    Log.e(TAG, "Error Message : " + response.getMessage());
                    Log.e(TAG, "Error Developer message : " + response.getDeveloperMessage());
                } else {
                    Log.e(TAG, "Unable to parse the error response.");
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Unable to parse the error response", e);
            }
        } else {
            Log.w(TAG, "Unable to parse the error response. JSON is null or empty");
        }
    }
}
