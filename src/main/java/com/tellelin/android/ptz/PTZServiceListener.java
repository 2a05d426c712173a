/*
 * Receives whether a camera command run by the service succeeded.
 */
package com.tellelin.android.ptz;

public interface PTZServiceListener {
	void onPTZCommandExecuted(boolean commandExecuted);
}
