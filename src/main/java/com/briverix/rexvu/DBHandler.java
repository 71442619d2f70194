package com.briverix.rexvu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite list of known DVRs: SSID (name), address, port, login id, Wi-Fi password and channel
 * count of each.
 */
public class DBHandler
{
	public static final String DB_NAME = "rexvu.db";
	public static final int DB_VERSION = 1;
	public static final String TABLE = "device";
	static final String SCHEMA = "CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT NOT NULL UNIQUE, ip TEXT, port INTEGER, pwd TEXT, id TEXT, ch INTEGER)";

	private static class Helper extends SQLiteOpenHelper
	{
		Helper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(SCHEMA);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	private Helper helper;
	private SQLiteDatabase db;

	private DBHandler(Context context)
	{
		helper = new Helper(context);
		db = helper.getWritableDatabase();
	}

	public static DBHandler open(Context context)
	{
		return new DBHandler(context);
	}

	public void close()
	{
		helper.close();
	}

	/** Column 0 = row id, column 1 = name; already on the first row. */
	public Cursor selectDevice()
	{
		Cursor c = db.rawQuery("SELECT _id, name FROM device ORDER BY _id", null);
		c.moveToFirst();
		return c;
	}

	/** Columns 0..4 = name, ip, port, id, pwd, in the order the DVRs were added. */
	public Cursor getAllDeviceInfo()
	{
		return db.rawQuery("SELECT name, ip, port, id, pwd FROM device ORDER BY _id", null);
	}

	/** Columns 0..5 = name, ip, port, pwd, id, ch of the named DVR; already on its row. */
	public Cursor getDeviceInfo(String name)
	{
		Cursor c = db.rawQuery("SELECT name, ip, port, pwd, id, ch FROM device WHERE name = ?", new String[] { name });
		c.moveToFirst();
		return c;
	}

	/** Whether any DVR is stored. */
	public boolean deviceFind()
	{
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM device", null);
		c.moveToFirst();
		boolean found = c.getInt(0) > 0;
		c.close();
		return found;
	}

	/** The row id of the new DVR, or -1 when the name is stored already. */
	public long deviceInsert(String name, String ip, int port, String id, String pwd, int ch)
	{
		ContentValues v = values(name, port, id, pwd, ch);
		v.put("ip", ip);
		return db.insert(TABLE, null, v);
	}

	/** The number of rows changed: 1, or 0 when no DVR has the old name. */
	public int deviceUpdate(String oldName, String newName, int port, String id, String pwd, int ch)
	{
		return db.update(TABLE, values(newName, port, id, pwd, ch), "name = ?", new String[] { oldName });
	}

	public int deviceDeleteRow(String name)
	{
		return db.delete(TABLE, "name = ?", new String[] { name });
	}

	private static ContentValues values(String name, int port, String id, String pwd, int ch)
	{
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("port", port);
		v.put("id", id);
		v.put("pwd", pwd);
		v.put("ch", ch);
		return v;
	}
}
