/*
 * Carries out each camera command the same way. It builds the matching executor, copies the
 * arguments into its setters, and starts it with the camera. All executors share this service's
 * business object, so that object is created once, in the constructor.
 */
package com.tellelin.android.ptz;

import android.content.Context;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.UserDTO;

public class PTZServiceImpl implements PTZService {

	/**
	 * This field is package-visible so the executors can reach it through the service passed to
	 * them.
	 */
	PTZBusiness ptzBusiness;
	
	public PTZServiceImpl(Context context){
		ptzBusiness = new PTZBusinessImpl(context);
	}
	
	@Override
	public void continuousPanTiltMove(UserDTO user, CameraTO camera, int panSpeed, int tiltSpeed, PTZServiceListener callbackTarget) {
		ContinuousPanTiltMoveExecutor continuousPanTiltMoveExecutor = new ContinuousPanTiltMoveExecutor(this);
		continuousPanTiltMoveExecutor.setUser(user);
		continuousPanTiltMoveExecutor.setPanSpeed(panSpeed);
		continuousPanTiltMoveExecutor.setTiltSpeed(tiltSpeed);
		continuousPanTiltMoveExecutor.setCallbackTarget(callbackTarget);
		// Each call needs a new task, since an AsyncTask runs only once. The setters must run
		// before execute, so that doInBackground and onPostExecute see their values.
		continuousPanTiltMoveExecutor.execute(camera);
	}

	@Override
	public void continuousZoomMove(UserDTO user, CameraTO camera,int zoomSpeed, PTZServiceListener callbackTarget) {
		ContinuousZoomMoveExecutor continuousZoomMoveExecutor = new ContinuousZoomMoveExecutor(this);
		continuousZoomMoveExecutor.setUser(user);
		continuousZoomMoveExecutor.setZoomSpeed(zoomSpeed);
		continuousZoomMoveExecutor.setCallbackTarget(callbackTarget);
		continuousZoomMoveExecutor.execute(camera);
	}

	@Override
	public void center(UserDTO user, CameraTO camera, int xCoordinate,
			int yCoordinate, int imageWidth, int imageHeight, PTZServiceListener callbackTarget) {
		CenterExecutor centerExecutor = new CenterExecutor(this);
		centerExecutor.setUser(user);
		centerExecutor.setXCoordinate(xCoordinate);
		centerExecutor.setYCoordinate(yCoordinate);
		centerExecutor.setImageWidth(imageWidth);
		centerExecutor.setImageHeight(imageHeight);
		centerExecutor.setCallbackTarget(callbackTarget);
		centerExecutor.execute(camera);
	}

}
