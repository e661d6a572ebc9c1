/*
 * Collects a feedback message and posts it to the server along with the current school, sender id
 * and nickname from the application singleton. onClick sends only when the network check reports
 * above zero and the text is not empty. The JSON reply's "code" is compared with
 * Constant.CODE.SUCCESS to choose between a success toast and the server's errorMsg.
 */
package com.lannovik.school.activity.my;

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
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgActivity extends LannovikHttpActivity implements View.OnClickListener{
	private ImageView backbut;
	private EditText sendmsg;
	private TextView sendmsgbut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_msg);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_send_msg, menu);
		return true;
	}
	private void init(){
		sendmsg=(EditText)findViewById(R.id.sendmsg);
		sendmsgbut=(TextView)findViewById(R.id.sendmsgbut);
		backbut=(ImageView) findViewById(R.id.title_back);
		sendmsgbut.setOnClickListener(this);
		backbut.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The network is checked before emptiness, so an empty message sent while offline shows
		// the network toast.
		if(v==sendmsgbut){
			if(NetworkStatus.getNetWorkStatus(this)>0){
				if(!(sendmsg.getText().toString()).equals("")){
					sendMsg();
				}else{
					Toast.makeText(this, "请输入反馈信息！", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "请检测当前网络！", Toast.LENGTH_LONG).show();
			}
		}else if(v==backbut){
			finish();
		}
	}
	/**
	 * Queues the POST on mQueue from the base activity, and the result arrives later in one of the
	 * two listeners. Nothing stops a second tap from queuing another request.
	 */
	public void sendMsg(){
		 StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.school.example/phone/rpc/UserInfo/SeaveMsg.json",
		   new Response.Listener<String>() {
	    	    @Override
	    	    public void onResponse(String response) {
	    	    	JSONObject dataJson;
					try {
						dataJson = new JSONObject(response);
					  	if(dataJson.getInt("code")==Constant.CODE.SUCCESS){
							Toast.makeText(getApplicationContext(), "反馈成功！", Toast.LENGTH_SHORT).show();
					    }else{
					    	// On failure, shows the server's errorMsg with a full-width
					    	// exclamation mark appended.
					    	Toast.makeText(getApplicationContext(), dataJson.getString("errorMsg")+"！", Toast.LENGTH_SHORT).show();
					    }
					} catch (JSONException e) {
						// Malformed JSON or a missing key only prints the stack trace, so the user
						// sees no toast.
						e.printStackTrace();
					}
	    	    }
	    	}, new com.android.volley.Response.ErrorListener() {
	    	@Override
	    	    public void onErrorResponse(VolleyError error) {
	    			Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
	    		}
	    	}) {
	    	    // Volley calls getParams when it builds the request body, so the message text is
	    	    // read at that point rather than when sendMsg ran.
	    	    @Override
	    	    protected Map<String, String> getParams() throws AuthFailureError {
	    	       Map<String, String> map = new HashMap<String, String>();
	    	       map.put("schoolId",LannovikApplication.getInstance().getSchoolid());
	    	      map.put("sendId", LannovikApplication.getInstance().getUserid());
	    		  map.put("sendName", LannovikApplication.getInstance().getCurrentUserNick());
	    		  map.put("msgContent",sendmsg.getText().toString());
	    	      return map;
	    	    }
	    	};
	    
	   mQueue.add(postRequest);
	}
	
}
