/*
 * Accepts only directories, so a listing returns folders and not files.
 */
package com.briverix.rexvu.filectrl;

import java.io.File;
import java.io.FileFilter;

public class FolderFilter implements FileFilter
{
	@Override
	public boolean accept(File pathname) 
	{
		return pathname.isDirectory();
	}

}
