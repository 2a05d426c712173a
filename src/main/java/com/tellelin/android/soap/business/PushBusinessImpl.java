/*
 * Implements the push operations by turning arguments into SOAP request parameters, sending them
 * through a repository created in the constructor and mapping each reply back to a DTO or a flag.
 * Registration builds a device record from the platform build fields and the app constants.
 * Settings update and fetch send the device id as a decimal string. Exceptions thrown by the web
 * service call are caught, logged and reported to the caller as null or false.
 */
package com.tellelin.android.soap.business;

import android.os.Build;
import android.util.Log;

import com.tellelin.android.VPApplication;
import com.tellelin.android.data.DeviceDTO;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;
import com.tellelin.android.soap.SOAPRepository;
import com.tellelin.android.soap.SOAPRepositoryImpl;
import com.tellelin.android.soap.SOAPRepositoryImpl.RequestParameters;
import com.tellelin.android.util.SoapConverter;

import org.ksoap2.serialization.SoapObject;

public class PushBusinessImpl implements PushBusiness {

    /**
     * Tagged with the interface name, so log lines read as coming from PushBusiness.
     */
    private static final String LOG_TAG = PushBusiness.class.getSimpleName();

    private SOAPRepository soapRepository;

    public PushBusinessImpl(){
        this.soapRepository = new SOAPRepositoryImpl();
    }


    /**
     * A registration reply counts as valid only when it is present and carries a non-zero device
     * id, so a reply still holding 0 (the value sent for a null id) is rejected.
     */
    private boolean validateResponse(DeviceDTO response) {
        return response != null && response.getDeviceId() != 0;
    }


    /**
     * An unregister reply is valid only when its root element name matches
     * TAG_RESPONSE_UNREGISTER_DEVICE; the reply's content is not inspected.
     */
    private boolean validateResponse(SoapObject response) {
        return response != null && response.getName().equals(TAG_RESPONSE_UNREGISTER_DEVICE);
    }



    @Override
    public DeviceDTO registerGcm(UserDTO user, String registrationId, Long deviceID) {
        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setAlertAvailable(true);
        deviceDTO.setAppId(VPApplication.APP_ID);
        deviceDTO.setAppVersion(String.valueOf(VPApplication.APP_VERSION));
        // A null id is sent as 0; validateResponse then requires the reply to carry a non-zero id.
        deviceDTO.setDeviceId((deviceID == null)?0:deviceID);
        deviceDTO.setDeviceModel(Build.MODEL);
        deviceDTO.setDeviceName(Build.DEVICE);
        deviceDTO.setOsVersion(Build.VERSION.RELEASE);
        deviceDTO.setRegistrationId(registrationId);

        DeviceDTO deviceResponse = null;
        SoapObject soapDeviceDTO = SoapConverter.deviceDTOtoSoapObject(deviceDTO);
        RequestParameters[] parameters = new RequestParameters[]{
                new RequestParameters(TAG_DEVICE_DTO, soapDeviceDTO)
        };

        try {
            // Any exception here leaves deviceResponse null, so the validity check below returns
            // null to the caller.
            deviceResponse = SoapConverter.soapResponseToDeviceDTO(
                    soapRepository.callWebService(user, PUSH_SERVICE_PATH, OPERATION_NAME_REGISTER_GCM,
                            WSDL_TARGET_NAMESPACE_PUSH, parameters));
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Repository generated an exception", e);
        }


        // check response for validity
        if (validateResponse(deviceResponse)) {
            return deviceResponse;
        }
        return null;
    }

    @Override
    public Boolean unregisterDevice(UserDTO user, Long deviceID) {
        // Without an id no request is sent and false is returned.
        if (deviceID == null) {
            return false;
        }

        SoapObject soapResponse = null;
        RequestParameters[] parameters = new RequestParameters[]{
                new RequestParameters(TAG_DEVICE_ID, String.valueOf(deviceID))
        };
        try {
            soapResponse = soapRepository.callWebService(user, PUSH_SERVICE_PATH, OPERATION_NAME_UNREGISTER_DEVICE,
                    WSDL_TARGET_NAMESPACE_PUSH, parameters);
        }
        catch (SOAPRepositoryException sre) {
            Log.w(LOG_TAG, "Error in service call");
            return false;
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error in service call");
            return false;
        }

        // check response for validity
        return validateResponse(soapResponse);
    }

    @Override
    public PushSettingsDTO updateDeviceSettings(UserDTO user, PushSettingsDTO pushSettingsDTO, Long deviceId) {
        // No request is sent without an id.
        if (deviceId == null) {
            return null;
        }
        SoapObject soapResponse = null;
        SoapObject soapPushSettings = SoapConverter.pushSettingsDTOtoSoapObject(pushSettingsDTO);
        RequestParameters[] parameters = new RequestParameters[]{
                new RequestParameters(TAG_ENABLED_TYPES, soapPushSettings),
                new RequestParameters(TAG_DEVICE_ID, String.valueOf(deviceId.longValue())),
        };
        try {
            soapResponse = soapRepository.callWebService(user, PUSH_SERVICE_PATH, OPERATION_NAME_UPDATE_DEVICE_SETTINGS,
                    WSDL_TARGET_NAMESPACE_PUSH, parameters);
        }
        catch (Exception e) {
            // Unlike getDeviceSettings, a failure here does not return at once; soapResponse stays
            // null and the check below yields null.
            Log.w(LOG_TAG, "Error in service call");
        }

        // check response for validity
        if (soapResponse != null) {
            return SoapConverter.soapResponseToPushSettingsDTO(soapResponse);
        }
        return null;
    }

    @Override
    public PushSettingsDTO getDeviceSettings(UserDTO user, Long deviceId) {
        // No request is sent without an id.
        if (deviceId == null) {
            return null;
        }
        SoapObject soapResponse = null;
        RequestParameters[] parameters = new RequestParameters[]{
                new RequestParameters(TAG_DEVICE_ID, String.valueOf(deviceId.longValue())),
        };
        try {
            soapResponse = soapRepository.callWebService(user, PUSH_SERVICE_PATH, OPERATION_NAME_GET_DEVICE_SETTINGS,
                    WSDL_TARGET_NAMESPACE_PUSH, parameters);
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error in service call");
            return null;
        }

        // check response for validity
        if (soapResponse != null) {
            // A non-null reply goes to the same converter as in updateDeviceSettings, so both
            // methods return the same shape of settings object.
            return SoapConverter.soapResponseToPushSettingsDTO(soapResponse);
        }
        return null;
    }

}
