// Stand-in for the share SDK's entry point (cn.sharesdk.framework.ShareSDK): initSDK readies
// sharing for the app; OnekeyShare shares through the system chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context applicationContext;

    public static void initSDK(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The application context given to initSDK, null before. */
    public static Context getContext() {
        return applicationContext;
    }
}
