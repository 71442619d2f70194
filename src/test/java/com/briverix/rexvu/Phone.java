package com.briverix.rexvu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

/**
 * Plays the phone's Wi-Fi host around ShadowWifiManager, which itself joins a network the app
 * enables: what a scan finds, and the network the phone is on.
 */
public final class Phone
{
	private Phone()
	{
	}

	public static WifiManager wifi()
	{
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone is on the access point ssid. */
	public static void onNetwork(String ssid)
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/** A scan finds these access points. */
	public static void scanFinds(String... ssids)
	{
		ArrayList<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids)
		{
			ScanResult result = new ScanResult();
			result.SSID = ssid;
			results.add(result);
		}
		shadowOf(wifi()).setScanResults(results);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}
}
