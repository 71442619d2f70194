/*
 * Lists the .avi files in the save folder from SetupXMLManager, each with a thumbnail, name and
 * size. It reuses the FTP file screen's layout with the date bar hidden. Each resume rereads the
 * folder and restarts DrawThumb over list_item, which pings h_update_image to redraw; pause stops
 * DrawThumb. A tap hands the file to any player for video/avi, and the options menu opens the
 * delete screen.
 */
package com.briverix.rexvu.localfileview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.filectrl.AVIFileFilter;
import com.briverix.rexvu.filectrl.DrawThumb;
import com.briverix.rexvu.filectrl.LocalFileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * My videos: the .avi recordings in the save folder with their thumbnails; a tap plays one, the
 * menu's delete entry opens LocalFileDeleteActivity.
 */
public class LocalFileListActivity extends Activity implements View.OnClickListener
{
	private SetupXMLManager setupXMLManager;
	private ArrayList<LocalFileInfo> list_item = new ArrayList<LocalFileInfo>();
	private LocalPlayAdapter list_adapter;
	private DrawThumb draw_thumb = new DrawThumb();

	/**
	 * Created on the main thread, so messages from the thumbnail work redraw the list there. The
	 * message content is never read.
	 */
	Handler h_update_image = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			list_adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ftpfilelistactivity);
		((TextView) findViewById(R.id.title_name)).setText(R.string.mainmenu_4);
		findViewById(R.id.sel_date_layout).setVisibility(View.GONE);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		findViewById(R.id.btn_title_menu).setOnClickListener(this);
		setupXMLManager = new SetupXMLManager(this);

		ListView list_file = (ListView) findViewById(R.id.list_play);
		list_adapter = new LocalPlayAdapter(this, list_item);
		list_file.setAdapter(list_adapter);
		list_file.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				// The path joins the save folder, read again at tap time, with the row's file
				// name.
				File file = new File(setupXMLManager.loadSavePath(), list_item.get(pos).getFileName());
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(file), "video/avi");
				startActivity(it);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadFile();
	}

	/** Lists the save folder's recordings again and restarts their thumbnails. */
	private void loadFile()
	{
		// The running thumbnail job is stopped before list_item is cleared, because it works over
		// that same list.
		draw_thumb.stop();
		list_item.clear();
		String path = setupXMLManager.loadSavePath();
		File[] files = new File(path).listFiles(new AVIFileFilter());
		// listFiles gives null when the folder is missing or unreadable, which leaves the list
		// empty.
		if (files != null)
		{
			// One blank bitmap is shared by every row until that row's thumbnail is drawn.
			Bitmap blank = BitmapFactory.decodeResource(getResources(), R.drawable.list_thumbnail_blank);
			for (File file : files)
				list_item.add(new LocalFileInfo(blank, file.getName(), String.valueOf(file.length())));
		}
		list_adapter.notifyDataSetChanged();
		draw_thumb.start(list_item, h_update_image, path, false);
	}

	@Override
	protected void onPause()
	{
		draw_thumb.stop();
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_title_menu)
			openOptionsMenu();
		else
			finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 1 is the id that onOptionsItemSelected checks for.
		menu.add(0, 1, 0, getResources().getString(R.string.DELETE));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == 1)
			startActivity(new Intent(this, LocalFileDeleteActivity.class));
		return super.onOptionsItemSelected(item);
	}

	private class LocalPlayAdapter extends ArrayAdapter<LocalFileInfo>
	{
		public LocalPlayAdapter(Context context, ArrayList<LocalFileInfo> object)
		{
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0, object);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when the list passes one in.
			View itemView = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.ftpfilelist_item, parent, false);
			LocalFileInfo data = getItem(position);
			// Converts bytes to megabytes; sizes under 1 MB are shown in KB, both rounded to two
			// decimals. For example, 1572864 bytes gives 1.5 and shows "1.5MB". 512000 bytes gives
			// 0.48828125 MB, times 1024 is 500, shown as "500.0KB".
			float mb = Float.parseFloat(data.getFileSize()) / 1024 / 1024;
			String size = mb < 1 ? Math.round(mb * 1024 * 100) / 100f + "KB" : Math.round(mb * 100) / 100f + "MB";
			((ImageView) itemView.findViewById(R.id.id_icon)).setImageBitmap(data.getFileImg());
			((TextView) itemView.findViewById(R.id.file_name)).setText(data.getFileName());
			((TextView) itemView.findViewById(R.id.file_size)).setText(size);
			return itemView;
		}
	}
}
