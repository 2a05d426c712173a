/*
 * Declares the camera web service's namespace, endpoint path and operation names together with
 * four queries: a live stream, a timeline of records, record events and overlays over a date
 * range, the permanent-record playback chunks within a range, and the playback URL for one chunk.
 * The URL query takes a ChunkDTO, such as one returned by the chunk query, and reads its dates and
 * URL type.
 */
package com.tellelin.android.soap.business;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.LiveStreamDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.TimelineDTO;
import com.tellelin.android.data.UserDTO;

import java.util.ArrayList;
import java.util.Date;

public interface CameraBusiness {
	public static final String WSDL_TARGET_NAMESPACE_CAMERA = "http://www.vendor.example/vms/server/camera/v2.0";
	public static final String CAMERA_SERVICE_PATH = "/vms-ws/v2/Camera";
	public static final String OPERATION_NAME_GET_STREAM_WITH_TOKEN = "getLiveStreamWithTokenAndComType";
	public static final String OPERATION_NAME_GET_TIMELINE = "getTimeline";
	public static final String OPERATION_NAME_GET_PLAYBACK_PERMANENT_RECORD_CHUNKS_WITH_COM_TYPE = "getPlayBackPermanentRecordChunksWithComType";
	public static final String OPERATION_NAME_GET_PLAYBACK_PERMANENT_RECORD_URL = "getPlayBackPermanentRecordUrlWithComType";

	public LiveStreamDTO getLiveStreamWithToken(UserDTO user, CameraTO camera, String comType);

	public TimelineDTO getTimeline(UserDTO user, CameraTO camera, Date dateStart, Date dateEnd, String[] urlTypes);

	public ArrayList<ChunkDTO> getPlayBackPermanentRecordChunks(UserDTO user, CameraTO camera, Date dateStart,
			Date dateEnd, String comType, String[] urlTypes);

	public RecordUrlDTO getPlayBackPermanentRecordUrl(UserDTO user, CameraTO camera, ChunkDTO chunk, String comType);
}
