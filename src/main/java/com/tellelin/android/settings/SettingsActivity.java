/*
 * Loads the settings preference XML and wires three push switches, a log-out entry and a category
 * of scenario switches to asynchronous server calls, updating the switches as callbacks arrive.
 * Turning push on goes through GCM registration, then registerForPush, then
 * activateAllPushSettings; turning it off unregisters. The two push option switches are redrawn
 * from whatever settings the push manager reports, and a failed single update flips its switch
 * back. Scenario switches are built from the server list and move only when the server confirms.
 * Pending scenario and customer tasks are cancelled when the activity is destroyed.
 */
package com.tellelin.android.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;

import com.responda113.android.R;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.data.ScenarioTO;
import com.tellelin.android.filters.FilterManager;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.asynctasks.CustomerWSAsyncTasks;
import com.tellelin.android.network.rest.asynctasks.ScenarioWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.GetActivableScenariosWSListener;
import com.tellelin.android.network.rest.responses.listeners.ToggleScenarioWSListener;
import com.tellelin.android.notifications.GCMCallback;
import com.tellelin.android.notifications.GCMHelper;
import com.tellelin.android.push.PushManager;
import com.tellelin.android.push.PushRegistrationListener;
import com.tellelin.android.push.PushSettingsListener;
import com.tellelin.android.push.PushUnregistrationListener;

import java.util.List;

/**
 * Settings screen: push notifications, direct access type, activable scenarios and log out.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        GCMCallback, PushRegistrationListener, PushUnregistrationListener, PushSettingsListener,
        GetActivableScenariosWSListener, ToggleScenarioWSListener {

    /**
     * findPreference returns null for a key that is not in the settings XML, so these keys must
     * match it or onCreate fails when it sets the listeners.
     */
    private static final String KEY_PUSH_ENABLED = "pref_push_enabled";
    private static final String KEY_SCENARIOS = "pref_scenarios";
    private static final String KEY_LOGOUT = "pref_logout";
    /**
     * A scenario switch key is this prefix plus the scenario id; for example, scenario 42 gives
     * "pref_scenario_42". The key travels with the web task and comes back in the callbacks to
     * find the switch.
     */
    private static final String KEY_SCENARIO_PREFIX = "pref_scenario_";

    private UserManager userManager;
    private PushManager pushManager;
    private ScenarioWSAsyncTasks scenarioWSAsyncTasks;
    private CustomerWSAsyncTasks customerWSAsyncTasks;

    /**
     * Kept so callbacks can set their checked state. The option switches' keys come from string
     * resources, and those same keys reach updateDeviceSettings and onPushSettingsUpdateFailed.
     */
    private SwitchPreference pushEnabledPreference;
    private SwitchPreference camerasStatusPreference;
    private SwitchPreference aidDetectionPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // The application context keeps the singletons and tasks from holding this activity.
        userManager = UserManager.getInstance(getApplicationContext());
        pushManager = PushManager.getInstance(getApplicationContext());
        scenarioWSAsyncTasks = new ScenarioWSAsyncTasks(getApplicationContext());
        customerWSAsyncTasks = new CustomerWSAsyncTasks(getApplicationContext());

        pushEnabledPreference = (SwitchPreference) findPreference(KEY_PUSH_ENABLED);
        camerasStatusPreference = (SwitchPreference) findPreference(getString(R.string.pref_push_cameras_status_key));
        aidDetectionPreference = (SwitchPreference) findPreference(getString(R.string.pref_push_aid_detection_key));
        // One listener serves all three switches; onPreferenceChange tells them apart by identity.
        pushEnabledPreference.setOnPreferenceChangeListener(this);
        camerasStatusPreference.setOnPreferenceChangeListener(this);
        aidDetectionPreference.setOnPreferenceChangeListener(this);

        // The push switches show the server's settings for this device
        pushEnabledPreference.setChecked(pushManager.isPushEnabled());
        // Only asks the server when push is on; the answer comes back through the
        // PushSettingsListener callbacks below.
        if (pushManager.isPushEnabled()) {
            pushManager.getRemoteDeviceSettings(userManager.getCurrentUser(), this);
        }

        findPreference(KEY_LOGOUT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                userManager.logout();
                finish();
                return true;
            }
        });

        // A super operator with a selected customer sees that customer's scenarios
        long customerId = FilterManager.getInstance(getApplicationContext()).getSelectedCustomerId();
        // A customerId of -1 takes the else branch, so the user's own activable scenarios are
        // listed.
        if (userManager.isUserInRoleSuperOperator() && customerId != -1) {
            customerWSAsyncTasks.getActivableScenarios(customerId, this);
        } else {
            scenarioWSAsyncTasks.getActivableScenarios(this);
        }
    }

    @Override
    protected void onDestroy() {
        scenarioWSAsyncTasks.cancelTasks();
        customerWSAsyncTasks.cancelTasks();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == pushEnabledPreference) {
            // A SwitchPreference delivers its new value as a Boolean.
            if ((Boolean) newValue) {
                // Registration continues in sendRegistrationIdToBackend
                GCMHelper.registerInBackground(this);
            } else {
                pushManager.unregisterFromPush(userManager.getCurrentUser(), this);
            }
        } else {
            // The task flips this key in the local settings and sends them
            pushManager.updateDeviceSettings(userManager.getCurrentUser(), preference.getKey(), this);
        }
        // Returning true lets the switch take the new value at once. Later failures undo it
        // through onPushRegistrationFailure, a null regid or onPushSettingsUpdateFailed.
        return true;
    }

    /**
     * setChecked does not call the change listener, so redrawing from server data sends no new
     * update.
     */
    private void showPushSettings(PushSettingsDTO settings) {
        camerasStatusPreference.setChecked(settings.isCameraConnectionStatus());
        aidDetectionPreference.setChecked(settings.isAidDetections());
    }

    /******************************************** PUSH *********************************************/

    @Override
    public void sendRegistrationIdToBackend(final String regid) {
        // May be called from a background thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null regid means GCM registration failed, so the switch the user turned on
                // goes back off.
                if (regid != null) {
                    pushManager.registerForPush(userManager.getCurrentUser(), regid, SettingsActivity.this);
                } else {
                    pushEnabledPreference.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onPushRegistrationSuccess(Long deviceId) {
        // After registering, every push option is turned on at the server, and the result is shown
        // through the settings-update callbacks. A failed full update passes a null key.
        pushManager.activateAllPushSettings(userManager.getCurrentUser(), this);
    }

    @Override
    public void onPushRegistrationFailure() {
        pushEnabledPreference.setChecked(false);
    }

    @Override
    public void onPushUnregistrationSuccess() {
        // The switch is already off
    }

    @Override
    public void onPushUnregistrationFailure() {
        // Push is disabled locally anyway, so the switch stays off
    }

    @Override
    public void onPushSettingsSynchronized(PushSettingsDTO syncedSettings, boolean hasChanged) {
        // hasChanged is ignored; the switches are redrawn either way.
        showPushSettings(syncedSettings);
    }

    @Override
    public void onPushSettingsUpdateSuccessfully(PushSettingsDTO newSettings, boolean fullUpdate) {
        showPushSettings(newSettings);
    }

    @Override
    public void onPushSettingsUpdateFailed(String updatedPushKey) {
        // Reverts the toggle that failed; a failed full update has no key
        if (updatedPushKey != null) {
            // The key is one of the two option switch keys given to updateDeviceSettings.
            // Inverting undoes the toggle; for example, a switch turned on whose update failed
            // goes back off.
            SwitchPreference preference = (SwitchPreference) findPreference(updatedPushKey);
            preference.setChecked(!preference.isChecked());
        }
    }

    @Override
    public void onRemotePushSettingsNotAccessible(PushSettingsDTO localSettings) {
        // Null when no settings were ever synchronized
        if (localSettings != null) {
            showPushSettings(localSettings);
        }
    }

    /******************************************** SCENARIOS ****************************************/

    @Override
    public void onGetActivableScenariosSuccesfully(@NonNull List<ScenarioTO> scenarios) {
        // Each success appends new switches to this category; existing ones are not removed first.
        PreferenceCategory category = (PreferenceCategory) findPreference(KEY_SCENARIOS);
        for (final ScenarioTO scenario : scenarios) {
            SwitchPreference preference = new SwitchPreference(this);
            preference.setKey(KEY_SCENARIO_PREFIX + scenario.getScenarioId());
            preference.setTitle(scenario.getName());
            // Not persistent, so the switch shows only the server state and nothing is saved in
            // SharedPreferences.
            preference.setPersistent(false);
            category.addPreference(preference);
            preference.setChecked(scenario.isActive());
            // The listener returns false, so a tap sends the request but leaves the switch where
            // it is until a success callback arrives.
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        scenarioWSAsyncTasks.activateScenario(scenario.getScenarioId(), preference.getKey(), SettingsActivity.this);
                    } else {
                        scenarioWSAsyncTasks.deactivateScenario(scenario.getScenarioId(), preference.getKey(), SettingsActivity.this);
                    }
                    // The reply sets the switch
                    return false;
                }
            });
        }
    }

    @Override
    public void onGetActivableScenariosFailure() {
        // The scenarios category stays empty
    }

    /**
     * findPreference also finds the switches added at run time by their prefixed key, and
     * setChecked does not trigger another request.
     */
    @Override
    public void onScenariosActivedSuccessfully(@NonNull String scenarioPrefKey) {
        ((SwitchPreference) findPreference(scenarioPrefKey)).setChecked(true);
    }

    /**
     * The listener returned false, so nothing needs undoing.
     */
    @Override
    public void onActivateFailure(@NonNull String scenarioPrefKey) {
        // The switch was not changed
    }

    @Override
    public void onScenariosDeactivedSuccessfully(@NonNull String scenarioPrefKey) {
        ((SwitchPreference) findPreference(scenarioPrefKey)).setChecked(false);
    }

    @Override
    public void onDeactivateFailure(@NonNull String scenarioPrefKey) {
        // The switch was not changed
    }
}
