/*
 * Groups a camera's SOAP state strings with three lists of what happened in the window. The list
 * getters return the stored ArrayList references, so a caller's changes show in the timeline.
 */
package com.tellelin.android.data;

import java.util.ArrayList;

/**
 * The records, events and overlays of a camera over a time window.
 */
public class TimelineDTO {

    private String cameraId;
    /**
     * Kept as the raw text, as in CameraDTO.
     */
    private String connected;
    private String outputEnabled;
    /**
     * Null until set; unlike CameraTO.getApplications, no empty list replaces null.
     */
    private ArrayList<RecordEventDTO> recordEvents;
    private ArrayList<RecordDTO> records;
    private ArrayList<OverlayTO> overlays;

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public void setOutputEnabled(String outputEnabled) {
        this.outputEnabled = outputEnabled;
    }

    public ArrayList<RecordEventDTO> getRecordEvents() {
        return recordEvents;
    }

    public void setRecordEvents(ArrayList<RecordEventDTO> recordEvents) {
        this.recordEvents = recordEvents;
    }

    public ArrayList<RecordDTO> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<RecordDTO> records) {
        this.records = records;
    }

    public ArrayList<OverlayTO> getOverlays() {
        return overlays;
    }

    /**
     * Stores the given list reference, so the timeline and the caller share the same list.
     */
    public void setOverlays(ArrayList<OverlayTO> overlays) {
        this.overlays = overlays;
    }
}
