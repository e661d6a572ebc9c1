/*
 * Changes the signed-in user's password. onClick requires all three fields to be filled and the
 * new password typed twice identically, then checks the network. updatePas posts the old and new
 * passwords with the user id and role. A success reply calls logout on the application singleton
 * and opens LoginActivity, and any other code shows the server's errorMsg.
 */
package com.lannovik.school.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lannovik.school.activity.LoginActivity;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPasswordActivity extends LannovikHttpActivity implements View.OnClickListener{
    private ImageView backbut;
    private EditText upnewpass;//新密码
    private EditText upagpass;//再次确认
    private EditText oldpass;//原密码
    private TextView uppassbut;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_set_password, menu);
        return true;
    }

	private void init(){
		backbut=(ImageView)findViewById(R.id.backbut);
		upnewpass=(EditText)findViewById(R.id.upnewpass);
		upagpass=(EditText)findViewById(R.id.upagpass);
		oldpass=(EditText)findViewById(R.id.oldpass);
		uppassbut=(TextView)findViewById(R.id.uppassbut);
		uppassbut.setOnClickListener(this);
		backbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v==uppassbut){
			// The checks run in this order, so an empty field reports "please complete" before a
			// mismatch is considered, and a mismatch is reported before the network check.
			if(!(upnewpass.getText().toString()).equals("") && !(upagpass.getText().toString()).equals("") && !(oldpass.getText().toString()).equals("")){
				if((upnewpass.getText().toString()).equals(upagpass.getText().toString())){
					if(NetworkStatus.getNetWorkStatus(getApplicationContext())>0){
		    			updatePas(); 	
		    	    }else{
		    	    	Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
		    	    }
				}else{
					Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请完善信息！", Toast.LENGTH_SHORT).show();
			}
			
		}else if(v==backbut){
			finish();
		}
	}

	/**
	 * Queues the request on mQueue; the listeners below handle the reply asynchronously.
	 */
	public void updatePas(){
		 StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.school.example/phone/rpc/UserInfo/editPasswrod.json",
		   new Response.Listener<String>() {
	    	    @Override
	    	    public void onResponse(String response) {
	    	    	// Any exception, including malformed JSON or a missing "code" or "errorMsg",
	    	    	// is swallowed by the empty catch, so the user then sees no toast at all.
	    	    	try{
	    	    		JSONObject dataJson = new JSONObject(response);
			    	    // logout(null) is called before LoginActivity is started, so the login
			    	    // screen opens only after the singleton has processed the logout.
			    	    if (dataJson.getInt("code") == Constant.CODE.SUCCESS) {
			    	    	 /*清除缓存数据和登录*/
			    	          LannovikApplication.getInstance().logout(null);
			    	    	 /*开始登入界面*/
			    	    	 startActivity(new Intent(SetPasswordActivity.this,LoginActivity.class));
			    	    	 Toast.makeText(getApplicationContext(), "密码修改成功！", Toast.LENGTH_SHORT).show();
			    	    }else{
			    	    	Toast.makeText(getApplicationContext(), dataJson.getString("errorMsg")+"！", Toast.LENGTH_SHORT).show();
			    	    }
	    	    	} catch (Exception e) {
					}
	    	   }
	    	}, new com.android.volley.Response.ErrorListener() {
	    	@Override
	    	    public void onErrorResponse(VolleyError error) {
	    			Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
	    		}
	    	}) {
	    	    @Override
	    	    protected Map<String, String> getParams() throws AuthFailureError {
	    	       Map<String, String> map = new HashMap<String, String>();
	    	       map.put("userid", LannovikApplication.getInstance().getUserid());
	    		   // The confirmation field is sent as the new password; onClick has already
	    		   // required it to equal upnewpass. "pass" carries the old password and "type"
	    		   // the role string.
	    		   map.put("password",upagpass.getText().toString());
	    		   map.put("pass",oldpass.getText().toString());
	    		   map.put("type",LannovikApplication.getInstance().getRole());
	    	      return map;
	    	    }
	    	};
	    
	   mQueue.add(postRequest);
	}
}
