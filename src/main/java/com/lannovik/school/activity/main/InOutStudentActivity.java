/*
 * Shows the user's paged record of student arrival and departure punches in a pull-to-refresh
 * list. getInOutList requests one page over Volley; on a non-empty reply it sets page to that
 * number and replaces the list (page 1) or appends to it. Pull-down reloads page 1 and pull-up
 * asks for page + 1, and page moves forward only when rows arrive, so an empty or failed page is
 * asked for again on the next pull-up. Every reply path ends the refresh animation.
 */
package com.lannovik.school.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.InOutStudentAdapter;
import com.lannovik.school.domain.InOutSchool;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 入园离园
 * 
 */
public class InOutStudentActivity extends LannovikHttpActivity implements View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private InOutStudentAdapter inOutStudentAdapter;
	/**
	 * Backing list of inOutStudentAdapter, changed in place so the adapter sees each update.
	 */
	private LinkedList<InOutSchool> inOutSchoolList;
	private ListView zhuriyuanlistview;

	//默认是第一页；已显示的最后一页，上拉时只在下一页记录到达后才加一
	private int page = 1;
	// 返回按钮
	private ImageView backbut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_out_student);
		init();
	}

	/***
	 * 初始化
	 */
	private void init() {
		/** 初始化请求队列 */
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.zhuriyuanlistview);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		zhuriyuanlistview = mPullRefreshListView.getRefreshableView();
		backbut = (ImageView) findViewById(R.id.backbut);
		inOutSchoolList = new LinkedList<InOutSchool>();
		inOutStudentAdapter = new InOutStudentAdapter(inOutSchoolList, this);
		zhuriyuanlistview.setAdapter(inOutStudentAdapter);
		backbut.setOnClickListener(this);
		// The first load asks for page 1 only if the network status is positive.
		if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
			getInOutList(page);
		} else {
			Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		}
	}

	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The network is checked on every pull. When offline, the refresh is ended at once so
			// the spinner does not stay.
			if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
				if(mPullRefreshListView.getRefreshType() == 1){
					// Pull-down resets page to 1 before the request, so a failed reload still
					// starts again from the top.
					page = 1;
					getInOutList(page);
				}else if(mPullRefreshListView.getRefreshType() == 2){
					// Pull-up asks for the next page without changing page; the success branch
					// sets it.
					getInOutList(page + 1);
				}
				
			} else {
				Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG).show();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * 获取入园离园记录
	 */
	public void getInOutList(final int pages) {
		// Role, user, school and the requested page are sent in the query string.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				"http://www.kindergarten-app.example/phone/p/rpc/PunchRecordRpc/queryStudentPunchRecord.json?" + "schoolid=" + LannovikApplication.getInstance().getSchoolid()
						+ "&userid=" + LannovikApplication.getInstance().getUserid() + "&type="
						+ LannovikApplication.getInstance().getRole() + "&page=" + pages,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								Type type = new TypeToken<LinkedList<InOutSchool>>() {
								}.getType();
								LinkedList<InOutSchool> inOutSchools = gson.fromJson(response.getString("object"), type);
								if (inOutSchools != null && inOutSchools.size() > 0) {
									// This is the only place page moves forward. For example, with
									// page 1 shown, a pull-up asks for 2, and when 10 rows arrive
									// page becomes 2 and they are appended.
									page = pages;
									if(pages > 1){
										inOutSchoolList.addAll(inOutSchools);
									}else if (pages <= 1) {
										inOutSchoolList.clear();
										inOutSchoolList.addAll(inOutSchools);
									}
									inOutStudentAdapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();

								}else{
									// An empty page leaves page unchanged, so the next pull-up
									// asks for the same page again.
									mPullRefreshListView.onRefreshComplete();
								}
							} else {
								// Any code other than success shows the server's errorMsg and
								// leaves the list as it is.
								Toast.makeText(getApplicationContext(), response.getString("errorMsg") + "!",
										Toast.LENGTH_SHORT).show();
								mPullRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
							mPullRefreshListView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						// A network or server error leaves page and the list unchanged and only
						// ends the refresh.
						Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				});
		mQueue.add(jsonRequest);
	}
}
