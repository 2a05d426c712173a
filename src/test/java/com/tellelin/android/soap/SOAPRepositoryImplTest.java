/*
 * Tests the business classes end to end through SOAPRepositoryImpl against the test server, using
 * credentials built by user(). One test checks that a user and a nested organization tree are
 * parsed from the replies. The others check how failures surface: a wrong password gives false or
 * null, a SOAP Fault gives null, an unknown operation throws SOAPRepositoryException, and a
 * missing device id gives null for push settings.
 */
package com.tellelin.android.soap;

import com.tellelin.android.VmsTestBase;
import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;
import com.tellelin.android.soap.business.CustomerBusinessImpl;
import com.tellelin.android.soap.business.LoginBusinessImpl;
import com.tellelin.android.soap.business.PushBusinessImpl;
import com.tellelin.android.soap.business.UserBusiness;
import com.tellelin.android.soap.business.UserBusinessImpl;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The business calls through SOAPRepositoryImpl against the stand-in VMS server. */
public class SOAPRepositoryImplTest extends VmsTestBase {

    /**
     * A new UserDTO per call, pointed at the test server's URL, so every business call goes to it.
     */
    private UserDTO user(String email, String password) {
        UserDTO user = new UserDTO();
        user.setUser(email);
        user.setPassword(password);
        user.setServer(server.url());
        return user;
    }

    @Test
    public void businessCallsGetTheServersDataParsed() {
        UserDTO current = new UserBusinessImpl().getCurrentUser(user("super@example.com", "super-pass"));
        assertEquals("102", current.getUserId());
        assertEquals(Arrays.asList("SUPER_OPERATOR"), current.getRoles());

        OrganizationDTO root = new CustomerBusinessImpl().getGroupsTree(user("super@example.com", "super-pass"));
        // The root holds two top-level organizations, and the test expects them in the order the
        // server sends.
        assertEquals(2, root.getChildren().size());
        OrganizationDTO acme = root.getChildren().get(0);
        assertEquals("Acme", acme.getName());
        assertEquals(1, acme.getOrganizationId());
        OrganizationDTO headquarters = acme.getChildren().get(0);
        assertEquals("Acme Headquarters", headquarters.getName());
        // Tree level as parsed for the second tier, one step below Acme.
        assertEquals(1, headquarters.getTreeLvl());
        assertEquals("Acme Basement", headquarters.getChildren().get(0).getName());
        assertEquals("Acme Annex", acme.getChildren().get(1).getName());
        assertEquals("Globex", root.getChildren().get(1).getName());
    }

    @Test
    public void failuresEndInTheCallersFailureResult() throws Exception {
        // A wrong password (HTTP 401)
        assertFalse(new LoginBusinessImpl().auditLogin(user("operator@example.com", "wrong"), "test"));
        // The same 401 makes getCurrentUser return null instead of throwing.
        assertNull(new UserBusinessImpl().getCurrentUser(user("operator@example.com", "wrong")));
        // A SOAP Fault: a customer the user may not see
        assertNull(new CustomerBusinessImpl().getGroupsTreeForCustomer(user("operator@example.com", "operator-pass"), "2"));
        // An unknown operation is thrown as the one exception the callers catch
        try {
            // Calls the repository directly, bypassing the business classes, so the exception
            // itself reaches the test.
            new SOAPRepositoryImpl().callWebService(user("operator@example.com", "operator-pass"),
                    UserBusiness.USER_PROFILE_SERVICE_PATH, "noSuchOperation", UserBusiness.WSDL_TARGET_NAMESPACE_USER, null);
            fail("an unknown operation must fail");
        } catch (SOAPRepositoryException expected) {
            // The refusal line shows that the request reached the server and was rejected there.
            assertTrue(server.log().contains("noSuchOperation refused: unknown operation UserProfile.noSuchOperation"));
        }
    }

    @Test
    public void pushSettingsOfADeviceWithoutIdAreNull() {
        UserDTO user = user("operator@example.com", "operator-pass");
        assertNull(new PushBusinessImpl().getDeviceSettings(user, null));
        // The update path also returns null when the device id is null.
        assertNull(new PushBusinessImpl().updateDeviceSettings(user, new PushSettingsDTO(true), null));
    }
}
