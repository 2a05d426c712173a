package com.tellelin.android.data;

import com.tellelin.android.data.enums.OverlayType;

/**
 * An overlay drawn over the video for a while around its date. The timeline (SOAP) gives its id
 * and dates; the REST API gives the whole overlay, filled by Gson, so the field names are the
 * JSON keys. Dates and durations are in milliseconds.
 */
public class OverlayTO {

    /**
     * Gson matches these field names to the JSON keys, so renaming a field loses its value.
     * Missing keys leave 0 or null.
     */
    private long overlayId;
    private long overlayDate;
    private long afterDateMs;
    private long beforeDateMs;
    /**
     * Null when the JSON names a type that OverlayType does not list.
     */
    private OverlayType type;
    private String data;
    private int width;
    private int height;
    /**
     * Null when the JSON has no peopleCounterHistoryTO key.
     */
    private PeopleCounterHistoryTO peopleCounterHistoryTO;

    public long getOverlayId() {
        return overlayId;
    }

    /**
     * Takes a Long but stores a long, so null throws NullPointerException on unboxing. The same
     * holds for setAfterDateMs and setBeforeDateMs.
     */
    public void setOverlayId(Long overlayId) {
        this.overlayId = overlayId;
    }

    public long getOverlayDate() {
        return overlayDate;
    }

    public void setOverlayDate(long overlayDate) {
        this.overlayDate = overlayDate;
    }

    public long getAfterDateMs() {
        return afterDateMs;
    }

    public void setAfterDateMs(Long afterDateMs) {
        this.afterDateMs = afterDateMs;
    }

    public long getBeforeDateMs() {
        return beforeDateMs;
    }

    public void setBeforeDateMs(Long beforeDateMs) {
        this.beforeDateMs = beforeDateMs;
    }

    public void setType(OverlayType type) {
        this.type = type;
    }

    /**
     * @return the overlay image, an SVG document in Base64.
     */
    public String getData() {
        return data;
    }

    /**
     * @return the width of the overlay, in pixels.
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height of the overlay, in pixels.
     */
    public int getHeight() {
        return height;
    }

    public PeopleCounterHistoryTO getPeopleCounterHistoryTO() {
        return peopleCounterHistoryTO;
    }
}
