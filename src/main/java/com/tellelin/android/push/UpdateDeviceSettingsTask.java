/*
 * Sends this device's push settings to the backend off the UI thread, then has pushManager store
 * the returned copy and notify the listener. When a changed key is given, the matching flag is
 * inverted before sending. With no key, the settings go as given and the update counts as full.
 */
package com.tellelin.android.push;

import android.os.AsyncTask;

import com.responda113.android.R;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.business.PushBusiness;
import com.tellelin.android.soap.business.PushBusinessImpl;

class UpdateDeviceSettingsTask extends
		AsyncTask<UserDTO, Long, PushSettingsDTO> {

	final PushManager pushManager;
	
	private PushBusiness pushBusiness;
	private Long deviceId;
	private PushSettingsDTO settings;
	private String updatedPushKey;
	private PushSettingsListener callbackTarget;

	public UpdateDeviceSettingsTask(PushManager pushManager,
			Long deviceId, PushSettingsDTO settings, String updatedPushKey, PushSettingsListener callbackTarget) {
		super();
		this.pushManager = pushManager;
		this.deviceId = deviceId;
		this.settings = settings;
		this.updatedPushKey = updatedPushKey;
		this.callbackTarget = callbackTarget;
		this.pushBusiness = new PushBusinessImpl();
	}

	@Override
	protected PushSettingsDTO doInBackground(UserDTO... params) {
		// Only the camera status key and the detection key are matched. Any other key sends the
		// settings unchanged but still counts as a partial update.
		if (updatedPushKey != null) {
			if (updatedPushKey.equals(pushManager.context
					.getString(R.string.pref_push_cameras_status_key))) {
				// Flips the flag on the settings object itself, so true is sent as false and false
				// as true.
				settings.setCameraConnectionStatus(settings
						.isCameraConnectionStatus() ? false : true);
			} else if (updatedPushKey.equals(pushManager.context
					.getString(R.string.pref_push_aid_detection_key))) {
				settings.setAidDetections(settings.isAidDetections() ? false
						: true);
			}
		}

		return pushBusiness.updateDeviceSettings(params[0], settings, deviceId);
	}

	@Override
	protected void onPostExecute(PushSettingsDTO remotePushSettings) {
		super.onPostExecute(remotePushSettings);
		if (remotePushSettings != null) {
			pushManager.saveLocalPushSettings(remotePushSettings, updatedPushKey == null, callbackTarget);
		} else if (callbackTarget != null) {
			// The key is passed back so the listener knows which change failed; it is null for a
			// full update.
			callbackTarget.onPushSettingsUpdateFailed(updatedPushKey);
		}
	}
}
