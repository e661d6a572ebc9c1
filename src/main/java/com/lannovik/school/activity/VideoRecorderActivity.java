/*
 * An activity that only runs the base creation step and sets no layout.
 */
package com.lannovik.school.activity;

import android.app.Activity;
import android.os.Bundle;

public class VideoRecorderActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
