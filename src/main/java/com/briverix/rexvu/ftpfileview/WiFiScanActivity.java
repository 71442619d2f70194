/*
 * Lists each access point found by a WiFiScan whose name matches a DVR model, showing each name
 * once. The tapped one is added to the DBHandler device table. Its name becomes the stored DVR
 * name and the typed text its Wi-Fi password, while the other fields get fixed values. Adding a
 * DVR closes the screen; leaving the screen stops the scan and closes the database.
 */
package com.briverix.rexvu.ftpfileview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.DBHandler;
import com.briverix.rexvu.R;
import com.briverix.rexvu.util.Define;
import com.briverix.rexvu.util.Utils;

import java.util.ArrayList;

/**
 * Scans Wi-Fi and lists the DVRs' access points; the one tapped is stored with its Wi-Fi
 * password.
 */
public class WiFiScanActivity extends Activity
{
	private static final String[] DVR_SSIDS = { Define.SSID_H655, Define.SSID_H665, Define.SSID_H685,
			Define.SSID_H745, Define.SSID_H955, Define.SSID_H965, Define.SSID_H975, Define.SSID_H985,
			Define.SSID_H755, Define.SSID_H775, Define.SSID_H775H };

	private WiFiScan wifi;
	private DBHandler dbHandler;
	/**
	 * Backs the adapter directly, so adding a name here and then calling notifyDataSetChanged is
	 * all it takes to update the list.
	 */
	private ArrayList<String> ssids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	/** Whether ssid names one of the DVR models. */
	public static boolean isDvrSsid(String ssid)
	{
		for (String model : DVR_SSIDS)
		{
			if (ssid.contains(model))
				return true;
		}
		// Matches when both MX400 parts appear somewhere in the name, in either order, even though
		// the name matches none of the listed models.
		return ssid.contains(Define.SSID_MODEL_MX400_1) && ssid.contains(Define.SSID_MODEL_MX400_2);
	}

	WiFiScan.onCallBackWiFiScan onWiFiScan = new WiFiScan.onCallBackWiFiScan()
	{
		// This screen only scans and never joins a network, so the connection callbacks do
		// nothing.
		public void onTimeOut()
		{
		}

		public void onConnectionOK(boolean isConnected)
		{
		}

		public void onScanInfo(ScanResult info)
		{
			// Repeated scans report the same access points again, so a name that is already listed
			// is skipped.
			if (isDvrSsid(info.SSID) && !ssids.contains(info.SSID))
			{
				ssids.add(info.SSID);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.wifiscanactivity);
		dbHandler = DBHandler.open(this);
		adapter = new ArrayAdapter<String>(this, R.layout.wifiscanlist_item, R.id.tv_ssid, ssids);
		ListView list_wifi = (ListView) findViewById(R.id.list_wifi);
		list_wifi.setAdapter(adapter);
		list_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				askPassword(ssids.get(pos));
			}
		});
		wifi = new WiFiScan(this);
		wifi.setCallback(onWiFiScan);
		wifi.startWifiScan();
	}

	/** The password dialog of ssid; OK stores the DVR, or says why it can't. */
	private void askPassword(final String ssid)
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_pwd);
		((TextView) dialog.findViewById(R.id.tv_wifi)).setText(ssid);
		final EditText edt_pwd = (EditText) dialog.findViewById(R.id.edit_wifi_pwd);
		dialog.findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String pwd = edt_pwd.getText().toString();
				Cursor c = dbHandler.getDeviceInfo(ssid);
				// getDeviceInfo matches the exact name, and a count of zero means the DVR is not
				// stored yet.
				boolean stored = c.getCount() > 0;
				c.close();
				// A blank password is checked before the duplicate name, so its error is the one
				// shown when both apply.
				if (pwd.length() == 0)
					errorDialog(R.string.DEVICE_ADD_ERR_1);
				else if (stored)
					errorDialog(R.string.DEVICE_NAME_EXIST);
				else
				{
					// The address, port, login id and channel count are fixed values. Insert
					// returns -1 for a duplicate name, but the stored check above has already
					// caught that case.
					dbHandler.deviceInsert(ssid, Define.DOWN_IP, 5445, "admin", pwd, 4);
					dialog.dismiss();
					Toast.makeText(WiFiScanActivity.this, R.string.DEVICE_ADD_SUCCESS, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		dialog.findViewById(R.id.cancelbutton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void errorDialog(int msg)
	{
		new AlertDialog.Builder(this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(this)).setMessage(msg)
				.setNeutralButton(R.string.OK, null).show();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the scan receiver before the activity goes away, then closes the database.
		wifi.stopWifiScan();
		dbHandler.close();
		super.onDestroy();
	}
}
