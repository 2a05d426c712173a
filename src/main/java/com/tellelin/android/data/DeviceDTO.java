/*
 * A plain mutable bean of this device's registration details: a numeric id, an alert flag and
 * descriptive strings. Each field has its own getter and setter with no checks, so null strings
 * and any id value pass through.
 */
package com.tellelin.android.data;

/**
 * This device as registered for push notifications. A device id of 0 means none was assigned.
 */
public class DeviceDTO {

    /**
     * A primitive long, so a new instance starts at 0, the "none assigned" value, until
     * setDeviceId runs.
     */
    private long deviceId;
    /**
     * Starts false until set.
     */
    private boolean alertAvailable;
    private String appId;
    /**
     * Stored as text, whereas VPApplication keeps the version code as an int.
     */
    private String appVersion;
    private String deviceModel;
    private String deviceName;
    private String osVersion;
    /**
     * Null until set.
     */
    private String registrationId;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isAlertAvailable() {
        return alertAvailable;
    }

    public void setAlertAvailable(boolean alertAvailable) {
        this.alertAvailable = alertAvailable;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
