/*
 * Reads and writes the emergency settings in their own preferences file, kept apart from the app
 * settings. Each save commits at once through a fresh editor and returns whether the write
 * succeeded. Each load falls back to a default when its key is missing.
 */
package com.briverix.rexvu.emergency;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored emergency settings: the watched DVR, the shock level (1..5), watching on or off, the
 * text numbers, the car number and the user's name.
 */
public class EmergencyXMLManager
{
	public static final String PREF_NAME = "RexVuEmergency";
	private static final String KEY_DEVICE = "DEVICE";
	private static final String KEY_SHOCK = "SHOCK_LEVEL";
	private static final String KEY_ON = "EMERGENCY_ON";
	private static final String KEY_TEXT_NUMBER = "TEXT_NUMBER";
	private static final String KEY_CAR_NUMBER = "CAR_NUMBER";
	private static final String KEY_USER_NAME = "USER_NAME";
	/**
	 * Returned by loadShockInfo while no level has been stored; a stored level is returned as it
	 * is, without a range check.
	 */
	public static final int SHOCK_LEVEL_DEF = 5;

	private SharedPreferences pref;

	public EmergencyXMLManager(Context context)
	{
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String loadDevice()
	{
		// Text values default to an empty string, so callers can test for blank with trim and
		// length without a null check.
		return pref.getString(KEY_DEVICE, "");
	}

	public boolean saveDevice(String device)
	{
		return pref.edit().putString(KEY_DEVICE, device).commit();
	}

	public int loadShockInfo()
	{
		return pref.getInt(KEY_SHOCK, SHOCK_LEVEL_DEF);
	}

	public boolean saveShockInfo(int level)
	{
		return pref.edit().putInt(KEY_SHOCK, level).commit();
	}

	public boolean loadEmergencyOn()
	{
		return pref.getBoolean(KEY_ON, false);
	}

	public boolean saveEmergencyOn(boolean on)
	{
		return pref.edit().putBoolean(KEY_ON, on).commit();
	}

	private String loadTextNumber(int n)
	{
		// Numbered keys are built by joining the base key and the number, so number 1 is kept
		// under TEXT_NUMBER1.
		return pref.getString(KEY_TEXT_NUMBER + n, "");
	}

	public String loadTextNumber1() { return loadTextNumber(1); }
	public String loadTextNumber2() { return loadTextNumber(2); }
	public String loadTextNumber3() { return loadTextNumber(3); }
	public String loadTextNumber4() { return loadTextNumber(4); }
	public String loadTextNumber5() { return loadTextNumber(5); }

	/**
	 * Only the first number has a save method, and it writes the same key that loadTextNumber1
	 * reads.
	 */
	public boolean saveTextNumber1(String number)
	{
		return pref.edit().putString(KEY_TEXT_NUMBER + 1, number).commit();
	}

	public String loadCarNumber()
	{
		return pref.getString(KEY_CAR_NUMBER, "");
	}

	public boolean saveCarNumber(String number)
	{
		return pref.edit().putString(KEY_CAR_NUMBER, number).commit();
	}

	public String loadUserName()
	{
		return pref.getString(KEY_USER_NAME, "");
	}

	public boolean saveUserName(String name)
	{
		return pref.edit().putString(KEY_USER_NAME, name).commit();
	}
}
