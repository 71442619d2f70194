/*
 * Tests FTPFileListActivity against DvrStandIn, which serves DvrStandIn.RECORDINGS from dated
 * blackbox folders. It covers listing, type and date filters, sorting, download with channel split
 * or repair, failures, and helpers called directly. start() opens the screen without waiting, and
 * open() waits until the adapter holds every recording. row() renders one item to read its file
 * name. download() taps a row, confirms, and waits for the dialog or player launch that follows.
 * close() pauses, stops and destroys the activity after each test, and Warm.up() keeps the FTP
 * worker's timeout from being spent on class loading.
 */
package com.briverix.rexvu.ftpfileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.Warm;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.filectrl.SDCardReader;
import com.briverix.rexvu.liveviewer.SelectedDeviceInfor;
import com.briverix.rexvu.stubs.DvrStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The remote file search on the DVR stand-in: listing, filters, download and play. */
@RunWith(RobolectricTestRunner.class)
public class FTPFileListActivityTest
{
	private ActivityController<FTPFileListActivity> controller;
	private FTPFileListActivity activity;
	private ListView list;

	@Before
	public void dvr() throws Exception
	{
		Warm.up();
		DvrStandIn.start();
		SelectedDeviceInfor.device = "KH655";
	}

	@After
	public void close()
	{
		// controller is null when a test never opened the screen.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Opens the list without waiting for the DVR's answer. */
	private void start()
	{
		controller = Robolectric.buildActivity(FTPFileListActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.list_play);
	}

	private void open()
	{
		start();
		Wait.until("the recordings", () -> list.getAdapter().getCount() == DvrStandIn.RECORDINGS.length);
	}

	private String row(int i)
	{
		list.measure(0, 0);
		// The row view is built fresh from the adapter with no recycled view, so its text reflects
		// the current data.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_name)).getText().toString();
	}

	private AlertDialog latestAlert()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}


	/** Taps row i, confirms the download and waits for the dialog that follows it. */
	private AlertDialog download(int i)
	{
		shadowOf(list).performItemClick(i);
		AlertDialog question = latestAlert();
		assertEquals(activity.getString(R.string.DOWN_QUESTION), shadowOf(question).getMessage().toString());
		Dialogs.press(question, DialogInterface.BUTTON_POSITIVE);
		// && binds tighter than ||. The wait ends on a new non-progress alert other than the
		// question, or on a started activity, as when a four-channel download plays at once.
		Wait.until("the download", () -> latestAlert() != question && !(latestAlert() instanceof ProgressDialog)
				|| shadowOf(activity).peekNextStartedActivity() != null);
		return latestAlert();
	}

	private int indexOf(String name)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(i).equals(name))
				return i;
		// Throws when no row matches, so the test fails with the missing name.
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void theDvrsRecordingsAreListedWithTheirOldestAndNewestDay()
	{
		open();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < DvrStandIn.RECORDINGS.length; i++)
			names.add(row(i));
		// Sorting removes the screen's own ordering, so this compares only which names are listed.
		names.sort(null);
		assertEquals(Arrays.asList(DvrStandIn.RECORDINGS), names);
		// The date buttons start at the oldest and newest days among the recordings, 5 and 7
		// November.
		assertEquals("2024-11-05", ((Button) activity.findViewById(R.id.btn_date_start)).getText().toString());
		assertEquals("2024-11-07", ((Button) activity.findViewById(R.id.btn_date_end)).getText().toString());
	}

	@Test
	public void filtersDateRangeAndSortNarrowAndOrderTheList()
	{
		open();
		activity.findViewById(R.id.btn_driving).performClick();
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.btn_shock).performClick();
		// Filters combine: driving leaves 2, and adding shock narrows to the one DS2A file.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("20241105_103000_DS2A.avi", row(0));

		activity.findViewById(R.id.btn_parking).performClick();
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.btn_all).performClick();
		// All clears the type filters, bringing back the 4 recordings.
		assertEquals(4, list.getAdapter().getCount());

		activity.findViewById(R.id.btn_date_start).performClick();
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		DialogCalendar picker = Robolectric.buildActivity(DialogCalendar.class, calendar).setup().get();
		DatePicker date = (DatePicker) picker.findViewById(R.id.picker_date);
		assertEquals(2024, date.getYear());
		assertEquals(5, date.getDayOfMonth());
		// DatePicker months are zero-based, so 10 is November and the start becomes 2024-11-06.
		date.updateDate(2024, 10, 6);
		picker.findViewById(R.id.confirm_button).performClick();
		// The picker's result is fed back by hand under request code 19.
		shadowOf(activity).receiveResult(calendar, 19, shadowOf(picker).getResultIntent());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2024-11-06", ((Button) activity.findViewById(R.id.btn_date_start)).getText().toString());

		// With the start at 6 November the two rows are 1106_221000_PM2A and 1107_080000_PS2A. The
		// first press puts the newer one first, and a second press reverses it.
		shadowOf(activity).clickMenuItem(1);
		assertEquals("20241107_080000_PS2A.avi", row(0));
		shadowOf(activity).clickMenuItem(1);
		assertEquals("20241106_221000_PM2A.avi", row(0));
	}

	private void pickDate(boolean start, int date)
	{
		// A calendar launch already recorded is reused, otherwise the date button is clicked. The
		// result then carries IS_START and a yyyymmdd DATE directly, skipping the picker.
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		if (calendar == null)
		{
			activity.findViewById(start ? R.id.btn_date_start : R.id.btn_date_end).performClick();
			calendar = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(DialogCalendar.class.getName(), calendar.getComponent().getClassName());
		shadowOf(activity).receiveResult(calendar, 19, new Intent().putExtra("IS_START", start).putExtra("DATE", date));
	}

	@Test
	public void aTwoChannelRecordingIsDownloadedRepairedSplitAndPlayed()
	{
		open();
		String name = "20241105_101500_DN2A.avi";
		// On the two-channel KH655 the download asks PLAY_CHANNEL. The negative button plays the B
		// file, the F file is also written, and the downloaded A file is removed.
		AlertDialog choice = download(indexOf(name));
		assertEquals(activity.getString(R.string.PLAY_CHANNEL), shadowOf(choice).getMessage().toString());
		Dialogs.press(choice, DialogInterface.BUTTON_NEGATIVE);

		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/avi", play.getType());
		String save = new SetupXMLManager(activity).loadSavePath();
		assertEquals(new File(save, "20241105_101500_DN2B.avi").getPath(), play.getData().getPath());
		assertTrue(new File(save, "20241105_101500_DN2F.avi").length() > 0);
		assertFalse(new File(save, name).exists());
	}

	@Test
	public void aRecordingThatFailsRepairIsOfferedAsItIs()
	{
		open();
		// DvrStandIn.DAMAGED fails repair. Confirming plays the saved file unchanged, still 300000
		// bytes.
		AlertDialog failed = download(indexOf(DvrStandIn.DAMAGED));
		assertEquals(activity.getString(R.string.PLAY_REPAIR_FAIL), shadowOf(failed).getMessage().toString());
		Dialogs.press(failed, DialogInterface.BUTTON_POSITIVE);
		File saved = new File(new SetupXMLManager(activity).loadSavePath(), DvrStandIn.DAMAGED);
		assertEquals(saved.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
		assertEquals(300000, saved.length());
	}

	@Test
	public void aFourChannelDvrPlaysTheDownloadAsItIs()
	{
		// On KH775 no channel question is asked, and the download itself is handed to the player.
		SelectedDeviceInfor.device = "KH775";
		open();
		String name = "20241106_221000_PM2A.avi";
		download(indexOf(name));
		Wait.until("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(new File(new SetupXMLManager(activity).loadSavePath(), name).getPath(),
				shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void withoutTheDvrTheListShowsItsErrorAndClosesOnOk()
	{
		DvrStandIn.stop();
		controller = Robolectric.buildActivity(FTPFileListActivity.class).setup();
		activity = controller.get();
		// Without the DVR the wait ends on the first showing alert that is not a progress dialog.
		// OK then finishes the activity.
		Wait.until("the error alert", () -> latestAlert() != null && latestAlert().isShowing()
				&& !(latestAlert() instanceof ProgressDialog));
		assertTrue(shadowOf(latestAlert()).getMessage().length() > 0);
		Dialogs.press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void filterTokensPathsAndTheSaveFolderCheck() throws Exception
	{
		open();
		activity.findViewById(R.id.btn_driving).performClick();
		activity.findViewById(R.id.btn_normal).performClick();
		activity.findViewById(R.id.btn_shock).performClick();
		// Each selected type letter is combined with D in both orders: driving with normal and
		// shock gives D, ND, DN, SD, DS. Parking with motion gives P, MP, PM.
		assertEquals(Arrays.asList("D", "ND", "DN", "SD", "DS"), activity.multiToggleButton());
		activity.findViewById(R.id.btn_parking).performClick();
		activity.findViewById(R.id.btn_motion).performClick();
		assertEquals(Arrays.asList("P", "MP", "PM"), activity.multiToggleButton());

		// The date in a file name maps to its hour folder /blackbox/yy/mm/dd/hh/. parsePath
		// expands such a folder into 2024y/11m/05d/10h and leaves other paths as they are.
		assertEquals("/blackbox/24/11/05/10/", SDCardReader.parseFTPPath("20241105_101500_DN2A.avi"));
		assertEquals("/blackbox/2024y/11m/05d/10h", activity.parsePath("/blackbox/24/11/05/10"));
		assertEquals("/setup/x", activity.parsePath("/setup/x"));

		// The private check is reached by reflection. It accepts a plain name and rejects ../ and
		// a sibling folder whose name starts with the save folder's name.
		Method check = FTPFileListActivity.class.getDeclaredMethod("isInSaveFolder", String.class, String.class);
		check.setAccessible(true);
		String save = new SetupXMLManager(activity).loadSavePath();
		assertTrue((Boolean) check.invoke(activity, save, "20241105_101500_DN2A.avi"));
		assertFalse((Boolean) check.invoke(activity, save, "../20241105_101500_DN2A.avi"));
		assertFalse((Boolean) check.invoke(activity, save, "../" + new File(save).getName() + "2/x.avi"));
	}

	@Test
	public void aNameWithoutADateIsLeftOutAndNormalDrivingMatchesBothOrders() throws Exception
	{
		File hour = new File(DvrStandIn.root(), "blackbox/24/11/05/10");
		Files.write(new File(hour, "20241105_104500_ND2A.avi").toPath(), DvrStandIn.avi(1000));
		Files.write(new File(hour, "notes.avi").toPath(), DvrStandIn.avi(1000));
		start();
		// The ND file makes 5 rows, and notes.avi, which has no date, is left out.
		Wait.until("the recordings", () -> list.getAdapter().getCount() == 5);
		activity.findViewById(R.id.btn_driving).performClick();
		assertEquals(3, list.getAdapter().getCount());
		activity.findViewById(R.id.btn_normal).performClick();
		// Driving leaves 3, the two original rows plus ND. Normal then leaves 2, because ND and DN
		// both match.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aListLeftUnreadForSecondsIsStillShown() throws Exception
	{
		start();
		// Four seconds pass with the main looper idle before the list is read, and the progress
		// dialog stays the latest dialog.
		Thread.sleep(4000);
		Wait.until("the recordings", () -> list.getAdapter().getCount() == DvrStandIn.RECORDINGS.length);
		assertTrue(latestAlert() instanceof ProgressDialog);
	}

	@Test
	public void aFailedDownloadIsReportedAndNothingIsPlayed() throws Exception
	{
		open();
		String name = "20241105_101500_DN2A.avi";
		new File(DvrStandIn.root(), "blackbox/24/11/05/10/" + name).delete();
		AlertDialog failed = download(indexOf(name));
		assertTrue(shadowOf(failed).getMessage().toString().startsWith("550"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(new SetupXMLManager(activity).loadSavePath(), name).exists());

		close();
		DvrStandIn.start();
		open();
		// Stopping the DVR after the list is read makes the next download fail with a non-empty
		// message.
		DvrStandIn.stop();
		assertTrue(shadowOf(download(0)).getMessage().length() > 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aSecondScanListsEachRecordingOnce()
	{
		ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
		Handler h = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.getData().containsKey("allFile"))
					lists.add(msg.getData().getStringArrayList("allFile"));
			}
		};
		// One handler takes every channel. A second FTP_GET_ALLFILE must list each recording once,
		// without adding to the first scan's results.
		MdvrFTP ftp = new MdvrFTP(RuntimeEnvironment.getApplication(), h, h, h, h, h);
		ftp.startFTP();
		ftp.setCommand(ThxFTP.FTP_GET_ALLFILE);
		Wait.until("the first list", () -> lists.size() == 1);
		ftp.setCommand(ThxFTP.FTP_GET_ALLFILE);
		Wait.until("the second list", () -> lists.size() == 2);
		ftp.stop();
		assertEquals(DvrStandIn.RECORDINGS.length, lists.get(1).size());
	}

	@Test
	public void aDateRangeEndBeforeItsStartIsRefused()
	{
		open();
		pickDate(true, 20241106);
		// An end of 5 November before the 6 November start is refused. The end stays 2024-11-07,
		// and the start's filter still leaves 2 rows.
		pickDate(false, 20241105);
		assertEquals("2024-11-07", ((Button) activity.findViewById(R.id.btn_date_end)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
	}
}
