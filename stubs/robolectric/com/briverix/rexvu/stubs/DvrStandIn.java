/*
 * Stand-in for the DVR itself: an FTP server (Apache FtpServer) on Define.DOWN_IP port 21 over a
 * folder laid out like the DVR's card, /blackbox/YY/MM/DD/HH/<recordings>.avi and
 * /setup/setup.ini, taught to accept the app's empty user name and password. The DVR's clock is
 * the time the native layer last sent it (/setup/time.txt); its G-sensor reading is /gsensor.txt,
 * which a run changes to play a knock. Its live port (5445) streams each selected channel's
 * picture, a colour of its own with a moving band, and a 440 Hz tone as mu-law sound.
 */
package com.briverix.rexvu.stubs;

import com.briverix.rexvu.util.Define;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.PASS;
import org.apache.ftpserver.command.impl.USER;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

public final class DvrStandIn
{
	/** Recordings of a fresh card: driving normal and shock, parking motion (all AVI), and a parking shock one that is damaged. */
	public static final String[] RECORDINGS = { "20241105_101500_DN2A.avi", "20241105_103000_DS2A.avi",
			"20241106_221000_PM2A.avi", "20241107_080000_PS2A.avi" };
	public static final String DAMAGED = "20241107_080000_PS2A.avi";
	public static final String SETUP_INI = "[SYSTEM]\nMODEL=KH655\nVERSION=1230101\nSPEAKER=ON\nBUZZER=ON\nVOLUME=7\nGAIN=2\n"
			+ "[CH1]\nRESOLUTION=1280x720\nFRAMERATE=30\nRESOLUTIONP=1280x720\nFRAMERATEP=15\nQUALITY=HIGH\nMIRROR=OFF\nFLIP=OFF\nAUDIO=ON\n"
			+ "[CH2]\nRESOLUTION=1280x720\nFRAMERATE=30\nRESOLUTIONP=1280x720\nFRAMERATEP=15\nQUALITY=HIGH\nMIRROR=OFF\nFLIP=OFF\n"
			+ "[BATTERY]\nV12=1\n12V=12.0\n24V=24.0\nTIMEOUT=24\n" + "[DISPLAY]\nLCD=5\nSCREEN=5\n" + "[LED]\nSECURITY=ON\n"
			+ "[GSENSOR]\nDRIVING_X=5\nDRIVING_Y=5\nDRIVING_Z=5\nPARKING_X=3\nPARKING_Y=3\nPARKING_Z=3\n" + "[MOTION]\nTHRESHOLD=LOW\n"
			+ "[STORAGE]\nPARKING_MOTION=20\nPARKING_SHOCK=10\nDRIVING_NORMAL=60\nDRIVING_SHOCK=10\n"
			+ "[WIFI]\nTIMEOUT=30\nPASSWORD=12345678\n";

	public static final int LIVE_PORT = 5445;
	/** The colour of channels 0..3 in live pictures. */
	public static final int[] CHANNEL_RGB = { 0xE53935, 0x43A047, 0x1E88E5, 0xFDD835 };

	private static FtpServer server;
	private static ServerSocket live;
	private static File root;

	private DvrStandIn()
	{
	}

	/** A command that answers an empty argument as if the client had sent argument. */
	private static Command withArgument(Command standard, String name, String argument)
	{
		return (session, context, request) -> standard.execute(session, context,
				request.getArgument() == null || request.getArgument().isEmpty() ? new DefaultFtpRequest(name + " " + argument)
						: request);
	}

	/** Starts the DVR with a fresh card, or gives the running one a fresh card; returns its folder. */
	public static synchronized File start() throws IOException, FtpException
	{
		if (root == null)
			root = Files.createTempDirectory("dvr").toFile();
		fillCard(root);
		if (server != null)
			return root;
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(Define.DOWN_IP);
		listener.setPort(Define.DOWN_PORT);
		factory.addListener("default", listener.createListener());
		CommandFactoryFactory commands = new CommandFactoryFactory();
		commands.addCommand("USER", withArgument(new USER(), "USER", "anonymous"));
		commands.addCommand("PASS", withArgument(new PASS(), "PASS", "dvr"));
		factory.setCommandFactory(commands.createCommandFactory());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		live = new ServerSocket(LIVE_PORT, 4, InetAddress.getByName(Define.DOWN_IP));
		final ServerSocket listening = live;
		new Thread(() -> {
			try
			{
				while (true)
				{
					Socket client = listening.accept();
					new Thread(() -> stream(listening, client)).start();
				}
			}
			catch (IOException e)
			{
				// the live port is closed
			}
		}).start();
		return root;
	}

	/** Stops the DVR: it can no longer be reached. */
	public static synchronized void stop()
	{
		if (server != null)
			server.stop();
		server = null;
		try
		{
			if (live != null)
				live.close();
		}
		catch (IOException e)
		{
			// closed already
		}
		live = null;
	}

	/** How many FTP sessions the DVR has open now. */
	public static int connections()
	{
		return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
	}

	public static File root()
	{
		return root;
	}

	/** The DVR clock: seconds last set through the native layer, or -1. */
	public static long clock() throws IOException
	{
		File time = new File(root, "setup/time.txt");
		return time.exists() ? Long.parseLong(new String(Files.readAllBytes(time.toPath()), StandardCharsets.US_ASCII).trim()) : -1;
	}

	/** Streams pictures of the channels the client asks for, and sound, until either side closes. */
	private static void stream(ServerSocket listening, Socket client)
	{
		try (Socket s = client)
		{
			String[] hello = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII))
					.readLine().split(" ");
			long mask = Long.parseLong(hello[2]);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			for (int frame = 0; !listening.isClosed(); frame++)
			{
				for (int ch = 0; ch < CHANNEL_RGB.length; ch++)
				{
					if ((mask & (1L << ch)) == 0)
						continue;
					out.writeByte('V');
					out.writeByte(ch);
					for (int y = 0; y < NativeLive.FRAME_H; y++)
						for (int x = 0; x < NativeLive.FRAME_W; x++)
						{
							int rgb = y == frame % NativeLive.FRAME_H ? 0xFFFFFF : CHANNEL_RGB[ch];
							out.writeByte(rgb >> 16);
							out.writeByte(rgb >> 8);
							out.writeByte(rgb);
						}
				}
				out.writeByte('A');
				out.writeShort(800);
				for (int i = 0; i < 800; i++)
					out.writeByte(ulaw((short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * 800 + i) / 8000.0))));
				out.flush();
				Thread.sleep(100);
			}
		}
		catch (IOException | InterruptedException | RuntimeException e)
		{
			// the session ends
		}
	}

	/** G.711 mu-law encoding of one 16-bit sample. */
	static byte ulaw(short pcm)
	{
		int sign = (pcm >> 8) & 0x80;
		int s = sign != 0 ? -pcm : pcm;
		s = Math.min(s, 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (s & mask) == 0 && exponent > 0; exponent--, mask >>= 1)
			;
		return (byte) ~(sign | exponent << 4 | (s >> (exponent + 3)) & 0x0F);
	}

	/** The G-sensor now reads x, y, z. */
	public static void gsensor(int x, int y, int z) throws IOException
	{
		Files.write(new File(root, "gsensor.txt").toPath(), (x + " " + y + " " + z + "\n").getBytes(StandardCharsets.US_ASCII));
	}

	/** An AVI file: RIFF header, then filler of the given size. */
	public static byte[] avi(int size)
	{
		byte[] data = new byte[size];
		System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, data, 0, 4);
		System.arraycopy("AVI ".getBytes(StandardCharsets.US_ASCII), 0, data, 8, 4);
		for (int i = 12; i < size; i++)
			data[i] = (byte) i;
		return data;
	}

	/** Lays a fresh DVR card out in the folder card: setup.ini and the recordings. */
	public static void fillCard(File card) throws IOException
	{
		deleteBelow(card);
		new File(card, "setup").mkdirs();
		Files.write(new File(card, "gsensor.txt").toPath(), "10 20 1000\n".getBytes(StandardCharsets.US_ASCII));
		Files.write(new File(card, "setup/setup.ini").toPath(), SETUP_INI.getBytes(StandardCharsets.US_ASCII));
		for (String name : RECORDINGS)
		{
			File dir = new File(card, "blackbox/" + name.substring(2, 4) + "/" + name.substring(4, 6) + "/"
					+ name.substring(6, 8) + "/" + name.substring(9, 11));
			dir.mkdirs();
			Files.write(new File(dir, name).toPath(), name.equals(DAMAGED) ? new byte[300000] : avi(300000));
		}
	}

	private static void deleteBelow(File dir)
	{
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
			{
				deleteBelow(f);
				f.delete();
			}
	}
}
