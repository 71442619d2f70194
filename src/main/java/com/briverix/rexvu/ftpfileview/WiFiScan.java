package com.briverix.rexvu.ftpfileview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.briverix.rexvu.util.Define;

/**
 * Joins a DVR's Wi-Fi access point and watches the connection, and scans for access points. Every
 * callback arrives on the main thread.
 */
public class WiFiScan
{
	public interface onCallBackWiFiScan
	{
		void onTimeOut();

		void onConnectionOK(boolean isConnected);

		void onScanInfo(ScanResult info);
	}

	/** How often the connection is looked at while joining, in milliseconds. */
	static final int CHECK_INTERVAL = 500;

	private Context context;
	private WifiManager wifi_manager;
	private onCallBackWiFiScan callback;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable checker = null;
	private boolean is_scanning = false;

	private BroadcastReceiver scan_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent intent)
		{
			if (callback == null)
				return;
			for (ScanResult result : wifi_manager.getScanResults())
				callback.onScanInfo(result);
		}
	};

	public WiFiScan(Context context)
	{
		this.context = context;
		wifi_manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void setCallback(onCallBackWiFiScan callback)
	{
		this.callback = callback;
	}

	private static String quote(String ssid)
	{
		return "\"" + ssid + "\"";
	}

	private int findNetworkId(String ssid)
	{
		for (WifiConfiguration conf : wifi_manager.getConfiguredNetworks())
		{
			if (quote(ssid).equals(conf.SSID))
				return conf.networkId;
		}
		return -1;
	}

	/**
	 * Joins the access point ssid; an empty pwd keeps the saved network's key. Answers
	 * onConnectionOK(true) once the phone is on it, or onTimeOut and onConnectionOK(false) after
	 * Define.JNI_TIMEOUT seconds.
	 */
	public void connect(final String ssid, String pwd)
	{
		stopChecker();
		wifi_manager.setWifiEnabled(true);
		int net_id = findNetworkId(ssid);
		if (net_id < 0 || pwd.length() > 0)
		{
			WifiConfiguration conf = new WifiConfiguration();
			conf.SSID = quote(ssid);
			if (pwd.length() > 0)
			{
				conf.preSharedKey = quote(pwd);
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			else
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			if (net_id < 0)
				net_id = wifi_manager.addNetwork(conf);
			else
			{
				conf.networkId = net_id;
				wifi_manager.updateNetwork(conf);
			}
		}
		wifi_manager.enableNetwork(net_id, true);
		wifi_manager.reconnect();

		final long deadline = SystemClock.uptimeMillis() + Define.JNI_TIMEOUT * 1000L;
		checker = new Runnable()
		{
			@Override
			public void run()
			{
				WifiInfo info = wifi_manager.getConnectionInfo();
				if (info != null && info.getSSID() != null && info.getSSID().replace("\"", "").equals(ssid))
				{
					checker = null;
					callback.onConnectionOK(true);
				}
				else if (SystemClock.uptimeMillis() >= deadline)
				{
					checker = null;
					callback.onTimeOut();
					callback.onConnectionOK(false);
				}
				else
					handler.postDelayed(this, CHECK_INTERVAL);
			}
		};
		handler.postDelayed(checker, CHECK_INTERVAL);
	}

	/** Stops watching a connection; no onConnectionOK follows. */
	public void stopChecker()
	{
		if (checker != null)
		{
			handler.removeCallbacks(checker);
			checker = null;
		}
	}

	/** Forgets the saved network of ssid. */
	public void deleteSSID(String ssid)
	{
		for (WifiConfiguration conf : wifi_manager.getConfiguredNetworks())
		{
			if (quote(ssid).equals(conf.SSID))
				wifi_manager.removeNetwork(conf.networkId);
		}
		wifi_manager.saveConfiguration();
	}

	public void enableWiFi(boolean enable)
	{
		wifi_manager.setWifiEnabled(enable);
	}

	/** Scans for access points; each one found is handed to onScanInfo. */
	public void startWifiScan()
	{
		if (!is_scanning)
		{
			context.registerReceiver(scan_receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			is_scanning = true;
		}
		wifi_manager.setWifiEnabled(true);
		wifi_manager.startScan();
	}

	public void stopWifiScan()
	{
		if (is_scanning)
		{
			context.unregisterReceiver(scan_receiver);
			is_scanning = false;
		}
	}
}
