package com.tellelin.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkConnectivityManager {

    /**
     * @return true when the active network is connected; false without one or without a context.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        // getSystemService is cast straight to ConnectivityManager; no null check is made on the
        // service itself.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, so a device without one reads as offline rather
        // than failing.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
