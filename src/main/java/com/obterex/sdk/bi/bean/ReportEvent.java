package com.obterex.sdk.bi.bean;

/**
 * One event handed to BIReport: its payload as a JSON string, and whether it is uploaded at once
 * or queued for a later upload.
 */
public class ReportEvent {
    private String tag;
    private String eventName;
    private String eventData;
    private boolean immediately;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }
}
