/*
 * Opens one SQLite file per user name, built from LannovikApplication's user name plus .db, and
 * creates three tables in it: uers, new_friends_msgs, and the song history table whose columns
 * come from SongDao constants. DAOs such as SongDao share one cached helper. closeDB closes the
 * database and clears the cache, so the next getInstance opens the file for the user name current
 * at that moment.
 */
package com.easemob.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannovik.school.LannovikApplication;

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, and that drops
	 * every table with all its rows.
	 */
	private static final int DATABASE_VERSION = 2;
	private static DbOpenHelper instance;
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers (id TEXT, address TEXT, avatarKey TEXT, birthday TEXT, im_code TEXT, name TEXT, phone TEXT, schoolId TEXT, sex TEXT, role TEXT, username TEXT PRIMARY KEY);";

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";

	private static final String SONG_TABLE_CREATE = "CREATE TABLE " +
			SongDao.TABLE_NAME + " (" +
			SongDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			SongDao.COLUMN_NAME_PLAYKEY + " TEXT, " +
			SongDao.COLUMN_NAME_PLAYTIME + " TEXT, " +
			SongDao.COLUMN_NAME_SONGIMG + " TEXT, " +
			SongDao.COLUMN_NAME_SONGNAME + " TEXT, " +
			SongDao.COLUMN_NAME_UPDATETIME + " TEXT, " +
			SongDao.COLUMN_NAME_TYPE + " INTEGER); ";

	private static final String DROP_TABLE_USER = "DROP TABLE IF EXISTS uers";
	private static final String DROP_TABLE_INVITEMESSGE = "DROP TABLE IF EXISTS new_friends_msgs";
	private static final String DROP_TABLE_SONG = "DROP TABLE IF EXISTS " + SongDao.TABLE_NAME;

	private DbOpenHelper(Context context) {
		// The file name is fixed when the helper is built; for example, user name u1 gives u1.db.
		// A later change of user needs closeDB before getInstance.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Uses the application context, so the cached helper does not keep an Activity alive.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
        return LannovikApplication.getInstance().getUserName() + ".db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(SONG_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates all tables whatever oldVersion is, so any upgrade loses every stored
		// user, invite and song row.
		db.execSQL(DROP_TABLE_USER);
		db.execSQL(DROP_TABLE_INVITEMESSGE);
		db.execSQL(DROP_TABLE_SONG);

		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(SONG_TABLE_CREATE);
	}

	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase opens the file if it is not already open, and the database
				// is then closed. A failure is only printed.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset even after a failure, so the next getInstance builds a fresh helper.
			instance = null;
		}
	}
}
