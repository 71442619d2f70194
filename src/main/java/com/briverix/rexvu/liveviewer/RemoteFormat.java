/*
 * Runs two jobs against the DVR's FTP server at Define.DOWN_IP, each on a new thread, both sharing
 * one FTPClient. One job empties the recording folder; the other changes the Wi-Fi password in the
 * DVR's setup file. Each job calls connect first and reports to the caller's Handler as a Bundle
 * int: 1 on success, -1 on any failure. The jobs leave the connection open, and stopFTP logs out
 * and disconnects.
 */
package com.briverix.rexvu.liveviewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.briverix.rexvu.sdsetup.SetupFile;
import com.briverix.rexvu.util.Define;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Jobs on the DVR's card over FTP, each on its own thread: the format empties the recordings under
 * /blackbox; the password change rewrites the Wi-Fi password in /setup/setup.ini. The result goes
 * to the handler as FORMAT_STATE or PASSWORD_STATE, positive on success.
 */
public class RemoteFormat
{
	public static final String BLACKBOX = "/blackbox";
	public static final String SETUP_INI = "/setup/setup.ini";
	public static final String WIFI_SECTION = "WIFI";
	public static final String PASSWORD_KEY = "PASSWORD";

	private FTPClient ftp_client = new FTPClient();

	private void connect() throws IOException
	{
		ftp_client.setConnectTimeout(Define.CONNECT_TIMEOUT);
		ftp_client.setDataTimeout(Define.DOWN_TIMEOUT);
		ftp_client.connect(Define.DOWN_IP, Define.DOWN_PORT);
		// A reply other than positive completion, or a refused login, becomes an IOException, so
		// the calling job reports -1.
		if (!FTPReply.isPositiveCompletion(ftp_client.getReplyCode()) || !ftp_client.login("", ""))
			throw new IOException("FTP login refused: " + ftp_client.getReplyString());
		ftp_client.setFileType(FTP.BINARY_FILE_TYPE);
		// In active mode the server opens the data connections back to the phone for listings and
		// transfers.
		ftp_client.enterLocalActiveMode();
	}

	private static void send(Handler h, String key, int state)
	{
		Message msg = h.obtainMessage();
		Bundle b = new Bundle();
		b.putInt(key, state);
		msg.setData(b);
		h.sendMessage(msg);
	}

	public void startFormat(final Handler h)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					connect();
					send(h, "FORMAT_STATE", deleteContents(BLACKBOX) ? 1 : -1);
				}
				catch (IOException e)
				{
					send(h, "FORMAT_STATE", -1);
				}
			}
		}.start();
	}

	/** Deletes everything below dir, leaving dir itself. */
	private boolean deleteContents(String dir) throws IOException
	{
		boolean ok = true;
		for (FTPFile file : ftp_client.listFiles(dir))
		{
			String path = dir + "/" + file.getName();
			if (file.isDirectory())
				ok &= deleteContents(path) && ftp_client.removeDirectory(path);
			else
				ok &= ftp_client.deleteFile(path);
		}
		// An empty listing gives true, so a folder that is already empty counts as formatted.
		return ok;
	}

	/** Sets the DVR's Wi-Fi password to newPwd when curPwd is the one its setup.ini holds. */
	public void startPassword(final Handler h, final String curPwd, final String newPwd)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				File dir = null;
				try
				{
					connect();
					dir = Files.createTempDirectory("rexvu").toFile();
					File ini = new File(dir, "setup.ini");
					OutputStream out = new FileOutputStream(ini);
					// The file is copied into a local temporary folder because SetupFile reads and
					// writes a file given its folder and name.
					boolean got = ftp_client.retrieveFile(SETUP_INI, out);
					out.close();
					SetupFile setup = new SetupFile(dir.getPath(), ini.getName());
					// A failed download or a wrong current password sends -1 and writes nothing
					// back to the DVR.
					if (!got || !curPwd.equals(setup.getINI(WIFI_SECTION, PASSWORD_KEY)))
					{
						send(h, "PASSWORD_STATE", -1);
						return;
					}
					setup.setINI(WIFI_SECTION, PASSWORD_KEY, newPwd);
					InputStream in = new FileInputStream(ini);
					boolean sent = ftp_client.storeFile(SETUP_INI, in);
					in.close();
					send(h, "PASSWORD_STATE", sent ? 1 : -1);
				}
				catch (IOException e)
				{
					send(h, "PASSWORD_STATE", -1);
				}
				finally
				{
					// The temporary copy and its folder are removed whatever the outcome, once the
					// folder has been created.
					if (dir != null)
					{
						for (File f : dir.listFiles())
							f.delete();
						dir.delete();
					}
				}
			}
		}.start();
	}

	/** Ends the FTP session of the last job. */
	public void stopFTP()
	{
		try
		{
			if (ftp_client.isConnected())
			{
				ftp_client.logout();
				ftp_client.disconnect();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
