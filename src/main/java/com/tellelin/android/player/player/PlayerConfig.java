package com.tellelin.android.player.player;

/**
 * State of one player: live or not, stream on the local network or not, and whether the
 * preferred communication type failed so the fallback one is used.
 */
public class PlayerConfig {

    private boolean isLive;
    private boolean isLAN;
    private boolean useFallbackComType;

    /**
     * The LAN and fallback flags start false: a new player is not on the local network and uses
     * the preferred communication type.
     */
    public PlayerConfig(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isLAN() {
        return isLAN;
    }

    public void setIsLAN(boolean isLAN) {
        this.isLAN = isLAN;
    }

    public boolean isUseFallbackComType() {
        return useFallbackComType;
    }

    public void setUseFallbackComType(boolean useFallbackComType) {
        this.useFallbackComType = useFallbackComType;
    }
}
