/*
 * Plain holder for one call. The no-argument constructor leaves url null and requestCode 0, and
 * params stays null until setParams is called.
 */
package com.lannovik.school.volley;

import java.util.HashMap;

/**
 * 一次服务器请求：地址、请求码（回调时区分请求）和表单参数（有参数时以 POST 发送）
 */
public class LannovikHttpRequest {
	private String url;
	private int requestCode;
	private HashMap<String, String> params;

	public LannovikHttpRequest() {
	}

	public LannovikHttpRequest(String url, int requestCode) {
		this.url = url;
		this.requestCode = requestCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * Returns the same map that was set, not a copy.
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
