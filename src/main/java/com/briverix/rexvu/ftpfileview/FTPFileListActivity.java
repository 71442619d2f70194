/*
 * Lists the recorded video files a device reports over FTP, filters them by event type and by a
 * date range, and downloads a chosen file into the configured save folder before opening it in a
 * video viewer. onCreate builds the views and dialogs and starts MdvrFTP, whose list reply reaches
 * h_all_file; that handler fills all_file, widens minDateNum and maxDateNum and seeds the list.
 * Filter toggles, the sort menu and calendar results all rebuild list_item from all_file through
 * multiToggleButton and sortFile. A list click starts DownloadThread, which uses its own FTPClient
 * off the UI thread and reports back only through handlers: h_downloading for progress, then
 * h_downloadComplete, h_repairFailed or h_error. The is_down_cancel flag is shared by the cancel
 * button, the download thread and h_error.
 */
package com.briverix.rexvu.ftpfileview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.briverix.rexvu.DBHandler;
import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.filectrl.SDCardReader;
import com.briverix.rexvu.liveviewer.SelectedDeviceInfor;
import com.briverix.rexvu.util.Define;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPFileListActivity extends Activity implements View.OnClickListener {
	/**
	 * Text taken from the "ERR" entry of an h_error message and placed in dlg_alert just before it
	 * is shown; it is still null when onCreate first sets the alert message.
	 */
	private String error_msg;

	private String play_file = "";
	private TextView tv_title, tv_title_name, tv_title_path;
	private Button btn_title_back, btn_title_menu;
	private Context context;
	private SetupXMLManager setupXMLManager;
	private AlertDialog.Builder dlg_alert;
	private ProgressDialog dlg_connecting, dlg_downloading;
	/**
	 * All, Driving and Parking act as one exclusive main filter; Normal, Shock and Motion are
	 * sub-filters that are enabled or disabled depending on which main filter is on.
	 */
	private ToggleButton btn_all, btn_driving, btn_parking, btn_normal,
			btn_shock, btn_motion;
	private PlayAdapter list_adapter;
	/**
	 * Backing list of list_adapter, so adapter add calls append here; onItemClick reads the
	 * clicked entry from this list by position.
	 */
	private ArrayList<FileInfo> list_item;
	private ListView list_file;
	public static String title_device;

	/**
	 * Full remote name list from the last h_all_file message. It stays null until that message
	 * arrives, and sortFile returns at once while it is null.
	 */
	private ArrayList<String> all_file;

	/**
	 * Values of sort_type; the sort menu item flips between them, and both sorting methods read
	 * sort_type to choose their order.
	 */
	private final int ASC = 1, DESC = 0;
	private int sort_type = ASC;

	/**
	 * The token sortFile matches against when the filter list has one entry: "" keeps every file,
	 * "nothing" empties the list, and any other value must appear inside a file name.
	 */
	private String state_event;
	/**
	 * Written on the UI thread by the download Cancel button and read by DownloadThread on each
	 * buffered write and after the transfer, and by h_error to tell a cancel from a real failure.
	 */
	private boolean is_down_cancel = false;

	private final String TAG = "FTPFileListActivity";

	/**
	 * Client that fetches the file list; it is stopped as soon as the list arrives and again in
	 * onDestroy, after which it is set to null.
	 */
	public MdvrFTP ftp;
	/**
	 * Used only by DownloadThread; each download logs out any earlier session and connects again.
	 */
	private FTPClient ftpClient;
	
	private boolean is4ch = false;
	/**
	 * Date bounds as yyyyMMdd integers; 0 means not set yet, which lets h_all_file take the first
	 * parsed date as both bounds.
	 */
	private int maxDateNum = 0;
	private int minDateNum = 0;
	private Button btnDateStart, btnDateEnd;
	private DBHandler dbHandler;
	
	/**
	 * Last main toggle recorded by ftpToggleClick; onOptionsItemSelected reads it and also handles
	 * it being null.
	 */
	private ToggleButton toggle_temp;
	
	static final int MM = 3;
	static final int YY = 2;
	static final int DD = 4;
	/**
	 * HH is the date_type given to every FileInfo built from the remote list, while LoadMyPath
	 * passes 0.
	 */
	static final int HH = 5;

	/**
	 * Setup order matters here: the save folder is created before any download can write into it,
	 * the dialogs are built before StartFTP shows dlg_connecting, and the filter starts on All
	 * with the sub-filters disabled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 화면 회전을 방지
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 타이틀 바를 구성하지 않는다.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ftpfilelistactivity);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.sel_date_layout);

		ftpClient = new FTPClient();

		btn_title_back = (Button) findViewById(R.id.btn_title_back);
		btn_title_menu = (Button) findViewById(R.id.btn_title_menu);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		tv_title_name.setText(R.string.REMOTE_FILE_SEARCH);
		btn_title_back.setOnClickListener(this);
		btn_title_menu.setOnClickListener(this);
		context = this;
		setupXMLManager = new SetupXMLManager(this);

		makeDirectory(setupXMLManager.loadSavePath());

		// The five handlers are how MdvrFTP reports back on the UI thread; h_all_file carries the
		// list, and h_error carries failures for both the list fetch and downloads.
		ftp = new MdvrFTP(FTPFileListActivity.this, h_connect_success,
				h_error, h_downloading, h_all_file, h_down_ini);

		dbHandler = DBHandler.open(this);
		
		btn_all = (ToggleButton) findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);
		btn_driving = (ToggleButton) findViewById(R.id.btn_driving);
		btn_driving.setOnClickListener(this);
		btn_parking = (ToggleButton) findViewById(R.id.btn_parking);
		btn_parking.setOnClickListener(this);
		btn_normal = (ToggleButton) findViewById(R.id.btn_normal);
		btn_normal.setOnClickListener(this);
		btn_shock = (ToggleButton) findViewById(R.id.btn_shock);
		btn_shock.setOnClickListener(this);
		btn_motion = (ToggleButton) findViewById(R.id.btn_motion);
		btn_motion.setOnClickListener(this);

		btn_all.setChecked(true);
		btn_normal.setEnabled(false);
		btn_shock.setEnabled(false);
		btn_motion.setEnabled(false);

		list_file = (ListView) findViewById(R.id.list_play);
		list_item = new ArrayList<FileInfo>();
		list_adapter = new PlayAdapter(this, list_item);
		list_file.setAdapter(list_adapter);
		list_file.setItemsCanFocus(false);
		// Rows do not take focus, so taps reach onItemClick, which asks before downloading.
		list_file.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list_file.setOnItemClickListener(onItemClick);

		// One shared error alert; its OK button also finishes the activity, so any error shown
		// through it ends this screen.
		dlg_alert = new AlertDialog.Builder(this);
		dlg_alert.setIcon(Utils.getIcon());
		dlg_alert.setTitle(Utils.GetAppName(this));
		dlg_alert.setMessage(error_msg);
		dlg_alert.setPositiveButton(
				context.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		dlg_connecting = new ProgressDialog(this);
		dlg_connecting.setIcon(android.R.drawable.ic_dialog_info);
		dlg_connecting.setTitle(Utils.GetAppName(this));
		dlg_connecting.setMessage(context.getResources().getString(
				R.string.CONNECT_STATUS_MSG_1));
		dlg_connecting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelling while the list is loading stops the list client and closes the screen.
		dlg_connecting.setButton(ProgressDialog.BUTTON_NEGATIVE, context
				.getResources().getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ftp.stop();

						finish();
					}
				});
		dlg_connecting.setCancelable(true);

		dlg_downloading = new ProgressDialog(this);
		dlg_downloading.setIcon(android.R.drawable.ic_dialog_info);
		dlg_downloading.setTitle(Utils.GetAppName(this));
		dlg_downloading.setMessage(context.getResources().getString(
				R.string.DOWNLOADING));
		dlg_downloading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlg_downloading.setProgress(0);
		dlg_downloading.setMax(100);
		// The dialog is not cancelable by Back, so its Cancel button is the only way out; that
		// button only sets the flag, and the download thread acts on it at its next write.
		dlg_downloading.setCancelable(false);
		// download 취소 버튼 눌렀을 때
		dlg_downloading.setButton(ProgressDialog.BUTTON_NEGATIVE, context
				.getResources().getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						is_down_cancel = true;// 취소는 true 완료는 false
						dlg_downloading.setProgress(0);
					}
				});

		btnDateStart = (Button) findViewById(R.id.btn_date_start);
		btnDateEnd = (Button) findViewById(R.id.btn_date_end);
		if (btnDateStart != null)
			btnDateStart.setOnClickListener(this);
		if (btnDateEnd != null)
			btnDateEnd.setOnClickListener(this);

		// Device names containing any of these markers set is4ch, which decides whether a finished
		// download is played as is or first goes through the native repair and split step.
		if ((SelectedDeviceInfor.device.indexOf("KH775") > -1)
				|| (SelectedDeviceInfor.device.indexOf("KH745") > -1)
				|| ((SelectedDeviceInfor.device.indexOf("MX") > -1) && (SelectedDeviceInfor.device
						.indexOf("400") > -1)))
			is4ch = true;
		else
			is4ch = false;
		Log.d(TAG, "4채널 여부 : " + is4ch);

		// The list request starts only after every dialog and handler it may touch has been
		// created.
		StartFTP();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single menu item, id 1, toggles the sort order.
		menu.add(0, 1, 0, getResources().getString(R.string.SORT_FILE));
		return true;
	}

	/**
	 * Flips sort_type and calls sortFile with sort set to true, which shell-sorts all_file in
	 * place and then reapplies the current filter; each listed toggle case makes the same call.
	 * The method returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == 1) {
			sort_type = (sort_type == ASC) ? DESC : ASC;
			if (toggle_temp == null) {
				sortFile(multiToggleButton(), true);
			} else if (toggle_temp.getId() == R.id.btn_all)
				sortFile(multiToggleButton(), true);
			else if (toggle_temp.getId() == R.id.btn_driving)
				sortFile(multiToggleButton(), true);
			else if (toggle_temp.getId() == R.id.btn_parking)
				sortFile(multiToggleButton(), true);
			else if (toggle_temp.getId() == R.id.btn_normal)
				sortFile(multiToggleButton(), true);
			else if (toggle_temp.getId() == R.id.btn_motion)
				sortFile(multiToggleButton(), true);
			else if (toggle_temp.getId() == R.id.btn_shock)
				sortFile(multiToggleButton(), true);

		}
		return false;
	}

	/**
	 * Passes the current bounds to DialogCalendar; the picked date comes back through
	 * onActivityResult under the same request code.
	 */
	private void ShowDialogCalendar(boolean isStartDate) {
		Intent intent = new Intent(FTPFileListActivity.this,
				DialogCalendar.class);
		intent.putExtra("IS_START", isStartDate);
		intent.putExtra("DATE_S", minDateNum);
		intent.putExtra("DATE_E", maxDateNum);
		startActivityForResult(intent, Define.STATE_BACKUP_CALENDAR);
	}

	/**
	 * Formats a yyyyMMdd integer for display, e.g. 12345678 becomes "1234-56-78"; a value with
	 * fewer than eight digits, such as 0 when no file dates were read, hits the catch and is shown
	 * unformatted as "0".
	 */
	private void SetDateButton(boolean isStartDate, int btnText) {
		String strText = btnText + "";
		try {
			strText = strText.substring(0, 4) + "-" + strText.substring(4, 6)
					+ "-" + strText.substring(6, 8);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (isStartDate)
			btnDateStart.setText(strText);
		else
			btnDateEnd.setText(strText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked start date is kept only if it is not after maxDateNum, and an end date only if
		// it is not before minDateNum, so the range never inverts; 0 or a missing extra is
		// ignored. The list is refiltered without re-sorting.
		if (requestCode == Define.STATE_BACKUP_CALENDAR) {
			if (data != null) {
				boolean isStart = data.getBooleanExtra("IS_START", true);
				int date = data.getIntExtra("DATE", 0);
				if (isStart == true && date != 0 && date <= maxDateNum) {
					minDateNum = date;
					SetDateButton(true, minDateNum);
					sortFile(multiToggleButton(), false);
				} else if (isStart == false && date != 0 && date >= minDateNum) {
					maxDateNum = date;
					SetDateButton(false, maxDateNum);
					sortFile(multiToggleButton(), false);
				}
			}
		}
	}
	
	/**
	 * Starts the list client, queues the all-files request and shows the spinner; the reply comes
	 * back in h_all_file, which dismisses the spinner.
	 */
	public void StartFTP() {
		ftp.startFTP();
		/**** M2에 명령 4번(전체 파일 목록 요청)을 날린다. ****/
		ftp.setCommand(ThxFTP.FTP_GET_ALLFILE);
		if (!dlg_connecting.isShowing())
			dlg_connecting.show();
	}

	/**
	 * Each path that changes the filter ends in sortFile with a fresh token list from
	 * multiToggleButton. Driving enables Normal and Shock, and Parking enables Shock and Motion.
	 */
	@Override
	public void onClick(View v) {

		ArrayList<String> events = new ArrayList<String>();
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_title_menu:
			openOptionsMenu();
			break;
		case R.id.btn_date_start:
			ShowDialogCalendar(true);
			break;
		case R.id.btn_date_end:
			ShowDialogCalendar(false);
			break;
		case R.id.btn_all:
			if (btn_all.isChecked() == true) {
		
				btn_driving.setChecked(false);
				btn_parking.setChecked(false);
			
				btn_normal.setEnabled(false);
				btn_shock.setEnabled(false);
				btn_motion.setEnabled(false);
				sortFile(multiToggleButton(), false);
			} else {
				// A ToggleButton flips its own state before onClick runs, so finding it unchecked
				// here means the active main filter was tapped again; checking it back keeps one
				// main filter on.
				btn_all.setChecked(true);
			}
			break;
		case R.id.btn_driving:
			if (btn_driving.isChecked() == true) {
				btn_all.setChecked(false);
				btn_parking.setChecked(false);
				
				btn_normal.setChecked(false);
				btn_shock.setChecked(false);
				btn_motion.setChecked(false);
				btn_normal.setEnabled(true);
				btn_shock.setEnabled(true);
				btn_motion.setEnabled(false);
				sortFile(multiToggleButton(), false);
			} else {
				btn_driving.setChecked(true);
			}
			break;
		case R.id.btn_parking:
			if (btn_parking.isChecked() == true) {
				btn_all.setChecked(false);
				btn_driving.setChecked(false);
				
				btn_normal.setChecked(false);
				btn_shock.setChecked(false);
				btn_motion.setChecked(false);
				btn_normal.setEnabled(false);
				btn_shock.setEnabled(true);
				btn_motion.setEnabled(true);
				sortFile(multiToggleButton(), false);
			} else {
				btn_parking.setChecked(true);
			}
			break;
		case R.id.btn_normal:
			sortFile(multiToggleButton(), false);

			break;
		case R.id.btn_motion:
			sortFile(multiToggleButton(), false);
			break;
		case R.id.btn_shock:
			sortFile(multiToggleButton(), false);
			break;
			default:
				sortFile(multiToggleButton(), false);
				break;
		}
	}

	/**
	 * Builds the token list sortFile filters with. All gives [""], meaning no filter, and also
	 * clears every other toggle. Otherwise the main token "D" or "P" comes first, followed by two
	 * tokens for each checked sub-filter; e.g. Driving with Shock gives ["D", "SD", "DS"]. If no
	 * main filter is checked, the list is empty and sortFile does nothing.
	 */
	public ArrayList<String> multiToggleButton() {
		ArrayList<String> arlist = new ArrayList<String>();
		if (btn_all.isChecked() == true) {
			btn_driving.setChecked(false);
			btn_parking.setChecked(false);
			btn_normal.setChecked(false);
			btn_shock.setChecked(false);
			btn_motion.setChecked(false);
			arlist.add("");

		} else {
			if (btn_driving.isChecked() == true) {
				arlist.add("D");
				if (btn_normal.isChecked() == true) {
					arlist.add("ND");
					arlist.add("DN");
				}
				if (btn_shock.isChecked() == true) {
					arlist.add("SD");
					arlist.add("DS");
				}
			} else
				Log.i("ji", "btn_driving false : "+btn_driving.isChecked());

			if (btn_parking.isChecked() == true) {
				arlist.add("P");
				if (btn_motion.isChecked() == true) {
					arlist.add("MP");
					arlist.add("PM");
				}
				if (btn_shock.isChecked() == true) {
					arlist.add("SP");
					arlist.add("PS");
				}
			} else
				Log.i("ji", "btn_parking false : "+btn_parking.isChecked());
		}
		return arlist;
	}

	/**
	 * Rebuilds list_item from all_file, keeping names whose yyyyMMdd prefix lies inside
	 * minDateNum..maxDateNum inclusive. A one-entry list becomes state_event and is matched as a
	 * substring, so Driving alone keeps every name containing "D". For a longer list the first
	 * entry (the main token) is skipped and a name is kept when it contains any later entry.
	 */
	public void sortFile(ArrayList<String> event, boolean sort) {
		if (all_file == null || event.size() == 0) {
			return;
		}
		if (sort) {
			// The in-place sort is run only when the caller asks for it, i.e. from the sort menu;
			// filter changes keep the current order.
			shell_sort(all_file, all_file.size());
		}
		String temp = "";
		Log.i("ji", "event.size() : "+event.size());
		for (int i = 0; i < event.size(); i++) {
			
			temp = event.get(i);
			Log.i("ji", "event.get(i).toString\n"+temp);
		}

		// state_event changes only for one-entry lists; a longer list keeps whatever the previous
		// one-entry call left there.
		if(event.size() == 1) {
			state_event = event.get(0);
			Log.i("ji", "state_event : "+state_event);
		}
		
		list_item.clear();

		for (int i = 0; i < all_file.size(); i++) {
			// The "nothing" token from ftpToggleClick leaves the list empty, and the return stops
			// the scan.
			if (state_event.equals("nothing")){
				list_adapter.notifyDataSetChanged();
				return;
			}
			// First 8 characters of each name are read as yyyyMMdd and compared with the selected
			// date range; the load in h_all_file keeps only names that start so.
			int dateTemp = Integer
					.parseInt(all_file.get(i).substring(0, 8));

			if (dateTemp >= minDateNum && dateTemp <= maxDateNum) {
				if (state_event.equals("")) {
					list_adapter.add(new FileInfo(context,
							R.drawable.list_thumbnail_blank, all_file.get(i),
							"0", HH));
				} else if (event.size() == 1) {
					if (all_file.get(i).indexOf(state_event) > -1) {
						list_adapter.add(new FileInfo(context,
								R.drawable.list_thumbnail_blank, all_file.get(i),
								"0", HH));
					}	
				} else {
					for (int j = 1; j < event.size(); j++) {
						if (all_file.get(i).indexOf(event.get(j)) > -1) {
							list_adapter.add(new FileInfo(context,
									R.drawable.list_thumbnail_blank,
									all_file.get(i), "0", HH));
						}
					}
				}

			}
		}
		list_adapter.notifyDataSetChanged();

	}

	/**
	 * Returns a sorted copy of all_file and leaves all_file itself untouched; returns null when
	 * all_file is null. The key is a 14-digit number made from characters 0 to 7 and 9 to 14, so
	 * "12345678_901234..." gives 12345678901234. Each entry i is inserted into the already sorted
	 * prefix before it.
	 */
	public ArrayList<String> sortFile() {
		ArrayList<String> newfile_list = null;
		int i, j;
		if (all_file != null) {
			newfile_list = (ArrayList<String>) all_file.clone();
			for (i = 1; i < newfile_list.size(); i++) {
				int key = 0;
				String d1 = newfile_list.get(i).substring(0, 8)
						+ newfile_list.get(i).substring(9, 15);
				long time1 = Long.parseLong(d1);
				for (j = 0; j < i; j++) {
					String d2 = newfile_list.get(j).substring(0, 8)
							+ newfile_list.get(j).substring(9, 15);
					long time2 = Long.parseLong(d2);

					if (sort_type == DESC) {
						if (time2 >= time1) {
							// key counts the earlier entries that belong before entry i (ties
							// included), so key is the slot where entry i goes and equal keys keep
							// their original order.
							key++;
						}
					} else if (sort_type == ASC) {
						if (time2 <= time1) {
							key++;
						}
					}
				}
				// After the counting loop j equals i; moving it to i - 1 lets the shift loop move
				// entries key through i - 1 up by one and free slot key.
				j--;
				String temp = newfile_list.get(i);
				for (; j >= key; j--) {
					newfile_list.set(j + 1, newfile_list.get(j));

				}
				newfile_list.set(key, temp);
			}
		}
		return newfile_list;
	}

	/**
	 * Sorts num in place with a shell sort whose gap starts at len and becomes k / 3 + 1 on each
	 * pass until a pass with gap 1 has run; len 10 gives gaps 4, 2 and then 1, and len 0 only runs
	 * an empty pass. Each name is ranked by the same 14-digit number as sortFile() plus a tenth
	 * times a value taken from the digit at index 3.
	 */
	public void shell_sort(ArrayList<String> num, int len) {
		double l_temp, l_pivot;
		int i, j, k, m;
		String tempINT;

		String s_temp, s_pivot;

		final int max_ch = 4;
		int ch;

		k = len;
		do {
			k = (k / 3) + 1;
			for (i = 0; i < k; i++) {
				for (j = i + k; j < len; j += k) {
					// DESC ranks by time plus 0.1 times (4 minus that digit) and moves larger
					// values first; ASC ranks by time plus 0.1 times the digit and moves smaller
					// values first. In both cases, names with equal times put the lower digit
					// first.
					if (sort_type == DESC) {
						tempINT = num.get(j);
						s_temp = tempINT.substring(0, 8) + tempINT.substring(9, 15);

						//채널 부분을 .n으로 추가하여 채널별 정렬을 한다.
						ch = max_ch - Integer.parseInt(tempINT.substring(3, 4));
						l_temp = Long.parseLong(s_temp) + (0.1 * ch);

						s_pivot = num.get(j - k).substring(0, 8) + num.get(j - k).substring(9, 15);
						ch = max_ch - Integer.parseInt(num.get(j - k).substring(3, 4));
						l_pivot = Long.parseLong(s_pivot) + (0.1 * ch);

						m = j - k;
						// Entries of the same gap class are shifted up by k while they rank before
						// the held entry.
						while ((l_pivot < l_temp) && (m >= 0)) {
							num.set(m + k, num.get(m));
							// When stepping back one more gap would leave the list, m is still
							// moved down by k and the loop stops, so the set below writes the held
							// entry into slot m + k, the last slot that was opened.
							if ((m - k) < 0) {
								m -= k;
								break;
							}

							s_pivot = num.get(m - k).substring(0, 8)
									+ num.get(m - k).substring(9, 15);
							ch = max_ch - Integer.parseInt(num.get(m - k).substring(3, 4));
							l_pivot = Long.parseLong(s_pivot) + (0.1 * ch);

							m -= k;

						}

						num.set(m + k, tempINT);
					} else {
						tempINT = num.get(j);
						s_temp = tempINT.substring(0, 8) + tempINT.substring(9, 15);
						//채널 부분을 .n으로 추가하여 채널별 정렬을 한다.
						ch = Integer.parseInt(tempINT.substring(3, 4));
						l_temp = Long.parseLong(s_temp) + (0.1 * ch);

						s_pivot = num.get(j - k).substring(0, 8) + num.get(j - k).substring(9, 15);
						ch = Integer.parseInt(num.get(j - k).substring(3, 4));
						l_pivot = Long.parseLong(s_pivot) + (0.1 * ch);

						m = j - k;
						while ((l_pivot > l_temp) && (m >= 0)) {
							num.set(m + k, num.get(m));
							if ((m - k) < 0) {
								m -= k;
								break;
							}

							s_pivot = num.get(m - k).substring(0, 8)
									+ num.get(m - k).substring(9, 15);
							ch = Integer.parseInt(num.get(m - k).substring(3, 4));
							l_pivot = Long.parseLong(s_pivot) + (0.1 * ch);

							m -= k;

						}

						num.set(m + k, tempINT);
					}
				}
			}
		} while (k != 1);

	}

	/**
	 * Back does not close the screen directly: it asks for confirmation, OK finishes the activity,
	 * and Cancel leaves everything as it is. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setIcon(Utils.getIcon())
					.setTitle(Utils.GetAppName(this))
					.setMessage(
							context.getResources().getString(
									R.string.DISCONNECT_CHECK))
					.setPositiveButton(context
							.getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setNegativeButton(context.getResources()
							.getString(R.string.CANCEL), // 취소
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes ".." steps, and then tests a
	 * prefix. The added separator makes sure a sibling folder that only shares the prefix does not
	 * match. For root "/a/save", the name "../x.avi" resolves to "/a/x.avi" and fails, and an
	 * empty name resolves to the root itself and also fails.
	 */
	private boolean isInSaveFolder(String rootPath, String name)
			throws IOException {
		String basePath = new File(rootPath + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		String filePath = new File(rootPath + "/" + name).getCanonicalPath();
		return filePath.startsWith(basePath);
	}

	/**
	 * Creates the folder and any missing parents when absent, and returns the File whether or not
	 * it was created.
	 */
	public File makeDirectory(String dir_path) {
		File dir = new File(dir_path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * For paths containing "blackbox", rebuilds segments one to five with localized suffixes:
	 * "/blackbox/ab/cd/ef/gh" becomes "/blackbox/20ab" + YEAR + "/cd" + MONTH + "/ef" + DAY +
	 * "/gh" + HOUR. Segments after the fifth are dropped, and the empty segment before the leading
	 * slash is skipped by starting at 1. Other paths are returned unchanged.
	 */
	public String parsePath(String orig_path) {
		String full_path = "/";
		String[] split_path = orig_path.split("/");

		if (orig_path.indexOf("blackbox") > -1) {
			for (int i = 1; i < split_path.length; i++) {
				if (i == 1) {
					full_path += split_path[1];

				} else if (i == 2) {
					full_path += "/20" + split_path[2]
							+ context.getResources().getString(R.string.YEAR);
				} else if (i == 3) {
					full_path += "/" + split_path[3]
							+ context.getResources().getString(R.string.MONTH);
				} else if (i == 4) {
					full_path += "/" + split_path[4]
							+ context.getResources().getString(R.string.DAY);
				} else if (i == 5) {
					full_path += "/" + split_path[5]
							+ context.getResources().getString(R.string.HOUR);
				}
			}
			return full_path;
		} else {
			return orig_path;
		}
	}

	/**
	 * Gives an empty string for any name containing ".avi" and the name unchanged otherwise.
	 */
	public String parseAviName(String file_name) {
		String new_name = "";
		if (file_name.indexOf(".avi") >= 0) {
			return new_name;
		} else {
			return file_name;
		}
	}

	/**
	 * Appends the files of the local save folder with their real byte sizes and date_type 0, after
	 * whatever the list already holds.
	 */
	public void LoadMyPath() {
		File files = new File(setupXMLManager.loadSavePath());
		File[] file = files.listFiles();
		for (int i = 0; i < file.length; i++) {
			list_adapter
					.add(new FileInfo(context, R.drawable.list_thumbnail_blank,
							file[i].getName(), Long.toString(file[i].length()),
							0));

		}
		list_adapter.notifyDataSetChanged();
	}

	/**
	 * Setting ftp to null also makes a list reply that arrives late in h_all_file return without
	 * touching the views.
	 */
	@Override
	protected void onDestroy() {

		if (ftp != null) {
			ftp.stop();
			ftp = null;
		}
		dbHandler.close();
		super.onDestroy();
	}

	/**
	 * When a main toggle is checked, it is recorded in toggle_temp, the other toggles are cleared,
	 * all three sub-filters are enabled, and the list is refiltered. When it is unchecked, the
	 * sub-filters are cleared and disabled, and ["nothing"] is passed so sortFile empties the
	 * list.
	 */
	CompoundButton.OnCheckedChangeListener ftpToggleClick = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			ArrayList<String> templist = new ArrayList<String>();
			switch (buttonView.getId()) {
			case R.id.btn_driving:
				if (isChecked) {
					((ToggleButton) buttonView).setChecked(true);
					toggle_temp = (ToggleButton) buttonView;
					btn_all.setChecked(false);
					btn_parking.setChecked(false);
					btn_normal.setChecked(false);
					btn_shock.setChecked(false);
					btn_motion.setChecked(false);
					btn_normal.setEnabled(true);
					btn_shock.setEnabled(true);
					btn_motion.setEnabled(true);
					sortFile(multiToggleButton(), false);
				} else {
					((ToggleButton) buttonView).setChecked(false);
					toggle_temp = (ToggleButton) buttonView;
					btn_normal.setChecked(false);
					btn_shock.setChecked(false);
					btn_motion.setChecked(false);
					btn_normal.setEnabled(false);
					btn_shock.setEnabled(false);
					btn_motion.setEnabled(false);
					templist.add("nothing");
					sortFile(templist, false);
				}
				break;
			case R.id.btn_parking:
				if (isChecked) {
					((ToggleButton) buttonView).setChecked(true);
					toggle_temp = (ToggleButton) buttonView;
					btn_all.setChecked(false);
					btn_driving.setChecked(false);
					btn_normal.setChecked(false);
					btn_shock.setChecked(false);
					btn_motion.setChecked(false);
					btn_normal.setEnabled(true);
					btn_shock.setEnabled(true);
					btn_motion.setEnabled(true);
					sortFile(multiToggleButton(), false);
				} else {
					((ToggleButton) buttonView).setChecked(false);
					toggle_temp = (ToggleButton) buttonView;
					btn_normal.setChecked(false);
					btn_shock.setChecked(false);
					btn_motion.setChecked(false);
					btn_normal.setEnabled(false);
					btn_shock.setEnabled(false);
					btn_motion.setEnabled(false);
					templist.add("nothing");
					sortFile(templist, false);
				}
				break;
			default:
				break;
			}
		}
	};

	Handler h_connect_success = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * With the cancel flag set, an error is treated as the end of a cancelled download: the flag
	 * is reset and the screen closes. Otherwise the list is cleared, any open progress dialog is
	 * dismissed, and the shared alert is shown; its OK button closes the screen.
	 */
	Handler h_error = new Handler() {
		public void handleMessage(Message msg) {

			if (is_down_cancel == true) {
				is_down_cancel = false;
				dlg_downloading.setProgress(0);
				finish();
			} else {
				Bundle b = msg.getData();
				error_msg = b.getString("ERR");
				dlg_alert.setMessage(error_msg);
				list_item.clear();
				list_adapter.notifyDataSetChanged();

				if (error_msg != null) {
					// A message containing "failed to connect" comes from the list connection, so
					// only the spinner needs dismissing; other messages may come from a download
					// and dismiss the progress dialog too.
					if (error_msg.indexOf("failed to connect") > -1) {
						if (dlg_connecting.isShowing()) {
							dlg_connecting.dismiss();
						}

						dlg_alert.create().show();
					} else {
						if (dlg_connecting.isShowing()) {
							dlg_connecting.dismiss();
						}
						if (dlg_downloading.isShowing()) {
							dlg_downloading.dismiss();
						}

						dlg_alert.create().show();
					}
				} else {
					if (dlg_connecting.isShowing()) {
						dlg_connecting.dismiss();
					}
					dlg_alert.create().show();
				}

			}
		}
	};

	// 다운로드 진행 상황을 나타내는 핸들러
	Handler h_downloading = new Handler() {
		// arg1 is a percentage from DownloadThread, shown one lower and floored at 0, so 50 shows
		// as 49 and 0 stays 0; h_downloadComplete resets and dismisses the dialog when the file is
		// done.
		public void handleMessage(Message msg) {
			int per = msg.arg1;
			per = per - 1;
			if (per < 0)
				per = 0;
			dlg_downloading.setProgress(per);
		}
	};

	// ftp 로 받은 file list 를 all_file 에 저장한다.
	Handler h_all_file = new Handler() {
		public void handleMessage(Message msg) {

			Log.i("ftp", "h_all_file");

			if (ftp == null) {
				return;
			}
			// Stopping the list client here means one list is taken for each session; another list
			// needs StartFTP again.
			ftp.stop();

			Bundle b = msg.getData();

			all_file = b.getStringArrayList("allFile");

			// minDateNum and maxDateNum start at 0 and are widened to the oldest and newest file
			// dates; entries with bad names are dropped from the list and from all_file.
			for (int i = all_file.size() - 1; i >= 0; i--) {
				// Walking backward lets remove(i) drop a bad name without shifting any index still
				// to be visited, so the rows end up in reverse of the received order.
				try {
					int dateTemp = Integer.parseInt(all_file.get(i)
							.substring(0, 8));
					if (minDateNum == 0 || minDateNum > dateTemp)
						minDateNum = dateTemp;
					if (maxDateNum == 0 || maxDateNum < dateTemp)
						maxDateNum = dateTemp;
					list_adapter.add(new FileInfo(context,
							R.drawable.list_thumbnail_blank, all_file.get(i),
							"0", HH));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					all_file.remove(i);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					all_file.remove(i);
				}
			}
			// With no valid names both bounds stay 0 and each button shows "0".
			SetDateButton(true, minDateNum);
			SetDateButton(false, maxDateNum);
			list_adapter.notifyDataSetChanged();

			if (dlg_connecting.isShowing()) {
				dlg_connecting.dismiss();
			}

		}
	};

	Handler h_down_ini = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	/**
	 * Asks before downloading; on OK the entry at the clicked position in list_item is downloaded
	 * on a DownloadThread while the progress dialog is reset to 0 and shown.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int pos,
				long id) {
			new AlertDialog.Builder(FTPFileListActivity.this)
					.setIcon(Utils.getIcon())
					.setTitle(Utils.GetAppName(FTPFileListActivity.this))
					.setMessage(
							context.getResources().getString(
									R.string.DOWN_QUESTION))
					.setPositiveButton(
							context.getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (pos >= 0
											&& all_file.size() > pos) {
										FileInfo info = list_item
												.get(pos);

										// The remote path is computed here only for the log line;
										// DownloadThread derives it again from the name.
										String path = SDCardReader
												.parseFTPPath(info
														.getFileName());
										Log.i("ftp", "path: " + path
												+ ",  select : "
												+ info.getFileName());
									
										DownloadThread thread = new DownloadThread(
												info.getFileName());
										thread.start();
										dlg_downloading.setProgress(0);
										if(!dlg_downloading.isShowing())
											dlg_downloading.show();
									}
								}
							})
					.setNegativeButton(
							context.getResources().getString(R.string.CANCEL),
							null).show();
		}
	};

	/**
	 * Native JNI routine called on the downloaded file in place; DownloadThread treats a return of
	 * 1 as success.
	 */
	private native int jniRepairAvi(String file_path);

	/**
	 * Native JNI routine called once with channel 0 and once with channel 1, each writing out_name
	 * into dir_path from file_name.
	 */
	private native int jniSplitAvi(String dir_path, String file_name,
			String out_name, int channel);

	/**
	 * FILE_CHANNEL 2 means the download was split into two files: the combined file is deleted,
	 * and a dialog lets the user open either the front or the rear file. Any other value opens
	 * FILE_NAME directly. Every file is opened through an ACTION_VIEW intent with a file Uri and
	 * the type "video/avi".
	 */
	Handler h_downloadComplete = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			final String play_file = b.getString("FILE_NAME");
			final int fileChannel = b.getInt("FILE_CHANNEL");
			dlg_downloading.setProgress(0);
			if (dlg_downloading.isShowing()) {
				dlg_downloading.dismiss();
			}

			final String rootPath = setupXMLManager.loadSavePath();

			if (fileChannel == 2) {
				File dFile = new File(rootPath + "/" + play_file);
				if (dFile.exists()) {
					dFile.delete();
				}
				final String playFileName1 = b.getString("FILE_NAME1");
				final String playFileName2 = b.getString("FILE_NAME2");

				new AlertDialog.Builder(FTPFileListActivity.this)
						.setIcon(Utils.getIcon())
						.setTitle(Utils.GetAppName(FTPFileListActivity.this))
						.setMessage(R.string.PLAY_CHANNEL)
						.setPositiveButton(R.string.PLAY_FRONT,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										File file = new File(rootPath + "/"
												+ playFileName1);
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.fromFile(file),
												"video/avi");
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.PLAY_REAR,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										File file = new File(rootPath + "/"
												+ playFileName2);
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.fromFile(file),
												"video/avi");
										startActivity(intent);
									}
								}).show();
			} else {
				File file = new File(rootPath + "/" + play_file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "video/avi");
				startActivity(intent);
			}
		}
	};

	/**
	 * The repair returned something other than 1; after telling the user, OK still opens the
	 * downloaded file as it was received.
	 */
	Handler h_repairFailed = new Handler() {
		public void handleMessage(Message msg) {
			// repair function error
			if (dlg_downloading.isShowing()) {
				dlg_downloading.dismiss();
			}
			final String play_file = msg.getData().getString("FILE_NAME");
			final String rootPath = setupXMLManager.loadSavePath();
			new AlertDialog.Builder(FTPFileListActivity.this)
					.setIcon(Utils.getIcon())
					.setTitle(Utils.GetAppName(FTPFileListActivity.this))
					.setMessage(R.string.PLAY_REPAIR_FAIL)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									File file = new File(rootPath + "/"
											+ play_file);
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(file),
											"video/avi");
									startActivity(intent);
								}
							}).show();
		}
	};

	// adapter
	private class FileInfo {

		/**
		 * context is accepted but not stored. file_size is a decimal byte count as text, and rows
		 * built from the remote list pass "0", which makes getView hide the size.
		 */
		FileInfo(Context context, int file_img, String file_name,
				String file_size, int date_type) {
			this.file_img = file_img;
			this.file_name = file_name;
			this.file_size = file_size;
			this.date_type = date_type;
		}

		private String file_name;
		private String file_size;
		private int file_img;
		private int date_type;

		public int getFileImg() {
			return file_img;
		}

		public String getFileName() {
			return file_name;
		}

		public String getFileSize() {
			return file_size;
		}

		public int getDateType() {
			return date_type;
		}
	}

	/**
	 * Backed by list_item; resource id 0 is passed because getView inflates its own row layout.
	 */
	private class PlayAdapter extends ArrayAdapter<FileInfo> {

		private LayoutInflater mInflater;

		public PlayAdapter(Context context, ArrayList<FileInfo> object) {
			super(context, 0, object);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses convertView when given. The size is converted to MB rounded to two decimals:
		 * "1572864" bytes shows "1.5MB", "512000" is under 1 MB and is recomputed as KB to give
		 * "500.0KB", and "0" hides the size view. The icon, size and name are set only for names
		 * that contain a dot.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.ftpfilelist_item, null);
			}
			if (getCount() >= position) {
				FileInfo data = this.getItem(position);
				if (!data.equals("")) {
					ImageView iv = (ImageView) view.findViewById(R.id.id_icon);
					TextView tv = (TextView) view.findViewById(R.id.file_name);
					TextView tv2 = (TextView) view.findViewById(R.id.file_size);
					float file_size = Math.round(((Float
							.parseFloat(data.getFileSize()) / 1024f) / 1024f) * 100f) / 100f;
					String size = "";
					if (file_size == 0f) {
						size = "";
						tv2.setVisibility(View.GONE);
					} else if (file_size < 1f) {
						file_size = Math
								.round(Float.parseFloat(data.getFileSize())
										/ 1024f * 100f) / 100f;
						size = file_size + "KB";
					} else {
						size = file_size + "MB";
					}

					if (data.getFileName().indexOf(".") > -1) {
						iv.setImageResource(data.getFileImg());
						tv2.setText(size);
						tv.setText(data.getFileName());

					}
				}
			}
			return view;
		}
	}

	/**
	 * Runs one download on a background thread: it connects, logs in, reads the expected size from
	 * the remote listing, writes into the save folder through a counting stream that posts
	 * progress, and then posts the completion, repair-failed or error message. A final logout and
	 * disconnect run after both success and failure.
	 */
	private class DownloadThread extends Thread {
		private String fileName;

		public DownloadThread(String _fileName) {
			this.fileName = _fileName;
		}

		@Override
		public void run() {
			boolean isRun = false;

			final String rootPath = setupXMLManager.loadSavePath();

			boolean result = false; // sd카드에 저장할 때 성공 실패 여부를 넣는다.
			try {
				// ftpClient is shared by every download, so a session left over from an earlier
				// one is closed first.
				if (ftpClient.isConnected()) {
					ftpClient.logout();
					ftpClient.disconnect();
				}

				// The control encoding and timeouts are set before connect so they apply to the
				// new session.
				ftpClient.setControlEncoding("EUC-KR");
				ftpClient.setConnectTimeout(Define.CONNECT_TIMEOUT);
				ftpClient.setDataTimeout(Define.DOWN_TIMEOUT);// read block time. in milli
												// sec..

				ftpClient.connect(Define.DOWN_IP, Define.DOWN_PORT);
				int reply = ftpClient.getReplyCode();
				Log.d(TAG, "get ReplyString :" + ftpClient.getReplyString());
				// On a non-positive greeting, isRun stays false and the run skips straight to the
				// final logout.
				if (!FTPReply.isPositiveCompletion(reply)) {
					ftpClient.disconnect();
					Log.d(TAG, "failed to connect to : " + Define.DOWN_IP);
				} else {
					ftpClient.setSoTimeout(Define.SOCK_TIMEOUT);// 연결 시간.. read block time. in
													// milli sec..

					if (!ftpClient.login("", "")) {
						ftpClient.logout();
						ftpClient.disconnect();
						Log.d(TAG, "login failed");
					} else {
						Log.d(TAG, "login success");
						isRun = true;
						// Binary type stops the video bytes from being changed in transit; active
						// mode has the server open the data connection back to the client.
						ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
						ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
						ftpClient.enterLocalActiveMode();
					}
				}
				// connect & login 여부
				if (isRun) {
					// The folder returned for the name is both listed here and put in front of the
					// name for retrieveFile.
					String filePath = SDCardReader.parseFTPPath(fileName);
					FTPFile[] ftp_files = ftpClient.listFiles(filePath);

					long file_size = 0l;
					// The expected size comes from the listing entry with the same name, and stays
					// 0 when none matches.
					for (int i = 0; i < ftp_files.length; i++) {
						if (ftp_files[i].getName().equals(fileName)) {
							file_size = ftp_files[i].getSize();
							break;
						}
					}
					// The name is checked before the output file is created, so a name that
					// resolves outside the save folder never opens a stream there.
					if (!isInSaveFolder(rootPath, fileName)) {
						throw new IOException("invalid file name : " + fileName);
					}
					File file = new File(rootPath + "/" + fileName);
					final FileOutputStream outputStream = new FileOutputStream(
							file);
					final long size = file_size;

					ftpClient.setBufferSize(Define.DOWN_BUF_SIZE);

					// Cleared before the transfer, so a cancel left from an earlier download
					// cannot stop this one.
					is_down_cancel = false;

					// beforeWrite runs ahead of each write, with getCount still holding the bytes
					// written so far, so the percent lags one buffer. For size 2000000 and count
					// 1000000 it posts 50. On cancel, the partial file is deleted and the stream
					// and connection are closed, so the write that follows fails and retrieveFile
					// ends with an IOException that the catch ignores because the flag is set.
					CountingOutputStream cos = new CountingOutputStream(
							outputStream) {

						@Override
						protected void beforeWrite(int length) {
							super.beforeWrite(length);
							// Progress percent of the expected size; size comes from the remote
							// listing and stays 0 when no entry matched fileName, which shows 0.
							long progress = size > 0 ? (getCount() * 100) / size : 0;
							Message msg = h_downloading.obtainMessage();
							msg.arg1 = (int) progress;
							h_downloading.sendMessage(msg);

							if (is_down_cancel == true) {
								File file = new File(rootPath + "/" + fileName);
								if (file.exists()) {
									file.delete();
								}
								dlg_downloading.setProgress(0);
								try {
									outputStream.close();
									ftpClient.logout();
									ftpClient.disconnect();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					};

					Log.d(TAG, "DownloadStart!!!!!!!!!");
					// retrieveFile returns false when the server refuses the transfer; that case
					// is handled after the cancel check.
					result = ftpClient.retrieveFile(filePath + fileName, cos);
					Log.d(TAG, "DownloadEnd! result : " + result);
					if (result)
						Log.d(TAG, "file is downloaded");
					else
						Log.d(TAG, "file download is failed");

					// Cancel is checked again after retrieveFile returns, so a cancelled download
					// posts neither completion nor repair-failure messages; a refused transfer is
					// removed and reported as an error.
					if (is_down_cancel != true) {
						Log.d(TAG, "File Donwload complted");
						// The stream is closed before the native repair reads the file, so every
						// byte is on disk first.
						outputStream.close();
						if (!result) {
							file.delete();
							throw new IOException(ftpClient.getReplyString());
						}

						Bundle data = new Bundle();
						String repFileName = rootPath + "/" + fileName;
						Log.d("FTPFIleActivity", "repFileName : "
								+ repFileName);

						// On four-channel devices the file is played as received, with no repair
						// or split.
						if (is4ch == true) {
							data.putString("FILE_NAME", fileName);
							data.putInt("FILE_CHANNEL", 1);
							Message msg = h_downloadComplete.obtainMessage();
							msg.setData(data);
							h_downloadComplete.sendMessage(msg);
						} else {
							int isRepair = jniRepairAvi(rootPath + "/"
									+ fileName);
							if (isRepair == 1) {
								// Names are derived by dropping ".avi" and the last character and
								// then adding F or B: "x_y_12A.avi" gives "x_y_12F.avi" and
								// "x_y_12B.avi".
								String fileNameTemp = fileName.replace(".avi",
										"");
								fileNameTemp = fileNameTemp.substring(0,
										fileNameTemp.length() - 1);
								String filename1 = fileNameTemp + "F" + ".avi";
								String filename2 = fileNameTemp + "B" + ".avi";
								if (!isInSaveFolder(rootPath, filename1)
										|| !isInSaveFolder(rootPath, filename2)) {
									throw new IOException("invalid file name : "
											+ fileName);
								}
								// Split only when the third underscore field has a "2" after its
								// first character; for "x_y_12A.avi" the field "12A.avi" has "2"
								// at index 1, so both channels are written.
								if (fileName.split("_")[2].indexOf("2") > 0) {
									jniSplitAvi(rootPath, fileName, filename1,
											0);
									jniSplitAvi(rootPath, fileName, filename2,
											1);

									data.putString("FILE_NAME", fileName);
									data.putString("FILE_NAME1", filename1);
									data.putString("FILE_NAME2", filename2);
									data.putInt("FILE_CHANNEL", 2);
									Message msg = h_downloadComplete
											.obtainMessage();
									msg.setData(data);
									h_downloadComplete.sendMessage(msg);
								} else {
									// Otherwise the single channel is renamed to the F name and
									// played under that name.
									File fileChange = new File(rootPath + "/"
											+ filename1);
									file.renameTo(fileChange);
									data.putString("FILE_NAME", filename1);
									data.putInt("FILE_CHANNEL", 1);
									Message msg = h_downloadComplete
											.obtainMessage();
									msg.setData(data);
									h_downloadComplete.sendMessage(msg);
								}
							} else {
								// Any repair result other than 1 goes to h_repairFailed.
								data.putString("FILE_NAME", fileName);
								Message msg = h_repairFailed.obtainMessage();
								msg.setData(data);
								h_repairFailed.sendMessage(msg);
							}
						}
					}
				}

			} catch (IOException e) {
				// A failure other than a cancel is shown through the error alert.
				if (is_down_cancel != true) {
					Bundle b = new Bundle();
					b.putString("ERR", e.getMessage());
					Message msg = h_error.obtainMessage();
					msg.setData(b);
					h_error.sendMessage(msg);
				}
			}
			// Runs after both success and failure; after a cancel the connection is already
			// closed, so an exception here is only printed.
			try {
				ftpClient.logout();
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
