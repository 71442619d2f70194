/*
 * Shows how much of the storage at OptionActivity.mSDpath is used and how three storage modes
 * would split it. onCreate measures total and free bytes with StatFs, shows used over total as
 * text and on one progress bar, and fills the mode spinner. Choosing a mode runs onItemSelected,
 * which splits the total by fixed fractions and draws them as primary and secondary progress on a
 * second bar. formatSize builds the readable text, while longToString scales byte counts down so
 * they fit the int progress values.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverix.rexvu.R;

import java.io.File;

public class MemoryInfo extends Activity implements AdapterView.OnItemSelectedListener {

	private TextView memAll; // 전체용량/사용용량 텍스트 표시 부분
	private TextView modeTypeText; // 모드 선택에 따른 저장공간 분할 정보

	private ProgressBar memProgressBar; // 저장공간 프로그레스 바
	private ProgressBar modeProgressBar; // 모드 프로그레스 바

	private long memAllsize; // 전체 메모리 용량
	private long memAvailsize; // 사용 가능 메모리 용량
	private long memUsedsize; // 사용 된 메모리 용량
	/**
	 * Divisor for both formatSize and longToString, so their units are binary: 1 KB is 1024 bytes.
	 */
	private final long unit = 1024;

	private Button memoryConfirmbtn; // 확인 버튼
	private Spinner modeTypespin; // 모드 스피너
	private String[] modeType = { "A", "B", "C" }; // 모드 타입 A, B, C

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 제거

		setContentView(R.layout.memoryinfo);

		// Get Memory Used & Available
		memAllsize = getExternalMemorySize();
		memAvailsize = getAvailableMemorySize();
		// Used space is derived, not measured: total bytes minus available bytes.
		memUsedsize = memAllsize - memAvailsize; // 저장공간 사용 용량

		memAll = (TextView) findViewById(R.id.memory_size_txt); // 메모리 전체용량/사용용량 텍스트 id 설정

		memProgressBar = (ProgressBar) findViewById(R.id.memoryBar); // 저장공간 프로그레스 바 id 설정
		modeProgressBar = (ProgressBar) findViewById(R.id.memory_mode_Bar); // 모드 프로그레스 바 id 설정

		modeTypespin = (Spinner) findViewById(R.id.memory_mode_spin); // 모드 스피너 id 설정
		modeTypeText = (TextView) findViewById(R.id.memory_mode_txt); // 모드에 따른 저장공간 정보

		memoryConfirmbtn = (Button) findViewById(R.id.memoryConfirmbutton); // 메모리 확인 버튼 설정
		if (OptionActivity.optioniniFile.exists() == true) {
			try {
				String temp = formatSize(memUsedsize) + " / " + formatSize(memAllsize); // 저장공간 용량 표시(사용 용량 / 전체용량)

				memAll.setText(temp);
				Log.i("Memory Size", temp);

				ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						modeType);
				modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modeTypespin.setAdapter(modeAdapter);

				modeTypespin.setOnItemSelectedListener(this); // spinner 구현

				modeTypeText.setTextColor(Color.BLACK);

				// Set Progress bar
				memProgressBar.setMax(Integer.parseInt(longToString(memAllsize))); // 저장 공간 프로그레스 바 max 값 설정
				// The max above and this progress both go through longToString; e.g. a 64 GiB card
				// of 68,719,476,736 bytes becomes a max of 65536.
				memProgressBar.setProgress(Integer.parseInt(longToString(memUsedsize))); // 저장 공간 프로그레스 바 진행 값 설정

				// Set Mode & Progress Bar
				modeProgressBar.setMax(Integer.parseInt(longToString(memAllsize))); // 모드 프로그레스 바 max 값 설정

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		memoryConfirmbtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm Memory info
				finish();
			}
		});

	}

	/**
	 * Capacity in bytes as block size times block count; both factors are cast to long before
	 * multiplying so the product does not overflow int for cards above 2 GB.
	 */
	public static long getExternalMemorySize() {
		File fpath = new File(OptionActivity.mSDpath);
		StatFs sfs = new StatFs(fpath.getPath());
		
		Log.i("File Path", "" + fpath);
		Log.i("File getPath()", "" + fpath.getPath());
		return ((long) sfs.getBlockSize() * (long) sfs.getBlockCount());
	}

	/**
	 * Uses getAvailableBlocks, the free blocks usable by apps, with the same long casts as the
	 * total.
	 */
	public long getAvailableMemorySize() {
		File fpath = new File(OptionActivity.mSDpath);
		StatFs sfs = new StatFs(fpath.getPath());
		
		return ((long) sfs.getBlockSize() * (long) sfs.getAvailableBlocks());
	}

	/**
	 * Divides by 1024 up to three times, stopping once below 1024 and truncating each step; e.g.
	 * 1,500,000,000 bytes becomes 1,464,843 KB, then 1,430 MB, then "1 GB". Values under 1024
	 * bytes get no suffix.
	 */
	private String formatSize(long size) {
		String suffix = null;
		if (size >= unit) {
			suffix = " KB";
			size /= unit;
			if (size >= unit) {
				suffix = " MB";
				size /= unit;
				if (size >= unit) {
					suffix = " GB";
					size /= unit;
				}
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// 세 자리마다 구분자 '.' 삽입
		for (int comma = resultBuffer.length() - 3; comma > 0; comma -= 3) {
			resultBuffer.insert(comma, '.');
		}

		Log.i("ResultBuffer Length", "" + resultBuffer.length());
		Log.i("ResultBuffer", "" + resultBuffer);
		if (suffix != null) {
			resultBuffer.append(suffix);
		}

		return resultBuffer.toString();
	}

	/**
	 * Divides by 1024 at most twice, stopping at the first value below 1024, so results are in
	 * bytes, KB or MB; e.g. 5,000 bytes gives "4". Callers parse the string back to int for
	 * progress bars.
	 */
	private String longToString(long size) {
		if (size >= unit) {
			size /= unit;
		} else {
			return Long.toString(size);
		}

		if (size >= unit) {
			size /= unit;
		} else {
			return Long.toString(size);
		}

		return Long.toString(size);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {

		// Set Mode & Progress Bar
		long driveA = (long) (memAllsize * 0.5);
		long parkingA = (long) (memAllsize * 0.25);
		long crashA = (long) (memAllsize * 0.25);

		long driveB = (long) (memAllsize * 0.25);
		long parkingB = (long) (memAllsize * 0.5);
		long crashB = (long) (memAllsize * 0.25);

		long driveC = (long) (memAllsize * 0.75);
		long crashC = (long) (memAllsize * 0.25);

		Log.i("Memory Drive A", String.valueOf(driveA));
		Log.i("Memory Parking A", String.valueOf(parkingA));
		Log.i("Memory Crash A", String.valueOf(crashA));
		Log.i("Memory Drive B", String.valueOf(driveB));
		Log.i("Memory Parking B", String.valueOf(parkingB));
		Log.i("Memory Crash B", String.valueOf(crashB));
		Log.i("Memory Drive C", String.valueOf(driveC));
		Log.i("Memory Crash C", String.valueOf(crashC));

		// pos follows the modeType order A, B, C given to the spinner adapter.
		if (pos == 0) {
			// Primary progress marks the drive share and secondary ends at drive plus parking, so
			// the rest of the bar up to max stands for the crash share.
			modeProgressBar.setProgress(Integer.parseInt(longToString(driveA)));
			modeProgressBar.setSecondaryProgress((Integer.parseInt(longToString(driveA)))
					+ (Integer.parseInt(longToString(parkingA))));
			modeTypeText.setText(getResources().getString(R.string.MODE_DRIVE) + ": " + formatSize(driveA) + " / "
					+ getResources().getString(R.string.MODE_PARKING) + ": " + formatSize(parkingA) + " / "
					+ getResources().getString(R.string.MODE_CRASH) + ": " + formatSize(crashA)); // 모드A Normal/Parking/Incident 비율

		} else if (pos == 1) {
			modeProgressBar.setProgress(Integer.parseInt(longToString(driveB)));
			modeProgressBar.setSecondaryProgress((Integer.parseInt(longToString(driveB)))
					+ (Integer.parseInt(longToString(parkingB))));
			modeTypeText.setText(getResources().getString(R.string.MODE_DRIVE) + ": " + formatSize(driveB) + " / "
					+ getResources().getString(R.string.MODE_PARKING) + ": " + formatSize(parkingB) + " / "
					+ getResources().getString(R.string.MODE_CRASH) + ": " + formatSize(crashB)); // 모드B Normal/Parking/Incident 비율

		} else if (pos == 2) {
			modeProgressBar.setProgress(Integer.parseInt(longToString(driveC)));
			// Mode C has no parking share, so the secondary progress spans drive plus crash and
			// fills the bar.
			modeProgressBar.setSecondaryProgress((Integer.parseInt(longToString(driveC)))
					+ (Integer.parseInt(longToString(crashC))));
			modeTypeText.setText(getResources().getString(R.string.MODE_DRIVE) + ": " + formatSize(driveC) + " / "
					+ getResources().getString(R.string.MODE_CRASH) + ": " + formatSize(crashC)); // 모드C Normal/Incident 비율

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg) {
	}

}
