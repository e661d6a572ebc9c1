/*
 * Reads and writes contact records in a local SQLite table through DbOpenHelper. saveContactList
 * swaps one role's rows for a new list in a single transaction. Both getContactList forms run a
 * query that maps each row back to a User keyed by im_code. The role column is what lets the
 * student and teacher lists be saved and read apart; the unfiltered form merges both.
 */
package com.easemob.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannovik.school.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the contact lists in table uers, one row per chat user (im_code, kept in the username
 * key column), with the role of the list it came in ("P" students, "T" teachers).
 */
public class UserDao {

    /**
     * The table name used in every statement; it must match the table the helper creates.
     */
    public static final String TABLE_NAME = "uers";

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_AVATARKEY = "avatarKey";
    public static final String COLUMN_NAME_BIRTHDAY = "birthday";
    public static final String COLUMN_NAME_IM_CODE = "im_code";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_SCHOOLID = "schoolId";
    public static final String COLUMN_NAME_SEX = "sex";
    public static final String COLUMN_NAME_ROLE = "role";
    public static final String COLUMN_NAME_USERNAME = "username";

    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存联系人列表: replaces the stored list of this role.
     */
    public void saveContactList(List<User> contactList, String role) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // When the database is not open, nothing is saved and no error is raised.
        if (db.isOpen()) {
            // The delete and all inserts commit together. If any of them throws, endTransaction
            // rolls back and the old list of this role stays.
            db.beginTransaction();
            try {
                // Only rows of this role are cleared, so saving the teacher list leaves the
                // students' rows in place.
                db.delete(TABLE_NAME, COLUMN_NAME_ROLE + "=?", new String[]{role});
                for (User user : contactList) {
                    ContentValues values = new ContentValues();
                    // The id is stored as text and parsed back to an int in query.
                    values.put(COLUMN_NAME_ID, String.valueOf(user.getId()));
                    values.put(COLUMN_NAME_ADDRESS, user.getAddress());
                    values.put(COLUMN_NAME_AVATARKEY, user.getAvatarKey());
                    values.put(COLUMN_NAME_BIRTHDAY, user.getBirthday());
                    values.put(COLUMN_NAME_IM_CODE, user.getIm_code());
                    values.put(COLUMN_NAME_NAME, user.getName());
                    values.put(COLUMN_NAME_PHONE, user.getPhone());
                    values.put(COLUMN_NAME_SCHOOLID, user.getSchoolId());
                    values.put(COLUMN_NAME_SEX, user.getSex());
                    values.put(COLUMN_NAME_ROLE, role);
                    // The username column also holds im_code, the same value the reader keys users
                    // by.
                    values.put(COLUMN_NAME_USERNAME, user.getIm_code());
                    // replace overwrites any row that clashes on a unique key instead of failing.
                    db.replace(TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 获取全部联系人, keyed by im_code.
     */
    public Map<String, User> getContactList() {
        return query("select * from " + TABLE_NAME, null);
    }

    /**
     * 获取某一角色的联系人, keyed by im_code.
     */
    public Map<String, User> getContactList(String role) {
        // The role goes in as a bound argument rather than being spliced into the SQL.
        return query("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ROLE + "=?", new String[]{role});
    }

    private Map<String, User> query(String sql, String[] args) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<String, User> users = new HashMap<String, User>();
        // A closed database yields an empty map, not null.
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                User user = new User();
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                // A null id leaves the User's default id.
                if (id != null) {
                    user.setId(Integer.parseInt(id));
                }
                user.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS)));
                user.setAvatarKey(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATARKEY)));
                user.setBirthday(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIRTHDAY)));
                user.setIm_code(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IM_CODE)));
                user.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)));
                user.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE)));
                user.setSchoolId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOLID)));
                user.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEX)));
                user.setRole(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROLE)));
                // Keyed by im_code, so when two rows share an im_code only the later one stays.
                users.put(user.getIm_code(), user);
            }
            cursor.close();
        }
        return users;
    }
}
