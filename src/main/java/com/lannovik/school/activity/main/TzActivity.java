/*
 * Loads notices page by page with a Volley JSON request whose URL carries the school, user and
 * role from the application, and fills an adapter-backed list in place. A pull-down asks for page
 * 1 and replaces the list. A pull-up asks for the page after the one shown and appends to the
 * list. The page field moves only when a non-empty answer arrives. Returning to the screen reloads
 * page 1, and the add button (hidden for role "P") opens class selection.
 */
package com.lannovik.school.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.TzActivityAdapter;
import com.lannovik.school.domain.Tongzhi;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of notices. It talks to Volley itself instead of using addHttpRequest.
 */
public class TzActivity extends LannovikHttpActivity implements View.OnClickListener {

	/**
	 * Inner ListView of the pull-to-refresh wrapper; the adapter goes on this, not on the wrapper.
	 */
	private ListView tzlistview;
	private RequestQueue mQueue;
	/**
	 * The adapter holds this same list object, so responses clear and refill it in place instead
	 * of replacing it.
	 */
	private List<Tongzhi> tongzhiList;
	private TzActivityAdapter mTzActivityAdapter;
	private ImageView backbut;
	private ImageView addbut;

	private PullToRefreshListView mPullRefreshListView;

	// The last page shown: a pull-up moves it only when the next page's notices arrive.
	private int page = 1;
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// When the network status is 0 or below, only a toast is shown and the refresh ends.
			if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
				// 1: pull down to refresh, 2: pull up to load more
				if (mPullRefreshListView.getRefreshType() == 1) {
					page = 1;
					getTzList(page);
				} else if (mPullRefreshListView.getRefreshType() == 2) {
					// The page field is not changed here; onResponse sets it only when that page
					// returns notices. For example, with page 2 shown, a pull-up asks for 3; if 3
					// is empty or fails, page stays 2 and the next pull-up asks for 3 again.
					getTzList(page + 1);
				}
			} else {
				Toast.makeText(TzActivity.this.getApplicationContext(), "请检测当前网络！",
						Toast.LENGTH_LONG).show();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tz);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tz, menu);
		return true;
	}

	private void init() {
		// Requests go on the application's shared queue, not through addHttpRequest, so this
		// class's own listeners handle replies and errors.
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.tzlistview);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		tzlistview = mPullRefreshListView.getRefreshableView();
		tongzhiList = new ArrayList<Tongzhi>();
		mTzActivityAdapter = new TzActivityAdapter(this, tongzhiList);
		tzlistview.setAdapter(mTzActivityAdapter);

		backbut = (ImageView) findViewById(R.id.backbut);
		addbut = (ImageView) findViewById(R.id.addbut);

		// For role "P" the add button is hidden, so its click branch in onClick is never reached.
		if (LannovikApplication.getInstance().getRole().equals("P")) {
			addbut.setVisibility(View.GONE);
		}

		backbut.setOnClickListener(this);
		addbut.setOnClickListener(this);

		// Without a network the first load is skipped and the list stays empty until a pull-down
		// succeeds.
		if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
			getTzList(page);
		} else {
			Toast.makeText(getApplicationContext(), "请检测当前网络！",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		} else if (v == addbut) {
			Intent intent = new Intent();
			// ClassSelectActivity is started with "classes" set to "2" and no result is awaited;
			// coming back triggers onRestart, which reloads page 1.
			intent.putExtra("classes", "2");
			intent.setClass(this, ClassSelectActivity.class);
			this.startActivity(intent);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When returning to this screen, page 1 is reloaded, which replaces the list and sets the
		// page field back to 1, so a later pull-up continues from page 2.
		getTzList(1);
	}

	/**
	 * pages is the page to fetch; it is final because the response listener reads it to decide
	 * between appending and replacing.
	 */
	public void getTzList(final int pages) {
		String url = "";
		if (LannovikApplication.getInstance().getRole().equals("P")) {
			url = "http://www.campus-service.example/phone/t/rpc/Info/listClassinfo.json" + "?schoolid="
					+ LannovikApplication.getInstance().getSchoolid() + "&id="
					+ LannovikApplication.getInstance().getUserid() + "&type="
					+ LannovikApplication.getInstance().getRole() + "&page="
					+ pages;
		} else if (LannovikApplication.getInstance().getRole().equals("T")) {
			url = "http://www.campus-service.example/phone/t/rpc/Info/listClassinfo.json" + "?schoolid="
					+ LannovikApplication.getInstance().getSchoolid() + "&id="
					+ LannovikApplication.getInstance().getUserid() + "&type="
					+ LannovikApplication.getInstance().getRole() + "&page="
					+ pages;
		}
		System.out.println(url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() { // 请求成功时的监听

					@Override
					public void onResponse(JSONObject tree) {
						try {
							// Code 200 carries the list as a JSON string under "object". Any other
							// code (303, 304) carries a message under "errorMsg".
							if (tree.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								Type listType = new TypeToken<List<Tongzhi>>() {
								}.getType();
								// "object" holds a JSON array as a string, so Gson parses it a
								// second time into notices.
								List<Tongzhi> tzList = gson.fromJson(
										tree.getString("object"), listType);
								if (tzList != null && tzList.size() > 0) {
									// Page 1 clears the list first, and any higher page appends.
									page = pages;
									if (pages > 1) {
										tongzhiList.addAll(tzList);
									} else if (pages <= 1) {
										tongzhiList.clear();
										tongzhiList.addAll(tzList);
									}
									mTzActivityAdapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								} else {
									// An empty page leaves both the list and the page field as
									// they were and only ends the spinner.
									mPullRefreshListView.onRefreshComplete();
								}
							} else {
								Toast.makeText(TzActivity.this
										.getApplicationContext(),
										tree.getString("errorMsg") + "!",
										Toast.LENGTH_SHORT).show();
								mPullRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							// A missing "code", "object" or "errorMsg" key lands here and shows a
							// toast instead of crashing.
							Toast.makeText(
									TzActivity.this.getApplicationContext(),
									"请求失败！", Toast.LENGTH_SHORT).show();
							mPullRefreshListView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() { // 请求失败时的监听

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error also leaves the page field untouched, so a
						// retry asks for the same page.
						Toast.makeText(TzActivity.this.getApplicationContext(),
								"请求失败！", Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				});
		mQueue.add(jsonRequest);
	}
}
