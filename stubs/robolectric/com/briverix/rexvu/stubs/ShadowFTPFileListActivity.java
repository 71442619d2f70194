/*
 * Stand-in for FTPFileListActivity's natives (the maker's libAVIAndroid codec), as a Robolectric
 * shadow. The codec itself stays plain: a file that starts as an AVI counts as repaired, and a
 * channel's split output is a copy of the recording.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.ftpfileview.FTPFileListActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(FTPFileListActivity.class)
public class ShadowFTPFileListActivity extends ShadowActivity
{
	/** 1 for a file that starts as an AVI ("RIFF", size, "AVI "), else 0. */
	@Implementation
	protected int jniRepairAvi(String file_path)
	{
		byte[] head = new byte[12];
		try (InputStream in = new FileInputStream(file_path))
		{
			if (in.read(head) < head.length)
				return 0;
		}
		catch (IOException e)
		{
			return 0;
		}
		String text = new String(head, StandardCharsets.US_ASCII);
		return text.startsWith("RIFF") && text.endsWith("AVI ") ? 1 : 0;
	}

	/** Writes channel's output file out_name beside file_name: 1, or 0 when it can't. */
	@Implementation
	protected int jniSplitAvi(String dir_path, String file_name, String out_name, int channel)
	{
		try
		{
			Files.copy(new File(dir_path, file_name).toPath(), new File(dir_path, out_name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			return 1;
		}
		catch (IOException e)
		{
			return 0;
		}
	}
}
