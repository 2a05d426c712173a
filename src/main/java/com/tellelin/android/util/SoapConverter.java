package com.tellelin.android.util;

import android.util.Log;

import com.tellelin.android.data.CameraDTO;
import com.tellelin.android.data.ChunkDTO;
import com.tellelin.android.data.DeviceDTO;
import com.tellelin.android.data.EventDTO;
import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.data.RecordEventDTO;
import com.tellelin.android.data.RecordUrlDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.data.enums.OverlayType;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Converts between the app's DTOs and ksoap2 SoapObject trees. The parse methods return null when
 * a required field is missing or fails validation, and they log optional fields that are absent.
 */
public class SoapConverter {
    private static final String LOG_TAG = SoapConverter.class.getSimpleName();
    
    // URL and organization attributes & tags
    private static final String TAG_URL = "url";
    private static final String TAG_URL_TYPE = "urlType";
    private static final String TAG_ORGANIZATION_ID = "organizationId";
    private static final String TAG_ORGANIZATION_NAME = "name";
    private static final String TAG_ORGANIZATION_PARENT = "parentOrganizationId";
    
    // User attributes & tags
    private static final String TAG_USER_ID = "userId";
    private static final String TAG_USER_FIRST_NAME = "firstName";
    private static final String TAG_USER_LAST_NAME = "lastName";
    private static final String TAG_USER_LANGUAGE = "language";
    private static final String TAG_USER_FROM_LDAP = "fromLdap";
    private static final String TAG_USER_ORGANIZATIONS = "organizations";
    private static final String TAG_USER_ROLES = "roles";
    
    // RecordEvent attributes & tags
    private static final String TAG_RECORD_EVENT_ID = "recordEventid";
    private static final String TAG_EVENT_DATE = "eventDate";

    // Events attributes & tags
    private static final String TAG_EVENT_ID = "eventId";
    private static final String TAG_EVENT_TYPE = "eventType";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_NAME = "name";
    private static final String TAG_TRIGGER_TYPE = "triggerType";
    
    // Camera attributes & tags
    private static final String TAG_CAMERA_ID = "cameraId";
    private static final String TAG_CONNECTED = "connected";
    private static final String TAG_LOCATION = "location";
    private static final String TAG_OUTPUT_ENABLED = "outputEnabled";
    private static final String TAG_AUDIO_INPUT_ENABLE = "audioInputEnabled";
    private static final String TAG_PTZ_COMPATIBLE = "ptzCompatible";
    private static final String TAG_CAMERA_GROUP_IDS = "groupIds";
    
    //Record attributes & tags
    private static final String TAG_RECORD_ID = "recordId";
    private static final String TAG_END_DATE = "endDate";
    private static final String TAG_BEGIN_DATE = "beginDate";
    private static final String TAG_THUMBNAIL_URL = "thumbnailUrl";
    private static final String TAG_EVENT = "event";
    private static final String TAG_EVENTS = "events";
    private static final String TAG_CAMERA = "camera";
    
    // Playback chunks tags
    private static final String TAG_PLAYBACK_URL = "playBackUrl";
    private static final String TAG_SEEKABLE = "seekable";
    
    // Overlay intervals attrubutes & tags
    private static final String TAG_OVERLAY_DATE = "overlayDate";
    private static final String TAG_OVERLAY_ID = "overlayId";
    private static final String TAG_OVERLAY_AFTER_DATE = "afterDateMs";
    private static final String TAG_OVERLAY_BEFORE_DATE = "beforeDateMs";
    private static final String TAG_OVERLAY_TYPE = "type";
    
    // SoapObject tags
    private static final String TAG_ITEM = "item";
    private static final String TAG_KEY = "key";
    
    // Tags from device object
    private static final String TAG_DEVICE_ID = "deviceId";
    private static final String TAG_APP_ID = "appId";
    private static final String TAG_DEVICE_NAME = "deviceName";
    private static final String TAG_ALERT_AVAILABLE = "alertAvailable";
    private static final String TAG_APP_VERSION = "appVersion";
    private static final String TAG_DEVICE_MODEL = "deviceModel";
    private static final String TAG_OS_VERSION = "osVersion";
    private static final String TAG_REGISTRATION_ID = "registrationId";
    
    // Playback URL tags and push notification constants
    private static final String TAG_COM_TYPE_LAN = "lan";
    private static final String TAG_URL_TYPES = "urlTypes";
    private static final String ITEM_CAMERA_UP = "camera_up";
    private static final String ITEM_CAMERA_DOWN = "camera_down";
    private static final String ITEM_CAMERA_EDGE_OK = "camera_edge_storage_ok";
    private static final String ITEM_CAMERA_EDGE_ERROR = "camera_edge_storage_error";
    private static final String ITEM_GENERIC_AID = "generic_aid";

    /**
     * Convert PushSettingsDTO to SoapObject to send it to the web service
     * @param pushSettingsDTO PushSettingsDTO to be converted to SoapObject
     * @return A SoapObject
     */
    public static SoapObject pushSettingsDTOtoSoapObject(PushSettingsDTO pushSettingsDTO) {
        // pushSettingsDTO is not null-checked, so a null argument throws NullPointerException.
        SoapObject result = null;
        result = new SoapObject();

        // Camera connection status is one setting on the client but four keys on the server.
        // Turning it on sends all four items, each one wrapped as {key: value} under the repeated
        // "item" tag.
        if (pushSettingsDTO.isCameraConnectionStatus() == true) {
            result.addProperty(TAG_ITEM, new SoapObject().addProperty(TAG_KEY, ITEM_CAMERA_UP));
            result.addProperty(TAG_ITEM, new SoapObject().addProperty(TAG_KEY, ITEM_CAMERA_DOWN));
            result.addProperty(TAG_ITEM, new SoapObject().addProperty(TAG_KEY, ITEM_CAMERA_EDGE_OK));
            result.addProperty(TAG_ITEM, new SoapObject().addProperty(TAG_KEY, ITEM_CAMERA_EDGE_ERROR));
        }
        // With both flags false, the result is an empty SoapObject rather than null.
        if (pushSettingsDTO.isAidDetections() == true) {
            result.addProperty(TAG_ITEM, new SoapObject().addProperty(TAG_KEY, ITEM_GENERIC_AID));
        }

        return result;
    }

    /**
     * Convert DeviceDTO to SoapObject to send it to the web service
     * @param deviceDTO DeviceDTO to be converted to SoapObject
     * @return A SoapObject
     */
    public static SoapObject deviceDTOtoSoapObject(DeviceDTO deviceDTO) {
        SoapObject result = null;
        if (deviceDTO == null){
            return null;
        }
        result = new SoapObject();

        result.addProperty(TAG_ALERT_AVAILABLE, deviceDTO.isAlertAvailable());
        result.addProperty(TAG_APP_ID, deviceDTO.getAppId());
        result.addProperty(TAG_APP_VERSION, deviceDTO.getAppVersion());
        result.addProperty(TAG_DEVICE_ID, deviceDTO.getDeviceId());
        result.addProperty(TAG_DEVICE_MODEL, deviceDTO.getDeviceModel());
        result.addProperty(TAG_DEVICE_NAME, deviceDTO.getDeviceName());
        result.addProperty(TAG_OS_VERSION, deviceDTO.getOsVersion());
        result.addProperty(TAG_REGISTRATION_ID, deviceDTO.getRegistrationId());
        
        return result;
    }

    /**
     * Convert a SoapObject response from web service to a DeviceDTO
     * @param soapObject SoapObject to be converted to DeviceDTO
     * @return A DeviceDTO
     */
    public static DeviceDTO soapResponseToDeviceDTO(SoapObject soapObject) {
        // Every field is optional. A response with none of them still gives a non-null DeviceDTO
        // that keeps its default values, and this method never returns null.
        DeviceDTO deviceDTO = new DeviceDTO();
        try {
            deviceDTO.setAlertAvailable(Boolean.parseBoolean(soapObject.getPrimitivePropertyAsString(TAG_ALERT_AVAILABLE)));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Device with no alert available tag");
        }
        try {
            deviceDTO.setAppId(soapObject.getPrimitivePropertyAsString(TAG_APP_ID));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Device with no app ID");
        }
        try {
            deviceDTO.setAppVersion(soapObject.getPrimitivePropertyAsString(TAG_APP_VERSION));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Device with no app version");
        }
        try {
            // Long.parseLong throws on an absent or non-numeric value. The catch covers that, so
            // deviceId keeps its default.
            deviceDTO.setDeviceId(Long.parseLong(soapObject.getPrimitivePropertyAsString(TAG_DEVICE_ID)));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Device with no device ID");
        }
        return deviceDTO;
    }

    /**
     * Convert a SoapObject response from web service to a PushSettingsDTO
     * @param soapObject SoapObject to be converted to PushSettingsDTO
     * @return A PushSettings
     */
    public static PushSettingsDTO soapResponseToPushSettingsDTO(SoapObject soapObject) {
        PushSettingsDTO  pushSettingsDTO = null;
        if(soapObject == null){
            return pushSettingsDTO;
        } else {
            pushSettingsDTO = new PushSettingsDTO();
        }
        
        for (int i = 0; i < soapObject.getPropertyCount(); ++i) {
            // Every child is cast to SoapObject, so a primitive child here throws
            // ClassCastException out of this method instead of being skipped.
            SoapObject item = (SoapObject) soapObject.getProperty(i);
            if (item.hasProperty(TAG_KEY) == false) {
                // item does not have KEY, as item we should not check anything
                continue;
            }
            // The four camera keys are written together by pushSettingsDTOtoSoapObject, so any one
            // of them is enough to turn camera connection status on. Keys that match nothing are
            // ignored.
            if (item.getProperty(TAG_KEY).toString().equals(ITEM_CAMERA_UP) == true
                    || item.getProperty(TAG_KEY).toString().equals(ITEM_CAMERA_DOWN) == true
                    || item.getProperty(TAG_KEY).toString().equals(ITEM_CAMERA_EDGE_OK) == true
                    || item.getProperty(TAG_KEY).toString().equals(ITEM_CAMERA_EDGE_ERROR) == true) {
                pushSettingsDTO.setCameraConnectionStatus(true);
            } else if (item.getProperty(TAG_KEY).toString().equals(ITEM_GENERIC_AID) == true) {
                pushSettingsDTO.setAidDetections(true);
            }
        }

        return pushSettingsDTO;
    }

    /**
     * Convert a SoapObject response from web service to a RecordEventDTO
     * @param soapObject SoapObject to be converted to RecordEventDTO
     * @return A RecordEventDTO
     */
    public static RecordEventDTO parseRecordEvents(SoapObject soapObject) {
        RecordEventDTO oRecordEventDTO = null;
        if (soapObject != null) oRecordEventDTO = new RecordEventDTO();
        else return oRecordEventDTO;

        try {
            // The eventDate, recordEventid and event fields are all required. A failure on any of
            // them returns null right away instead of a partial object.
            oRecordEventDTO.setEventDate(DateHelper.dateWSStringToDate(soapObject.getPrimitivePropertyAsString(TAG_EVENT_DATE)));
        } catch (Exception e) {
            Log.i(LOG_TAG, "Field eventDate not found");
            return null;
        }

        try {
            oRecordEventDTO.setRecordEventid(soapObject.getPrimitivePropertyAsString(TAG_RECORD_EVENT_ID));
        } catch (Exception e) {
            Log.i(LOG_TAG, "Field recordEventid not found");
            return null;
        }

        try {
            // parseEvent returns null when the event has no eventId. That counts as a missing
            // event here, and so the whole record event is rejected.
            EventDTO eventDTO = parseEvent((SoapObject) soapObject.getProperty(TAG_EVENT));
            if (eventDTO == null) {
                Log.d(LOG_TAG, "No event in recordEvents found");
                return null;
            }
            
            oRecordEventDTO.setEvent(eventDTO);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Field event not found");
            return null;
        }

        // This re-checks that recordEventid is non-empty and eventDate is non-null. An
        // empty-string id gets past the try block but fails here.
        return validateRecordEventDTO(oRecordEventDTO);
    }

    /**
     * Convert a SoapObject response from web service to a RecordDTO
     * @param soapObject SoapObject to be converted to RecordDTO
     * @return A RecordDTO
     */
    public static RecordDTO parseRecord(SoapObject soapObject) {
        RecordDTO recordDTO = null;
        if (soapObject != null) recordDTO = new RecordDTO();
        else return recordDTO;

        // The recordId, dates and thumbnail are optional at this stage. validateRecordDTO rejects
        // the record afterwards if the id or either date is missing.
        try {
            recordDTO.setRecordId(soapObject.getPrimitivePropertyAsString(TAG_RECORD_ID));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field recordId not found");
        }

        try {
            recordDTO.setEndDate(DateHelper.dateWSStringToDate(soapObject.getPrimitivePropertyAsString(TAG_END_DATE)));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field endDate not found");
        }
        
        try {
            recordDTO.setBeginDate(DateHelper.dateWSStringToDate(soapObject.getPrimitivePropertyAsString(TAG_BEGIN_DATE)));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field beginDate not found");
        }

        try {
            recordDTO.setThumbnailUrl(soapObject.getPrimitivePropertyAsString(TAG_THUMBNAIL_URL));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field thumbnailUrl not found");
        }
        
        try {
            ArrayList<RecordEventDTO> events = new ArrayList<RecordEventDTO>();
            
            // Only the single SoapObject called TAG_EVENTS is parsed
            events.add(parseRecordEvents((SoapObject) soapObject.getProperty(TAG_EVENTS)));
            recordDTO.setEvents(events);
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field events not found");
        }

        // The camera is the only field that rejects the record on its own here. A missing or
        // invalid camera returns null before validation runs.
        try {
            CameraDTO cameraDTO = parseCamera((SoapObject) soapObject.getProperty(TAG_CAMERA));
            
            if(cameraDTO == null){
                Log.d(LOG_TAG, "Field camera not found");
                return null;
            } else {
                recordDTO.setCamera(cameraDTO);
            }
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field camera not found");
            return null;
        }

        // This check also requires the camera to have a non-empty name. parseCamera already
        // enforces that, so it holds again at this point.
        return validateRecordDTO(recordDTO);
    }
    
    /**
     * Convert a SoapObject response from web service to a OverlayTO
     * @param soapObject SoapObject to be converted to OverlayTO
     * @return A OverlayTO
     */
    public static OverlayTO parseOverlay(SoapObject soapObject) {
        OverlayTO restObject = null;
        if (soapObject != null) {
            restObject = new OverlayTO();
            
            // A missing or bad number, date or OverlayType name makes the whole overlay null.
            try {
                // Long.valueOf on a missing property throws NumberFormatException, so any absent
                // numeric field makes the whole overlay null.
                restObject.setOverlayId(Long.valueOf(soapObject.getPropertySafelyAsString(TAG_OVERLAY_ID)));
                restObject.setAfterDateMs(Long.valueOf(soapObject.getPropertySafelyAsString(TAG_OVERLAY_AFTER_DATE)));
                restObject.setBeforeDateMs(Long.valueOf(soapObject.getPropertySafelyAsString(TAG_OVERLAY_BEFORE_DATE)));
                restObject.setOverlayDate(DateHelper.dateWSStringToDate(soapObject.getPropertySafelyAsString(TAG_OVERLAY_DATE)).getTime());
                // valueOf needs the exact enum constant name and is case-sensitive. For example,
                // "type" must match an OverlayType constant spelled exactly the same.
                restObject.setType(OverlayType.valueOf(soapObject.getPrimitivePropertySafelyAsString(TAG_OVERLAY_TYPE)));
            } catch (Exception e) {
                Log.e(LOG_TAG, "Overlay data retrieved from server is in incorrect format", e);
                restObject = null;
            }
        }
        return restObject;
    }

    /**
     * Convert a SoapObject response from web service to a UserDTO
     * @param soapObject SoapObject to be converted to UserDTO
     * @return A UserDTO
     */
    public static UserDTO parseUser(SoapObject soapObject) {
        // The user is built even though every field is optional. validateUserDTO then drops it
        // unless userId is present and non-empty.
        UserDTO user = new UserDTO();
        if (soapObject != null) {
            try {
                user.setUserId(soapObject.getPropertyAsString(TAG_USER_ID));
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Field userId not found");
            }

            try {
                user.setFirstName(soapObject.getPropertyAsString(TAG_USER_FIRST_NAME));
            } catch (Exception ex) {
                Log.w(LOG_TAG,  "Field firstName not found");
            }

            try {
                user.setLastName(soapObject.getPropertyAsString(TAG_USER_LAST_NAME));
            } catch (Exception ex) {
                Log.w(LOG_TAG,  "Field lastName not found");
            }

            try {
                user.setLanguage(parseLanguage((SoapObject) soapObject.getProperty(TAG_USER_LANGUAGE)));
            } catch (Exception ex) {
                Log.w(LOG_TAG,  "Field language not found");
            }
                
            try {
                // Boolean.valueOf gives false for anything that is not "true" (case-insensitive),
                // including null, so a missing fromLdap mostly ends up false.
                user.setFromLdap(Boolean.valueOf(soapObject.getPropertyAsString(TAG_USER_FROM_LDAP)));
            } catch (Exception ex) {
                // This message repeats the language one, but the field being read is fromLdap.
                Log.w(LOG_TAG,  "Field language not found");
            }

            try {
                // Only the one property named organizations is parsed into a single
                // OrganizationDTO. An invalid organization becomes null without throwing.
                user.setOrganization(parseOrganization((SoapObject) soapObject.getProperty(TAG_USER_ORGANIZATIONS)));
            } catch (Exception ex) {
                Log.w(LOG_TAG,  "List organizations not found");
            }
            
            // roles is a repeated element with no wrapper, so every top-level property whose name
            // is "roles" is collected by position in document order. When there are none, the list
            // is empty, not null.
            try {
                List<String> roles = new ArrayList<String>();
                for (int i = 0 ; i < soapObject.getPropertyCount() ; i++) {
                    PropertyInfo pi = new PropertyInfo();
                    // getPropertyInfo fills pi in place, which is how the name of the property at
                    // index i is read.
                    soapObject.getPropertyInfo(i, null, pi);
                    if (TAG_USER_ROLES.equals(pi.getName())) {
                        String role = soapObject.getPropertyAsString(i);
                        roles.add(role);
                    }
                }
                user.setRoles(roles);
            } catch (Exception ex) {
                Log.w(LOG_TAG,  "List roles not found");
            }
        } else {
            user = null;
        }
        return validateUserDTO(user);
    }

    /**
     * Extract language string from user language SoapObject
     * @param languageObject Language SoapObject to be parsed
     * @return Language string
     */
    private static String parseLanguage(SoapObject languageObject) {
        // The language element wraps a nested property that has the same name. It is read only
        // when that property is at index 0.
        String language = null;
        
        PropertyInfo pi = new PropertyInfo();
        // An empty language object makes index 0 out of range. parseUser catches that and leaves
        // language unset.
        languageObject.getPropertyInfo(0, null, pi);
        if (TAG_USER_LANGUAGE.equals(pi.getName())) {
            try {
                language = languageObject.getPropertyAsString(TAG_USER_LANGUAGE);
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Unable to retrive property language");
            }
        }
        
        return language;
    }

    /**
     * Convert a SoapObject response from web service to a OrganizationDTO
     * @param soapObject SoapObject to be converted to a OrganizationDTO
     * @return A OrganizationDTO
     */
    public static OrganizationDTO parseOrganization(SoapObject soapObject) {
        // When organizationId fails to parse it keeps its default. The validator treats an id of 0
        // as missing and returns null.
        OrganizationDTO organization = new OrganizationDTO();
        if (soapObject != null) {
            try {
                organization.setOrganizationId(Long.valueOf(soapObject.getPropertyAsString(TAG_ORGANIZATION_ID)));
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Field organizationId not found");
            }

            try {
                organization.setName(soapObject.getPropertyAsString(TAG_ORGANIZATION_NAME));
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Field name not found");
            }

            try {
                organization.setParentOrganizationId(Long.valueOf(soapObject.getPropertyAsString(TAG_ORGANIZATION_PARENT)));
            } catch (Exception ex) {
                Log.w(LOG_TAG, "Field parentOrganizationId not found");
            }
        } else {
            organization = null;
        }
        return validateOrganizationDTO(organization);
    }

    /**
     * Convert a SoapObject response from web service to a CameraDTO
     * @param soapObject SoapObject to be converted to CameraDTO
     * @return A CameraDTO
     */
    public static CameraDTO parseCamera(SoapObject soapObject) {
        CameraDTO camera = null;
        if (soapObject != null) {
            camera = new CameraDTO();
        } else {
            return camera;
        }

        // The cameraId and name fields are required, and a camera without either is rejected at
        // once. All other fields only log when they are absent.
        try {
            camera.setCameraId(soapObject.getPrimitivePropertyAsString(TAG_CAMERA_ID));
        } catch (Exception ex) {
            Log.w(LOG_TAG,  "Field cameraId not found");
            return null;
        }

        try {
            camera.setName(soapObject.getPrimitivePropertyAsString(TAG_NAME));
        } catch (Exception ex) {
            // The id is already set at this point, so the log line can name the camera.
            Log.i(LOG_TAG,  "Camera " + camera.getCameraId() + ": no name found");
            return null;
        }

        try {
            camera.setLocation(soapObject.getPrimitivePropertyAsString(TAG_LOCATION));
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Camera " + camera.getCameraId() + ": no location found");
        }

        try {            
            // connected, outputEnabled, audioInputEnabled and ptzCompatible are all passed on as
            // raw strings, not parsed as booleans.
            camera.setConnected(soapObject.getPrimitivePropertyAsString(TAG_CONNECTED));
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Camera " + camera.getCameraId() + ": no connection status found");
        }

        try {            
            camera.setOutputEnabled(soapObject.getPrimitivePropertyAsString(TAG_OUTPUT_ENABLED));
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Camera " + camera.getCameraId() + ": no output found");
        }

        try {
            camera.setAudioInputEnabled(soapObject.getPrimitivePropertyAsString(TAG_AUDIO_INPUT_ENABLE));
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Camera " + camera.getCameraId() + ": no audio input found");
        }
        
        try {
            camera.setPtzCompatible(soapObject.getPrimitivePropertyAsString(TAG_PTZ_COMPATIBLE));
            
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Camera " + camera.getCameraId() + ": no PTZ compatible found");
        }

        // groupIds repeats with no wrapper, just like roles in parseUser, and is collected by
        // matching the property name at each index.
        try {
            List<String> groupIds = new ArrayList<String>();

            for (int objectPropertyPosition = 0; objectPropertyPosition < soapObject.getPropertyCount(); objectPropertyPosition++) {
                PropertyInfo objectPropertyInfo = new PropertyInfo();
                soapObject.getPropertyInfo(objectPropertyPosition, null, objectPropertyInfo);

                if (TAG_CAMERA_GROUP_IDS.equals(objectPropertyInfo.getName())) {
                    groupIds.add(soapObject.getPropertyAsString(objectPropertyPosition));
                }
            }
            camera.setGroupIds(groupIds);
        } catch (Exception ex) {
            Log.i(LOG_TAG, "Camera " + camera.getCameraId() + ": no groupIds found");
        }

        return validateCameraDTO(camera);
    }

    /**
     * Convert a SoapObject response from web service to a EventDTO
     * @param soapObject SoapObject to be converted to EventDTO
     * @return A EventDTO
     */
    public static EventDTO parseEvent(SoapObject soapObject) {
        EventDTO eventDTO = null;
        if (soapObject != null) eventDTO = new EventDTO();
        else return eventDTO;
        
        // eventId is the only required field. The empty-string case is caught later by
        // validateEventDTO.
        try {
            eventDTO.setEventId(soapObject.getPrimitivePropertyAsString(TAG_EVENT_ID));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field eventId not found");
            return null;
        }
        
        try {
            eventDTO.setEventType(soapObject.getPrimitivePropertyAsString(TAG_EVENT_TYPE));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field eventType not found");
        }
        
        try {
            eventDTO.setDescription(soapObject.getPrimitivePropertyAsString(TAG_DESCRIPTION));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field description not found");
        }
        
        try {
            eventDTO.setName(soapObject.getPrimitivePropertyAsString(TAG_NAME));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field name not found");
        }
        
        try {
            eventDTO.setTriggerType(soapObject.getPrimitivePropertyAsString(TAG_TRIGGER_TYPE));
        } catch (Exception e) {
            Log.i(LOG_TAG,  "Field triggerType not found");
        }
        
        return validateEventDTO(eventDTO);
    }

    /**
     * Convert a SoapObject response from web service to a ChunkDTO
     * @param soapObject SoapObject to be converted to ChunkDTO
     * @return A ChunkDTO
     */
    public static ChunkDTO parsePlayBackChunk(SoapObject soapObject) {
        ChunkDTO playBackChunk = null;
        if (soapObject != null) playBackChunk = new ChunkDTO();
        else return playBackChunk;

        // Chunks from this response have no record id of their own, so "0" is used as a fixed
        // placeholder value.
        playBackChunk.setRecordId("0");

        // The begin date, end date and urlTypes are required. seekable is optional and defaults to
        // false.
        try {
            playBackChunk.setDateStart(DateHelper.dateWSStringToDate(soapObject.getPrimitivePropertyAsString(TAG_BEGIN_DATE)));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Field beginDate not found");
            return null;
        }
        try {
            playBackChunk.setDateStop(DateHelper.dateWSStringToDate(soapObject.getPrimitivePropertyAsString(TAG_END_DATE)));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Field endDate not found");
            return null;
        }
        try {
            // Boolean.parseBoolean returns false for any value other than "true"
            // (case-insensitive), so a malformed value also ends up false.
            playBackChunk.setSeekable(Boolean.parseBoolean(soapObject.getPrimitivePropertyAsString(TAG_SEEKABLE)));
        } catch (Exception e) {
            Log.i(LOG_TAG, "Field seekable not found");
            playBackChunk.setSeekable(false);
        }
        try {
            // The urlTypes tag is read here, while parsePlayBackChunkUrl reads urlType.
            playBackChunk.setUrlType(soapObject.getPrimitivePropertyAsString(TAG_URL_TYPES));
        } catch (Exception e) {
            Log.i(LOG_TAG, "Field urlTypes not found");
            return null;
        }

        return playBackChunk;
    }

    /**
     * Extract the playback URL from a SoapObject response from web service
     * @param soapObject SoapObject containing the playback URL
     * @param recordUrlObject RecordUrlDTO to be updated with the new information from soapObject
     * @return The playback URL, or null if it could not be parsed
     */
    public static String parsePlayBackChunkUrl(SoapObject soapObject, RecordUrlDTO recordUrlObject) {
        // This returns the URL and also writes it, together with the LAN flag and URL type, into
        // the recordUrlObject the caller passed in. recordUrlObject has to be non-null.
        if (soapObject == null){
            return null;
        }
        String url = null;
        SoapObject playBackUrlSoapObject = null;
        try {
            // playBackUrl is a nested object, and its fields are read from that object instead of
            // the outer response.
            playBackUrlSoapObject = (SoapObject) soapObject.getProperty(TAG_PLAYBACK_URL);
        } catch (Exception e) {
            Log.w(LOG_TAG, "SoapObject playBackUrl not found");
            return null;
        }
        try {
            // Fields are written to recordUrlObject one at a time. If a later read fails,
            // recordUrlObject still holds the earlier values even though null is returned.
            url = playBackUrlSoapObject.getPrimitivePropertyAsString(TAG_URL);
            recordUrlObject.setUrl(url);
            // The LAN flag is true only when the value is exactly the lowercase string "true".
            recordUrlObject.setIsLAN(playBackUrlSoapObject.getPropertySafelyAsString(TAG_COM_TYPE_LAN).equals("true"));
            recordUrlObject.setUrlType(playBackUrlSoapObject.getPrimitivePropertyAsString(TAG_URL_TYPE));
        } catch (Exception e) {
            Log.w(LOG_TAG, "Field url not found");
            url = null;
        }

        return url;
    }

    /**
     * Checks whether the UserDTO object is valid. The object is valid, if it is not null and has a
     * non-empty user ID.
     *
     * @param user UserDTO object
     * @return valid UserDTO object or null
     */
    private static UserDTO validateUserDTO(UserDTO user) {
        UserDTO result = user;

        // An empty-string userId is rejected the same way as null.
        if (user == null) {
            result = null;
        } else if (user.getUserId() == null || user.getUserId().isEmpty()) {
            result = null;
        }

        return result;
    }

    /**
     * Checks whether the RecordEventDTO object is valid. The object is valid, if it is not null and has a
     * non-empty record event ID and a non-null event date.
     *
     * @param recordEvents RecordEventDTO object
     * @return valid RecordEventDTO object or null
     */
    private static RecordEventDTO validateRecordEventDTO(RecordEventDTO recordEvents) {
        RecordEventDTO result = recordEvents;

        if (recordEvents == null) {
            result = null;
        } else if (recordEvents.getRecordEventid() == null || recordEvents.getRecordEventid().isEmpty()) {
            result = null;
        } else if (recordEvents.getEventDate() == null) {
            result = null;
        }

        return result;
    }

    /**
     * Checks whether the EventDTO object is valid. The object is valid, if it is not null and has a
     * non-empty event ID.
     *
     * @param event EventDTO object
     * @return valid EventDTO object or null
     */
    private static EventDTO validateEventDTO(EventDTO event) {
        EventDTO result = event;

        if (event == null) {
            result = null;
        } else if (event.getEventId() == null || event.getEventId().isEmpty()) {
            result = null;
        }

        return result;
    }

    /**
     * Checks whether the CameraDTO object is valid. The object is valid, if it is not null and has a
     * non-empty camera ID.
     *
     * @param camera CameraDTO object
     * @return valid CameraDTO object or null
     */
    private static CameraDTO validateCameraDTO(CameraDTO camera) {
        CameraDTO result = camera;

        if (camera == null) {
            result = null;
        } else if (camera.getCameraId() == null || camera.getCameraId().isEmpty()) {
            result = null;
        }

        return result;
    }

    /**
     * Checks whether the OrganizationDTO object is valid. The object is valid, if it is not null and has a
     * non-zero organization ID and non-null and non-empty organization name.
     *
     * @param organization OrganizationDTO object
     * @return valid OrganizationDTO object or null
     */
    private static OrganizationDTO validateOrganizationDTO(OrganizationDTO organization) {
        OrganizationDTO result = organization;

        if (organization == null) {
            result = null;
        } else if (organization.getOrganizationId() == 0) {
            result = null;
        } else if (organization.getName() == null || organization.getName().isEmpty()) {
            result = null;
        }

        return result;
    }

    /**
     * Checks whether the RecordDTO object is valid. The object is valid, if it is not null and has a
     * non-empty record ID, non-null begin and end date values and a valid CameraDTO object.
     *
     * @param recordDTO RecordDTO object
     * @return valid RecordDTO object or null
     */
    private static RecordDTO validateRecordDTO(RecordDTO recordDTO) {
        RecordDTO result = recordDTO;

        if (recordDTO == null) {
            result = null;
        } else if (recordDTO.getRecordId() == null || recordDTO.getRecordId().isEmpty()) {
            // Both dates are required, but their order is not checked, so a begin date later than
            // the end date still passes.
            result = null;
        } else if (recordDTO.getBeginDate() == null || recordDTO.getEndDate() == null) {
            result = null;
        } else if (recordDTO.getCamera() == null || recordDTO.getCamera().getCameraId() == null ||
                recordDTO.getCamera().getCameraId().isEmpty() || recordDTO.getCamera().getName() == null ||
                recordDTO.getCamera().getName().isEmpty()) {
            result = null;
        }

        return result;
    }

}
