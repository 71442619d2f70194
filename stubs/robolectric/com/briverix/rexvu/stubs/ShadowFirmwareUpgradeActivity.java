/*
 * Stand-in for FirmwareUpgradeActivity's natives (the maker's libFTPAndroid), as a Robolectric
 * shadow that hands each call to NativeFtp.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.firmwareupgrade.FirmwareUpgradeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FirmwareUpgradeActivity.class)
public class ShadowFirmwareUpgradeActivity extends ShadowActivity
{
	@Implementation
	protected int jniInitFTP(String save, String file)
	{
		return NativeFtp.init(save, file);
	}

	@Implementation
	protected int jniUploadFirmware()
	{
		return NativeFtp.uploadFirmware();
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
