/*
 * Holds two notification flags, either all false from the no-argument constructor or all set at
 * once. It gives them value semantics, so two instances compare by content.
 */
package com.tellelin.android.data;

/**
 * Which push notifications this device receives. Two settings are equal when all their flags
 * are.
 */
public class PushSettingsDTO {

    private boolean cameraConnectionStatus;
    private boolean aidDetections;

    public PushSettingsDTO() {
    }

    /**
     * @param all the value of every flag.
     */
    public PushSettingsDTO(boolean all) {
        this.cameraConnectionStatus = all;
        this.aidDetections = all;
    }

    public boolean isCameraConnectionStatus() {
        return cameraConnectionStatus;
    }

    public void setCameraConnectionStatus(boolean cameraConnectionStatus) {
        this.cameraConnectionStatus = cameraConnectionStatus;
    }

    public boolean isAidDetections() {
        return aidDetections;
    }

    public void setAidDetections(boolean aidDetections) {
        this.aidDetections = aidDetections;
    }

    @Override
    public boolean equals(Object o) {
        // Also returns false for null, since null is not an instance; subclasses are accepted.
        if (!(o instanceof PushSettingsDTO)) {
            return false;
        }
        PushSettingsDTO other = (PushSettingsDTO) o;
        return cameraConnectionStatus == other.cameraConnectionStatus
                && aidDetections == other.aidDetections;
    }

    @Override
    public int hashCode() {
        // Encodes each flag as a bit: both true gives 3, only aidDetections gives 2, only
        // cameraConnectionStatus gives 1 and none gives 0. Equal objects therefore always share a
        // hash.
        return (cameraConnectionStatus ? 1 : 0) + (aidDetections ? 2 : 0);
    }
}
