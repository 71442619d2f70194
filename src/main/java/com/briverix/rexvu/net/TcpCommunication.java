/*
 * Runs a native TCP streaming session on its own thread together with a StreamAudio player.
 * SetConnectInfo and SetSelectChannel pass settings straight to native code. Start tears down any
 * previous session and launches run, which starts audio, opens the native session with the
 * constructor's play mode and the current mask, then waits for Stop. Stop sets the flag and blocks
 * the caller until run has closed the native session and stopped audio.
 */
package com.briverix.rexvu.net;

import android.util.Log;

import com.briverix.rexvu.util.StreamAudio;

public class TcpCommunication implements Runnable
{
	private volatile boolean mStop = true;
	private Thread tcp;
	private String mIP;
	private String mPort;
	
	private String mID;
	private String mPW;
	/**
	 * Read once when run begins, so setMask after Start does not change the running session.
	 */
	private long mask;
	private int playMode = -1;
	
	private final int DVR_PLAYBACK = 0x000;
	private final int DVR_LIVE = 0x001;
	
	private StreamAudio mStreamAudio;
	
	public TcpCommunication(int PlayMode)
	{
		mIP = "";
		mPort = "";
		mID = "";
		mPW = "";
		mask = 0;
		mStreamAudio = null;
		
		playMode = PlayMode;
		
		tcp = null;
	}
	
	public void SetSelectChannel(int idx, boolean set)
	{
		setSelectChannel(idx, set);		
	}
	
	public void setMask(long _mask) {
		mask = _mask;
	}

	public long getMask() {
		return mask;
	}
	
	public void SetConnectInfo(String aip, int aport, String aid, String apw)
	{
		Log.i("cs", "============setconninfo ip: " + aip + ", port: " + aport + ", id: " + aid);
		setConnectInfo(aip, aport, aid, apw);
	}

	public int Start()
	{
		Stop();

		mStreamAudio = new StreamAudio();
		
		tcp = new Thread(this);
		mStop = false;
		tcp.start();

		return 0;
	}
	
	public void trackPause() {
		if(mStreamAudio != null)
			mStreamAudio.trackPause();
	}

	public void Stop()
	{		
		mStop = true;
		
		if( tcp != null )
		{				
			try {
				// Blocks until run finishes its teardown, which takes up to one 100 ms poll plus
				// the 100 ms pause after stopTcpComm.
				tcp.join();
			} catch (InterruptedException e1) {				
				e1.printStackTrace();
			}

			tcp = null;
			
			Log.i("iums", "tcp.join(); end!!");
		}
	}
	
	public void run()
	{
		mStreamAudio.play();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		startTcpComm(playMode, mask);

		Log.i("pb", "PlayMode : " + playMode);
		
		while(!mStop)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		stopTcpComm();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mStreamAudio.stop();
		
		Log.i("iums", "2. stopTcpComm()");
	}

	private native int stopTcpComm();
	private native int startTcpComm(int mode, long mask);
	private native int msleep(int millisecond);
	private native int setSelectChannel(int idx, boolean set);
	private native int setConnectInfo(String ip, int port, String mTun, String dvrpw);
	
}
