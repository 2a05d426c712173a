package com.tellelin.android.soap.business;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.UserDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for the records SOAP service: listing recordings, resolving their chunks and stream
 * URLs, and starting or stopping recording on a camera.
 */
public interface RecordBusiness {

    /**
     * WSDL namespaces
     */
    public static final String WSDL_TARGET_NAMESPACE_RECORDS = "http://www.vms-provider.example/morpehan-vms/server/records/v2.0";

    /**
     * Service path
     */
    public static final String RECORD_SERVICE_PATH = "/vms-ws/v2/Records";

    /**
     * Operation names
     */
    public static final String OPERATION_NAME_GET_RECORDS = "getRecords";
    public static final String OPERATION_NAME_GET_RECORDS_FOR_ORGANIZATIONS_BA_LIMIT = "getRecordsForOrganizationsWithLimit";
    public static final String OPERATION_NAME_GET_RECORD_CHUNKS = "getRecordChunks";
    public static final String OPERATION_NAME_GET_RECORD_CHUNKS_WITH_COM_TYPE = "getRecordChunksWithComType";
    public static final String OPERATION_NAME_START_RECORDING = "startRecord";
    public static final String OPERATION_NAME_STOP_RECORDING = "stopRecord";
    public static final String OPERATION_NAME_GET_CHUNK_STREAM_WITH_TOKEN = "getChunkStreamWithTokenAndComType";


    /**
     * Executes getRecord operation
     *
     * @param user -   {@link UserDTO} user data object
     * @return {@link RecordDTO}, {@link ArrayList}. or null, if user or data not provided
     * or operation generated an error
     */
    ArrayList<RecordDTO> getRecords(UserDTO user);

    /**
     * Returns records for the given organization ids, capped by a server-side limit; null on call
     * failure.
     */
    ArrayList<RecordDTO> getRecordsForOrganizationsByLimit(UserDTO user, List<Long> list);

    /**
     * Executes getRecordChunks operation
     *
     * @param user     -   {@link UserDTO} user data object
     * @param record - {@link RecordDTO} record data object
     * @return array of {@link ChunkDTO}, or null, if user or data not provided
     * or operation generated an error
     */
    ArrayList<ChunkDTO> getRecordChunks(UserDTO user, RecordDTO record, String[] urlTypes, String comType);

    /**
     * Executes getChunkStreamWithToken operation
     *
     * @param user -   {@link UserDTO} user data object
     * @param chunk - {@link ChunkDTO} chunk data to get stream
     * @return {@link RecordUrlDTO} stream data; left empty if chunk not provided
     * or operation generated an error
     */
    RecordUrlDTO getChunkStreamWithToken(UserDTO user, ChunkDTO chunk, String comType);

    /**
     * True only if the server answers with exactly one property that parses as a long.
     */
    boolean startRecording(UserDTO user, CameraTO camera);

    boolean stopRecording(UserDTO user, CameraTO camera);

}
