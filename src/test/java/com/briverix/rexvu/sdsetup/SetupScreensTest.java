/*
 * Inserts a card whose setup/setup.ini the test edits by text replacement, opens OptionActivity in
 * card mode through the SD-card setup entry of AccountSetting, and drives each setup screen it
 * launches. On confirm a screen writes to the card's setup.ini and sets the static
 * OptionActivity.is_change only when a value really changed, which check tests in both directions.
 * A changed or removed MODEL line and the added CH3 and CH4 sections switch the screens between
 * two-channel and four-channel forms. The storage screen formats the card after asking, and
 * StorageGraphView is drawn on a recording Canvas to check its bar geometry.
 */
package com.briverix.rexvu.sdsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverix.rexvu.Card;
import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.accountsetting.AccountSetting;
import com.briverix.rexvu.accountsetting.SetupXMLManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.nio.file.Files;

/** The SD-card setup from Settings and each setup screen on a card in the phone. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest
{
	/** The side channels of a 4-channel DVR's setup, put before [BATTERY]. */
	private static final String SIDES = "[CH3]\nRESOLUTION=704x480\nFRAMERATE=15\nQUALITY=HIGH\nMIRROR=OFF\nFLIP=OFF\n"
			+ "[CH4]\nRESOLUTION=704x480\nFRAMERATE=15\nQUALITY=HIGH\nMIRROR=OFF\nFLIP=OFF\n[BATTERY]";
	private File card;
	private OptionActivity option;

	@Before
	public void saveFolder()
	{
		// Creates the app's save folder, which the storage format writes into before formatting.
		new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath()).mkdirs();
	}

	/** Settings, "SD-card setup", with the card in. */
	private void openCardSetup(String kind, String... iniEdits) throws Exception
	{
		card = Card.insert(kind);
		String ini = ini();
		// iniEdits come in pairs of text to find and its replacement, applied in order; an odd
		// count would run past the array's end.
		for (int i = 0; i < iniEdits.length; i += 2)
			ini = ini.replace(iniEdits[i], iniEdits[i + 1]);
		Files.write(new File(card, "setup/setup.ini").toPath(), ini.getBytes());
		AccountSetting settings = Robolectric.buildActivity(AccountSetting.class).setup().get();
		settings.findViewById(R.id.sdcard_setup).performClick();
		// OptionActivity is built from the intent Settings started, so it runs in the mode
		// Settings chose.
		option = Robolectric.buildActivity(OptionActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// is_change is static and would otherwise carry over from an earlier screen or test.
		OptionActivity.is_change = false;
	}

	private String ini() throws Exception
	{
		return new String(Files.readAllBytes(new File(card, "setup/setup.ini").toPath()));
	}

	private <T extends Activity> T open(int entry, Class<T> screen)
	{
		option.findViewById(entry).performClick();
		Intent started = shadowOf(option).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		// Runs what the new screen posted to the main looper before the test reads or edits it.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Confirms the screen unchanged, then again after edit; checks is_change and the card. */
	private <T extends Activity> void check(int entry, Class<T> screen, int confirm, java.util.function.Consumer<T> edit,
			String written) throws Exception
	{
		// First pass: confirming an untouched screen must leave is_change false.
		open(entry, screen).findViewById(confirm).performClick();
		assertFalse(screen.getSimpleName() + " marked a change that was not made", OptionActivity.is_change);
		T again = open(entry, screen);
		edit.accept(again);
		again.findViewById(confirm).performClick();
		assertTrue(screen.getSimpleName(), OptionActivity.is_change);
		assertTrue(screen.getSimpleName(), ini().contains(written));
		OptionActivity.is_change = false;
	}

	@Test
	public void withoutACardTheSetupSaysSoAndCloses()
	{
		// Card mode with no card inserted.
		OptionActivity.is_wifi_setup = false;
		option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(option.getString(R.string.INSERT_SDCARD), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Lets the work posted by the click run before isFinishing is read.
		ShadowLooper.idleMainLooper();
		assertTrue(option.isFinishing());
	}

	@Test
	public void theCardsSetupIsReadAndUsbStorageWarnsOnLeaving() throws Exception
	{
		openCardSetup("USB drive");
		// In card mode the title is SD_CARD_SETUP and the version comes from the card's setup.ini.
		assertEquals(option.getString(R.string.SD_CARD_SETUP), ((TextView) option.findViewById(R.id.titletextView)).getText());
		assertEquals(option.getString(R.string.FIRM_VER) + " v2.30", ((TextView) option.findViewById(R.id.info_version)).getText());
		// Leaving while a USB volume is in shows WARNING_USB_EJECT.
		option.onBackPressed();
		assertEquals(option.getString(R.string.WARNING_USB_EJECT), Dialogs.message());
	}

	@Test
	public void eachTwoChannelScreenWritesOnlyARealChange() throws Exception
	{
		openCardSetup("SD card");
		// Each edit is a spinner index, radio button or seek bar position, and the text is what
		// that choice must put in setup.ini, e.g. quality index 2 gives QUALITY=SUPER.
		check(R.id.setup_video, VideoSetup.class, R.id.videoConfirmbutton,
				v -> ((Spinner) v.findViewById(R.id.quality_spin)).setSelection(2), "QUALITY=SUPER");
		check(R.id.setup_audio, AudioSetup.class, R.id.voiceConfirmbutton,
				a -> ((RadioGroup) a.findViewById(R.id.voice_rec)).check(R.id.rec_not_use), "AUDIO=OFF");
		check(R.id.setup_sensor, SensorSetup.class, R.id.sensorConfirmbutton,
				s -> ((SeekBar) s.findViewById(R.id.drive_ud)).setProgress(5), "DRIVING_X=1");
		check(R.id.setup_blockvoltage, BlockVoltage.class, R.id.dischargeConfirmbutton,
				b -> ((Spinner) b.findViewById(R.id.block_voltg_spin)).setSelection(4), "12V=12.4");
		check(R.id.setup_secu_led, SecurityLED.class, R.id.secConfirmbutton,
				l -> ((RadioGroup) l.findViewById(R.id.sec_led)).check(R.id.sec_off), "SECURITY=OFF");
		check(R.id.setup_display_off, ScreenSaver.class, R.id.dischargeConfirmbutton,
				d -> ((Spinner) d.findViewById(R.id.lcd_spin)).setSelection(3), "LCD=60");
		// A confirmed change is followed by the SAVE toast.
		assertEquals(option.getString(R.string.SAVE), ShadowToast.getTextOfLatestToast());

		// WiFiSetup is built without an intent from OptionActivity; index 3 of its spinner writes
		// TIMEOUT=120 right under [WIFI].
		WiFiSetup wifi = Robolectric.buildActivity(WiFiSetup.class).setup().get();
		((Spinner) wifi.findViewById(R.id.wifi_spin)).setSelection(3);
		wifi.findViewById(R.id.wifiConfirmbutton).performClick();
		assertTrue(ini().contains("[WIFI]\nTIMEOUT=120"));
	}

	@Test
	public void theFourChannelScreensWriteTheirOwnKeys() throws Exception
	{
		// KH775 and the SIDES sections make a four-channel card; its video screen offers flip and
		// its audio screen a buzzer, each written under its own key.
		openCardSetup("SD card", "MODEL=KH655", "MODEL=KH775", "[BATTERY]", SIDES);
		check(R.id.setup_video, VideoSetup.class, R.id.videoConfirmbutton,
				v -> ((RadioGroup) v.findViewById(R.id.flip_btn)).check(R.id.flip_use), "FLIP=ON");
		check(R.id.setup_audio, AudioSetup.class, R.id.voiceConfirmbutton,
				a -> ((RadioGroup) a.findViewById(R.id.buzzer_btn)).check(R.id.buzzer_not_use), "BUZZER=OFF");
	}

	@Test
	public void aFourChannelKh745ShowsAndKeepsItsOnlyResolution() throws Exception
	{
		// A KH745 card whose front resolution is 704x480 shows 704x480 selected, and confirming it
		// unchanged writes nothing.
		openCardSetup("SD card", "MODEL=KH655", "MODEL=KH745", "RESOLUTION=1280x720", "RESOLUTION=704x480", "[BATTERY]", SIDES);
		VideoSetup video = open(R.id.setup_video, VideoSetup.class);
		assertEquals("704x480", ((Spinner) video.findViewById(R.id.resolution_spin)).getSelectedItem());
		video.findViewById(R.id.videoConfirmbutton).performClick();
		assertFalse(OptionActivity.is_change);
	}

	@Test
	public void aCardWithoutAModelIsToldByItsChannels() throws Exception
	{
		// Removing the MODEL line leaves only the CH sections to tell the layout; picking channel
		// index 2 and confirming is still no change, nor is the untouched audio screen.
		openCardSetup("SD card", "MODEL=KH655\n", "", "RESOLUTION=1280x720", "RESOLUTION=704x480", "[BATTERY]", SIDES);
		VideoSetup video = open(R.id.setup_video, VideoSetup.class);
		((Spinner) video.findViewById(R.id.channel_spin)).setSelection(2);
		ShadowLooper.idleMainLooper();
		video.findViewById(R.id.videoConfirmbutton).performClick();
		assertFalse(OptionActivity.is_change);
		open(R.id.setup_audio, AudioSetup.class).findViewById(R.id.voiceConfirmbutton).performClick();
		assertFalse(OptionActivity.is_change);
	}

	@Test
	public void aLowercaseHdFrontAndAnEmptyGainAreKept() throws Exception
	{
		// Model KH665 with GAIN emptied: confirming video untouched keeps CH1 at 1280x720, and the
		// audio screen still writes its own change despite the empty GAIN.
		openCardSetup("SD card", "MODEL=KH655", "MODEL=KH665", "GAIN=2", "GAIN=");
		open(R.id.setup_video, VideoSetup.class).findViewById(R.id.videoConfirmbutton).performClick();
		assertFalse(OptionActivity.is_change);
		assertTrue(ini().contains("[CH1]\nRESOLUTION=1280x720"));
		AudioSetup audio = open(R.id.setup_audio, AudioSetup.class);
		((RadioGroup) audio.findViewById(R.id.voice_rec)).check(R.id.rec_not_use);
		audio.findViewById(R.id.voiceConfirmbutton).performClick();
		assertTrue(ini().contains("AUDIO=OFF"));
	}

	@Test
	public void theCardsSetupHasNoDateAndTimeEntry() throws Exception
	{
		openCardSetup("SD card");
		// The clock entry is hidden in card mode.
		assertEquals(View.GONE, option.findViewById(R.id.setup_date_time).getVisibility());
	}

	@Test
	public void versionAndMemoryInfoShowTheCard() throws Exception
	{
		openCardSetup("SD card");
		VersionInfo version = open(R.id.info_version, VersionInfo.class);
		// VersionInfo shows the card's version, v2.30.
		assertEquals("v2.30", ((TextView) version.findViewById(R.id.firm_ver_txt)).getText().toString());
		// A long press on the same entry starts MemoryInfo rather than VersionInfo.
		option.findViewById(R.id.info_version).performLongClick();
		MemoryInfo memory = Robolectric.buildActivity(MemoryInfo.class, shadowOf(option).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) memory.findViewById(R.id.memory_size_txt)).getText().toString().contains(" / "));
	}

	@Test
	public void aStorageChangeOnTheCardFormatsItKeepingTheSetup() throws Exception
	{
		openCardSetup("SD card");
		StorageSetup storage = open(R.id.setup_storage, StorageSetup.class);
		// The card starts with parking at 30%; one btn_right press gives parking 40% while parking
		// motion shows 30%.
		assertEquals("30%", ((TextView) storage.findViewById(R.id.percentage_park)).getText().toString());
		storage.findViewById(R.id.btn_right).performClick();
		assertEquals("30%", ((TextView) storage.findViewById(R.id.percentage_p_motion)).getText().toString());
		assertEquals("40%", ((TextView) storage.findViewById(R.id.percentage_park)).getText().toString());
		// Confirming a storage change asks SD_FORMAT_STORAGE; the positive answer formats in the
		// background and closes the screen.
		storage.findViewById(R.id.storageConfirmbutton).performClick();
		AlertDialog format = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(storage.getString(R.string.SD_FORMAT_STORAGE), shadowOf(format).getMessage().toString());
		format.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the format", storage::isFinishing);
		// The format removes the blackbox folder, yet setup.ini stays on the card holding the new
		// values PARKING_MOTION=30 and DRIVING_NORMAL=50.
		assertFalse(new File(card, "blackbox").exists());
		assertTrue(ini().contains("PARKING_MOTION=30") && ini().contains("DRIVING_NORMAL=50"));
	}

	@Test
	public void theStorageGraphDrawsInItsOwnBoundsAndNeedsNoFileForTheButtons() throws Exception
	{
		openCardSetup("SD card");
		StorageSetup storage = open(R.id.setup_storage, StorageSetup.class);
		// Four parts summing to 100, laid out from y 50 to 90, so the view is 40 high.
		StorageGraphView graph = new StorageGraphView(storage, new int[] { 20, 10, 60, 10 });
		graph.layout(0, 50, 400, 90);
		ArrayList<float[]> bars = new ArrayList<float[]>();
		// The anonymous Canvas records each bar's top and bottom instead of drawing.
		graph.draw(new Canvas()
		{
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint)
			{
				bars.add(new float[] { top, bottom });
			}
		});
		assertEquals(4, bars.size());
		// Every bar spans 0 to 40, the view's own height, not 50 to 90 in the parent, so drawing
		// ignores the layout offset.
		for (float[] bar : bars)
			assertTrue(bar[0] == 0 && bar[1] == 40);

		// Without setup.ini on the card, a StorageSetup built directly still moves parking to 40%
		// on btn_right.
		new File(card, "setup/setup.ini").delete();
		StorageSetup empty = Robolectric.buildActivity(StorageSetup.class).setup().get();
		empty.findViewById(R.id.btn_right).performClick();
		assertEquals("40%", ((TextView) empty.findViewById(R.id.percentage_park)).getText().toString());
	}

	@Test
	public void aFormatWhoseCopyFailsKeepsTheCardAndSaysSo() throws Exception
	{
		openCardSetup("SD card");
		// Pointing the save path at a regular file makes the copy before formatting fail.
		File notAFolder = File.createTempFile("save", ".txt");
		new SetupXMLManager(RuntimeEnvironment.getApplication()).saveSavePath(notAFolder.getPath());
		StorageSetup storage = open(R.id.setup_storage, StorageSetup.class);
		storage.findViewById(R.id.btn_right).performClick();
		storage.findViewById(R.id.storageConfirmbutton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the format", storage::isFinishing);
		// A failed copy stops the format: blackbox stays on the card and FAILED_SAVE is toasted.
		assertTrue(new File(card, "blackbox").exists());
		assertTrue(ini().contains("PARKING_MOTION=30"));
		assertEquals(storage.getString(R.string.FAILED_SAVE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEjectedCardClosesTheOpenSetupScreen() throws Exception
	{
		openCardSetup("SD card");
		SensorSetup sensor = open(R.id.setup_sensor, SensorSetup.class);
		// An eject broadcast for the card's URI reaches the open screen once the looper runs; the
		// screen then closes with the SDCARD_UNMOUNT toast.
		sensor.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
		ShadowLooper.idleMainLooper();
		assertTrue(sensor.isFinishing());
		assertEquals(sensor.getString(R.string.SDCARD_UNMOUNT), ShadowToast.getTextOfLatestToast());
	}
}
