/*
 * Stand-in for the FTP jobs of the maker's native library (libFTPAndroid): one job at a time in
 * the background, done for real with commons-net against the DVR at Define.DOWN_IP, its outcome
 * read through getState as the callers expect: 0 while running, 1 done, 2 done and the DVR
 * restarts, -1 no connection, -2 fetch failed, -3 send failed, -4 clock not set, -5 local file not
 * readable. A watching link (openLink, closeLink) reads the DVR's G-sensor over one session.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.util.Define;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class NativeFtp
{
	private interface Job
	{
		int run(FTPClient ftp) throws IOException;
	}

	private static volatile int state = 0;
	private static FTPClient link = null;
	private static String local_dir = "";
	private static String file_name = "";

	private NativeFtp()
	{
	}

	/** Names the local folder and the file of the next jobs. */
	public static int init(String dir, String name)
	{
		local_dir = dir;
		file_name = name;
		state = 0;
		return 0;
	}

	public static int getState()
	{
		return state;
	}

	/** Acknowledges the last state; negative when the DVR cannot be reached. */
	public static int stateOK()
	{
		state = 0;
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(Define.DOWN_IP, Define.DOWN_PORT), Define.CONNECT_TIMEOUT);
			return 1;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/** 1: fetches /setup/<file> into the local folder; 0: sends the local file there. */
	public static int downSetupIni(int onOff)
	{
		final File local = new File(local_dir, file_name);
		final String remote = "/setup/" + file_name;
		if (onOff == 1)
			return start(ftp -> {
				try (OutputStream out = new FileOutputStream(local))
				{
					if (ftp.retrieveFile(remote, out))
						return 1;
				}
				local.delete();
				return -2;
			});
		return start(ftp -> send(ftp, local, remote));
	}

	/** Sets the DVR clock to seconds; the DVR restarts afterwards. */
	public static int setTime(long seconds)
	{
		final byte[] time = Long.toString(seconds).getBytes(StandardCharsets.US_ASCII);
		return start(ftp -> ftp.storeFile("/setup/time.txt", new ByteArrayInputStream(time)) ? 2 : -4);
	}

	/** Sends the firmware file named by init to the DVR's root folder. */
	public static int uploadFirmware()
	{
		final File local = new File(local_dir, file_name);
		return start(ftp -> send(ftp, local, "/" + local.getName()));
	}

	/** Opens the watching link's FTP session to the DVR: 0, or -1 when the DVR can't be reached. */
	public static synchronized int openLink()
	{
		closeLink();
		try
		{
			link = connect();
			return 0;
		}
		catch (IOException e)
		{
			link = null;
			return -1;
		}
	}

	public static synchronized int closeLink()
	{
		if (link != null)
			close(link);
		link = null;
		return 0;
	}

	/** Fills x, y, z with the DVR's G-sensor reading (its /gsensor.txt): 3, or -1 without it. */
	public static synchronized int gsensor(int[] axes)
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try
		{
			if (link == null || !link.retrieveFile("/gsensor.txt", text))
				return -1;
		}
		catch (IOException e)
		{
			return -1;
		}
		String[] values = text.toString().trim().split("\\s+");
		for (int i = 0; i < 3; i++)
			axes[i] = Integer.parseInt(values[i]);
		return 3;
	}

	private static FTPClient connect() throws IOException
	{
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(Define.CONNECT_TIMEOUT);
		ftp.connect(Define.DOWN_IP, Define.DOWN_PORT);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login("", ""))
		{
			close(ftp);
			throw new IOException("login refused");
		}
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		ftp.enterLocalActiveMode();
		return ftp;
	}

	private static void close(FTPClient ftp)
	{
		try
		{
			ftp.logout();
			ftp.disconnect();
		}
		catch (IOException e)
		{
			// already gone
		}
	}

	private static int send(FTPClient ftp, File local, String remote) throws IOException
	{
		if (!local.canRead())
			return -5;
		try (InputStream in = new FileInputStream(local))
		{
			return ftp.storeFile(remote, in) ? 1 : -3;
		}
	}

	private static int start(final Job job)
	{
		state = 0;
		new Thread(() -> {
			FTPClient ftp;
			try
			{
				ftp = connect();
			}
			catch (IOException e)
			{
				state = -1;
				return;
			}
			int result;
			try
			{
				result = job.run(ftp);
			}
			catch (IOException e)
			{
				result = -1;
			}
			close(ftp);
			state = result;
		}).start();
		return 0;
	}
}
