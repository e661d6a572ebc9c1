/*
 * Volley request that posts form fields and turns the reply body into a JSONObject. Volley calls
 * getParams to form the body, then parseNetworkResponse off the main thread, then deliverResponse,
 * which hands the object to the listener.
 */
package com.lannovik.school.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单 POST 请求，服务器返回 JSONObject
 */
public class JsonObjectPostRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> listener;
	private HashMap<String, String> params;

	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, HashMap<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, falling back to UTF-8 when none is
			// given. The cache entry is built from the same response.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
