package com.briverix.rexvu.firmwareupgrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the firmware update server over HTTP, each job on its own thread: reads the update
 * text (lines key=value) and downloads a firmware file with its progress.
 */
public class ServerCtrl
{
	static final int TIMEOUT = 10000;

	private volatile boolean is_down_stop = false;

	private static HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		return conn;
	}

	private static void send(Handler h, String key, int value, String info)
	{
		Message msg = h.obtainMessage();
		Bundle b = new Bundle();
		b.putInt(key, value);
		if (info != null)
			b.putString("DOWN_INFO", info);
		msg.setData(b);
		h.sendMessage(msg);
	}

	/** GETs the update text: DOWN_STATE 1 with DOWN_INFO, or DOWN_STATE -1 on failure. */
	public void DownUpdateInfo(final Handler h, final String url)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = open(url);
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					copy(in, text, -1, null);
					in.close();
					conn.disconnect();
					send(h, "DOWN_STATE", 1, text.toString("UTF-8").replace("\r", "").trim());
				}
				catch (IOException e)
				{
					send(h, "DOWN_STATE", -1, null);
				}
			}
		}.start();
	}

	/**
	 * Downloads url to localPath: DOWN_PER 0..99 while it runs, 100 when complete, -1 on failure.
	 * Nothing more is sent once stopDownFirmware is called.
	 */
	public void downFirmware(final Handler h, final String url, final long fullSize, final String localPath)
	{
		is_down_stop = false;
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = open(url);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(localPath);
					long got = copy(in, out, fullSize, h);
					in.close();
					out.close();
					conn.disconnect();
					if (!is_down_stop)
						send(h, "DOWN_PER", got == fullSize ? 100 : -1, null);
				}
				catch (IOException e)
				{
					if (!is_down_stop)
						send(h, "DOWN_PER", -1, null);
				}
			}
		}.start();
	}

	public void stopDownFirmware()
	{
		is_down_stop = true;
	}

	/** Copies until the end or a stop; with a handler, sends each new percentage below 100. */
	private long copy(InputStream in, OutputStream out, long fullSize, Handler h) throws IOException
	{
		byte[] buf = new byte[8192];
		long got = 0;
		int last_per = -1;
		int n;
		while ((h == null || !is_down_stop) && (n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
			got += n;
			if (h != null && fullSize > 0)
			{
				int per = (int) Math.min(99, got * 100 / fullSize);
				if (per != last_per)
				{
					last_per = per;
					send(h, "DOWN_PER", per, null);
				}
			}
		}
		return got;
	}
}
