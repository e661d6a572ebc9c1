/*
 * Calls View.postOnAnimation, so r runs on the next animation frame; it needs API level 16.
 */
package com.easemob.im.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation (final View view, final Runnable r) {
		view.postOnAnimation(r);	
	}
}
