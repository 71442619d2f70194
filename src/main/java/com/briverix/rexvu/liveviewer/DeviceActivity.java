/*
 * Lists the saved devices from the local database and, when one is tapped, joins that device's
 * Wi-Fi network and then opens the screen chosen by the mode in is_ftp. onResume calls main(),
 * which rebuilds arrSrc from a database cursor and binds it to ListAdapter. A row tap fills
 * SelectedDeviceInfor and calls connectWifi. The WiFiScan callback onConnectionOK then opens live
 * view, the file list, setup, firmware upgrade or emergency setup, or starts a remote format or
 * password change. Format and password jobs run through RemoteFormat and report back on the
 * h_format and h_password handlers, which close their wait dialogs and stop FTP. Dialogs are the
 * managed kind: they are built in onCreateDialog by id and opened with showDialog.
 */
package com.briverix.rexvu.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.DBHandler;
import com.briverix.rexvu.GCMIntentService;
import com.briverix.rexvu.R;
import com.briverix.rexvu.emergency.EmergencySetupActivity;
import com.briverix.rexvu.firmwareupgrade.FirmwareUpgradeActivity;
import com.briverix.rexvu.ftpfileview.FTPFileListActivity;
import com.briverix.rexvu.ftpfileview.WiFiScan;
import com.briverix.rexvu.ftpfileview.WiFiScanActivity;
import com.briverix.rexvu.sdsetup.OptionActivity;
import com.briverix.rexvu.util.Define;
import com.briverix.rexvu.util.Utils;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the two title buttons; see onClick at the end.
 */
public class DeviceActivity extends Activity implements View.OnClickListener{
	
	private ProgressDialog prog;

	/**
	 * Ids for managed dialogs passed to showDialog and dismissDialog and switched on in
	 * onCreateDialog; they must stay distinct.
	 */
	static final int DLG_WAIT = 3;
	static final int DLG_WAIT_FORMAT = 4;
	static final int DLG_WAIT_PASSWORD = 5;
	static final int CUSTOM_DIALOG = 6;
	static final int MODIFY_DEVICE = 7;
	
	private TextView tv_title_name;
	
	/**Title buttons*/
	private Button btn_title_back;
	private Button btn_title_menu;	
	
	/**ListView*/
	private ListView lv;//device list
	/**
	 * Cursor over all devices; it is handed to startManagingCursor so the activity manages its
	 * lifecycle.
	 */
	private Cursor deviceNameCursor;
	Context context;
	
	/**Database list*/
	private ArrayList<DatabaseDvrInfo> arrSrc;
	private ListAdapter listAdapter;
	private DBHandler dbHandler;			//Handler of Database.
	
	/**flag*/
	private boolean editMode = false;		//Device edit Mode
	/**
	 * Result of dbHandler.deviceFind(); false sends main() down the empty-list branch.
	 */
	private Boolean deviceCheckFlag;		//Database flag

	/**dialog*/
	private Dialog modifyDeviceDialog;

	/**
	 * Name of the last tapped or long-pressed row; it is used both as the database key and as the
	 * SSID that connectWifi joins.
	 */
	private String dv_name;
	/**
	 * Filled from the modify dialog and kept in fields because the password job starts later,
	 * inside onConnectionOK, and h_password stores new_pwd on success.
	 */
	private String new_pwd;
	private String cur_pwd;
	private String pwd_confirm;
	
	/**WiFi*/
	WiFiScan wifi;
	
	/**
	 * Implemented in native code; a matching library must be loaded before any of these is called.
	 */
	private native int ConnectToDvr2(String dvrIp, int dvrPort);
	private native int pushEventOnoff(int onoff,String dvrName,String dvrIp,String dvrId,String dvrPasswd,int port);
	private native int pushEventGetMacAddress(byte[] macAddress);
	private native int pushEventRegister(int alarmLevel,String dvrName,String dvrIp,String dvrId,String dvrPasswd);
	
	public static final int TASK_STATUS_INIT = 0;
	public static final int TASK_STATUS_REGIST_OK = 1;
	public static final int TASK_STATUS_PUSH_STOP_OK = 2;
	public static final int TASK_STATUS_DVR_CONNECT_ERROR= -1;
	public static final int TASK_STATUS_DEF_ERROR= -2;
	public static final int TASK_STATUS_PUSH_DVR_ID_ERR = -101;
	public static final int TASK_STATUS_PUSH_DVR_PASS_ERR = -102;
	public static final int TASK_STATUS_PUSH_DVR_NO_PERMISSION = -103;
	public static final int TASK_STATUS_PUSH_DVR_NO_EXIST = -104;
	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	public static int task_status = TASK_STATUS_INIT;
	
	/** Save log */
	private String LOG_MSG = "[DeviceActivity] ";
	private String TAG = "DeviceActivity";
	
	/** format*/
	int is_ftp = 0;			// check to FTP button //
	/**
	 * Values for is_ftp. At 0, a connect opens live view; each of these constants picks a
	 * different target in onConnectionOK.
	 */
	public static final int FTP_FILELIST = 1;
	public static final int FTP_SETUP = 2;
	public static final int FTP_FIRMUP = 3;
	public static final int FTP_EMERGENCY = 4;
	public static final int FTP_FORMAT = 5;
	public static final int FTP_PASSWORD = 6;
	private RemoteFormat remote_format = new RemoteFormat();
	
	private boolean backActivity = false;

	/**
	 * The success sound is skipped when the phone was already on the device's SSID; the failure
	 * sound always plays.
	 */
	private SoundEffect sound_wifi_on;
	private SoundEffect sound_wifi_off;
	private boolean is_sound_play = true;
	
	/**
	 * Builds the title bar, the database handle and the Wi-Fi helper. The list itself is loaded in
	 * onResume through main().
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		// The launching intent must carry an extras bundle because getExtras() is used directly.
		// FTP_List true puts the screen in file-list mode, where taps open the Wi-Fi job menu
		// instead of live view.
		boolean is_ftpList = getIntent().getExtras().getBoolean("FTP_List", false);
		if(is_ftpList){is_ftp = FTP_FILELIST;}
		// Marks the app as running for the push service; it is reset in onDestroy.
		GCMIntentService.app_is_run = true;
		setContentView(R.layout.device);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		tv_title_name.setText(R.string.DEVICE);
		
		btn_title_back = (Button)findViewById(R.id.btn_title_back);
		btn_title_menu = (Button)findViewById(R.id.btn_title_menu);
		
		btn_title_back.setOnClickListener(this);
		btn_title_menu.setOnClickListener(this);
		
		// Opened here and closed in onDestroy; main(), the dialogs and the handlers all use this
		// handle.
		dbHandler = DBHandler.open(this);
		wifi = new WiFiScan(this);
		// onWiFiScan receives the outcome of every connect started by connectWifi.
		wifi.setCallback(onWiFiScan);
		
		sound_wifi_on = new SoundEffect(DeviceActivity.this, true);
		sound_wifi_off = new SoundEffect(DeviceActivity.this, false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();	
		// If the flag is set elsewhere, it is cleared so the next start is normal. finish() does
		// not return early, so main() below still runs once.
		if(ChannelSelect.JNI_ERR == true){
			ChannelSelect.JNI_ERR = false;
			finish();
		}
		// Reloads the list on every resume so rows added or deleted on other screens show up.
		main();
	}


	/**Main method*/
	public void main(){
		
		
		// Shows the stored devices or, when there are none, clears any list already shown and
		// offers to open the Wi-Fi scan screen to add one.
		deviceCheckFlag=dbHandler.deviceFind();
		if(deviceCheckFlag == false){
		
			try{
				// arrSrc and listAdapter stay null until a load succeeds, so on a first run with
				// no devices this throws and the catch skips the clearing. Removing from the end
				// keeps the remaining indices valid.
				if(arrSrc.size() != 0){
					for(int i=(arrSrc.size())-1; i>-1; i--){
						arrSrc.remove(i);
						listAdapter.notifyDataSetChanged();
					}
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			
			new AlertDialog.Builder(this)
			.setIcon(Utils.getIcon())
			.setTitle(Utils.GetAppName(this))
			.setMessage(getResources().getString(R.string.add_device))
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					
				public void onClick(DialogInterface dialog, int which) {
					Intent i=new Intent(DeviceActivity.this,WiFiScanActivity.class);
					startActivity(i);
				}
			})
			.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
					
				public void onClick(DialogInterface dialog, int which) {
	
				}
			}).show();
		}else{
			// Columns are read by index: 0 name, 1 IP, 2 port, 3 site id, 4 site password. The
			// do-while reads the first row before testing, so this branch relies on deviceFind
			// having reported at least one row.
			lv=(ListView)findViewById(R.id.list);
			deviceNameCursor = dbHandler.getAllDeviceInfo();
			deviceNameCursor.moveToFirst();
			// A new list and adapter are built on each call, so rows from an earlier resume are
			// replaced rather than merged.
			arrSrc = new ArrayList<DatabaseDvrInfo>();			
			do{
				String dName = deviceNameCursor.getString(0);
				String dIp = deviceNameCursor.getString(1);
				int dPort = deviceNameCursor.getInt(2);
				String dSiteId = deviceNameCursor.getString(3);
				String dSitePass = deviceNameCursor.getString(4);
				
				DatabaseDvrInfo dbInfo = new DatabaseDvrInfo();
				dbInfo.dvr_ip = dIp;
				dbInfo.dvr_name = dName;
				dbInfo.port = dPort;
				dbInfo.site_id = dSiteId;
				dbInfo.site_pass = dSitePass;				
				arrSrc.add(dbInfo);			
			}while( deviceNameCursor.moveToNext());
			startManagingCursor(deviceNameCursor);			
	
			listAdapter = new ListAdapter( arrSrc, this, R.layout.list_row);
			lv.setAdapter(listAdapter);
			
			/** Activity touch listener*/			
			lv.setOnItemClickListener(itemClick);
			lv.setOnItemLongClickListener(itemLongClick);
		}		
	}
	
	/**
	 * Adapter over the device list in which each row shows only the device name.
	 */
	public class ListAdapter extends BaseAdapter{
		int rowLayout;
		Context context;
		LayoutInflater inflater; // xml -> view
		ArrayList<DatabaseDvrInfo> arSrc;
		
		public ListAdapter(ArrayList<DatabaseDvrInfo> arrList, Context context, int rowLayout){
			arSrc = arrList;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.rowLayout = rowLayout;
			this.context = context;
		}
		
		public int getCount(){
			return arSrc.size();
		}
		
		 public Object getItem(int position){
			 return arSrc.get(position);
		 }
		 
		 /**
		  * Position doubles as item id, so list positions map directly to arrSrc indices.
		  */
		 public long getItemId(int position){
			 return position;
		 }
		
		 /**
		  * Reuses convertView when the list recycles a row and inflates a new row only when none
		  * is given, then sets the device name for this position.
		  */
		 public View getView(int position, View convertView, ViewGroup parent){
			 View v = convertView;
			 
			 if(v == null){
				 v = inflater.inflate(rowLayout, parent, false);
			 }
			 
			 TextView tv = (TextView)v.findViewById(R.id.textrow);
			 tv.setText(arrSrc.get(position).dvr_name);
			 return v;
		 }
	}
	
	/**
	 * Width in pixels of the default display, read through the older Display.getWidth call.
	 */
	public int getDisplayWidth(){
		Display dis = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return dis.getWidth();
	}
	
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {		
		
		// The row text is read back as the device name. In edit mode the tap opens the modify
		// dialog. Otherwise mode 0 connects straight away for live view, and any FTP mode first
		// shows the Wi-Fi job menu.
		public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
			TextView tv = (TextView)v.findViewById(R.id.textrow);
			dv_name = tv.getText().toString();
			Log.d(TAG, "dv_name!!!!!!!!!!! : " + dv_name);
			
			/** Not edit mode*/

			if (!editMode){ 
				
				/** Go to next screen*/
				if(is_ftp == 0){
					
					// Live-view mode uses this fixed address, port and login for every device,
					// since the device is reached over its own Wi-Fi network.
					SelectedDeviceInfor.ip = Define.DOWN_IP;
					SelectedDeviceInfor.port = 5445;
					SelectedDeviceInfor.id = "admin";
					SelectedDeviceInfor.pass = "1111";
					
					// Marks which of 16 channels are on. Names containing "KH775" or "KH745", or
					// both "MX" and "400", get 4 channels and others get 2. Example: "MX-400"
					// gives max_ch 4 with ch[0..3] true and ch[4..15] false; "CAM01" gives max_ch
					// 2 with only ch[0] and ch[1] true.
					for(int i=0; i<16; i++){
						if((dv_name.indexOf("KH775") > -1) || (dv_name.indexOf("KH745") > -1) ||
								((dv_name.indexOf("MX") > -1)&&(dv_name.indexOf("400") > -1))){
							SelectedDeviceInfor.max_ch = 4;
							if(i<4){
								SelectedDeviceInfor.ch[i] = true;
							} else {
								SelectedDeviceInfor.ch[i] = false;
							}
						} else {
							SelectedDeviceInfor.max_ch = 2;
							if(i<2){
								SelectedDeviceInfor.ch[i] = true;
							} else {
								SelectedDeviceInfor.ch[i] = false;
							}
						}
					}
					connectWifi(dv_name);
				} else {
					showDialog(CUSTOM_DIALOG);
				}
				
				
			} else{
				// Edit mode lasts for one tap: it is cleared before the dialog opens.
				editMode = false;
				
				/** Device modify Dialog*/
				showDialog(MODIFY_DEVICE);
			}
			
		}
		
	};
	
	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener(){
		
		// Opens the edit/delete choice for the pressed row; returning true consumes the event, so
		// no tap follows.
		public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
			TextView tv = (TextView)v.findViewById(R.id.textrow);
			dv_name = tv.getText().toString();
			deleteDeviceAlertDialog(dv_name, pos); 			// This method is device edit and remove.
			return true;
		}
	};
	
	WiFiScan.onCallBackWiFiScan onWiFiScan = new WiFiScan.onCallBackWiFiScan() {
		// Timeouts and scan results are ignored here; only the connection outcome is used.
		public void onTimeOut() {
			
		}
		
		public void onScanInfo(ScanResult info) {
			
		}
		
		// Success closes the wait dialog shown by connectWifi and acts on is_ftp: four modes open
		// their screens, FTP_FORMAT and FTP_PASSWORD start a RemoteFormat job with its own wait
		// dialog, and 0 opens LiveView. Failure closes the wait dialog, plays the off sound and
		// shows a toast.
		public void onConnectionOK(boolean ok) {
			if(ok) {
				if(is_sound_play)
					sound_wifi_on.soundPlay_Wifi();
				
				dismissDialog(DLG_WAIT);
				
				if(is_ftp == FTP_FILELIST){
					Intent i = new Intent(DeviceActivity.this, FTPFileListActivity.class);
					startActivity(i);
				} else if(is_ftp == FTP_SETUP){
					Intent i = new Intent(DeviceActivity.this, OptionActivity.class);
					// Static flag read by OptionActivity; it is set before the start so the screen
					// sees the Wi-Fi setup case.
					OptionActivity.is_wifi_setup = true;
					startActivity(i);
				} else if(is_ftp == FTP_FIRMUP){
					Intent i = new Intent(DeviceActivity.this, FirmwareUpgradeActivity.class);
					startActivity(i);
				} else if(is_ftp == FTP_EMERGENCY){
					Intent i = new Intent(DeviceActivity.this, EmergencySetupActivity.class);
					startActivity(i);
				} else if(is_ftp == FTP_FORMAT){
					showDialog(DLG_WAIT_FORMAT);
					remote_format.startFormat(h_format);
				} else if(is_ftp == FTP_PASSWORD){
					showDialog(DLG_WAIT_PASSWORD);
					// The result arrives on h_password; the passwords are the ones captured by the
					// modify dialog's OK handler.
					remote_format.startPassword(h_password, cur_pwd, new_pwd);
				} else {
					Intent i = new Intent(DeviceActivity.this, LiveView.class);
					startActivity(i);
				}
			} else {
				sound_wifi_off.soundPlay_Wifi();
				dismissDialog(DLG_WAIT);
				Toast.makeText(DeviceActivity.this, getResources().getString(R.string.WIFI_CONNECT_FAIL2), Toast.LENGTH_LONG).show();
			}
			// The password job ends here; a later tap goes where this screen's mode says.
			if(is_ftp == FTP_PASSWORD) is_ftp = getIntent().getBooleanExtra("FTP_List", false) ? FTP_FILELIST : 0;
		}
	};
	
	/**
	 * WiFi connect.
	 * @param device device SSID.
	 */
	private void connectWifi(String device){
		// Joins the device's Wi-Fi with the password from column 3 of its database row, then shows
		// the wait dialog that onConnectionOK dismisses.
		Log.d(TAG, "ConnectWIFI!!!!!!!!!!");
		WifiManager wifi_manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo info = wifi_manager.getConnectionInfo();
		// getSSID wraps a readable name in quotes, so the quotes are stripped before comparing.
		// Example: "\"CAM01\"" becomes CAM01, and if the device is CAM01 the success sound is
		// muted.
		if(info.getSSID() == null){
			is_sound_play = true;
		} else {
			String id = info.getSSID().replace("\"", "");
			if(id.equals(device))
				is_sound_play = false;
			else
				is_sound_play = true;
		}
		// Records the device for later screens and for the database update in h_password.
		SelectedDeviceInfor.device = device;
		Cursor cor = dbHandler.getDeviceInfo(SelectedDeviceInfor.device);
		String pwd = cor.getString(3);
		wifi.connect(SelectedDeviceInfor.device, pwd);
		Log.i("ftp2", "connect wifi");
		// The cursor is closed once the password is read; wifi.connect reports back later through
		// onWiFiScan.
		cor.close();
		showDialog(DLG_WAIT);
	}
	
	/**
	 * Device edit/delete alert dialog,		     <br>
	 * When you touch Button DELETE,            <br>
	 * Device delete in SQLite and List.     <br>
	 * @param device_name device to edit or delete.
	 * @param pos list position.
	 */
	private void deleteDeviceAlertDialog(final String device_name, final int pos){
				
				// EDIT opens the modify dialog for the device already held in dv_name from the
				// long press. DELETE removes the saved Wi-Fi network, the database row and the
				// list entry; pos matches the arrSrc index because the adapter maps positions
				// straight to indices.
				new AlertDialog.Builder(this)
						.setIcon(Utils.getIcon())
						.setTitle(Utils.GetAppName(this))
						.setMessage(getResources().getText(R.string.CHOICE))
						.setNeutralButton(getResources().getString(R.string.EDIT), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showDialog(MODIFY_DEVICE);
							}
						})
						.setNegativeButton(getResources().getString(R.string.DELETE), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								wifi.deleteSSID(device_name);
								dbHandler.deviceDeleteRow(device_name);
								arrSrc.remove(pos);
								listAdapter.notifyDataSetChanged();
							}
						}).show();
			}
	
	/**Option Menu*/
	
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids 1, 2 and 3 are matched in onOptionsItemSelected.
		menu.add(0, 1, 0, getResources().getString(R.string.ADD));
		menu.add(0, 2, 0, getResources().getString(R.string.EDIT));
		menu.add(0, 3, 0, getResources().getString(R.string.DELETE));
		return true;
	}
	
	/**
	 * Each branch acts on one item id: 1 opens the Wi-Fi scan screen, 2 arms edit mode, 3 opens
	 * the delete screen. The method returns false in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == 1){
			Intent i= new Intent(this, WiFiScanActivity.class);
			startActivity(i);
		} 
		if(item.getItemId() == 2){
			// The next row tap opens the modify dialog instead of connecting.
			editMode = true;
			Toast.makeText(this, getResources().getString(R.string.EDIT_MSG), Toast.LENGTH_SHORT).show();
		} 
		if(item.getItemId() == 3){
			Intent i= new Intent(this, DeviceDelete.class);
			startActivity(i);
		}
		return false;
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("ss", "OnStop()");
	}
	
	/**onDestroy Method*/
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Wi-Fi checker and scan, closes the database and clears the running flag set in
		// onCreate.
		wifi.stopChecker();
		wifi.stopWifiScan();
		dbHandler.close();
		GCMIntentService.app_is_run = false;
	}
	
	/**
	 * Message dialog used for password validation errors; its OK button only closes it.
	 */
	private void errorDialog(String msg) {
		new AlertDialog.Builder(this)
		.setIcon(Utils.getIcon())
		.setTitle(Utils.GetAppName(this))
		.setMessage(msg)
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * Database device information structure
	 *
	 */
	class DatabaseDvrInfo {
		/**
		 * Filled field by field from the cursor in main().
		 */
		String dvr_name;
		String dvr_ip;
		int port;
		String site_id;
		String site_pass;
	}
	
	/**
	 * Runs before every showDialog. Dropping the cached MODIFY_DEVICE instance makes the next
	 * showDialog(MODIFY_DEVICE) build it anew in onCreateDialog, with empty fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		removeDialog(MODIFY_DEVICE);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id is built once and then cached by the activity for later showDialog calls, so
		// values that change between uses, such as the device, are read from fields like dv_name
		// at click time.
		final Dialog dialog;
		
		switch (id) {
		case DLG_WAIT:
			// Connecting dialog; its cancel button stops the Wi-Fi checker before closing.
			dialog = new Dialog(this, R.style.MenuDialog);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_wifi_connecting, null);
			dialog.setContentView(view);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					wifi.stopChecker();
					dialog.cancel();
					}
			});
			break;
			
		case DLG_WAIT_FORMAT:
			ProgressDialog formatDialog=new ProgressDialog(this);
			formatDialog.setIcon(android.R.drawable.ic_dialog_info);
			formatDialog.setTitle(Utils.GetAppName(this));
			formatDialog.setMessage(getResources().getString(R.string.REMOTE_SD_FORMAT_S));
			formatDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so it stays up until h_format dismisses it.
			formatDialog.setCancelable(false);
			dialog = formatDialog;
			break;
			
		case DLG_WAIT_PASSWORD:
			ProgressDialog passwordDialog=new ProgressDialog(this);
			passwordDialog.setIcon(android.R.drawable.ic_dialog_info);
			passwordDialog.setTitle(Utils.GetAppName(this));
			passwordDialog.setMessage(getResources().getString(R.string.WAIT_CHANGE_PASS));
			passwordDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so it stays up until h_password dismisses it.
			passwordDialog.setCancelable(false);
			dialog = passwordDialog;
			break;
			
		case CUSTOM_DIALOG:
			// Wi-Fi job menu shown in FTP mode. Each choice sets is_ftp and calls connectWifi for
			// the tapped device, and onConnectionOK then acts on that mode.
			final Dialog wifiDialog = new Dialog(this, R.style.MenuDialog);
			LayoutInflater custominflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogview = custominflater.inflate(R.layout.dialog_wifi, null);
			wifiDialog.setContentView(dialogview);
			
			LinearLayout btn_search = (LinearLayout) dialogview.findViewById(R.id.btn_wifi_search);
			LinearLayout btn_setup = (LinearLayout) dialogview.findViewById(R.id.btn_wifi_setup);
			LinearLayout btn_firmup = (LinearLayout) dialogview.findViewById(R.id.btn_wifi_firmup);
			LinearLayout btn_emergency = (LinearLayout) dialogview.findViewById(R.id.btn_wifi_emergency);
			LinearLayout btn_format = (LinearLayout) dialogview.findViewById(R.id.btn_wifi_format);
			
			btn_search.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Static title read by the file list screen.
					FTPFileListActivity.title_device = dv_name;
					is_ftp = FTP_FILELIST;
					connectWifi(dv_name);
					wifiDialog.cancel();
				}
			});
			btn_setup.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					is_ftp = FTP_SETUP;
					connectWifi(dv_name);
					wifiDialog.cancel();
				}
			});
			btn_firmup.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					is_ftp = FTP_FIRMUP;
					connectWifi(dv_name);
					wifiDialog.cancel();
				}
			});
			btn_emergency.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					is_ftp = FTP_EMERGENCY;
					connectWifi(dv_name);
					wifiDialog.cancel();
				}
			});
			btn_format.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Format asks for confirmation first; only OK sets FTP_FORMAT and connects.
					new AlertDialog.Builder(DeviceActivity.this)
					.setIcon(Utils.getIcon())
					.setTitle(Utils.GetAppName(DeviceActivity.this))
					.setMessage(R.string.FORMAT_QUESTION)
					.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							is_ftp = FTP_FORMAT;
							connectWifi(dv_name);
							dialog.cancel();
						}
					})
					.setNegativeButton(getResources().getString(R.string.CANCEL), null).show();
				}
			});
			dialog = wifiDialog;
			break;
			
		case MODIFY_DEVICE:
			// Dialog for changing the device password; it is rebuilt for each use because
			// onPrepareDialog removes it.
			modifyDeviceDialog = new Dialog(this, R.style.MenuDialog);
			
			LayoutInflater modifyinflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			final View modifyview = modifyinflater.inflate(R.layout.dialog_edit, null);
			
			modifyDeviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			modifyDeviceDialog.setContentView(modifyview);
            
            final EditText edt_pwd = (EditText)modifyview.findViewById(R.id.edit_wifi_modify);
            final EditText edt_cur_pwd = (EditText)modifyview.findViewById(R.id.edit_wifi_current);
            final EditText edt_pwd_confirm = (EditText)modifyview.findViewById(R.id.edit_wifi_confirm);
            final CheckBox pswvisible = (CheckBox)modifyview.findViewById(R.id.pswVisible);
            final Button okbtn = (Button)modifyview.findViewById(R.id.okbtn);
            final Button cancelbtn = (Button)modifyview.findViewById(R.id.cancelbtn);
            
            // The fields start plain or masked according to the checkbox's initial state, and the
            // listener below keeps them in step after each toggle.
            if(pswvisible.isChecked()){
            	edt_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            	edt_cur_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edt_pwd_confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            else{
            	edt_pwd.setTransformationMethod(new PasswordTransformationMethod());
            	edt_cur_pwd.setTransformationMethod(new PasswordTransformationMethod());
				edt_pwd_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            
            pswvisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						edt_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						edt_cur_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						edt_pwd_confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					else{
						edt_pwd.setTransformationMethod(new PasswordTransformationMethod());
						edt_cur_pwd.setTransformationMethod(new PasswordTransformationMethod());
						edt_pwd_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}			
			});
            
            okbtn.setOnClickListener(
					new Button.OnClickListener(){
						// Checks in order: the current password must equal the stored one in
						// column 3, the new one must have exactly 8 characters, and it must match
						// the confirmation. Example: stored "abcd1234", current typed "abcd1234",
						// new "pass123" has 7 characters, so CHANGE_PASS_8 is shown. When all
						// checks pass, the change runs remotely after a reconnect in mode
						// FTP_PASSWORD, and the dialog stays open until h_password reports
						// success.
						public void onClick(View v){
							new_pwd = (edt_pwd.getText().toString());
							 cur_pwd = (edt_cur_pwd.getText().toString());
							 pwd_confirm = (edt_pwd_confirm.getText().toString());
							 
							 SelectedDeviceInfor.device = dv_name;
							 Cursor csr = dbHandler.getDeviceInfo(SelectedDeviceInfor.device);
							 String pwd = csr.getString(3);
							 
							 if(!pwd.equals(cur_pwd)){
								 csr.close();
								 errorDialog(getResources().getString(R.string.CURRENT_PASS_FAIL));
							 }else{
								 csr.close();
								 if(new_pwd.length()!= 8){
									 errorDialog(getResources().getString(R.string.CHANGE_PASS_8));
								 }
								 else if(!(new_pwd.equals(pwd_confirm))){
									 errorDialog(getResources().getString(R.string.NEW_PASS_INPUT_ERR4));
								 }
								 else if(new_pwd == null){
									 errorDialog(getResources().getString(R.string.NEW_PASS_INPUT_ERR3));
								 }else{
									 is_ftp = FTP_PASSWORD;
									 connectWifi(dv_name);
								 }
							 }}});
            
            cancelbtn.setOnClickListener(
					new Button.OnClickListener(){
						public void onClick(View v){
							modifyDeviceDialog.cancel();
						}});
            
            dialog = modifyDeviceDialog;
		break;
		
		default:
			dialog = super.onCreateDialog(id);
		break;
		}
		return dialog;
	}

	/** Handlers */
	Handler h_format = new Handler(){
		// State is the "FORMAT_STATE" int from the message bundle, or -1 when it is absent. Above
		// zero counts as success, and zero or below as failure. Either way the wait dialog closes
		// and FTP stops.
		public void handleMessage(Message msg){
			int state = msg.getData().getInt("FORMAT_STATE", -1);
			Log.i("ftp2", "format recv: " + state);
			dismissDialog(DLG_WAIT_FORMAT);
			if(state > 0){
				Toast.makeText(context, R.string.REMOTE_SD_FORMAT_SUCCESS, Toast.LENGTH_LONG).show();
			} else { 
				Toast.makeText(context, R.string.REMOTE_SD_FORMAT_FAIL, Toast.LENGTH_LONG).show();
			}
			remote_format.stopFTP();
		}
	};
	
	
	Handler h_password = new Handler(){
		// State is "PASSWORD_STATE", or -1 when it is absent. Above zero, the new password is
		// saved in the database with the device name, port 5445 and user "admin", and the edit
		// dialog closes. -9 shows nothing, and other values show the failure toast. FTP stops in
		// every case.
		public void handleMessage(Message msg){
			int state = msg.getData().getInt("PASSWORD_STATE", -1);
			dismissDialog(DLG_WAIT_PASSWORD);
			if(state > 0){
				Toast.makeText(context, R.string.CHANGE_PASS_SUCCESS, Toast.LENGTH_LONG).show();
				dbHandler.deviceUpdate(SelectedDeviceInfor.device, SelectedDeviceInfor.device, 5445, "admin", new_pwd, 4);
				modifyDeviceDialog.dismiss();
			} else if (state == -9) {
				
			} else { 
				Toast.makeText(context, R.string.CHANGE_PASS_FAIL, Toast.LENGTH_LONG).show();
				}
			Log.i("ftp2", "password recv: " + state);
			remote_format.stopFTP();
		}
	};

	/**
	 * Button method
	 */
	
	public void onClick(View v) {
		// The title back button closes the screen, and the title menu button opens the options
		// menu built in onCreateOptionsMenu.
		if(v.getId() == R.id.btn_title_back){
			finish();
		}else if( v.getId() == R.id.btn_title_menu){
			openOptionsMenu();
		}
	}
}
