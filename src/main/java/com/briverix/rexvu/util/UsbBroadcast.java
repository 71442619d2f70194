package com.briverix.rexvu.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.sdsetup.OptionActivity;

/**
 * Media mount/eject receiver of the SD-card setup screens: when the card being edited is ejected,
 * it tells the user and closes the screen that registered it.
 */
public class UsbBroadcast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Uri data = intent.getData();
		if (!Intent.ACTION_MEDIA_EJECT.equals(intent.getAction()) || data == null || OptionActivity.is_wifi_setup
				|| OptionActivity.SDpath == null || !OptionActivity.SDpath.startsWith(data.getPath()))
			return;
		Toast.makeText(context, R.string.SDCARD_UNMOUNT, Toast.LENGTH_LONG).show();
		if (context instanceof Activity)
			((Activity) context).finish();
	}
}
