/*
 * Implements the record operations against the records SOAP endpoint: listing records, fetching
 * the chunks of a record, resolving a chunk's stream URL, and starting or stopping recording on a
 * camera. Each method assembles RequestParameters, calls the repository created in the
 * constructor, then parses the returned SoapObject property by property. It uses SoapConverter for
 * whole records and local element-name constants for chunk and URL fields. Errors are logged and
 * mapped to null, false or an empty RecordUrlDTO rather than thrown on most paths. The methods
 * share only the repository and hold no state between calls.
 */
package com.tellelin.android.soap.business;

import android.util.Log;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;
import com.tellelin.android.soap.SOAPRepository;
import com.tellelin.android.soap.SOAPRepositoryImpl;
import com.tellelin.android.soap.SOAPRepositoryImpl.RequestParameters;
import com.tellelin.android.util.DateHelper;
import com.tellelin.android.util.SoapConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class RecordBusinessImpl implements RecordBusiness {

    // TAGs
    private static final String LOG_TAG = RecordBusiness.class.getSimpleName();

    /**
     * Element name for each entry in a list parameter, used for both the URL types and the
     * organization ids.
     */
    private static final String TAG_ITEM = "item";
    private static final String TAG_RECORD_ID = "recordId";
    private static final String TAG_DATE_START = "dateStart";
    private static final String TAG_DATE_STOP = "dateStop";

    private static final String TAG_URL = "url";
    private static final String TAG_URL_TYPE = "urlType";
    private static final String TAG_URL_TYPES = "urlTypes";

    private static final String TAG_CAMERA_ID = "cameraId";

    /**
     * Element that wraps the organization id list in the limited records request.
     */
    private static final String TAG_GROUPS_ID = "organizationsIds";
    
    private static final String TAG_SEEKABLE = "seekable";
    private static final String TAG_BEGIN_DATE = "beginDate";
    private static final String TAG_END_DATE = "endDate";

    private static final String TAG_LIMIT = "limit";

    private static final String TAG_COM_TYPE = "comType";
    /**
     * Reply field read as a string and compared with "true" to set the LAN flag of a stream URL.
     */
    private static final String TAG_COM_TYPE_LAN = "lan";

    private SOAPRepository soapRepository;

    public RecordBusinessImpl(){
        this.soapRepository = new SOAPRepositoryImpl();
    }

    @Override
    public ArrayList<RecordDTO> getRecords(UserDTO user) {
        ArrayList<RecordDTO> parsedRecords = null;
        SoapObject response = null;

        try {
            // Passes null as the parameter array; getRecords sends no operation arguments of its
            // own.
            response = soapRepository.callWebService(user, RECORD_SERVICE_PATH, OPERATION_NAME_GET_RECORDS,
                    WSDL_TARGET_NAMESPACE_RECORDS, null);
        } catch (SOAPRepositoryException sre) {
            Log.w(LOG_TAG, "Error in service call");
            return null;
        }

        // If SoapObject not null parse into RecordDTO
        if (response != null) {
            parsedRecords = new ArrayList<RecordDTO>();
            // Each top-level property is treated as one record, and entries for which parseRecord
            // returns null are dropped. A reply of three items with one unparsable yields a list
            // of two.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                RecordDTO currentRecord = SoapConverter.parseRecord((SoapObject) response.getProperty(i));
                if (currentRecord != null) parsedRecords.add(currentRecord);
            }
        } else {
            // Nothing was received from server or error occurred
            Log.w(LOG_TAG, "Response from WebService was null");
            // A null reply gives null, which is distinct from the empty list returned for a reply
            // with no properties.
            return null;
        }
        return parsedRecords;
    }

    @Override
    public ArrayList<ChunkDTO> getRecordChunks(UserDTO user, RecordDTO record, String[] urlTypes, String comType) {
        ArrayList<ChunkDTO> parsedChunks = null;
        SoapObject response = null;

        if (record == null) {
            Log.w(LOG_TAG, "Record was null. Aborting chunks request.");
            return null;
        }

        try {
            RequestParameters[] parameters = new RequestParameters[]{
                    new RequestParameters(TAG_RECORD_ID, record.getRecordId()),
                    new RequestParameters(TAG_COM_TYPE, comType),
            };
            // The URL types go in a nested object with one item element per type, so {"a","b"}
            // becomes two item children.
            SoapObject urlTypes_object = new SoapObject();
            for (String urlType: urlTypes) {
                urlTypes_object.addProperty(TAG_ITEM, urlType);
            }
            // The array grows by one so that urlTypes is appended as the third parameter, after
            // recordId and comType.
            parameters = Arrays.copyOf(parameters, parameters.length + 1);
            parameters[parameters.length - 1] = new RequestParameters(TAG_URL_TYPES, urlTypes_object);

            response = soapRepository.callWebService(user, RECORD_SERVICE_PATH,
                    OPERATION_NAME_GET_RECORD_CHUNKS_WITH_COM_TYPE, WSDL_TARGET_NAMESPACE_RECORDS, parameters);
        } catch (Exception e) {
            // Any failure while building or sending the request returns null.
            Log.w(LOG_TAG, "Error in service call");
            return null;
        }

        // If response is not null, parse it
        if (response != null && response.getPropertyCount() != 0) {
            parsedChunks = new ArrayList<ChunkDTO>();
            for (int i = 0; i < response.getPropertyCount(); i++) {
                try {
                    SoapObject soChunk = (SoapObject) response.getProperty(i);
                    // skipChunk is set by any missing required field. Start date, stop date,
                    // record id and URL type are required, while seekable falls back to false.
                    boolean skipChunk = false;
                    ChunkDTO chunk = new ChunkDTO();

                    // Dates
                    try {
                        chunk.setDateStart(DateHelper.dateWSStringToDate(soChunk.getPrimitivePropertyAsString(TAG_DATE_START)));
                    }
                    catch (Exception e) {
                        skipChunk = true;
                        Log.w(LOG_TAG, "Chunk with no start date");
                    }

                    try {
                        chunk.setDateStop(DateHelper.dateWSStringToDate(soChunk.getPrimitivePropertyAsString(TAG_DATE_STOP)));
                    }
                    catch (Exception e) {
                        skipChunk = true;
                        Log.w(LOG_TAG, "Chunk with no stop date");
                    }

                    // record Id
                    try {
                        // The record id is read as a string from each chunk rather than taken from
                        // the record passed in.
                        chunk.setRecordId(soChunk.getPrimitivePropertyAsString(TAG_RECORD_ID));
                    }
                    catch (Exception e) {
                        skipChunk = true;
                        Log.w(LOG_TAG, "Chunk with no record ID");
                    }

                    // seekable flag
                    try {
                        chunk.setSeekable(soChunk.getPrimitivePropertyAsString(TAG_SEEKABLE));
                    }
                    catch (Exception e) {
                        chunk.setSeekable(false);
                        Log.w(LOG_TAG, "Chunk with no seekable property");
                    }

                    try {
                        chunk.setUrlType(soChunk.getPrimitivePropertyAsString(TAG_URL_TYPE));
                    }
                    catch (Exception e) {
                        skipChunk = true;
                        Log.w(LOG_TAG, "Chunk with no URL type");
                    }

                    // A chunk with even one missing required field is dropped with only its
                    // warning logged, and the loop continues with the next.
                    if (!skipChunk) {
                        parsedChunks.add(chunk);
                    }
                }
                catch (Exception e) {
                    Log.w(LOG_TAG, "Error in service call");
                    return null;
                }
            }
        }
        else {
            // Nothing was received from server or error occurred
            return null;
        }
        return parsedChunks;
    }

    @Override
    public RecordUrlDTO getChunkStreamWithToken(UserDTO user, ChunkDTO chunk, String comType) {
        // Created up front so every exit, including null input and failures, returns an object
        // rather than null.
        RecordUrlDTO recordUrl = new RecordUrlDTO();
        SoapObject response = null;

        if (chunk == null) {
            Log.w(LOG_TAG, "Record was null. Aborting chunks request.");
            return recordUrl;
        }

        try {
            // Chunk dates are converted back to the web service string form with DateHelper,
            // mirroring the parse done in getRecordChunks.
            RequestParameters[] parameters = new RequestParameters[]{
                    new RequestParameters(TAG_RECORD_ID, chunk.getRecordId()),  ///< recordId
                    new RequestParameters(TAG_DATE_START, DateHelper.dateToDateWSString(chunk.getDateStart())), ///< dateStart
                    new RequestParameters(TAG_DATE_STOP, DateHelper.dateToDateWSString(chunk.getDateStop())),  ///< dateStop
                    new RequestParameters(TAG_URL_TYPE, chunk.getUrlType()),    ///< urlType
                    new RequestParameters(TAG_COM_TYPE, comType),
            };

            response = soapRepository.callWebService(user, RECORD_SERVICE_PATH,
                    OPERATION_NAME_GET_CHUNK_STREAM_WITH_TOKEN, WSDL_TARGET_NAMESPACE_RECORDS, parameters);

            if (response != null) {
                // Fields are filled only when the reply has properties; otherwise the empty object
                // goes back unchanged.
                if (response.getPropertyCount() != 0) {
                    recordUrl.setUrlType(response.getPrimitivePropertyAsString(TAG_URL_TYPE));
                    // getPropertySafelyAsString is used so that a reply without the lan field
                    // still yields a string; any value other than "true" means not LAN.
                    recordUrl.setIsLAN(response.getPropertySafelyAsString(TAG_COM_TYPE_LAN).equals("true"));
                    // A missing URL only logs a warning; the type and LAN flag set above are kept.
                    try {
                        recordUrl.setUrl(response.getPrimitivePropertyAsString(TAG_URL));
                    }
                    catch (Exception e) {
                        Log.w(LOG_TAG, "Couldn't parse the return URL");
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error in service call");
            return recordUrl;
        }
        return recordUrl;
    }

    @Override
    public boolean startRecording(UserDTO user, CameraTO camera) {
        SoapObject response = null;

        try {
            RequestParameters[] parameters = new RequestParameters[]{
                    new RequestParameters(TAG_CAMERA_ID, "" + camera.getCameraId())  ///< cameraId
            };

            response = soapRepository.callWebService(user, RECORD_SERVICE_PATH,
                    OPERATION_NAME_START_RECORDING, WSDL_TARGET_NAMESPACE_RECORDS, parameters);
            if (response == null) {
                return false;
            }
        }
        catch (SOAPRepositoryException sre) {
            Log.e(LOG_TAG, "Error in service call", sre);
            return false;
        }

        // Success requires exactly one property that parses as a long: "17" succeeds, while "abc"
        // or two properties fail. The number itself is discarded.
        if (response.getPropertyCount() == 1) {
            try {
                Long.valueOf(response.getPropertyAsString(0));
            }
            catch (NumberFormatException nfe) {
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public boolean stopRecording(UserDTO user, CameraTO camera) {
        SoapObject response = null;

        try {
            RequestParameters[] parameters = new RequestParameters[]{
                    new RequestParameters(TAG_CAMERA_ID, "" + camera.getCameraId())  ///< cameraId
            };

            response = soapRepository.callWebService(user, RECORD_SERVICE_PATH,
                    OPERATION_NAME_STOP_RECORDING, WSDL_TARGET_NAMESPACE_RECORDS, parameters);
            if (response == null) {
                return false;
            }
        }
        catch (SOAPRepositoryException sre) {
            Log.e(LOG_TAG, "Error in service call", sre);
            return false;
        }

        // Same acceptance rule as in startRecording: one property holding a long.
        if (response.getPropertyCount() == 1) {
            try {
                Long.valueOf(response.getPropertyAsString(0));
            }
            catch (NumberFormatException nfe) {
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public ArrayList<RecordDTO> getRecordsForOrganizationsByLimit(UserDTO user, List<Long> organizationsIds) {
        ArrayList<RecordDTO> parsedRecords = null;
        SoapObject response = null;

        try {

            SoapObject soGroupIDs = new SoapObject();
            // Each organization id becomes one item child of the wrapper; an empty list sends an
            // empty wrapper.
            for (Long group_id : organizationsIds) {
                soGroupIDs.addProperty(TAG_ITEM, group_id);
            }

            RequestParameters[] parameters = new RequestParameters[]{
                    new RequestParameters(TAG_LIMIT, "500"),
                    new RequestParameters(TAG_GROUPS_ID, soGroupIDs)
            };

            response = soapRepository.callWebService(user, RECORD_SERVICE_PATH,
                    OPERATION_NAME_GET_RECORDS_FOR_ORGANIZATIONS_BA_LIMIT, WSDL_TARGET_NAMESPACE_RECORDS, parameters);
            if (response == null) {
                return null;
            }
        } catch (SOAPRepositoryException sre) {
            Log.d(LOG_TAG, "Error in service call");
            return null;
        }

        // If SoapObject not null parse into RecordDTO
        parsedRecords = new ArrayList<RecordDTO>();
        for (int i = 0; i < response.getPropertyCount(); i++) {
            RecordDTO currentRecord = SoapConverter.parseRecord((SoapObject) response.getProperty(i));
            if (currentRecord != null) parsedRecords.add(currentRecord);
        }

        return parsedRecords;
    }
}
