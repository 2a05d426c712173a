/*
 * Runs each camera request on an AsyncTask, so the blocking CameraBusiness call happens off the
 * main thread and the result reaches the listener on the main thread. Every public method builds a
 * new fetcher and copies its arguments into the fetcher's fields with setters. Only then does it
 * call execute with the camera, because doInBackground reads those fields. All four fetchers share
 * the one CameraBusinessImpl held by this instance, and after delivering a result each fetcher
 * drops its user and listener references.
 */
package com.tellelin.android.soap.service;

import android.os.AsyncTask;
import android.util.Log;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.LiveStreamDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.TimelineDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.player.CameraServiceListener;
import com.tellelin.android.soap.business.CameraBusiness;
import com.tellelin.android.soap.business.CameraBusinessImpl;

import java.util.ArrayList;
import java.util.Date;

public class CameraServiceImpl implements CameraService {

    /**
     * Created once here and used from the background threads of every fetcher this instance
     * starts.
     */
    CameraBusiness cameraBusiness;

    public CameraServiceImpl() {
        super();
        cameraBusiness = new CameraBusinessImpl();
    }

    @Override
    public void getLiveStreamWithToken(UserDTO user, CameraTO camera, String directAccessType,
            CameraServiceListener listener) {
        // A fresh task is needed per call because an AsyncTask can be executed only once.
        final CameraLiveStreamFetcher fetcherToken = new CameraLiveStreamFetcher();
        fetcherToken.setCallbackTarget(listener);
        fetcherToken.setUser(user);
        fetcherToken.setDirectAccessType(directAccessType);
        // execute runs last so that the user, access type and listener are set before
        // doInBackground reads them; the camera travels as the task parameter instead of a field.
        fetcherToken.execute(camera);
    }

    @Override
    public void getTimeline(UserDTO user, CameraTO camera, Date startTime, Date endTime,
            String[] protocols, CameraServiceListener listener) {
        final CameraTimelineFetcher fetcherTimeline = new CameraTimelineFetcher();
        fetcherTimeline.setCallbackTarget(listener);
        fetcherTimeline.setUser(user);
        // The window is kept on the task both for the request and so that onPostExecute can pass
        // start and end back with the timeline.
        fetcherTimeline.setTimelineWindow(startTime, endTime);
        fetcherTimeline.setProtocols(protocols);
        fetcherTimeline.execute(camera);
    }

    @Override
    public void getPlayBackPermanentRecordChunks(UserDTO user, CameraTO camera, Date startTime,
            Date endTime, String directAccessType, String[] protocols,
            CameraServiceListener listener) {
        PlayBackChunksFetcher fetcherChunks = new PlayBackChunksFetcher();
        fetcherChunks.setUser(user);
        fetcherChunks.setRecordWindow(startTime, endTime);
        fetcherChunks.setProtocols(protocols);
        fetcherChunks.setDirectAccessType(directAccessType);
        fetcherChunks.setCallbackTarget(listener);
        fetcherChunks.execute(camera);
    }

    @Override
    public void getPlayBackPermanentRecordUrl(UserDTO user, CameraTO camera, ChunkDTO chunk,
            String directAccessType, CameraServiceListener listener) {
        PlayBackChunkUrlFetcher fetcherUrl = new PlayBackChunkUrlFetcher();
        fetcherUrl.setUser(user);
        fetcherUrl.setChunkDTO(chunk);
        fetcherUrl.setCallbackTarget(listener);
        fetcherUrl.setDirectAccessType(directAccessType);
        fetcherUrl.execute(camera);
    }

    /**
     * Live-stream fetcher: the background step passes the user, the first camera given to execute
     * and the access type to getLiveStreamWithToken; any further cameras are ignored.
     */
    private class CameraLiveStreamFetcher extends AsyncTask<CameraTO, Long, LiveStreamDTO> {

        private UserDTO user;
        private String directAccessType;
        private CameraServiceListener callbackTarget;

        public void setUser(UserDTO user) {
            this.user = user;
        }

        public void setDirectAccessType(String directAccessType) {
            this.directAccessType = directAccessType;
        }

        public void setCallbackTarget(CameraServiceListener callbackTarget) {
            this.callbackTarget = callbackTarget;
        }

        @Override
        protected LiveStreamDTO doInBackground(CameraTO... cameraTOs) {
            Log.d("Test ", "LiveStream do in background");
            return cameraBusiness.getLiveStreamWithToken(user, cameraTOs[0], directAccessType);
        }

        @Override
        protected void onPostExecute(LiveStreamDTO result) {
            super.onPostExecute(result);
            // Clearing the user and, after the callback, the listener stops a finished task from
            // keeping them reachable; the null check skips delivery when no listener was set.
            user = null;
            if (callbackTarget != null) {
                // Whatever doInBackground returned is passed on unchanged, without checks.
                callbackTarget.handleLiveStreamWithToken(result);
                callbackTarget = null;
            }
        }
    };

    /**
     * Timeline fetcher: queries the first camera over the stored window with the given protocols.
     */
    private class CameraTimelineFetcher extends AsyncTask<CameraTO, Long, TimelineDTO> {

        private UserDTO user;
        private Date start;
        private Date end;
        private String[] protocols;
        private CameraServiceListener callbackTarget;

        public void setUser(UserDTO user) {
            this.user = user;
        }

        public void setProtocols(String[] protocols) {
            this.protocols = protocols;
        }

        public void setCallbackTarget(CameraServiceListener callbackTarget) {
            this.callbackTarget = callbackTarget;
        }

        public void setTimelineWindow(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        @Override
        protected TimelineDTO doInBackground(CameraTO... cameraTOs) {
            return cameraBusiness.getTimeline(user, cameraTOs[0], start, end, protocols);
        }

        @Override
        protected void onPostExecute(TimelineDTO result) {
            super.onPostExecute(result);
            user = null;
            if (callbackTarget != null) {
                // start and end are handed back with the result, so the listener knows which
                // window the timeline covers even if it started several requests.
                callbackTarget.handleTimeLine(result, start, end);
                callbackTarget = null;
            }
        }
    };

    /**
     * Chunk-list fetcher for recorded footage between start and end on the first camera; it passes
     * the protocol list and direct access type through to the business call.
     */
    private class PlayBackChunksFetcher extends AsyncTask<CameraTO, Long, ArrayList<ChunkDTO>> {

        private UserDTO user;
        private Date start;
        private Date end;
        private String directAccessType;
        private String[] protocols;
        private CameraServiceListener callbackTarget;

        public void setUser(UserDTO user) {
            this.user = user;
        }

        public void setProtocols(String[] protocols) {
            this.protocols = protocols;
        }

        public void setCallbackTarget(CameraServiceListener callbackTarget) {
            this.callbackTarget = callbackTarget;
        }

        public void setRecordWindow(Date start, Date end) {
            this.start = start;
            this.end = end;

        }

        public void setDirectAccessType(String directAccessType) {
            this.directAccessType = directAccessType;
        }

        @Override
        protected ArrayList<ChunkDTO> doInBackground(CameraTO... cameraTOs) {
            return cameraBusiness.getPlayBackPermanentRecordChunks(user, cameraTOs[0], start, end,
                    directAccessType, protocols);
        }

        @Override
        protected void onPostExecute(ArrayList<ChunkDTO> result) {
            super.onPostExecute(result);
            user = null;
            if (callbackTarget != null) {
                // Only the window's start is passed back with the chunk list; end stays on the
                // task.
                callbackTarget.handlePlayBackChunks(result, start);
                callbackTarget = null;
            }
        }
    };

    /**
     * Single-chunk URL fetcher: asks for the URL of the stored chunk on the first camera, using
     * the given direct access type.
     */
    private class PlayBackChunkUrlFetcher extends AsyncTask<CameraTO, Long, RecordUrlDTO> {

        private UserDTO user;
        private ChunkDTO chunk;
        private String directAccessType;
        private CameraServiceListener callbackTarget;

        public void setUser(UserDTO user) {
            this.user = user;
        }

        public void setChunkDTO(ChunkDTO chunk) {
            this.chunk = chunk;
        }

        public void setCallbackTarget(CameraServiceListener callbackTarget) {
            this.callbackTarget = callbackTarget;
        }

        public void setDirectAccessType(String directAccessType) {
            this.directAccessType = directAccessType;
        }

        @Override
        protected RecordUrlDTO doInBackground(CameraTO... cameraTOs) {
            return cameraBusiness.getPlayBackPermanentRecordUrl(user, cameraTOs[0], chunk,
                    directAccessType);
        }

        @Override
        protected void onPostExecute(RecordUrlDTO result) {
            super.onPostExecute(result);
            // Same clean-up as the other fetchers: the user is always cleared, and the listener is
            // cleared only after it has been called.
            user = null;
            if (callbackTarget != null) {
                callbackTarget.handlePlayBackChunkUrl(result);
                callbackTarget = null;
            }
        }
    };
}
