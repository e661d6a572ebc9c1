/*
 * Lists the logged-in user's leave requests in pages, with pull-to-refresh. init sets up the list,
 * the role-dependent adapter and buttons, then loads page 1 through getQjsqList. The refresh
 * listener reloads page 1 on pull-down or asks for page + 1 on pull-up. Each response that has
 * rows replaces the list for page 1 or appends to it for later pages, and moves page to the page
 * just received. Tapping a row opens QjsqInfoActivity with that request, the add button opens
 * AddQjsqActivity, and onRestart reloads page 1 when the user comes back.
 */
package com.lannovik.school.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.QjsqListActivityAdapter;
import com.lannovik.school.domain.Qjsq;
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

public class QjsqListActivity extends LannovikHttpActivity implements OnClickListener {

	private ImageView backbut, addbut;
	private PullToRefreshListView mPullRefreshListView;
	private ListView qjsqlistview;
	private List<Qjsq> qjsqList;
	private QjsqListActivityAdapter qjsqListActivityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qjsq_list);
		init();
	}

	private void init() {
		// Uses the application-wide request queue for the requests made below.
		mQueue = LannovikApplication.getInstance().getRequestQueue();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.qjsqlistview);
		// mOnrefreshListener is set by a field initializer, so it is already assigned when init
		// runs, even though it is declared further down.
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		qjsqlistview = mPullRefreshListView.getRefreshableView();
		backbut = (ImageView) findViewById(R.id.backbut);
		addbut = (ImageView) findViewById(R.id.addbut);

		// Role "T" cannot add a request and gets adapter mode 1; every other role sees the add
		// button and gets mode 0.
		if (LannovikApplication.getInstance().getRole().equals("T")) {
			addbut.setVisibility(View.GONE);
		}

		qjsqList = new ArrayList<Qjsq>();
		String type = LannovikApplication.getInstance().getRole();
		if ("T".equals(type)) {
			qjsqListActivityAdapter = new QjsqListActivityAdapter(qjsqList, this, 1);
		} else {
			qjsqListActivityAdapter = new QjsqListActivityAdapter(qjsqList, this, 0);
		}
		qjsqlistview.setAdapter(qjsqListActivityAdapter);
		qjsqlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(QjsqListActivity.this, QjsqInfoActivity.class);
				// Passes the row's Qjsq as a Serializable extra under "qjsq", the key
				// QjsqInfoActivity reads.
				intent.putExtra("qjsq", (Qjsq) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});

		backbut.setOnClickListener(this);
		addbut.setOnClickListener(this);

		if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
			getQjsqList(page);
		} else {
			Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
		}
	}

	// The last page shown: a pull-up moves it only when the next page's requests arrive.
	private int page = 1;

	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
				// 1: pull down to reload, 2: pull up to load the next page
				if (mPullRefreshListView.getRefreshType() == 1) {
					// A pull-down resets page, so later pull-ups count from page 1 again.
					page = 1;
					getQjsqList(page);
				} else if (mPullRefreshListView.getRefreshType() == 2) {
					// page is not changed here. It advances only when the response carries rows,
					// so an empty next page leaves it as is, and the next pull-up asks for the
					// same page again.
					getQjsqList(page + 1);
				}
			} else {
				Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
				// Ends the refresh indicator here, since no request was sent to end it.
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		} else if (v == addbut) {
			Intent intent = new Intent();
			intent.setClass(this, AddQjsqActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onRestart() {
		// Returning to this screen reloads page 1, which replaces the list with fresh rows when
		// the server returns any.
		page = 1;
		getQjsqList(page);
		super.onRestart();
	}

	/**
	 * Requests one page using the user id, role and page number; the role is sent as type, the
	 * same value that chose the adapter mode in init.
	 */
	public void getQjsqList(final int pages) {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				"http://www.school-portal.example/phone/t/rpc/AddLeaveRpc/listLeave.json?userid=" + LannovikApplication.getInstance().getUserid() + "&type=" + LannovikApplication.getInstance().getRole() + "&page=" + pages,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<Qjsq>>() {
								}.getType();
								List<Qjsq> qjsqs = gson.fromJson(response.getString("object"), type);
								if (qjsqs != null && qjsqs.size() > 0) {
									// page tracks the last page that returned rows. Page 1 clears
									// the list first and later pages append, so if page 2 returns
									// 10 rows after 10 from page 1, the list holds 20.
									page = pages;
									if (pages > 1) {
										qjsqList.addAll(qjsqs);
									} else if (pages <= 1) {
										qjsqList.clear();
										qjsqList.addAll(qjsqs);
									}
									qjsqListActivityAdapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								} else {
									// An empty or missing page changes nothing, even on a reload
									// of page 1, where the old rows stay.
									mPullRefreshListView.onRefreshComplete();
								}

							} else {
								// Every path through this listener and the error listener ends
								// with onRefreshComplete, so the pull indicator stops whatever the
								// outcome.
								mPullRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
							mPullRefreshListView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				});
		mQueue.add(jsonRequest);
	}

}
