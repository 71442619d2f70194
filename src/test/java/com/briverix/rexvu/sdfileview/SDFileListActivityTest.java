/*
 * Puts a card holding four DVR recordings into the phone with Card.insert and drives
 * SDFileListActivity, FileDeleteActivity and SDCardReader on it. The list shows the recordings
 * newest first (20241107 PS2A, 20241106 PM2A, 20241105 10:30 DS2A, 20241105 10:15 DN2A) until menu
 * item 1 turns the order around. Each delete, by long press or through FileDeleteActivity, removes
 * the file on the card as well as the row. fileOf rebuilds a recording's path as the card path,
 * then the folder SDCardReader.parseFTPPath derives from the name, then the name.
 */
package com.briverix.rexvu.sdfileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.rexvu.Card;
import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.filectrl.FileDeleteActivity;
import com.briverix.rexvu.filectrl.SDCardReader;
import com.briverix.rexvu.filectrl.StorageInfo;
import com.briverix.rexvu.stubs.DvrStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The SD-card browser on a DVR card in the phone, and the card reader it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SDFileListActivityTest
{
	private File card;
	/**
	 * Kept so a test can pause and resume the list screen after another screen has changed the
	 * card.
	 */
	private ActivityController<SDFileListActivity> controller;
	private SDFileListActivity activity;
	private ListView list;

	private void open() throws Exception
	{
		// The card goes in before the screen is built, because the screen looks for it during
		// setup.
		card = Card.insert("SD card");
		controller = Robolectric.buildActivity(SDFileListActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.list_play);
	}

	private String row(int i, int view)
	{
		// Builds row i afresh from the adapter and reads one text view, so it reflects the
		// adapter's current data.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(view)).getText().toString();
	}

	private File fileOf(String name)
	{
		return new File(card.getPath() + SDCardReader.parseFTPPath(name) + name);
	}


	@Test
	public void theCardsRecordingsAreListedNewestFirstFilteredSortedAndPlayed() throws Exception
	{
		open();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("20241107_080000_PS2A.avi", row(0, R.id.file_name));
		// Sizes show in KB with two decimals: 300000 bytes, the size the reader reports in the
		// last test, gives 300000 / 1024 = 292.97.
		assertEquals("292.97KB", row(0, R.id.file_size));
		// The filter buttons narrow the adapter: driving leaves 2 of the 4 rows, motion after
		// parking leaves 1, and all brings back the full list.
		activity.findViewById(R.id.btn_driving).performClick();
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.btn_parking).performClick();
		activity.findViewById(R.id.btn_motion).performClick();
		assertEquals(1, list.getAdapter().getCount());
		activity.findViewById(R.id.btn_all).performClick();
		// Menu item 1 turns the order to oldest first, so row 0 becomes the 20241105 10:15
		// recording.
		shadowOf(activity).clickMenuItem(1);
		assertEquals("20241105_101500_DN2A.avi", row(0, R.id.file_name));

		// A row click hands the file to another app as a VIEW intent with type video/avi on the
		// file's URI.
		shadowOf(list).performItemClick(0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/avi", play.getType());
		assertEquals(Uri.fromFile(fileOf("20241105_101500_DN2A.avi")), play.getData());

		// After menu item 3 a row click shares the file instead, as a SEND intent carrying it in
		// EXTRA_STREAM.
		shadowOf(activity).clickMenuItem(3);
		shadowOf(list).performItemClick(1);
		Intent upload = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, upload.getAction());
		assertTrue(upload.getParcelableExtra(Intent.EXTRA_STREAM) != null);
	}

	@Test
	public void filesAreDeletedByLongPressAndThroughFileDeleteActivity() throws Exception
	{
		open();
		// Long press on row 0 (PS2A) and the neutral button delete it from the card, leaving 3
		// rows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(fileOf("20241107_080000_PS2A.avi").exists());
		assertEquals(3, list.getAdapter().getCount());

		// Menu item 2 starts FileDeleteActivity, which is built here from that intent.
		shadowOf(activity).clickMenuItem(2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileDeleteActivity.class.getName(), started.getComponent().getClassName());
		FileDeleteActivity delete = Robolectric.buildActivity(FileDeleteActivity.class, started).setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.list_play);
		// Rows 0 and 2 of PM2A, DS2A, DN2A are checked, so only DS2A survives the positive answer.
		rows.setItemChecked(0, true);
		rows.setItemChecked(2, true);
		delete.findViewById(R.id.btn_select_delete).performClick();
		Dialogs.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(fileOf("20241105_103000_DS2A.avi").exists());
		assertFalse(fileOf("20241106_221000_PM2A.avi").exists());
		assertFalse(fileOf("20241105_101500_DN2A.avi").exists());

		// Pausing and resuming makes the list read the card again, so it shows the 1 file
		// FileDeleteActivity left.
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		// btn_all_delete needs no checked rows and removes the last file.
		delete.findViewById(R.id.btn_all_delete).performClick();
		Dialogs.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(fileOf("20241105_103000_DS2A.avi").exists());
	}

	@Test
	public void theChosenOrderStaysAfterADelete() throws Exception
	{
		open();
		// Oldest first gives DN2A, DS2A, PM2A, PS2A; deleting row 0 must keep that order, leaving
		// DS2A first and PS2A third.
		shadowOf(activity).clickMenuItem(1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("20241105_103000_DS2A.avi", row(0, R.id.file_name));
		assertEquals("20241107_080000_PS2A.avi", row(2, R.id.file_name));

		// A second menu item 1 turns back to newest first (PS2A, PM2A, DS2A); deleting row 0
		// leaves PM2A then DS2A.
		shadowOf(activity).clickMenuItem(1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("20241106_221000_PM2A.avi", row(0, R.id.file_name));
		assertEquals("20241105_103000_DS2A.avi", row(1, R.id.file_name));
	}

	@Test
	public void withoutACardOrWithAnEmptyOneTheBrowserSaysSoAndCloses() throws Exception
	{
		// With no card inserted the screen shows INSERT_SDCARD and closes on the neutral button.
		SDFileListActivity none = Robolectric.buildActivity(SDFileListActivity.class).setup().get();
		assertEquals(none.getString(R.string.INSERT_SDCARD), Dialogs.message());
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(none.isFinishing());

		card = Card.insert("SD card");
		// Deleting every name in DvrStandIn.RECORDINGS leaves a card with no recordings, which
		// gives NO_FILE instead.
		for (String name : DvrStandIn.RECORDINGS)
			fileOf(name).delete();
		SDFileListActivity empty = Robolectric.buildActivity(SDFileListActivity.class).setup().get();
		assertEquals(empty.getString(R.string.NO_FILE), Dialogs.message());
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(empty.isFinishing());
	}

	@Test
	public void theReaderTakesOnlyARemovableVolumeWithADvrCardAndTellsUsbApart() throws Exception
	{
		SDCardReader reader = new SDCardReader(RuntimeEnvironment.getApplication());
		// findStorage and readFile both return null while no volume is inserted.
		assertNull(reader.findStorage());
		assertNull(reader.readFile());
		// A volume inserted as a USB drive is found with type TYPE_USB, and readFile lists the
		// same 4 recordings with sizes as raw byte strings.
		File usb = Card.insert("USB drive");
		StorageInfo found = reader.findStorage();
		assertEquals(usb.getPath(), found.getPath());
		assertEquals(StorageInfo.TYPE_USB, found.getType());
		assertEquals(4, reader.readFile().size());
		assertEquals("300000", reader.readFile().get(0).getFileSize());
	}
}
