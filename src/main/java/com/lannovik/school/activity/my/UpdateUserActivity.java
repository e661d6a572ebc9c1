/*
 * Edits the current user's profile. init fills the form from a Teacher or a Student passed in the
 * "objcet" intent extra, choosing by whether the application role equals "T", and keeps that
 * object's personid. Tapping save checks the network, then posts the form fields with the user id,
 * role and personid. A success code shows a toast and closes the screen; any other code shows the
 * server's errorMsg.
 */
package com.lannovik.school.activity.my;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.domain.Student;
import com.lannovik.school.domain.Teacher;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateUserActivity extends LannovikHttpActivity implements View.OnClickListener{
	private ImageView backbut;
	private TextView savebut;
	private EditText upusername;
	private EditText upuserphone;
	private EditText upuseraddress;
	private EditText upuserp;
    private RadioButton upf;//女
    private RadioButton upm;//男
    /**
     * Taken from the passed object in init and only sent back, never shown. It stays null for a
     * teacher launch without the extra.
     */
    private String  personid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_update_user, menu);
		return true;
	}
	private void init(){
		upusername=(EditText)findViewById(R.id.upusername);
		upuserphone=(EditText)findViewById(R.id.upuserphone);
		upuseraddress=(EditText)findViewById(R.id.upuseraddress);
		upuserp=(EditText)findViewById(R.id.upuserp);
		upf=(RadioButton)findViewById(R.id.upf);
		upm=(RadioButton)findViewById(R.id.upm);
		backbut=(ImageView)findViewById(R.id.backbut);
		savebut=(TextView)findViewById(R.id.savebut);
		// Teachers have no person-name field, so upuserp is hidden for them; students get it
		// prefilled from getPersonname().
		if(LannovikApplication.getInstance().getRole().equals("T")){
			Teacher teacher=(Teacher)this.getIntent().getSerializableExtra("objcet");
			if (teacher!=null) {
				upusername.setText(teacher.getName());
				upuserphone.setText(teacher.getPhone());
				upuseraddress.setText(teacher.getAddress());
				upuserp.setVisibility(View.GONE);
				// Only the exact values "F" and "M" set the radio buttons; any other sex value
				// leaves both buttons as the layout defines them.
				if (teacher.getSex().equals("F")) {
					upf.setChecked(true);
					upm.setChecked(false);
				}else if (teacher.getSex().equals("M")) {
					upf.setChecked(false);
					upm.setChecked(true);
				}
				personid=teacher.getPersonid();
			}
		}else {
			Student student=(Student)this.getIntent().getSerializableExtra("objcet");
			upusername.setText(student.getName());
			upuserphone.setText(student.getPhone());
			upuseraddress.setText(student.getAddress());
			upuserp.setText(student.getPersonname());
			if (student.getSex().equals("F")) {
				upf.setChecked(true);
				upm.setChecked(false);
			}else if (student.getSex().equals("M")) {
				upf.setChecked(false);
				upm.setChecked(true);
			}
			personid=student.getPersonid();
		}
		backbut.setOnClickListener(this);
		savebut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==backbut){
			finish();
		}else if(v==savebut){
			//请求网络修改个人信息  都使用
			 if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
				 updateUserInfo();
			 }else{
				 Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
			 }
		}
	}
	/**
	 * Queues the request on mQueue. The form is read later in getParams, when Volley builds the
	 * body, so the values sent are whatever the fields hold at that time.
	 */
	public void updateUserInfo(){
		 StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.school.example/phone/rpc/UserInfo/editUserinfo.json",
		   new Response.Listener<String>() {
	    	    @Override
	    	    public void onResponse(String response) {
			    		// Any exception while parsing, such as a missing "code" or "errorMsg", is
			    		// caught and dropped without a toast, and the screen stays open.
			    		try{
			    	    	JSONObject dataJson = new JSONObject(response);
			    	    	if (dataJson.getInt("code") == Constant.CODE.SUCCESS) {
			    	    		Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT).show();
								finish(); 
			    	    	}else{
			    	    		Toast.makeText(getApplicationContext(), dataJson.getString("errorMsg")+"！", Toast.LENGTH_SHORT).show();
			    	    	}
			    	    }catch(Exception e){
			    	    	
						}
	    	    } 	
	    	}, new com.android.volley.Response.ErrorListener() {
	    	@Override
	    	    public void onErrorResponse(VolleyError error) {
	    			Toast.makeText(UpdateUserActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
	    		}
	    	}) {
	    	    @Override
	    	    protected Map<String, String> getParams() throws AuthFailureError {
	    	       Map<String, String> map = new HashMap<String, String>();
	    	       map.put("id",LannovikApplication.getInstance().getUserid());
	    	       map.put("name",upusername.getText().toString());
	    	       map.put("phone",upuserphone.getText().toString());
	    	       map.put("address",upuseraddress.getText().toString());
	    	       // Sent for teachers too, whose hidden field then contributes whatever text it
	    	       // holds.
	    	       map.put("personname",upuserp.getText().toString());
	    	       map.put("type",LannovikApplication.getInstance().getRole());
	    	       // Concatenation turns a null personid into the literal text "null" rather than
	    	       // failing, so a teacher launch without the extra sends personid=null as a
	    	       // string.
	    	       map.put("personid",personid+"");
	    	       // If neither radio button is checked, no "sex" key is sent at all.
	    	       if (upf.isChecked()) {
					map.put("sex","F" );//(男:M ,女:F)
				   }else if (upm.isChecked()) {
					map.put("sex", "M");//(男:M ,女:F)
				 }
	    	       return map;
	    	    }
	    	};
	   mQueue.add(postRequest);
	}
}
