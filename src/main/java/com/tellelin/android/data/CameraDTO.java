/*
 * A serializable bean of raw strings plus a list of group ids. Callers fill it through setters and
 * can read back only the camera id and the name.
 */
package com.tellelin.android.data;

import java.io.Serializable;
import java.util.List;

/**
 * The camera of a record, as the SOAP services send it. Its fields keep the raw texts.
 */
public class CameraDTO implements Serializable {

    private String cameraId;
    private String name;
    private String location;
    /**
     * Kept as the raw text rather than a boolean, so "true", "false" or null pass through
     * unchanged.
     */
    private String connected;
    private String outputEnabled;
    private String audioInputEnabled;
    private String ptzCompatible;
    /**
     * Group ids are strings here, while CameraTO from the REST API holds them as Long values.
     */
    private List<String> groupIds;

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public void setOutputEnabled(String outputEnabled) {
        this.outputEnabled = outputEnabled;
    }

    public void setAudioInputEnabled(String audioInputEnabled) {
        this.audioInputEnabled = audioInputEnabled;
    }

    public void setPtzCompatible(String ptzCompatible) {
        this.ptzCompatible = ptzCompatible;
    }

    /**
     * Stores the given list reference as is; null is accepted.
     */
    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }
}
