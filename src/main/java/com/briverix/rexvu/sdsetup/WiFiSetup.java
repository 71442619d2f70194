/*
 * Lets the user pick one of four stored timeout values (0, 30, 60 or 120) in a spinner, read from
 * the TIMEOUT key of the WIFI section when the screen opens. onCreate fills the parallel label and
 * value arrays and binds the adapter before getWiFiSetting selects an item. Confirm writes the
 * choice and finishes; Cancel finishes without writing. Saving also raises the shared
 * OptionActivity.is_change flag when the value differs from the one read.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.briverix.rexvu.R;

public class WiFiSetup extends Activity
{
	private Spinner wifispinner;
	private Button wifiConfirmbtn, wificancelbtn;
	
	//최종 wifi setting 값을 sd카드의 data로부터 읽은 값
	private String wifisetupStr;
	private SetupFile wifisetup = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);
	private String wifiSection = "WIFI";
	private String wifiKey = "TIMEOUT";

	//setting 시간에 새겨질 string을 내부적으로 구별할 수 있도록 만든 string;
	// 0 : 끄지 않음.
	// 1 : 30분이후
	// 2 : 60분이후
	// 3 : 120분이후
	private String[] timeStr;
	
	private String[] timeSpinnerStr; 
	
	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifisetup);

		wifiConfirmbtn 	= (Button)findViewById(R.id.wifiConfirmbutton);
		wificancelbtn 	= (Button)findViewById(R.id.wifiCancelbutton);
		
		// Index-aligned with timeSpinnerStr: on-screen position i stands for timeStr[i], and
		// setWiFiSetting hard-codes the same four strings, so all three must change together.
		timeStr = new String[] { "0" , "30" , "60" , "120"};
		timeSpinnerStr = new String[] {getResources().getString(R.string.NOW), getResources().getString(R.string.M30), getResources().getString(R.string.H1), getResources().getString(R.string.H2)};
		
		wifispinner 	= (Spinner)findViewById(R.id.wifi_spin);			
		ArrayAdapter<String> timeAdapter;
		timeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, timeSpinnerStr);
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
		wifispinner.setAdapter(timeAdapter);
		
		getWiFiSetting();
		
		wifiConfirmbtn.setOnClickListener(new View.OnClickListener()
		{
		@Override
			public void onClick(View v) {
				setWiFiSetting();	
				WiFiSetup.this.finish();
			}
		});
		
		wificancelbtn.setOnClickListener(new View.OnClickListener()
		{
		@Override
			public void onClick(View v) {
				WiFiSetup.this.finish();
			}
		});
		
	}
	
	public void getWiFiSetting(){
		try{
			wifisetupStr = wifisetup.getINI(wifiSection, wifiKey);
			// Trimmed because the reader can return the space after '=': " 60" trims to "60" and
			// selects position 2. An unmatched value, or any exception such as a null read, leaves
			// the default first item.
			if( wifisetupStr.trim().equals(timeStr[0])){
				wifispinner.setSelection(0);
			}else if( wifisetupStr.trim().equals(timeStr[1])){
				wifispinner.setSelection(1);
			}else if( wifisetupStr.trim().equals(timeStr[2])){
				wifispinner.setSelection(2);
			}else if( wifisetupStr.trim().equals(timeStr[3])){
				wifispinner.setSelection(3);
			}
		}catch(Exception e){}
		
	}
	
	public void setWiFiSetting(){
		try{
			int selecttimenum = wifispinner.getSelectedItemPosition();
			String wifistr = null;
			if(selecttimenum == 0){
				wifistr = "0";
			}
			if(selecttimenum == 1){
				wifistr = "30";
			}
			if(selecttimenum == 2){
				wifistr = "60";
			}
			if(selecttimenum == 3){
				wifistr = "120";
			}
			
			Log.i("ji","wifistr : " + wifistr );
			wifisetup.setINI(wifiSection, wifiKey, wifistr);
			// wifisetupStr holds what was read in onCreate, so this compares against the file as
			// it was when the screen opened; is_change is set here but never cleared.
			if(!wifistr.equals(wifisetupStr.trim())){
				OptionActivity.is_change = true;
			}
			// The save toast appears only outside the is_wifi_setup flow and only once something
			// has changed.
			if((!OptionActivity.is_wifi_setup)&&(OptionActivity.is_change)){
				Toast.makeText(WiFiSetup.this, getResources().getString(R.string.SAVE), Toast.LENGTH_SHORT).show();
			}
			
		}catch(Exception e){}
	}
}
