/*
 * Displays the update notes that UpdateVersionActivity passes in the "updates" extra, and closes
 * when the back image is tapped.
 */
package com.lannovik.school.activity.my;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;

public class UpdateVersionInfoActivity extends LannovikHttpActivity implements
		View.OnClickListener {

	private ImageView backbut;
	private TextView updateinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_version_info);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_update_version_info, menu);
		return true;
	}
	
	private void init(){

		// The text comes only from the launching intent; nothing is fetched here.
		String updates =this.getIntent().getStringExtra("updates");
		
		updateinfo =(TextView) findViewById(R.id.updateinfo);
		backbut =(ImageView) findViewById(R.id.backbut);
		updateinfo.setText(updates);
		backbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, in init.
		if(v == backbut){
			this.finish();
		}
	}
	
}
