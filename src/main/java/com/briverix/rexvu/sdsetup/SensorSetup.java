/*
 * Edits shock sensitivity for driving and for parking, plus a motion threshold, through three seek
 * bars that run from 0 to 5, and stores them in the GSENSOR and MOTION sections of the shared
 * setup file. When OptionActivity.optioniniFile exists, onCreate finds the bars and labels and
 * calls setInitStateBar, which turns the stored values into bar positions. onProgressChanged keeps
 * each label in step with its bar. Confirm runs saveSensorSetup, which turns the positions back
 * into stored strings, writes them, flags any change and then finishes.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.util.UsbBroadcast;

public class SensorSetup extends Activity implements SeekBar.OnSeekBarChangeListener {
	private SeekBar drive_up_down;
	private SeekBar parking_up_down;
	private SeekBar motion_Sensor;
	private TextView drive_ud_txt;
	private TextView parking_ud_txt;
	private TextView parking_ms_txt;
	private Button sensorConfirmbtn;
	private Button sensorCancelbtn;
	private String drive_x_Str;
	private String park_x_Str;
	private String thresholdStr;
	private SetupFile setupSensor = new SetupFile(OptionActivity.mSDpath,OptionActivity.fileName);
	private String sensorSection="GSENSOR";
	private String parking_x_Key="PARKING_X", parking_y_Key="PARKING_Y", parking_z_Key="PARKING_Z";
	private String driving_x_Key="DRIVING_X", driving_y_Key="DRIVING_Y", driving_z_Key="DRIVING_Z";
	private String motionSection="MOTION";
	private String motionKey="THRESHOLD";
	private UsbBroadcast sensorBroad = new UsbBroadcast();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensorsetup_rexvu);
		
		if (OptionActivity.optioniniFile.exists()){
			 try{
				 drive_up_down = (SeekBar)findViewById(R.id.drive_ud);
				 parking_up_down = (SeekBar)findViewById(R.id.parking_ud);
				 motion_Sensor = (SeekBar)findViewById(R.id.motion_sensor); 
				 // The listeners are attached and the label views found before setInitStateBar
				 // runs, so its setProgress calls can update the labels through onProgressChanged.
				 drive_up_down.setOnSeekBarChangeListener(this);
				 parking_up_down.setOnSeekBarChangeListener(this);
				 motion_Sensor.setOnSeekBarChangeListener(this);
				
				 drive_ud_txt=(TextView) findViewById(R.id.drive_up_down_txt);
				 parking_ud_txt=(TextView) findViewById(R.id.parking_up_down_txt);
				 parking_ms_txt=(TextView) findViewById(R.id.parking_motion_sensor_txt);
	
				 setInitStateBar();
			 } catch (Exception e) { e.printStackTrace();}
		 }
		sensorConfirmbtn = (Button) findViewById(R.id.sensorConfirmbutton);	
		sensorConfirmbtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			saveSensorSetup();
			finish();
			
		   } 
		 });
		sensorCancelbtn = (Button) findViewById(R.id.sensorCancelbutton);	
		sensorCancelbtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			finish();			 
		   } 
		 });
	}
	
	/**
	 * Writes all seven keys on every save, whether or not a value changed; the comparisons only
	 * decide is_change. The driving value goes to DRIVING_X, _Y and _Z alike and the parking value
	 * to the three PARKING keys, but only the X keys are compared with what was read.
	 */
	public void saveSensorSetup() {
		try {
			SetupFile setupSensorFile = new SetupFile(OptionActivity.mSDpath,OptionActivity.fileName);
			
			String driveStr= getSaveSensor(drive_up_down.getProgress());
			if( !driveStr.equals(drive_x_Str.trim()) ) OptionActivity.is_change= true;
			
			setupSensorFile.setINI(sensorSection, driving_x_Key, driveStr);
			setupSensorFile.setINI(sensorSection, driving_y_Key, driveStr);
			setupSensorFile.setINI(sensorSection, driving_z_Key, driveStr);
			
			String parkStr=getSaveSensor(parking_up_down.getProgress());
			if( !parkStr.equals(park_x_Str.trim()) ) OptionActivity.is_change= true;
			
			setupSensorFile.setINI(sensorSection, parking_x_Key, parkStr);
			setupSensorFile.setINI(sensorSection, parking_y_Key, parkStr);
			setupSensorFile.setINI(sensorSection, parking_z_Key, parkStr);
			
			Log.i("===================", driveStr );
			Log.i("===================", parkStr );
			
			String motionValue= getInitMotionSensor(motion_Sensor.getProgress()).trim();
			Log.i("===================", motionValue );
			setupSensorFile.setINI(motionSection, motionKey, motionValue);
			
			if (!motionValue.equals(thresholdStr.trim()) ) OptionActivity.is_change= true;
			
			if(!OptionActivity.is_wifi_setup && OptionActivity.is_change ) Toast.makeText(SensorSetup.this, getResources().getString(R.string.SAVE) ,Toast.LENGTH_SHORT).show();
		}catch (Exception e) { e.printStackTrace(); }
	}
	
	public void setInitStateBar(){
		
		// Only the X keys are read, so differing stored Y or Z values do not show on the bars and
		// are replaced on save.
		park_x_Str=setupSensor.getINI(sensorSection, parking_x_Key);
		drive_x_Str=setupSensor.getINI(sensorSection, driving_x_Key);
		thresholdStr=setupSensor.getINI(motionSection, motionKey);
		
		// A missing or non-numeric value throws here, and onCreate's catch swallows it, so the
		// rest of this method, including setting the bar ranges, is skipped.
		int drive_x_Int = Integer.parseInt(drive_x_Str.trim());

		int park_x_Int = Integer.parseInt(park_x_Str.trim());
		
		int dPos=getShockSensorPosition(drive_x_Int);

		int pPos=getShockSensorPosition(park_x_Int);

		// The 0 to 5 range matches the six positions in the mapping methods below.
		drive_up_down.setMax(5);
		drive_up_down.setProgress(dPos);
		
		parking_up_down.setMax(5);
		parking_up_down.setProgress(pPos);
		
		motion_Sensor.setMax(5);
		// An unknown threshold falls back to position 3. Saving without touching the bar then
		// writes NORMAL and sets is_change.
		if(thresholdStr.trim().equals("OFF")) 				motion_Sensor.setProgress(0);
		else if(thresholdStr.trim().equals("LOW"))			motion_Sensor.setProgress(1);
		else if(thresholdStr.trim().equals("LOW1"))			motion_Sensor.setProgress(2);
		else if(thresholdStr.trim().equals("NORMAL"))		motion_Sensor.setProgress(3);
		else if(thresholdStr.trim().equals("NORMAL1"))		motion_Sensor.setProgress(4);
		else if(thresholdStr.trim().equals("HIGH"))			motion_Sensor.setProgress(5);
		else 												motion_Sensor.setProgress(3);
		
		// Set directly because setProgress only calls onProgressChanged when the position changes,
		// so a bar that stays at 0 would otherwise keep its layout text.
		drive_ud_txt.setText(getSensorTextValue(drive_up_down.getProgress()));
		 parking_ud_txt.setText(getSensorTextValue(parking_up_down.getProgress()));	
		 parking_ms_txt.setText(getSensorTextValue(motion_Sensor.getProgress()));
	}
	
	// Maps a seek bar position to the shock sensor value stored in the setup file
	private String getSaveSensor(int sensor){
		String returnValue;
		  // Higher positions store smaller numbers: position 1 stores 9, 2 stores 7, 4 stores 3, 5
		  // stores 1 and 0 stores 0. Position 3 and any out-of-range position fall to the default
		  // and store 5.
		  switch(sensor){
			  case 0:	  returnValue="0";					break;
			  case 1: 	  returnValue="9";      			break;
			  case 2: 	  returnValue="7";      			break;
			  case 4: 	  returnValue="3";      			break;
			  case 5: 	  returnValue="1";      			break;
			  default:	  returnValue="5";          	}
		  return returnValue;
	  }
	
	// Maps a stored shock sensor value back to its seek bar position
	private int getShockSensorPosition(int shockValue){
		  int returnValue;
		  // Reverse of getSaveSensor: 9 gives position 1, 7 gives 2, 3 gives 4, 1 gives 5 and 0
		  // gives 0. A 5 or any other number gives 3, so a stored 2 shows as position 3, is saved
		  // back as 5 and counts as a change.
		  switch(shockValue){
			  case 0:	  returnValue=0; break;
			  case 1: 	  returnValue=5; break;
			  case 7: 	  returnValue=2; break;
			  case 3: 	  returnValue=4; break;
			  case 9: 	  returnValue=1; break;
			  default:	  returnValue=3;    }
		  return returnValue;
	  }
	
	/**
	 * The label is the position number, except position 0, which shows the NOT_USE string. The
	 * motion bar uses these same labels, not its threshold names.
	 */
	private String getSensorTextValue(int pos){
		String returnValue;
		if(pos==0)				returnValue=getResources().getString(R.string.NOT_USE);
		else if(pos==1)			returnValue="1";
		else if(pos==2)			returnValue="2";
		else if(pos==3)			returnValue="3";
		else if(pos==4)			returnValue="4";
		else if(pos==5)			returnValue="5";
		else 					returnValue="3";
		return returnValue;
	}
	
	/**
	 * Reverse of the threshold chain in setInitStateBar. Out-of-range positions give NORMAL.
	 */
	public String getInitMotionSensor(int pos){
		String motionStr;
		if(pos==0)				motionStr="OFF";
		else if(pos==1)			motionStr="LOW";
		else if(pos==2)			motionStr="LOW1";
		else if(pos==3)			motionStr="NORMAL";
		else if(pos==4)			motionStr="NORMAL1";
		else if(pos==5)			motionStr="HIGH";
		else					motionStr="NORMAL";
		return motionStr;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Chooses by view id so one listener serves all three bars, and each bar updates only its
		// own label.
		switch(seekBar.getId()){
		 case R.id.drive_ud : 	 drive_ud_txt.setText(getSensorTextValue(progress));		 		break;
		 case R.id.parking_ud :  parking_ud_txt.setText(getSensorTextValue(progress));		 		break;
		 case R.id.motion_sensor : parking_ms_txt.setText(getSensorTextValue(progress));	 		break;
		 default:  break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Active only between onResume and onPause, and matches media eject and mount broadcasts
		// that carry file URIs.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		
		filter.addDataScheme("file");
		registerReceiver(sensorBroad, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(sensorBroad);
	}
}
