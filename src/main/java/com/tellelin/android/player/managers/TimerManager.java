/*
 * Keeps one process-wide instance that forwards timeline positions and overlay lists to an
 * OverlayManager. Each getInstance call replaces that overlay manager with a new one bound to the
 * given fragment. Call getInstance before setCurrentTimelineTime or setOverlaysToLoad, since
 * references to earlier overlay managers go stale.
 */
package com.tellelin.android.player.managers;

import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.player.PlayerFragment;

import java.util.List;

public class TimerManager {
    private static TimerManager instance = null;
    private OverlayManager overlayManager;

    private TimerManager() {}

    public static TimerManager getInstance(PlayerFragment fragment) {
        if (instance == null) {
            instance = new TimerManager();
        }

        // the timer manager is reused; only the overlay manager is recreated for the given fragment
        instance.overlayManager = new OverlayManager(fragment);

        return instance;
    }

    public void setCurrentTimelineTime(long progressPosition) {
        // For each position, the next overlay is loaded first, and then the shown overlays are
        // updated for the same position.
        overlayManager.loadNextOverlay(progressPosition);
        overlayManager.updateOverlays(progressPosition);
    }

    public void setOverlaysToLoad(List<OverlayTO> overlays) {
        overlayManager.setOverlaysToLoad(overlays);
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

}
