/*
 * Stores and lists played songs in the song_history table of the per-user database from
 * DbOpenHelper. Each call asks the shared helper for a database and skips its work when that
 * database is not open. Song fields map to the columns named by the constants here, which
 * DbOpenHelper also uses to build the table.
 */
package com.easemob.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannovik.school.domain.Song;

import java.util.ArrayList;
import java.util.List;

public class SongDao {

    public static final String TABLE_NAME = "song_history";

    public static final String COLUMN_NAME_PLAYKEY = "playKey";
    public static final String COLUMN_NAME_PLAYTIME = "playTime";
    public static final String COLUMN_NAME_SONGIMG = "songImg";
    public static final String COLUMN_NAME_SONGNAME = "songName";
    public static final String COLUMN_NAME_UPDATETIME = "update_time";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_ID = "id";

    private DbOpenHelper dbHelper;

    public SongDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存歌曲
     */
    public void saveSong(Song song) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(SongDao.COLUMN_NAME_ID, song.getId());
        values.put(SongDao.COLUMN_NAME_PLAYKEY, song.getPlayKey());
        values.put(SongDao.COLUMN_NAME_PLAYTIME, song.getPlayTime());
        values.put(SongDao.COLUMN_NAME_SONGNAME, song.getSongName());
        values.put(SongDao.COLUMN_NAME_SONGIMG, song.getSongImg());
        values.put(SongDao.COLUMN_NAME_TYPE, song.getType());
        values.put(SongDao.COLUMN_NAME_UPDATETIME, song.getUpdateTime());

        if (db.isOpen()) {
            // replace runs INSERT OR REPLACE, so a song whose id already exists overwrites that
            // row instead of adding a second one.
            db.replace(TABLE_NAME, null, values);
        }
    }

    /**
     * 删除数据
     */
    public int deleteSong(String songkey) {
        // Stays -1 when the database was not open. Otherwise delete returns the number of rows
        // removed, which can exceed one because playKey is not unique.
        int result = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            result = db.delete(TABLE_NAME, COLUMN_NAME_PLAYKEY + "=?", new String[]{songkey});
        }
        return result;
    }

    /**
     * 获取播放内容列表
     */
    public List<Song> getSongHistoryList(String type) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Song> songs = new ArrayList<Song>();
        if (db.isOpen()) {
            // type is bound as text, but SQLite applies the INTEGER affinity of the type column,
            // so "1" matches a stored 1. update_time is TEXT, so newest-first is a text
            // comparison; for example, "9" sorts above "10".
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_TYPE + "=? order by " +
                    COLUMN_NAME_UPDATETIME + " desc", new String[]{type});
            while (cursor.moveToNext()) {
            	Song song = new Song();
                // Only id, playKey, playTime, songImg and songName are copied. type and
                // update_time are used for filtering and ordering but are not set on the returned
                // Song.
                song.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
                song.setPlayKey(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PLAYKEY)));
                song.setPlayTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PLAYTIME)));
                song.setSongImg(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SONGIMG)));
                song.setSongName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SONGNAME)));

                songs.add(song);
            }
            cursor.close();
        }
        return songs;
    }

}
