/*
 * Implements the camera queries by building ksoap2 request parameters, sending them through the
 * repository held by the instance to the camera service path and namespace, and mapping the
 * returned SoapObject tree onto DTOs. Each method checks its required arguments first, turns dates
 * into service strings with DateHelper, and hands nested structures to SoapConverter. Failures are
 * not thrown to callers: a failed call or an unreadable required field is logged and reported as a
 * null result, so callers must check for null.
 */
package com.tellelin.android.soap.business;

import android.util.Log;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.LiveStreamDTO;
import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.data.RecordEventDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.TimelineDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.SOAPRepository;
import com.tellelin.android.soap.SOAPRepositoryImpl;
import com.tellelin.android.soap.SOAPRepositoryImpl.RequestParameters;
import com.tellelin.android.util.DateHelper;
import com.tellelin.android.util.SoapConverter;

import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CameraBusinessImpl implements CameraBusiness {
	// Default Tag for the logs
	private static final String LOG_TAG = CameraBusiness.class.getSimpleName();

	// Parameter and response tags
	private static final String TAG_CAMERA_ID = "cameraId";
	private static final String TAG_URL_TYPE = "urlType";
	private static final String TAG_DATE_START = "dateStart";
	private static final String TAG_DATE_END = "dateEnd";
	private static final String TAG_BEGIN_DATE = "beginDate";
	private static final String TAG_END_DATE = "endDate";
	private static final String TAG_ITEM = "item";
	private static final String TAG_CAMERA_IDS = "cameraIds";
	private static final String TAG_COM_TYPE = "comType";
	private static final String TAG_COM_TYPE_LAN = "lan";

	// Response tags
	private static final String TAG_RECORDING_LIVE_STREAM = "recordingLiveStream";
	private static final String TAG_URL = "url";
	private static final String TAG_RECORDEVENTS = "recordEvents";
	private static final String TAG_RECORDS = "records";
	private static final String TAG_OVERLAYS = "overlays";
	private static final String TAG_CONNECTED = "connected";
	private static final String TAG_OUTPUT_ENABLED = "outputEnabled";
	private static final String TAG_PLAYBACK_CHUNKS = "playBackChunks";

	/**
	 * Each method sends its request through this repository; the user is passed per call rather
	 * than stored here.
	 */
	private SOAPRepository soapRepository = new SOAPRepositoryImpl();

	/**
	 * Asks for an RTSP live stream for the camera over the given comType. Returns null when camera
	 * is null, when the call fails, or when the response lacks the recording status or URL; a null
	 * or property-less response instead returns the new, unfilled LiveStreamDTO.
	 */
	@Override
	public LiveStreamDTO getLiveStreamWithToken(UserDTO user, CameraTO camera, String comType) {
		LiveStreamDTO liveStream = new LiveStreamDTO();

		// camera cannot be null
		if (camera != null) {
			try {
				// The camera id is sent as text through string concatenation, e.g. id 42 becomes
				// "42", and the URL type is fixed to RTSP for this query.
				RequestParameters[] params = { new RequestParameters(TAG_CAMERA_ID, camera.getCameraId() + ""),
						new RequestParameters(TAG_URL_TYPE, "RTSP"), new RequestParameters(TAG_COM_TYPE, comType) };

				SoapObject MbResponse = soapRepository.callWebService(user, CAMERA_SERVICE_PATH,
						OPERATION_NAME_GET_STREAM_WITH_TOKEN,
						CameraBusiness.WSDL_TARGET_NAMESPACE_CAMERA, params);

				if (MbResponse != null) {
					if (MbResponse.getPropertyCount() != 0) {
						// isLAN is true only when the lan property's text equals "true" exactly;
						// any other text, such as "TRUE", gives false.
						liveStream.setIsLAN(MbResponse.getPropertySafelyAsString(TAG_COM_TYPE_LAN).equals("true"));
						// The recording status is read before the URL, and a missing one returns
						// null at once, so the URL is never read in that case.
						try {
							liveStream.setRecordingLiveStream(MbResponse
									.getPrimitivePropertyAsString(TAG_RECORDING_LIVE_STREAM));
						} catch (Exception e) {
							Log.i(LOG_TAG, "Camera " + camera.getCameraId() + " live stream : no record status found");
							liveStream = null;
							return liveStream;
						}
						// A missing URL also yields null, but it reaches the caller through the
						// final return rather than an early one.
						try {
							liveStream.setUrl(MbResponse.getPrimitivePropertyAsString(TAG_URL));
						} catch (Exception e) {
							Log.i(LOG_TAG, "Camera " + camera.getCameraId() + " live stream : no live URL found");
							liveStream = null;
						}
					}
				}
			} catch (Exception e1) {
				Log.w(LOG_TAG, "Error in service call");
				liveStream = null;
			}
		} else {
			Log.w(LOG_TAG, "Camera was null. Aborting token request.");
			liveStream = null;
		}
		return liveStream;
	}

	/**
	 * Returns null unless user, camera and both dates are given, and also on a call failure, a
	 * null or empty response, or an unreadable cameraId entry. Otherwise the timeline holds the
	 * flags read and three lists, which may be empty.
	 */
	@Override
	public TimelineDTO getTimeline(UserDTO user, CameraTO camera, Date dateStart, Date dateEnd, String[] urlTypes) {
		TimelineDTO timeline = null;

		if (user != null && camera != null && dateStart != null && dateEnd != null) {
			try {
				// create camera ids object
				SoapObject cameras = new SoapObject();
				// The cameraIds parameter is a nested SoapObject of item entries, here holding
				// only the single camera id boxed as a Long.
				cameras.addProperty(TAG_ITEM, Long.valueOf(camera.getCameraId()));

				// create url types object
				SoapObject soapUrlTypes = new SoapObject();
				// Each URL type becomes its own item entry in the same nested object, in array
				// order.
				for (String urlType : urlTypes)
					soapUrlTypes.addProperty(TAG_ITEM, urlType);

				// create parameters object for request
				RequestParameters[] params = { new RequestParameters(TAG_CAMERA_IDS, cameras),
						new RequestParameters(TAG_URL_TYPE, soapUrlTypes),
						new RequestParameters(TAG_DATE_START, DateHelper.dateToDateWSString(dateStart)),
						new RequestParameters(TAG_DATE_END, DateHelper.dateToDateWSString(dateEnd)) };

				SoapObject MbResponse = soapRepository.callWebService(user, CAMERA_SERVICE_PATH,
						OPERATION_NAME_GET_TIMELINE,
						CameraBusiness.WSDL_TARGET_NAMESPACE_CAMERA, params);

				if (MbResponse != null && MbResponse.getPropertyCount() != 0) {
					timeline = new TimelineDTO();

					ArrayList<RecordEventDTO> recordEvents = new ArrayList<RecordEventDTO>();
					ArrayList<RecordDTO> records = new ArrayList<RecordDTO>();
					ArrayList<OverlayTO> overlays = new ArrayList<OverlayTO>();

					// Each top-level property is cast to SoapObject and its children are matched
					// by name; record events, records and overlays from every top-level entry
					// collect into the same three lists, while a later cameraId, connected or
					// outputEnabled value overwrites an earlier one.
					for (int i = 0; i < MbResponse.getPropertyCount(); i++) {
						SoapObject MBResponseItem = (SoapObject) MbResponse.getProperty(i);
						for (int j = 0; j < MBResponseItem.getPropertyCount(); j++) {
							PropertyInfo responsePropertyInfo = new PropertyInfo();
							MBResponseItem.getPropertyInfo(j, responsePropertyInfo);
							String responseTagName = responsePropertyInfo.getName();

							// FIXME if something goes wrong based on
							// required values I stop parsing and return
							// NULL. This is probably not the best way to do
							// this!
							if (TAG_CAMERA_ID.equals(responseTagName)) {
								// in TimelineDTO object
								try {
									// cameraId is required: failing to read it abandons the whole
									// parse and returns null, whereas connected and outputEnabled
									// below are only logged when unreadable.
									timeline.setCameraId(MBResponseItem.getPrimitivePropertyAsString(TAG_CAMERA_ID));
								} catch (Exception e) {
									Log.i(LOG_TAG, "Field " + TAG_CAMERA_ID + " not found");
									timeline = null;
									return timeline;
								}
							} else if (TAG_CONNECTED.equals(responseTagName)) {
								// in TimelineDTO object
								try {
									timeline.setConnected(MBResponseItem
											.getPrimitivePropertyAsString(TAG_CONNECTED));
								} catch (Exception e) {
									Log.i(LOG_TAG, "Field " + TAG_CONNECTED + " not found");
								}
							} else if (TAG_OUTPUT_ENABLED.equals(responseTagName)) {
								// in TimelineDTO object
								try {
									timeline.setOutputEnabled(MBResponseItem
											.getPrimitivePropertyAsString(TAG_OUTPUT_ENABLED));
								} catch (Exception e) {
									Log.i(LOG_TAG, "Field " + TAG_OUTPUT_ENABLED + " not found");
								}
							} else if (TAG_RECORDEVENTS.equals(responseTagName)) {
								SoapObject MBRecordEvents = (SoapObject) MBResponseItem.getProperty(j);
								// SoapConverter may return null for an entry; such entries are
								// skipped rather than failing the whole timeline.
								RecordEventDTO recordEvent = SoapConverter.parseRecordEvents(MBRecordEvents);
								if (recordEvent != null)
									recordEvents.add(recordEvent);
							} else if (TAG_RECORDS.equals(responseTagName)) {
								SoapObject MBRecords = (SoapObject) MBResponseItem.getProperty(j);
								RecordDTO record = SoapConverter.parseRecord(MBRecords);
								if (record != null)
									records.add(record);
							} else if (TAG_OVERLAYS.equals(responseTagName)) {
								SoapObject MBOverlays = (SoapObject) MBResponseItem.getProperty(j);
								OverlayTO overlay = SoapConverter.parseOverlay(MBOverlays);
								if (overlay != null)
									overlays.add(overlay);
							}
						}
					}
					// The lists are set even when empty, so a parsed timeline is given non-null
					// lists.
					timeline.setRecordEvents(recordEvents);
					timeline.setRecords(records);
					timeline.setOverlays(overlays);
				} else {
					Log.i(LOG_TAG, "getTimeline response was null or empty");
					timeline = null;
				}

			} catch (Exception e) {
				Log.w(LOG_TAG, "Error in service call");
				timeline = null;
			}
		}

		return timeline;
	}

	/**
	 * Unlike getTimeline, urlTypes must be non-null here, the camera id goes out as a plain string
	 * rather than a nested list, and comType is added. Returns null on a missing argument, call
	 * failure or a null or empty response; a response without any playBackChunks entries gives an
	 * empty list.
	 */
	@Override
	public ArrayList<ChunkDTO> getPlayBackPermanentRecordChunks(UserDTO user, CameraTO camera, Date dateStart,
			Date dateEnd, String comType, String[] urlTypes) {
		ArrayList<ChunkDTO> chunks = null;
		if (user != null && camera != null && dateStart != null && dateEnd != null && urlTypes != null) {
			try {

				// urlTypes property for request
				SoapObject soapUrlTypes = new SoapObject();
				for (String urlType : urlTypes)
					soapUrlTypes.addProperty(TAG_ITEM, urlType);

				// parameters object for request
				RequestParameters[] params = { new RequestParameters(TAG_CAMERA_ID, camera.getCameraId() + ""),
						new RequestParameters(TAG_URL_TYPE, soapUrlTypes),
						new RequestParameters(TAG_DATE_START, DateHelper.dateToDateWSString(dateStart)),
						new RequestParameters(TAG_DATE_END, DateHelper.dateToDateWSString(dateEnd)),
						new RequestParameters(TAG_COM_TYPE, comType) };

				SoapObject MBResponse = soapRepository.callWebService(user, CAMERA_SERVICE_PATH,
						OPERATION_NAME_GET_PLAYBACK_PERMANENT_RECORD_CHUNKS_WITH_COM_TYPE,
						CameraBusiness.WSDL_TARGET_NAMESPACE_CAMERA, params);

				if (MBResponse != null && MBResponse.getPropertyCount() != 0) {
					chunks = new ArrayList<ChunkDTO>();

					// One PropertyInfo is reused: getPropertyInfo refills it on each pass, and
					// only its name is read before the next pass.
					PropertyInfo info = new PropertyInfo();
					for (int i = 0; i < MBResponse.getPropertyCount(); i++) {
						MBResponse.getPropertyInfo(i, info);
						String responseTagName = info.getName();

						if (TAG_PLAYBACK_CHUNKS.equals(responseTagName)) {
							SoapObject MBPlaybackChunk = (SoapObject) MBResponse.getProperty(i);

							// Chunks SoapConverter cannot parse are logged and dropped, so the
							// list can be shorter than the number of playBackChunks tags.
							ChunkDTO chunk = SoapConverter.parsePlayBackChunk(MBPlaybackChunk);
							if (chunk != null)
								chunks.add(chunk);
							else
								Log.w(LOG_TAG, "PlaybackChunk Tag found but it was not parcelable");
						}
					}

				} else {
					Log.i(LOG_TAG, "getPlayBackRecordChunks response was null or empty");
					chunks = null;
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "Error in service call");
				chunks = null;
			}
		}

		return chunks;
	}

	/**
	 * Requests the playback URL for one chunk, taking the URL type and the start and stop dates
	 * from the chunk itself; these three must be non-null along with user and camera, or null is
	 * returned without a call.
	 */
	@Override
	public RecordUrlDTO getPlayBackPermanentRecordUrl(UserDTO user, CameraTO camera, ChunkDTO chunk, String comType) {
		RecordUrlDTO url = null;
		// FIXME proper exception handling or check chunk outside
		if (user != null && camera != null && chunk != null && chunk.getDateStart() != null
				&& chunk.getDateStop() != null && chunk.getUrlType() != null) {
			url = new RecordUrlDTO();

			try {
				// Create parameters object for request
				RequestParameters[] params = { new RequestParameters(TAG_CAMERA_ID, camera.getCameraId() + ""),
						new RequestParameters(TAG_URL_TYPE, chunk.getUrlType()),
						new RequestParameters(TAG_DATE_START, DateHelper.dateToDateWSString(chunk.getDateStart())),
						new RequestParameters(TAG_DATE_END, DateHelper.dateToDateWSString(chunk.getDateStop())),
						new RequestParameters(TAG_COM_TYPE, comType) };

				SoapObject MBResponse = soapRepository.callWebService(user, CAMERA_SERVICE_PATH,
						OPERATION_NAME_GET_PLAYBACK_PERMANENT_RECORD_URL,
						CameraBusiness.WSDL_TARGET_NAMESPACE_CAMERA, params);

				// Parse response
				if (MBResponse != null && MBResponse.getPropertyCount() != 0) {
					// Any exception while reading these fields, such as an unreadable beginDate or
					// endDate, discards the partly filled url and returns null through the catch
					// below.
					url.setIsLAN(MBResponse.getPropertySafelyAsString(TAG_COM_TYPE_LAN).equals("true"));
					// parsePlayBackChunkUrl receives the url object as well as the response, and
					// its result then becomes the url field.
					url.setUrl(SoapConverter.parsePlayBackChunkUrl(MBResponse, url));
					url.setBeginDate(DateHelper.dateWSStringToDate(MBResponse
							.getPrimitivePropertyAsString(TAG_BEGIN_DATE)));
					url.setEndDate(DateHelper.dateWSStringToDate(MBResponse
							.getPrimitivePropertyAsString(TAG_END_DATE)));
				} else {
					Log.w(LOG_TAG, "SoapResponse was null");
					url = null;
				}

			} catch (Exception e) {
				Log.w(LOG_TAG, "Error in service call");
				url = null;
			}

		}

		return url;
	}
}
