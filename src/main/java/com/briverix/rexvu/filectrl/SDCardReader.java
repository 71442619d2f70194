package com.briverix.rexvu.filectrl;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import com.briverix.rexvu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the phone's removable storage that holds a DVR card (/blackbox and /setup) and lists the
 * recordings on it, which lie under /blackbox/YY/MM/DD/HH/ like on the DVR itself.
 */
public class SDCardReader
{
	private Context context;

	public SDCardReader(Context context)
	{
		this.context = context;
	}

	/** The first removable volume with the DVR's card layout, or null. */
	public StorageInfo findStorage()
	{
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : sm.getStorageVolumes())
		{
			File root = volume.getDirectory();
			if (!volume.isRemovable() || root == null)
				continue;
			if (new File(root, "blackbox").isDirectory() || new File(root, "setup").isDirectory())
			{
				String name = (root.getPath() + " " + volume.getDescription(context)).toLowerCase(Locale.ROOT);
				return new StorageInfo(root.getPath(), name.contains("usb") ? StorageInfo.TYPE_USB : StorageInfo.TYPE_SDCARD);
			}
		}
		return null;
	}

	/** The card's .avi recordings with their sizes, or null without a card. */
	public ArrayList<LocalFileInfo> readFile()
	{
		StorageInfo storage = findStorage();
		if (storage == null)
			return null;
		ArrayList<LocalFileInfo> files = new ArrayList<LocalFileInfo>();
		Bitmap blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_thumbnail_blank);
		addRecordings(new File(storage.getPath(), "blackbox"), 4, blank, files);
		return files;
	}

	/** Walks depth more folder levels (year, month, day, hour), then takes the .avi files. */
	private void addRecordings(File dir, int depth, Bitmap blank, ArrayList<LocalFileInfo> files)
	{
		if (depth > 0)
		{
			File[] folders = dir.listFiles(new FolderFilter());
			if (folders != null)
				for (File folder : folders)
					addRecordings(folder, depth - 1, blank, files);
			return;
		}
		File[] avis = dir.listFiles(new AVIFileFilter());
		if (avis != null)
			for (File avi : avis)
				files.add(new LocalFileInfo(blank, avi.getName(), String.valueOf(avi.length())));
	}

	/** "/blackbox/YY/MM/DD/HH/" of a recording named "YYYYMMDD_HHMMSS_...". */
	public static String parseFTPPath(String name)
	{
		return "/blackbox/" + name.substring(2, 4) + "/" + name.substring(4, 6) + "/" + name.substring(6, 8) + "/"
				+ name.substring(9, 11) + "/";
	}

	/** The media store's content URI of the video at path, or its file URI when the store lacks it. */
	public static String getVideoContentUriFromFilePath(Context context, String path)
	{
		Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor c = context.getContentResolver().query(videos, new String[] { MediaStore.Video.Media._ID },
				MediaStore.Video.Media.DATA + " = ?", new String[] { path }, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst())
					return ContentUris.withAppendedId(videos, c.getLong(0)).toString();
			}
			finally
			{
				c.close();
			}
		}
		return Uri.fromFile(new File(path)).toString();
	}
}
