/*
 * Turns a LannovikHttpRequest into a Volley request on the shared queue and dispatches the JSON
 * reply to its task. Both paths read an integer "code": on success the "object" field goes to
 * onDataReceived with the request's code, while the incomplete-parameter and error codes show a
 * toast. Transport errors go to onErrorReceived with the request URL. JSON parse failures are only
 * printed.
 */
package com.lannovik.school.activity;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.util.BkLog;
import com.lannovik.school.util.Constant;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.lannovik.school.volley.JsonObjectPostRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LannovikHttpTaskHandler {
	private LannovikHttpTask task;
	private Context context;
	protected RequestQueue mQueue;

	public LannovikHttpTaskHandler(Context context, LannovikHttpTask task, RequestQueue mQueue) {
		this.task = task;
		this.context = context;
		this.mQueue = mQueue;
	}

	public void noParamRequest(final LannovikHttpRequest request) {
		// A null JSON body makes this Volley constructor send a GET to the bare URL.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(request.getUrl(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					// On this path the two failure codes and any unknown code produce no
					// onDataReceived call, and a success without "object" throws JSONException,
					// which is only printed.
					if (Constant.CODE.SUCCESS == code) {
						task.onDataReceived(response.getString("object"),request.getRequestCode());
					} else if (Constant.CODE.PARAM_UNCOMPLETE == code) {
						Toast.makeText(context, "参数不完整！", Toast.LENGTH_LONG).show();
					} else if (Constant.CODE.ERROR == code) {
						Toast.makeText(context, "服务器系统错误！", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				task.onErrorReceived(error,request.getUrl());
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	public void postRequest(final LannovikHttpRequest request) {
		HashMap<String, String> param = request.getParams();
		int index = 0;
		// The query string built here is only logged; the request goes to the bare URL with the
		// map passed separately. For {a=1, b=2} the log shows url?a=1&b=2 in HashMap iteration
		// order, values not encoded.
		StringBuilder sb = new StringBuilder(request.getUrl());
		for (Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			if (index == 0) {
				sb.append("?" + key + "=" + val);
			} else {
				sb.append("&" + key + "=" + val);
			}
			index++;

		}
		BkLog.url(sb.toString());

		JsonObjectPostRequest jsonPostRequest = new JsonObjectPostRequest(request.getUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int code = response.getInt("code");
					if (Constant.CODE.SUCCESS == code) {
						if(response.has("object")){
							task.onDataReceived(response.getString("object"),request.getRequestCode());
						}else{
							// Unlike noParamRequest, a success without "object" still calls back,
							// passing null.
							task.onDataReceived(null,request.getRequestCode());
						}
						
					} else if (Constant.CODE.PARAM_UNCOMPLETE == code) {
						Toast.makeText(context, "参数不完整！", Toast.LENGTH_LONG).show();
						// The failure codes also call onDataReceived, passing "errorMsg" as the
						// body, so a subclass cannot tell them from success by the callback alone;
						// a missing "errorMsg" throws and skips the callback.
						task.onDataReceived(response.getString("errorMsg"),request.getRequestCode());
					} else if (Constant.CODE.ERROR == code) {
						Toast.makeText(context, "服务器系统错误！", Toast.LENGTH_LONG).show();
						task.onDataReceived(response.getString("errorMsg"),request.getRequestCode());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				task.onErrorReceived(error,request.getUrl());
			}
		}, request.getParams());

		mQueue.add(jsonPostRequest);
	}

}
