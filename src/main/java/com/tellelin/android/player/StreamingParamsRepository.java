package com.tellelin.android.player;

/**
 * Cette classe représente la persistance de l'index des paramètres de streaming par clé
 */

public interface StreamingParamsRepository {
    /**
     * Indexes are stored separately for each camera id.
     */
    int getStreamingParamsIndex(final String cameraId);

    void setStreamingParamsIndex(final String cameraId, int index);

    void removeStreamingParamsIndex(final String cameraId);
}
