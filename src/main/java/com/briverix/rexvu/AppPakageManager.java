package com.briverix.rexvu;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package name and version code, as the PackageManager reports them.
 */
public class AppPakageManager
{
	private Context context;

	public AppPakageManager(Context context)
	{
		this.context = context;
	}

	public String getPackageName()
	{
		return context.getPackageName();
	}

	/** 0 when the package manager does not know this package. */
	public int getVersionCode()
	{
		try
		{
			return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}
}
