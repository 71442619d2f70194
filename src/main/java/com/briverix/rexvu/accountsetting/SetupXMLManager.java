package com.briverix.rexvu.accountsetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The app's settings, kept in SharedPreferences: the save folder for downloads, setup.ini copies
 * and screenshots. Subclasses read and write their own keys through pref and prefEdit.
 */
public class SetupXMLManager
{
	public static final String PREF_NAME = "RexVuSetup";
	public static final String KEY_SAVE_PATH = "SAVE_PATH";
	public static final String DEFAULT_FOLDER = "RexVu";

	protected SharedPreferences pref;
	protected SharedPreferences.Editor prefEdit;

	public SetupXMLManager(Context context)
	{
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		prefEdit = pref.edit();
	}

	public static String getDefaultSavePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DEFAULT_FOLDER;
	}

	public String loadSavePath()
	{
		return pref.getString(KEY_SAVE_PATH, getDefaultSavePath());
	}

	public boolean saveSavePath(String path)
	{
		prefEdit.putString(KEY_SAVE_PATH, path);
		return prefEdit.commit();
	}
}
