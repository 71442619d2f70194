package com.briverix.rexvu.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.briverix.rexvu.R;

import java.io.File;

/**
 * Helpers shared by the screens: the app's icon and name for dialogs, dp to pixel conversion, one
 * current progress dialog, and removal of a folder with everything in it.
 */
public class Utils
{
	private static ProgressDialog current_progress = null;

	public static int getIcon()
	{
		return R.drawable.icon;
	}

	public static String GetAppName(Context context)
	{
		return context.getString(R.string.app_name);
	}

	public static int DpiToPixel(Context context, int dp)
	{
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void ShowSimpleProgressDialog(Context context, String msg, boolean cancelable)
	{
		current_progress = new ProgressDialog(context);
		current_progress.setTitle(GetAppName(context));
		current_progress.setMessage(msg);
		current_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		current_progress.setCancelable(cancelable);
		current_progress.show();
	}

	public static void DismissCurrentProgressDialog()
	{
		if (current_progress != null)
		{
			if (current_progress.isShowing())
				current_progress.dismiss();
			current_progress = null;
		}
	}

	/**
	 * Deletes the folder and everything below it; returns false when something could not be
	 * deleted.
	 */
	public static boolean deleteFolder(Context context, File folder)
	{
		File[] children = folder.listFiles();
		if (children != null)
		{
			for (File child : children)
				deleteFolder(context, child);
		}
		return folder.delete();
	}
}
