package com.tellelin.android.network.rest.parsers;

import com.google.gson.Gson;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.network.rest.responses.DataResponse;
import com.tellelin.android.network.rest.responses.data.BaseResponse;
import com.tellelin.android.network.rest.responses.data.GetCameraListResponse;
import com.tellelin.android.network.rest.responses.data.GetCameraResponse;
import com.tellelin.android.network.rest.responses.data.GetOverlayResponse;

import java.util.List;

/**
 * <p>
 * Contains parsers for camera webservice response.
 */
public class CameraWSParsers {

    /**
     * Parse and return the camera list response.
     *
     * @param jsonResponse the webservice response
     * @return the camera list
     */
    public static List<CameraTO> parseGetCameraListResponse(String jsonResponse) {
        // A null or empty string makes Gson return null here, so getData() then throws
        // NullPointerException. Malformed JSON throws JsonSyntaxException to the caller.
        Gson gson = new Gson();
        GetCameraListResponse cameraListResponse = gson.fromJson(jsonResponse, GetCameraListResponse.class);
        // May be null when the response has no "data" field.
        return cameraListResponse.getData();
    }

    /**
     * Parse and return the camera response.
     *
     * @param jsonResponse the webservice response
     * @return the camera response.
     */
    public static CameraTO parseGetCameraResponse(String jsonResponse) {
        // Same contract as the list parser: null or empty input gives a null response object.
        Gson gson = new Gson();
        GetCameraResponse cameraResponse = gson.fromJson(jsonResponse, GetCameraResponse.class);
        return cameraResponse.getData();
    }

    /**
     * Parse and return the output activation response.
     *
     * @param jsonResponse the webservice response
     * @return if the output were activated correctly or not.
     */
    public static boolean parseActivateOutputResponse(String jsonResponse) {
        // Only the success flag is read. Any payload in the response is ignored.
        Gson gson = new Gson();
        BaseResponse baseResponse = gson.fromJson(jsonResponse, BaseResponse.class);
        // Returns whatever isSuccess() reports for the parsed body. The caller decides which
        // listener callback follows.
        return baseResponse.isSuccess();
    }

    /**
     * Parses an overlay response and returns its payload, or null when "data" is absent.
     */
    public static OverlayTO parseGetOverlayResponse(String jsonResponse) {
        Gson gson = new Gson();
        GetOverlayResponse getOverlayResponse = gson.fromJson(jsonResponse, GetOverlayResponse.class);
        return getOverlayResponse.getData();
    }

    /**
     * Parses with the raw DataResponse class, and the assignment types the payload as String.
     */
    public static String parseGetAudioOutputURLResponse(String jsonResponse) {
        Gson gson = new Gson();
        DataResponse<String> dataResponse = gson.fromJson(jsonResponse, DataResponse.class);
        return dataResponse.getData();
    }

}
