package com.tellelin.android.soap.service;

import android.os.AsyncTask;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.home.GetRecordListListener;
import com.tellelin.android.player.RecordServiceListener;
import com.tellelin.android.player.RecordingServiceListener;

import java.util.List;

/**
 * Services to get records information
 * 
 */
public interface RecordService {

    /**
     * Get records for a given user
     * 
     * @param user
     *            the user
     * @param listener
     *            callback listener
     * @return an AsyncTask, to be cancelled if the caller doesn't need the result any more
     */
    public AsyncTask getRecords(UserDTO user, GetRecordListListener listener);

    /**
     * Get records for organizations (limited to n records / organization
     * 
     * @param user
     *            the user
     * @param organizationsIds
     *            ids of the organizations (null for all)
     * @param listener
     *            callback listener
     * @return an AsyncTask, to be cancelled if the caller doesn't need the result any more
     */
    public AsyncTask getRecordsForOrganizationsByLimit(UserDTO user,
            List<Long> organizationsIds,
            GetRecordListListener listener);

    /**
     * Get chunks of a record (to be handled by the player).<br>
     * 
     * This can be either a permanent record or a timeline minute record.
     * 
     * @param user
     *            the user
     * @param recordDTO
     *            the record
     * @param mediaFormats
     *            the desired media format
     * @param directAccessType
     *            direct access type (may be null depending on the record model)
     * @param listener
     *            the callback to pass the result too
     */
    public void getRecordChunks(UserDTO user, RecordDTO recordDTO, String[] mediaFormats,
            String directAccessType, RecordServiceListener listener);

    /**
     * Start recording on a camera
     * 
     * @param user
     *            authenticated user
     * @param cameraTO
     *            camera to start recording.
     * @param listener
     *            callback listener
     */
    public void startRecording(UserDTO user, CameraTO cameraTO, RecordingServiceListener listener);

    /**
     * Stop recording on a camera.
     * 
     * @param user
     *            authenticated user
     * @param cameraTO
     *            camera to stop recording
     * @param listener
     *            callback listener
     */
    public void stopRecording(UserDTO user, CameraTO cameraTO, RecordingServiceListener listener);

    /**
     * Get the url to access a record.
     * 
     * @param user
     *            the user
     * @param recordChunkDTO
     *            the record to access
     * @param directAccessType
     *            direct access type (may be null depending)
     * @param listener
     *            the callback to pass the result too
     */
    public void getChunkStreamWithToken(UserDTO user, ChunkDTO recordChunkDTO,
            String directAccessType, RecordServiceListener listener);

}
