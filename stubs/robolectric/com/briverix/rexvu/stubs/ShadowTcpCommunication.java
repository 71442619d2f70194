/*
 * Stand-in for TcpCommunication's natives (the maker's libRtspAndroid), as a Robolectric shadow
 * that hands the live session to NativeLive.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.net.TcpCommunication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TcpCommunication.class)
public class ShadowTcpCommunication
{
	@Implementation
	protected int setConnectInfo(String ip, int port, String id, String pw)
	{
		return NativeLive.setConnectInfo(ip, port, id, pw);
	}

	@Implementation
	protected int setSelectChannel(int idx, boolean set)
	{
		return NativeLive.setSelectChannel(idx, set);
	}

	@Implementation
	protected int startTcpComm(int mode, long mask)
	{
		return NativeLive.start(mode, mask);
	}

	@Implementation
	protected int stopTcpComm()
	{
		return NativeLive.stop();
	}
}
