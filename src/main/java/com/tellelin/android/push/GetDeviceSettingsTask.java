/*
 * Fetches this device's push settings from the backend for a user, off the UI thread. Settings
 * that come back go to pushManager, which stores them if they differ and tells the listener. A
 * null result instead gives the listener the locally stored settings.
 */
package com.tellelin.android.push;

import android.os.AsyncTask;

import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.business.PushBusiness;
import com.tellelin.android.soap.business.PushBusinessImpl;

class GetDeviceSettingsTask extends AsyncTask<UserDTO, Long, PushSettingsDTO> {

	final PushManager pushManager;
	
	private PushBusiness pushBusiness;
	private Long deviceId;
	private PushSettingsListener callbackTarget;
	
	public GetDeviceSettingsTask(PushManager pushManager, Long deviceId, PushSettingsListener callbackTarget) {
		super();
		this.pushManager = pushManager;
		this.deviceId = deviceId;
		this.callbackTarget = callbackTarget;
		this.pushBusiness = new PushBusinessImpl();
	}

	@Override
	protected PushSettingsDTO doInBackground(UserDTO... params) {
		return pushBusiness.getDeviceSettings(params[0], deviceId);
	}
	
	@Override
	protected void onPostExecute(PushSettingsDTO pushSettings) {
		super.onPostExecute(pushSettings);
		if (pushSettings != null) {
			pushManager.updateLocalPushSettings(pushSettings, callbackTarget);
		} else if (callbackTarget != null) {
			// If no listener is set, a failed fetch is silently dropped.
			callbackTarget.onRemotePushSettingsNotAccessible(pushManager.getLocalDeviceSettings());
		}
	}

}
