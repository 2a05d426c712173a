package com.tellelin.android.data;

import com.tellelin.android.data.enums.OutputType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera as the REST API sends it. Filled by Gson, so the field names are the JSON keys.
 */
public class CameraTO implements Serializable {

    /**
     * Gson matches these field names to the JSON keys, so renaming a field loses its value. A
     * missing key leaves 0, false or null.
     */
    private long cameraId;
    private String name;
    private String location;
    /**
     * Null when the JSON has no "status" object.
     */
    private Status status;
    private CameraAdvanced cameraAdvanced;
    private boolean ptzCompatible;
    private boolean audioInputEnabled;
    private boolean audioOutputEnabled;
    private List<String> applications;
    private List<Long> groupIds;

    /**
     * The "status" object of the camera.
     */
    public static class Status implements Serializable {
        /**
         * Gson reads the enum by its name. A name that is not in ConnectionStatus is read as null.
         */
        private ConnectionStatus connectionStatus;

        public ConnectionStatus getConnectionStatus() {
            return connectionStatus;
        }
    }

    /**
     * The "cameraAdvanced" object of the camera.
     */
    public static class CameraAdvanced implements Serializable {
        /**
         * Null when the JSON names an output type that OutputType does not list.
         */
        private OutputType outputType;

        public OutputType getOutputType() {
            return outputType;
        }
    }

    public long getCameraId() {
        return cameraId;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return the advanced settings, null when the JSON has none.
     */
    public CameraAdvanced getCameraAdvanced() {
        return cameraAdvanced;
    }

    public boolean isPtzCompatible() {
        return ptzCompatible;
    }

    public boolean isAudioInputEnabled() {
        return audioInputEnabled;
    }

    public boolean isAudioOutputEnabled() {
        return audioOutputEnabled;
    }

    /**
     * @return the names of the applications enabled on the camera (e.g. "HEATMAP"), empty when
     * the JSON has none.
     */
    public List<String> getApplications() {
        // The empty list is stored in the field, so items a caller adds stay in this object.
        if (applications == null) {
            applications = new ArrayList<String>();
        }
        return applications;
    }

    /**
     * Null when the JSON has no groupIds, unlike getApplications.
     */
    public List<Long> getGroupIds() {
        return groupIds;
    }
}
