/*
 * Picks streaming parameters for the current network and remembers, per network, which choice to
 * use. Wi-Fi networks are keyed by SSID and draw from WIFI_LIST, while mobile networks are keyed
 * by operator name and draw from MOBILE_LIST. getPreferedStreamingParams returns the saved index
 * for that key, saving 0 when none exists. getAnotherStreamingParams then hands out the lowest
 * index this instance has not yet returned, and throws once all are used.
 */
package com.tellelin.android.soap.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.exceptions.StreamingParamsNotFoundException;
import com.tellelin.android.player.StreamingParamsRepository;
import com.tellelin.android.player.StreamingParamsRepositoryImpl;

import java.util.ArrayList;

/**
 * The stream manager business
 */
public class StreamingParamsManagerBusinessImpl implements
		StreamingParamsManagerBusiness {

	/**
	 * Tried in array order; saved indices point into this array, so reordering it changes what
	 * they mean.
	 */
	private static final StreamingParamsDTO[] WIFI_LIST = {
			new StreamingParamsDTO(true), new StreamingParamsDTO(false),
			new StreamingParamsDTO(true,8554) };

	/**
	 * Same role for mobile networks, in a different order; saved indices for operator names point
	 * into this array.
	 */
	private static final StreamingParamsDTO[] MOBILE_LIST = {
			new StreamingParamsDTO(false),
			new StreamingParamsDTO(true,8554), new StreamingParamsDTO(true) };
	
	private Context context;

	/**
	 * Only ever added to, so once every Wi-Fi index has been returned, this instance keeps
	 * reporting Wi-Fi as exhausted.
	 */
	private ArrayList<Integer> wifiIndexAlreadyTested;
	private ArrayList<Integer> mobileIndexAlreadyTested;
	
	private StreamingParamsRepository streamingParamsRepository;

	public StreamingParamsManagerBusinessImpl(Context context) {
		this.context = context;
		this.streamingParamsRepository = new StreamingParamsRepositoryImpl(context);
		
		wifiIndexAlreadyTested = new ArrayList<Integer>();
		mobileIndexAlreadyTested = new ArrayList<Integer>();
	}
	
	/**
	 * Returns null when the active network is neither Wi-Fi nor mobile. Example: with index 2
	 * saved for an SSID, this returns WIFI_LIST[2] and marks 2 as tested, so later fallback calls
	 * try 0, then 1.
	 */
	public StreamingParamsDTO getPreferedStreamingParams() {
		StreamingParamsDTO streamingParamsDTO = null;
		
		int currentType = getConnectionType();

		if (currentType == ConnectivityManager.TYPE_WIFI) {
			String currentSSID = getSSIDName();
			int indexInSharedPreferences = streamingParamsRepository.getStreamingParamsIndex(currentSSID);
			if (indexInSharedPreferences != -1) {
				streamingParamsDTO = WIFI_LIST[indexInSharedPreferences];
				wifiIndexAlreadyTested.add(indexInSharedPreferences);
			} else {
				streamingParamsDTO = WIFI_LIST[0];
				wifiIndexAlreadyTested.add(0);
				// Saving 0 makes the default stick, so the next call on this SSID takes the
				// saved-index branch.
				streamingParamsRepository.setStreamingParamsIndex(currentSSID, 0);
			}
		} else if (currentType == ConnectivityManager.TYPE_MOBILE) {
			String currentOperator =getNetworkOperatorName();
			int indexInSharedPreferences = streamingParamsRepository.getStreamingParamsIndex(currentOperator);
			if (indexInSharedPreferences != -1) {
				streamingParamsDTO = MOBILE_LIST[indexInSharedPreferences];
				mobileIndexAlreadyTested.add(indexInSharedPreferences);
			} else {
				streamingParamsDTO = MOBILE_LIST[0];
				mobileIndexAlreadyTested.add(0);
				streamingParamsRepository.setStreamingParamsIndex(currentOperator, 0);
			}
		}

		return streamingParamsDTO;
	}

	/**
	 * When no index is left, the saved preference is removed before throwing, so
	 * getPreferedStreamingParams starts that network over at index 0.
	 */
	public StreamingParamsDTO getAnotherStreamingParams() throws StreamingParamsNotFoundException {
		StreamingParamsDTO streamingParamsDTO = null;
		int currentType = getConnectionType();
		if (currentType == ConnectivityManager.TYPE_WIFI) {
			int index = getAnotherIndex(ConnectivityManager.TYPE_WIFI);
			String currentSSID = getSSIDName();
			if (index == -1) {
				streamingParamsRepository.removeStreamingParamsIndex(currentSSID);
				throw new StreamingParamsNotFoundException();
			} else {
				streamingParamsDTO = WIFI_LIST[index];
				wifiIndexAlreadyTested.add(index);
				streamingParamsRepository.setStreamingParamsIndex(currentSSID, index);
			}
		} else if (currentType == ConnectivityManager.TYPE_MOBILE) {
			int index = getAnotherIndex(ConnectivityManager.TYPE_MOBILE);
			String currentOperator =getNetworkOperatorName();
			if (index == -1) {
				streamingParamsRepository.removeStreamingParamsIndex(currentOperator);
				throw new StreamingParamsNotFoundException();
			} else {
				streamingParamsDTO = MOBILE_LIST[index];
				mobileIndexAlreadyTested.add(index);
				streamingParamsRepository.setStreamingParamsIndex(currentOperator, index);
			}
		}
		return streamingParamsDTO;
	}

	public StreamingParamsDTO getLANStreamingParams() {
		return new StreamingParamsDTO(false);
	}

	/**
	 * Linear scan for the lowest unused index; any other network type, or a fully used list,
	 * yields -1.
	 */
	private int getAnotherIndex(int networkType) {
		if(networkType == ConnectivityManager.TYPE_WIFI) {
			for (int i = 0; i < WIFI_LIST.length; i++) {
				if (!wifiIndexAlreadyTested.contains(i)) {
					return i;
				}
			}
		} else if(networkType == ConnectivityManager.TYPE_MOBILE) {
			for (int i = 0; i < MOBILE_LIST.length; i++) {
				if (!mobileIndexAlreadyTested.contains(i)) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Callers compare the result only with TYPE_WIFI and TYPE_MOBILE, so the -1 case and any other
	 * type skip both branches.
	 */
	private int getConnectionType() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// -1 (neither Wi-Fi nor mobile) when no network is active.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		int type = networkInfo != null ? networkInfo.getType() : -1;

		return type;
	}

	/**
	 * The operator name is the mobile repository key, so networks reporting the same name share
	 * one saved index.
	 */
	private String getNetworkOperatorName() {
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}
	
	private String getSSIDName() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// The SSID is used exactly as returned, as the Wi-Fi repository key.
		return wifiInfo.getSSID();
	}
}
