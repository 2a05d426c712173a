package com.tellelin.android.data;

import java.util.Date;

/**
 * A piece of recorded video that can be streamed on its own. A record id of "0" marks a chunk of
 * the camera's permanent record.
 */
public class ChunkDTO {

    /**
     * Compared as text, since "0" marks a chunk of the permanent record.
     */
    private String recordId;
    private Date dateStart;
    private Date dateStop;
    private boolean seekable;
    private String urlType;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateStop() {
        return dateStop;
    }

    public void setDateStop(Date dateStop) {
        this.dateStop = dateStop;
    }

    public boolean isSeekable() {
        return seekable;
    }

    /**
     * A null literal picks the String overload below, which sets false.
     */
    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    /**
     * Sets the flag from the raw SOAP text; "true" in any case means seekable.
     */
    public void setSeekable(String seekable) {
        // Null or any text other than "true" gives false, so a missing value means not seekable.
        this.seekable = Boolean.parseBoolean(seekable);
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }
}
