/*
 * Reads telephony details once, at construction, into an ordered list of key-value pairs. The
 * numeric SIM state and phone type are turned into names by indexing the two string arrays with
 * the raw constant. getTmLists returns that live list, and setTmLists replaces it.
 */
package com.app.main.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanbetia.model.ModeKeyValue;

import java.util.LinkedList;

public class AppTelephonyManager {

	private static AppTelephonyManager instance = null;
	private TelephonyManager tm = null;
	private LinkedList<ModeKeyValue> tmLists;
	/**
	 * Index order follows the PHONE_TYPE constants 0 to 3.
	 */
	private String[] phoneType = { "NONE", "GSM", "CDMA", "SIP" };
	/**
	 * Index order follows the SIM_STATE constants 0 to 9.
	 */
	private String[] simState = { "UNKNOWN", "ABSENT", "PIN_REQUIRED", "PUK_REQUIRED", "NETWORK_LOCKED", "READY",
			"NOT_READY", "PERM_DISABLED", "CARD_IO_ERROR", "CARD_RESTRICTED" };
	Context context;

	@SuppressLint("ServiceCast")
	public AppTelephonyManager(Context context) {
		this.context = context;
		if (tmLists == null) {
			tmLists = new LinkedList<ModeKeyValue>();
		} else {
			tmLists.clear();
		}
		// If the service is unavailable, tm is null and the list stays empty.
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tmLists.add(new ModeKeyValue("DeviceId", tm.getDeviceId()));
			tmLists.add(new ModeKeyValue("SimCountryIso", tm.getSimCountryIso()));
			tmLists.add(new ModeKeyValue("getSimSerialNumber", tm.getSimSerialNumber()));
			tmLists.add(new ModeKeyValue("simState", simState[tm.getSimState()]));
			tmLists.add(new ModeKeyValue("DeviceSoftwareVersion", tm.getDeviceSoftwareVersion()));
			tmLists.add(new ModeKeyValue("NetworkOperator", tm.getNetworkOperator()));
			tmLists.add(new ModeKeyValue("NetworkOperatorName", tm.getNetworkOperatorName()));
			tmLists.add(new ModeKeyValue("phoneType", phoneType[tm.getPhoneType()]));
			// String.valueOf turns a null cell location into the text "null" instead of failing.
			tmLists.add(new ModeKeyValue("CellLocation", String.valueOf(tm.getCellLocation())));
		}
	}

	public LinkedList<ModeKeyValue> getTmLists() {
		return tmLists;
	}

	public void setTmLists(LinkedList<ModeKeyValue> tmLists) {
		this.tmLists = tmLists;
	}

}
