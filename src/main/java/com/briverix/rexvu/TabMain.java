/*
 * Lists the saved Wi-Fi devices from the SQLite database in a spinner and lets the user add, edit,
 * delete or connect to them. The add button opens WiFiScanActivity, and onResume reloads the list
 * through InitDevice, so devices saved there appear on return. Connecting reads the chosen
 * device's name and password from the database, starts WiFiScan.connect and shows a non-cancelable
 * wait dialog. The onWiFiScan callback closes that dialog and records the outcome in the static
 * connection_info. Edit, delete and wait use managed dialogs built in onCreateDialog.
 */
package com.briverix.rexvu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.briverix.rexvu.ftpfileview.WiFiScan;
import com.briverix.rexvu.ftpfileview.WiFiScanActivity;
import com.briverix.rexvu.util.Utils;

import java.util.ArrayList;

public class TabMain extends Activity implements View.OnClickListener
{
	/*************************
	 * WiFiConnectionInfo(class) : wiFi 연결에 대한 내부 데이터 connection_info
	 * ArrayAdapter<String> adapter : spinner에 표시할 string형 value
	 * DBHandler dbHandler : sqlite 연동
	 * Spinner sp_device : Drop Down Display 값 관련
	 * ArrayList<String> spArrayList : DB로 부터 받아온 값을 저장시키는 ArrayList
	 **************************/
	public class WiFiConnectionInfo
	{
		public String device_name = "";
		public String pwd = "";
		/**
		 * Set by onConnectionOK to the latest connection outcome; it starts false for each new
		 * activity.
		 */
		public boolean is_connection = false;
	}

	/**
	 * Static, so other classes can read the last chosen device, password and connection state;
	 * onCreate replaces it with a fresh instance.
	 */
	public static WiFiConnectionInfo connection_info;
	Spinner sp_device;
	ArrayList<String> spArrayList;
	ArrayAdapter<String> adapter;
	Button btn_add;
	Button btn_modify;
	Button btn_delete;
	Button btn_connect;
	DBHandler dbHandler;

	/*******************************************
	 * wifi : wiFi 연결을 수행하는 WiFiScan
	 * onWiFiScan : wifi 연결 상태에 대한 메시지를 출력한다.
	 *******************************************/
	WiFiScan wifi;
	/*************************
	 * Dialog 종류
	 **************************/
	static final int DLG_DELETE = 1;
	/**
	 * Dialog ids passed to showDialog and dismissDialog. Managed dialogs are built by
	 * onCreateDialog once per id and then reused.
	 */
	static final int DLG_EDIT = 2;
	static final int DLG_WAIT = 3;

	WiFiScan.onCallBackWiFiScan onWiFiScan = new WiFiScan.onCallBackWiFiScan()
	{

		@Override
		public void onTimeOut()
		{

		}
		
		@Override
		public void onConnectionOK(boolean isConnected)
		{
			// Both outcomes close the wait dialog shown by the connect button; only the toast and
			// the is_connection flag differ.
			if (isConnected)
			{
				dismissDialog(DLG_WAIT);
				Toast.makeText(TabMain.this, getResources().getString(R.string.WIFI_CONNECT_SUCCESS), Toast.LENGTH_SHORT).show();
				connection_info.is_connection = true;
			}
			else
			{
				dismissDialog(DLG_WAIT);
				Toast.makeText(TabMain.this, getResources().getString(R.string.WIFI_CONNECT_FAIL2), Toast.LENGTH_LONG).show();
				connection_info.is_connection = false;
			}
		}

		@Override
		public void onScanInfo(ScanResult info)
		{
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.tabmain);
		
		wifi = new WiFiScan(this);
		wifi.setCallback(onWiFiScan);
		// sqlite init
		dbHandler = DBHandler.open(this);

		// connection info 설정
		connection_info = new WiFiConnectionInfo();

		// device spinner 설정
		sp_device = (Spinner) findViewById(R.id.sp_main_device);
		spArrayList = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spArrayList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_device.setAdapter(adapter);

		btn_add = (Button) findViewById(R.id.btn_main_add);
		btn_modify = (Button) findViewById(R.id.btn_main_modify);
		btn_delete = (Button) findViewById(R.id.btn_main_delete);
		btn_connect = (Button) findViewById(R.id.btn_main_connect);

		btn_add.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_connect.setOnClickListener(this);

		// Runs after the adapter and buttons are bound, because InitDevice fills the adapter and
		// enables or disables those buttons.
		InitDevice();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		// Reloads the list each time the screen returns, for example after a device was added in
		// WiFiScanActivity.
		InitDevice();
		super.onResume();
	}

	public void InitDevice()
	{
		// Clearing first stops rows from being added twice when onResume reloads the list.
		adapter.clear();

		Cursor c = dbHandler.selectDevice();

		// Example: with two saved rows the spinner shows two names (column 1) and all four buttons
		// are enabled. With zero rows, edit, delete and connect are disabled, so their handlers
		// only run while an item is selected.
		if (c.getCount() > 0)
		{
			do
			{
				String device = c.getString(1);
				adapter.add(device);
			}
			while (c.moveToNext());

			sp_device.setEnabled(true);
			btn_connect.setEnabled(true);
			btn_modify.setEnabled(true);
			btn_delete.setEnabled(true);
		}
		else
		{
			sp_device.setEnabled(false);
			btn_connect.setEnabled(false);
			btn_modify.setEnabled(false);
			btn_delete.setEnabled(false);
		}

		c.close();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case DLG_DELETE:
			dialog = new AlertDialog.Builder(TabMain.this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(this)).setMessage(getResources().getString(R.string.DELETE_QUESTION))
					.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
					{
						// 버튼 클릭시의 동작
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Deletes the row that matches the selected name, then reloads the
							// list so the spinner and button states follow.
							String device_name = sp_device.getSelectedItem().toString();

							dbHandler.deviceDeleteRow(device_name);

							InitDevice();
							Toast.makeText(TabMain.this, getResources().getString(R.string.FILE_DEL_OK), Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton(getResources().getString(R.string.CANCEL), null).create();
			break;

		case DLG_EDIT:
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.dialog_edit, null);

			final EditText edt_pwd = (EditText) view.findViewById(R.id.edit_wifi_modify);

			dialog = new AlertDialog.Builder(TabMain.this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(this)).setView(view)
					.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
					{
						// 버튼 클릭시의 동작
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// db에서 edit 하고자 하는 내용을 update
							String new_pwd = edt_pwd.getText().toString();
							String device_name = sp_device.getSelectedItem().toString();

							// The selected name is passed as both the current and the new name, so
							// the name stays the same and the typed password and the fixed values
							// shown are written.
							dbHandler.deviceUpdate(device_name, device_name, 5445, "admin", new_pwd, 4);
						}
					}).setNegativeButton(getResources().getString(R.string.CANCEL), null).create();
			break;

		case DLG_WAIT:
			ProgressDialog dlg = new ProgressDialog(TabMain.this);

			dlg.setTitle(Utils.GetAppName(this));
			dlg.setMessage(getResources().getString(R.string.WAIT));
			dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg.setCancelable(false);

			dialog = dlg;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**********************
	 * 추가: WiFi 스캔 화면, 수정/삭제: 다이얼로그 표시,
	 * 연결: 선택한 device 정보를 DB로 부터 받아와 wifi 연결을 시작한다.
	 ************************/
	@Override
	public void onClick(View v)
	{
		Intent i;
		if (v == btn_add)
		{
			i = new Intent(TabMain.this, WiFiScanActivity.class);
			startActivity(i);
		}
		else if (v == btn_modify)
		{
			showDialog(DLG_EDIT);
		}
		else if (v == btn_delete)
		{
			showDialog(DLG_DELETE);
		}
		else if (v == btn_connect)
		{
			// Column 0 is read as the device name and column 3 as the password; nothing is done
			// when the lookup finds no row.
			String device_name = sp_device.getSelectedItem().toString();
			Cursor c = dbHandler.getDeviceInfo(device_name);

			if (c.getCount() > 0)
			{
				connection_info.device_name = c.getString(0);
				connection_info.pwd = c.getString(3);

				wifi.connect(connection_info.device_name, connection_info.pwd);

				// The wait dialog can't be cancelled; only onConnectionOK dismisses it.
				showDialog(DLG_WAIT);
			}

			c.close();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes the database and stops WiFiScan's checker, so neither outlives the activity.
		dbHandler.close();
		wifi.stopChecker();
		super.onDestroy();
	}
}
