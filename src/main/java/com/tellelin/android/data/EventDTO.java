/*
 * Holds an event's five raw SOAP strings, each null until its setter runs. It is Serializable
 * because the Serializable RecordEventDTO holds it in a field.
 */
package com.tellelin.android.data;

import java.io.Serializable;

/**
 * The event behind a record event, as the SOAP services send it.
 */
public class EventDTO implements Serializable {

    /**
     * Kept as text, like the ids of the other SOAP DTOs.
     */
    private String eventId;
    private String eventType;
    private String description;
    private String name;
    private String triggerType;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }
}
