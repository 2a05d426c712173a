/*
 * Tests SoapConverter on SoapObject trees whose leaf values are Strings, built by small helpers
 * that can leave out one field at a time. Records and overlays that lack a required field, or
 * carry an unreadable date or unknown type, parse to null. Push settings keys collapse into two
 * flags, camera connection status and detections, and the camera flag is written back as its four
 * keys.
 */
package com.tellelin.android.util;

import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.RecordDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SoapConverter on responses shaped as the transport hands them over (text children as Strings). */
@RunWith(RobolectricTestRunner.class)
public class SoapConverterTest {

    private static SoapObject element(String name) {
        // An element with a null namespace and only a name.
        return new SoapObject(null, name);
    }

    private static SoapObject camera(String name) {
        SoapObject camera = element("camera").addProperty("cameraId", "1");
        // A null name leaves the name property out, to build a camera without one.
        return name == null ? camera : camera.addProperty("name", name);
    }

    private static SoapObject record(String endDate, SoapObject camera) {
        // The event nests its own SoapObject inside the events element; every leaf value is a
        // String.
        SoapObject event = element("events").addProperty("eventDate", "2015-03-01T10:01:00.000+01:00")
                .addProperty("recordEventid", "9").addProperty("event", element("event").addProperty("eventId", "3"));
        return element("records").addProperty("recordId", "7").addProperty("beginDate", "2015-03-01T10:00:00.000+01:00")
                .addProperty("endDate", endDate).addProperty("events", event).addProperty("camera", camera);
    }

    @Test
    public void aRecordMissingARequiredFieldIsDropped() {
        RecordDTO record = SoapConverter.parseRecord(record("2015-03-01T10:05:00+01:00", camera("Door")));
        assertEquals("7", record.getRecordId());
        // 10:05 at +01:00 is 09:05 UTC, which is 1425200700000 ms.
        assertEquals(1425200700000L, record.getEndDate().getTime());
        assertEquals("9", record.getEvents().get(0).getRecordEventid());
        assertEquals("Door", record.getCamera().getName());

        // The date rule from DateHelper applies: one end date without an offset drops the whole
        // record.
        assertNull("an end date without offset", SoapConverter.parseRecord(record("2015-03-01T10:05:00.000", camera("Door"))));
        assertNull("a camera without name", SoapConverter.parseRecord(record("2015-03-01T10:05:00+01:00", camera(null))));
    }

    private static SoapObject overlay(String type, String date) {
        SoapObject overlay = element("overlays").addProperty("overlayId", "5").addProperty("afterDateMs", "1000")
                .addProperty("beforeDateMs", "1000").addProperty("type", type);
        // A null date leaves overlayDate absent.
        return date == null ? overlay : overlay.addProperty("overlayDate", date);
    }

    @Test
    public void anOverlayWithAnUnknownTypeOrNoDateIsDropped() {
        // An unknown type drops the overlay; a known type without a date drops it too.
        assertNull(SoapConverter.parseOverlay(overlay("NO_SUCH_TYPE", "2015-03-01T10:00:00.000+01:00")));
        assertNull(SoapConverter.parseOverlay(overlay("SAFE_ZONE_INTRUSION", null)));
    }

    private static SoapObject settings(String... keys) {
        SoapObject response = element("getDeviceSettingsResponse");
        for (String key : keys) {
            // A null key adds an enabledTypes element that has no key child.
            response.addProperty("enabledTypes", key == null ? element("enabledTypes") : element("enabledTypes").addProperty("key", key));
        }
        return response;
    }

    @Test
    public void pushSettingsKeysMapToTheTwoFlagsAndBack() {
        // Any one camera key turns camera status on; unknown keys and items without key are ignored
        PushSettingsDTO cameraOnly = SoapConverter.soapResponseToPushSettingsDTO(settings("camera_edge_storage_error", "camera_moved", null));
        assertTrue(cameraOnly.isCameraConnectionStatus());
        assertFalse(cameraOnly.isAidDetections());
        PushSettingsDTO aidOnly = SoapConverter.soapResponseToPushSettingsDTO(settings("generic_aid"));
        assertFalse(aidOnly.isCameraConnectionStatus());
        assertTrue(aidOnly.isAidDetections());
        // An empty response leaves camera status off.
        assertFalse(SoapConverter.soapResponseToPushSettingsDTO(settings()).isCameraConnectionStatus());

        // Camera status is sent as its four keys
        SoapObject enabledTypes = SoapConverter.pushSettingsDTOtoSoapObject(cameraOnly);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < enabledTypes.getPropertyCount(); i++) {
            // Each child's key is appended with a trailing space, so the expected string ends in a
            // space and follows the converter's output order.
            keys.append(((SoapObject) enabledTypes.getProperty(i)).getProperty("key")).append(' ');
        }
        assertEquals("camera_up camera_down camera_edge_storage_ok camera_edge_storage_error ", keys.toString());
    }
}
