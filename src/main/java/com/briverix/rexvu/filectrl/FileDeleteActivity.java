/*
 * Shows the file names passed in the intent as a multi-select list and deletes chosen files, or
 * all of them, from disk after a confirmation dialog. FOLDER_PATH and IS_SDCARD decide how each
 * file path is built, and the flag also sets the title. list_item is the adapter's backing list,
 * so removing from it and then calling notifyDataSetChanged updates the rows. Checked state lives
 * in the ListView's choice state, and each row copies it when drawn.
 */
package com.briverix.rexvu.filectrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class FileDeleteActivity extends Activity
{

	Button btn_select_delete, btn_all_delete;

	private ListView list_file;
	private ArrayList<LocalFileInfo> list_item;
	private LocalPlayAdapter list_adapter;
	private String folder_path;
	private SetupXMLManager setupXMLManager;
	private ArrayList<String> arr_file;
	private boolean is_sdcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.fildeleteactivity);

		setupXMLManager = new SetupXMLManager(this);

		arr_file = getIntent().getStringArrayListExtra("FILE_NAME");
		folder_path = getIntent().getStringExtra("FOLDER_PATH");
		is_sdcard = getIntent().getBooleanExtra("IS_SDCARD", false);

		if (is_sdcard)
			setTitle(getResources().getString(R.string.SD_CARD));
		else
			setTitle(getResources().getString(R.string.MY_FOLDER_PATH));

		btn_all_delete = (Button) findViewById(R.id.btn_all_delete);
		btn_all_delete.setOnClickListener(onClickAllDelete);
		btn_select_delete = (Button) findViewById(R.id.btn_select_delete);
		btn_select_delete.setOnClickListener(onClickSelectDelete);
		
		list_file = (ListView) findViewById(R.id.list_play);

		list_item = new ArrayList<LocalFileInfo>();
		// The adapter keeps list_item as its storage, so add and clear on the adapter change
		// list_item too. Direct edits to list_item show up after notifyDataSetChanged.
		list_adapter = new LocalPlayAdapter(this, list_item);
		list_file.setAdapter(list_adapter);
		list_file.setItemsCanFocus(false);
		// Multiple choice lets the ListView track which rows are checked; the row checkboxes only
		// display that state.
		list_file.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list_file.setOnItemClickListener(onItemClick);

		LocalFileInfo info;
		
		
		for(String str : arr_file)
		{
			// Only names are passed in, so each entry starts with no thumbnail and a size of "0".
			info = new LocalFileInfo(null, str, "0");
			list_adapter.add(info);
		}
		super.onCreate(savedInstanceState);
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		// A tap toggles the row's checked state in the ListView, and the redraw makes getView copy
		// that state into the row's checkbox.
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

			list_adapter.notifyDataSetChanged();
		}
	};

	public View.OnClickListener onClickAllDelete = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty list shows NOT_DELETE instead of a confirmation.
			if(list_item.size() <= 0)
				alert(R.string.NOT_DELETE);
			else
				deleteAllDialog();
		}
	};
	
	public View.OnClickListener onClickSelectDelete = new View.OnClickListener() {

		public void onClick(View v) 
		{
			// ArrayAdapter returns an item's position as its id, and deleteDialog uses these ids
			// as row positions.
			long[] check_item_idx = list_file.getCheckItemIds();
			
			// An empty list is checked before an empty selection, so NOT_DELETE wins over NO_ITEM.
			if(list_item.size() <= 0)
				alert(R.string.NOT_DELETE);
			else if (check_item_idx.length <= 0)
				alert(R.string.NO_ITEM);
			else
				deleteDialog(check_item_idx);
		}
	};
	/**
	 * Shows a one-button dialog with the given string; the null listener means OK only dismisses
	 * it.
	 */
	public void alert(int str_id)
	{
		new AlertDialog.Builder(this)
		.setIcon(Utils.getIcon())
		.setTitle(Utils.GetAppName(this))
		.setMessage(getResources().getText(str_id))
		.setNeutralButton(getResources().getString(R.string.OK), null)			
		.show();
	}
	
	public void deleteDialog(final long[] item_idx)
	{
		new AlertDialog.Builder(this)
		.setIcon(Utils.getIcon())
		.setTitle(Utils.GetAppName(this))
		.setMessage(R.string.SEL_DELETE_MSG)
		.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				ArrayList<LocalFileInfo> list_copy = (ArrayList<LocalFileInfo>) list_item.clone();
			
				/**
				 * 순선대로 지우면 삭제가 되면서 뒤에 있던 항목의 위치가 변경되기 때문에
				 * 이를 방지하기 위해 뒤에서 부터 삭제한다.
				 */
				for (int i = item_idx.length - 1; i >= 0; i--) {
					
					// With ids 1 and 3, row 3 is removed first, so position 1 still names the
					// chosen file when its turn comes.
					int idx = (int)item_idx[i];						
					LocalFileInfo info = list_item.get(idx);
					
					// This uses the same path rule as DrawThumb: folder/name, or for the SD card
					// folder + parseFTPPath(name) + name.
					String path = folder_path + "/" + info.getFileName();
					
					if (is_sdcard)
						path = folder_path + SDCardReader.parseFTPPath(info.getFileName()) + info.getFileName();
					
					File file = new File(path);
					file.delete();
					// The check is cleared before removal, so the row that moves into this
					// position does not inherit the checked mark.
					list_file.setItemChecked(idx, false);
					list_item.remove(idx);
				}
				// The list is redrawn once, after all removals are done.
				list_adapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}
	
	public void deleteAllDialog()
	{
		new AlertDialog.Builder(this)
		.setIcon(Utils.getIcon())
		.setTitle(Utils.GetAppName(this))
		.setMessage(R.string.ALL_DELETE_MSG)
		.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				// Every file is deleted before the list is emptied; the adapter's clear then acts
				// on the same, already empty list.
				for(LocalFileInfo info : list_item)
				{
					String path = folder_path + "/" + info.getFileName();
					if (is_sdcard)
						path = folder_path + SDCardReader.parseFTPPath(info.getFileName()) + info.getFileName();
					File file = new File(path);
					file.delete();
				}
				list_item.clear();
				list_adapter.clear();
				list_adapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{

			}
		})
		.show();
	}
	
	/**
	 * Inflates filedeleteactivity_item rows that show each entry's name beside a checkbox
	 * mirroring the ListView's checked state.
	 */
	private class LocalPlayAdapter extends ArrayAdapter<LocalFileInfo> 
	{
		private LayoutInflater mInflater;

		public LocalPlayAdapter(Context context,ArrayList<LocalFileInfo> objects) 
		{
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View v, ViewGroup parent) 
		{

			View view;
			Log.i("ftp", "getView pos: " + position);
			// A recycled row is reused as it is, so every field it shows is set again below.
			if (v == null) 
			{
				view = mInflater.inflate(R.layout.filedeleteactivity_item, null);
			} 
			else 
			{
				view = v;
			}
			LocalFileInfo data = getItem(position);
			if (!data.equals("")) {

				CheckBox ck = (CheckBox) view.findViewById(R.id.id_check);
				TextView tv = (TextView) view.findViewById(R.id.file_name);
				Float f_size = Float.parseFloat(data.getFileSize())/1024 /1024;
				f_size = (float)Math.round(f_size*100)/100;
				String str_size = null;
				if (f_size < 1)
				{
					f_size = Float.parseFloat(data.getFileSize())/1024;
					f_size = (float)Math.round(f_size*100)/100;
					str_size =f_size + "KB";
				}
				else
				{
					str_size = f_size + "MB";
				}
				// The checkbox ignores taps so they reach the row and go through the ListView's
				// choice handling.
				ck.setClickable(false);
				ck.setChecked(((ListView) parent).isItemChecked(position));
				tv.setText(data.getFileName());
			}

			return view;
		}
	}
}
