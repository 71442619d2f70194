/*
 * Stand-in for the YouTube Android Player API's YouTubeIntents, which no package registry serves:
 * only the member the app calls. It is compiled with the app's main code.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents
{
	public static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	/** An intent that hands the video at videoUri to the YouTube app's upload screen. */
	public static Intent createUploadIntent(Context context, Uri videoUri)
	{
		return new Intent(Intent.ACTION_SEND).setType("video/*").setPackage(YOUTUBE_PACKAGE)
				.putExtra(Intent.EXTRA_STREAM, videoUri);
	}
}
