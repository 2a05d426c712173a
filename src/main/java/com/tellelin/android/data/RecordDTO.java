package com.tellelin.android.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A record: a stretch of video of one camera, with the events that caused it.
 */
public class RecordDTO implements Serializable {

    private String recordId;
    /**
     * The getters return the stored Date itself, so changing that Date changes this record.
     */
    private Date beginDate;
    private Date endDate;
    private String thumbnailUrl;
    /**
     * CameraDTO, RecordEventDTO and EventDTO implement Serializable as well. Without that,
     * serializing a record would throw NotSerializableException.
     */
    private List<RecordEventDTO> events;
    /**
     * Must stay Serializable for this class to serialize.
     */
    private CameraDTO camera;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * @return the events of the record, null when the record has none.
     */
    public List<RecordEventDTO> getEvents() {
        return events;
    }

    public void setEvents(List<RecordEventDTO> events) {
        this.events = events;
    }

    public CameraDTO getCamera() {
        return camera;
    }

    public void setCamera(CameraDTO camera) {
        this.camera = camera;
    }
}
