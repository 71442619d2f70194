/*
 * Shows live pictures from the selected DVR, one panel per ticked channel, with four panels for a
 * 4-channel DVR and two otherwise. onResume builds a channel bit mask from SelectedDeviceInfor,
 * starts a TcpCommunication session and a network check, and posts frame_loop. Every
 * FRAME_INTERVAL ms, frame_loop pulls each panel's newest picture through the native GetFrame and
 * shows it. onPause stops the loop, the check and the session in that order. A failed GetFrame
 * sets ChannelSelect.JNI_ERR and closes the screen.
 */
package com.briverix.rexvu.liveviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.net.Bitmask;
import com.briverix.rexvu.net.NetworkStatusCheck;
import com.briverix.rexvu.net.TcpCommunication;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The live picture and sound of the selected DVR's chosen channels, one panel each, with the
 * screenshot and channel buttons. The session runs while the screen is in front.
 */
public class LiveView extends Activity implements View.OnClickListener
{
	public static final int DVR_LIVE = 0x001;
	public static final int FRAME_WIDTH = 320;
	public static final int FRAME_HEIGHT = 240;
	/** How often the panels take a new picture, in milliseconds. */
	static final int FRAME_INTERVAL = 100;
	/** Camera letters of channels 0..3 in screenshot names: front, back, left, right. */
	static final String[] CAMERA = { "F", "B", "L", "R" };

	private TcpCommunication tcp;
	private NetworkStatusCheck network_check;
	private SoundEffect sound_capture;
	private ImageView[] panels;
	/**
	 * panel_channel[i] is the channel shown in panels[i], or -1 for an unused panel. pictures[i]
	 * keeps that panel's last picture for screenshots.
	 */
	private int[] panel_channel;
	private Bitmap[] pictures;
	/**
	 * One buffer of 320 x 240 = 76800 pixels is filled by GetFrame for each panel in turn.
	 * createBitmap copies it before the next call overwrites it.
	 */
	private int[] argb = new int[FRAME_WIDTH * FRAME_HEIGHT];
	/**
	 * Limits the mobile-data alert to one per LiveView instance, since onResume never resets it.
	 */
	private boolean is_3g_alerted = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Copies the newest decoded picture of channel ch, FRAME_WIDTH x FRAME_HEIGHT ARGB pixels, into
	 * argb: the number of pixels, 0 when no new picture has come, negative when the session failed.
	 */
	private native int GetFrame(int ch, int[] argb);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.liveview);
		((TextView) findViewById(R.id.title_live)).setText(SelectedDeviceInfor.device);
		// Only a DVR with exactly four channels gets the four-panel layout; any other count gets
		// two panels.
		boolean four = SelectedDeviceInfor.max_ch == 4;
		findViewById(R.id.surface2).setVisibility(four ? View.GONE : View.VISIBLE);
		findViewById(R.id.surface4).setVisibility(four ? View.VISIBLE : View.GONE);
		int[] ids = four ? new int[] { R.id.sur4_1, R.id.sur4_2, R.id.sur4_3, R.id.sur4_4 }
				: new int[] { R.id.sur2_1, R.id.sur2_2 };
		panels = new ImageView[ids.length];
		for (int i = 0; i < ids.length; i++)
			panels[i] = (ImageView) findViewById(ids[i]);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		findViewById(R.id.btn_title_menu).setOnClickListener(this);
		findViewById(R.id.ptz_screenshot).setOnClickListener(this);
		sound_capture = new SoundEffect(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilt on each resume, so returning from ChannelSelect picks up the new ticks.
		panel_channel = new int[panels.length];
		pictures = new Bitmap[panels.length];
		Bitmask mask = new Bitmask();
		int p = 0;
		for (int ch = 0; ch < SelectedDeviceInfor.max_ch; ch++)
		{
			mask.SetBit(ch, SelectedDeviceInfor.ch[ch]);
			// Ticked channels fill panels in channel order. Ticks beyond the panel count still go
			// into the mask but get no panel. For example, ticks on channels 1 and 3 of four give
			// panel_channel {1, 3, -1, -1}.
			if (SelectedDeviceInfor.ch[ch] && p < panels.length)
				panel_channel[p++] = ch;
		}
		for (int i = 0; i < panels.length; i++)
		{
			if (i >= p)
				panel_channel[i] = -1;
			panels[i].setImageBitmap(null);
		}

		tcp = new TcpCommunication(DVR_LIVE);
		tcp.SetConnectInfo(SelectedDeviceInfor.ip, SelectedDeviceInfor.port, SelectedDeviceInfor.id,
				SelectedDeviceInfor.pass);
		// Every entry of ch is passed here, while the mask above covers only channels below
		// max_ch.
		for (int ch = 0; ch < SelectedDeviceInfor.ch.length; ch++)
			tcp.SetSelectChannel(ch, SelectedDeviceInfor.ch[ch]);
		tcp.setMask(mask.mask);
		tcp.Start();

		network_check = new NetworkStatusCheck(this);
		network_check.start();
		handler.postDelayed(frame_loop, FRAME_INTERVAL);
	}

	private Runnable frame_loop = new Runnable()
	{
		@Override
		public void run()
		{
			for (int i = 0; i < panels.length; i++)
			{
				if (panel_channel[i] < 0)
					continue;
				int n = GetFrame(panel_channel[i], argb);
				if (n < 0)
				{
					ChannelSelect.JNI_ERR = true;
					finish();
					return;
				}
				// Zero means no new picture has arrived, so the panel keeps showing the previous
				// one.
				if (n > 0)
				{
					pictures[i] = Bitmap.createBitmap(argb, FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
					panels[i].setImageBitmap(pictures[i]);
				}
			}
			if (network_check.get3GConnected() && !is_3g_alerted)
			{
				is_3g_alerted = true;
				new AlertDialog.Builder(LiveView.this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(LiveView.this))
						.setMessage(R.string.ALERT_3G).setNeutralButton(R.string.OK, null).show();
			}
			// The loop reposts itself. removeCallbacks in onPause ends it, and the early return
			// above ends it after a failure.
			handler.postDelayed(this, FRAME_INTERVAL);
		}
	};

	@Override
	protected void onPause()
	{
		handler.removeCallbacks(frame_loop);
		network_check.stop();
		tcp.Stop();
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ptz_screenshot:
			sound_capture.soundPlay_Screenshot();
			saveScreenshot();
			break;
		case R.id.btn_title_menu:
			startActivity(new Intent(this, ChannelSelect.class));
			break;
		default:
			finish();
			break;
		}
	}

	/** Saves each panel's picture as <save>/screenshot/YYYYMMDD_HHMMSS_<camera>.jpg. */
	private void saveScreenshot()
	{
		File folder = new File(new SetupXMLManager(this).loadSavePath(), "screenshot");
		folder.mkdirs();
		// All pictures saved in one press share this timestamp and differ only by the camera
		// letter of their channel.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
		boolean saved = false;
		for (int i = 0; i < panels.length; i++)
		{
			// Panels that never got a picture are skipped. If none had one, saved stays false and
			// the failure toast is shown.
			if (pictures[i] == null)
				continue;
			try
			{
				FileOutputStream out = new FileOutputStream(new File(folder, time + "_" + CAMERA[panel_channel[i]] + ".jpg"));
				pictures[i].compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				saved = true;
			}
			catch (IOException e)
			{
				// The first failed write skips the remaining panels and shows the failure toast
				// once.
				Toast.makeText(this, R.string.FAILED_SAVE, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Toast.makeText(this, saved ? R.string.SAVE : R.string.FAILED_SAVE, Toast.LENGTH_SHORT).show();
	}
}
