package com.briverix.rexvu.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.net.Bitmask;
import com.briverix.rexvu.net.NetworkStatusCheck;
import com.briverix.rexvu.net.TcpCommunication;
import com.briverix.rexvu.review.ReView;
import com.briverix.rexvu.stubs.DvrStandIn;
import com.briverix.rexvu.stubs.ShadowPlayingAudioTrack;
import com.briverix.rexvu.util.Define;
import com.briverix.rexvu.util.StreamAudio;
import com.briverix.rexvu.util.ULAW;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Live view of the DVR stand-in: pictures, sound, channels, screenshots and failures. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest
{
	/**
	 * Panel ids of the four-way layout, in the order that selected channels fill them.
	 */
	private static final int[] FOUR = { R.id.sur4_1, R.id.sur4_2, R.id.sur4_3, R.id.sur4_4 };
	private ActivityController<LiveView> controller;
	private LiveView live;

	/**
	 * The selected-device fields are static and other tests change them. Each test therefore
	 * starts from the same DVR, with channels 1 to 4 selected, the rest cleared and the
	 * unreachable flag reset.
	 */
	@Before
	public void dvr() throws Exception
	{
		DvrStandIn.start();
		ChannelSelect.JNI_ERR = false;
		SelectedDeviceInfor.device = "KH775";
		SelectedDeviceInfor.ip = Define.DOWN_IP;
		SelectedDeviceInfor.port = 5445;
		SelectedDeviceInfor.id = "admin";
		SelectedDeviceInfor.pass = "1111";
		SelectedDeviceInfor.max_ch = 4;
		Arrays.fill(SelectedDeviceInfor.ch, false);
		Arrays.fill(SelectedDeviceInfor.ch, 0, 4, true);
	}

	private void open()
	{
		controller = Robolectric.buildActivity(LiveView.class).setup();
		live = controller.get();
	}

	private Bitmap picture(int panel)
	{
		BitmapDrawable d = (BitmapDrawable) ((ImageView) live.findViewById(panel)).getDrawable();
		// Null while the panel has no picture yet, which the waits below use.
		return d == null ? null : d.getBitmap();
	}

	/** The channel colour a picture shows, read off two rows so that the moving band can't hide it. */
	private static int colour(Bitmap b)
	{
		// Masking with 0xffffff drops the alpha byte so the result compares with CHANNEL_RGB. A
		// white top sample means the band covers it, so the bottom sample is used.
		int top = b.getPixel(5, 10) & 0xffffff, bottom = b.getPixel(5, 230) & 0xffffff;
		return top == 0xffffff ? bottom : top;
	}

	@Test
	public void eachSelectedChannelShowsItsPictureWithTheSoundUntilTheScreenCloses() throws Exception
	{
		open();
		// Only panels 4 and 1 are waited on; the two between are then expected to be filled as
		// well.
		Wait.until("four pictures", () -> picture(R.id.sur4_4) != null && picture(R.id.sur4_1) != null);
		for (int i = 0; i < 4; i++)
			assertEquals(DvrStandIn.CHANNEL_RGB[i], colour(picture(FOUR[i])));
		// More than 4000 samples must arrive, and samples beyond plus and minus 6000 show a real
		// waveform rather than silence. The list is locked while it is streamed because playback
		// can still be adding to it.
		Wait.until("the sound", () -> ShadowPlayingAudioTrack.played.size() > 4000);
		synchronized (ShadowPlayingAudioTrack.played)
		{
			assertTrue(ShadowPlayingAudioTrack.played.stream().anyMatch(s -> s > 6000));
			assertTrue(ShadowPlayingAudioTrack.played.stream().anyMatch(s -> s < -6000));
		}
		// After pause the sample count must stay the same over 400 ms, so sound stops with the
		// screen.
		controller.pause();
		int heard = ShadowPlayingAudioTrack.played.size();
		Thread.sleep(400);
		assertEquals(heard, ShadowPlayingAudioTrack.played.size());
	}

	/** The samples the track of that session's sound has taken, or -1 before it has a track. */
	private static int taken(TcpCommunication tcp)
	{
		try
		{
			Field audio = TcpCommunication.class.getDeclaredField("mStreamAudio");
			audio.setAccessible(true);
			Field track = StreamAudio.class.getDeclaredField("track");
			track.setAccessible(true);
			Object t = track.get(audio.get(tcp));
			// Shadow.extract gets the Robolectric shadow of the track. Reflection failures become
			// an AssertionError so that this can be called from Wait.until lambdas.
			return t == null ? -1 : ((ShadowPlayingAudioTrack) Shadow.extract(t)).taken;
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void pausedSoundStaysPaused() throws Exception
	{
		// One session with mask 1 is driven directly, without the activity. The 100 ms after
		// trackPause lets samples already handed over land before the count is taken, and 800 ms
		// later that count must not have moved.
		TcpCommunication tcp = new TcpCommunication(1);
		tcp.SetConnectInfo(SelectedDeviceInfor.ip, SelectedDeviceInfor.port, SelectedDeviceInfor.id, SelectedDeviceInfor.pass);
		tcp.setMask(1);
		tcp.Start();
		Wait.until("the sound", () -> taken(tcp) > 2000);
		tcp.trackPause();
		Thread.sleep(100);
		int heard = taken(tcp);
		Thread.sleep(800);
		assertEquals(heard, taken(tcp));
		tcp.Stop();
	}

	@Test
	public void channelSelectChangesTheChannelsAndRefusesNoneOrTooMany()
	{
		ChannelSelect select = Robolectric.buildActivity(ChannelSelect.class).setup().get();
		for (int id : new int[] { R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4 })
			((CheckBox) select.findViewById(id)).setChecked(false);
		// With every box cleared, confirming is refused with CHANNEL_SEL_ERR_1.
		select.findViewById(R.id.btn_slt_ch).performClick();
		assertEquals(select.getString(R.string.CHANNEL_SEL_ERR_1), Dialogs.message());
		((CheckBox) select.findViewById(R.id.ch2)).setChecked(true);
		select.findViewById(R.id.btn_slt_ch).performClick();
		assertTrue(select.isFinishing());
		// The ch array is zero-based, so box ch2 is index 1.
		assertTrue(SelectedDeviceInfor.ch[1]);
		assertFalse(SelectedDeviceInfor.ch[0]);

		open();
		Wait.until("the picture", () -> picture(R.id.sur4_1) != null);
		// With only channel 2 selected, it fills the first panel and the second panel stays empty.
		assertEquals(DvrStandIn.CHANNEL_RGB[1], colour(picture(R.id.sur4_1)));
		assertNull(picture(R.id.sur4_2));

		// A max_ch of 2 hides box 3. Ticking it anyway together with box 1 is refused and the
		// screen stays open.
		SelectedDeviceInfor.max_ch = 2;
		select = Robolectric.buildActivity(ChannelSelect.class).setup().get();
		assertFalse(select.findViewById(R.id.ch3).isShown());
		((CheckBox) select.findViewById(R.id.ch1)).setChecked(true);
		((CheckBox) select.findViewById(R.id.ch3)).setChecked(true);
		select.findViewById(R.id.btn_slt_ch).performClick();
		assertEquals(select.getString(R.string.CHANNEL_SEL_ERR_2), Dialogs.message());
		assertFalse(select.isFinishing());
	}

	@Test
	public void theScreenshotSoundsAndSavesEachPicture() throws Exception
	{
		open();
		Wait.until("the pictures", () -> picture(R.id.sur4_4) != null && picture(R.id.sur4_1) != null);
		live.findViewById(R.id.ptz_screenshot).performClick();
		File folder = new File(new SetupXMLManager(live).loadSavePath(), "screenshot");
		String[] shots = folder.list();
		Arrays.sort(shots);
		assertEquals(4, shots.length);
		// Sorted names end in B, F, L and R, one shot per panel. The first name is checked for the
		// full pattern: eight digits, underscore, six digits.
		assertTrue(shots[0], shots[0].matches("\\d{8}_\\d{6}_B\\.jpg"));
		assertTrue(shots[1].endsWith("_F.jpg") && shots[2].endsWith("_L.jpg") && shots[3].endsWith("_R.jpg"));
		Field capture = LiveView.class.getDeclaredField("sound_capture");
		capture.setAccessible(true);
		Field pool = SoundEffect.class.getDeclaredField("captureSound");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(capture.get(live))).wasResourcePlayed(R.raw.camera));
		// ReView's grid is expected to hold the same four shots.
		ReView list = Robolectric.buildActivity(ReView.class).setup().get();
		assertEquals(4, ((GridView) list.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void aDvrThatCannotBeReachedClosesLiveViewAndThenTheList()
	{
		DvrStandIn.stop();
		open();
		Wait.until("the close", live::isFinishing);
		assertTrue(ChannelSelect.JNI_ERR);
		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtra("FTP_List", false)).setup().get();
		assertTrue(devices.isFinishing());
		assertFalse(ChannelSelect.JNI_ERR);
	}

	@Test
	public void mobileDataWhileLiveIsAnnounced()
	{
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Reports a connected mobile network before live view opens, which must bring up the
		// ALERT_3G dialog.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		open();
		Wait.until("the alert", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(live.getString(R.string.ALERT_3G), Dialogs.message());
	}

	@Test
	public void theNetworkCheckStartsAgainAfterAStop()
	{
		// Passes as long as starting again after a stop throws nothing.
		NetworkStatusCheck check = new NetworkStatusCheck(RuntimeEnvironment.getApplication());
		check.start();
		check.stop();
		check.start();
		check.stop();
	}

	@Test
	public void bitmaskAndULawRules()
	{
		Bitmask mask = new Bitmask();
		// SetBits covers 2 up to but not including 5: bits 2, 3 and 4, so 0b11100, which is 28.
		// Bit 40 lies outside the mask and changes nothing.
		mask.SetBits(true, 2, 5);
		assertEquals(0b11100, mask.mask);
		mask.SetBit(40, true);
		assertEquals(0b11100, mask.mask);
		assertEquals(2, mask.GetFirstBitnum(true, true));
		mask.SetBit(3, false);
		assertFalse(mask.GetBit(3));
		assertTrue(mask.IsAllMatch(false, 5, 8));
		mask = new Bitmask();
		// The mask must hold bit 31 as the positive long 1L << 31. Clearing bit 32 leaves bit 0
		// set, and GetBit(32) reads false.
		mask.SetBit(31, true);
		assertEquals(1L << 31, mask.mask);
		assertEquals(31, mask.GetFirstBitnum(true, true));
		mask.SetBit(0, true);
		mask.SetBit(32, false);
		assertTrue(mask.GetBit(0));
		assertFalse(mask.GetBit(32));

		// Each sample must survive a round trip within the larger of 8 and a sixteenth of its
		// size: 100 may be off by 8, 8000 by 500 and 32000 by 2000.
		for (short pcm : new short[] { 0, 100, -100, 8000, -8000, 32000, -32000 })
		{
			short back = ULAW.ulaw2linear(ULAW.linear2ulaw(pcm));
			assertTrue(pcm + " came back as " + back, Math.abs(back - pcm) <= Math.max(8, Math.abs(pcm) / 16));
		}
		// Equal sizes with opposite signs must encode differently.
		assertNotEquals(ULAW.linear2ulaw((short) 1000), ULAW.linear2ulaw((short) -1000));
	}
}
