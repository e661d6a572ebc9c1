/*
 * Contract shared by the HTTP activity and fragment: submit a request, then receive either its
 * result body keyed by request code or a Volley error with the request URL.
 */
package com.lannovik.school.activity;

import com.android.volley.VolleyError;
import com.lannovik.school.volley.LannovikHttpRequest;

public interface LannovikHttpTask {
	
	public void addHttpRequest(LannovikHttpRequest request);
	
	public void onDataReceived(String response, int requestCode);
	
	public void onErrorReceived(VolleyError error,String responseUrl);
}
