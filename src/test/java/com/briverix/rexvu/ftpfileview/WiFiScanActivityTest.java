/*
 * Tests the Wi-Fi scan screen in two ways. The static SSID filter is called directly with names
 * that must pass and names that must not. A built activity is then driven through its found list
 * and password dialog, with a DVR already stored so that one found name is taken.
 * ShadowDialog.getLatestDialog returns whichever dialog opened last, so each click has to come
 * before the dialog it opens is read.
 */
package com.briverix.rexvu.ftpfileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.briverix.rexvu.DBHandler;
import com.briverix.rexvu.Phone;
import com.briverix.rexvu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Wi-Fi scan screen's rules: which access points are DVRs, and which entries are refused. */
@RunWith(RobolectricTestRunner.class)
public class WiFiScanActivityTest
{
	@Test
	public void onlyDvrSsidsAreListed()
	{
		for (String ssid : new String[] { "KH655", "KH665", "KH685", "KH745", "KH955", "KH965", "KH975", "KH985",
				"KH755", "KH775", "KH775H", "MX-400", "MX400_2" })
			assertTrue(ssid, WiFiScanActivity.isDvrSsid(ssid));
		// Each refused name sits close to an accepted one: KH655 without its leading K, a
		// different MX number, and KH655 cut to four characters.
		for (String ssid : new String[] { "HomeWiFi", "H655", "MX-300", "KH65" })
			assertFalse(ssid, WiFiScanActivity.isDvrSsid(ssid));
	}

	@Test
	public void anEmptyPasswordAndAStoredNameAreRefused()
	{
		WiFiScanActivity scan = Robolectric.buildActivity(WiFiScanActivity.class).setup().get();
		DBHandler db = DBHandler.open(scan);
		db.deviceInsert("KH775", "127.0.0.1", 5445, "admin", "12345678", 4);
		Phone.scanFinds("KH655", "KH775");
		// Idling delivers the faked scan to the list. The two assertions below rely on row 0 being
		// KH655 and row 1 the stored KH775, in the order scanFinds gave them.
		ShadowLooper.idleMainLooper();
		ListView found = (ListView) scan.findViewById(R.id.list_wifi);

		shadowOf(found).performItemClick(0);
		// OK is pressed with the password field left empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(scan.getString(R.string.DEVICE_ADD_ERR_1), shadowOf(refused).getMessage().toString());

		shadowOf(found).performItemClick(1);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.edit_wifi_pwd)).setText("abcdefgh");
		pwd.findViewById(R.id.okbutton).performClick();
		refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(scan.getString(R.string.DEVICE_NAME_EXIST), shadowOf(refused).getMessage().toString());
		assertFalse(scan.isFinishing());
		assertFalse(db.getDeviceInfo("KH655").getCount() > 0);
		db.close();
	}
}
