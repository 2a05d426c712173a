/*
 * Reports whether removing this device from push on the backend succeeded.
 */
package com.tellelin.android.push;

public interface PushUnregistrationListener {
	void onPushUnregistrationSuccess();
	void onPushUnregistrationFailure();
}
