/*
 * Callback pair through which an overlay request reports either the parsed OverlayTO or a failure.
 */
package com.tellelin.android.network.rest.responses.listeners;

import com.tellelin.android.data.OverlayTO;

public interface OverlayWSListener {

    void onGetOverlaySuccesfully(OverlayTO overlayTO);

    void onGetOverlayFailure();
}
