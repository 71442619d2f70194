/*
 * Accepts only names ending in lowercase ".avi"; the match is case-sensitive.
 */
package com.briverix.rexvu.filectrl;

import java.io.File;
import java.io.FilenameFilter;

public class AVIFileFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(".avi");
	}
}
