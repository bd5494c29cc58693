/*
 * Keeps a local SQLite list of user keys, one row per key, in a table created the first time the
 * database is opened. Each method opens the database, runs one statement and closes it before
 * returning, so no connection is held between calls. Callers add a key, read every stored key into
 * their own list, or clear the table.
 */
package lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BlockDBHelper extends SQLiteOpenHelper {

	String TAG = "BlockDBHelper";
	Context context;

	String sql = null;

	private static final String DB_NAME = "pt_block.db";
	private static final int DB_VERSION = 1;

	public static String DB_TABLE = "pt_block";
	/**
	 * user_key is unique, so inserting a key that is already present makes execSQL throw;
	 * insertBlock catches that and only prints the trace.
	 */
	public static final String DB_CRTE = "create table " + DB_TABLE + " ("
			+ " _id integer primary key autoincrement, "
			+ "user_key integer not null unique);";

	public BlockDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public void insertBlock(int user_key) {
		SQLiteDatabase db = getWritableDatabase();
		sql = "insert into " + DB_TABLE + " (user_key) values (" + user_key
				+ ")";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Appends to the caller's list without clearing it first; any exception while stepping the
	 * cursor is swallowed, leaving the keys read so far.
	 */
	public void getBlockUserList(ArrayList<Integer> keys) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor;
		sql = "select user_key from " + DB_TABLE;
		cursor = db.rawQuery(sql, null);

		try {
			while (cursor.moveToNext()) {
				int key = cursor.getInt(0);
				keys.add(key);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}
	}

	/**
	 * Removes every stored key; there is no way here to remove a single one.
	 */
	public void deleteBlock() {
		SQLiteDatabase db = getWritableDatabase();
		sql = "delete from " + DB_TABLE;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CRTE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
