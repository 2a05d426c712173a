/*
 * Registers this device for push with the backend, using the registration id and the stored device
 * id, off the UI thread. When a device record comes back, push is marked enabled under its id in
 * preferences, and that id goes to the listener.
 */
package com.tellelin.android.push;

import android.os.AsyncTask;

import com.tellelin.android.data.DeviceDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.business.PushBusiness;
import com.tellelin.android.soap.business.PushBusinessImpl;

class RegisterGcmTask extends AsyncTask<UserDTO, Long, DeviceDTO> {
	
	final PushManager pushManager;

	private PushBusiness pushBusiness;
	private Long deviceId;
	private String registrationId;
	private PushRegistrationListener callbackTarget;

	public RegisterGcmTask(PushManager pushManager, Long deviceId,
			String registrationId, PushRegistrationListener callbackTarget) {
		super();
		this.pushManager = pushManager;
		this.deviceId = deviceId;
		this.registrationId = registrationId;
		this.callbackTarget = callbackTarget;
		this.pushBusiness = new PushBusinessImpl();
	}

	@Override
	protected DeviceDTO doInBackground(UserDTO... params) {
		return pushBusiness.registerGcm(params[0], registrationId, deviceId);
	}

	@Override
	protected void onPostExecute(DeviceDTO deviceDto) {
		super.onPostExecute(deviceDto);
		if (deviceDto != null) {
			pushManager.preferencesManager.setPushEnabled(pushManager.context, deviceDto.getDeviceId(), true);
			if (callbackTarget != null) {
				callbackTarget.onPushRegistrationSuccess(deviceDto.getDeviceId());
			}
		} else if (callbackTarget != null) {
			// Push is marked disabled with id -1 only when a listener is set. Without one, a
			// failed registration leaves preferences as they were.
			pushManager.preferencesManager.setPushEnabled(pushManager.context, -1L, false);
			callbackTarget.onPushRegistrationFailure();
		}
	}

}
