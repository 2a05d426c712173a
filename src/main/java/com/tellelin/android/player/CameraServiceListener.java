package com.tellelin.android.player;

import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.LiveStreamDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.TimelineDTO;

import java.util.ArrayList;
import java.util.Date;

/**
 * Interface de communication entre des services et le lecteur vidéo.
 * Il reçoit d'un service les données concernant les caméras.
 */


public interface CameraServiceListener {

    /**
     * Each handler receives one service result; the timeline result arrives together with the
     * start and end dates it belongs to.
     */
    void handleTimeLine(TimelineDTO result, Date dateStart, Date dateEnd);

    void handlePlayBackChunks(ArrayList<ChunkDTO> result, Date beginDate);

    void handleLiveStreamWithToken(LiveStreamDTO liveStreamDTO);

    void handlePlayBackChunkUrl(RecordUrlDTO result);
}
