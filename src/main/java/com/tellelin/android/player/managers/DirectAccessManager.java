/*
 * Lazily created singleton that decides which communication type the player should use. An
 * explicit selection always wins. Otherwise the stored direct-access preference is read, and a
 * BEST preference is downgraded to WAN while the media player is currently on LAN.
 */
package com.tellelin.android.player.managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tellelin.android.csts.Csts;
import com.tellelin.android.settings.PreferencesManager;

public class DirectAccessManager
{
	//
	// Variables
	//

	private static DirectAccessManager instance = null;

	private PreferencesManager preferencesManager;

	private Context context;

	//
	// Constructors
	//

	private DirectAccessManager() {}

	/**
	 * The context is only used on the first call, to reach PreferencesManager. Later calls return
	 * the same instance whatever context they pass.
	 */
	public static DirectAccessManager getInstance(Context context) {
		if(instance == null) {
			instance = new DirectAccessManager();

			instance.preferencesManager = PreferencesManager.getInstance(context);
		}

		return instance;
	}

	//
	// Access methods
	//

	public Csts.CommunicationType getCurrentComTypeToUse(boolean isMediaPlayerCurrentlyLAN, @Nullable Csts.CommunicationType selectedComType) {
		Csts.CommunicationType currentCom;
		if (selectedComType == null) {
			// The stored string must name a CommunicationType constant, since enum valueOf throws
			// IllegalArgumentException for any other text.
			currentCom = Csts.CommunicationType.valueOf(preferencesManager.getDirectAccessType());
			// Example: preference BEST with the player on LAN yields WAN, while BEST off LAN stays
			// BEST. A LAN or WAN preference is returned unchanged.
			if (currentCom.equals(Csts.CommunicationType.BEST) && isMediaPlayerCurrentlyLAN) {
				currentCom = Csts.CommunicationType.WAN;
			}
		} else {
			currentCom = selectedComType;
		}

		return currentCom;
	}

} // end of DirectAccessManager class
