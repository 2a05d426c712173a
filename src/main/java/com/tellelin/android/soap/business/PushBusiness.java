/*
 * Declares the contract for registering, unregistering and configuring a device for push messages
 * over a SOAP service, together with the service path, target namespace, operation names and XML
 * element names that the implementation uses to build requests and check replies.
 */
package com.tellelin.android.soap.business;

import com.tellelin.android.data.DeviceDTO;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.UserDTO;

public interface PushBusiness {

    /**
     * WSDL namespaces
     */
    public static final String WSDL_TARGET_NAMESPACE_PUSH = "http://www.vms-provider.example/morpehan-vms/server/push/v2.0";

    /**
     * Relative path of the push endpoint, passed with each push operation to the repository call.
     */
    public static final String PUSH_SERVICE_PATH = "/vms-ws/v2/Push";

    /**
     * Operation names
     */
    public static final String OPERATION_NAME_REGISTER_GCM = "registerGcm";
    public static final String OPERATION_NAME_UNREGISTER_DEVICE = "unregisterDevice";
    public static final String OPERATION_NAME_GET_DEVICE_SETTINGS = "getDeviceSettings";
    public static final String OPERATION_NAME_UPDATE_DEVICE_SETTINGS = "updateDeviceSettings";

    /**
     * Response/request tags
     */
    public static final String TAG_DEVICE_DTO = "deviceDTO";
    public static final String TAG_APP_ID = "appId";
    public static final String TAG_REGISTRATION_ID = "registrationId";
    public static final String TAG_APP_VERSION = "appVersion";
    public static final String TAG_DEVICE_ID = "deviceId";
    public static final String TAG_DEVICE_NAME = "deviceName";
    public static final String TAG_DEVICE_MODEL = "deviceModel";
    public static final String TAG_OS_VERSION = "osVersion";

    public static final String TAG_ENABLED_TYPES = "enabledTypes";
    public static final String TAG_ALERT_AVAILABLE = "alertAvailable";

    /**
     * Element name that an unregister reply must carry to be taken as a success.
     */
    public static final String TAG_RESPONSE_UNREGISTER_DEVICE = "unregisterDeviceResponse";

    public DeviceDTO registerGcm(UserDTO user, String registrationId, Long deviceID);

    /**
     * Returns a Boolean rather than a result object; the implementation yields false for a null
     * id, a failed call or an unexpected reply.
     */
    public Boolean unregisterDevice(UserDTO user, Long deviceID);

    public PushSettingsDTO updateDeviceSettings(UserDTO user, PushSettingsDTO pushSettingsDTO, Long deviceId);

    public PushSettingsDTO getDeviceSettings(UserDTO user, Long deviceID);

}
