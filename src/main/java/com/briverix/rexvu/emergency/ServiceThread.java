/*
 * Watches a G-sensor once a second through native calls and reports shocks to a Handler while
 * emergency mode is on. startThx runs native init and starts the loop, and stopThx clears is_run
 * and runs native uninit. The loop ends with status -1 when the emergency flag read at the start
 * of run is off, when the Wi-Fi SSID differs from the saved device, or when the native state is
 * negative. A reading that jumps past the threshold from the previous one sends 1.
 */
package com.briverix.rexvu.emergency;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ServiceThread extends Thread
{
	public boolean is_run 			=false;
	Context context;					//어플리케이션

	int sensitivity=0;                  //충격감지 적용정도
	String device;
	public final String TAG = "ServiceThread";
	EmergencyXMLManager xml;
	boolean is_emergency;
	Handler handler;
	/**
	 * 생성자
	 * @param context 지정한 것들을 저장하기 위한 xml파일을 접근하기 위한 어플리케이션컨텍스트
	 * @param handler 결과를 전달받기 위한 핸들러
	 */
	public ServiceThread(Context context, Handler handler)
	{
		super();
		this.context 		= context;
		this.handler        = handler;
		xml = new EmergencyXMLManager(context);
		device = xml.loadDevice();
		sensitivity = xml.loadShockInfo();
		// A level of 0 or below falls back to 5, and the threshold is 100 + 50 per level, so level
		// 1 gives 150 and level 5 gives 350.
		if(sensitivity <= 0) {
			sensitivity = 5;
		}
		sensitivity = 100 + sensitivity * 50;
	}

	/**
	 * 스레드 시작
	 */
	public void startThx()
	{
		// Any running loop is stopped first, so native init always follows uninit; a thread
		// starts once, so a second call goes on in the loop already running.
		stopThx();
		jniInitFTP();
		is_run = true;
		if (getState() == State.NEW)
			start();
	}

	/**
	 * 스레드 정지
	 */
	public void stopThx()
	{
		if (is_run) {
			synchronized (this) {
				is_run = false;
				notify();
				jniUninitFTP();
			}
		}
	}
	native public int jniInitFTP();
	native public int jniUninitFTP();
	native public int jniStateOK();
	native public int jniGetGsensor(int[] Gsensor);
	@Override
	public void run()
	{
		int [] gsensor = new int[3];
		for(int i = 0; i < 3; i++)
			gsensor[i] = 0;

		int x = 0, y = 0, z = 0;
		WifiManager wifi_manager;
		WifiInfo wifi_info;
		wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		this.is_emergency = xml.loadEmergencyOn();
			
		while(is_run)
		{												
			try	
			{
				//1초 주기로 측정
				Thread.sleep(1000L);		
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

			if (!this.is_emergency) {
				sendMsg(-1);
				break;
			}
			//연결된 와이파이가 지정한 장치가 아니면 종료
			wifi_info = wifi_manager.getConnectionInfo();
			if(wifi_info.getSSID() == null){
				sendMsg(-1);
				break;
			}
			// getSSID returns the name wrapped in double quotes, so they are stripped before
			// comparing with the saved device.
			String ssid = wifi_info.getSSID().replace("\"", "");
		     
		    if(!device.equals(ssid))
			{					
        	   	sendMsg(-1);
				break;					
			}
		    
			int nRet = jniStateOK();
			if(nRet < 0) {
				sendMsg(-1);
				break;
			}

			jniGetGsensor(gsensor);

			// The level is reloaded every cycle, so a new level saved from the setup screen takes
			// effect within about a second.
			sensitivity = xml.loadShockInfo();
			if(sensitivity <= 0) {
				sensitivity = 5;
			}
			sensitivity = 100 + sensitivity * 50;
			Log.d(TAG, "sensitivity: " + sensitivity + ", x: " + x + ", y: " + y + ", z: " + z);
			Log.d(TAG, "gsensor[0]: " + gsensor[0] + ", gsensor[1]: " + gsensor[1] + ", gsensor[2]: " + gsensor[2]);
			Log.d(TAG, "sensorX : " + Math.abs(x - gsensor[0]) + ", sensorY: " + Math.abs(y - gsensor[1]) + ", sensorY: " + Math.abs(z - gsensor[2]));
			//충격비적용
			if (gsensor[0] == 0 && gsensor[1] == 0 && gsensor[2] == 0)
				continue;

			// While there is no baseline yet, the first nonzero reading becomes the baseline and
			// is not tested.
			if (x == 0 && y == 0 && z == 0) {
				x = gsensor[0];
				y = gsensor[1];
				z = gsensor[2];
				continue;
			}

			// A shock is a change on any one axis beyond the threshold. For example, x going from
			// 200 to 450 at level 2 (threshold 200) sends 1.
			if(Math.abs(x - gsensor[0]) > sensitivity || Math.abs(y - gsensor[1]) > sensitivity || Math.abs(z - gsensor[2]) > sensitivity) {
				sendMsg(1);
			}

			// The baseline follows every reading, so slow drift never adds up to a shock; only a
			// jump between two samples does.
			x = gsensor[0];
			y = gsensor[1];
			z = gsensor[2];
												
		}
		super.run();
	}
	
	public void sendMsg(int stat)
	{		
		// A negative status also saves emergency mode as off, which makes the setup screens
		// editable again.
		if (stat < 0) {
			xml.saveEmergencyOn(false);
		}
		Bundle msgData;
		Message msg = handler.obtainMessage();
		msgData = new Bundle();				
		msgData.putInt("EMERGENCY_STATE", stat);
		msg.setData(msgData);
		handler.sendMessage(msg);
		Log.i("ftp2","sendMsg: "+stat);
	}
	
	
}
