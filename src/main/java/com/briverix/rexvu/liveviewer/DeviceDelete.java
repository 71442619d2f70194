/*
 * Lists the stored DVR names from DBHandler in a multiple-choice list. The button deletes each
 * ticked device by name, removes the Wi-Fi network of the same name through WiFiScan, and reloads
 * the list. The database handle opened in onCreate is closed in onDestroy.
 */
package com.briverix.rexvu.liveviewer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briverix.rexvu.DBHandler;
import com.briverix.rexvu.R;
import com.briverix.rexvu.ftpfileview.WiFiScan;

import java.util.ArrayList;

/**
 * The stored DVRs with check boxes; delete removes the checked ones with their saved networks.
 */
public class DeviceDelete extends Activity implements View.OnClickListener
{
	private DBHandler dbHandler;
	private WiFiScan wifi;
	private ListView list_device;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicedelete);
		dbHandler = DBHandler.open(this);
		wifi = new WiFiScan(this);
		list_device = (ListView) findViewById(R.id.listdelete);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names);
		list_device.setAdapter(adapter);
		list_device.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		loadDevice();
	}

	private void loadDevice()
	{
		names.clear();
		Cursor c = dbHandler.selectDevice();
		// The cursor from selectDevice is read as already placed on its first row, so the loop
		// reads before moving. The name is column 1, and an empty cursor adds nothing.
		for (boolean row = c.getCount() > 0; row; row = c.moveToNext())
			names.add(c.getString(1));
		c.close();
		// Ticks are kept by position, so they are cleared on reload. Otherwise a tick would stay
		// on whichever row moved into a deleted row's place.
		list_device.clearChoices();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		SparseBooleanArray checked = list_device.getCheckedItemPositions();
		for (int i = 0; i < names.size(); i++)
		{
			if (checked.get(i))
			{
				wifi.deleteSSID(names.get(i));
				dbHandler.deviceDeleteRow(names.get(i));
			}
		}
		loadDevice();
	}

	@Override
	protected void onDestroy()
	{
		dbHandler.close();
		super.onDestroy();
	}
}
