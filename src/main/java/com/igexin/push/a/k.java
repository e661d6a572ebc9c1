package com.igexin.push.a;

/**
 * The config values that class a loads from and saves to the config table; the comment on each field
 * gives its config id. Boxed, so that a value saved as "null" loads back as null (ids 1 to 3).
 */
public class k {
    /**
     * Field order does not follow id order: 15 and 16 come after 3, and 13 and 14 come before 10.
     * Find a field by its id comment.
     */
    public static Integer e; // 1
    public static Integer f; // 2
    public static Long g; // 3
    public static Integer h; // 15
    public static Integer i; // 16
    public static Boolean j; // 4
    public static Boolean k; // 5
    public static Boolean l; // 6
    public static Boolean m; // 7
    public static Boolean n; // 8
    public static Boolean o; // 9
    public static Boolean p; // 13
    public static Boolean q; // 14
    public static Boolean r; // 10
    public static Boolean s; // 11
    public static Long t; // 12
    public static Boolean u; // 17
    public static Boolean v; // 18
    public static Boolean w; // 19
    public static com.igexin.push.core.bean.f x; // 20, encrypted JSON
    /**
     * y and z start as empty strings, not null, so they read as empty before any load. The other
     * fields read null until loaded.
     */
    public static String y = ""; // 21, encrypted
    public static String z = ""; // 22, encrypted
    public static Boolean A; // 23
}
