/*
 * Shows the folder where the app saves files and lets the user change it, through SetupXMLManager,
 * which keeps it in shared preferences. One dialog takes a typed path and another puts back the
 * default. Both end in changeSavePath, which makes the folder before storing it. The SD-card item
 * opens OptionActivity.
 */
package com.briverix.rexvu.accountsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.sdsetup.OptionActivity;
import com.briverix.rexvu.util.Utils;

import java.io.File;

/**
 * Settings: shows the save folder, changes it or puts back the default, and opens the SD-card
 * setup.
 */
public class AccountSetting extends Activity implements View.OnClickListener
{
	private SetupXMLManager xmlManager;
	private TextView tv_save_path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.accountsetting);
		((TextView) findViewById(R.id.titletextView)).setText(R.string.mainmenu_6);
		xmlManager = new SetupXMLManager(this);
		tv_save_path = (TextView) findViewById(R.id.save_path_change);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		findViewById(R.id.layout_editpath).setOnClickListener(this);
		findViewById(R.id.layout_defaultpath).setOnClickListener(this);
		findViewById(R.id.sdcard_setup).setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloaded here rather than only in onCreate, so the label also shows a path that was
		// changed while this screen was hidden.
		tv_save_path.setText(xmlManager.loadSavePath());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.layout_editpath:
			View edit = getLayoutInflater().inflate(R.layout.savepath, null);
			((TextView) edit.findViewById(R.id.savePathtxt)).setText(xmlManager.loadSavePath());
			final EditText edt_path = (EditText) edit.findViewById(R.id.savePathedit);
			// The field starts at the current path. The typed text is trimmed before use, so an
			// entry of only spaces becomes empty and is refused.
			edt_path.setText(xmlManager.loadSavePath());
			new AlertDialog.Builder(this).setIcon(Utils.getIcon()).setTitle(R.string.CHANGE_FOLDER_PATH).setView(edit)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							changeSavePath(edt_path.getText().toString().trim(), R.string.CHANGE_FOLDER_PATH_S);
						}
					}).setNegativeButton(R.string.CANCEL, null).show();
			break;
		case R.id.layout_defaultpath:
			View dflt = getLayoutInflater().inflate(R.layout.pathdefault, null);
			((TextView) dflt.findViewById(R.id.defaulpath)).setText(SetupXMLManager.getDefaultSavePath());
			new AlertDialog.Builder(this).setIcon(Utils.getIcon()).setTitle(R.string.FOLDER_PATH_DEFAULT).setView(dflt)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// The default is worked out again from external storage when OK is
							// pressed, and it goes through the same folder check as a typed path.
							changeSavePath(SetupXMLManager.getDefaultSavePath(), R.string.FOLDER_PATH_DEFAULT_S);
						}
					}).setNegativeButton(R.string.CANCEL, null).show();
			break;
		case R.id.sdcard_setup:
			// A static field keeps whatever an earlier caller set, so it is cleared right before
			// the start.
			OptionActivity.is_wifi_setup = false;
			startActivity(new Intent(this, OptionActivity.class));
			break;
		}
	}

	/** Creates the folder and stores it as the save folder; a folder that can't be made is refused. */
	private void changeSavePath(String path, int done_msg)
	{
		File dir = new File(path);
		// An empty path is refused before the file system is touched. An existing folder passes
		// without calling mkdirs; otherwise mkdirs must create it along with any missing parents.
		// A path that names an existing plain file fails both tests.
		if (path.length() == 0 || !(dir.isDirectory() || dir.mkdirs()))
		{
			Toast.makeText(this, R.string.FAILED_SAVE, Toast.LENGTH_LONG).show();
			return;
		}
		// The absolute form is stored. The label is then refilled from the preferences, so it
		// shows what was actually kept.
		xmlManager.saveSavePath(dir.getAbsolutePath());
		tv_save_path.setText(xmlManager.loadSavePath());
		Toast.makeText(this, done_msg, Toast.LENGTH_SHORT).show();
	}
}
