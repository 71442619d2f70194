/*
 * Plays a live mono stream: a worker thread polls native code for mu-law bytes, expands them to
 * 16-bit PCM at 8000 Hz and feeds an AudioTrack. play sets up the native queue and starts the
 * thread; stop signals it, waits for it and tears the queue down, while the thread releases the
 * track itself.
 */
package com.briverix.rexvu.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class StreamAudio implements Runnable
{
    static final boolean TEST_MODE = false;
    private Thread mThread = null;
    private volatile boolean mStop = true;
    // Set by trackPause: the sound stays paused for the rest of the stream.
    private volatile boolean mPaused = false;
    private static final int SAMPLING_RATE = 8000;
    AudioTrack track = null;
    
    public void play(){
       
        // A running stream is stopped first, so its uninit comes before this init.
        if( null != mThread ) stop();
        initAudioQueue();

        mThread = new Thread(this);
        mStop = false;
        mThread.start();
    }

    public void stop(){
        if( null != mThread ){
            // The interrupt only cuts a pending sleep short; the loop ends because mStop is set,
            // and join waits for run to release the track.
            mThread.interrupt();
            mStop = true;
            
            try {
				mThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
            mThread = null;
            uninitAudioQueue();
        }
    }

    private AudioTrack initAudioTrack(int bufSize){
        return new AudioTrack(AudioManager.STREAM_MUSIC, 
                SAMPLING_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufSize,
                AudioTrack.MODE_STREAM);
    }

    @Override
    public void run() {    	
    	int total = 0;
    	track = null;
        int bufSize = AudioTrack.getMinBufferSize(SAMPLING_RATE, 
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

    	Log.i("audioDebug", "audio buffer size : " + bufSize);
    	// Sizes scale off the platform minimum: if getMinBufferSize returns 1024, both arrays hold
    	// 4096 elements and the track gets 4096 bytes.
    	int playerBufSize = bufSize * 4;
        byte[] ulawBuf = new byte[bufSize * 4];
        short[] buffer = new short[bufSize * 4];

        Log.e("iUMS","bufferSize : " + bufSize );

        Arrays.fill(ulawBuf, (byte)0x7f);
        Arrays.fill(buffer, (short)0x7f);
        
        track = initAudioTrack(playerBufSize);
        
    	while( !mStop )
    	{
    		// A positive result is taken as the count of bytes placed in ulawBuf; anything else
    		// means no data.
    		int size = GetAudio(ulawBuf);
    		// While paused the data is dropped, so the track neither restarts nor fills up.
    		if( size > 0 && !mPaused )
    		{

    			// u-law 샘플을 16bit PCM으로 변환
    			for( int i=0; i<size; i++)
    			{
    				buffer[i] = ULAW.ulaw2linear(ulawBuf[i]);
    			}
    			total += track.write(buffer, 0, size);
    			
    			// total only grows, so playback starts once more than bufSize samples are queued,
    			// and the pause branch can fire only before that.
    			if(track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && total > bufSize)
    			{
    				track.play();                                              
    				Log.i("audioDebug", "track play!");
    			}
    			else if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && total <= bufSize)
    			{
    				track.pause();
    				Log.i("audioDebug", "track Pause");
    			}
    		}
    		else 
    		{
    			// With no data the track is stopped and flushed, dropping buffered audio; total is
    			// not reset, so the next packet restarts play at once.
    			if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
    			{
    				track.stop();
    				track.flush();
    				Log.i("audioDebug", "track stop!");
    			}
    		}
    		try {
    			Thread.sleep(10);
    		} catch (InterruptedException e) {
    		};

    	};

    	if(track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
    	{
    		track.stop();
    		Log.i("audioDebug", "track stop!");
			track.flush();
			Log.i("audioDebug", "track flush!");
    	}
    	track.release();
		Log.i("audioDebug", "track release!");
    }
    
    public void trackPause()
    {
    	mPaused = true;
    	if(track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
    	{
    		track.pause();
    		Log.i("audioDebug", "track pause ");
    	}
    }
    
    private native int initAudioQueue();
    private native int msleep( int time );
    private native int GetAudio( byte[] buf );
    private native int uninitAudioQueue();


};
