/*
 * Polls the mobile and Wi-Fi connection state every five seconds on a background thread, caching
 * the results and logging each change of the mobile state. start launches the polling loop, stop
 * ends it after its current sleep, and get3GConnected reads the last cached mobile value.
 */
package com.briverix.rexvu.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStatusCheck implements Runnable {

	private Context context;
	private ConnectivityManager cm;
	
	private boolean is3GConn;
	/**
	 * Starts true, so the first check that finds mobile disconnected is logged as a change.
	 */
	private boolean is3GConnOld = true;

	private boolean isWifiConn;
	private volatile boolean startFlag = false;
	
	private Thread statusThread;
	
	public NetworkStatusCheck(Context context) {
		this.context = context;
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Log.i("wificheck", "construct 3gconn: " + is3GConnOld);
	}

	public void checkNetwork() {

		NetworkInfo ni3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (ni3g != null) {
			is3GConn = ni3g.isConnected();

			if(is3GConnOld != is3GConn)
			{
				is3GConnOld = is3GConn;
				Log.i("wificheck", "is3GConn : " + is3GConn);
			}
			
			NetworkInfo niWifi = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi state is refreshed only when the mobile info exists; otherwise both flags keep
			// their previous values.
			isWifiConn = niWifi != null && niWifi.isConnected();
		}
	}

	public boolean get3GConnected() {
		return is3GConn;
	}

	public void start() {
		// A thread runs once: a start after a stop takes a new one.
		if (statusThread == null || statusThread.getState() != Thread.State.NEW) {
			statusThread = new Thread(this);
		}
		statusThread.start();
	}

	public void stop() {
		if (statusThread != null) {
			startFlag = false;
		}
	}

	@Override
	public void run() {
		startFlag = true;
		while (startFlag) {
			
			checkNetwork();

			try {
				Thread.sleep(5000); // 5sec
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
