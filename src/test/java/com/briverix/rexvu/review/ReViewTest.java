/*
 * Fills the app's screenshot save folder with three small JPEGs named by date, time and a trailing
 * letter, then drives the ReView grid and the ScreenView viewer through Robolectric. ReView hands
 * the chosen shot to ScreenView in an intent whose fileName, Position and screenshotPath extras
 * the viewing helper builds by hand. The assertions rely on both the grid and the gallery ordering
 * shots newest first, so 07, 06 and 05 November sit at 0, 1 and 2. Dialogs.press answers the
 * dialog the screen showed last, so each press must follow the action that opened it.
 */
package com.briverix.rexvu.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The screenshot list and viewer on a save folder the test fills. */
@RunWith(RobolectricTestRunner.class)
public class ReViewTest
{
	/**
	 * The screenshot folder under the save path that SetupXMLManager reports; tests write, check
	 * and delete files here directly.
	 */
	private File folder;

	@Before
	public void shots() throws Exception
	{
		// mkdirs lets the shots be written even when the save path has no screenshot folder yet.
		folder = new File(new SetupXMLManager(RuntimeEnvironment.getApplication()).loadSavePath(), "screenshot");
		folder.mkdirs();
		// Written out of date order, so a listed order of 07, 06, 05 November comes from the names
		// and not from the order of writing.
		for (String name : new String[] { "20241105_101500_F.jpg", "20241107_080000_B.jpg", "20241106_221000_L.jpg" })
			shot(name);
	}

	private void shot(String name) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(new File(folder, name)))
		{
			// An 8 by 6 bitmap compressed as JPEG at quality 90 gives a real image file the
			// screens can decode.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}


	@Test
	public void theShotsAreListedNewestFirstAndOneOpensInTheViewer()
	{
		// setup() runs create, start and resume, so the grid is filled before it is read.
		ReView review = Robolectric.buildActivity(ReView.class).setup().get();
		GridView grid = (GridView) review.findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());
		// Row 1 of the newest-first list B, L, F is the 20241106 L shot; getView builds that row
		// and its click starts the viewer.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent open = shadowOf(review).getNextStartedActivity();
		assertEquals("20241106_221000_L.jpg", open.getStringExtra("fileName"));

		// The viewer is built from the very intent ReView started.
		ScreenView view = Robolectric.buildActivity(ScreenView.class, open).setup().get();
		// Date and time come from the name: 20241106_221000 gives 2024-11-06 and 22:10:00, and the
		// trailing L gives the LEFT string.
		assertEquals("2024-11-06", ((TextView) view.findViewById(R.id.screendate)).getText().toString());
		assertEquals("22:10:00", ((TextView) view.findViewById(R.id.screentime)).getText().toString());
		assertEquals(view.getString(R.string.LEFT), ((TextView) view.findViewById(R.id.screenpos)).getText().toString());
		// The gallery holds every shot in the folder, not only the one opened.
		assertEquals(3, ((Gallery) view.findViewById(R.id.screengallery)).getAdapter().getCount());
	}

	@Test
	public void shotsAreDeletedOneBySelectionOrAll() throws Exception
	{
		ReView review = Robolectric.buildActivity(ReView.class).setup().get();
		GridView grid = (GridView) review.findViewById(R.id.gridView);
		// performLongClick returns true only when a listener handled the press; the neutral button
		// of its dialog deletes row 0, the B shot.
		assertTrue(grid.getAdapter().getView(0, null, grid).performLongClick());
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(new File(folder, "20241107_080000_B.jpg").exists());
		assertEquals(2, grid.getAdapter().getCount());

		// Menu item 1, a click on row 1 (F in the remaining L, F), sel_del_btn and the positive
		// answer delete only the clicked shot, leaving L.
		shadowOf(review).clickMenuItem(1);
		grid.getAdapter().getView(1, null, grid).performClick();
		review.findViewById(R.id.sel_del_btn).performClick();
		Dialogs.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(new File(folder, "20241106_221000_L.jpg").exists());

		// A fresh ReView is built after a fourth shot is written so the list is read again; menu
		// item 2 with the positive answer removes every file left, L and the new R.
		shot("20241108_090000_R.jpg");
		review = Robolectric.buildActivity(ReView.class).setup().get();
		shadowOf(review).clickMenuItem(2);
		Dialogs.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, folder.list().length);
	}

	@Test
	public void deleteOnTheEmptiedListSaysNothingIsSelected()
	{
		ReView review = Robolectric.buildActivity(ReView.class).setup().get();
		GridView grid = (GridView) review.findViewById(R.id.gridView);
		shadowOf(review).clickMenuItem(1);
		// All three rows are clicked so the selection covers the whole list.
		for (int i = 0; i < 3; i++)
			grid.getAdapter().getView(i, null, grid).performClick();
		review.findViewById(R.id.sel_del_btn).performClick();
		Dialogs.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, folder.list().length);
		// With the list empty, the same button shows the NO_ITEM message instead of deleting.
		review.findViewById(R.id.sel_del_btn).performClick();
		assertEquals(review.getString(R.string.NO_ITEM), Dialogs.message());
	}

	@Test
	public void aShotWhoseNameIsNotADateClosesTheList() throws Exception
	{
		// Each bad name is added on top of the last, so the second pass sees both
		// 2024ab05_1015xx_F.jpg and x.jpg.
		for (String name : new String[] { "2024ab05_1015xx_F.jpg", "x.jpg" })
		{
			shot(name);
			ReView review = Robolectric.buildActivity(ReView.class).setup().get();
			String message = Dialogs.message();
			// Only the start and the end of the message are compared.
			assertTrue(message.startsWith(review.getString(R.string.FILE_TYPE_ERR_1)) && message.endsWith(review.getString(R.string.FILE_TYPE_ERR_2)));
			Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
			// Dismissing the error closes the list.
			assertTrue(review.isFinishing());
		}
		new File(folder, "2024ab05_1015xx_F.jpg").delete();
		// The viewer opened directly still counts x.jpg: three dated shots plus x.jpg give 4.
		ScreenView view = Robolectric.buildActivity(ScreenView.class, viewing("20241106_221000_L.jpg", 1)).setup().get();
		assertEquals(4, ((Gallery) view.findViewById(R.id.screengallery)).getAdapter().getCount());
	}

	private Intent viewing(String name, int position)
	{
		// Carries the same extras ReView puts on its intent, so ScreenView can be opened without
		// the list.
		return new Intent(RuntimeEnvironment.getApplication(), ScreenView.class).putExtra("fileName", name)
				.putExtra("Position", position).putExtra("screenshotPath", folder.getPath());
	}

	@Test
	public void deletingTheShownShotShowsTheOneNowInItsPlace()
	{
		ScreenView view = Robolectric.buildActivity(ScreenView.class, viewing("20241106_221000_L.jpg", 1)).setup().get();
		Gallery gallery = (Gallery) view.findViewById(R.id.screengallery);
		// The long-click listener is called directly with position 1, the L shot in B, L, F; a
		// null view is enough for it.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 1, 1);
		Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(new File(folder, "20241106_221000_L.jpg").exists());
		// After the delete, position 1 holds the 20241105 F shot, so the date and the FRONT label
		// follow it.
		assertEquals("2024-11-05", ((TextView) view.findViewById(R.id.screendate)).getText().toString());
		assertEquals(view.getString(R.string.FRONT), ((TextView) view.findViewById(R.id.screenpos)).getText().toString());
	}
}
