/*
 * Removes this device from push on the backend, off the UI thread. It then tells the listener, if
 * there is one, whether the removal worked.
 */
package com.tellelin.android.push;

import android.os.AsyncTask;

import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.business.PushBusiness;
import com.tellelin.android.soap.business.PushBusinessImpl;

class UnregisterDeviceTask extends AsyncTask<UserDTO, Long, Boolean> {

	final PushManager pushManager;
	
	private PushBusiness pushBusiness;
	private Long deviceId;
	private PushUnregistrationListener callbackTarget;

	public UnregisterDeviceTask(PushManager pushManager, Long deviceId,
			PushUnregistrationListener callbackTarget) {
		super();
		this.pushManager = pushManager;
		this.deviceId = deviceId;
		this.callbackTarget = callbackTarget;
		this.pushBusiness = new PushBusinessImpl();
	}

	@Override
	protected Boolean doInBackground(UserDTO... params) {
		// The device id was read from preferences when the task was created, not when it runs.
		return pushBusiness.unregisterDevice(params[0], deviceId);
	}

	@Override
	protected void onPostExecute(Boolean pushUnregistrationSuccess) {
		super.onPostExecute(pushUnregistrationSuccess);
		if (pushUnregistrationSuccess) {
			// Both branches mark push disabled with id -1, so afterwards the app treats push as
			// off even when the backend call failed.
			pushManager.preferencesManager.setPushEnabled(pushManager.context, -1L, false);
			if (callbackTarget != null) {
				callbackTarget.onPushUnregistrationSuccess();
			}
		} else {
			pushManager.preferencesManager.setPushEnabled(pushManager.context, -1L, false);
			if (callbackTarget != null) {
				callbackTarget.onPushUnregistrationFailure();
			}
		}
	}

}
