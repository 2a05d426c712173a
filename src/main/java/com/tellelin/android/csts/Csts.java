package com.tellelin.android.csts;

/**
 * Constants shared across the app.
 */
public class Csts {

    /**
     * What the player shows: a live camera, a record or the record of an event.
     */
    public enum MediaType {
        CAMERA,
        RECORD,
        EVENT
    }

    /**
     * How streams are reached. The names are sent to the server as "comType" and stored as the
     * direct-access preference.
     */
    public enum CommunicationType {
        /**
         * The server and the stored preference hold these names, so renaming a constant changes
         * what both receive and read back.
         */
        BEST,
        LAN,
        WAN
    }
}
