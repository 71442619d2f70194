/*
 * Stand-in for the firmware update server (firmware-server.example): an HTTP server on loopback
 * (the JDK's com.sun.net.httpserver) that serves, for every model folder the app names,
 * update.txt (version=, path=, size=) and the firmware file it points at. The run reaches it as
 * the HTTP proxy (http.proxyHost and http.proxyPort), so the app's URLs stay as written.
 */
package com.briverix.rexvu.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class FirmwareServerStandIn
{
	public static final String HOST = "http://firmware-server.example";
	private static final String FOLDER = "/update/firmware/";

	private static HttpServer server;
	/** What update.txt says; null serves the usual text for the current version. */
	public static volatile String update_text = null;
	public static volatile String version = "1240101";
	public static volatile byte[] firmware = new byte[200000];

	private FirmwareServerStandIn()
	{
	}

	public static String firmwareName(String model)
	{
		return model + "_" + version + ".bin";
	}

	/** Starts the server with a newer version than the DVR's and makes it the run's HTTP proxy. */
	public static synchronized void start() throws IOException
	{
		update_text = null;
		version = "1240101";
		if (server == null)
		{
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", FirmwareServerStandIn::serve);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	/** Stops the server: it can no longer be reached. */
	public static synchronized void stop()
	{
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.startsWith(FOLDER) && path.endsWith("/update.txt"))
		{
			String model = path.substring(FOLDER.length(), path.length() - "/update.txt".length());
			String text = update_text != null ? update_text
					: "version=" + version + "\npath=" + HOST + FOLDER + model + "/" + firmwareName(model) + "\nsize="
							+ firmware.length + "\n";
			body = text.getBytes(StandardCharsets.US_ASCII);
		}
		else if (path.startsWith(FOLDER) && path.endsWith(".bin"))
			body = firmware;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			if (body != null)
				out.write(body);
		}
	}
}
