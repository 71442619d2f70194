/*
 * Stand-in for the live session of the maker's native library (libRtspAndroid): one TCP session
 * to the DVR's live port that receives each selected channel's pictures and the DVR's mu-law
 * sound. Its "decoder" is plain: a picture arrives as FRAME_W x FRAME_H RGB pixels and is scaled
 * up to LiveView's frame size.
 */
package com.briverix.rexvu.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

public final class NativeLive
{
	/** The size of a picture on the wire. */
	public static final int FRAME_W = 32, FRAME_H = 24;
	static final int CONNECT_TIMEOUT = 3000;

	private static String ip = "", id = "", pass = "";
	private static int port = 0;
	private static long selection = 0;
	private static Socket socket;
	/** -1 failed or broken, 0 not started, 1 running. */
	private static volatile int state = 0;
	private static final byte[][] frames = new byte[16][];
	private static final ArrayDeque<Byte> sound = new ArrayDeque<Byte>();

	private NativeLive()
	{
	}

	public static synchronized int setConnectInfo(String dvr_ip, int dvr_port, String dvr_id, String dvr_pass)
	{
		ip = dvr_ip;
		port = dvr_port;
		id = dvr_id;
		pass = dvr_pass;
		return 0;
	}

	public static synchronized int setSelectChannel(int idx, boolean set)
	{
		selection = set ? selection | (1L << idx) : selection & ~(1L << idx);
		return 0;
	}

	/** Opens the live session for the channels of mask: 0, or -1 when the DVR can't be reached. */
	public static int start(int mode, long mask)
	{
		stop();
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			OutputStream out = s.getOutputStream();
			out.write(("LIVE " + mode + " " + (mask != 0 ? mask : selection) + " " + id + " " + pass + "\n")
					.getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		catch (IOException e)
		{
			state = -1;
			return -1;
		}
		synchronized (NativeLive.class)
		{
			socket = s;
			state = 1;
		}
		new Thread(() -> receive(s)).start();
		return 0;
	}

	/** Packets: 'V', channel, FRAME_W * FRAME_H * 3 RGB bytes; or 'A', length (2 bytes), mu-law bytes. */
	private static void receive(Socket s)
	{
		try
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true)
			{
				int type = in.readByte();
				if (type == 'V')
				{
					int ch = in.readByte();
					byte[] rgb = new byte[FRAME_W * FRAME_H * 3];
					in.readFully(rgb);
					synchronized (NativeLive.class)
					{
						frames[ch] = rgb;
					}
				}
				else
				{
					byte[] ulaw = new byte[in.readUnsignedShort()];
					in.readFully(ulaw);
					synchronized (NativeLive.class)
					{
						for (byte b : ulaw)
							sound.add(b);
					}
				}
			}
		}
		catch (IOException e)
		{
			synchronized (NativeLive.class)
			{
				if (socket == s)
					state = -1;
			}
		}
	}

	public static int stop()
	{
		Socket s;
		synchronized (NativeLive.class)
		{
			s = socket;
			socket = null;
			state = 0;
			java.util.Arrays.fill(frames, null);
			sound.clear();
		}
		if (s != null)
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				// closed already
			}
		return 0;
	}

	/** The newest picture of ch scaled into argb (width x height): its pixel count, 0 if none is new, -1 when the session failed. */
	public static synchronized int frame(int ch, int[] argb, int width, int height)
	{
		if (state < 0)
			return -1;
		byte[] rgb = frames[ch];
		if (rgb == null)
			return 0;
		frames[ch] = null;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
			{
				int p = ((y * FRAME_H / height) * FRAME_W + x * FRAME_W / width) * 3;
				argb[y * width + x] = 0xff000000 | (rgb[p] & 0xff) << 16 | (rgb[p + 1] & 0xff) << 8 | (rgb[p + 2] & 0xff);
			}
		return width * height;
	}

	/** Moves up to buf.length bytes of the session's sound into buf: how many, 0 when none. */
	public static synchronized int audio(byte[] buf)
	{
		int n = 0;
		while (n < buf.length && !sound.isEmpty())
			buf[n++] = sound.poll();
		return n;
	}

	public static synchronized int clearAudio()
	{
		sound.clear();
		return 0;
	}
}
