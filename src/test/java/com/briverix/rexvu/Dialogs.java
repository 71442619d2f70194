package com.briverix.rexvu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The dialog a screen showed last, as a user reads and answers it. */
public final class Dialogs
{
	private Dialogs()
	{
	}

	public static Dialog latest()
	{
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the alert shown last. */
	public static String message()
	{
		return shadowOf((AlertDialog) latest()).getMessage().toString();
	}

	/** Presses a button of an alert and runs what the press posts. */
	public static void press(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Presses a button of the alert shown last. */
	public static void press(int which)
	{
		press((AlertDialog) latest(), which);
	}
}
