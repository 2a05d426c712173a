/*
 * Acts as the single entry point for push notifications. Each operation (register, unregister,
 * fetch or update settings) launches a new background task with the user and the device id stored
 * in preferences. Those tasks call back into this class to save what the backend returned. The
 * device id, the push-enabled flag and the local settings all live in the preferences manager.
 * Tasks read the context and preferencesManager fields directly, so these fields stay
 * package-visible.
 */
package com.tellelin.android.push;

import android.content.Context;

import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.settings.PreferencesManager;

public class PushManager {

	Context context;
	PreferencesManager preferencesManager;

	private static PushManager instance;

	private PushManager() {/* Avoid instantiation */
	}

	/**
	 * Creates the instance on the first call. Later calls return that same instance and ignore
	 * their context argument.
	 */
	public static PushManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushManager();
			instance.context = context;
			instance.preferencesManager = PreferencesManager.getInstance(context); 
		}
		return instance;
	}
	
	public void registerForPush(UserDTO user, String registrationId, PushRegistrationListener callbackTarget){
		RegisterGcmTask registerGcmAsyncTask = new RegisterGcmTask(this, getDeviceId(), registrationId, callbackTarget);
		registerGcmAsyncTask.execute(user);
	}
	
	public void unregisterFromPush(UserDTO user, PushUnregistrationListener callbackTarget){
		UnregisterDeviceTask unregisterDeviceAsyncTask = new UnregisterDeviceTask(this, getDeviceId(), callbackTarget);
		unregisterDeviceAsyncTask.execute(user);
	}
	
	public void activateAllPushSettings(UserDTO user, PushSettingsListener callbackTarget) {
		UpdateDeviceSettingsTask updateDeviceSettingsAsyncTask = 
				new UpdateDeviceSettingsTask(this, getDeviceId(), new PushSettingsDTO(true), null, callbackTarget);
		updateDeviceSettingsAsyncTask.execute(user);
	}

	public void updateDeviceSettings(UserDTO user, String updatedPushKey, PushSettingsListener callbackTarget) {
		UpdateDeviceSettingsTask updateDeviceSettingsAsyncTask = 
				new UpdateDeviceSettingsTask(this, getDeviceId(), getLocalDeviceSettings(), updatedPushKey, callbackTarget);
		updateDeviceSettingsAsyncTask.execute(user);
	}

	public void getRemoteDeviceSettings(UserDTO user, PushSettingsListener callbackTarget) {
		GetDeviceSettingsTask getDeviceSettingsAsyncTask = new GetDeviceSettingsTask(this, getDeviceId(), callbackTarget);
		getDeviceSettingsAsyncTask.execute(user);
	}

	public long getDeviceId() {
		return preferencesManager.getDeviceId();
	}

	public PushSettingsDTO getLocalDeviceSettings() {
		return preferencesManager.getLocalPushSettings(context);
	}

	public boolean isPushEnabled() {
		return preferencesManager.isPushEnabled();
	}

	public void restoreDefaultSettings(UserDTO user) {
		// Unregistering only starts here and has no listener, so the defaults below are restored
		// before the backend answers.
		if (isPushEnabled()) {
			unregisterFromPush(user, null);
		}
		
		preferencesManager.restorePushSettings(context);
	}
	
	/** 
	 * <p>
	 * Will update local device settings with those from the backend.
	 * </p>
	 * <p>
	 * This is an auxiliary method and is not meant to be used directly by clients.
	 * </p>
	 */
	final void updateLocalPushSettings(PushSettingsDTO remotePushSettings, PushSettingsListener callbackTarget) {
		PushSettingsDTO localPushSettings = preferencesManager.getLocalPushSettings(context);
		
		// A missing local copy counts as a change. Only then is the stored copy replaced, so the
		// listener's hasChanged flag is true exactly in that case.
		if (localPushSettings == null || !localPushSettings.equals(remotePushSettings)) {
			preferencesManager.setLocalPushSettings(context, remotePushSettings);
			
			if (callbackTarget != null) {
				callbackTarget.onPushSettingsSynchronized(remotePushSettings, true);
			}
		} else if (callbackTarget != null) {
			callbackTarget.onPushSettingsSynchronized(remotePushSettings, false);
		}
	}
	
	/** 
	 * <p>
	 * Will save the local push settings received as parameter.
	 * </p>
	 * <p>
	 * This is an auxiliary method and is not meant to be used directly by clients.
	 * </p>
	 */
	final void saveLocalPushSettings(PushSettingsDTO pushSettings, boolean fullUpdate, PushSettingsListener callbackTarget) {
		// The settings returned by the backend are stored, not the ones sent, so the local state
		// matches the server.
		preferencesManager.setLocalPushSettings(context, pushSettings);
		if (callbackTarget != null) {
			callbackTarget.onPushSettingsUpdateSuccessfully(pushSettings, fullUpdate);
		}
	}
	
}
