/*
 * Holds the chosen device's connection details and viewing options as process-wide static fields,
 * so any class can read or change them without passing an object around.
 */
package com.briverix.rexvu.liveviewer;

public class SelectedDeviceInfor {
	
	public static String device = "";
	public static String ip = "";
	public static String id = "";
	public static String pass = "";
	public static int port = 0;
	public static boolean[] ch = new boolean[16]; // selected channels
	public static boolean fullscreenMode = false; // fullscreen mode
	public static int max_ch = 2;

	public static final int GELAXY_TAB_WIDTH = 600;
	public static final int OPTIMUS_ONE_WIDTH = 320;
		
}
