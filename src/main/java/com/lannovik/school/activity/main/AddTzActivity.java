/*
 * Sends a notice: the user types a title and content, and saving posts them with the school, the
 * sender and a receiving id taken from the starting intent's "schoolClass" extra. init wires the
 * views and the queue, onClick checks the input and the network, and getAddTz sends the request
 * and closes the screen when the server reports success.
 */
package com.lannovik.school.activity.main;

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

public class AddTzActivity extends LannovikHttpActivity implements
		View.OnClickListener {
	private TextView msgSave;
	private ImageView backbut;
	private EditText msgTitle;
	private EditText msgContent;
	private String schoolClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tz);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_add_tz, menu);
		return true;
	}

	private void init() {
		// The app's one queue, the same the base class holds; every request from this screen goes
		// through it.
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		// The starting intent must carry a "schoolClass" extra; its value is posted as acceptId.
		schoolClass = getIntent().getStringExtra("schoolClass").toString();
		backbut = (ImageView) findViewById(R.id.backbut);
		msgTitle = (EditText) findViewById(R.id.msgTitle);
		msgContent = (EditText) findViewById(R.id.msgContent);
		msgSave = (TextView) findViewById(R.id.msgSave);
		msgSave.setOnClickListener(this);
		backbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == msgSave) {
			// Both fields must be non-empty; text of only spaces still passes.
			if (!msgContent.getText().toString().equals("")
					&& !msgTitle.getText().toString().equals("")) {
				// A status above zero is read as connected; otherwise nothing is sent.
				if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
					getAddTz();
				} else {
					Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请完善通知!",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == backbut) {
			finish();
		}
	}

	public void getAddTz() {
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				"http://www.campus-portal.example/phone/t/rpc/Info/seaveMsgLog.json",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject dataJson = new JSONObject(response);
							// The code is read twice from the same JSON. SUCCESS closes the
							// screen, PARAM_UNCOMPLETE shows the server's errorMsg and leaves it
							// open, and any other code shows nothing.
							if (dataJson.getInt("code") == Constant.CODE.SUCCESS) {
								Toast.makeText(getApplicationContext(), "发送成功!",
										Toast.LENGTH_SHORT).show();
								AddTzActivity.this.finish();
							} else if (dataJson.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE) {
								Toast.makeText(
										getApplicationContext(),
										dataJson.getString("errorMsg")
												+ "!", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON or lacks "code" ends here.
							Toast.makeText(getApplicationContext(), "请求失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请求失败！",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// Called when Volley builds the body, so title and content are read from their fields
			// at that moment, not at the click.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("schoolId", LannovikApplication.getInstance()
						.getSchoolid());
				map.put("msgTitle", AddTzActivity.this.msgTitle.getText()
						.toString());
				map.put("sendId", LannovikApplication.getInstance()
						.getUserid());
				map.put("acceptId", schoolClass);
				map.put("msgContent", AddTzActivity.this.msgContent
						.getText().toString());
				return map;
			}
		};
		mQueue.add(postRequest);
	}
}
