package com.briverix.rexvu;

/**
 * Holds whether the app's device screens are running; the screens set and clear the flag.
 */
public class GCMIntentService
{
	public static boolean app_is_run = false;
}
