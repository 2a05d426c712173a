package com.tellelin.android.data;

/**
 * Connection state of a camera, as the REST camera list sends it.
 */
public enum ConnectionStatus {
    /**
     * Gson matches these names to the JSON text. A value not listed here is read as null.
     */
    CONNECTED,
    DISCONNECTED
}
