/*
 * A lazily created single instance that converts between dp and px. Each getInstance call re-reads
 * the display metrics from the given context, so the values come from the most recent caller.
 */
package com.lannovik.school.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {
	private static DisplayUtil util;
	private DisplayUtil() {
	}
//屏幕密度
	float densityDpi;
	 float fontScale;
	 private DisplayMetrics dm;
	public static DisplayUtil getInstance(Context activity){
		if(util== null){
			util = new DisplayUtil();
		}
		util.dm  = activity.getResources().getDisplayMetrics();
		util.densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
		util.fontScale = activity.getResources().getDisplayMetrics().scaledDensity;
		return util;
	}
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        // Divides by density, 160 dpi being one: at 480 dpi, 90 px gives 30. At 120 dpi the factor
        // is 0.75, so 30 px gives 40. The result is truncated.
        return (int) (pxValue / (densityDpi/ 160));
    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dipValue) {
         // Truncates rather than rounds: 10 dp at density 2.625 gives 26.25, which becomes 26.
         float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, dm);
         return (int) px;
    }

}
