/*
 * Lets the user pick one of four visibility scopes and returns the choice to the caller. The
 * incoming "select" extra decides which check icon is visible. A tap on any row returns RESULT_OK
 * with a "range" extra of "open", "school", "class" or "my" and closes the screen, while the back
 * button closes it without setting a result.
 */
package com.lannovik.school.activity.quan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lannovik.school.R;

/**
 * 范围选择
 *
 */
public class RangeSelectActivity extends Activity implements View.OnClickListener{

	private ImageView open;
	private ImageView school;
	private ImageView classes;
	private ImageView my;
	
	private View allSelect;
	private View yuanSelect;
	private View classSelect;
	private View meSelect;
	
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_range_select);
		init();
	}
	
	private void init() {
		open = (ImageView) findViewById(R.id.range_select_all_icon);
		school =(ImageView) findViewById(R.id.range_select_yuan_icon);
		classes =(ImageView) findViewById(R.id.range_select_class_icon);
		my = (ImageView) findViewById(R.id.range_select_me_icon);
		back = (ImageView)findViewById(R.id.backbut);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		allSelect = findViewById(R.id.range_select_all);
		allSelect.setOnClickListener(this);
		yuanSelect = findViewById(R.id.range_select_yuan);
		yuanSelect.setOnClickListener(this);
		classSelect = findViewById(R.id.range_select_class);
		classSelect.setOnClickListener(this);
		meSelect = findViewById(R.id.range_select_me);
		meSelect.setOnClickListener(this);
		if(getIntent()!=null){
			// The value is null when the extra is absent, which changeIconState handles because
			// each comparison is called on a string literal.
			String select = getIntent().getStringExtra("select");
			changeIconState(select);
		}
	}
	
	/**
	 * Shows only the icon that matches select and hides the other three; null or any other value
	 * leaves the icons as laid out.
	 */
	private void changeIconState(String select){
		if("open".equals(select)){
			open.setVisibility(View.VISIBLE);
			school.setVisibility(View.INVISIBLE);
			classes.setVisibility(View.INVISIBLE);
			my.setVisibility(View.INVISIBLE);
		}else if("school".equals(select)){
			open.setVisibility(View.INVISIBLE);
			school.setVisibility(View.VISIBLE);
			classes.setVisibility(View.INVISIBLE);
			my.setVisibility(View.INVISIBLE);
		}else if("class".equals(select)){
			open.setVisibility(View.INVISIBLE);
			school.setVisibility(View.INVISIBLE);
			classes.setVisibility(View.VISIBLE);
			my.setVisibility(View.INVISIBLE);
		}else if("my".equals(select)){
			open.setVisibility(View.INVISIBLE);
			school.setVisibility(View.INVISIBLE);
			classes.setVisibility(View.INVISIBLE);
			my.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by reference; only these four rows register this listener, so each tap
		// maps to exactly one range value.
		Intent intent = new Intent();
		if(allSelect==v){
			intent.putExtra("range", "open");
		}else if(yuanSelect==v){
			intent.putExtra("range", "school");
		}else if(classSelect==v){
			intent.putExtra("range", "class");
		}else if(meSelect==v){
			intent.putExtra("range", "my");
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
}
