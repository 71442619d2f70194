/*
 * Wraps SoundPool to play short clips. One constructor prepares the camera shutter clip, and the
 * other prepares a Wi-Fi success or failure clip. Each play method uses only the pool that its
 * matching constructor created.
 */
package com.briverix.rexvu.liveviewer;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.briverix.rexvu.R;

public class SoundEffect {

	private SoundPool wifiSound;
	private SoundPool captureSound;
	private int captureSoundCurrent;
	private int wifiSoundCurrent;
	private Context context;
	
	
	public SoundEffect(Context c)
	{
		context = c;
		captureSound = new SoundPool (5, AudioManager.STREAM_MUSIC, 0);
		
		captureSoundCurrent = captureSound.load(c, R.raw.camera, 1);
	}
	
	public SoundEffect(Context c, boolean status)
	{
		wifiSound = new SoundPool (5, AudioManager.STREAM_MUSIC, 0);
		// status picks which clip is loaded into the pool; soundPlay_Wifi then plays whichever one
		// was chosen.
		if(status){
			wifiSoundCurrent = wifiSound.load(c, R.raw.wifi_on, 1);			
		}else{
			wifiSoundCurrent = wifiSound.load(c, R.raw.wifi_fail, 0);			
		}
	}
	
	public void soundPlay_Screenshot()
	{
		// Plays at full volume on both channels, with no loop and at normal rate.
		captureSound.play(captureSoundCurrent, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	
	public void soundPlay_Wifi()
	{
		wifiSound.play(wifiSoundCurrent, 1.0f, 1.0f, 0, 0, 1.0f);
	}
}
