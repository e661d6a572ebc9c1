/*
 * Shows the app name and version and wires the back button to finish. The version is read from the
 * package manager when the screen is created.
 */
package com.lannovik.school.activity.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;

/**
 * 关于我们: the app's name and its version (the manifest's versionName).
 */
public class AboutActivity extends LannovikHttpActivity implements View.OnClickListener {
	private ImageView backbut;
	private TextView appname;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		backbut = (ImageView) findViewById(R.id.backbut);
		appname = (TextView) findViewById(R.id.appname);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		backbut.setOnClickListener(this);
		appname.setText(getString(R.string.app_name));
		try {
			// The version is prefixed with "V". If the package cannot be found, the stack trace is
			// printed and the version text stays as the layout has it.
			tvVersion.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Compared by identity with the saved back button, the only view given this listener.
		if (v == backbut) {
			finish();
		}
	}
}
