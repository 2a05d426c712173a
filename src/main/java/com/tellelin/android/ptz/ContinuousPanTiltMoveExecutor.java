/*
 * Starts a continuous pan and tilt move without blocking the UI thread. The caller sets the user
 * and both speeds before calling execute with the camera. The result is passed once to the
 * listener on the UI thread.
 */
package com.tellelin.android.ptz;

import android.os.AsyncTask;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;

class ContinuousPanTiltMoveExecutor extends AsyncTask<CameraTO, Void, Boolean> {

	final PTZServiceImpl ptzService;
	
	private UserDTO user;
	private PTZServiceListener callbackTarget;
	
	private int panSpeed;
	private int tiltSpeed;
	
	ContinuousPanTiltMoveExecutor(PTZServiceImpl ptzService){
		super();
		this.ptzService = ptzService;
	}
	
	public void setUser(UserDTO user) {
		this.user = user;
	}
	
	public void setCallbackTarget(PTZServiceListener callbackTarget) {
		this.callbackTarget = callbackTarget;
	}
	
	public void setPanSpeed(int panSpeed) {
		this.panSpeed = panSpeed;
	}

	public void setTiltSpeed(int tiltSpeed) {
		this.tiltSpeed = tiltSpeed;
	}

	@Override
	protected Boolean doInBackground(CameraTO... params) {
		// Only the first camera passed to execute is used, so execute needs at least one.
		return ptzService.ptzBusiness.continuousPanTiltMove(user, params[0], panSpeed, tiltSpeed);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callbackTarget != null) {
			callbackTarget.onPTZCommandExecuted(result);
			callbackTarget = null;
		}
	}

}
