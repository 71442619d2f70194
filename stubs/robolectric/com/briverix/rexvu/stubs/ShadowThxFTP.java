/*
 * Stand-in for ThxFTP's natives (the maker's libFTPAndroid), as a Robolectric shadow: ThxFTP talks
 * FTP itself, so the native side has nothing to set up or release.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.ftpfileview.ThxFTP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ThxFTP.class)
public class ShadowThxFTP
{
	@Implementation
	protected int jniInitFTP()
	{
		return 0;
	}

	@Implementation
	protected int jniUninitFTP()
	{
		return 0;
	}
}
