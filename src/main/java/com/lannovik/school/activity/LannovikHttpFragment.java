/*
 * Fragment counterpart of LannovikHttpActivity. The queue and handler are set up in
 * onActivityCreated, using getActivity() as the context, so addHttpRequest must not be called
 * earlier or the handler is still null. Replies arrive in onDataReceived, and network errors show
 * a short toast.
 */
package com.lannovik.school.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.lannovik.school.LannovikApplication;

public abstract class LannovikHttpFragment extends Fragment implements LannovikHttpTask {
	private LannovikHttpTaskHandler lannovikHttpTaskHandler;
	protected RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		lannovikHttpTaskHandler = new LannovikHttpTaskHandler(getActivity(), this, mQueue);
	}
	
	
	@Override
	public void addHttpRequest(LannovikHttpRequest request) {
		// Same routing as the activity: a non-empty parameter map means postRequest, otherwise
		// noParamRequest.
		if(request.getParams() != null && request.getParams().size() > 0) {
			lannovikHttpTaskHandler.postRequest(request);
		} else {
			lannovikHttpTaskHandler.noParamRequest(request);
		}
		
	}

	@Override
	public void onDataReceived(String response, int requestCode) {
		// 子类覆盖该方法
	}

	@Override
	public void onErrorReceived(VolleyError error, String url) {
		Toast.makeText(getActivity(), "网络访问出错了！", Toast.LENGTH_SHORT).show();
	}

}
