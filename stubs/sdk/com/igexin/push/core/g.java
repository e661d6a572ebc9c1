// Stand-in for the push SDK's runtime state: the values PushManager.initialize sets up for the
// config store.
package com.igexin.push.core;

public class g {
    /** Key of the encrypted config rows (the device's client id). */
    public static String D;
    /** Version of the stored config, as last saved by com.igexin.push.core.c.f. */
    public static String P;
    /** Directory of the extension files that the ext config (k.x) lists. */
    public static String ad;
}
