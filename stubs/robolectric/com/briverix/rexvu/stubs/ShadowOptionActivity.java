/*
 * Stand-in for OptionActivity's natives (the maker's libFTPAndroid), as a Robolectric shadow that
 * hands each call to NativeFtp.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.sdsetup.OptionActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Routes OptionActivity's native FTP calls to NativeFtp, except jniUninitFTP, which returns 0
 * without calling it.
 */
@Implements(OptionActivity.class)
public class ShadowOptionActivity extends ShadowActivity
{
	@Implementation
	protected int jniInitFTP(String savePath, String iniName)
	{
		return NativeFtp.init(savePath, iniName);
	}

	@Implementation
	protected int jniDownSetupINI(int onOff)
	{
		return NativeFtp.downSetupIni(onOff);
	}

	@Implementation
	protected int jniSetTime(long seconds)
	{
		return NativeFtp.setTime(seconds);
	}

	@Implementation
	protected int jniGetState()
	{
		return NativeFtp.getState();
	}

	@Implementation
	protected int jniStateOK()
	{
		return NativeFtp.stateOK();
	}

	@Implementation
	protected int jniUninitFTP()
	{
		return 0;
	}
}
