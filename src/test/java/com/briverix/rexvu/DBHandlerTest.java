/*
 * Checks, against a DBHandler opened before each test and closed after it, the cursor behaviour
 * the screens rely on. Cursors from selectDevice and getDeviceInfo come back already on their
 * first row, rows come back in insertion order, and getAllDeviceInfo needs moveToFirst. It also
 * checks that inserting a stored name returns -1, and that update and delete find the row by name
 * and report one changed row.
 */
package com.briverix.rexvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cursor contracts that TabMain and DeviceActivity read DBHandler's answers by. */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest
{
	private DBHandler db;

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

	@Test
	public void cursorsArePlacedAndOrderedAsTheScreensReadThem()
	{
		assertFalse(db.deviceFind());
		db.deviceInsert("KH655", "127.0.0.1", 5445, "admin", "pass1234", 2);
		db.deviceInsert("KH775", "127.0.0.1", 5445, "admin", "pass5678", 4);
		assertTrue(db.deviceFind());

		Cursor names = db.selectDevice();
		// There is no move before this read, so the assertion proves the cursor is already placed
		// on its first row.
		assertEquals("KH655", names.getString(1));
		assertTrue(names.moveToNext());
		assertEquals("KH775", names.getString(1));
		names.close();

		Cursor one = db.getDeviceInfo("KH775");
		assertEquals("KH775", one.getString(0));
		assertEquals("pass5678", one.getString(3));
		one.close();

		Cursor all = db.getAllDeviceInfo();
		all.moveToFirst();
		assertEquals("KH655", all.getString(0));
		assertEquals("127.0.0.1", all.getString(1));
		assertEquals(5445, all.getInt(2));
		assertEquals("admin", all.getString(3));
		assertEquals("pass1234", all.getString(4));
		all.close();
	}

	@Test
	public void aStoredNameIsRefusedAndUpdateAndDeleteWorkByName()
	{
		assertTrue(db.deviceInsert("KH655", "127.0.0.1", 5445, "admin", "old", 2) >= 0);
		// A name that is already stored is refused with -1, even though the other fields differ.
		assertEquals(-1, db.deviceInsert("KH655", "127.0.0.1", 5445, "admin", "other", 2));

		assertEquals(1, db.deviceUpdate("KH655", "KH655", 5445, "admin", "newpass1", 4));
		Cursor c = db.getDeviceInfo("KH655");
		assertEquals("newpass1", c.getString(3));
		c.close();

		assertEquals(1, db.deviceDeleteRow("KH655"));
		assertFalse(db.deviceFind());
		// After the delete, a lookup by name gives an empty cursor rather than throwing.
		assertEquals(0, db.getDeviceInfo("KH655").getCount());
	}
}
