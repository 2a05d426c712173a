/*
 * Links an event to the date it happened and keeps the SOAP id as text. It is Serializable so that
 * RecordDTO, which lists it, can be serialized.
 */
package com.tellelin.android.data;

import java.io.Serializable;
import java.util.Date;

/**
 * An event at a given date inside a record or a timeline.
 */
public class RecordEventDTO implements Serializable {

    private String recordEventid;
    /**
     * Null until set.
     */
    private Date eventDate;
    private EventDTO event;

    public String getRecordEventid() {
        return recordEventid;
    }

    public void setRecordEventid(String recordEventid) {
        this.recordEventid = recordEventid;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public void setEvent(EventDTO event) {
        this.event = event;
    }
}
