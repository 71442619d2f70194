/*
 * Tests the two INI helpers directly on temporary files, then how the remote setup reacts to the
 * model and version it downloads. sdsetup.SetupFile reads and rewrites plain key lines, while
 * util.SetupFile puts a space after the equals sign; both leave every other line as it was. The
 * remote cases write an edited setup.ini onto the DVR from DvrStandIn before OptionActivity
 * fetches it.
 */
package com.briverix.rexvu.sdsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.stubs.DvrStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The rules the setup screens rest on: the INI file, the version formats and the job states. */
@RunWith(RobolectricTestRunner.class)
public class SetupRulesTest
{
	@Test
	public void setupFileReadsAndWritesSectionsAndKeys() throws Exception
	{
		File dir = Files.createTempDirectory("ini").toFile();
		// Sections CH1, CH2 and CH4 (CH2 and CH4 empty), a value that contains '=', and a
		// non-ASCII value written as UTF-8.
		Files.write(new File(dir, "setup.ini").toPath(),
				"[SYSTEM]\nMODEL=KH655\nURL=a=b\nNAME=차량\n[CH1]\nQUALITY=HIGH\n[CH2]\n[CH4]\n".getBytes(StandardCharsets.UTF_8));
		SetupFile ini = new SetupFile(dir.getPath(), "setup.ini");
		assertEquals("KH655", ini.getINI("SYSTEM", "MODEL"));
		// Keys are looked up only within the named section: QUALITY exists under CH1 but not under
		// SYSTEM.
		assertNull(ini.getINI("SYSTEM", "QUALITY"));
		// A value is everything after the first '=', so URL=a=b yields a=b.
		assertEquals("a=b", ini.getINI("SYSTEM", "URL"));
		// checkSection is true only when the key exists in that section; findSection needs just
		// the header.
		assertTrue(ini.checkSection("CH1", "QUALITY"));
		assertFalse(ini.checkSection("CH2", "QUALITY"));
		assertFalse(ini.checkSection("SYSTEM", "QUALITY"));
		assertTrue(ini.findSection("CH4"));
		// With sections CH1, CH2 and CH4 the channel count is 2.
		assertEquals(2, ini.getMaxchannel());

		// setINI replaces a value in place, adds a missing key right after its existing empty
		// section's header, and appends an unknown section with its key at the end; the non-ASCII
		// value survives the rewrite.
		ini.setINI("CH1", "QUALITY", "SUPER");
		ini.setINI("CH2", "QUALITY", "STANDARD");
		ini.setINI("LED", "SECURITY", "ON");
		assertEquals("[SYSTEM]\nMODEL=KH655\nURL=a=b\nNAME=차량\n[CH1]\nQUALITY=SUPER\n[CH2]\nQUALITY=STANDARD\n[CH4]\n[LED]\nSECURITY=ON\n",
				new String(Files.readAllBytes(new File(dir, "setup.ini").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void theSettingsFileOfUtilReadsTheWantedSectionAndWritesInPlace() throws Exception
	{
		File dir = Files.createTempDirectory("ini").toFile();
		File file = new File(dir, "setup.ini");
		Files.write(file.toPath(), "[WIFI]\nSSID=KH655\nEMPTY=\nTIMEOUT=30\n[SYSTEM]\nPASSWORD=1\nV12=1\n".getBytes());
		// This helper takes the parent folder, a '/'-prefixed folder name and the file name.
		com.briverix.rexvu.util.SetupFile ini = new com.briverix.rexvu.util.SetupFile(dir.getParent(), "/" + dir.getName(), "setup.ini");
		// PASSWORD exists only under SYSTEM, so the WIFI lookup returns null.
		assertEquals(null, ini.getINI("WIFI", "PASSWORD"));
		// setINI returns the stored value, which gains a leading space: KH665 becomes " KH665",
		// and an empty value is filled the same way.
		assertEquals(" KH665", ini.setINI("WIFI", "SSID", "KH665"));
		assertEquals(" on", ini.setINI("WIFI", "EMPTY", "on"));
		ini.setINI("SYSTEM", "V12", "0");
		assertEquals(" KH665", ini.getINI("WIFI", "SSID"));
		// Only the set lines change; TIMEOUT and PASSWORD keep their original form.
		assertEquals("[WIFI]\nSSID= KH665\nEMPTY= on\nTIMEOUT=30\n[SYSTEM]\nPASSWORD=1\nV12= 0\n", new String(Files.readAllBytes(file.toPath())));
	}

	private static OptionActivity remote(String model, String version) throws Exception
	{
		File dvr = DvrStandIn.start();
		new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath()).mkdirs();
		// Edits the DVR's setup text before OptionActivity fetches it, so the screen sees the
		// given model and version.
		String ini = DvrStandIn.SETUP_INI.replace("MODEL=KH655", "MODEL=" + model).replace("VERSION=1230101", "VERSION=" + version);
		Files.write(new File(dvr, "setup/setup.ini").toPath(), ini.getBytes());
		OptionActivity.is_wifi_setup = true;
		OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
		Wait.until("the setup", () -> ((TextView) option.findViewById(R.id.info_version)).getText().toString().matches(".* v\\d.*"));
		return option;
	}

	@Test
	public void aDottedVersionAndAFourChannelModelChangeWhatTheRemoteSetupShows() throws Exception
	{
		// Model KH775 with version 1.2.3 shows firmware v1.2 and hides the security LED and
		// display-off entries.
		OptionActivity option = remote("KH775", "1.2.3");
		assertEquals(option.getString(R.string.FIRM_VER) + " v1.2", ((TextView) option.findViewById(R.id.info_version)).getText());
		assertEquals(View.GONE, option.findViewById(R.id.setup_secu_led).getVisibility());
		assertEquals(View.GONE, option.findViewById(R.id.setup_display_off).getVisibility());
	}

	@Test
	public void aLocalSetupThatCannotBeReadIsReportedWhenSending() throws Exception
	{
		OptionActivity option = remote("KH655", "1230101");
		OptionActivity.is_change = true;
		// With OptionActivity.optioniniFile gone, the send step cannot read it and reports
		// FILE_READ_FAIL.
		OptionActivity.optioniniFile.delete();
		option.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Waits for a plain alert; the upload's ProgressDialog also counts as an AlertDialog and
		// is skipped.
		Wait.until("the alert", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof ProgressDialog);
		});
		assertEquals(option.getString(R.string.FILE_READ_FAIL), Dialogs.message());
	}
}
