/*
 * Stand-in for StreamAudio's natives (the maker's libRtspAndroid), as a Robolectric shadow: the
 * live session's mu-law sound from NativeLive.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.util.StreamAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StreamAudio.class)
public class ShadowStreamAudio
{
	@Implementation
	protected int initAudioQueue()
	{
		return NativeLive.clearAudio();
	}

	@Implementation
	protected int GetAudio(byte[] buf)
	{
		return NativeLive.audio(buf);
	}

	@Implementation
	protected int uninitAudioQueue()
	{
		return NativeLive.clearAudio();
	}
}
