/*
 * Shows one leave request, passed in the intent extra "qjsq", and lets roles other than "P" sign
 * it. init fills the content, date range and applicant lines and picks which of the two buttons to
 * show from the role and the request's status. onClick sends the signing request through
 * getUpdateQjsq when the network is up. A successful reply swaps the buttons, so the screen shows
 * the signed state without reloading.
 */
package com.lannovik.school.activity.main;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.lannovik.school.domain.Qjsq;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QjsqInfoActivity extends LannovikHttpActivity implements OnClickListener {

	private Qjsq qjsq;
	private TextView qjsqinfo, qjsqtime, qjsqusername;
	private ImageView backbut;
	private Button updateqjsq,updateqjsqnot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qjsq_info);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_qjsq_info, menu);
		return true;
	}

	private void init() {
		// Read once here; getParams later sends this object's id when the sign button is tapped.
		qjsq = (Qjsq) getIntent().getSerializableExtra("qjsq");

		qjsqinfo = (TextView) findViewById(R.id.qjsqinfo);
		qjsqtime = (TextView) findViewById(R.id.qjsqtime);
		qjsqusername = (TextView) findViewById(R.id.qjsqusername);
		backbut = (ImageView) findViewById(R.id.backbut);
		updateqjsq=(Button) findViewById(R.id.updateqjsq);
		updateqjsqnot=(Button) findViewById(R.id.updateqjsqnot);

		if (qjsq != null) {
			qjsqinfo.setText("\t\t申请内容：" + qjsq.getRemark());
			qjsqtime.setText("\t\t申请时间：" + Constant.getDate(qjsq.getStartDate()) + "~" + Constant.getDate(qjsq.getEndDate()));
			qjsqusername.setText("\t\t申请人：" + qjsq.getName());
			
			// Role "P" sees neither button. For other roles, a status of "agree" shows only
			// updateqjsqnot and any other status shows only updateqjsq. When qjsq is null none of
			// this runs, and the buttons keep their layout visibility.
			if (LannovikApplication.getInstance().getRole().equals("P")) {
				updateqjsqnot.setVisibility(View.GONE);
				updateqjsq.setVisibility(View.GONE);
			} else {
				if (qjsq.getStatus().equals("agree")) {
					updateqjsqnot.setVisibility(View.VISIBLE);
					updateqjsq.setVisibility(View.GONE);
				} else {
					updateqjsqnot.setVisibility(View.GONE);
					updateqjsq.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Only updateqjsq gets a click listener; updateqjsqnot is only shown or hidden.
		updateqjsq.setOnClickListener(this);
		backbut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		} else if (v == updateqjsq) {
			if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
				getUpdateQjsq();
			} else {
				Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void getUpdateQjsq() {
		// POSTs the request's id as a form parameter taken from getParams; the reply arrives as a
		// string and is parsed into JSON here.
		StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.school-portal.example/phone/t/rpc/addLeaveRpc/updateLeave.json", new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject dataJson = new JSONObject(response);
					// On SUCCESS the buttons switch to the same state init picks for an agreed
					// request. On PARAM_UNCOMPLETE the server's errorMsg is shown, and other codes
					// do nothing.
					if (dataJson.getInt("code") == Constant.CODE.SUCCESS) {
						Toast.makeText(getApplicationContext(), "签字成功!", Toast.LENGTH_SHORT).show();
						updateqjsqnot.setVisibility(View.VISIBLE);
						updateqjsq.setVisibility(View.GONE);
					} else if (dataJson.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE) {
						Toast.makeText(getApplicationContext(), dataJson.getString("errorMsg") + "!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when building the POST body and encodes the map as form
				// fields.
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", qjsq.getId() + "");
				return map;
			}
		};
		mQueue.add(postRequest);
	}

}
