/*
 * Checks that launching MenuList shows its menu, creates the save folder and registers a receiver
 * that starts EmergencyService. It also checks that a failed library copy is reported by a toast
 * while the start carries on, and that Back opens an exit question whose neutral button finishes
 * the activity. Each test builds its own activity and idles the main looper after each action, so
 * posted work and broadcasts run before the asserts.
 */
package com.briverix.rexvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.emergency.EmergencyService;
import com.briverix.rexvu.stubs.ShadowRtspLibManager;
import com.briverix.rexvu.util.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start of the app at its launcher, MenuList, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MenuListTest
{
	@Test
	public void startShowsTheMenuMakesTheSaveFolderAndAnswersTheEmergencyBroadcast()
	{
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		// Idling runs whatever setup posted to the main thread, so the views below are in their
		// settled state.
		ShadowLooper.idleMainLooper();

		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_main_search).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.img_logo_mx).getVisibility());
		// The folder path is read back through SetupXMLManager, so the test follows whatever path
		// the app has stored.
		assertTrue(new File(new SetupXMLManager(menu).loadSavePath()).isDirectory());

		// flags stays 0 when no receiver for the action is registered, so the mask check below
		// then fails; if several match, the last one's flags are kept.
		int flags = 0;
		for (ShadowApplication.Wrapper w : shadowOf(menu.getApplication()).getRegisteredReceivers())
			if (w.intentFilter.hasAction(Define.EMERGENCY_RECEIVER_START))
				flags = w.flags;
		// Masking tests only the not-exported bit, so any other flags given at registration do not
		// affect the result.
		assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
		menu.sendBroadcast(new Intent(Define.EMERGENCY_RECEIVER_START));
		// The broadcast is delivered on the main looper, and the receiver's service start is
		// recorded by the activity's shadow.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(menu).getNextStartedService();
		assertNotNull(started);
		assertEquals(EmergencyService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aFailedLibraryCopyIsToldAndTheStartGoesOn()
	{
		// The static cpu_type on the stub drives the library copy down its error path during this
		// one setup.
		ShadowRtspLibManager.cpu_type = 0;
		try
		{
			Robolectric.buildActivity(MenuList.class).setup();
		}
		finally
		{
			// Resetting it in finally leaves 1 for later tests in the same run, even if setup
			// throws.
			ShadowRtspLibManager.cpu_type = 1;
		}
		ShadowLooper.idleMainLooper();
		assertEquals("Library Copy Error", ShadowToast.getTextOfLatestToast());
		// The latest dialog must already be closed, which shows that the start went on past the
		// error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backAsksToExitAndOkClosesTheApp()
	{
		ActivityController<MenuList> controller = Robolectric.buildActivity(MenuList.class).setup();
		MenuList menu = controller.get();
		// The key goes straight to onKeyDown, so only the activity's own Back handling is
		// exercised.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.EXIT_MSG), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(menu.isFinishing());
	}
}
