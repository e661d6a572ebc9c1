package com.lannovik.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannovik.school.R;

/**
 * Started by MainActivity when a signed-in session has lost its state: it sends the user on to
 * sign-in.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing here takes this screen off the back stack, so Back from sign-in does not
		// return to it.
		finish();
	}
}
