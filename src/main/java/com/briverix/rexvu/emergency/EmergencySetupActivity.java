/*
 * Opens the screens that set the shock level, the text number and the user details, and keeps the
 * watching switch in step with EmergencyXMLManager. Turning watching on needs the first text
 * number, the car number and the user name to be non-blank. It then stores the selected DVR and
 * broadcasts a start. Turning it off always stores the setting and broadcasts a stop.
 */
package com.briverix.rexvu.emergency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briverix.rexvu.R;
import com.briverix.rexvu.liveviewer.SelectedDeviceInfor;
import com.briverix.rexvu.util.Define;
import com.briverix.rexvu.util.Utils;

/**
 * Emergency setup of the selected DVR: opens the shock level, text number and user info screens,
 * and turns watching on or off; MenuList starts or stops EmergencyService on the broadcast.
 */
public class EmergencySetupActivity extends Activity implements View.OnClickListener
{
	private EmergencyXMLManager xmlManager;
	private CompoundButton e_alarm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.emergencysetupactivity);
		((TextView) findViewById(R.id.title_name)).setText(R.string.EMERGENCY_SETUP);
		xmlManager = new EmergencyXMLManager(this);
		e_alarm = (CompoundButton) findViewById(R.id.e_alarm);
		e_alarm.setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		findViewById(R.id.emergencysetup_shock_info).setOnClickListener(this);
		findViewById(R.id.emergencysetup_text_message).setOnClickListener(this);
		findViewById(R.id.emergencysetup_car_info).setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set from storage on each resume, so a changed or refused setting shows correctly when
		// the user comes back here.
		e_alarm.setChecked(xmlManager.loadEmergencyOn());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.emergencysetup_shock_info:
			startActivity(new Intent(this, ShockSetupActivity.class));
			break;
		case R.id.emergencysetup_text_message:
			startActivity(new Intent(this, TextMessageSetupActivity.class));
			break;
		case R.id.emergencysetup_car_info:
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		case R.id.e_alarm:
			setWatching(e_alarm.isChecked());
			break;
		// The back button, and any other clicked view without its own case, closes the screen.
		default:
			finish();
			break;
		}
	}

	/** Stores watching on or off and tells MenuList; on is refused while a needed entry is blank. */
	private void setWatching(boolean on)
	{
		int blank = 0;
		// Checked in the order number, car, name, so only the first blank entry is reported.
		// Turning watching off skips all three checks.
		if (on && xmlManager.loadTextNumber1().trim().length() == 0)
			blank = R.string.BLANK_NUMBER;
		else if (on && xmlManager.loadCarNumber().trim().length() == 0)
			blank = R.string.BLANK_CAR;
		else if (on && xmlManager.loadUserName().trim().length() == 0)
			blank = R.string.BLANK_NAME;
		if (blank != 0)
		{
			// The switch already flipped on when it was tapped, so it is set back off to match the
			// stored setting, which is left unchanged.
			e_alarm.setChecked(false);
			new AlertDialog.Builder(this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(this)).setMessage(blank)
					.setNeutralButton(R.string.OK, null).show();
			return;
		}
		xmlManager.saveEmergencyOn(on);
		if (on)
			xmlManager.saveDevice(SelectedDeviceInfor.device);
		// Limited to this app's package, so only the app's own receivers get the start or stop.
		sendBroadcast(new Intent(on ? Define.EMERGENCY_RECEIVER_START : Define.EMERGENCY_RECEIVER_STOP)
				.setPackage(getPackageName()));
	}
}
