/*
 * Base activity that registers itself with the application under its class name while alive and
 * builds a LannovikHttpTaskHandler over the shared request queue. Subclasses must call
 * super.onCreate before addHttpRequest, because the handler is created there. Replies arrive in
 * onDataReceived, which does nothing here, and network errors show a long toast.
 */
package com.lannovik.school.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.Gson;

public class LannovikHttpActivity extends Activity implements LannovikHttpTask {
	private LannovikHttpTaskHandler lannovikHttpTaskHandler;
	protected RequestQueue mQueue;
	protected Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LannovikApplication.getInstance().putActivity(getClass().getName(), this);
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		lannovikHttpTaskHandler = new LannovikHttpTaskHandler(this, this, mQueue);
		gson = new Gson();
	}

	@Override
	public void addHttpRequest(LannovikHttpRequest request) {
		// Requests with at least one parameter go to postRequest; a null or empty map goes to
		// noParamRequest.
		if(request.getParams() != null && request.getParams().size() > 0) {
			lannovikHttpTaskHandler.postRequest(request);
		} else {
			lannovikHttpTaskHandler.noParamRequest(request);
		}
	}

	@Override
	public void onDataReceived(String response, int requestCode) {
		// 子类覆盖次方法
	}

	@Override
	public void onErrorReceived(VolleyError error, String url) {
		Toast.makeText(this, "网络访问出错了！", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// Unregisters under the same class-name key used in onCreate, before the framework
		// teardown.
		LannovikApplication.getInstance().removeActivity(getClass().getName());
		super.onDestroy();
	}

}
