package com.tellelin.android.data;

/**
 * The live stream URL of a camera, whether it is reached on the local network and whether the
 * camera is recording.
 */
public class LiveStreamDTO {

    private String url;
    /**
     * False until setIsLAN is called.
     */
    private boolean isLAN;
    private boolean recordingLiveStream;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLAN() {
        return isLAN;
    }

    public void setIsLAN(boolean isLAN) {
        this.isLAN = isLAN;
    }

    public boolean isRecordingLiveStream() {
        return recordingLiveStream;
    }

    /**
     * Sets the flag from the raw SOAP text; "true" in any case means recording.
     */
    public void setRecordingLiveStream(String recordingLiveStream) {
        // Null or any text other than "true" gives false, so a missing flag reads as not
        // recording.
        this.recordingLiveStream = Boolean.parseBoolean(recordingLiveStream);
    }
}
