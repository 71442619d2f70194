/*
 * Holds one list entry: a thumbnail, a file name and a size string. Only the thumbnail can change,
 * and DrawThumb sets it once it is built.
 */
package com.briverix.rexvu.filectrl;

import android.graphics.Bitmap;

public class LocalFileInfo
{
	private Bitmap file_img;
	private String file_name;
	private String file_size;
	
	public LocalFileInfo(Bitmap file_img, String file_name, String file_size){
		this.file_img 	= file_img;
		this.file_name 	= file_name;
		this.file_size	= file_size;
	}
	
	public void setFileImg(Bitmap bmp)
	{
		file_img = bmp;
	}
	
	public Bitmap getFileImg()
	{
		return file_img;
	}
	
	public String getFileName()
	{
		return file_name;
	}
	
	public String getFileSize()
	{
		return file_size;
	}
}
