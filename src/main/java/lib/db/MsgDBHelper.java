/*
 * Stores chat messages in a local SQLite table and returns them as MessageData lists, either as
 * conversation summaries with one row per peer or per talk, or as the full thread for one peer or
 * one talk ordered by msg_key. insertMsg binds its values, while every read URL-decodes peer_name
 * and msg_body, so stored text is expected to be URL-encoded. The read_flag column tracks unread
 * state: new rows get its default 0, the update methods set it to 1, and getNewMessageCount counts
 * the zeros. Every method opens the database, runs one statement, and closes it in finally; all of
 * them write into the same sql field.
 */
package lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import lib.data.MessageData;

public class MsgDBHelper extends SQLiteOpenHelper {

	String TAG = "MsgDBHelper";
	Context context;

	String sql = null;

	static String DB_NAME = "my.good.app.placetalk.db";
	private static final int DB_VERSION = 3;

	static String DB_TABLE = "pt_msg";
	/**
	 * The only table onUpgrade drops before onCreate runs again.
	 */
	static String DB_TABLE_OLD = "Kt_msg";
	/**
	 * msg_key is unique, so inserting the same message twice throws and is caught in insertMsg;
	 * read_flag is not supplied on insert, so it starts at 0 (unread).
	 */
	static String DB_CRTE = "create table " + DB_TABLE + " ("
			+ " _id integer primary key autoincrement, "
			+ "msg_key integer not null unique, talk_id integer, "
			+ "peer_key integer, peer_name text, peer_gender integer, peer_age integer, peer_addr text, peer_country text, peer_latitude real, peer_longitude real, "
			+ "to_key integer, from_key integer, "
			+ "read_flag integer default 0, msg_time text, msg_body text);";

	public MsgDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public void insertMsg(MessageData data) {
		SQLiteDatabase db = getWritableDatabase();
		// The fourteen column names and the fourteen values in the bind array below are matched by
		// position; adding or reordering a column means changing both in the same order.
		sql = "insert into "
				+ DB_TABLE
				+ " (msg_key, talk_id, peer_key, peer_name, peer_gender, peer_age, peer_addr, peer_country, peer_latitude, peer_longitude, "
				+ " to_key, from_key, msg_time, msg_body) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			// Text values are bound so quotes in them cannot break the statement;
			// null text is stored as "null" as before
			db.execSQL(sql, new Object[] { data.getMsgKey(),
					data.getTalkId(), data.getPeerKey(), String.valueOf(data.getPeerName()),
					data.getPeerGender(), data.getPeerAge(), String.valueOf(data.getPeerAddr()), String.valueOf(data.getPeerCountry()),
					data.getPeerLatitude(), data.getPeerLongitude(),
					data.getToKey(), data.getFromKey(),
					String.valueOf(data.getMsgTime()), String.valueOf(data.getMsgBody()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Groups rows by peer_key and returns one row per peer, ordered by msg_key descending. HAVING
	 * MAX(msg_key) treats a zero maximum as false, so a peer whose largest msg_key is 0 is left
	 * out.
	 */
	public void getMessageListbyPeerKey(ArrayList<MessageData> msgs) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor;
		sql = "select msg_key, talk_id, peer_key, peer_name, peer_gender, peer_age, peer_country, peer_latitude, peer_longitude, "
				+ "to_key, from_key, msg_time, msg_body from "
				+ DB_TABLE
				+ " group by peer_key having MAX(msg_key) order by msg_key desc";
		cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				MessageData msg = new MessageData();
				msg.setMsgKey(cursor.getInt(0));
				msg.setTalkId(cursor.getInt(1));
				msg.setPeerKey(cursor.getInt(2));
				// Decoding turns "+" into a space and "%xx" escapes into characters; a null or
				// malformed value throws, and the catch below ends the loop with the rows already
				// added kept in msgs.
				msg.setPeerName(java.net.URLDecoder.decode(cursor.getString(3), "UTF-8"));
				msg.setPeerGender(cursor.getInt(4));
				msg.setPeerAge(cursor.getInt(5));
				// Goes through setPeerCountry, so a null column becomes "ww".
				msg.setPeerCountry(cursor.getString(6));
				msg.setPeerLatitude(cursor.getDouble(7));
				msg.setPeerLongitude(cursor.getDouble(8));
				msg.setToKey(cursor.getInt(9));
				msg.setFromKey(cursor.getInt(10));
				msg.setMsgTime(cursor.getString(11));
				msg.setMsgBody(java.net.URLDecoder.decode(cursor.getString(12), "UTF-8"));
				msgs.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
	}

	/**
	 * Same columns and decoding as getMessageListbyPeerKey, but grouped by talk_id, giving one
	 * summary row per talk.
	 */
	public void getMessageListbyTalkId(ArrayList<MessageData> msgs) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor;
		sql = "select msg_key, talk_id, peer_key, peer_name, peer_gender, peer_age, peer_country, peer_latitude, peer_longitude, "
				+ "to_key, from_key, msg_time, msg_body from "
				+ DB_TABLE
				+ " group by talk_id having MAX(msg_key) order by msg_key desc";
		cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				MessageData msg = new MessageData();
				msg.setMsgKey(cursor.getInt(0));
				msg.setTalkId(cursor.getInt(1));
				msg.setPeerKey(cursor.getInt(2));
				msg.setPeerName(java.net.URLDecoder.decode(cursor.getString(3), "UTF-8"));
				msg.setPeerGender(cursor.getInt(4));
				msg.setPeerAge(cursor.getInt(5));
				msg.setPeerCountry(cursor.getString(6));
				msg.setPeerLatitude(cursor.getDouble(7));
				msg.setPeerLongitude(cursor.getDouble(8));
				msg.setToKey(cursor.getInt(9));
				msg.setFromKey(cursor.getInt(10));
				msg.setMsgTime(cursor.getString(11));
				msg.setMsgBody(java.net.URLDecoder.decode(cursor.getString(12), "UTF-8"));
				msgs.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
	}

	/**
	 * Counts the rows whose read_flag is still 0 for this talk_id. The count is returned from
	 * inside try, and finally still closes the cursor and database; 0 is returned only when
	 * getCount throws.
	 */
	public int getNewMessageCount(int talkId) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor;
		sql = "select msg_key from " + DB_TABLE
				+ " where read_flag=0 and talk_id=" + talkId;

		cursor = db.rawQuery(sql, null);
		try {
			return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return 0;
	}
	
	/**
	 * Runs the same statement as deleteAll.
	 */
	public void deleteMessage() {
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

	/**
	 * Returns every message with this peer_key in ascending msg_key order, appended to msgs after
	 * any entries the caller already had.
	 */
	public void getTalkListbyPeerKey(int peerKey, ArrayList<MessageData> msgs) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor;
		sql = "select msg_key, talk_id, peer_key, peer_name, peer_gender, peer_age, peer_country, peer_latitude, peer_longitude, "
				+ "to_key, from_key, msg_time, msg_body from " 
				+ DB_TABLE
				+ " where peer_key=" + peerKey
				+ " order by msg_key";
		cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				MessageData msg = new MessageData();
				msg.setMsgKey(cursor.getInt(0));
				msg.setTalkId(cursor.getInt(1));
				msg.setPeerKey(cursor.getInt(2));
				msg.setPeerName(java.net.URLDecoder.decode(cursor.getString(3), "UTF-8"));
				msg.setPeerGender(cursor.getInt(4));
				msg.setPeerAge(cursor.getInt(5));
				msg.setPeerCountry(cursor.getString(6));
				msg.setPeerLatitude(cursor.getDouble(7));
				msg.setPeerLongitude(cursor.getDouble(8));
				msg.setToKey(cursor.getInt(9));
				msg.setFromKey(cursor.getInt(10));
				msg.setMsgTime(cursor.getString(11));
				msg.setMsgBody(java.net.URLDecoder.decode(cursor.getString(12), "UTF-8"));
				msgs.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
	}

	/**
	 * talk_id is not selected here; it is copied from the parameter, so every column index below
	 * is one lower than in the other read methods.
	 */
	public void getTalkListbyTalkId(int talkId, ArrayList<MessageData> msgs) {
		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor;
		sql = "select msg_key, peer_key, peer_name, peer_gender, peer_age, peer_country, peer_latitude, peer_longitude, "
				+ "to_key, from_key, msg_time, msg_body from " 
				+ DB_TABLE
				+ " where talk_id=" + talkId
				+ " order by msg_key";
		cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				MessageData msg = new MessageData();
				msg.setMsgKey(cursor.getInt(0));
				msg.setTalkId(talkId);
				msg.setPeerKey(cursor.getInt(1));
				msg.setPeerName(java.net.URLDecoder.decode(cursor.getString(2), "UTF-8"));
				msg.setPeerGender(cursor.getInt(3));
				msg.setPeerAge(cursor.getInt(4));
				msg.setPeerCountry(cursor.getString(5));
				msg.setPeerLatitude(cursor.getDouble(6));
				msg.setPeerLongitude(cursor.getDouble(7));
				msg.setToKey(cursor.getInt(8));
				msg.setFromKey(cursor.getInt(9));
				msg.setMsgTime(cursor.getString(10));
				msg.setMsgBody((java.net.URLDecoder.decode(cursor.getString(11), "UTF-8")));
				msgs.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
	}

	
	public void deleteTalkListbyPeerKey(int peerKey) {
		SQLiteDatabase db = getWritableDatabase();
		// A peerKey of 0 clears the whole table: 0 deletes every row, while 17 deletes only the
		// rows with peer_key 17.
		if(peerKey==0)
			sql = "delete from " + DB_TABLE;
		else
			sql = "delete from " + DB_TABLE + " where peer_key=" + peerKey;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	public void deleteTalkListbyTalkId(int talkId) {
		SQLiteDatabase db = getWritableDatabase();
		// As in deleteTalkListbyPeerKey, a talkId of 0 deletes every row, not just those with
		// talk_id 0.
		if(talkId==0)
			sql = "delete from " + DB_TABLE;
		else
			sql = "delete from " + DB_TABLE + " where talk_id=" + talkId;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * Marks every message for this peer as read, which lowers getNewMessageCount for any talk that
	 * contains those rows.
	 */
	public void updateReadFlagbyPeerKey(int peerKey) {
		SQLiteDatabase db = getWritableDatabase();
		sql = "update " + DB_TABLE + " set read_flag=1 where peer_key=" + peerKey;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}


	/**
	 * After this runs, getNewMessageCount(talkId) returns 0 until an unread row for that talk is
	 * inserted.
	 */
	public void updateReadFlagbyTalkId(int talkId) {
		SQLiteDatabase db = getWritableDatabase();
		sql = "update " + DB_TABLE + " set read_flag=1 where talk_id="
				+ talkId;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Sets read_flag to 1 on every row, so getNewMessageCount returns 0 for any talk.
	 */
	public void readAll() {
		SQLiteDatabase db = getWritableDatabase();
		sql = "update " + DB_TABLE + " set read_flag=1";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public void deleteAll() {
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
		// Runs for any older version below 3: the old table is dropped and onCreate then issues
		// CREATE TABLE for pt_msg.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_OLD);
		onCreate(db);
	}

}
