// Stand-in for the chat SDK's display helper (com.easemob.util.DensityUtil).
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels on this device's screen. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
