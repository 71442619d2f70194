package com.briverix.rexvu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The first screen of a run spends seconds loading Android's classes, while the app's FTP worker
 * (ThxFTP) gives up after 3 s without an answer from its screen. Tests that open a screen running
 * one call this first, so that the first of them pays the loading before the worker starts.
 */
public final class Warm
{
	private static boolean done;

	private Warm()
	{
	}

	public static void up()
	{
		if (done)
			return;
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		ProgressDialog progress = new ProgressDialog(controller.get());
		progress.show();
		progress.dismiss();
		new AlertDialog.Builder(controller.get()).setMessage("").show().dismiss();
		controller.pause().stop().destroy();
		done = true;
	}
}
