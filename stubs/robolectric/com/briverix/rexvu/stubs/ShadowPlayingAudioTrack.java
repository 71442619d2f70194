/*
 * Stand-in completing the host's AudioTrack (Robolectric): 16-bit samples written to a track are
 * taken, as by a device's mixer, and kept so that a run can hear what was played, and counted per
 * track.
 */
package com.briverix.rexvu.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

@Implements(AudioTrack.class)
public class ShadowPlayingAudioTrack extends ShadowAudioTrack
{
	/** Every sample played so far. */
	public static final List<Short> played = new ArrayList<Short>();
	/** The samples this track has taken. */
	public volatile int taken = 0;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking)
	{
		synchronized (played)
		{
			for (int i = 0; i < sizeInShorts; i++)
				played.add(audioData[offsetInShorts + i]);
		}
		taken += sizeInShorts;
		return sizeInShorts;
	}
}
