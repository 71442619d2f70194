/*
 * Drives the DVR list screen through its two modes, chosen by the FTP_List extra: false for live
 * view and true for search. Each test stores DVRs through a shared DBHandler and, where needed, a
 * matching saved Wi-Fi network, then starts the activity and works its list, menu and dialogs.
 * Steps that finish some time after a click are awaited with Wait.until, and timed steps are run
 * by idling the main looper. SoundEffect pools are read by reflection to check which sound played.
 */
package com.briverix.rexvu.liveviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.rexvu.DBHandler;
import com.briverix.rexvu.MenuList;
import com.briverix.rexvu.Phone;
import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.ftpfileview.FTPFileListActivity;
import com.briverix.rexvu.ftpfileview.WiFiScanActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The DVR list: listing, adding, deleting, joining and the Wi-Fi password change. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest
{
	/**
	 * Opened before and closed after every test, so each test gets its own handle on the app
	 * database.
	 */
	private DBHandler db;
	private ActivityController<DeviceActivity> controller;
	private DeviceActivity activity;

	@Before
	public void open()
	{
		db = DBHandler.open(RuntimeEnvironment.getApplication());
	}

	@After
	public void close()
	{
		db.close();
	}

	/**
	 * Builds and fully starts DeviceActivity with the given mode. Idling afterwards runs posted
	 * work so the list is filled before the test reads it.
	 */
	private void start(boolean ftpList)
	{
		controller = Robolectric.buildActivity(DeviceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtra("FTP_List", ftpList)).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Stores a DVR both as a database row with channel count 4 and as a saved Wi-Fi network. The
	 * SSID is wrapped in quotes because Android keeps a named network's SSID quoted, and the
	 * delete test looks for that quoted form.
	 */
	private void store(String name, String pwd)
	{
		db.deviceInsert(name, "127.0.0.1", 5445, "admin", pwd, 4);
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + name + "\"";
		Phone.wifi().addNetwork(conf);
	}

	private ListView list()
	{
		return (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Asks the adapter for a fresh row view, with nothing to recycle, so tests can read its text
	 * or hand it to the long-click listener.
	 */
	private View row(int i)
	{
		return list().getAdapter().getView(i, null, list());
	}

	private static AlertDialog alert()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}


	/**
	 * Reads the private wifiSound pool out of a SoundEffect and asks the Robolectric SoundPool
	 * shadow whether the given raw resource was played.
	 */
	private static boolean played(SoundEffect sound, int res) throws Exception
	{
		Field pool = SoundEffect.class.getDeclaredField("wifiSound");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(sound)).wasResourcePlayed(res);
	}

	private SoundEffect sound(String field) throws Exception
	{
		Field f = DeviceActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return (SoundEffect) f.get(activity);
	}

	@Test
	public void bothMenuEntriesOpenTheListAndAnEmptyListLeadsToTheScanAndBackWithTheNewDvr()
	{
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		menu.findViewById(R.id.btn_main_live).performClick();
		// The default of true means this only passes when the live button really sets FTP_List to
		// false; the search button below is checked the other way round.
		assertFalse(shadowOf(menu).getNextStartedActivity().getBooleanExtra("FTP_List", true));
		menu.findViewById(R.id.btn_main_search).performClick();
		Intent search = shadowOf(menu).getNextStartedActivity();
		assertEquals(DeviceActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("FTP_List", false));

		start(false);
		// With nothing stored, the list opens the add_device alert, and its neutral button leads
		// to the scan.
		assertEquals(activity.getString(R.string.add_device), shadowOf(alert()).getMessage().toString());
		Dialogs.press(alert(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(WiFiScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		WiFiScanActivity scan = Robolectric.buildActivity(WiFiScanActivity.class).setup().get();
		Phone.scanFinds("KH655", "HomeWiFi");
		ShadowLooper.idleMainLooper();
		ListView found = (ListView) scan.findViewById(R.id.list_wifi);
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.edit_wifi_pwd)).setText("12345678");
		pwd.findViewById(R.id.okbutton).performClick();
		assertEquals(activity.getString(R.string.DEVICE_ADD_SUCCESS), ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());

		// The new DVR is stored from the scan screen, so the list is only expected to show it
		// after a pause and resume.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("KH655", ((TextView) row(0).findViewById(R.id.textrow)).getText().toString());
	}

	@Test
	public void aLongPressDeletesTheDvrAndTheMenuOpensDeviceDelete()
	{
		store("KH655", "12345678");
		store("KH775", "12345678");
		start(false);
		assertEquals(2, list().getAdapter().getCount());
		list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
		// In this long-press dialog the negative button is the delete choice. It must remove both
		// the database row and the quoted saved network.
		Dialogs.press(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, list().getAdapter().getCount());
		assertEquals(0, db.getDeviceInfo("KH655").getCount());
		for (WifiConfiguration conf : Phone.wifi().getConfiguredNetworks())
			assertFalse(conf.SSID.equals("\"KH655\""));

		// Menu item 3 opens DeviceDelete. Ticking the one remaining row and deleting must leave no
		// DVR at all.
		shadowOf(activity).clickMenuItem(3);
		assertEquals(DeviceDelete.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		DeviceDelete delete = Robolectric.buildActivity(DeviceDelete.class).setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.listdelete);
		rows.setItemChecked(0, true);
		delete.findViewById(R.id.btn_delete).performClick();
		assertFalse(db.deviceFind());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void aTappedDvrIsJoinedWithItsSoundAndOpensLiveView() throws Exception
	{
		store("KH775", "12345678");
		start(false);
		shadowOf(list()).performItemClick(0);
		// The start is not recorded at once after the tap, so the test polls for it. The channel
		// count 4 comes from the stored row.
		Wait.until("live view", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LiveView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, SelectedDeviceInfor.max_ch);
		assertTrue(played(sound("sound_wifi_on"), R.raw.wifi_on));
	}

	@Test
	public void inSearchModeATappedDvrOffersItsJobsAndFileSearchOpensTheList()
	{
		store("KH655", "12345678");
		start(true);
		shadowOf(list()).performItemClick(0);
		// In search mode a tap opens a job dialog instead of joining, and its file-search button
		// leads to the file list titled with the DVR name.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_wifi_search).performClick();
		Wait.until("the file list", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(FTPFileListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("KH655", FTPFileListActivity.title_device);
	}

	@Test
	public void aDvrThatIsNotJoinedInTimeFailsWithItsSound() throws Exception
	{
		store("KH655", "12345678");
		start(false);
		shadowOf(list()).performItemClick(0);
		// Keeping the phone on another network means the join cannot succeed. Idling 16 seconds of
		// looper time lets the join's time limit run out, so the failure toast and wifi_fail sound
		// follow and nothing is started.
		Phone.onNetwork("HomeWiFi");
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		assertEquals(activity.getString(R.string.WIFI_CONNECT_FAIL2), ShadowToast.getTextOfLatestToast());
		assertTrue(played(sound("sound_wifi_off"), R.raw.wifi_fail));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Fills the current, new and confirm fields, presses OK and idles so that any refusal alert is
	 * showing before the caller reads it.
	 */
	private static void editPassword(Dialog edit, String current, String next, String confirm)
	{
		((EditText) edit.findViewById(R.id.edit_wifi_current)).setText(current);
		((EditText) edit.findViewById(R.id.edit_wifi_modify)).setText(next);
		((EditText) edit.findViewById(R.id.edit_wifi_confirm)).setText(confirm);
		edit.findViewById(R.id.okbtn).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void thePasswordChecksRefuseEachWrongEntryWithItsMessage()
	{
		store("KH655", "12345678");
		start(false);
		// Menu item 2 makes a row tap open the password dialog. The same dialog is reused for all
		// three tries, so a refusal must leave it open. Each try breaks one rule only: a wrong
		// current password, a seven-character new one, then a confirm that differs in its last
		// letter.
		shadowOf(activity).clickMenuItem(2);
		shadowOf(list()).performItemClick(0);
		Dialog edit = ShadowDialog.getLatestDialog();
		editPassword(edit, "wrong", "abcdefgh", "abcdefgh");
		assertEquals(activity.getString(R.string.CURRENT_PASS_FAIL), shadowOf(alert()).getMessage().toString());
		editPassword(edit, "12345678", "abcdefg", "abcdefg");
		assertEquals(activity.getString(R.string.CHANGE_PASS_8), shadowOf(alert()).getMessage().toString());
		editPassword(edit, "12345678", "abcdefgh", "abcdefgX");
		assertEquals(activity.getString(R.string.NEW_PASS_INPUT_ERR4), shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void aGoodPasswordIsWrittenToTheDvrAndStored() throws Exception
	{
		File card = DvrStandIn.start();
		store("KH655", "12345678");
		start(false);
		list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
		Dialogs.press(alert(), DialogInterface.BUTTON_NEUTRAL);
		editPassword(ShadowDialog.getLatestDialog(), "12345678", "abcdefgh", "abcdefgh");
		String success = activity.getString(R.string.CHANGE_PASS_SUCCESS);
		Wait.until("the password change", () -> success.equals(ShadowToast.getTextOfLatestToast()));

		String ini = new String(Files.readAllBytes(new File(card, "setup/setup.ini").toPath()));
		assertTrue(ini.contains("PASSWORD=abcdefgh"));
		Cursor c = db.getDeviceInfo("KH655");
		assertEquals("abcdefgh", c.getString(3));
		c.close();
	}
}
