package com.briverix.rexvu.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.briverix.rexvu.DBHandler;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.sdsetup.OptionActivity;
import com.briverix.rexvu.sdsetup.StorageSetup;
import com.briverix.rexvu.stubs.DvrStandIn;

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

/** The remote SD-card format, from the DVR menu and after a remote storage change. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFormatTest
{
	private File dvr;

	@Before
	public void setUp() throws Exception
	{
		dvr = DvrStandIn.start();
		new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath()).mkdirs();
	}

	/** DVR menu "format", confirmed twice; returns the toast that ends it. */
	private String formatFromTheDvrMenu(String success)
	{
		DBHandler db = DBHandler.open(RuntimeEnvironment.getApplication());
		db.deviceInsert("KH655", "127.0.0.1", 5445, "admin", "12345678", 4);
		db.close();
		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtra("FTP_List", true)).setup().get();
		shadowOf((ListView) devices.findViewById(R.id.list)).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_wifi_format).performClick();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(devices.getString(R.string.FORMAT_QUESTION), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String fail = devices.getString(R.string.REMOTE_SD_FORMAT_FAIL);
		// Waiting for either toast lets the unreachable case return its failure instead of running
		// out of time.
		Wait.until("the format", () -> success.equals(ShadowToast.getTextOfLatestToast()) || fail.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theFormatEmptiesTheRecordingsAndClosesItsSession()
	{
		String success = RuntimeEnvironment.getApplication().getString(R.string.REMOTE_SD_FORMAT_SUCCESS);
		assertEquals(success, formatFromTheDvrMenu(success));
		assertEquals(0, new File(dvr, "blackbox").list().length);
		assertTrue(new File(dvr, "setup/setup.ini").exists());
		Wait.until("the closed session", () -> DvrStandIn.connections() == 0);
	}

	@Test
	public void aDvrThatCannotBeReachedFailsTheFormat()
	{
		DvrStandIn.stop();
		String success = RuntimeEnvironment.getApplication().getString(R.string.REMOTE_SD_FORMAT_SUCCESS);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.REMOTE_SD_FORMAT_FAIL), formatFromTheDvrMenu(success));
	}

	@Test
	public void aRemoteStorageChangeFormatsAfterTheUploadAndClosesTheSetup()
	{
		// is_wifi_setup is static and must be set before the activity starts. The setup ini
		// arrives later, so the test waits until optioniniFile is set before clicking.
		OptionActivity.is_wifi_setup = true;
		OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		Wait.until("the setup", () -> OptionActivity.optioniniFile != null);
		option.findViewById(R.id.setup_storage).performClick();
		Intent started = shadowOf(option).getNextStartedActivity();
		StorageSetup storage = Robolectric.buildActivity(StorageSetup.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		// btn_right changes the storage choice, and confirming closes StorageSetup with that
		// change left for the option screen.
		storage.findViewById(R.id.btn_right).performClick();
		storage.findViewById(R.id.storageConfirmbutton).performClick();
		assertTrue(storage.isFinishing());

		// Backing out after the change asks REMOTE_SD_FORMAT_STORAGE. Its neutral button uploads
		// the setup and then formats, after which the option screen finishes.
		option.onBackPressed();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(option.getString(R.string.REMOTE_SD_FORMAT_STORAGE), shadowOf(save).getMessage().toString());
		save.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Wait.until("the format", option::isFinishing);
		assertEquals(option.getString(R.string.REMOTE_SD_FORMAT_SUCCESS), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(dvr, "blackbox").list().length);
	}
}
