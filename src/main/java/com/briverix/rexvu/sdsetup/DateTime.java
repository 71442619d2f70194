package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.briverix.rexvu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Picks the time zone of the DVR's clock, the phone's by default. Confirm sets offset, in seconds
 * east of GMT, and returns RESULT_OK; cancel returns no result.
 */
public class DateTime extends Activity implements View.OnClickListener
{
	/** Seconds east of GMT that OptionActivity adds to the GMT time it sends. */
	public static int offset = 0;

	private Spinner time_setting;
	private ArrayList<Integer> offsets = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datetime);

		int phone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		offsets.add(phone);
		for (String id : TimeZone.getAvailableIDs())
		{
			int seconds = TimeZone.getTimeZone(id).getRawOffset() / 1000;
			if (!offsets.contains(seconds))
				offsets.add(seconds);
		}
		Collections.sort(offsets);
		ArrayList<String> names = new ArrayList<String>();
		for (int seconds : offsets)
			names.add(zoneName(seconds));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.datetime_spinnertitle, R.id.spinnerTitle, names);
		adapter.setDropDownViewResource(R.layout.datetime_spinnerlist);
		time_setting = (Spinner) findViewById(R.id.time_setting);
		time_setting.setAdapter(adapter);
		time_setting.setSelection(offsets.indexOf(phone));

		((Button) findViewById(R.id.dateConfirmbutton)).setOnClickListener(this);
		((Button) findViewById(R.id.dateCancelbutton)).setOnClickListener(this);
	}

	/** "GMT+09:00" for 32400 seconds. */
	static String zoneName(int seconds)
	{
		int minutes = Math.abs(seconds) / 60;
		return String.format(Locale.ROOT, "GMT%c%02d:%02d", seconds < 0 ? '-' : '+', minutes / 60, minutes % 60);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dateConfirmbutton)
		{
			offset = offsets.get(time_setting.getSelectedItemPosition());
			setResult(RESULT_OK);
		}
		finish();
	}
}
