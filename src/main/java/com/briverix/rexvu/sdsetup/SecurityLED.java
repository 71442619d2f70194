/*
 * Shows an ON/OFF choice for the SECURITY key in the LED section of the shared setup file and
 * writes the choice back on confirm. onCreate preselects a radio button from the stored value only
 * when OptionActivity.optioniniFile exists. Confirm calls saveAudioSetup and then finish, and
 * cancel just finishes. A UsbBroadcast receiver for media eject and mount events is registered in
 * onResume and removed in onPause.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.util.UsbBroadcast;

public class SecurityLED extends Activity {
	private Button secConfirmbtn;
	private Button secCancelbtn;
	private RadioGroup secRecbtn;
	private SetupFile setupSecurity = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);
	private String securityStr;
	private String securitySection="LED";
	private String securityKey="SECURITY";
	private UsbBroadcast securityBroad = new UsbBroadcast();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.securityled);
		
		// The radio group and the stored value are looked up only inside this block.
		if (OptionActivity.optioniniFile.exists()){
			 try{
				 secRecbtn = (RadioGroup)findViewById(R.id.sec_led);
				 securityStr= setupSecurity.getINI(securitySection, securityKey);
				 // After trimming, any stored value other than ON or OFF leaves the group with no
				 // selection.
				 if (securityStr.trim().equals("ON"))secRecbtn.check(R.id.sec_on);
				 else if (securityStr.trim().equals("OFF"))secRecbtn.check(R.id.sec_off);
			 }catch (Exception e) { e.printStackTrace(); }
		 }
		secConfirmbtn = (Button) findViewById(R.id.secConfirmbutton);	
		secConfirmbtn.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  saveAudioSetup();
				  finish();
			   } 
			 });
		secCancelbtn = (Button)findViewById(R.id.secCancelbutton);
		secCancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * Always writes the key: ON when sec_on is checked, and OFF for any other state, including no
	 * selection. is_change is set only when the written value differs from the trimmed value read
	 * in onCreate. The toast follows the same is_change and is_wifi_setup rule as the display
	 * screen.
	 */
	public void saveAudioSetup(){
		try {
			String str=null;
			if (secRecbtn.getCheckedRadioButtonId() == R.id.sec_on) {
					str= "ON";
					SetupFile audioFile=new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);
					audioFile.setINI(securitySection, securityKey, str);
			}
			else {
					str= "OFF";
					SetupFile audioFile=new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);
					audioFile.setINI(securitySection, securityKey, str);
			}
			
			
			if(str!= null && !securityStr.trim().equals(str)) OptionActivity.is_change= true;
			
			if(!OptionActivity.is_wifi_setup && OptionActivity.is_change ) Toast.makeText(SecurityLED.this, getResources().getString(R.string.SAVE) ,Toast.LENGTH_SHORT).show();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The file data scheme matches the URIs that media mount and eject broadcasts carry.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		
		filter.addDataScheme("file");
		registerReceiver(securityBroad, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(securityBroad);
	}
}
