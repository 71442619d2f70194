package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.util.UsbBroadcast;

/**
 * Edits the audio recording and buzzer settings stored in option.ini; one layout serves 1-channel
 * models with volume bars, the other serves 4-channel models with on/off choices only.
 */
public class AudioSetup extends Activity implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

	private SeekBar audioRecBar; // 오디오 녹화 볼륨 조절 바
	private SeekBar speakerBar; // 버저 볼륨 조절 바
	private TextView audioRecTxt; // 오디오 녹화 볼륨 텍스트 표시 부분
	private TextView speakerTxt; // 버저 볼륨 텍스트 표시 부분

	private RadioGroup audioRecbtn; // 오디오 녹화 ON/OFF
	private RadioGroup speakerbtn; // 버저 ON/OFF

	private Button voiceConfirmbtn; // 오디오 설정 완료 버튼
	private Button voiceCancelbtn; // 오디오 설정 취소 버튼

	private SetupFile setupVoice = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);

	private String recordSection = "CH1";
	private String speakerSection = "SYSTEM"; // option.ini 파일에 speakerSection(Tag)

	private String modelKey = "MODEL"; // 4채널 레코딩을 위한 모델구분
	private String recordKey = "AUDIO"; // option.ini 파일에 audio 오디어녹화여부를 판별하는
										// recordKey(Option/Key) {ON/OFF}
	private String speakerKey = "SPEAKER"; // option.ini 파일에 speaker 버저 알림 여부를
											// 판별하는 speakerKey(Option/Key) {ON/OFF}
	private String speakerVolKey = "VOLUME"; // option.ini 파일에 speakerVolKey(Option/Key)
	private String recordVolKey = "GAIN"; // option.ini 파일에 recordVolKey(Option/Key)
	private String buzzerKey = "BUZZER"; // 4채널 버저 ON/OFF

	private String audioRecStr; // option.ini 에서 recordKey에 해당하는 value 값을 가져오기 위한 변수
	private String speakerStr; // option.ini 에서 speakerKey 에 해당하는 value 값을 가져오기 위한 변수
	private String speakerVolStr; // option.ini 에서 speakerVolKey에 해당하는 value 값을 가져오기 위한
									// 변수
	private String audioRecVolStr; // option.ini 에서 recordVolKey에 해당하는 value 값을 가져오기 위한
									// 변수

	private boolean is4ch = false; // 4채널 여부를 판단하는 변수, default 1채널
	private UsbBroadcast audioBroad = new UsbBroadcast(); // 브로드캐스트 리시버 (미디어 마운트/분리)

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로 화면 고정
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 제거

		String model = setupVoice.getINI(speakerSection, modelKey); // option.ini 파일에서 Model을 추출
		// Any model string containing one of these names gets the 4-channel layout; is4ch then
		// decides which views exist, so every later findViewById on a volume bar must be guarded
		// by !is4ch.
		if (model != null && (model.indexOf("H745") > -1 || model.indexOf("H775") > -1 || model.indexOf("H755") > -1
				|| model.indexOf("H975") > -1 || model.indexOf("MX-400") > -1)) { // 모델로 4채널용 레이아웃 또는 1채널용 레이아웃을 결정
			setContentView(R.layout.audiosetup_4ch);
			is4ch = true;
		} else {
			setContentView(R.layout.audiosetup);
			is4ch = false;
		}

		// When option.ini is missing, the radio groups stay null, so saveAudioSetup throws
		// NullPointerException on Confirm; its catch block swallows that and nothing is written.
		if (OptionActivity.optioniniFile.exists() == true) {
			try {
				if (!is4ch) {
					audioRecBar = (SeekBar) findViewById(R.id.voice_volume);
					speakerBar = (SeekBar) findViewById(R.id.speaker_volume);

					audioRecBar.setOnSeekBarChangeListener(this);
					speakerBar.setOnSeekBarChangeListener(this);

					audioRecTxt = (TextView) findViewById(R.id.voice_volume_txt);
					speakerTxt = (TextView) findViewById(R.id.speaker_volume_txt);

					speakerVolStr = setupVoice.getINI(speakerSection, speakerVolKey); // option.ini 에 설정되어 있는 volume 값 가져오기
					audioRecVolStr = setupVoice.getINI(speakerSection, recordVolKey); // option.ini 에 설정되어있는 volume 값 가져오기

					speakerBar.setMax(3); // 레이아웃 상더 볼륨 조절 바의 수치값 최대 설정
					audioRecBar.setMax(3); // 레이아웃 상의 볼륨 조절 바의 수치값 최대 설정

					// The speaker bar runs in reverse of the stored VOLUME: "10" is position 0,
					// "7" is 1, "3" is 2, and anything else is 3. saveAudioSetup applies the same
					// table backwards, writing "0" for position 3.
					if ("10".equals(speakerVolStr.trim())) {
						speakerBar.setProgress(0);
					} else if ("7".equals(speakerVolStr.trim())) {
						speakerBar.setProgress(1);
					} else if ("3".equals(speakerVolStr.trim())) {
						speakerBar.setProgress(2);
					} else
						speakerBar.setProgress(3);
					// The label shows position plus one, so a stored "7" shows as 2, not as the
					// stored value.
					speakerTxt.setText(String.valueOf(speakerBar.getProgress() + 1));

					// GAIN is kept as the displayed number 1 to 4, so the position is GAIN minus
					// one; a value outside 1 to 4, or not a number, falls back to position 0.
					int audioRecNum;
					try {
						audioRecNum = Integer.parseInt(audioRecVolStr.trim()) - 1;
					} catch (NumberFormatException e) {
						audioRecNum = 0;
					}
					if (audioRecNum < 0 || audioRecNum > 3) {
						audioRecNum = 0;
					}
					audioRecBar.setProgress(audioRecNum);
					// The raw GAIN text is shown rather than position plus one, so an out-of-range
					// GAIN stays visible in the label while the bar sits at 0.
					audioRecTxt.setText(audioRecVolStr);
				}

				audioRecbtn = (RadioGroup) findViewById(R.id.voice_rec);
				audioRecStr = setupVoice.getINI(recordSection, recordKey);

				// A value other than ON or OFF leaves no button checked; on save that reads as
				// OFF.
				if (audioRecStr.trim().equals("ON")) {
					audioRecbtn.check(R.id.rec_use);
				} else if (audioRecStr.trim().equals("OFF")) {
					if (!is4ch) {
						audioRecBar.setEnabled(false);
					}
					audioRecbtn.check(R.id.rec_not_use);
				}

				speakerbtn = (RadioGroup) findViewById(R.id.buzzer_btn);
				if (is4ch) {
					// 4-channel models keep the buzzer switch under BUZZER, 1-channel models under
					// SPEAKER; saveAudioSetup must write back to the same key.
					speakerStr = setupVoice.getINI(speakerSection, buzzerKey);
				} else {
					speakerStr = setupVoice.getINI(speakerSection, speakerKey);
				}

				if (speakerStr.trim().equals("ON")) {
					speakerbtn.check(R.id.buzzer_use);
				} else if (speakerStr.trim().equals("OFF")) {
					if (!is4ch) {
						speakerBar.setEnabled(false);
					}
					speakerbtn.check(R.id.buzzer_not_use);
				}

				// Listeners are attached only after the initial check() calls, so restoring the
				// saved state does not run onCheckedChanged. The 4-channel layout has no bars for
				// that method to enable.
				if (!is4ch) {
					audioRecbtn.setOnCheckedChangeListener(this);
					speakerbtn.setOnCheckedChangeListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		voiceConfirmbtn = (Button) findViewById(R.id.voiceConfirmbutton);
		voiceConfirmbtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save Voice & Speaker Settings
				saveAudioSetup();
				finish();
			}
		});

		voiceCancelbtn = (Button) findViewById(R.id.voiceCancelbutton);
		voiceCancelbtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel Voice Settings
				finish();
			}
		});
	}

	/**
	 * Writes only the values that differ from what was loaded, and sets OptionActivity.is_change
	 * when any write happens. is_change is shared and is never cleared here, so a change made on
	 * another screen also brings up the Toast.
	 */
	public void saveAudioSetup() {

		String audioValue = null;
		String buzzerValue = null;

		try {
			if (audioRecbtn.getCheckedRadioButtonId() == R.id.rec_use) { // audio 녹화 ON 선택시
				audioValue = "ON";
			} else {
				audioValue = "OFF";
			}

			if (speakerbtn.getCheckedRadioButtonId() == R.id.buzzer_use) { // Speaker ON 선택시
				buzzerValue = "ON";
			} else {
				buzzerValue = "OFF";
			}

			// audioValue is always non-null at this point. The comparison uses the text loaded in
			// onCreate, so a null audioRecStr throws here.
			if ((audioValue != null) && (!audioRecStr.trim().equals(audioValue))) {
				setupVoice.setINI(recordSection, recordKey, audioValue);
				OptionActivity.is_change = true;
			}

			if ((buzzerValue != null) && (!speakerStr.trim().equals(buzzerValue))) {
				if (is4ch) {
					setupVoice.setINI(speakerSection, buzzerKey, buzzerValue);
				} else {
					setupVoice.setINI(speakerSection, speakerKey, buzzerValue);
				}
				OptionActivity.is_change = true;
			}

			if (!is4ch) { // 볼륨 조절 바가 있는 1채널일 경우에만 볼륨값을 저장함.
				// The saved GAIN is the label text, which onProgressChanged keeps at position plus
				// one, for example position 2 gives "3".
				String audioVolValue = audioRecTxt.getText().toString(); // 레이아웃 상의 TextView에 설정되어 있는 Volume 값 가져오기
				String speakerVolValue = null;
				int speakerVolValNum = speakerBar.getProgress();
				if (speakerVolValNum == 0) {
					speakerVolValue = "10";
				} else if (speakerVolValNum == 1) {
					speakerVolValue = "7";
				} else if (speakerVolValNum == 2) {
					speakerVolValue = "3";
				}else{
					speakerVolValue = "0";
				}

				if ((audioVolValue != null) && (!audioRecVolStr.trim().equals(audioVolValue))) {
					setupVoice.setINI(speakerSection, recordVolKey, audioVolValue);
					OptionActivity.is_change = true;
				}

				if ((speakerVolValue != null) && (!speakerVolStr.trim().equals(speakerVolValue))) {
					setupVoice.setINI(speakerSection, speakerVolKey, speakerVolValue);
					OptionActivity.is_change = true;
				}

			}

			// The Toast is suppressed during the wifi setup flow, and it only appears when
			// something changed.
			if (!OptionActivity.is_wifi_setup) { // is_wifi_setup이 false일 때만
													// Toast 메시지 띄우기
				if (OptionActivity.is_change) {
					// Toast 메세지 출력
					Toast.makeText(this, this.getResources().getString(R.string.SAVE), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// add to brodcastReceiver mount/eject function
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media mount and eject broadcasts carry a file: URI, so without this data scheme the
		// filter matches none of them.
		filter.addDataScheme("file");

		// Registered in onResume and removed in onPause so that the calls pair up across each
		// visible period.
		registerReceiver(audioBroad, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// remove to brodcastReceiver mount/eject function
		unregisterReceiver(audioBroad);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d("AudioSetup", "progress : " + progress + " / ID : " + seekBar.getId());

		// SeekBar 값은 0부터 시작하므로 표시값은 1부터 시작
		switch (seekBar.getId()) {
		case R.id.voice_volume:
			audioRecTxt.setText(String.valueOf(progress + 1));
			break;
		case R.id.speaker_volume:
			speakerTxt.setText(String.valueOf(progress + 1));
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Each bar is enabled only while its feature is set to ON. Both groups are checked on every
	 * change, whichever group fired.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (audioRecbtn.getCheckedRadioButtonId() == R.id.rec_use) {
			audioRecBar.setEnabled(true);
		} else {
			audioRecBar.setEnabled(false);
		}

		if (speakerbtn.getCheckedRadioButtonId() == R.id.buzzer_use) {
			speakerBar.setEnabled(true);
		} else {
			speakerBar.setEnabled(false);
		}
	}

}
