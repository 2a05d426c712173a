/*
 * Callbacks for fetching push settings (changed or unchanged, or unreachable with the local
 * fallback) and for updating them (success or failure).
 */
package com.tellelin.android.push;

import com.tellelin.android.data.PushSettingsDTO;

public interface PushSettingsListener {
	void onPushSettingsSynchronized(PushSettingsDTO syncedSettings, boolean hasChanged);
	void onPushSettingsUpdateSuccessfully(PushSettingsDTO newSettings, boolean fullUpdate);
	void onPushSettingsUpdateFailed(String updatedPushKey);
	void onRemotePushSettingsNotAccessible(PushSettingsDTO localSettings);
}
