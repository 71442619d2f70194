/*
 * Runs a ServiceThread that reports to the main-thread handler. State 1 sends the emergency text,
 * any negative state stops the service, and other values are ignored. Destroying the service stops
 * the thread.
 */
package com.briverix.rexvu.emergency;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import com.briverix.rexvu.R;

/**
 * Watches the DVR through ServiceThread while it runs: a shock sends the emergency text to the
 * stored number; the end of watching stops the service.
 */
public class EmergencyService extends Service
{
	private ServiceThread thread = null;

	Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			int state = msg.getData().getInt("EMERGENCY_STATE");
			if (state == 1)
				sendText();
			else if (state < 0)
				stopSelf();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Repeated start commands reuse the thread that is already running instead of starting
		// another one.
		if (thread == null)
		{
			thread = new ServiceThread(this, handler);
			thread.startThx();
		}
		// Not sticky: if the system kills the service, it is not recreated until something starts
		// it again.
		return START_NOT_STICKY;
	}

	private void sendText()
	{
		EmergencyXMLManager xml = new EmergencyXMLManager(this);
		// The text is built from the stored car number and user name, and only the first stored
		// number receives it.
		String text = getString(R.string.EMERGENCY_TEXT_SEND, xml.loadCarNumber(), xml.loadUserName());
		getSystemService(SmsManager.class).sendTextMessage(xml.loadTextNumber1(), null, text, null, null);
	}

	@Override
	public void onDestroy()
	{
		if (thread != null)
			thread.stopThx();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
