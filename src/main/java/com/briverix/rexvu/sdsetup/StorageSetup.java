/*
 * Lets the user divide storage among four recording segments, PARKING_MOTION, PARKING_SHOCK,
 * DRIVING_NORMAL and DRIVING_SHOCK. The split is held as percentages in storageStatus and drawn by
 * a StorageGraphView. init reads the four values from the STORAGE section of the INI file. The
 * three graph buttons choose which boundary the left and right buttons shift, in steps of 10, and
 * each step refreshes the labels and the graph. Confirm writes the values back; if they differ
 * from those read at start and this is not a wifi setup, a dialog leads to formatSDCard, whose
 * worker copies setup.ini off the card, deletes the card folder and copies the file back,
 * reporting through a Handler.
 */
package com.briverix.rexvu.sdsetup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.util.UsbBroadcast;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageSetup extends Activity implements View.OnClickListener {
	private StorageGraphView AttachView;
	private FrameLayout MainGraphView;
	private AlertDialog formatDialog;
	private TextView textP, textD, textPM, textPS, textDN, textDS;
	private Button[] btnStorageGraph = new Button[3];
	private Button btnLeft, btnRight, storageConfirmbtn, storageCancelbtn;
	private String storageStr;
	/**
	 * Exactly one entry is true at a time; index i selects the boundary between segments i and i+1
	 * that the left and right buttons move.
	 */
	private boolean[] btnStorageChecked = { true, false, false };
	private String storageSection = "STORAGE", pmKey = "PARKING_MOTION",
			psKey = "PARKING_SHOCK", dnKey = "DRIVING_NORMAL",
			dsKey = "DRIVING_SHOCK";

	private SetupFile setupStorage = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);
	/**
	 * A tenth of the graph width in pixels, the drag distance that counts as one 10-point step in
	 * onButtonMove; setGraphLocation sets it, so it is 0 until then.
	 */
	private float mainWidthRate;
	private int mainWidth;
	/**
	 * storageStatus holds the live percentages in key order PARKING_MOTION, PARKING_SHOCK,
	 * DRIVING_NORMAL, DRIVING_SHOCK; storageStatusOld keeps the values read in init so
	 * getStorageChanged can tell whether anything moved.
	 */
	private int[] storageStatus = new int[4], storageStatusOld = new int[4];
	/**
	 * Touch x at which the last drag step was counted; onButtonMove moves it by mainWidthRate per
	 * step rather than setting it to x, so leftover distance carries into the next step.
	 */
	private float prevTouch = 0;
	private UsbBroadcast storageBroad = new UsbBroadcast();
	/**
	 * True unless the launching Intent passes false; decides whether a changed split ends the
	 * screen at once or asks to format the card.
	 */
	private boolean is_wifi_setup = true;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storagesetup_rexvu);
		is_wifi_setup = getIntent().getBooleanExtra("is_wifi_setup", true);
		init();
	}

	private void init() {
		AlertDialog.Builder bdlg = new AlertDialog.Builder(this);
		bdlg.setIcon(R.drawable.popup_save_icon);
		bdlg.setTitle(R.string.STORAGE_SETTING);
		bdlg.setMessage(R.string.SD_FORMAT_STORAGE);
		bdlg.setCancelable(false);
		bdlg.setPositiveButton(R.string.OK, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveStorageSetup();
				formatSDCard();
			}
		});
		bdlg.setNegativeButton(R.string.CANCEL, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		formatDialog = bdlg.create();

		textP = (TextView) findViewById(R.id.percentage_park);
		textD = (TextView) findViewById(R.id.percentage_drive);
		textPM = (TextView) findViewById(R.id.percentage_p_motion);
		textPS = (TextView) findViewById(R.id.percentage_p_shock);
		textDN = (TextView) findViewById(R.id.percentage_d_normal);
		textDS = (TextView) findViewById(R.id.percentage_d_shock);

		// Defaults summing to 100, kept when the INI file is absent or a read fails part-way.
		storageStatus[0] = 20;
		storageStatus[1] = 10;
		storageStatus[2] = 60;
		storageStatus[3] = 10;

		btnStorageGraph[0] = (Button) findViewById(R.id.btn_graph_1);
		btnStorageGraph[1] = (Button) findViewById(R.id.btn_graph_2);
		btnStorageGraph[2] = (Button) findViewById(R.id.btn_graph_3);

		btnLeft = (Button) findViewById(R.id.btn_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		storageConfirmbtn = (Button) findViewById(R.id.storageConfirmbutton);
		storageCancelbtn = (Button) findViewById(R.id.storageCancelbutton);
		storageConfirmbtn.setOnClickListener(this);
		storageCancelbtn.setOnClickListener(this);

		for (int i = 0; i < btnStorageGraph.length; i++) {
			btnStorageGraph[i].setOnClickListener(this);
			// Measured here so setGraphLocation can centre the buttons from getMeasuredWidth
			// before layout has run.
			btnStorageGraph[i].measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
		}

		// Without the INI file, the graph, labels and button highlight are never set up and
		// AttachView stays null.
		if (!OptionActivity.optioniniFile.exists()) {
			Log.i("ji", "OptionActivity.optioniniFile.exists() : "
					+ OptionActivity.optioniniFile.exists());
		} else {
			try {
				storageStr = setupStorage.getINI(storageSection, pmKey).trim();
				storageStatus[0] = Integer.parseInt(storageStr);

				storageStr = setupStorage.getINI(storageSection, psKey).trim();
				storageStatus[1] = Integer.parseInt(storageStr);

				storageStr = setupStorage.getINI(storageSection, dnKey).trim();
				storageStatus[2] = Integer.parseInt(storageStr);

				storageStr = setupStorage.getINI(storageSection, dsKey).trim();
				storageStatus[3] = Integer.parseInt(storageStr);

				for (int i = 0; i < storageStatus.length; i++) {
					storageStatusOld[i] = storageStatus[i];
					Log.d("StorageSetup", "storageStatus[" + i + "] : "
							+ storageStatus[i]);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			MainGraphView = (FrameLayout) findViewById(R.id.attach_view);
			MainGraphView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			AttachView = new StorageGraphView(this, storageStatus);
			MainGraphView.addView(AttachView);

			// The park label shows the sum of the two parking segments and the drive label the sum
			// of the two driving segments, e.g. 20 and 10 give 30%.
			textP.setText(String.valueOf(storageStatus[0] + storageStatus[1])
					+ "%");
			textD.setText(String.valueOf(storageStatus[2] + storageStatus[3])
					+ "%");
			textPM.setText(String.valueOf(storageStatus[0]) + "%");
			textPS.setText(String.valueOf(storageStatus[1]) + "%");
			textDN.setText(String.valueOf(storageStatus[2]) + "%");
			textDS.setText(String.valueOf(storageStatus[3]) + "%");

			setStorageButton();
		}
	}

	@SuppressLint("NewApi")
	public void setGraphLocation(int width, float x, float point, float pointL) {
		mainWidth = width;
		// Integer division happens before widening to float, so a width of 725 gives 72.0, not
		// 72.5.
		mainWidthRate = width / 10;

		Log.d("StorageSetup", "mainWidth : " + mainWidth);

		// Each button is centred on its x position plus a 20dp offset; buttons 0 and 2 are moved
		// down by their height difference from the taller middle button so the bottoms line up,
		// while button 1 keeps its Y.
		float btnX = x - (btnStorageGraph[0].getMeasuredWidth() / 2);
		float btnY = btnStorageGraph[1].getMeasuredHeight()
				- btnStorageGraph[0].getMeasuredHeight();
		Log.d("StorageSetup btnStorageGraph1", "btnX : " + btnX + " / btnY : "
				+ btnY);
		btnStorageGraph[0].setX(btnX + Utils.DpiToPixel(this, 20));
		btnStorageGraph[0].setY(btnY);

		btnX = point - (btnStorageGraph[1].getMeasuredWidth() / 2);
		Log.d("StorageSetup btnStorageGraph2", "btnX : " + btnX);
		btnStorageGraph[1].setX(btnX + Utils.DpiToPixel(this, 20));

		btnX = pointL - (btnStorageGraph[2].getMeasuredWidth() / 2);
		btnY = btnStorageGraph[1].getMeasuredHeight()
				- btnStorageGraph[2].getMeasuredHeight();
		Log.d("StorageSetup btnStorageGraph3", "btnX : " + btnX + " / btnY : "
				+ btnY);
		btnStorageGraph[2].setX(btnX + Utils.DpiToPixel(this, 20));
		btnStorageGraph[2].setY(btnY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_graph_1:
			btnStorageChecked[0] = true;
			btnStorageChecked[1] = false;
			btnStorageChecked[2] = false;
			setStorageButton();
			break;
		case R.id.btn_graph_2:
			btnStorageChecked[0] = false;
			btnStorageChecked[1] = true;
			btnStorageChecked[2] = false;
			setStorageButton();
			break;
		case R.id.btn_graph_3:
			btnStorageChecked[0] = false;
			btnStorageChecked[1] = false;
			btnStorageChecked[2] = true;
			setStorageButton();
			break;
		case R.id.btn_left:
		case R.id.btn_right:
			setStorageValue(v.getId());
			break;
		case R.id.storageConfirmbutton:
			saveStorageSetup();
			// The values are written before this check, so Cancel in the format dialog still
			// leaves the new split saved; the dialog's OK writes them again before formatting.
			if(getStorageChanged()) {
				if (is_wifi_setup) {
					finish();
				} else {
					if(!formatDialog.isShowing()) {
						formatDialog.show();
					}
				}
			} else {
				finish();
			}
			break;
		case R.id.storageCancelbutton:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Compares the live values with those read in init and, on the first difference, sets the
	 * shared OptionActivity.is_change flag and, in wifi setup, is_format. It returns the shared
	 * flag rather than a local result, so a true value already there counts as a change even if
	 * nothing differs here; with no INI file it returns false.
	 */
	private boolean getStorageChanged() {
		if (OptionActivity.optioniniFile.exists()) {
			for (int i = 0; i < storageStatus.length; i++) {
				if (storageStatus[i] != storageStatusOld[i]) {
					OptionActivity.is_change = true;
					if (is_wifi_setup) {
						OptionActivity.is_format = true;
					}
					break;
				}
			}
		} else {
			Log.i("ji", "OptionActivity.optioniniFile.exists() : "
					+ OptionActivity.optioniniFile.exists());
			return false;
		}
		return OptionActivity.is_change;
	}

	public void saveStorageSetup() {
		for (int i = 0; i < storageStatus.length; i++) {
			Log.d(getLocalClassName(), "storageStatus " + i + " : "
					+ storageStatus[i]);
		}
		setupStorage.setINI(storageSection, pmKey,
				String.valueOf(storageStatus[0]));
		setupStorage.setINI(storageSection, psKey,
				String.valueOf(storageStatus[1]));
		setupStorage.setINI(storageSection, dnKey,
				String.valueOf(storageStatus[2]));
		setupStorage.setINI(storageSection, dsKey,
				String.valueOf(storageStatus[3]));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; a pause always follows a resume, so the
		// receiver is registered whenever this runs.
		unregisterReceiver(storageBroad);
	}

	/**
	 * Resets all three backgrounds to the plain images, then presses only the selected one.
	 */
	private void setStorageButton() {
		btnStorageGraph[0].setBackgroundResource(R.drawable.btn_storage_short);
		btnStorageGraph[1].setBackgroundResource(R.drawable.btn_storage_long);
		btnStorageGraph[2].setBackgroundResource(R.drawable.btn_storage_short);

		if (btnStorageChecked[0]) {
			btnStorageGraph[0]
					.setBackgroundResource(R.drawable.btn_storage_short_press);
		}

		if (btnStorageChecked[1]) {
			btnStorageGraph[1]
					.setBackgroundResource(R.drawable.btn_storage_long_press);
		}

		if (btnStorageChecked[2]) {
			btnStorageGraph[2]
					.setBackgroundResource(R.drawable.btn_storage_short_press);
		}
	}

	/**
	 * Handles a drag of button btnID to x. Once the distance from prevTouch passes mainWidthRate,
	 * one 10-point step moves. To the right, segment i gains 10 from the first later segment above
	 * 10. To the left, segment i+1 gains 10 from the nearest segment at or before i that is above
	 * 10. With no donor above 10, nothing moves and prevTouch stays put, so no segment falls below
	 * 10 here.
	 */
	private void onButtonMove(float x, int btnID) {
		float movingDistance = x - prevTouch;

		if (btnID == btnStorageGraph[0].getId()) {
			btnStorageGraph[0]
					.setBackgroundResource(R.drawable.btn_storage_short_press);
		} else if (btnID == btnStorageGraph[1].getId()) {
			btnStorageGraph[1]
					.setBackgroundResource(R.drawable.btn_storage_long_press);
		} else if (btnID == btnStorageGraph[2].getId()) {
			btnStorageGraph[2]
					.setBackgroundResource(R.drawable.btn_storage_short_press);
		}

		// With mainWidthRate 72 and prevTouch 100, an x of 180 moves one step and prevTouch
		// becomes 172; an x of 150 does nothing.
		if (Math.abs(movingDistance) > mainWidthRate) {
			if (movingDistance > 0) {
				Log.d("StorageSetup", "to the right prevTouch : " + prevTouch
						+ " / x : " + x);
				for (int i = 0; i < btnStorageGraph.length; i++) {
					if (btnID == btnStorageGraph[i].getId()) {
						for (int j = i + 1; j < storageStatus.length; j++) {
							if (storageStatus[j] > 10) {
								storageStatus[j] = storageStatus[j] - 10;
								storageStatus[i] = storageStatus[i] + 10;
								prevTouch = prevTouch + mainWidthRate;
								break;
							}
						}
						break;
					}
				}
			} else {
				Log.d("StorageSetup", "to the left prevTouch : " + prevTouch
						+ " / x : " + x);
				for (int i = btnStorageGraph.length - 1; i >= 0; i--) {
					if (btnID == btnStorageGraph[i].getId()) {
						for (int j = i; j >= 0; j--) {
							if (storageStatus[j] > 10) {
								storageStatus[j] = storageStatus[j] - 10;
								storageStatus[i + 1] = storageStatus[i + 1] + 10;
								prevTouch = prevTouch - mainWidthRate;
								break;
							}
						}
						break;
					}
				}
			}

			if (AttachView != null)
				AttachView.setGraph(storageStatus[0], storageStatus[1],
						storageStatus[2], storageStatus[3]);
		}
	}

	/**
	 * Applies one left or right step to the selected boundary, then refreshes every label and the
	 * graph.
	 */
	private void setStorageValue(int viewID) {
		if (viewID == btnLeft.getId()) {
			// Left from button 1 with both parking segments at 10, or from button 2 with the first
			// three at 10, removes the parking share and hides button 0: 10,10,50,30 with button 1
			// becomes 0,0,70,30, and 10,10,10,70 with button 2 becomes 0,0,20,80.
			if ((btnStorageChecked[1] && storageStatus[0] == 10 && storageStatus[1] == 10)
					|| (btnStorageChecked[2] && storageStatus[0] == 10
							&& storageStatus[1] == 10 && storageStatus[2] == 10)) {
				btnStorageGraph[0].setVisibility(View.GONE);
				storageStatus[0] = 0;
				storageStatus[1] = 0;
				if (btnStorageChecked[1]) {
					storageStatus[2] = storageStatus[2] + 20;
				} else if (btnStorageChecked[2]) {
					storageStatus[2] = 20;
					storageStatus[3] = 80;
				}
			} else {
				// Otherwise segment i+1 gains 10 from the nearest segment at or before i that is
				// above 10; 20,10,60,10 with button 0 gives 10,20,60,10.
				for (int i = 0; i < btnStorageChecked.length; i++) {
					if (btnStorageChecked[i]) {
						for (int j = i; j >= 0; j--) {
							if (storageStatus[j] > 10) {
								storageStatus[j] = storageStatus[j] - 10;
								storageStatus[i + 1] = storageStatus[i + 1] + 10;
								break;
							}
						}
						break;
					}
				}
			}
		} else if (viewID == btnRight.getId()) {
			// Right from button 1 with the parking share removed restores it at 10 and 10 and
			// shows button 0. It takes 20 from DRIVING_NORMAL when that is above 20, so 0,0,70,30
			// becomes 10,10,50,30; otherwise the driving segments are set to 10 and 70.
			if (btnStorageChecked[1] && storageStatus[0] == 0
					&& storageStatus[1] == 0) {
				btnStorageGraph[0].setVisibility(View.VISIBLE);
				storageStatus[0] = 10;
				storageStatus[1] = 10;
				if (storageStatus[2] > 20) {
					storageStatus[2] = storageStatus[2] - 20;
				} else {
					storageStatus[2] = 10;
					storageStatus[3] = 70;
				}
			} else {
				// Otherwise segment i gains 10 from the first segment after i that is above 10;
				// 20,10,60,10 with button 1 gives 20,20,50,10.
				for (int i = 0; i < btnStorageChecked.length; i++) {
					if (btnStorageChecked[i]) {
						for (int j = i + 1; j < storageStatus.length; j++) {
							if (storageStatus[j] > 10) {
								storageStatus[j] = storageStatus[j] - 10;
								storageStatus[i] = storageStatus[i] + 10;
								break;
							}
						}
						break;
					}
				}
			}
		}

		textP.setText(String.valueOf(storageStatus[0] + storageStatus[1])
				+ "%");
		textD.setText(String.valueOf(storageStatus[2] + storageStatus[3])
				+ "%");
		textPM.setText(String.valueOf(storageStatus[0]) + "%");
		textPS.setText(String.valueOf(storageStatus[1]) + "%");
		textDN.setText(String.valueOf(storageStatus[2]) + "%");
		textDS.setText(String.valueOf(storageStatus[3]) + "%");
		// Without the INI file there is no graph to redraw.
		if (AttachView != null)
			AttachView.setGraph(storageStatus[0], storageStatus[1],
					storageStatus[2], storageStatus[3]);
	}

	/**
	 * Shows a progress dialog and starts the first leg, which copies setup.ini from the card to
	 * the save path; the Handler starts the second leg once that leg reports success.
	 */
	private void formatSDCard() {
		Utils.DismissCurrentProgressDialog();
		Utils.ShowSimpleProgressDialog(this, getString(R.string.SD_FORMAT_S), false);
		Thread thread = new ThreadFormat(true);
		thread.start();
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch the UI and
	 * finish the activity while ThreadFormat works on its own thread.
	 */
	Handler handlerFileCopyComplete = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// obj carries the sender's toInterSD, so true means the card-to-save-path leg
			// succeeded and the copy back to the card starts next.
			boolean isInternal = (boolean) msg.obj;
			// A failed copy stops the format here and is told; after a failed first copy the card
			// keeps its folder.
			if(msg.arg1 == 0) {
				Utils.DismissCurrentProgressDialog();
				Toast.makeText(StorageSetup.this, R.string.FAILED_SAVE, Toast.LENGTH_SHORT).show();
				finish();
			} else if(isInternal) {
				Thread thread = new ThreadFormat(false);
				thread.start();
			} else {
				Utils.DismissCurrentProgressDialog();
				Toast.makeText(StorageSetup.this, getResources().getString(R.string.SAVE), Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	};

	/**
	 * 파일 복사를 진해하는 스레드입니다.
	 */
	private class ThreadFormat extends Thread {
		/**
		 * True copies mSDpath/setup.ini into the save path from SetupXMLManager; false copies that
		 * file back into mSDpath.
		 */
		boolean toInterSD;
		public ThreadFormat(boolean isSDCard) {
			toInterSD = isSDCard;
		}
		public void run() {
			SetupXMLManager setupXmlmanager = new SetupXMLManager(StorageSetup.this);
			File infile = null , outFile = null;
			if(toInterSD) {
				infile = new File(OptionActivity.mSDpath + "/setup.ini");
				outFile = new File(setupXmlmanager.loadSavePath() + "/setup.ini");

				File checkFile = new File(setupXmlmanager.loadSavePath());
				if (!checkFile.exists()) {
					// The directory must exist before FileOutputStream can create setup.ini inside
					// it.
					checkFile.mkdirs();
				}
			} else {
				// mSDpath is created if absent so the copy back can open its output file.
				File checkFile = new File(OptionActivity.mSDpath);
				if (!checkFile.exists()) {
					checkFile.mkdirs();
				}

				outFile = new File(OptionActivity.mSDpath + "/setup.ini");
				infile = new File(setupXmlmanager.loadSavePath() + "/setup.ini");
			}

			byte[] buf = new byte[1024];
			boolean copied = false;
			try {
				InputStream is = new FileInputStream(infile);
		          OutputStream os = new FileOutputStream(outFile);
		          // read returns -1 at end of stream. A failure is sent below as arg1 0.
		          while(true) {
		            int read = is.read(buf);
		            if(read < 0) break;
		            os.write(buf, 0, read);
		          }
		          is.close();
		          os.close();
		          copied = true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			} 

			// The card folder at SDpath is deleted only after a successful copy off it, leaving
			// the save-path copy to restore from.
			if(toInterSD && copied) {
				File SdPath = new File(OptionActivity.SDpath);
				Utils.deleteFolder(StorageSetup.this, SdPath);
			}

			// The result goes back through the Handler so the dialogs and finish run on the main
			// thread.
			Message msg = handlerFileCopyComplete.obtainMessage();
			msg.obj = toInterSD;
			msg.arg1 = copied ? 1 : 0;
			handlerFileCopyComplete.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// SD card
		// addAction method에 매개변수로 action 입력
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);

		// Media broadcasts carry a file: data URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("file");
		registerReceiver(storageBroad, filter);
	}
}
