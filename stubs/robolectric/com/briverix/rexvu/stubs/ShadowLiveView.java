/*
 * Stand-in for LiveView's frame native (the maker's libRtspAndroid decoder), as a Robolectric
 * shadow that takes the pictures from NativeLive.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.liveviewer.LiveView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(LiveView.class)
public class ShadowLiveView extends ShadowActivity
{
	@Implementation
	protected int GetFrame(int ch, int[] argb)
	{
		return NativeLive.frame(ch, argb, LiveView.FRAME_WIDTH, LiveView.FRAME_HEIGHT);
	}
}
