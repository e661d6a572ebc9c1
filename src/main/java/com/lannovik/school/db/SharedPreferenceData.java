/*
 * Static helpers that each open the named private preference file and read or write one string or
 * boolean key; every write uses commit, which saves synchronously on the calling thread.
 */
package com.lannovik.school.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named preference file.
 */
public class SharedPreferenceData
{

    public static void writeStraightStringSp(Context context, String key, String value, String spName)
    {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getStraightStringSp(Context context, String key, String spName)
    {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // A missing key reads as null.
        return sp.getString(key, null);
    }

    public static void writeStraightBooleanSp(Context context, String key, boolean value, String spName)
    {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getStraightBooleanSp(Context context, String key, String spName)
    {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // A missing key reads as false, so an unset flag cannot be told apart from a stored false.
        return sp.getBoolean(key, false);
    }
}
