/*
 * Lets the user pick the battery cutoff voltage and cutoff delay kept in the BATTERY section of
 * the option file. onCreate reads V12 to choose the 12 V or 24 V value set and its key, reads the
 * stored threshold and timeout, and preselects the matching spinner entries. The confirm button
 * calls saveDischargeSetup, which maps spinner positions back through the parallel value arrays,
 * writes both keys and raises the shared OptionActivity.is_change flag when either differs from
 * what was read. onResume and onPause register and unregister the media mount/eject receiver as a
 * pair.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.util.UsbBroadcast;

import java.util.ArrayList;

public class BlockVoltage extends Activity {
	private Button dischargeConfirmbtn; // 방전 설정 확인 버튼
	private Button dischargeCancelbtn; // 방전 설정 취소 버튼

	private Spinner voltg_sp;
	private Spinner time_sp;

	SetupFile setupBlockvoltage = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);

	private String batterySection = "BATTERY"; // option.ini 파일에 batterySection(Tag) ,
												// ex) ([BATTERY])
	private String v12Key = "V12"; // option.ini 파일에 v12Key(Option/Key) {0: 24V}
	/**
	 * Starting key only; onCreate replaces it with "12V" or "24V" from V12 before any read or
	 * write, so saveDischargeSetup writes under the same key it loaded from.
	 */
	private String thresholdKey = "12V"; // option.ini 파일에 thresholdKey(Option/Key)
											// {11.6~24.4}
	private String timeoutKey = "TIMEOUT"; // option.ini 파일에 timeoutKey(Option/Key)
											// {0/12/24/48}

	
	private final String[] VOLTAGE_STR_12 = { "11.6", "11.8", "12.0", "12.2", "12.4" };
	/**
	 * Stored values in the same order as the spinner labels built in onCreate, so a spinner
	 * position indexes straight into the array; e.g. position 3 on a 24 V system saves "24.2".
	 */
	private final String[] VOLTAGE_STR_24 = { "23.6", "23.8", "24.0", "24.2", "24.4" };

	/**
	 * Stored hour values in spinner order; "0" pairs with the "not used" label at position 0.
	 */
	private final String[] TIME_STR = { "0", "12", "24", "48" };

	private String timeoutStr; // option.ini 에서 timeoutKey에 해당하는 value 값을 가져오기 위한 변수
	private String v12Str;
	private String thresholdStr; // option.ini 에서 thresholdKey에 해당하는 value 값을 가져오기 위한 변수
	private UsbBroadcast blockBroad = new UsbBroadcast(); // 브로드캐스트 리시버 (미디어 마운트/분리)

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 제거
		setContentView(R.layout.blockvoltage);

		try {

			// set Defalt with timeout, threshold settings
			timeoutStr = setupBlockvoltage.getINI(batterySection, timeoutKey); // option.ini 파일에 설정되어 있는 time 값 가져오기
			// Trimmed because it is parsed with Integer.parseInt here and again in
			// saveDischargeSetup; a non-numeric value throws and the catch below skips the rest of
			// this block.
			v12Str = setupBlockvoltage.getINI(batterySection, v12Key).trim();
			// array list for threshold and time string

			String[] voltgstr;
			// A V12 value of 0 selects the 24 V set and key; any other number selects 12 V.
			if (Integer.parseInt(v12Str) == 0) {
				thresholdKey = "24V";
				voltgstr = new String[] { "23.6 V", "23.8 V", "24.0 V", "24.2 V", "24.4 V" };
			} else {
				thresholdKey = "12V";
				voltgstr = new String[] { "11.6 V", "11.8 V", "12.0 V", "12.2 V", "12.4 V" };
			}

			thresholdStr = setupBlockvoltage.getINI(batterySection, thresholdKey); // option.ini 파일에 설정되어 있는 Volt 값 가져오기

			ArrayList<String> voltagelist = new ArrayList<String>();

			// time string
			String[] timestr = { getString(R.string.NOT_USE), 
					"12 " + getString(R.string.BLOCK_VOLTAGE_HOUR),
					"24 " + getString(R.string.BLOCK_VOLTAGE_HOUR), 
					"48 " + getString(R.string.BLOCK_VOLTAGE_HOUR) };

			ArrayList<String> timelist = new ArrayList<String>();

			for (int i = 0; i < voltgstr.length; i++) {
				voltagelist.add(voltgstr[i]);
			}

			for (int i = 0; i < timestr.length; i++) {
				timelist.add(timestr[i]);
			}

			ArrayAdapter<String> voltgAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					voltagelist);
			voltgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			voltg_sp = (Spinner) findViewById(R.id.block_voltg_spin);
			voltg_sp.setAdapter(voltgAdapter);

			// Both voltage sets map to the same positions; "12.0", "24.0" and any unrecognised
			// value fall through to the middle position 2.
			if (thresholdStr.trim().equals("11.6") || thresholdStr.trim().equals("23.6")) {
				voltg_sp.setSelection(0);
			} else if (thresholdStr.trim().equals("11.8") || thresholdStr.trim().equals("23.8")) {
				voltg_sp.setSelection(1);
			} else if (thresholdStr.trim().equals("12.2") || thresholdStr.trim().equals("24.2")) {
				voltg_sp.setSelection(3);
			} else if (thresholdStr.trim().equals("12.4") || thresholdStr.trim().equals("24.4")) {
				voltg_sp.setSelection(4);
			} else {
				voltg_sp.setSelection(2);
			}

			ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					timelist);
			timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			time_sp = (Spinner) findViewById(R.id.block_time_spin);
			time_sp.setAdapter(timeAdapter);

			// "24" and any unrecognised value fall through to position 2, the 24-hour entry.
			if (timeoutStr.trim().equals("0")) {
				time_sp.setSelection(0);
			} else if (timeoutStr.trim().equals("12")) {
				time_sp.setSelection(1);
			} else if (timeoutStr.trim().equals("48")) {
				time_sp.setSelection(3);
			} else {
				time_sp.setSelection(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dischargeConfirmbtn = (Button) findViewById(R.id.dischargeConfirmbutton);
		dischargeConfirmbtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save Discharge Settings
				saveDischargeSetup();
				finish();
			}
		});

		dischargeCancelbtn = (Button) findViewById(R.id.dischargeCancelbutton);
		dischargeCancelbtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel Discharge Settings
				finish();
			}
		});

	}

	/**
	 * Writes through its own SetupFile on the same path and file name as setupBlockvoltage.
	 */
	public void saveDischargeSetup() {
		SetupFile optionFile = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);

		try {
			// save preferences
			int voltageIndex = voltg_sp.getSelectedItemPosition();
			Log.i("==============", "" + voltageIndex);
			
			// Parses V12 again to choose the same value array onCreate used for the labels, so the
			// spinner index lines up with the stored value.
			if(Integer.parseInt(v12Str) == 0){
				// The threshold is written on every confirm; is_change is set only when the new
				// value differs from the trimmed value read in onCreate.
				optionFile.setINI(batterySection, thresholdKey, VOLTAGE_STR_24[voltageIndex]);
				if (!VOLTAGE_STR_24[voltageIndex].equals(thresholdStr.trim())) {
					OptionActivity.is_change = true;
				}
			}else{
				optionFile.setINI(batterySection, thresholdKey, VOLTAGE_STR_12[voltageIndex]);
				if (!VOLTAGE_STR_12[voltageIndex].equals(thresholdStr.trim())) {
					OptionActivity.is_change = true;
				}
			}
			int timeIndex = time_sp.getSelectedItemPosition();
			Log.i("==============", "" + timeIndex);
			// Same rule as the threshold: always written, flagged as changed only when it differs
			// from the timeout read at start.
			optionFile.setINI(batterySection, timeoutKey, TIME_STR[timeIndex]);
			if (!TIME_STR[timeIndex].equals(timeoutStr.trim())) {
				OptionActivity.is_change = true;
			}

			// is_change is shared static state not reset here, so the toast can also reflect
			// changes saved by other setup screens.
			if (!OptionActivity.is_wifi_setup) { // is_wifi_setup이 false일 때만
													// Toast 메시지 띄우기
				if (OptionActivity.is_change) {
					// Toast 메세지 출력
					Toast.makeText(this, this.getResources().getString(R.string.SAVE), Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// add to brodcastReceiver mount/eject function
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");

		// Registered here and unregistered in onPause, so the receiver listens only while this
		// screen is in the foreground.
		registerReceiver(blockBroad, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// remove to brodcastReceiver mount/eject function
		unregisterReceiver(blockBroad);
	}
}
