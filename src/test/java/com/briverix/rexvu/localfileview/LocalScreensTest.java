/*
 * Drives the phone-side screens: saved videos and their delete screen, the save-folder setting,
 * about with the support centre, and the web setup page. The video tests write .avi files from
 * DvrStandIn.avi into the folder that SetupXMLManager reports. They then check the lists, the play
 * intent and what a delete leaves. The settings test changes that same folder through the dialogs
 * and reads it back through a fresh SetupXMLManager. Dialog buttons are pressed through the shared
 * Dialogs helper.
 */
package com.briverix.rexvu.localfileview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.rexvu.MenuList;
import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.about.About_Activity;
import com.briverix.rexvu.accountsetting.AccountSetting;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.liveviewer.RemoteSetup;
import com.briverix.rexvu.sdsetup.SupportCenter;
import com.briverix.rexvu.stubs.DvrStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** My videos, settings, about and the web setup page. */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest
{

	@Test
	public void mySavedVideosArePlayedAndDeleted() throws Exception
	{
		// Three .avi files plus setup.ini go into the save folder, and only the three videos may
		// be listed.
		File save = new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath());
		save.mkdirs();
		for (String name : new String[] { "20241105_101500_DN2F.avi", "20241105_101500_DN2B.avi", "20241106_221000_PM2F.avi" })
			Files.write(new File(save, name).toPath(), DvrStandIn.avi(1000));
		Files.write(new File(save, "setup.ini").toPath(), new byte[1]);

		LocalFileListActivity videos = Robolectric.buildActivity(LocalFileListActivity.class).setup().get();
		ListView list = (ListView) videos.findViewById(R.id.list_play);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		// A tap hands the file to a player as video/avi, with a path to the real file.
		assertEquals("video/avi", play.getType());
		assertTrue(new File(play.getData().getPath()).exists());

		shadowOf(videos).clickMenuItem(1);
		Intent started = shadowOf(videos).getNextStartedActivity();
		LocalFileDeleteActivity delete = Robolectric.buildActivity(LocalFileDeleteActivity.class, started).setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.listdelete);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 1 must survive ticking rows 0 and 2; the neutral button confirms the delete.
		String kept = (String) rows.getAdapter().getItem(1);
		rows.setItemChecked(0, true);
		rows.setItemChecked(2, true);
		delete.findViewById(R.id.btn_delete).performClick();
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(kept, rows.getAdapter().getItem(0));

		// With the kept file removed from disk while it is still listed, a further delete must end
		// in FILE_DEL_ERR.
		new File(save, kept).delete();
		delete.findViewById(R.id.btn_delete).performClick();
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(delete.getString(R.string.FILE_DEL_ERR), Dialogs.message());
	}

	@Test
	public void afterADeleteNoRowIsTickedAndOnlyTheNextTickedRowGoes() throws Exception
	{
		File save = new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath());
		save.mkdirs();
		for (String name : new String[] { "20241105_101500_DN2F.avi", "20241105_101500_DN2B.avi", "20241106_221000_PM2F.avi", "20241107_080000_PS2F.avi" })
			Files.write(new File(save, name).toPath(), DvrStandIn.avi(1000));
		LocalFileDeleteActivity delete = Robolectric.buildActivity(LocalFileDeleteActivity.class).setup().get();
		ListView rows = (ListView) delete.findViewById(R.id.listdelete);
		// After rows 0 and 1 go, the remaining rows move up. No tick may carry over, or the old
		// ticks would land on rows that were never chosen. Ticking row 1 afterwards must remove
		// only that row.
		rows.setItemChecked(0, true);
		rows.setItemChecked(1, true);
		delete.findViewById(R.id.btn_delete).performClick();
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(0, rows.getCheckedItemCount());

		String kept = (String) rows.getAdapter().getItem(0);
		rows.setItemChecked(1, true);
		delete.findViewById(R.id.btn_delete).performClick();
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(kept, rows.getAdapter().getItem(0));
	}

	@Test
	public void settingsChangeTheSaveFolderAndPutTheDefaultBack() throws Exception
	{
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		menu.findViewById(R.id.btn_main_setup).performClick();
		AccountSetting settings = Robolectric.buildActivity(AccountSetting.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The default folder is shown first. The new folder is a not yet existing subfolder of a
		// temp directory, which saving must create, store and display.
		String folder = SetupXMLManager.getDefaultSavePath();
		assertEquals(folder, ((TextView) settings.findViewById(R.id.save_path_change)).getText().toString());

		File other = new File(Files.createTempDirectory("save").toFile(), "videos");
		settings.findViewById(R.id.layout_editpath).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.savePathedit)).setText(other.getPath());
		Dialogs.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(other.isDirectory());
		assertEquals(other.getPath(), new SetupXMLManager(settings).loadSavePath());
		assertEquals(other.getPath(), ((TextView) settings.findViewById(R.id.save_path_change)).getText().toString());

		// The default-path entry and its positive button must put the default folder back.
		settings.findViewById(R.id.layout_defaultpath).performClick();
		Dialogs.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(folder, new SetupXMLManager(settings).loadSavePath());
	}

	@Test
	public void aboutShowsTheAppAndTheSupportCentre()
	{
		About_Activity about = Robolectric.buildActivity(About_Activity.class).setup().get();
		assertEquals("RexVu", ((TextView) about.findViewById(R.id.appname)).getText().toString());
		// The version line is the VER string, a space and the version. The support centre's home
		// and phone fields show fixed texts.
		assertEquals(about.getString(R.string.VER) + " 1.0", ((TextView) about.findViewById(R.id.appver)).getText().toString());
		about.findViewById(R.id.help).performClick();
		Intent support = shadowOf(about).getNextStartedActivity();
		assertEquals(SupportCenter.class.getName(), support.getComponent().getClassName());
		SupportCenter center = Robolectric.buildActivity(SupportCenter.class, support).setup().get();
		assertEquals("http://www.support.example", ((TextView) center.findViewById(R.id.home_txt)).getText().toString());
		assertEquals("0000-0000", ((TextView) center.findViewById(R.id.tel_txt)).getText().toString());
	}

	@Test
	public void theWebSetupPageLoadsItsUrlOrCloses()
	{
		// A URL extra is loaded into the page's WebView, and a null URL makes the screen finish at
		// once.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), RemoteSetup.class).putExtra(RemoteSetup.INTENT_KEY_URL, "http://localhost/setup");
		RemoteSetup setup = Robolectric.buildActivity(RemoteSetup.class, page).setup().get();
		assertEquals("http://localhost/setup", shadowOf((android.webkit.WebView) setup.findViewById(R.id.WEB_VEIW)).getLastLoadedUrl());
		assertFalse(setup.isFinishing());
		Intent none = new Intent(RuntimeEnvironment.getApplication(), RemoteSetup.class).putExtra(RemoteSetup.INTENT_KEY_URL, (String) null);
		assertTrue(Robolectric.buildActivity(RemoteSetup.class, none).setup().get().isFinishing());
	}
}
