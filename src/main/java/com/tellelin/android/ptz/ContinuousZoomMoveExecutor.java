/*
 * Starts a continuous zoom at a set speed without blocking the UI thread. The result reaches the
 * listener, if one is set, once on the UI thread.
 */
package com.tellelin.android.ptz;

import android.os.AsyncTask;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;

class ContinuousZoomMoveExecutor extends AsyncTask<CameraTO, Void, Boolean> {

	final PTZServiceImpl ptzService;
	
	private UserDTO user;
	private PTZServiceListener callbackTarget;
	
	private int zoomSpeed;
	
	ContinuousZoomMoveExecutor(PTZServiceImpl ptzService){
		super();
		this.ptzService = ptzService;
	}
	
	public void setUser(UserDTO user) {
		this.user = user;
	}
	
	public void setCallbackTarget(PTZServiceListener callbackTarget) {
		this.callbackTarget = callbackTarget;
	}
	
	public void setZoomSpeed(int zoomSpeed) {
		this.zoomSpeed = zoomSpeed;
	}
	
	@Override
	protected Boolean doInBackground(CameraTO... params) {
		return ptzService.ptzBusiness.continuousZoomMove(user, params[0], zoomSpeed);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callbackTarget != null) {
			callbackTarget.onPTZCommandExecuted(result);
			// The listener is dropped after it is called, so the task keeps no reference to it.
			callbackTarget = null;
		}
	}

}
