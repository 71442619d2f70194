package com.briverix.rexvu.firmwareupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.briverix.rexvu.Phone;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.Warm;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.liveviewer.SelectedDeviceInfor;
import com.briverix.rexvu.stubs.DvrStandIn;
import com.briverix.rexvu.stubs.FirmwareServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The firmware upgrade against the DVR and the update server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeActivityTest
{
	private FirmwareUpgradeActivity activity;

	@Before
	public void standIns() throws Exception
	{
		Warm.up();
		DvrStandIn.start();
		FirmwareServerStandIn.start();
		SelectedDeviceInfor.device = "KH655";
		// The save folder is created up front because the download and the test's own files are
		// written there.
		new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath()).mkdirs();
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void check()
	{
		activity = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
		// Either outcome ends the wait, so the tests where the check fails do not sit until the
		// timeout.
		Wait.until("the version check", () -> text(R.id.tv_firmware_message).length() > 0 || failAlert() != null);
	}

	private AlertDialog failAlert()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded explicitly. A closed alert also
		// counts as none.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	private File download()
	{
		return new File(new SetupXMLManager(activity).loadSavePath(), FirmwareServerStandIn.firmwareName("rexvu655"));
	}

	@Test
	public void aNewerFirmwareIsOfferedWithBothVersions()
	{
		check();
		assertEquals("v1.2.3", text(R.id.tv_firmware_oldversion));
		assertEquals("v1.2.4", text(R.id.tv_firmware_newversion));
		assertEquals(activity.getString(R.string.DO_UPGRADE), text(R.id.tv_firmware_message));
		assertTrue(activity.findViewById(R.id.btn_firmware_down).isEnabled());
		// Checking the version leaves Wi-Fi disabled on the shadow manager.
		assertFalse(Phone.wifi().isWifiEnabled());
	}

	@Test
	public void theSameOrAnOlderFirmwareIsNotOffered()
	{
		// A server version equal to the installed 1230101, and then the older 1220909, both yield
		// ALREADY_UPGRADE with the button disabled.
		FirmwareServerStandIn.version = "1230101";
		check();
		assertEquals(activity.getString(R.string.ALREADY_UPGRADE), text(R.id.tv_firmware_message));
		assertFalse(activity.findViewById(R.id.btn_firmware_down).isEnabled());
		FirmwareServerStandIn.version = "1220909";
		check();
		assertEquals(activity.getString(R.string.ALREADY_UPGRADE), text(R.id.tv_firmware_message));
	}

	@Test
	public void aNewerMinorVersionIsOfferedOverAHigherPatch() throws Exception
	{
		File ini = new File(DvrStandIn.root(), "setup/setup.ini");
		// The installed version becomes 1590301 and the server offers 1600100, which must still be
		// offered as newer.
		Files.write(ini.toPath(), new String(Files.readAllBytes(ini.toPath())).replace("VERSION=1230101", "VERSION=1590301").getBytes());
		FirmwareServerStandIn.version = "1600100";
		check();
		assertEquals(activity.getString(R.string.DO_UPGRADE), text(R.id.tv_firmware_message));
		assertTrue(activity.findViewById(R.id.btn_firmware_down).isEnabled());
	}

	@Test
	public void anUnreachableServerOrAnEmptyAnswerFailsTheCheck()
	{
		// An empty update text and an unreachable server both end in the FAIL_VERSION alert.
		FirmwareServerStandIn.update_text = "";
		check();
		assertEquals(activity.getString(R.string.FAIL_VERSION), shadowOf(failAlert()).getMessage().toString());
		FirmwareServerStandIn.stop();
		check();
		assertEquals(activity.getString(R.string.FAIL_VERSION), shadowOf(failAlert()).getMessage().toString());
	}

	@Test
	public void theDownloadedFirmwareIsSentToTheDvr()
	{
		check();
		activity.findViewById(R.id.btn_firmware_down).performClick();
		String ok = activity.getString(R.string.UPDATE_OK);
		Wait.until("the upgrade", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
		String name = FirmwareServerStandIn.firmwareName("rexvu655");
		assertEquals(FirmwareServerStandIn.firmware.length, new File(DvrStandIn.root(), name).length());
		assertEquals("v1.2.4", text(R.id.tv_firmware_newversion));
		// After a successful upgrade the screen switches to ALREADY_UPGRADE.
		assertEquals(activity.getString(R.string.ALREADY_UPGRADE), text(R.id.tv_firmware_message));
	}

	@Test
	public void aCancelledDownloadIsDeletedAndAFailedSendIsReportedAndRetried() throws Exception
	{
		check();
		activity.findViewById(R.id.btn_firmware_down).performClick();
		ProgressDialog downloading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog's positive button cancels the download. The partial file must be
		// deleted and the button enabled again.
		downloading.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("the cancel", () -> !downloading.isShowing());
		assertFalse(download().exists());
		assertTrue(activity.findViewById(R.id.btn_firmware_down).isEnabled());

		// With the DVR stopped, the send fails with UPDATE_FAIL. After a restart the same button
		// retries and succeeds.
		DvrStandIn.stop();
		activity.findViewById(R.id.btn_firmware_down).performClick();
		String fail = activity.getString(R.string.UPDATE_FAIL);
		Wait.until("the failed send", () -> fail.equals(ShadowToast.getTextOfLatestToast()));

		DvrStandIn.start();
		activity.findViewById(R.id.btn_firmware_down).performClick();
		String ok = activity.getString(R.string.UPDATE_OK);
		Wait.until("the second send", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateTextIsReadAsKeyValueLinesAndAMissingFileFailsTheDownload()
	{
		ArrayList<Bundle> got = new ArrayList<Bundle>();
		Handler h = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				got.add(msg.getData());
			}
		};
		ServerCtrl server = new ServerCtrl();
		server.DownUpdateInfo(h, FirmwareServerStandIn.HOST + "/update/firmware/mx400/update.txt");
		Wait.until("the update text", () -> got.size() == 1);
		// DOWN_STATE 1 comes with the update text in DOWN_INFO as newline-separated key=value
		// lines.
		assertEquals(1, got.get(0).getInt("DOWN_STATE"));
		assertEquals("version=1240101\npath=" + FirmwareServerStandIn.HOST + "/update/firmware/mx400/mx400_1240101.bin\nsize=200000",
				got.get(0).getString("DOWN_INFO"));

		File local = new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath(), "x.bin");
		// A path the server does not have must report DOWN_PER -1.
		server.downFirmware(h, FirmwareServerStandIn.HOST + "/update/firmware/none.txt", 10, local.getPath());
		Wait.until("the failure", () -> got.size() == 2);
		assertEquals(-1, got.get(1).getInt("DOWN_PER"));
	}
}
