/*
 * Runs record-related business calls away from the calling thread by wrapping each one in a
 * single-use AsyncTask. Each public method builds a fresh task, gives it the listener and request
 * inputs through setters, then executes it with the user as the only parameter. The task calls the
 * shared RecordBusiness in doInBackground. Back on the main thread, onPostExecute hands the result
 * to the listener once and then drops its references.
 */
package com.tellelin.android.soap.service;

import android.os.AsyncTask;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.home.GetRecordListListener;
import com.tellelin.android.player.RecordServiceListener;
import com.tellelin.android.player.RecordingServiceListener;
import com.tellelin.android.soap.business.RecordBusiness;
import com.tellelin.android.soap.business.RecordBusinessImpl;

import java.util.ArrayList;
import java.util.List;

/*
 * Implementation of the record service.
 * In order to isolate from the calling context (activity thread),
 * the business methods are called from an AsyncTask.
 */
public class RecordServiceImpl implements RecordService {
	/**
	 * Shared by every task below: the inner task classes reach it through the enclosing instance,
	 * so it is created once in the constructor and reused for each request.
	 */
	RecordBusiness recordBusiness;
	
	public RecordServiceImpl() {
		super();
		recordBusiness = new RecordBusinessImpl();
	}

	@Override
	public AsyncTask getRecords(UserDTO userDTO, GetRecordListListener getRecordListListener) {
		// A new task is built for each call because an AsyncTask instance can be executed only
		// once. The listener is set before execute so that onPostExecute can find it.
		RecordListFetcher asyncTask = new RecordListFetcher();
		asyncTask.setCallbackTarget(getRecordListListener);
		// execute returns this same task, so the caller can keep it, for example to cancel the
		// request. A cancelled task skips onPostExecute, so the listener is then never called.
		return asyncTask.execute(userDTO);
	}
	
	@Override
	public AsyncTask getRecordsForOrganizationsByLimit(UserDTO userDTO, List<Long> listOrganizationsIds, GetRecordListListener getRecordListListener) {
		RecordListForOrganizationsByLimitFetcher asyncTask = new RecordListForOrganizationsByLimitFetcher();
		asyncTask.setCallbackTarget(getRecordListListener);
		// Must be set before execute, because doInBackground reads this field on the worker
		// thread.
		asyncTask.setOrganizationsIds(listOrganizationsIds);
		return asyncTask.execute(userDTO);
	}
	
	@Override
	public void getRecordChunks(UserDTO userDTO,RecordDTO record, String[] streamTypes, String directAccessType, RecordServiceListener recordServiceListener) {
		ChunksListFetcher chunksListFetcher = new ChunksListFetcher();
		chunksListFetcher.setCallbackTarget(recordServiceListener);
		chunksListFetcher.setRecord(record);
		chunksListFetcher.setUrlTypes(streamTypes);
		chunksListFetcher.setDirectAccessType(directAccessType);
		// Unlike the two list requests, this task is not returned, so the caller has no handle to
		// it.
		chunksListFetcher.execute(userDTO);
	}
	
	@Override
	public void getChunkStreamWithToken(UserDTO userDTO, ChunkDTO chunk, String directAccessType, RecordServiceListener recordServiceListener) {
		ChunkStreamFetcher chunkStreamFetcher=new ChunkStreamFetcher();
		chunkStreamFetcher.setCallbackTarget(recordServiceListener);
		chunkStreamFetcher.setChunk(chunk);
		chunkStreamFetcher.setDirectAccessType(directAccessType);
		chunkStreamFetcher.execute(userDTO);
	}
	
	/**
	 * Its type parameters are the user as input, Long as progress, and the record list as the
	 * result given to GetRecordListListener.
	 */
	private class RecordListFetcher extends AsyncTask<UserDTO, Long, ArrayList<RecordDTO>>{
		private GetRecordListListener callbackTarget;

		public void setCallbackTarget(GetRecordListListener callbackTarget) {
			this.callbackTarget = callbackTarget;
		}

		@Override
		protected ArrayList<RecordDTO> doInBackground(UserDTO... userDTO) {
			// Runs on the worker thread. Only the first user passed to execute is read, which
			// matches the single argument given in getRecords.
			return recordBusiness.getRecords(userDTO[0]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<RecordDTO> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the listener is called there. The null
			// check plus clearing the field afterwards means the listener is notified at most
			// once, and the task stops holding it once done.
			if(callbackTarget != null){
				callbackTarget.handleRecordsList(result);
				callbackTarget = null;
			}
		}
	}
	
	private class RecordListForOrganizationsByLimitFetcher extends AsyncTask<UserDTO, Long, ArrayList<RecordDTO>>{
		private GetRecordListListener callbackTarget;
		private List<Long> organizationsIds;
		public void setCallbackTarget(GetRecordListListener callbackTarget) {
			this.callbackTarget = callbackTarget;
		}
		public List<Long> getOrganizationsIds() {return organizationsIds;}
		public void setOrganizationsIds(List<Long> organizationsIds) {this.organizationsIds = organizationsIds;}

		@Override
		protected ArrayList<RecordDTO> doInBackground(UserDTO... userDTO) {
			// organizationsIds is passed on as given; an empty or null list is left to the
			// business layer.
			return recordBusiness.getRecordsForOrganizationsByLimit(userDTO[0], organizationsIds);
		}
		
		@Override
		protected void onPostExecute(ArrayList<RecordDTO> result) {
			super.onPostExecute(result);
			if(callbackTarget != null){
				// Uses a different callback from RecordListFetcher, so one listener can tell the
				// two kinds of list apart.
				callbackTarget.handleRecordsListForOrganizationsByLimit(result);
				callbackTarget = null;
			}
		}
	}
	
	/**
	 * Loads the chunk list of one record, filtered by the requested stream types and direct access
	 * type, for a RecordServiceListener.
	 */
	private class ChunksListFetcher extends AsyncTask<UserDTO, Long, ArrayList<ChunkDTO>>{
		private RecordServiceListener callbackTarget;
		private RecordDTO record;
		private String[] urlTypes;
		private String directAccessType;
		
		public void setCallbackTarget(RecordServiceListener callbackTarget) {
			this.callbackTarget = callbackTarget;
		}
		
		public void setRecord(RecordDTO record) {
			this.record = record;
		}
		public void setUrlTypes(String[] urlTypes) {this.urlTypes = urlTypes;}
		public void setDirectAccessType(String directAccessType) {
			this.directAccessType = directAccessType;
		}

		@Override
		protected ArrayList<ChunkDTO> doInBackground(UserDTO... userDTO) {
			// urlTypes and directAccessType are the streamTypes and directAccessType arguments of
			// getRecordChunks.
			return recordBusiness.getRecordChunks(userDTO[0],record, urlTypes, directAccessType);
		}
		
		@Override
		protected void onPostExecute(ArrayList<ChunkDTO> result) {
			super.onPostExecute(result);
			// The record is only read by doInBackground, which has already returned, so it is
			// released before the listener runs.
			record = null;
			if(callbackTarget != null){
				callbackTarget.handleRecordChunks(result);
				callbackTarget = null;
			}
		}
	}
	
	private class ChunkStreamFetcher extends AsyncTask<UserDTO, Long, RecordUrlDTO>{
		private RecordServiceListener callbackTarget;
		private ChunkDTO chunk;
		private String directAccessType;
		
		public void setCallbackTarget(RecordServiceListener callbackTarget) {
			this.callbackTarget = callbackTarget;
		}
		public void setChunk(ChunkDTO chunk) {
			this.chunk = chunk;
		}
		public void setDirectAccessType(String directAccessType) {
			this.directAccessType = directAccessType;
		}

		@Override
		protected RecordUrlDTO doInBackground(UserDTO... userDTO) {
			// Resolves one chunk into a RecordUrlDTO through the business layer, using the chunk
			// and access type set before execute.
			return recordBusiness.getChunkStreamWithToken(userDTO[0], chunk, directAccessType);
		}
		
		@Override
		protected void onPostExecute(RecordUrlDTO result) {
			super.onPostExecute(result);
			// Same clean-up as ChunksListFetcher: the input chunk is dropped, then the listener is
			// called once and cleared.
			chunk=null;
			if(callbackTarget != null){
				callbackTarget.handleChunkStream(result);
				callbackTarget = null;
			}
		}
	}
	
	@Override
	public void startRecording(UserDTO userDTO, CameraTO camera, RecordingServiceListener recordingServiceListener) {
		RecordStarter recordStarter = new RecordStarter();
		recordStarter.setCallbackTarget(recordingServiceListener);
		recordStarter.setCamera(camera);
		// Both start and stop report a Boolean from the business layer, through handleRecordStart
		// or handleRecordStop, and neither task is returned to the caller.
		recordStarter.execute(userDTO);
	}
	@Override
	public void stopRecording(UserDTO userDTO, CameraTO camera, RecordingServiceListener recordingServiceListener) {
		RecordStopper recordStopper = new RecordStopper();
		recordStopper.setCallbackTarget(recordingServiceListener);
		recordStopper.setCamera(camera);
		recordStopper.execute(userDTO);
	}
	
	private class RecordStarter extends AsyncTask<UserDTO, Long, Boolean>{
		private RecordingServiceListener callbackTarget;
		private CameraTO camera;
		public void setCallbackTarget(RecordingServiceListener callbackTarget) {this.callbackTarget = callbackTarget;}
		public void setCamera(CameraTO camera) {this.camera = camera;}

		@Override
		protected Boolean doInBackground(UserDTO... userDTO) {
			// The Boolean comes straight from the business layer. If it were null,
			// handleRecordStart would receive null.
			return recordBusiness.startRecording(userDTO[0], camera);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The camera is released before the callback, because the worker thread is finished
			// with it.
			camera = null;
			if(callbackTarget != null){
				callbackTarget.handleRecordStart(result);
				callbackTarget = null;
			}
		}
	}
	
	private class RecordStopper extends AsyncTask<UserDTO, Long, Boolean>{
		private RecordingServiceListener callbackTarget;
		private CameraTO camera;
		public void setCallbackTarget(RecordingServiceListener callbackTarget) {this.callbackTarget = callbackTarget;}
		public void setCamera(CameraTO camera) {this.camera = camera;}

		@Override
		protected Boolean doInBackground(UserDTO... userDTO) {
			return recordBusiness.stopRecording(userDTO[0], camera);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Mirrors RecordStarter, but reports through handleRecordStop instead.
			camera = null;
			if(callbackTarget != null){
				callbackTarget.handleRecordStop(result);
				callbackTarget = null;
			}
		}
	}
}
