/*
 * Shows how a subclass of LannovikHttpActivity issues a request: onCreate builds a request tagged
 * with a code, attaches a parameter map and submits it, and the reply comes back to onDataReceived
 * with that same code.
 */
package com.lannovik.school.activity;

import android.os.Bundle;

import com.lannovik.school.volley.LannovikHttpRequest;

import java.util.HashMap;

public class HttpRequestDemoActivity extends LannovikHttpActivity {
	public static final int REQUEST_CODE_DEMO1 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LannovikHttpRequest lannovikHttpRequest = new LannovikHttpRequest("http://www.school-app.example/phone/rpc/PhotoRpc/savePhotoFile.json", REQUEST_CODE_DEMO1);
		HashMap<String, String> params = new HashMap<String, String>();
		// The map is empty, so addHttpRequest routes this through the no-parameter path rather
		// than postRequest.
		lannovikHttpRequest.setParams(params);
		this.addHttpRequest(lannovikHttpRequest);
	}
	
	/**
	 * 必须处理本回调接口，根据 requestCode 区分从服务器端返回的内容
	 */
	@Override
	public void onDataReceived(String response, int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_DEMO1:
			break;
		default:
			break;
		}
	}

}
