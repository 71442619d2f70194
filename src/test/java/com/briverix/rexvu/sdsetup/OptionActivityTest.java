/*
 * Runs OptionActivity in its Wi-Fi mode against the DVR that DvrStandIn.start() brings up, whose
 * root holds the setup/setup.ini the screen fetches and sends back. Opening the screen starts a
 * download shown by a ProgressDialog; the firmware version line marks its end, and later jobs end
 * in a plain AlertDialog whose message the test reads. The static flags is_wifi_setup and
 * is_change carry the mode and the unsaved-change state between OptionActivity and its child
 * screens, so each test sets them before the screen that reads them. Failures are produced by
 * removing or replacing files under the DVR's root or by stopping it.
 */
package com.briverix.rexvu.sdsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.stubs.DvrStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** OptionActivity in its two modes: the DVR's setup over Wi-Fi and the card's setup. */
@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest
{
	private OptionActivity option;

	@Before
	public void saveFolder()
	{
		// Makes sure the app's save folder exists before any screen is opened.
		new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath()).mkdirs();
	}

	private static Dialog latest()
	{
		// ShadowDialog tracks the last dialog shown, whichever screen showed it.
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the alert that ends a native job and returns its message. */
	private static String alertAfterJob()
	{
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise the wait would
		// end on the job's own progress box.
		Wait.until("the job's alert", () -> latest() instanceof AlertDialog && !(latest() instanceof ProgressDialog)
				&& latest().isShowing());
		return shadowOf((AlertDialog) latest()).getMessage().toString();
	}

	private void openRemote()
	{
		// The mode is read when the screen is created, so the static flag is set before building
		// it.
		OptionActivity.is_wifi_setup = true;
		option = Robolectric.buildActivity(OptionActivity.class).setup().get();
	}

	private void waitForSetup()
	{
		// The version line holds " v" and a digit only once the downloaded setup is read;
		// Wait.until polls until then.
		Wait.until("the setup download", () -> ((TextView) option.findViewById(R.id.info_version)).getText().toString().matches(".* v\\d.*"));
	}

	private static String dvrIni() throws Exception
	{
		// Reads the setup as it now sits on the DVR, to check what the upload wrote.
		return new String(Files.readAllBytes(new File(DvrStandIn.root(), "setup/setup.ini").toPath()));
	}

	private <T extends Activity> T openScreen(int entry, Class<T> screen)
	{
		// Clicking an entry must start the expected screen, which is then built from that very
		// intent.
		option.findViewById(entry).performClick();
		Intent started = shadowOf(option).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void aRemoteChangeIsFetchedEditedAndSentBackToTheDvr() throws Exception
	{
		DvrStandIn.start();
		openRemote();
		// While the download runs, the progress dialog shows SETUP_DOWNLOADING.
		assertEquals(option.getString(R.string.SETUP_DOWNLOADING), shadowOf((ProgressDialog) latest()).getMessage().toString());
		waitForSetup();
		assertEquals(option.getString(R.string.FIRM_VER) + " v2.3.0", ((TextView) option.findViewById(R.id.info_version)).getText());

		SecurityLED led = openScreen(R.id.setup_secu_led, SecurityLED.class);
		((RadioGroup) led.findViewById(R.id.sec_led)).check(R.id.sec_off);
		// Confirming a changed value sets is_change, which makes leaving the screen ask whether to
		// save.
		led.findViewById(R.id.secConfirmbutton).performClick();
		assertTrue(OptionActivity.is_change);

		option.onBackPressed();
		AlertDialog save = (AlertDialog) latest();
		assertEquals(option.getString(R.string.QUESTION_SAVE), shadowOf(save).getMessage().toString());
		// The neutral button of the save question uploads the setup and then closes the screen;
		// the DVR's file then holds SECURITY=OFF.
		save.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Wait.until("the upload", option::isFinishing);
		assertTrue(dvrIni().contains("SECURITY=OFF"));
	}

	@Test
	public void theClockIsSentWithTheZoneOffsetAndTheDvrRestarts() throws Exception
	{
		DvrStandIn.start();
		openRemote();
		waitForSetup();
		option.findViewById(R.id.setup_date_time).performClick();
		Intent dateTime = shadowOf(option).getNextStartedActivity();
		assertEquals(DateTime.class.getName(), dateTime.getComponent().getClassName());
		// The offset in seconds that DateTime hands back; receiveResult then plays an OK result as
		// if DateTime had closed.
		DateTime.offset = 3600;
		// Expected DVR clock: now plus 3600 s; the check below allows 5 s for the job to run.
		long expected = System.currentTimeMillis() / 1000 + 3600;
		shadowOf(option).receiveResult(dateTime, Activity.RESULT_OK, null);
		assertEquals(option.getString(R.string.CHANGE_SAVE_REBOOT), alertAfterJob());
		assertTrue(Math.abs(DvrStandIn.clock() - expected) < 5);
	}

	@Test
	public void failuresOfTheFetchTheSendAndTheClockShowTheirMessages() throws Exception
	{
		File dvr = DvrStandIn.start();
		// Without setup.ini on the DVR the download fails with SETUP_DOWN_FAIL.
		new File(dvr, "setup/setup.ini").delete();
		openRemote();
		assertEquals(option.getString(R.string.SETUP_DOWN_FAIL), alertAfterJob());

		DvrStandIn.start();
		openRemote();
		waitForSetup();
		OptionActivity.is_change = true;
		new File(dvr, "setup/setup.ini").delete();
		new File(dvr, "setup").delete();
		// A 1-byte file where the setup folder was leaves nowhere to write setup.ini, so the
		// upload fails with SETUP_UPLOAD_FAIL.
		Files.write(new File(dvr, "setup").toPath(), new byte[1]);
		option.onBackPressed();
		((AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(option.getString(R.string.SETUP_UPLOAD_FAIL), alertAfterJob());

		DvrStandIn.start();
		openRemote();
		waitForSetup();
		// With this offset the clock job ends in TIME_CHAGE_FAIL.
		DateTime.offset = Integer.MIN_VALUE;
		option.findViewById(R.id.setup_date_time).performClick();
		shadowOf(option).receiveResult(shadowOf(option).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(option.getString(R.string.TIME_CHAGE_FAIL), alertAfterJob());

		// With the DVR stopped, even the connection fails: FTP_CONNECT_FAIL.
		DvrStandIn.stop();
		openRemote();
		assertEquals(option.getString(R.string.FTP_CONNECT_FAIL), alertAfterJob());
	}
}
