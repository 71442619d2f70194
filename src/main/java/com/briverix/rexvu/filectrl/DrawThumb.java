/*
 * Builds micro video thumbnails on a worker thread and stores each one in its list entry. After
 * each success it sends empty message 0 to the handler so the list can redraw. start stops and
 * joins any earlier worker before taking a new list. stop clears the volatile flag, which ends the
 * loop before the next file.
 */
package com.briverix.rexvu.filectrl;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;

public class DrawThumb implements Runnable
{
	private Thread thread = null;
	private volatile boolean is_run = false;
	private ArrayList<LocalFileInfo> list_item;
	private Handler h_update_image;
	private String folder_path;
	private boolean is_sdcard = false;
	
	@Override
	public void run() 
	{
		LocalFileInfo info;
		int count = list_item.size();
		
		for(int i = 0; is_run && i < count; i++)
		{
			info = list_item.get(i);
			// SD-card files sit in a subfolder that SDCardReader.parseFTPPath derives from the
			// file name, so the path becomes folder + that part + name.
			String video_path = folder_path + "/" + info.getFileName();
			if (is_sdcard)
				video_path = folder_path + SDCardReader.parseFTPPath(info.getFileName()) + info.getFileName();
			Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(video_path, MediaStore.Video.Thumbnails.MICRO_KIND);
			
			// A null result leaves the entry's image unchanged and sends no message.
			if (bmThumbnail != null)
			{
				info.setFileImg(bmThumbnail);
				list_item.set(i, info);
				h_update_image.sendEmptyMessage(0);
			}
		}
	}
	
	public void start(ArrayList<LocalFileInfo> list_item, Handler h_update_image, String folder_path, boolean is_sdcard)
	{
		stop();
		this.list_item = list_item;
		this.h_update_image = h_update_image;
		this.folder_path = folder_path;
		this.is_sdcard = is_sdcard;
		is_run = true;
		thread = new Thread(this);
		thread.start();
	}
	
	public void stop()
	{
		if (thread != null)
		{
			is_run = false;

			try 
			{
				// join blocks the caller until the current thumbnail is done, so two workers never
				// write to the list at the same time.
				thread.join();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

			thread = null;
		}
	}
}
