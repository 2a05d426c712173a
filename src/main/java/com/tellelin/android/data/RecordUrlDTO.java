package com.tellelin.android.data;

import java.util.Date;

/**
 * The stream URL of a recorded chunk, and whether it is reached on the local network.
 */
public class RecordUrlDTO {

    private String url;
    /**
     * False until setIsLAN is called.
     */
    private boolean isLAN;
    private String urlType;
    /**
     * Both dates stay null until set.
     */
    private Date beginDate;
    private Date endDate;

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

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    /**
     * @return the date the stream starts at, null when the service gave none.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
