/*
 * Checks the selected device's firmware version against a server listing and, when the listing is
 * newer, downloads the image and uploads it to the device. onCreate builds the views and helpers
 * and posts h_init, which starts MdvrFTP fetching setup.ini; h_down_ini reads the current version
 * from it and asks ServerCtrl for the model's update.txt, which h_down_update parses into
 * update_info and compares. The download button runs downFirmware, whose progress goes to
 * h_down_firmware; at 100% Wi-Fi reconnects, and onConnectionOK starts the native upload plus a
 * one-second poll whose result reaches h_update. The is_update flag, update_info and
 * timer_ftp_checker are shared by all these steps.
 */
package com.briverix.rexvu.firmwareupgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.ftpfileview.MdvrFTP;
import com.briverix.rexvu.ftpfileview.ThxFTP;
import com.briverix.rexvu.ftpfileview.WiFiScan;
import com.briverix.rexvu.liveviewer.SelectedDeviceInfor;
import com.briverix.rexvu.sdsetup.SetupFile;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgradeActivity extends Activity
{
	/**
	 * Created once in onCreate and handed out by onCreateDialog, so handlers can test isShowing
	 * and set progress on the same instances that showDialog displays.
	 */
	private ProgressDialog dlg_downloading, dlg_updating, dlg_info;
	/**
	 * Created without a schedule when a newer version is found, so the cancel in onConnectionOK
	 * always has a timer to act on; each upload replaces it with a fresh scheduled one.
	 */
	private Timer timer_ftp_checker;
	private TextView tv_title_name, tv_old_version, tv_new_version, tv_version_message;
	private Button btn_down;
	/**
	 * True from the download click until the upgrade ends or fails; download and Wi-Fi callbacks
	 * show dialogs or start the upload only while it is set.
	 */
	private boolean is_update = false;
	/**
	 * Key=value pairs from update.txt; the code reads the keys version, path and size.
	 */
	private HashMap<String, String> update_info;
	
	private MdvrFTP ftp;
	private SetupFile inictrl;
	private SetupXMLManager setupXmlManager;
	private ServerCtrl server_ctrl;
	private WiFiScan wifi;  
	
	private String oldVersionString;
	/**
	 * Numeric form of the device's current version, compared with the server's number in
	 * h_down_update.
	 */
	private long old_version;
	
	/**
	 * Runs after onCreate returns, on the main looper; setup.ini is read into the save path that
	 * h_down_ini later reads and deletes.
	 */
	Handler h_init = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Built lazily and only once, so a repeated init message reuses the same reader.
			if(inictrl == null)
				inictrl = new SetupFile(setupXmlManager.loadSavePath(), "setup.ini");
			ftp.startFTP();
			ftp.setCommand(ThxFTP.FTP_DOWN_SETUP);
		}
	};
	OnClickListener onClickDown = new OnClickListener()
	{		
		@Override
		public void onClick(View v) 
		{
			if(v.getId() == R.id.btn_firmware_down)
			{
				// Set before the download starts so the progress and Wi-Fi callbacks know an
				// upgrade is in progress.
				is_update = true;
				Log.i("ftp2", "onClickDown - downFirmawre");
				String path = setupXmlManager.loadSavePath();
				downFirmware(path);
			}
		}
	};
	/**
	 * Passed to MdvrFTP in onCreate; its messages are ignored, as are those of the other empty
	 * handlers below.
	 */
	Handler h_connect_success = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

		}
	};

	Handler h_error = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String error_string = msg.getData().getString("ERR");
		
			// Only a "failed to connect" error ends the screen; any other error text is dropped.
			if(error_string.indexOf("failed to connect") > -1)
			{
				showDialog(DLG_FAIL_SERVER);
			}
		}
	};
	
	Handler h_downloading = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
		}
	};
	
	Handler h_all_file = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
		}
	};
	
	Handler h_down_ini = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Sent by MdvrFTP once the setup.ini transfer finishes; false means the device could
			// not be reached.
			boolean is_ok = msg.getData().getBoolean("INI_DOWN");
			if(is_ok)
			{
				ftp.stop();
				String val = inictrl.getINI("SYSTEM", "VERSION");
				File file = new File(setupXmlManager.loadSavePath() + "/" + "setup.ini");
				// The local copy is deleted right after reading, so each visit fetches a new one.
				file.delete();
				
				if(val == null)
				{
					showDialog(DLG_FAIL_SDCARD);
					return;
				}
				else
				{
					val = val.replace(" ", "");
	            
					Log.d(getLocalClassName(),"old version : " + val);
					
					// An undotted version such as "1203456" gives old_version 1203456 and the
					// label "v1.2.0".
					if(val.indexOf(".") < 0)
					{
						old_version = parseVersion(val);
						val = parseVersion(val, false);
					}
					else
					{
						String[] tmpVer = val.split("\\.");
						if(tmpVer.length > 0)
						{
							val = "v"+tmpVer[0] +"."+ tmpVer[1] +"."+ tmpVer[2];
							String tmpVer2 = "";
							for(int i = 0; i < tmpVer.length; i++)
								tmpVer2 += tmpVer[i];
							try
							{
								old_version = Integer.parseInt(tmpVer2);
							}
							catch(NumberFormatException e)
							{
								e.printStackTrace();
							}
						}					
					}
					tv_old_version.setText(val);
					wifi.enableWiFi(false);
					// The first model substring that matches picks the update.txt URL; with no
					// match, no request is sent.
					if(SelectedDeviceInfor.device.indexOf("KH655") > -1)
						server_ctrl.DownUpdateInfo(h_down_update, "http://firmware-server.example/update/firmware/rexvu655/update.txt");
					else if(SelectedDeviceInfor.device.indexOf("KH665") > -1)
						server_ctrl.DownUpdateInfo(h_down_update, "http://firmware-server.example/update/firmware/rexvu665/update.txt");
					else if(SelectedDeviceInfor.device.indexOf("KH685") > -1)
						server_ctrl.DownUpdateInfo(h_down_update, "http://firmware-server.example/update/firmware/rexvu685/update.txt");
					else if(SelectedDeviceInfor.device.indexOf("KH745") > -1)
						server_ctrl.DownUpdateInfo(h_down_update, "http://firmware-server.example/update/firmware/rexvu745/update.txt");
					else if(SelectedDeviceInfor.device.indexOf("KH775") > -1)
						server_ctrl.DownUpdateInfo(h_down_update, "http://firmware-server.example/update/firmware/rexvu775/update.txt");
					else if(SelectedDeviceInfor.device.indexOf("MX") > -1 && SelectedDeviceInfor.device.indexOf("400") > -1)
					    server_ctrl.DownUpdateInfo(h_down_update, "http://firmware-server.example/update/firmware/mx400/update.txt");
					
					// Shown while ServerCtrl fetches the update listing; h_down_update dismisses
					// it when the reply arrives.
					showDialog(DLG_DOWN_INFO);
				}
			}
			else
			{
				showDialog(DLG_FAIL_SERVER);
				return;
			}
		}
	};
	
	Handler h_down_update = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			int ret = b.getInt("DOWN_STATE");
			String str = b.getString("DOWN_INFO");
			
			dismissDialog(DLG_DOWN_INFO);
			
			// Only -1 is handled among negative states; any other negative value returns with
			// nothing shown.
			if(ret < 0)
			{
				switch(ret)
				{				
					case -1:
						showDialog(DLG_FAIL_SERVER);
						return;					
				}
			}
			else
			{
				if(str == null)
				{
					showDialog(DLG_FAIL_SERVER);
				}
				else if(str.equals(""))
				{
					showDialog(DLG_FAIL_SERVER);
				}
				else
				{
					//Update Info 분석
					String[] array = str.split("\n");
					// Lines that do not split into exactly two parts on '=' are skipped, so a
					// value containing '=' is dropped.
					update_info.clear();
					for(int i = 0; i < array.length; i++)
					{
						String[] val = array[i].split("=");
						if(val.length == 2)
							update_info.put(val[0], val[1]);
					}
					//새로운 버전
					str = update_info.get("version");
					
					long new_version = 0;
					if(str.indexOf(".") >= 0)
					{
						String[] tmpVer = str.split("\\.");
						str = "v"+tmpVer[0];
						String tmpVer2 = "";
						for(int i = 0; i < tmpVer.length -1; i++)
							tmpVer2 += tmpVer[i];
						
						try
						{
							new_version = Integer.parseInt(tmpVer2);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						// An undotted value that parseVersion cannot read gives 0 and ends here
						// with the server-failure dialog.
						new_version = parseVersion(str);
						if(new_version <= 0)
						{
							showDialog(DLG_FAIL_SERVER);
							return;
						}
						
						str = parseVersion(str, true);
					}
					
					tv_new_version.setText(str);
					
					
					// Cuts either number to seven digits before comparing: 12345678 has eight, so
					// the divisor is 10^7 / 10^6 = 10, giving 1234567; numbers of seven digits or
					// fewer stay as they are.
					String oldVerTemp = old_version+"";
					if(oldVerTemp.length() > 7)
					{
						int tensOldVer = (int)(Math.pow(10, oldVerTemp.length()-1)/ 1E06);
						old_version /= tensOldVer;
					}
					oldVerTemp = new_version+"";
					if(oldVerTemp.length() > 7)
					{
						int tensOldVer = (int)(Math.pow(10, oldVerTemp.length()-1)/ 1E06);
						new_version /= tensOldVer;
					}
					Log.d(getLocalClassName(),"old_version : "+old_version + " / new_version : " + new_version);
					if(old_version < new_version)
					{
						//FTP INIT    
						int idx = update_info.get("path").lastIndexOf("/");
						String file_name = update_info.get("path").substring(idx + 1);
						jniInitFTP(setupXmlManager.loadSavePath(), file_name);
						timer_ftp_checker = new Timer();
						
						btn_down.setEnabled(true);
						tv_version_message.setText(R.string.DO_UPGRADE);
					}
					else
					{
						btn_down.setEnabled(false);
						tv_version_message.setText(R.string.ALREADY_UPGRADE);						
					}
				}
			}
		}
	};
	
	Handler h_down_firmware = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			// Progress percent from ServerCtrl: below 0 is a failure, 1 to 99 updates the bar, 100
			// finishes; 0 changes nothing.
			int ret = b.getInt("DOWN_PER");
			
			if(ret < 0)
			{
				Log.i("ftp2", "firmware down exception!!");
				if(dlg_downloading.isShowing())
					dismissDialog(DLG_DOWNLOADING);
				if(is_update)
				{
					showDialog(DLG_FAIL_DOWN);
					is_update = false;
					btn_down.setEnabled(true);
				}
			}
			else if(ret == 100)
			{
				// The dialog check makes sure a download cancelled through the dialog's button
				// does not go on to reconnect Wi-Fi.
				if(dlg_downloading.isShowing())
				{
					Log.i("ftp2", "\tFirmware Down OK");
					dlg_downloading.setProgress(ret);					
					// Connects to the network named after the selected device with an empty second
					// argument; the result comes back in onConnectionOK.
					wifi.connect(SelectedDeviceInfor.device, "");
				}
			}
			else if(ret > 0 && ret < 100)
			{
				dlg_downloading.setProgress(ret);
			}
		}
	};
	
	WiFiScan.onCallBackWiFiScan onWiFiScan = new WiFiScan.onCallBackWiFiScan()
	{
		@Override
		public void onScanInfo(ScanResult info) 
		{
			
		}
		
		@Override
		public void onConnectionOK(boolean connect) 
		{
			Log.i("ftp2", "\twifi connect ok : " + connect + ", isupdate: " + is_update);
			if(is_update)
			{
				// The download dialog stays up until the reconnect succeeds or fails, and closes
				// here in both cases.
				if(dlg_downloading.isShowing())
					dismissDialog(DLG_DOWNLOADING);
				if(connect)
				{
					showDialog(DLG_UPDATING);
					// The upload starts before the checker polls, so a retry doesn't read the
					// state the last upload left. A cancelled Timer and a scheduled task can't be
					// used again: each upload gets a new timer running the checker.
					jniUploadFirmware();
					timer_ftp_checker.cancel();
					timer_ftp_checker = new Timer();
					timer_ftp_checker.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							ftp_checker.run();
						}
					}, 0, 1000);
				}
				else
				{
					// The failure dialog's OK button finishes the activity.
					is_update = false;
					showDialog(DLG_FAIL_WIFI);
				}
			}
		}

		@Override
		public void onTimeOut() 
		{
			
		}
	};
	
	Handler h_update = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int state = msg.getData().getInt("UPDATE_STATE");
			
			// STATE_READFILE_ERR is tested first because it is negative too and would otherwise
			// get the generic failure toast.
			if(state == STATE_READFILE_ERR)
			{
				is_update = false;
				btn_down.setEnabled(true);
				Toast.makeText(FirmwareUpgradeActivity.this, getResources().getString(R.string.FILE_READ_FAIL), Toast.LENGTH_LONG).show();
			}
			else if(state < 0)
			{
				is_update = false;
				btn_down.setEnabled(true);
				Toast.makeText(FirmwareUpgradeActivity.this, getResources().getString(R.string.UPDATE_FAIL), Toast.LENGTH_LONG).show();
			}
			else if(state == 1)
			{
				Toast.makeText(FirmwareUpgradeActivity.this, getResources().getString(R.string.UPDATE_OK), Toast.LENGTH_LONG).show();
				
				is_update = false;
				btn_down.setEnabled(false);
				String val = update_info.get("version");
				Log.d(getLocalClassName(),"parseVersion : " + val);
				if( val.indexOf(".")  < 0)
					val = parseVersion(val, true);
				else
				{
					String[] tmpVer = val.split("\\.");
					val = "v"+tmpVer[0];
					for(int i = 1; i < tmpVer.length -1; i++)
					{
						val += ("."+tmpVer[i]);
					}					
				}
				
				tv_new_version.setText(val);
				tv_version_message.setText(R.string.ALREADY_UPGRADE);				
			}
		}
	};
	
	/**
	 * Never scheduled itself; the per-upload TimerTask calls its run so the same check works
	 * across retries.
	 */
	TimerTask ftp_checker = new TimerTask()
	{
		@Override
		public void run() 
		{
			// Runs on the timer thread once a second; 0 means the upload is still going, and any
			// other value ends polling and goes to h_update as UPDATE_STATE.
			int state = jniGetState();
			if(state != 0)
			{
				Log.i("ftp2", "ftp checker err: " + state);
				dismissDialog(DLG_UPDATING);				
				timer_ftp_checker.cancel();

				Message msg = h_update.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("UPDATE_STATE", state);
				msg.setData(b);
				h_update.sendMessage(msg);
				// Called again after the state is posted; its return value is not used.
				jniGetState();
			}			
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.firmwareupgradeactivity);
		
		tv_title_name = (TextView)findViewById(R.id.title_name);
		tv_title_name.setText(R.string.FIRMWARE_UPGRADE);
		
		wifi = new WiFiScan(this);
		wifi.setCallback(onWiFiScan);
		
		setupXmlManager = new SetupXMLManager(this);
		server_ctrl = new ServerCtrl();
		dlg_downloading = new ProgressDialog(this);
		dlg_updating = new ProgressDialog(this);
		dlg_info = new ProgressDialog(this);
		
		tv_old_version = (TextView)findViewById(R.id.tv_firmware_oldversion);
		tv_new_version = (TextView)findViewById(R.id.tv_firmware_newversion);
		tv_version_message = (TextView)findViewById(R.id.tv_firmware_message);
		btn_down = (Button)findViewById(R.id.btn_firmware_down);
		btn_down.setOnClickListener(onClickDown);
		// Stays disabled until h_down_update finds a newer version on the server.
		btn_down.setEnabled(false);
		
		update_info = new HashMap<String, String>();
		ftp = new MdvrFTP(this, h_connect_success, h_error, h_downloading, h_all_file, h_down_ini);
		
		// The delay lets onCreate finish before setup.ini is requested.
		h_init.sendEmptyMessageDelayed(0, 100);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Writes the image named by update_info's path into the given folder, using the listed size as
	 * the expected length; needs h_down_update to have filled update_info, and always returns 1.
	 */
	public int downFirmware(String path)
	{
		wifi.enableWiFi(false);
		int idx = update_info.get("path").lastIndexOf("/");
		String file_name = update_info.get("path").substring(idx + 1);
		long full_size = Long.parseLong(update_info.get("size"));
		server_ctrl.downFirmware(h_down_firmware, update_info.get("path"), full_size, path + "/" + file_name);
		
		showDialog(DLG_DOWNLOADING);
		
		return 1;
	}
	
	/**
	 * Both branches give the same result: the first three characters joined as "vA.B.C", so
	 * "1203456" becomes "v1.2.0"; input shorter than three characters throws.
	 */
	public String parseVersion(String v, boolean is_new_version)
	{
		String param = "";
		if(is_new_version)
			param = "v" + v.substring(0, 1) + "." + v.substring(1, 2)  + "." + v.substring(2, 3);
		else
			param = "v" + v.substring(0, 1) + "." + v.substring(1, 2) + "." + v.substring(2, 3);		
		
		return param;		
	}
	
	// returns 0 for empty or malformed version strings
	public long parseVersion(String str_ver)
	{
		long v = 0;
		
		if(!str_ver.equals(""))
		{
			try{
				long v0 = Integer.parseInt(str_ver.substring(0, 1)) * 1000000;
				long v1 = Integer.parseInt(str_ver.substring(1, 2)) * 100000;
				long v2 = Integer.parseInt(str_ver.substring(2, 7));
				
				Log.d(getLocalClassName(),"version : " + v0 + " / " + v1 + " / " + v2);
				v = v0 + v1 + v2;
			}
			catch(NumberFormatException e){
			}
			catch(IndexOutOfBoundsException e){
			}
		}
		
		return v;
	}
	
	/**
	 * Dialog ids for showDialog, built in onCreateDialog.
	 */
	public static final int DLG_FAIL_SDCARD = 100;
	public static final int DLG_FAIL_SERVER = 101;
	public static final int DLG_DOWNLOADING = 102;
	public static final int DLG_FAIL_DOWN = 103;
	public static final int DLG_UPDATING = 104;
	public static final int DLG_FAIL_WIFI = 105;
	public static final int DLG_DOWN_INFO = 106;
	
	/**
	 * Values of UPDATE_STATE that h_update checks from jniGetState; other negative values get the
	 * same generic failure toast.
	 */
	public static final int STATE_CONNECT_ERR = -1;
	public static final int STATE_DOWN_ERR = -2;
	public static final int STATE_UP_ERR = -3;
	public static final int STATE_TIME_ERR = -4;
	public static final int STATE_READFILE_ERR = -5;
	
	/**
	 * The activity builds each id's dialog once and reuses it, so the setup below runs on first
	 * display only.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{		
		// Each of these four error dialogs cannot be cancelled, and its OK button finishes the
		// activity.
		if(id == DLG_FAIL_SDCARD)
		{
			return new AlertDialog.Builder(FirmwareUpgradeActivity.this)
			.setIcon(Utils.getIcon())
			.setTitle(Utils.GetAppName(this))
			.setMessage(getResources().getText(R.string.SD_CARD_NOT_FIND))
			.setCancelable(false)
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
	            }
	        })
	        .create();
		}
		else if(id == DLG_FAIL_SERVER)
		{
			return new AlertDialog.Builder(FirmwareUpgradeActivity.this)
			.setIcon(Utils.getIcon())
			.setTitle(Utils.GetAppName(this))
			.setMessage(getResources().getText(R.string.FAIL_VERSION))
			.setCancelable(false)
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
	            }
	        })
	        .create();
		}
		else if(id == DLG_FAIL_DOWN)
		{
			return new AlertDialog.Builder(FirmwareUpgradeActivity.this)
			.setIcon(Utils.getIcon())
			.setTitle(Utils.GetAppName(this))
			.setMessage(getResources().getText(R.string.FAIL_DOWN))
			.setCancelable(false)
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
	            }
	        })
	        .create();
		}
		else if(id == DLG_FAIL_WIFI)
		{
			return new AlertDialog.Builder(FirmwareUpgradeActivity.this)
			.setIcon(Utils.getIcon())
			.setTitle(Utils.GetAppName(this))
			.setMessage(getResources().getText(R.string.WIFI_CONNECT_FAIL2))
			.setCancelable(false)
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
	            }
	        })
	        .create();
		}
		else if(id == DLG_DOWNLOADING)
		{
			dlg_downloading.setIcon(android.R.drawable.ic_dialog_info);
			dlg_downloading.setTitle(Utils.GetAppName(this));
			dlg_downloading.setMessage(getResources().getString(R.string.DOWNLOADING));
			dlg_downloading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dlg_downloading.setMax(100);
			dlg_downloading.setProgress(0);
			dlg_downloading.setCancelable(false);
			// Cancel stops the transfer and deletes the partial file, then re-enables the button
			// so the download can start again.
			dlg_downloading.setButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					server_ctrl.stopDownFirmware();
					int idx = update_info.get("path").lastIndexOf("/");
					String file_name = update_info.get("path").substring(idx + 1);
					String path = setupXmlManager.loadSavePath();
					File file = new File(path + "/" + file_name);
					file.delete();
					
					dlg_downloading.setProgress(0);
					is_update = false;
					btn_down.setEnabled(true);
				}
			});
			
			return dlg_downloading;
		}
		else if(id == DLG_UPDATING)
		{
			dlg_updating.setIcon(android.R.drawable.ic_dialog_info);
			dlg_updating.setTitle(Utils.GetAppName(this));
			dlg_updating.setMessage(getResources().getString(R.string.UPDATING));
			dlg_updating.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg_updating.setCancelable(false);
			
			return dlg_updating;
		}
		else if(id == DLG_DOWN_INFO)
		{
			dlg_info.setIcon(android.R.drawable.ic_dialog_info);
			dlg_info.setTitle(Utils.GetAppName(this));
			dlg_info.setMessage(getResources().getString(R.string.READ_NEW_FIRMWARE_VER));
			dlg_info.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg_info.setCancelable(false);
			dlg_info.setButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Stops the ServerCtrl request for the update listing and closes the dialog;
					// the download button stays disabled.
					server_ctrl.stopDownFirmware();
					dlg_info.cancel();
				}
			});
			
			return dlg_info;
		}
        
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onDestroy()
	{
		ftp.stop();
		server_ctrl.stopDownFirmware();
		jniUninitFTP();
		// Null when no newer version was found, because the timer is only created then.
		if(timer_ftp_checker != null)
			timer_ftp_checker.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * Native FTP layer; jniInitFTP runs in h_down_update before the download button is enabled, so
	 * uploads follow init, and jniUninitFTP runs in onDestroy.
	 */
	public native int jniInitFTP(String save, String file);
	public native int jniUploadFirmware();
	public native int jniUninitFTP();
	public native int jniGetState();
	public native int jniStateOK();
}
