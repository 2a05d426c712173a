/*
 * Sends a center command for one camera without blocking the UI thread. The caller sets the user,
 * the target point and the image size, then calls execute with the camera. The background step
 * passes all of these to the business object held by ptzService. The boolean result reaches the
 * listener once, on the UI thread.
 */
package com.tellelin.android.ptz;

import android.os.AsyncTask;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;

class CenterExecutor extends AsyncTask<CameraTO, Void, Boolean> {

	final PTZServiceImpl ptzService;

	private UserDTO user;
	private PTZServiceListener callbackTarget;

	private int xCoordinate;
	private int yCoordinate;
	private int imageWidth;
	private int imageHeight;

	CenterExecutor(PTZServiceImpl ptzService) {
		super();
		this.ptzService = ptzService;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

	public void setCallbackTarget(PTZServiceListener callbackTarget) {
		this.callbackTarget = callbackTarget;
	}

	public void setXCoordinate(int xCoordinate) {
		this.xCoordinate = xCoordinate;
	}

	public void setYCoordinate(int yCoordinate) {
		this.yCoordinate = yCoordinate;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	@Override
	protected Boolean doInBackground(CameraTO... params) {
		return ptzService.ptzBusiness.center(user, params[0], xCoordinate,
				yCoordinate, imageWidth, imageHeight);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callbackTarget != null) {
			callbackTarget.onPTZCommandExecuted(result);
			// The listener is cleared after its single call, so the finished task no longer holds
			// it.
			callbackTarget = null;
		}
	}

}
