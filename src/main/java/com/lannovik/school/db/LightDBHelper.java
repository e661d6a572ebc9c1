/*
 * Wraps preference reads and writes for login and account settings. Each setter writes one key,
 * and the matching getter reads that same key. All calls go through SharedPreferenceData and
 * always pass the store name "school". The methods are static and keep no state of their own, so a
 * value lasts between calls only through that store. A getter for a key that was never written
 * returns whatever SharedPreferenceData gives for a missing key.
 */
package com.lannovik.school.db;

import android.content.Context;

public class LightDBHelper
{

    public static void setChannelId(Context context, String channelId)
    {
        SharedPreferenceData.writeStraightStringSp(context, "channelid", channelId, "school");
    }

    public static String getChannelId(Context context)
    {
        return SharedPreferenceData.getStraightStringSp(context, "channelid", "school");
    }

    /**
     * Stores the value under "appid" even though the parameter is named userid; getAppid reads the
     * same key.
     */
    public static void setAppid(Context context, String userid)
    {
        SharedPreferenceData.writeStraightStringSp(context, "appid", userid, "school");
    }

    public static String getAppid(Context context)
    {
        return SharedPreferenceData.getStraightStringSp(context, "appid", "school");
    }

    public static void setUserId(Context context, String userid)
    {
        SharedPreferenceData.writeStraightStringSp(context, "userid", userid, "school");
    }

    public static String getUserId(Context context)
    {
        return SharedPreferenceData.getStraightStringSp(context, "userid", "school");
    }

    public static void setUserMail(Context context, String userMail)
    {
        SharedPreferenceData.writeStraightStringSp(context, "usermail", userMail, "school");
    }

    /**
     * isLogin reads this flag back from the same "islogin" key.
     */
    public static void setIsLogin(Context context, boolean islogin)
    {
        SharedPreferenceData.writeStraightBooleanSp(context, "islogin", islogin, "school");
    }

    public static boolean isLogin(Context context)
    {
        return SharedPreferenceData.getStraightBooleanSp(context, "islogin", "school");
    }

    public static String getUserMail(Context context)
    {
        return SharedPreferenceData.getStraightStringSp(context, "usermail", "school");
    }

    /**
     * Stores the string exactly as passed; getUsePassword reads it back from "userpassword".
     */
    public static void setUserPassword(Context context, String userPassword)
    {
        SharedPreferenceData.writeStraightStringSp(context,
                                                   "userpassword",
                                                   userPassword,
                                                   "school");
    }

    public static String getUsePassword(Context context)
    {
        return SharedPreferenceData.getStraightStringSp(context, "userpassword", "school");
    }

    /**
     * The key is spelled "userisrememeberpw", and the getter uses the identical string. Any other
     * spelling would read a different entry.
     */
    public static void setUserIsRememeberPw(Context context, boolean isRememeber)
    {
        SharedPreferenceData.writeStraightBooleanSp(context,
                                                    "userisrememeberpw",
                                                    isRememeber,
                                                    "school");
    }

    public static boolean getUserIsRememeberPw(Context context)
    {
        return SharedPreferenceData.getStraightBooleanSp(context, "userisrememeberpw", "school");
    }

    /**
     * Writes the flag under "UserFirstLogin"; the parameter name isRememeber has no bearing on
     * which key is used.
     */
    public static void setUserFirstLogin(Context context, boolean isRememeber)
    {
        SharedPreferenceData.writeStraightBooleanSp(context,
                                                    "UserFirstLogin",
                                                    isRememeber,
                                                    "school");
    }

    public static boolean getUserFirstLogin(Context context)
    {
        return SharedPreferenceData.getStraightBooleanSp(context, "UserFirstLogin", "school");
    }
}
