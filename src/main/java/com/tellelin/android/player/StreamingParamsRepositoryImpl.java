/*
 * Stores an int index of streaming parameters per camera in a private SharedPreferences file, with
 * the camera id string as the key.
 */
package com.tellelin.android.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This represents the persistence of the streaming params index in the shared preferences
 */

public class StreamingParamsRepositoryImpl implements StreamingParamsRepository {

    private static final String FILE_NAME = "streaming_params";
    private final SharedPreferences sharedPreferences;
    /**
     * A single editor is created once and reused for every write and removal.
     */
    private final SharedPreferences.Editor editor;

    public StreamingParamsRepositoryImpl(Context context) {
        sharedPreferences = context
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    public int getStreamingParamsIndex(final String cameraId) {
        // Returns -1 when no index has been stored for this camera.
        return sharedPreferences.getInt(cameraId, -1);
    }

    @Override
    public void setStreamingParamsIndex(final String cameraId, int index) {
        editor.putInt(cameraId, index);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    @Override
    public void removeStreamingParamsIndex(final String cameraId) {
        editor.remove(cameraId);
        editor.commit();
    }

}
