package com.briverix.rexvu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.briverix.rexvu.accountsetting.SetupXMLManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RtspLibManager extends SetupXMLManager {
	/**************************
	 * @param RTSP_LIB_NAME
	 *            : application에서 사용할 RtspAndroid.so선언
	 * @param AVI_LIB_NAME
	 *            : application에서 사용할 AVIAndroid.so선언
	 * @param CPU_TYPE_CHECK_LIB_NAME
	 *            : cpu type check용 library
	 * @param NON_NEON_RTSP_LIB_COPY_BEFORE_NAME
	 *            : asset폴더에 위치하며 mp3 확장자로 되어 있음
	 * @param NON_NEON_RTSP_LIB_COPY_AFTER_NAME
	 *            : assets폴더의 library 파일을
	 *            non-neon.so파일명으로 복제
	 * @param SHARED_KEY_VER_CODE
	 *            : app version code
	 ************************/
	public static final String RTSP_LIB_NAME = "RtspAndroid";
	public static final String AVI_LIB_NAME = "AVIAndroid";
	public static final String CPU_TYPE_CHECK_LIB_NAME = "Cpuabi";
	public static final String NON_NEON_RTSP_LIB_COPY_BEFORE_NAME = "libRtspAndroid.mp3";
	public static final String NON_NEON_RTSP_LIB_COPY_AFTER_NAME = "non-neon.so";
	public static final String SHARED_KEY_VER_CODE = "VER_CODE";
	public static final int SHARED_KEY_VER_CODE_DEF = 1;

	/***************************
	 * @param init_cnt
	 *            : InitDecoder 카운트 체크 변수
	 * @param progressDialog
	 *            : Copy progressDialog
	 * @param context
	 *            : 생성자에서 받은 context
	 **************************/
	public AppPakageManager pm;
	private ProgressDialog progressDialog = null;
	private int init_cnt = 0;
	private Context context;

	/***********************
	 * Cpuabi(cpu type check), FTPAndroid(Ftp), AVIAndroid(AVI) library를 로드한다.
	 ************************/
	public RtspLibManager(Context context) {
		super(context);

		//////////////////////////////////////////////////////////
		/* ------------- cpu type check 땜시 추가한것. --------------*/
		System.loadLibrary(CPU_TYPE_CHECK_LIB_NAME);
		System.loadLibrary("FTPAndroid");
		System.loadLibrary(AVI_LIB_NAME);
		this.context = context;
		pm = new AppPakageManager(context);
		progressDialog = new ProgressDialog(context);

	}

	/*************************************************************
	 * native cpu type 값이 1보다 작으면(non-neon) true를 반환한다.
	 ************************************************************/
	private boolean isNonNeon() {
		return getCPUType() < 1;
	}

	public int load_XML_APPVersionCode() {
		return pref.getInt(SHARED_KEY_VER_CODE, SHARED_KEY_VER_CODE_DEF);
	}

	public boolean save_XML_APPversionCode(int newVersionCode) {
		prefEdit.putInt(SHARED_KEY_VER_CODE, newVersionCode);
		return prefEdit.commit();
	}

	/***************************
	 * non-neon일 경우 non-neon.so 파일이 없거나 app 버전이 올라갔으면 복사하도록 하고,
	 * RTSP library를 로드한다.
	 **************************/
	public void loadRtspLib() {
		String PACKAGE_NAME = pm.getPackageName();
		String NON_NEON_LIB_FILE_DIR = "data/data/" + PACKAGE_NAME
				+ "/files/non-neon.so";
		int oldVerCode = load_XML_APPVersionCode();
		int versionCode = pm.getVersionCode();

		boolean isNonNeonFlag = isNonNeon();
		boolean isCopyFlag = false;

		if (isNonNeonFlag)
		{
			File libfile = new File(NON_NEON_LIB_FILE_DIR);
			if (libfile.exists()) { // 설치된 lib파일이 있으면, copy작업 안함.
				isCopyFlag = false;
				if (versionCode > oldVerCode) {
					save_XML_APPversionCode(versionCode);
					isCopyFlag = true;
				}

			} else {
				isCopyFlag = true;
				save_XML_APPversionCode(versionCode);
			}
		}
		copyNonNeonLib(isNonNeonFlag, isCopyFlag);
	}

	/**************************
	 * non_neon.so copy시 로딩 다이얼로그를 표시하고, 필요하면 복사한 뒤 library를 로드한다.
	 ***************************/
	private void copyNonNeonLib(final boolean isNonNeon, final boolean isCopy) {
		Log.i("cs", "IS NON NEON : " + isNonNeon + " ,IS COPY " + isCopy);
		progressDialog.setMessage(context.getResources().getString(
				R.string.updateLib));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				if (isNonNeon && isCopy) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					InputStream is;

					// 정보를 읽어오기 위한 Stream설정
					try {
						is = context.getAssets().open(
								NON_NEON_RTSP_LIB_COPY_BEFORE_NAME);
						FileOutputStream fos = context.openFileOutput(
								NON_NEON_RTSP_LIB_COPY_AFTER_NAME,
								Context.MODE_PRIVATE);

						// 스트림을 통해 읽어들일 파일 정보를 확인
						byte[] data = new byte[is.available()];

						// 파일정보 읽어오기
						while (is.read(data) != -1) {
							// 파일 정보를 읽어옴
						}
						// 로컬 디렉토리에 작성된 파일에 데이터 작성
						fos.write(data);
						// 작업이 끝나면 스트림 닫기
						fos.close();
						is.close();

					} catch (IOException e) {
						e.printStackTrace();
						// a partial copy is removed, so the next start copies again
						context.deleteFile(NON_NEON_RTSP_LIB_COPY_AFTER_NAME);
						// a toast needs a looper thread: it is shown from the main one
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "Library Copy Error",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				loadRtspLibStart(isNonNeon);
				progressDialog.dismiss();
			}
		});

		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/*********************************
	 * non-neon일경우 복사된 non-neon.so를, neon일경우 RtspAndroid library를 로드한다.
	 ******************************/
	private void loadRtspLibStart(boolean isNonNeon) {
		if (isNonNeon) {
			String packageName = pm.getPackageName();
			try {
				System.load("/data/data/" + packageName
						+ "/files/non-neon.so");
			} catch (UnsatisfiedLinkError e) {
				// a missing or broken copy: the loading dialog still closes
				Log.i("e", "====================RTSP LIB ERR===========================");
			}
			Log.i("cs", "===========NON_NEON===========");
			Log.i("cs", "===========NON_NEON===========");
			Log.i("cs", "===========NON_NEON===========");
		} else {
			System.loadLibrary(RTSP_LIB_NAME);
			Log.i("cs", "===========NEON===========");
			Log.i("cs", "===========NEON===========");
			Log.i("cs", "===========NEON===========");
		}
		runInitDecoder();
	}

	/**
	 * RTSP Decoder를 초기화 시킨다. RTSP를 수행하기 위해서는 반드시 한번 호출해야한다.
	 */
	public void runInitDecoder() {
		if (init_cnt <= 0) {
			try {
				InitDecoder();
				init_cnt++;
			} catch (UnsatisfiedLinkError e) {
				Log.i("e", "====================RTSP LIB ERR===========================");
			}
		}

	}

	/*********************************
	 * native RTSP Decoder 초기화
	 ******************************/
	native int InitDecoder();

	private native int getCPUType();
}
