/*
 * Lets the user pick two timing values, LCD and SCREEN in the DISPLAY section, from spinners and
 * writes them back to the setup file named by OptionActivity's static path and file name. onCreate
 * reads both keys, turns each stored string into a spinner position and wires the buttons. Confirm
 * calls saveDischargeSetup, which writes only the keys whose chosen value differs from what was
 * read, and then finish closes the screen.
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

public class ScreenSaver extends Activity {
	private Spinner lcdSp;
	private Spinner screenSp;
	private Button dischargeConfirmbtn;
	private Button dischargeCancelbtn;
	/**
	 * Built when the activity object is created, so OptionActivity.mSDpath and fileName must
	 * already be set before this screen starts.
	 */
	SetupFile setupDisplay = new SetupFile(OptionActivity.mSDpath,OptionActivity.fileName);
	private String lcdStr;
	private String screenStr;
	private String displaySection="DISPLAY";
	private String lcdKey="LCD";
	private String screenKey="SCREEN";
	/**
	 * Stored value for each spinner position, shared by both spinners: position 0 writes "0", 1
	 * writes "5", 2 writes "10", 3 writes "60".
	 */
	private final String[] arrLcdOff={"0","5","10","60"};
	private UsbBroadcast blockBroad = new UsbBroadcast();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_saver);
		
		try{
			// The getINI calls below overwrite these defaults, and a null result becomes an empty
			// string so the later trim and equals calls have a value to work on.
			lcdStr="5"; screenStr="5";
			lcdStr= setupDisplay.getINI(displaySection, lcdKey);
			screenStr= setupDisplay.getINI(displaySection, screenKey); 
			if(lcdStr!=null){ lcdStr=lcdStr.trim(); }
			else{ lcdStr=""; }
			
			if(screenStr!=null){ screenStr=screenStr.trim(); }
			else{ screenStr=""; }
			
			ArrayList<String> screenList = new ArrayList<String>();
			screenList.add(getString(R.string.DISPLAY_1M));
			screenList.add(getString(R.string.DISPLAY_5M));
			screenList.add(getString(R.string.DISPLAY_10M));
			screenList.add(getString(R.string.DISPLAY_60M));
			
			ArrayAdapter<String> screenAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, screenList);
			// Both adapters wrap the same label list, so both spinners show the same four choices
			// in the order of arrLcdOff.
			ArrayAdapter<String> lcdAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, screenList);
		
			screenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lcdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			lcdSp=(Spinner) findViewById(R.id.lcd_spin);
			lcdSp.setAdapter(lcdAdapter);
			// Picks the index of the stored string in arrLcdOff. An empty or unknown value selects
			// position 0, and a stored "10" selects position 2.
			if("0".equals(lcdStr))lcdSp.setSelection(0);
			else if("5".equals(lcdStr))lcdSp.setSelection(1);
			else if("10".equals(lcdStr))lcdSp.setSelection(2);
			else if("60".equals(lcdStr))lcdSp.setSelection(3);
			else lcdSp.setSelection(0);
			
			screenSp=(Spinner) findViewById(R.id.block_time_spin);
			screenSp.setAdapter(screenAdapter);
			if("0".equals(screenStr)) screenSp.setSelection(0);
			else if("5".equals(screenStr)) screenSp.setSelection(1);
			else if("10".equals(screenStr)) screenSp.setSelection(2);
			else if("60".equals(screenStr)) screenSp.setSelection(3);
			else screenSp.setSelection(0);
		}catch(Exception ee){ ee.printStackTrace(); }
		
		dischargeConfirmbtn = (Button) findViewById(R.id.dischargeConfirmbutton);
		dischargeConfirmbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveDischargeSetup();
				finish();
			}
		});
		dischargeCancelbtn = (Button) findViewById(R.id.dischargeCancelbutton);
		dischargeCancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Writes a key only when the chosen value differs from the trimmed string read in onCreate. A
	 * stored "5" with position 1 still selected writes nothing. This method only sets the static
	 * OptionActivity.is_change and never clears it, so the toast also shows if the flag was
	 * already set, unless is_wifi_setup is true.
	 */
	public void saveDischargeSetup() {
		SetupFile optionFile = new SetupFile(OptionActivity.mSDpath,OptionActivity.fileName);
		try {
			int selLcd= lcdSp.getSelectedItemPosition();
			Log.i("==============", arrLcdOff[selLcd]+" / "+lcdStr.trim() );
			if(!arrLcdOff[selLcd].equals(lcdStr.trim())) {
				optionFile.setINI(displaySection, lcdKey, arrLcdOff[selLcd]);
				OptionActivity.is_change = true;
			}
			
			int selSaver= screenSp.getSelectedItemPosition();
			Log.i("==============", arrLcdOff[selSaver]+" / "+screenStr.trim() );
			if(!arrLcdOff[selSaver].equals(screenStr.trim())) {
				optionFile.setINI(displaySection, screenKey, arrLcdOff[selSaver]);
				OptionActivity.is_change = true;
			}
			 if(!OptionActivity.is_wifi_setup && OptionActivity.is_change )Toast.makeText(ScreenSaver.this, getResources().getString(R.string.SAVE) ,Toast.LENGTH_SHORT).show();
		} catch (Exception e) { e.printStackTrace();}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered on every resume and removed in onPause, so it only runs while
		// the screen is in the foreground. The "file" scheme matches the URIs that media mount and
		// eject broadcasts carry.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		
		filter.addDataScheme("file");
		registerReceiver(blockBroad, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(blockBroad);
	}
}
