/*
 * Stand-in for the native side of RtspLibManager (the maker's libCpuabi and libRtspAndroid), as a
 * Robolectric shadow: the CPU reports NEON unless a run sets cpu_type below 1, so no non-NEON
 * library copy is made, and the decoder starts.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.RtspLibManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RtspLibManager.class)
public class ShadowRtspLibManager
{
	/** 1: a CPU with NEON. */
	public static int cpu_type = 1;

	@Implementation
	protected int getCPUType()
	{
		return cpu_type;
	}

	@Implementation
	protected int InitDecoder()
	{
		return 0;
	}
}
