/*
 * Robolectric tests of the settings screen opened from Home's menu: push notification switches
 * mirrored on the server, the direct access connection type that the player then sends, a scenario
 * switch, and log out. openSettingsFromHome logs in, builds HomeActivity, waits for push
 * registration, clicks the settings menu item and builds SettingsActivity from the intent that was
 * started. Preferences are looked up by title in the screen's list adapter and clicked through its
 * ListView, as a user would tap a row. Server-side effects are read from the test server, where
 * device settings are keyed by the registered device id.
 */
package com.tellelin.android.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.responda113.android.R;
import com.tellelin.android.VmsTestBase;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.home.HomeActivity;
import com.tellelin.android.login.LauncherActivity;
import com.tellelin.android.login.LoginActivity;
import com.tellelin.android.player.PlayerActivity;
import com.tellelin.android.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends VmsTestBase {

    private SettingsActivity settings;

    /** Logs in as the operator, opens Home (which registers the device) and Settings from its menu. */
    private void openSettingsFromHome() {
        logIn("operator@example.com", "operator-pass");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for registration first, because serverSettings() looks the device up by the id
        // that registration provides.
        waitFor("the push registration", () -> PushManager.getInstance(context).isPushEnabled());
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent intent = nextStartedActivity();
        // Skips any intents Home started before the settings screen, because nextStartedActivity
        // returns them in queue order.
        while (!SettingsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStartedActivity();
        }
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Clicks the preference's row in the screen's list, as a user taps it. */
    private void click(Preference preference) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity comparison, since the adapter holds the screen's own Preference objects.
            if (adapter.getItem(i) == preference) {
                // A null view is enough here; the list's item click listener routes the click to
                // the preference at that position.
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    /** The preference shown with this title, once the screen shows it. */
    private Preference shown(String title) {
        // Some rows appear only after the server replies, so this waits until the title is present
        // and then looks it up again.
        waitFor("the row " + title, () -> find(title) != null);
        return find(title);
    }

    private Preference find(String title) {
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not preferences are skipped, and String.valueOf turns a null title
            // into "null" instead of throwing.
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                return (Preference) item;
            }
        }
        // Returning null lets shown() keep waiting.
        return null;
    }

    private Set<String> serverSettings() {
        // The server's set of enabled notification keys for this device.
        return server.deviceSettings().get(PushManager.getInstance(context).getDeviceId());
    }

    @Test
    public void pushSwitchesShowTheServerSettingsAndACameraStatusFlipReachesTheServer() {
        openSettingsFromHome();
        SwitchPreference cameraStatus = (SwitchPreference) shown("Camera status");
        SwitchPreference detections = (SwitchPreference) shown("Detections");
        // Both switches start on once the server's settings have loaded.
        waitFor("the server's settings", () -> cameraStatus.isChecked() && detections.isChecked());
        assertTrue(((SwitchPreference) shown("Receive notifications")).isChecked());

        click(cameraStatus);
        // Waits on the local settings flag, which changes only when the server's reply arrives.
        waitFor("the server's reply", () -> !PushManager.getInstance(context).getLocalDeviceSettings().isCameraConnectionStatus());
        // With camera status off, only the detections key remains on the server.
        assertEquals(new TreeSet<>(Arrays.asList("generic_aid")), serverSettings());
        assertFalse("the toggle stays off", cameraStatus.isChecked());
        assertTrue(detections.isChecked());

        // With the server gone the update fails and the toggle goes back
        server.stop();
        click(cameraStatus);
        // The switch flips at once on the click, and the failed update then turns it back.
        assertTrue(cameraStatus.isChecked());
        waitFor("the failure to revert the toggle", () -> !cameraStatus.isChecked());
    }

    @Test
    public void lanChosenAsDirectAccessIsSentByThePlayer() {
        openSettingsFromHome();
        ListPreference directAccess = (ListPreference) shown("Connection type");
        click(directAccess);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the second entry, expected to store the value "LAN".
        shadowOf(dialog).clickOnItem(1);
        // The list leaves the closing to its dialog's window, which is never drawn here
        dialog.dismiss();
        // Runs the main looper's posted work, so the chosen value is stored before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LAN", directAccess.getValue());

        // No new login here: the player uses the session from openSettingsFromHome.
        Intent intent = new Intent(context, PlayerActivity.class)
                .putExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, 1L)
                .putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, Csts.MediaType.CAMERA);
        Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Waits for any live stream request, then requires the exact line that carries
        // comType=LAN.
        waitFor("the live stream request", () -> server.log().stream().anyMatch(l -> l.startsWith("getLiveStream")));
        assertTrue(server.log().contains("getLiveStream camera=1 comType=LAN"));
    }

    @Test
    public void aScenarioIsActivatedAndDeactivated() {
        openSettingsFromHome();
        SwitchPreference nightMode = (SwitchPreference) shown("Night mode");
        assertFalse(nightMode.isChecked());

        click(nightMode);
        waitFor("the activation", () -> nightMode.isChecked());
        // Checked on the server's side, where scenario 301 must now be active.
        assertTrue(server.isScenarioActive(301));

        click(nightMode);
        waitFor("the deactivation", () -> !nightMode.isChecked());
        assertFalse(server.isScenarioActive(301));
    }

    @Test
    public void logOutShowsTheLoginFormAndARestartDoesNotLogIn() {
        openSettingsFromHome();
        click(shown("Log out"));
        // Log out starts the login screen and finishes settings.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // A fresh launcher after log out must end on the login form, showing that the stored
        // session was cleared.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor("the end of the splash", launcher::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
