/*
 * Shows the app's main menu and sends each menu button to its own screen. Before the buttons are
 * wired, onCreate builds an RtspLibManager and calls loadRtspLib, which waits on its worker thread
 * with join, so the menu appears only after the decoder library has been loaded and initialised.
 * The activity also registers a receiver that starts or stops EmergencyService on request and
 * makes sure the configured save directory exists. The receiver is registered in onCreate and
 * removed in onDestroy, so its lifetime matches the activity's.
 */
package com.briverix.rexvu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.briverix.rexvu.about.About_Activity;
import com.briverix.rexvu.accountsetting.AccountSetting;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.emergency.EmergencyService;
import com.briverix.rexvu.emergency.EmergencyXMLManager;
import com.briverix.rexvu.liveviewer.DeviceActivity;
import com.briverix.rexvu.localfileview.LocalFileListActivity;
import com.briverix.rexvu.review.ReView;
import com.briverix.rexvu.sdfileview.SDFileListActivity;
import com.briverix.rexvu.util.Define;
import com.briverix.rexvu.util.Utils;

import java.io.File;

public class MenuList extends Activity implements View.OnClickListener
{
	private Button btn_search;
	private Button btn_live;
	private Button btn_sdcard;
	private Button btn_info;
	private Button btn_screenshot;
	private Button btn_setup;
	private Button btn_video;
	private EmergencyXMLManager xmlManager;
	public RtspLibManager rtspLib;
	/**
	 * Holds the ComponentName returned by the first startService call, so later start and stop
	 * requests address that same service, even from a new instance of this activity.
	 */
	public static ComponentName emergencyService = null;
	public static int display_width = 0;
	/***************************************************************
	 * BroadcastReceiver : 긴급 서비스 시작/종료 요청을 받아 처리한다.
	 ***************************************************************/
	BroadcastReceiver mEmergencyReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only the two actions added to the IntentFilter in onCreate reach this receiver; any
			// other action is ignored.
			if (Define.EMERGENCY_RECEIVER_START.equals(action))
			{
				startEmergencyService();
				/* START EMERGENCY SERVICE */
			}
			else if (Define.EMERGENCY_RECEIVER_STOP.equals(action))
			{
				stopEmergencyService();
				/* STOP EMERGENCY SERVICE */
			}
		}
	};

	/***************************************************************
	 * onCreate : 1. RTSP 라이브러리 로딩 2. 메뉴 버튼 설정 3. 긴급 서비스 리시버 등록
	 * 4. 저장 경로 디렉토리 생성
	 ***************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.menulist);
		ImageView img_logo = (ImageView) findViewById(R.id.img_logo);
		ImageView img_logo_mx = (ImageView) findViewById(R.id.img_logo_mx);
		img_logo_mx.setVisibility(View.GONE);
		// /////////////////////////////////////////
		// //RTSP 디코더 로딩/////
		// ///////////////////////////////////////////

		rtspLib = new RtspLibManager(this);
		// This call blocks until the decoder is loaded, because copyNonNeonLib joins its thread;
		// the steps below therefore run only after that.
		rtspLib.loadRtspLib();
		
		//////////////////////////////////////////
		////UI부분 정의////////
		//////////////////////////////////////////
		// 검색 버튼
		this.btn_search = (Button) findViewById(R.id.btn_main_search);

		// 라이브뷰 버튼
		this.btn_live = (Button) findViewById(R.id.btn_main_live);

		// SD파일 보기 버튼
		this.btn_sdcard = (Button) findViewById(R.id.btn_main_sd);

		// 제품 정보 버튼
		this.btn_info = (Button) findViewById(R.id.btn_main_info);

		// 본체 저장 파일 공유 버튼
		this.btn_screenshot = (Button) findViewById(R.id.btn_main_screenshot);

		// 셋업 버튼
		this.btn_setup = (Button) findViewById(R.id.btn_main_setup);
		
		//비디오 버튼
		this.btn_video = (Button) findViewById(R.id.btn_main_video); 
		
		//버튼 리스너 연결
		btn_search.setOnClickListener(this);
		btn_live.setOnClickListener(this);
		btn_sdcard.setOnClickListener(this);
		btn_info.setOnClickListener(this);
		btn_screenshot.setOnClickListener(this);
		btn_setup.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		////////////////////////////////////////////////////

		xmlManager = new EmergencyXMLManager(this);

		// 브로드 캐스트 리시버 생성
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Define.EMERGENCY_RECEIVER_START);
		intentFilter.addAction(Define.EMERGENCY_RECEIVER_STOP);
		// RECEIVER_NOT_EXPORTED means only broadcasts from this app's own process and UID are
		// delivered here.
		registerReceiver(mEmergencyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

		/****************
		 * 설정된 저장 위치의 유무를 체크하여 없으면 생성한다.
		 ****************/
		SetupXMLManager sXmlManager = new SetupXMLManager(this);
		// The return value is ignored; only the side effect of creating the missing folders is
		// needed.
		makeDirectory(sXmlManager.loadSavePath());
	}

	/***************************************************************
	 * Emergency Service를 시작한다. 서비스 객체가 NULL인지 체크하여 널이면 생성, 아니면 Stop후 Start
	 ***************************************************************/
	private void startEmergencyService()
	{
		Intent intentEmergencyService = new Intent();
		// On the first start the service is stopped by class name and then started, and the
		// returned ComponentName is kept for later calls.
		if (emergencyService == null)
		{
			intentEmergencyService = new Intent(MenuList.this, EmergencyService.class);
			stopService(intentEmergencyService);
			emergencyService = startService(intentEmergencyService);
		}
		else
		{
			// Once a component is known, the service is restarted by stopping and starting it, so
			// it always begins fresh.
			intentEmergencyService.setComponent(emergencyService);
			stopService(intentEmergencyService);
			startService(intentEmergencyService);
		}
	}
	
	/***************************************************************
	 * Emergency Service를 종료한다. 1. 서비스 객체가 NULL인지 체크하여 객체가 NULL이면 위치를 지정한다 2. Stop
	 * Emergency Service
	 ***************************************************************/
	private void stopEmergencyService()
	{
		Intent intentEmergencyService = new Intent();
		// Without a stored component the service is stopped by its class, so a stop still works
		// before any start has been recorded.
		if (emergencyService == null)
		{
			intentEmergencyService = new Intent(MenuList.this, EmergencyService.class);
		}
		else
		{
			intentEmergencyService.setComponent(emergencyService);
		}
		stopService(intentEmergencyService);
	}
	
	
	public int getDisplayWidth(){
		Display dis = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return dis.getWidth();
	}
	
	/*******************************
	 * 저장된 device를 선택,wifi scan, xml copy, device live view
	 ********************************/
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_main_search:
			// 라이브뷰 Device검색 String 파라매터 넘기기
			Intent live_connect = new Intent(this, DeviceActivity.class);
			// Search and live view open the same DeviceActivity and differ only in this flag: true
			// here, false for the live button.
			live_connect.putExtra("FTP_List", true);
			startActivity(live_connect);
			break;

		case R.id.btn_main_live:
			// String리스트 선택하기 위해 넘기기
			Intent live = new Intent(this, DeviceActivity.class);
			live.putExtra("FTP_List", false);
			startActivity(live);
			break;

		case R.id.btn_main_setup:
			startActivity(new Intent(this, AccountSetting.class));
			break;
		case R.id.btn_main_info:
			Intent about = new Intent(this, About_Activity.class);
			startActivity(about);
			break;
		case R.id.btn_main_sd:
			// 프리뷰 SDCard를 보여주는 액티비티를 넘기기.
			Intent sd_card = new Intent(this, SDFileListActivity.class);
			startActivity(sd_card);
			break;
		case R.id.btn_main_video:
			//비디오 리스트 액티비티
			Intent video_list = new Intent(this, LocalFileListActivity.class);
			startActivity(video_list);
			break;
		case R.id.btn_main_screenshot:
			 startActivity(new Intent(this, ReView.class));

			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The OK button calls finish and Cancel does nothing, so the activity closes only
			// after confirmation.
			new AlertDialog.Builder(this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(this)).setMessage(getResources().getString(R.string.EXIT_MSG))
					.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// 확인버튼
							finish();
						}
					}).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// 취소
						}
					}).show();
		}
		// Any key, including back, gets false here, and super.onKeyDown is not called.
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Clears this static flag before the receiver is unregistered and the activity is
		// destroyed.
		GCMIntentService.app_is_run = false;
		// Unregistering is paired with the registerReceiver call in onCreate; it must happen once
		// per registration.
		unregisterReceiver(mEmergencyReceiver);

		super.onDestroy();
	}

	/**
	 * 지정된 위치에 디렉토리를 생성하고, 생성한 File instance를 반환한다.
	 * 
	 * @param dir_path
	 *            생성할 디렉토리 경로
	 * @return 생성한 디렉토리의 File instance
	 */
	public File makeDirectory(String dir_path)
	{
		File dir = new File(dir_path);
		// mkdirs also creates missing parent folders. The File is returned whether or not creation
		// succeeded.
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
}
