/*
 * Loads the logged-in user's classes from a class-list endpoint and adds one tappable text row per
 * class into a LinearLayout. The "classes" extra from the caller decides which screen a tapped row
 * opens, and the row's class id goes along as the "schoolClass" extra. The request is sent
 * directly on the application's Volley queue, so its reply is handled in its own listeners rather
 * than in onDataReceived.
 */
package com.lannovik.school.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.activity.album.ClassAlbumListActivity;
import com.lannovik.school.domain.SchoolClass;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 班级列表，点击班级进入对应的功能界面
 */
public class ClassSelectActivity extends LannovikHttpActivity implements View.OnClickListener{

	//班级列表容器
	private LinearLayout inOutTeacherLayout; 
	/**
	 * Reassigned for each inflated row; it only holds a row while that row is being set up.
	 */
	private TextView addclasstext;
	
	
	//返回按钮
	private ImageView backbut;
	
	/**
	 * Chooses the destination: "0" timetable, "1" attendance, "2" AddTzActivity, "3" class album.
	 */
	private String classes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_out_teacher);
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_in_out_teacher, menu);
		return true;
	}

	
	/***
	 * 初始化
	 */
	private void init(){
		classes = getIntent().getStringExtra("classes");
		/** 初始化请求队列 */
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		backbut = (ImageView) findViewById(R.id.backbut);
		//班级列表展示区域
		inOutTeacherLayout = (LinearLayout) findViewById(R.id.inOutTeacherLayout);
		backbut.setOnClickListener(this);
		// The list is requested only when the network status is positive; otherwise a toast is
		// shown and the layout stays empty.
		if(NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0){
			getInOutClassList();
		}else {
			Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==backbut){
			finish();
		}
	}
	
	/**
	 * 获取班级列表
	 */
	public void getInOutClassList(){
		// School id, user id and role are sent as query-string parameters on a GET request.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				"http://www.kindergarten-app.example/phone/t/rpc/TeacherInfo/queryByClassList.json?"+"schoolid="+LannovikApplication.getInstance().getSchoolid()+"&userid="+LannovikApplication.getInstance().getUserid()+"&type="+LannovikApplication.getInstance().getRole(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// On success, the "object" field holds the JSON list that is parsed
							// into SchoolClass items.
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<SchoolClass>>() {}.getType();
								List<SchoolClass> schoolClasses = gson.fromJson(response.getString("object"), type);
								if (schoolClasses != null && schoolClasses.size() > 0) {
									
									// Each class gets its own inflated row, which is added to the
									// container and labelled with the class name.
									for(int i=0;i<schoolClasses.size();i++){
										View classView = LayoutInflater.from(ClassSelectActivity.this).inflate(R.layout.addinoutclass, null);
										addclasstext = (TextView) classView.findViewById(R.id.addclasstext);
										inOutTeacherLayout.addView(classView);
										addclasstext.setText(schoolClasses.get(i).getClassname());
										// The id is copied into a final local, so each row's
										// listener keeps its own class id.
										final int schoolClass = schoolClasses.get(i).getId();
										addclasstext.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.putExtra("schoolClass", schoolClass+"");
												// For "2" and "3" this screen also finishes, so
												// going back from the new screen skips the class
												// list.
												if(classes.equals("0")){
													intent.setClass(ClassSelectActivity.this, KcbActivity.class);
												}else if(classes.equals("1")){
													intent.setClass(ClassSelectActivity.this, AttendanceManagementActivity.class);
												}else if(classes.equals("2")){
													intent.setClass(ClassSelectActivity.this, AddTzActivity.class);
													finish();
												}else if(classes.equals("3")){
													intent.setClass(ClassSelectActivity.this, ClassAlbumListActivity.class);
													finish();
												}
												startActivity(intent); 
												
											}
										});
									}
									
								}
							}else if(response.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE){
								Toast.makeText(getApplicationContext(), response.getString("errorMsg")+"!", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Also reached when "code" or "object" is missing from the reply.
							Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonRequest);
	}
}
