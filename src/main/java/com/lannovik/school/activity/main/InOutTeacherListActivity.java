/*
 * Shows today's punch records for one class in a pull-to-refresh grid and lets the user mark
 * entries and submit them as arrivals or departures. init wires the views and listeners and issues
 * the first getInOutList request. Its response fills mListTeacher, a single list shared by
 * InTeacherAdapter and OutTeacherAdapter, and punchType decides which adapter the grid shows.
 * Tapping an item toggles its select flag, inbut and outbut switch the mode, and submitbut sends
 * the selected ids through submit, whose success triggers another getInOutList. getInOutList
 * closes the pull-to-refresh indicator on its success, empty, error-code, parse-failure and
 * network-error paths.
 */
package com.lannovik.school.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.InTeacherAdapter;
import com.lannovik.school.adapter.OutTeacherAdapter;
import com.lannovik.school.domain.PunchInOutInfo;
import com.lannovik.school.util.Constant;
import com.lannovik.school.util.NetworkStatus;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入园离园老师列表页
 */
@SuppressLint("SimpleDateFormat")
public class InOutTeacherListActivity extends LannovikHttpActivity implements
		View.OnClickListener {
	private ImageView backbut;// 返回按钮
	private TextView outbut;// 离园
	private TextView inbut;// 入园
	private TextView submitbut;// 提交
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView pull_refresh_grid;
	private InTeacherAdapter mInTeacherAdapter;// 教师适配器
	private OutTeacherAdapter mOutTeacherAdapter;// 教师适配器
	/**
	 * Owned by this activity but handed to both adapters when they are built, so it must be
	 * changed in place (clear/addAll) rather than replaced, or the adapters would keep showing the
	 * old list.
	 */
	private LinkedList<PunchInOutInfo> mListTeacher;// 记录列表集合
	private View biaojiin;
	private View biaojiout;
	/**
	 * Mode flag read by the item click handler, the submit button and the list response: 1 means
	 * arrival, 2 departure. It stays 0 until init has issued the first request. While it is 0 the
	 * submit button sends nothing and item clicks check the departure field.
	 */
	private int punchType = 0;// 标记第一次加载默认是入园，2为离园
	/**
	 * Class id read from the launching intent in init and sent as classid with each list query.
	 */
	private String schoolClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_out_teacher_list);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_in_out_teacher_list, menu);
		return true;
	}

	private void init() {
		// Requires the launching intent to carry a schoolClass extra; calling toString on an
		// absent extra throws.
		schoolClass = getIntent().getStringExtra("schoolClass").toString();

		backbut = (ImageView) findViewById(R.id.backbut);
		submitbut = (TextView) findViewById(R.id.submitbut);
		// mQueue is not declared here, so it comes from LannovikHttpActivity; it must be set
		// before getInOutList or submit adds a request.
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		outbut = (TextView) findViewById(R.id.outbut);
		inbut = (TextView) findViewById(R.id.inbut);
		biaojiout = findViewById(R.id.biaojiout);
		biaojiin = findViewById(R.id.biaojiin);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		pull_refresh_grid = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(mOnrefreshListener);
		mListTeacher = new LinkedList<PunchInOutInfo>();
		// Both adapters wrap the same mListTeacher, so one refill serves both modes and a mode
		// switch only swaps which adapter the grid uses.
		mInTeacherAdapter = new InTeacherAdapter(mListTeacher,
				InOutTeacherListActivity.this);
		mOutTeacherAdapter = new OutTeacherAdapter(mListTeacher,
				InOutTeacherListActivity.this);
		pull_refresh_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// The clicked position is used directly as an index into mListTeacher, the list
				// both adapters were built on.
				PunchInOutInfo tempItem = mListTeacher.get(position);
				ImageView imageView;
				// Only entries not yet punched for the current mode (flag "n") can be toggled:
				// is_punch is checked in arrival mode and is_punchpm otherwise. The tapped cell's
				// icon is updated directly rather than through notifyDataSetChanged.
				if (punchType == 1) {
					if (tempItem.getIs_punch().equals("n")) {
						tempItem.setSelect(!tempItem.isSelect());
						imageView = (ImageView) v
								.findViewById(R.id.Imageviews);
						if (tempItem.isSelect()) {
							imageView.setImageResource(R.drawable.play_pre);
						} else {
							imageView.setImageResource(R.drawable.play_nor);
						}
					}
				} else {
					if (tempItem.getIs_punchpm().equals("n")) {
						tempItem.setSelect(!tempItem.isSelect());
						imageView = (ImageView) v
								.findViewById(R.id.Imageviews);
						if (tempItem.isSelect()) {
							imageView.setImageResource(R.drawable.play_pre);
						} else {
							imageView.setImageResource(R.drawable.play_nor);
						}
					}
				}

			}
		});
		// The request is asynchronous, so punchType is already 1 when its response is handled and
		// the arrival adapter is chosen; without network punchType stays 0.
		if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
			getInOutList();
			punchType = 1;
		} else {
			Toast.makeText(getApplicationContext(), "请检测当前网络！", Toast.LENGTH_LONG)
					.show();
		}
		outbut.setOnClickListener(this);
		inbut.setOnClickListener(this);
		backbut.setOnClickListener(this);
		submitbut.setOnClickListener(this);
	}

	// 监听下拉刷新
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Without network no request listener will close the indicator, so it is closed here.
			if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
				getInOutList();
			} else {
				Toast.makeText(getApplicationContext(), "请检测当前网络！",
						Toast.LENGTH_LONG).show();
				mPullRefreshGridView.onRefreshComplete();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == backbut) {
			finish();
		} else if (v == submitbut) {
			// ids becomes a comma-separated list with a trailing comma; for example, selected ids
			// 7 and 9 give "7,9,". An empty string means nothing was selected.
			if (mListTeacher.size() > 0) {
				String ids = "";
				for (int i = 0; i < mListTeacher.size(); i++) {
					if (mListTeacher.get(i).isSelect()) {
						ids += mListTeacher.get(i).getId() + ",";
					}
				}
				if (ids.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择学生！",
							Toast.LENGTH_LONG).show();
				} else if (NetworkStatus.getNetWorkStatus(getApplicationContext()) > 0) {
					// The mode is passed as a string, "1" for arrival and "2" for departure; with
					// punchType 0 neither branch runs and nothing is sent.
					if (punchType == 1) {
						submit(ids, "1");
					} else if (punchType == 2) {
						submit(ids, "2");
					}

				} else {
					Toast.makeText(getApplicationContext(), "请检测当前网络！",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "请选择学生！",
						Toast.LENGTH_LONG).show();
			}

		} else if (v == outbut) {
			// Entering departure mode clears the select flag only on entries whose arrival flag
			// is_punch is "n"; all other entries keep their flag.
			for (int i = 0; i < mListTeacher.size(); i++) {
				if (mListTeacher.get(i).getIs_punch().equals("n")) {
					mListTeacher.get(i).setSelect(false);
				}
			}
			biaojiin.setVisibility(View.GONE);
			biaojiout.setVisibility(View.VISIBLE);
			punchType = 2;
			// Rebinds the grid to the departure adapter over the same list and closes any open
			// pull indicator.
			pull_refresh_grid.setAdapter(mOutTeacherAdapter);
			mOutTeacherAdapter.notifyDataSetChanged();
			mPullRefreshGridView.onRefreshComplete();
		} else if (v == inbut) {
			// Entering arrival mode clears the select flag only where the departure flag
			// is_punchpm is "n".
			for (int i = 0; i < mListTeacher.size(); i++) {
				if (mListTeacher.get(i).getIs_punchpm().equals("n")) {
					mListTeacher.get(i).setSelect(false);
				}
			}
			biaojiin.setVisibility(View.VISIBLE);
			biaojiout.setVisibility(View.GONE);
			punchType = 1;
			pull_refresh_grid.setAdapter(mInTeacherAdapter);
			mInTeacherAdapter.notifyDataSetChanged();
			mPullRefreshGridView.onRefreshComplete();
		}

	}

	// 根据班级id查找当前日期：在园与离园记录
	public void getInOutList() {
		String serverurl;
		String curDate;
		// The query carries the school id from the application, the class id from the intent and
		// the device's current date formatted year-month-day, so only today's records are
		// requested.
		serverurl = "http://www.campus-service.example/phone/t/rpc/PunchRecordRpc/queryStudentPunch.json";
		serverurl += "?schoolid="
				+ LannovikApplication.getInstance().getSchoolid();
		serverurl += "&classid=" + schoolClass;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date mydate = new Date();
		curDate = sdf.format(mydate);
		serverurl += "&queryDate=" + curDate;
		System.out.println(serverurl);
		// 创建一个JsonObjectRequest请求对象
		JsonObjectRequest jsonRequest = new JsonObjectRequest(serverurl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only a SUCCESS code touches the list; any other code just closes the
							// refresh indicator and keeps the current entries.
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								// The anonymous TypeToken subclass keeps the generic
								// LinkedList<PunchInOutInfo> type for Gson; "object" holds the
								// JSON array as a string.
								Type type = new TypeToken<LinkedList<PunchInOutInfo>>() {
								}.getType();
								LinkedList<PunchInOutInfo> inOutTeachers = gson
										.fromJson(response.getString("object"),
												type);
								if (inOutTeachers != null
										&& inOutTeachers.size() > 0) {
									// Refilled in place so both adapters see the new rows; the
									// grid is then re-bound to the adapter for the current mode.
									mListTeacher.clear();
									mListTeacher.addAll(inOutTeachers);
									if (punchType == 1) {
										pull_refresh_grid
												.setAdapter(mInTeacherAdapter);
										mInTeacherAdapter
												.notifyDataSetChanged();
									} else if (punchType == 2) {
										pull_refresh_grid
												.setAdapter(mOutTeacherAdapter);
										mOutTeacherAdapter
												.notifyDataSetChanged();
									}
									mPullRefreshGridView.onRefreshComplete();
								} else {
									// 空列表：不再显示旧记录
									mListTeacher.clear();
									// Both adapters are notified because either one may be
									// attached to the grid at this point.
									mInTeacherAdapter.notifyDataSetChanged();
									mOutTeacherAdapter.notifyDataSetChanged();
									mPullRefreshGridView.onRefreshComplete();
								}
							} else {
								mPullRefreshGridView.onRefreshComplete();
							}
						} catch (JSONException e) {
							// Also reached when "code" or "object" is missing from the response.
							Toast.makeText(getApplicationContext(), "请求失败！",
									Toast.LENGTH_SHORT).show();
							mPullRefreshGridView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请求失败！",
								Toast.LENGTH_SHORT).show();
						mPullRefreshGridView.onRefreshComplete();
					}
				});
		mQueue.add(jsonRequest);
	}

	// 提交入园、离园记录
	public void submit(String ids, String type) {
		String serverurl;
		// The query string carries the comma-separated ids as str and the mode as type.
		serverurl = "http://www.campus-service.example/phone/t/rpc/PunchRecordRpc/editPunch.json" + "?str=" + ids + "&type=" + type;

		// 创建一个JsonObjectRequest请求对象
		JsonObjectRequest jsonRequest = new JsonObjectRequest(serverurl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Toast.makeText(getApplicationContext(),
										"打卡成功!", Toast.LENGTH_SHORT).show();
								// Reloads the list so newly punched entries show their updated
								// flags and the rows are rebuilt from the server's data.
								getInOutList();
							} else if (response.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE) {
								Toast.makeText(
										getApplicationContext(),
										response.getString("errorMsg") + "!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "连接超时！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请求失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonRequest);
	}

}
