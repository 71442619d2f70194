/*
 * Shows the app's name and its version name, and leads to the support centre. The back button and
 * the help button share one click listener, which tells them apart by view id.
 */
package com.briverix.rexvu.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briverix.rexvu.R;
import com.briverix.rexvu.sdsetup.SupportCenter;
import com.briverix.rexvu.util.Utils;

/**
 * About the app: its name and version, and the way to the support centre.
 */
public class About_Activity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.titletextView)).setText(R.string.VER_Info);
		((TextView) findViewById(R.id.appname)).setText(Utils.GetAppName(this));
		// Stays empty when the package lookup fails, so the label then shows only the version word
		// and a space.
		String version = "";
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.appver)).setText(getString(R.string.VER) + " " + version);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		findViewById(R.id.help).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Help opens the support centre on top of this screen; any other clicked view, which here
		// is only the back button, closes this screen.
		if (v.getId() == R.id.help)
			startActivity(new Intent(this, SupportCenter.class));
		else
			finish();
	}
}
