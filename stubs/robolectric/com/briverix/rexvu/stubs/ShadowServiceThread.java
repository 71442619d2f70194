/*
 * Stand-in for ServiceThread's natives (the maker's libFTPAndroid), as a Robolectric shadow: the
 * watching link to the DVR and its G-sensor reading, handed to NativeFtp.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.emergency.ServiceThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceThread.class)
public class ShadowServiceThread
{
	@Implementation
	protected int jniInitFTP()
	{
		return NativeFtp.openLink();
	}

	@Implementation
	protected int jniUninitFTP()
	{
		return NativeFtp.closeLink();
	}

	@Implementation
	protected int jniStateOK()
	{
		return NativeFtp.stateOK();
	}

	@Implementation
	protected int jniGetGsensor(int[] gsensor)
	{
		return NativeFtp.gsensor(gsensor);
	}
}
