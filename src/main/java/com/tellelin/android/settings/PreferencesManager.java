package com.tellelin.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.PushSettingsDTO;

/**
 * Settings of the app, kept in the default SharedPreferences: the direct-access type chosen in
 * the settings screen and the push state of this device.
 */
public class PreferencesManager {

    /**
     * Key of the direct-access type, a Csts.CommunicationType name; the settings screen writes it.
     */
    public static final String KEY_DIRECT_ACCESS_TYPE = "pref_direct_access_type";

    /**
     * Distinct from "pref_push_enabled", which the settings switch writes, so the switch state and
     * the stored push state are separate values.
     */
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_DEVICE_ID = "push_device_id";
    private static final String KEY_PUSH_CAMERA_CONNECTION_STATUS = "push_settings_camera_connection_status";
    private static final String KEY_PUSH_AID_DETECTIONS = "push_settings_aid_detections";

    /**
     * Device id stored when the device is not registered.
     */
    private static final long NO_DEVICE_ID = -1L;

    private static PreferencesManager instance;

    private final SharedPreferences sharedPreferences;

    private PreferencesManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Lazily created singleton, built with the application context.
     */
    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the name of the chosen Csts.CommunicationType, BEST when none was chosen.
     */
    public String getDirectAccessType() {
        // Returns the stored string as is; whether it still names a CommunicationType is not
        // checked here.
        return sharedPreferences.getString(KEY_DIRECT_ACCESS_TYPE, Csts.CommunicationType.BEST.toString());
    }

    /**
     * @return the id the server gave this device, -1 when it has none.
     */
    public long getDeviceId() {
        return sharedPreferences.getLong(KEY_DEVICE_ID, NO_DEVICE_ID);
    }

    public boolean isPushEnabled() {
        return sharedPreferences.getBoolean(KEY_PUSH_ENABLED, false);
    }

    /**
     * Stores the device id and whether push is on.
     */
    public void setPushEnabled(Context context, long deviceId, boolean enabled) {
        // Both values change in one edit, and commit writes them before returning.
        sharedPreferences.edit()
                .putLong(KEY_DEVICE_ID, deviceId)
                .putBoolean(KEY_PUSH_ENABLED, enabled)
                .commit();
    }

    /**
     * @return the push settings last synchronized with the server, null when there are none.
     */
    public PushSettingsDTO getLocalPushSettings(Context context) {
        // Only one key is tested: setLocalPushSettings always writes both keys and
        // restorePushSettings removes both, so they are present or absent together.
        if (!sharedPreferences.contains(KEY_PUSH_CAMERA_CONNECTION_STATUS)) {
            return null;
        }
        PushSettingsDTO pushSettings = new PushSettingsDTO();
        pushSettings.setCameraConnectionStatus(sharedPreferences.getBoolean(KEY_PUSH_CAMERA_CONNECTION_STATUS, false));
        pushSettings.setAidDetections(sharedPreferences.getBoolean(KEY_PUSH_AID_DETECTIONS, false));
        return pushSettings;
    }

    public void setLocalPushSettings(Context context, PushSettingsDTO pushSettings) {
        sharedPreferences.edit()
                .putBoolean(KEY_PUSH_CAMERA_CONNECTION_STATUS, pushSettings.isCameraConnectionStatus())
                .putBoolean(KEY_PUSH_AID_DETECTIONS, pushSettings.isAidDetections())
                .commit();
    }

    /**
     * Back to no device, push off and no local push settings.
     */
    public void restorePushSettings(Context context) {
        // The device id is set to -1 rather than removed; getDeviceId returns -1 either way.
        sharedPreferences.edit()
                .putLong(KEY_DEVICE_ID, NO_DEVICE_ID)
                .putBoolean(KEY_PUSH_ENABLED, false)
                .remove(KEY_PUSH_CAMERA_CONNECTION_STATUS)
                .remove(KEY_PUSH_AID_DETECTIONS)
                .commit();
    }
}
