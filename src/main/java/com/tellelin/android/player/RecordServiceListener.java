package com.tellelin.android.player;

import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.RecordUrlDTO;

import java.util.ArrayList;

/**
 * Interface entre du service que récupère les url de chunks via un record précedemment récupéré et le PlayerFragment
 *
 * */

 public interface RecordServiceListener {

    /**
     * First receives the chunks of a previously fetched record, then the stream URL of one chunk.
     */
    void handleRecordChunks(ArrayList<ChunkDTO> result);

    void handleChunkStream(RecordUrlDTO result);
}
