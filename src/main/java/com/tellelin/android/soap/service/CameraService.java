/*
 * Declares asynchronous camera requests: a live stream, a timeline, the recorded chunks in a time
 * window and the URL of one chunk. Each method returns nothing and hands its result to the given
 * CameraServiceListener.
 */
package com.tellelin.android.soap.service;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.player.CameraServiceListener;

import java.util.Date;

public interface CameraService {

    /**
     * Protocol name constants offered for the protocols arrays taken by getTimeline and
     * getPlayBackPermanentRecordChunks.
     */
    public static final String PROTOCOL_RTSP = "RTSP";
    public static final String PROTOCOL_HTTP = "HTTP";

    public void getLiveStreamWithToken(UserDTO user, CameraTO camera, String directAccessType,
            CameraServiceListener listener);

    public void getTimeline(UserDTO user, CameraTO camera, Date startTime, Date endTime,
            String[] protocols, CameraServiceListener listener);

    public void getPlayBackPermanentRecordChunks(UserDTO user, CameraTO camera, Date startTime,
            Date endTime, String directAccessType, String[] protocols,
            CameraServiceListener listener);

    public void getPlayBackPermanentRecordUrl(UserDTO user, CameraTO camera, ChunkDTO chunk,
            String directAccessType, CameraServiceListener listener);

}
