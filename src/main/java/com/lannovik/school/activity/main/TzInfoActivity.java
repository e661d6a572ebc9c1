/*
 * Shows the details of one notice passed in the intent as the serializable extra "tongzhi": its
 * title, its source, its content and its formatted date. The back button closes the screen.
 */
package com.lannovik.school.activity.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.domain.Tongzhi;
import com.lannovik.school.util.Constant;

public class TzInfoActivity extends LannovikHttpActivity implements View.OnClickListener{
	private TextView msgTitle;
	private TextView creator;
	private TextView msgContent;
	private TextView gmtCreate;
	private ImageView backbut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tz_info);
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tz_info, menu);
		return true;
	}

	private void init(){
		// If the extra is missing, every text view keeps its layout text.
		Tongzhi tongzhi = (Tongzhi)getIntent().getSerializableExtra("tongzhi");
		backbut = (ImageView)findViewById(R.id.backbut);
		msgTitle = (TextView)findViewById(R.id.msgTitle);
		creator = (TextView)findViewById(R.id.creator);
		msgContent = (TextView)findViewById(R.id.msgContent);
		gmtCreate = (TextView) findViewById(R.id.gmtCreate);
		
		backbut.setOnClickListener(this);
		
		if(tongzhi!=null){
			msgTitle.setText(tongzhi.getMsgTitle());
			// A notice with no name shows the school name from the application after the same
			// label.
			if(tongzhi.getName()==null){
				creator.setText("源自：" + LannovikApplication.getInstance().getSchoolname());
			}else {
				creator.setText("源自：" + tongzhi.getName());
			}
			// Null content shows an empty field. Otherwise the text is indented by two tabs.
			if(tongzhi.getMsgContent()==null){
				msgContent.setText("");
			}else {
				msgContent.setText("\t\t" + tongzhi.getMsgContent());
			}
			// The date shown is the text Constant.getDate makes from the notice's msgDate.
			gmtCreate.setText(Constant.getDate(tongzhi.getMsgDate()));
		}
	}

	@Override
	public void onClick(View v) {
		if(v==backbut){
			finish();
		}
	}
}
