/*
 * Shows the setup menu for the device's setup.ini and opens one sub-screen per entry. It works
 * either on a copy that the native FTP layer fetches over the network (is_wifi_setup) or on the
 * file found on local SD or USB storage. In network mode, each file transfer follows the same
 * order: show a progress dialog, load the save folder from SetupXMLManager, start a one-second
 * Timer running WorkTask, then call jniInitFTP and jniDownSetupINI. WorkTask polls jniGetState on
 * the timer thread and passes any nonzero state to h_update on the main thread. h_update closes
 * the dialogs and picks the next step from the shared flags is_change, is_time_change, is_reboot
 * and is_format. onDestroy deletes the downloaded copy and calls jniUninitFTP.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.filectrl.SDCardReader;
import com.briverix.rexvu.filectrl.StorageInfo;
import com.briverix.rexvu.liveviewer.RemoteFormat;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the click listener for every menu row and for the title back button, so onClick
 * dispatches on the view id.
 */
public class OptionActivity  extends Activity implements View.OnClickListener{

	/**
	 * Folder that holds setup.ini. In network mode it comes from SetupXMLManager.loadSavePath; on
	 * local storage it is the storage root plus "/setup", or null when no storage was found.
	 */
	public static String mSDpath = null;
	/**
	 * Root path of the storage found by SDCardReader, or null when none was found; only the
	 * local-storage branch of onCreate assigns it.
	 */
	public static String SDpath = null;
	public static String fileName = "setup.ini";
	/**
	 * Static, so it outlives this instance; onCreate resets it and this class only ever clears it.
	 * When true in network mode, back asks to upload, and a successful state 1 is treated as the
	 * end of an upload.
	 */
	public static boolean is_change = false;

	/**
	 * Set after the upload started from the date screen, so that the next success in h_update goes
	 * on to send the clock instead of ending the screen.
	 */
	public boolean is_time_change = false;
	/**
	 * Only assigned on the local-storage path; onBackPressed compares it with StorageInfo.TYPE_USB
	 * to warn before leaving.
	 */
	private int storageType;
	/**
	 * Non-null while a native job is being polled; WorkTask cancels it and sets it to null once
	 * jniGetState reports a nonzero state.
	 */
	private Timer timer_checker_ftp;
	/**
	 * Created once in onCreate; onCreateDialog returns the first three for the ids below, while
	 * dlg_format is shown directly for a remote format.
	 */
	private ProgressDialog dlg_downloading, dlg_updating, dlg_time_change, dlg_format; 
	/**
	 * Ids for showDialog and dismissDialog, matched in onCreateDialog: download, upload and clock
	 * change.
	 */
	public final int DLG_DOWN = 1; 
	public final int DLG_UPDATE = 2;
	public final int DLG_TIME = 3;
	private TextView titleText;
	private Button titlebackBtn;
	private RelativeLayout wifisetting;
	private TextView dateAndtime;
	private TextView videoSetting;
	private TextView audioSetting;
	private TextView screenSaverSetting;
	private TextView seculedSetting;
	private TextView sensorSetting;
	private TextView storagesetting;
	private TextView dischargesetting;

	/**
	 * Section and keys read from setup.ini to show the firmware version and to pick which rows
	 * stay visible.
	 */
	private String systemSection ="SYSTEM";
	private String versionKey ="VERSION"; 
	private String modelKey ="MODEL"; 

	/**
	 * Static like is_change and reset in onCreate; after a successful upload, is_reboot wins over
	 * is_format when choosing the follow-up step.
	 */
	public static boolean is_format = false;
	public static boolean is_reboot = false;
	public static boolean is_wifi_setup = false;

	/**
	 * Runs the card format after an upload and reports its result through h_format.
	 */
	private RemoteFormat remote_format = new RemoteFormat();

	/** 파일 */
	public static File optioniniFile = null;
	/**
	 * Shows the firmware version; a tap opens VersionInfo and a long press opens MemoryInfo.
	 */
	private TextView verinfo;

	/** Native 메소드 구현 */
	public native int jniInitFTP(String savePath, String iniName);
	/**
	 * Called with 1 while the download dialog is up and with 0 while the update or time dialog is
	 * up; the outcome is read later through jniGetState.
	 */
	public native int jniDownSetupINI(int onOff);
	public native int jniSetTime(long millis);
	/**
	 * Polled by WorkTask: 0 keeps polling; h_update treats 1 as success, 2 as a reboot notice, and
	 * -2 to -5 or any other negative value as a failure.
	 */
	public native int jniGetState();
	public native int jniStateOK();
	/**
	 * Called from onDestroy in network mode only, after the downloaded file is deleted.
	 */
	public native int jniUninitFTP();

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.optionactivity);

		titleText = (TextView) findViewById(R.id.titletextView);
		// is_wifi_setup is read but never assigned in this class, so the mode must be chosen
		// before this screen starts.
		if(is_wifi_setup)titleText.setText(R.string.REMOTE_SETUP);
		else titleText.setText(R.string.SD_CARD_SETUP);

		// These statics keep values from an earlier visit to this screen, so they are cleared
		// before either mode uses them.
		mSDpath = null;
		optioniniFile= null;
		is_reboot = false;
		is_format = false;
		is_change = false;
		dlg_downloading = new ProgressDialog(this);
		dlg_updating = new ProgressDialog(this);
		dlg_time_change = new ProgressDialog(this);
		dlg_format = new ProgressDialog(this);
		dlg_format.setIcon(android.R.drawable.ic_dialog_info);
		dlg_format.setTitle(Utils.GetAppName(this));
		dlg_format.setMessage(getString(R.string.REMOTE_SD_FORMAT_S));
		dlg_format.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg_format.setCancelable(false);
		{
			// Logs the phone's build fields and SDK level for diagnostics; nothing here depends on
			// them.
			Log.i("BRAND",Build.BRAND);
			Log.i("DEVICE",Build.DEVICE);
			Log.i("ID",Build.ID);
			Log.i("MANUFACTURER",Build.MANUFACTURER);
			Log.i("MODEL",Build.MODEL);
			Log.i("PRODUCT",Build.PRODUCT);
			int osVersion = android.os.Build.VERSION.SDK_INT;
			Log.i("Android OS Version",""+osVersion);

		}

		if(is_wifi_setup)
		{
			// The download dialog stays up until h_update receives a nonzero state and dismisses
			// it.
			showDialog(DLG_DOWN); 
			SetupXMLManager setupXmlmanager = new SetupXMLManager(this);
			mSDpath = setupXmlmanager.loadSavePath();

			//Native 호출부분
			timer_checker_ftp = new Timer();
			// Polls every 1000 ms with no initial delay; each run hands at most one finished state
			// to h_update.
			timer_checker_ftp.schedule(new WorkTask(), 0, 1000);
			jniInitFTP(mSDpath, "setup.ini"); 
			// Passing 1 starts the fetch of setup.ini into mSDpath; success later arrives as state
			// 1 with is_change and is_time_change both false.
			jniDownSetupINI(1);

		}
		else
		{
			SDCardReader sd_reader = new SDCardReader( OptionActivity.this );
			StorageInfo s = sd_reader.findStorage();
			if( s == null )
			{
				SDpath = null;
			}
			else
			{
				SDpath = s.getPath ();
				storageType = s.getType();
			}
			// The card's setup.ini is expected under a "setup" folder at the storage root.
			if( SDpath != null ) { mSDpath = SDpath + "/setup"; }
		}
		titlebackBtn = (Button)findViewById(R.id.btn_title_back);
		titlebackBtn.setOnClickListener(this);
		dateAndtime = (TextView)findViewById(R.id.setup_date_time);
		dateAndtime.setOnClickListener(this);
		videoSetting = (TextView)findViewById(R.id.setup_video);
		videoSetting.setOnClickListener(this);
		audioSetting = (TextView)findViewById(R.id.setup_audio);
		audioSetting.setOnClickListener(this);
		sensorSetting = (TextView)findViewById(R.id.setup_sensor);
		sensorSetting.setOnClickListener(this);
		storagesetting = (TextView)findViewById(R.id.setup_storage);
		storagesetting.setOnClickListener(this);
		dischargesetting = (TextView)findViewById(R.id.setup_blockvoltage);
		dischargesetting.setOnClickListener(this);
		seculedSetting = (TextView)findViewById(R.id.setup_secu_led);
		seculedSetting.setOnClickListener(this);
		screenSaverSetting = (TextView)findViewById(R.id.setup_display_off);
		screenSaverSetting.setOnClickListener(this);

		wifisetting = (RelativeLayout)findViewById(R.id.setup_wifisetting);
		wifisetting.setOnClickListener(this);
		// The Wi-Fi entry stays hidden in both modes, so its onClick case is not reached through
		// this layout.
		wifisetting.setVisibility(View.GONE);

		verinfo = (TextView)findViewById(R.id.info_version);
		verinfo.setOnClickListener(this);
		// A long press opens the card's memory information, under the same guard as onClick.
		verinfo.setOnLongClickListener(v -> {
			if(optioniniFile !=null && optioniniFile.exists()) startActivity(new Intent(this, MemoryInfo.class));
			return true;
		});
		

			if(!is_wifi_setup)
			{
				// The DVR's clock is set over its link alone, so the card's setup hides that entry.
				dateAndtime.setVisibility(View.GONE);
				// If no storage was found, string concatenation turns the null mSDpath into
				// "null/setup.ini", so the exists check fails and the insert-card alert appears.
				optioniniFile = new File(mSDpath + "/" + fileName);
				Log.i("File Path", optioniniFile+"");
				if(!optioniniFile.exists())
				{
					// The alert does not stop onCreate; the version is still read below, and the
					// dialog's Close button ends the screen.
					alert(R.string.INSERT_SDCARD);
				}
				SetupFile optionSetup = new SetupFile(mSDpath, fileName);

				String verStr = optionSetup.getINI(systemSection, versionKey);
				String versionStr="v";
				Log.d("OptionActivity", "Firm Ver : " +verStr);
				if(verStr !=null && verStr.length() > 4)
				{
					// Takes the second character as the major number and the next two as the
					// minor, so "X1234" becomes "v1.23"; a string of four or fewer characters
					// leaves just "v".
					versionStr += verStr.substring(1,2)+"."+verStr.substring(2,4);

				}
				verinfo.setText(getResources().getString(R.string.FIRM_VER)+" "+versionStr);

			}
	
	}

	/**
	 * Every error message goes through here; the dialog cannot be cancelled, and its only button
	 * finishes the activity.
	 */
	public void alert(int id)
	{
		AlertDialog.Builder exceptionDialog = new AlertDialog.Builder(this)
		.setIcon(Utils.getIcon())
		.setTitle(Utils.GetAppName(this))
		.setMessage(id)
		.setCancelable(false)
		.setNeutralButton(R.string.CLOSE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}});
		exceptionDialog.show();
	}
	@Override
	public void onClick(View v) {

		// All entries, the title back button included, do nothing until setup.ini exists, which in
		// network mode means after the download succeeded.
		if(optioniniFile !=null && optioniniFile.exists())
		{
			switch(v.getId())
			{
				case R.id.btn_title_back:
					onBackPressed();
					break;
				case R.id.setup_date_time:
					Intent dateTime_intent = new Intent(this, DateTime.class);
					// Request code 100 makes onActivityResult upload the file and then send the
					// clock.
					startActivityForResult(dateTime_intent,100);
					break;
				case R.id.setup_video:
					Intent video_intent = new Intent(this, VideoSetup.class);
					startActivity(video_intent);
					break;
				case R.id.setup_audio:
					Intent audio_intent = new Intent(this, AudioSetup.class);
					startActivity(audio_intent);
					break;
				case R.id.setup_sensor:
					Intent sensor_intent = new Intent(this, SensorSetup.class);
					startActivity(sensor_intent);
					break;
				case R.id.setup_storage:
					Intent storage_intent = new Intent(this, StorageSetup.class);
					// The storage screen gets the mode, and request code 200 makes
					// onActivityResult upload the result.
					storage_intent.putExtra("is_wifi_setup", is_wifi_setup);
					startActivityForResult(storage_intent,200);
					break;
				case R.id.setup_blockvoltage:
					Intent discharge_intent = new Intent(this, BlockVoltage.class);
					startActivity(discharge_intent);
					break;
				case R.id.setup_secu_led:
					Intent seculed_intent = new Intent(this, SecurityLED.class);
					startActivity(seculed_intent);
					break;
				case R.id.setup_display_off:
					Intent display_intent = new Intent(this, ScreenSaver.class);
					startActivity(display_intent);
					break;
				case R.id.setup_wifisetting:
					Intent wifi_intent = new Intent(this, WiFiSetup.class);
					startActivity(wifi_intent);
					break;
				case R.id.info_version:
					startActivity(new Intent(this, VersionInfo.class));
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A non-null timer means a native job is still being polled, so back skips the save and
		// eject prompts and uses the default handling.
		if(timer_checker_ftp != null) // download or upload progress
		{
			super.onBackPressed();
		}
		else if( is_wifi_setup && is_change )
		{
			AlertDialog.Builder exceptionDialog = new AlertDialog.Builder(this);
			exceptionDialog.setIcon(Utils.getIcon());
			exceptionDialog.setTitle(Utils.GetAppName(this));
			exceptionDialog.setMessage(R.string.QUESTION_SAVE);
			// When a format is pending, the format message replaces the plain save question.
			if(is_format) exceptionDialog.setMessage(R.string.REMOTE_SD_FORMAT_STORAGE);
			exceptionDialog.setCancelable(false);
			exceptionDialog.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DLG_UPDATE);
					SetupXMLManager setupXmlmanager = new SetupXMLManager(OptionActivity.this);
					mSDpath = setupXmlmanager.loadSavePath();

					//Native 호출부분
					timer_checker_ftp = new Timer();
					timer_checker_ftp.schedule(new WorkTask(), 0, 1000);
					jniInitFTP(mSDpath, "setup.ini");
					// Passing 0 uploads the edited file; on success h_update sees is_change and
					// then reboots, formats or finishes.
					jniDownSetupINI(0);

				}});
			exceptionDialog.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel drops the edits and leaves without uploading.
					finish();
				}});
			exceptionDialog.show();
		}
		else if( storageType == StorageInfo.TYPE_USB )
		{
			// Local USB storage gets an eject warning, and the screen ends only when the dialog is
			// closed.
			AlertDialog.Builder warningDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(Utils.GetAppName(this))
			.setMessage(R.string.WARNING_USB_EJECT)
			.setCancelable(false)
			.setNeutralButton(R.string.CLOSE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}});
			warningDialog.show();
		}
		else
		{
			finish();
		}
	}
	/**
	 * Asks the same save question as onBackPressed without the format variant, and starts the same
	 * upload sequence when the user answers OK.
	 */
	private void saveINI()
	{
		AlertDialog.Builder exceptionDialog = new AlertDialog.Builder(this)
		.setIcon(Utils.getIcon())
		.setTitle(Utils.GetAppName(this))
		.setMessage(R.string.QUESTION_SAVE)
		.setCancelable(false)
		.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showDialog(DLG_UPDATE);
				SetupXMLManager setupXmlmanager = new SetupXMLManager(OptionActivity.this);
				mSDpath = setupXmlmanager.loadSavePath();

				//Native 호출부분
				timer_checker_ftp = new Timer();
				timer_checker_ftp.schedule(new WorkTask(), 0, 1000);
				jniInitFTP(mSDpath, "setup.ini");
				jniDownSetupINI(0);
			}}).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}});
		exceptionDialog.show();

	}
	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i("ftp2","onPause is_change: "+is_change);
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id gets its preallocated dialog configured as a non-cancellable spinner; the
		// Activity keeps what is returned, so later showDialog calls reuse it.
		if(id == DLG_DOWN)
		{

			dlg_downloading.setIcon(android.R.drawable.ic_dialog_info);
			dlg_downloading.setTitle(Utils.GetAppName(this));
			dlg_downloading.setMessage(getResources().getString(R.string.SETUP_DOWNLOADING));
			dlg_downloading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg_downloading.setCancelable(false);
			return dlg_downloading;

		}
		else if(id == DLG_UPDATE) {
			dlg_updating.setIcon(android.R.drawable.ic_dialog_info);
			dlg_updating.setTitle(Utils.GetAppName(this));
			dlg_updating.setMessage(getResources().getString(R.string.UPDATING));
			dlg_updating.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg_updating.setCancelable(false);
			return dlg_updating;

		}
		else if(id == DLG_TIME) {
			dlg_time_change.setIcon(android.R.drawable.ic_dialog_info);
			dlg_time_change.setTitle(Utils.GetAppName(this));
			dlg_time_change.setMessage(getResources().getString(R.string.TIME_CHAGE_ING));
			dlg_time_change.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg_time_change.setCancelable(false);
			return dlg_time_change;

		}
		else
			return super.onCreateDialog(id);
	}	

	/**
	 * Runs on the Timer thread, so it never touches views and only posts the state to h_update,
	 * which runs on the main thread where it was created.
	 */
	public class WorkTask extends TimerTask  {
		@Override
		public void run() {
			Log.i("ftp2","timer task");
			if( !is_wifi_setup )
			{
				// Outside network mode there is no native job to poll, so the task stops itself on
				// its first run.
				timer_checker_ftp.cancel();
				timer_checker_ftp = null;
			}
			else
			{
				int state = jniGetState();
				if(state != 0) // native FTP job finished or failed
				{
					timer_checker_ftp.cancel();
					timer_checker_ftp = null;
					Message msg = h_update.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("UPDATE_STATE", state);
					msg.setData(b);
					h_update.sendMessage(msg);
					// Called only after the state has been copied into the message, and only once
					// per finished job, because the timer was cancelled just above.
					jniStateOK();
				}
			}
		}
	};
	Handler h_format = new Handler(){
		public void handleMessage(Message msg) {
			// A missing value reads as -1, so only a positive state counts as a successful format;
			// either way the FTP session is stopped and the screen closes.
			int state = msg.getData().getInt("FORMAT_STATE",-1); 
			Log.i("ftp2","format recv: "+state);
			if(dlg_format.isShowing()) dlg_format.dismiss();
			if(state>0) Toast.makeText(OptionActivity.this, R.string.REMOTE_SD_FORMAT_SUCCESS, Toast.LENGTH_LONG).show();
			else Toast.makeText(OptionActivity.this, R.string.REMOTE_SD_FORMAT_FAIL, Toast.LENGTH_LONG).show();
			remote_format.stopFTP();
			finish();
		}
	};
	Handler h_update = new Handler(){
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("UPDATE_STATE");
			// -2, -3 and -4 each close the dialog of the step that failed; -5 and the generic case
			// check isShowing first because either transfer could have been running.
			if( state < 0 )  {
				if(state == -2){
					dismissDialog(DLG_DOWN);
					alert( R.string.SETUP_DOWN_FAIL);
				}
				else if(state == -3){
					dismissDialog(DLG_UPDATE);
					alert(R.string.SETUP_UPLOAD_FAIL);
				}
				else if(state == -4){
					dismissDialog(DLG_TIME);
					alert(R.string.TIME_CHAGE_FAIL);
				}
				else if(state == -5){
					if(dlg_downloading.isShowing())dismissDialog(DLG_DOWN);
					if(dlg_updating.isShowing())dismissDialog(DLG_UPDATE);
					alert(R.string.FILE_READ_FAIL);
				}
				else{
					if(dlg_downloading.isShowing())dismissDialog(DLG_DOWN);
					if(dlg_updating.isShowing())dismissDialog(DLG_UPDATE);
					if(dlg_time_change.isShowing())dismissDialog(DLG_TIME);
					alert( R.string.FTP_CONNECT_FAIL );
				}
			}
			else  if( state == 1 ) {
				// Success of the upload that followed the date screen: the clock is sent next as a
				// separate native job with its own polling timer.
				if( is_time_change) {
					is_time_change = false;
					Calendar now = Calendar.getInstance();
			        now.setTimeZone(TimeZone.getTimeZone("GMT"));
			        // getTimeInMillis counts from the epoch whatever the time zone, so dividing by
			        // 1000 gives UTC seconds; with 1,000,000,000 s now and DateTime.offset of
			        // 3600, the value sent is 1,000,003,600.
			        long millis = now.getTimeInMillis()/1000; // seconds
					millis +=  DateTime.offset;
					// A negative result after the offset is reported as a failed clock change and
					// nothing is sent.
					if(millis < 0 ){
						dismissDialog(DLG_TIME);
						alert( R.string.TIME_CHAGE_FAIL );
					}
					else{
						Log.i("ftp2","millis: "+millis);
						jniInitFTP("", "");
						jniSetTime(millis);
						timer_checker_ftp = new Timer();
						timer_checker_ftp.schedule(new WorkTask(), 0, 1000);
					}
				}
				else  if(is_change){
					// Cleared first so that a later state 1 is not taken as a second upload.
					is_change = false;
					dismissDialog(DLG_UPDATE);
					if(is_reboot) {
						alert( R.string.CHANGE_SAVE_REBOOT );
					}
					else if(is_format){
						dlg_format.setMessage(getString(R.string.REMOTE_SD_FORMAT_S));
						dlg_format.show();
						// The format result comes back through h_format, which closes dlg_format
						// and the screen.
						remote_format.startFormat(h_format);
					}
					else {
						Log.i("ftp2","OptionActivity upload success");
						finish();
					}
				}
				else
				{
					dismissDialog(DLG_DOWN);
					// Success of the first download: the fetched file now sits in mSDpath and is
					// opened from there.
					optioniniFile = new File(mSDpath + "/" + fileName);
					Log.i("File Path", optioniniFile+"");
					if(!optioniniFile.exists())
					{
						alert(R.string.SETUP_DOWN_FAIL);
					}
					SetupFile optionSetup = new SetupFile(mSDpath, fileName);
					boolean isModel = optionSetup.checkSection(systemSection, modelKey);
					if(isModel)
					{
						String modelStr = optionSetup.getINI(systemSection, modelKey);
						Log.d(getLocalClassName(),"modelStr : "+modelStr);
						// For any of the listed model codes, the security LED and screen saver
						// rows are hidden.
						if(modelStr.indexOf("H775")>-1 || modelStr.indexOf("H745")>-1||
								modelStr.indexOf("H755")>-1 || modelStr.indexOf("H975")>-1 || modelStr.indexOf("MX-400")>-1)
						{
							seculedSetting.setVisibility(View.GONE);
							screenSaverSetting.setVisibility(View.GONE);
						}
					}
					String verStr = optionSetup.getINI(systemSection, versionKey);
					String versionStr="";
					Log.d("OptionActivity", "Firm Ver : " +verStr);
					if(verStr!=null)
					{
						if(verStr.indexOf(".") <0) 
						{
							// Without dots, characters one to three become the parts, so "X1234"
							// becomes "v1.2.3".
							versionStr="v"+verStr.substring(1,2)+"."+verStr.substring(2,3)+"."+verStr.substring(3,4);
						}
						else
						{
							String temp[] = verStr.split("\\.");
							versionStr = "v"+temp[0];
							for(int i=1;i<temp.length-1;i++)versionStr +="."+temp[i];
						}
					}
					verinfo.setText(getResources().getString(R.string.FIRM_VER)+" "+versionStr);

				}
			}
			else  if( state == 2 ) {
				// State 2 only shows the reboot message, and closing it ends the screen.
				alert( R.string.CHANGE_SAVE_REBOOT );
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK upload nothing, so edits on a cancelled sub-screen stay
		// local.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == 100 )
			{
				showDialog(DLG_TIME);
				SetupXMLManager setupXmlmanager = new SetupXMLManager(OptionActivity.this);
				mSDpath = setupXmlmanager.loadSavePath();

				//Native 호출부분
				timer_checker_ftp = new Timer();
				timer_checker_ftp.schedule(new WorkTask(), 0, 1000);
				jniInitFTP(mSDpath, "setup.ini"); 
				jniDownSetupINI(0);
				// Setting the flag after starting the job is still in time, because h_update runs
				// on this main thread and cannot handle the result before this method returns.
				is_time_change = true;
			}
			else if(requestCode == 200 )
			{
				showDialog(DLG_UPDATE);
				SetupXMLManager setupXmlmanager = new SetupXMLManager(OptionActivity.this);
				mSDpath = setupXmlmanager.loadSavePath();

				//Native 호출부분
				timer_checker_ftp = new Timer();
				timer_checker_ftp.schedule(new WorkTask(), 0, 1000);
				jniInitFTP(mSDpath, "setup.ini");
				jniDownSetupINI(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// Stops polling so that WorkTask cannot post to h_update after the screen is gone.
		if(timer_checker_ftp != null) timer_checker_ftp.cancel();
		if(is_wifi_setup) 
		{
			if(optioniniFile !=null && optioniniFile.exists())
			{
				// In network mode the local setup.ini is only a working copy, so it is removed
				// when the screen closes.
				optioniniFile.delete();
			}
			jniUninitFTP();
		}
		super.onDestroy();
	}
}
