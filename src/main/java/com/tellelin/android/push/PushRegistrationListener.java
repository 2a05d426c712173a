/*
 * Reports the outcome of push registration; on success it carries the device id from the backend.
 */
package com.tellelin.android.push;

public interface PushRegistrationListener {
	void onPushRegistrationSuccess(Long deviceId);
	void onPushRegistrationFailure();
}
