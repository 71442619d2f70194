/*
 * Runs TabMain's device manager end to end. It resolves TabMain from the package's launcher
 * entries, seeds two DVRs through DBHandler, then drives add, modify, connect and delete through
 * the buttons and dialogs. After each action it checks the database, the spinner and the toasts.
 * The steps depend on their order: modify and delete change "KH655", the first row inserted.
 * Connect is tried twice, first succeeding and then failing once the phone reports a different
 * network.
 */
package com.briverix.rexvu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.briverix.rexvu.ftpfileview.WiFiScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The device manager: its spinner of stored DVRs and its add, modify, delete and connect. */
@RunWith(RobolectricTestRunner.class)
public class TabMainTest
{
	@Test
	public void theStoredDvrsAreAddedModifiedConnectedAndDeleted()
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.briverix.rexvu");
		// get(1) needs at least two launcher activities in the package, with TabMain listed
		// second; the first entry is not checked here.
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(1);
		assertEquals(TabMain.class.getName(), entry.activityInfo.name);
		// The label is loaded through the PackageManager, so the manifest's label for that entry
		// is what gets compared.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.DEVICE), entry.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString());
		// Launching the resolved component makes the intent match what a launcher would send.
		launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
		TabMain tab = Robolectric.buildActivity(TabMain.class, launch).setup().get();
		DBHandler db = DBHandler.open(tab);
		db.deviceInsert("KH655", "127.0.0.1", 5445, "admin", "12345678", 4);
		db.deviceInsert("KH775", "127.0.0.1", 5445, "admin", "12345678", 4);
		// Setup ran before the rows existed, so InitDevice is called again to load both inserted
		// devices into the spinner.
		tab.InitDevice();
		Spinner devices = (Spinner) tab.findViewById(R.id.sp_main_device);
		assertEquals(2, devices.getAdapter().getCount());

		tab.findViewById(R.id.btn_main_add).performClick();
		assertEquals(WiFiScanActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		tab.findViewById(R.id.btn_main_modify).performClick();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit_wifi_modify)).setText("abcdefgh");
		// The positive button saves the edited field, which is then found in column 3 of KH655's
		// row.
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// getString(3) is read without moving the cursor, so getDeviceInfo must return it already
		// on its row.
		Cursor c = db.getDeviceInfo("KH655");
		assertEquals("abcdefgh", c.getString(3));
		c.close();

		tab.findViewById(R.id.btn_main_connect).performClick();
		String joined = tab.getString(R.string.WIFI_CONNECT_SUCCESS);
		// The connect work runs off the main thread, so the looper is run in real time until the
		// success toast appears.
		Wait.until("the connection", () -> joined.equals(ShadowToast.getTextOfLatestToast()));
		tab.findViewById(R.id.btn_main_connect).performClick();
		// For the second attempt the phone reports "HomeWiFi" instead of the DVR's network.
		Phone.onNetwork("HomeWiFi");
		// Advancing the looper clock by 16 s lets delayed callbacks posted within that span run,
		// and these end in WIFI_CONNECT_FAIL2.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		assertEquals(tab.getString(R.string.WIFI_CONNECT_FAIL2), ShadowToast.getTextOfLatestToast());

		tab.findViewById(R.id.btn_main_delete).performClick();
		AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tab.getString(R.string.DELETE_QUESTION), shadowOf(delete).getMessage().toString());
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the delete is confirmed the row is gone and the spinner drops from 2 entries to 1.
		assertEquals(0, db.getDeviceInfo("KH655").getCount());
		assertEquals(1, devices.getAdapter().getCount());
		db.close();
	}
}
