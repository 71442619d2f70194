/*
 * Lets the user tick which channels of the selected DVR to watch, sharing the choice through the
 * static fields of SelectedDeviceInfor. onCreate shows one box per channel up to max_ch, each
 * ticked as the stored ch array says. The button writes the ticks back and closes, but only when
 * between one and max_ch boxes are ticked.
 */
package com.briverix.rexvu.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briverix.rexvu.R;
import com.briverix.rexvu.util.Utils;

/**
 * Picks the live channels of the selected DVR, one to max_ch of them, into SelectedDeviceInfor.ch.
 */
public class ChannelSelect extends Activity implements View.OnClickListener
{
	/**
	 * Raised when the live session's native side fails; the live screen closes, and DeviceActivity
	 * closes on its next resume and clears it.
	 */
	public static boolean JNI_ERR = false;

	/**
	 * These are the sixteen boxes in channel order, so ch_box[i] and SelectedDeviceInfor.ch[i] are
	 * the same channel. ch must therefore have at least this many entries.
	 */
	private static final int[] CH_IDS = { R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4, R.id.ch5, R.id.ch6, R.id.ch7,
			R.id.ch8, R.id.ch9, R.id.ch10, R.id.ch11, R.id.ch12, R.id.ch13, R.id.ch14, R.id.ch15, R.id.ch16 };
	private CheckBox[] ch_box = new CheckBox[CH_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channelselect);
		((TextView) findViewById(R.id.tv_device)).setText(SelectedDeviceInfor.device);
		for (int i = 0; i < CH_IDS.length; i++)
		{
			ch_box[i] = (CheckBox) findViewById(CH_IDS[i]);
			// Boxes past max_ch are hidden but still take their ticks from ch; a 4-channel DVR
			// shows boxes 0 to 3 only.
			ch_box[i].setVisibility(i < SelectedDeviceInfor.max_ch ? View.VISIBLE : View.GONE);
			ch_box[i].setChecked(SelectedDeviceInfor.ch[i]);
		}
		findViewById(R.id.btn_slt_ch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int count = 0;
		for (CheckBox box : ch_box)
			count += box.isChecked() ? 1 : 0;
		// Zero ticks and too many ticks get different messages. In both cases ch is left unchanged
		// and the screen stays open.
		if (count == 0 || count > SelectedDeviceInfor.max_ch)
		{
			new AlertDialog.Builder(this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(this))
					.setMessage(count == 0 ? R.string.CHANNEL_SEL_ERR_1 : R.string.CHANNEL_SEL_ERR_2)
					.setNeutralButton(R.string.OK, null).show();
			return;
		}
		for (int i = 0; i < ch_box.length; i++)
			SelectedDeviceInfor.ch[i] = ch_box[i].isChecked();
		finish();
	}
}
