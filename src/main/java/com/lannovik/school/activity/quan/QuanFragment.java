/*
 * Shows a paged feed of school posts in a pull-to-refresh list. A popup under the title switches
 * between the park view and the user's own posts. getQuanMessageListRequest builds each list
 * request from the user's role and the selected type and passes it to addHttpRequest. Replies
 * return in onDataReceived, where handleResponse parses the JSON into QuanMessage objects and
 * either replaces or extends msgList, depending on page. The popup, the refresh listener and the
 * broadcast receiver all share page, currentPosition and msgList, and the views exist only after
 * init has run in onActivityCreated.
 */
package com.lannovik.school.activity.quan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpFragment;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.util.BitmapUtils;
import com.lannovik.school.util.SystemSettings;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 朋友圈主页
 */
public class QuanFragment extends LannovikHttpFragment implements View.OnClickListener {

	/**
	 * Request codes tag each HTTP request so onDataReceived can tell the replies apart. The six
	 * list codes differ by role and by view, and REQ_SEND_MESSAGE also serves as the activity
	 * request code when composing a post.
	 */
	public static final int REQ_PARK_MSGLIST_STUDENT = 0;
	public static final int REQ_CLASSS_MSGLIST_STUDENT = 1;
	public static final int REQ_MY_MSGLIST_STUDENT = 2;
	public static final int REQ_PARK_MSGLIST_TEACHER = 3;
	public static final int REQ_CLASSS_MSGLIST_TEACHER = 4;
	public static final int REQ_MY_MSGLIST_TEACHER = 5;
	public static final int REQ_SEND_MESSAGE = 6;
	public static final int REQ_SEND_COMMENT = 7;

	/**
	 * REQ_TYPE and TITLES are parallel arrays indexed by currentPosition and by the popup row, so
	 * both must keep the same length and order.
	 */
	private static final String[] REQ_TYPE = new String[] { "S", "M" };
	private static final String[] TITLES = new String[] { "  园区动态", "  我的动态" };

	/**
	 * Made visible when msgList is still empty after a reply. Its click goes to onClick, whose
	 * body is empty.
	 */
	private ImageView nodata;
	private TextView loadingText;
	private TextView titleSelect;
	private ImageView qAddBtn;
	private TextView uploading;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	/**
	 * Backing list shared with QuanMessageAdapter. init creates it once and it is then changed in
	 * place, so the adapter keeps seeing the same object.
	 */
	private LinkedList<QuanMessage> msgList;
	private QuanMessageAdapter quanMessageAdapter;

	private int page = 1; // 下拉刷新使用，默认为第一页
	private ListPopupWindow popupWindow;
	/**
	 * Index into REQ_TYPE and TITLES for the selected view; 0 is the park view.
	 */
	private int currentPosition = 0;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_quan, null);
	}

	public void showPopWindowDialog(View v) {
		// The popup, its row listener and its adapter are built on the first show and reused. Only
		// the anchor and the geometry are set again on each call.
		if (popupWindow == null) {
			popupWindow = new ListPopupWindow(activity);
			popupWindow.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Old items are cleared before the new category is requested, so items from
					// two categories never mix. The list is told at once, so it shows no stale row.
					msgList.clear();
					quanMessageAdapter.notifyDataSetChanged();
					titleSelect.setText(TITLES[position]);
					currentPosition = position;
					getQuanMessageListRequest(REQ_TYPE[currentPosition]);
					popupWindow.dismiss();
				}
			});
			popupWindow.setAdapter(new ArrayAdapter<String>(activity, R.layout.quan_item_textview, TITLES));
		}
		popupWindow.setAnchorView(v);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.quan_xiala_background));
		popupWindow.setWidth(DensityUtil.dip2px(activity, 170));
		popupWindow.setVerticalOffset(DensityUtil.dip2px(activity, 2));
		// Centres the popup under its anchor. For example, an anchor 400 px wide and a 170 dp
		// popup at density 2 (340 px) give an offset of (400 - 340) / 2 = 30.
		popupWindow.setHorizontalOffset((v.getWidth() - popupWindow.getWidth()) / 2);
		popupWindow.show();
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for init, the popup and onDestroy, which all reach the activity through this field.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// Each time the activity is created, the fragment starts on the park view. The loading
		// text stays visible until onDataReceived or onErrorReceived hides it.
		currentPosition = 0;
		titleSelect.setText(TITLES[currentPosition]);
		getQuanMessageListRequest(REQ_TYPE[currentPosition]);
		loadingText.setVisibility(View.VISIBLE);

		/* 注册通知 */
		IntentFilter intentFilter = new IntentFilter();
		// Both actions are delivered, but the receiver acts only on the commit action.
		intentFilter.addAction("com.lannovik.comment.notify");
		intentFilter.addAction("com.lannovik.commit.notify");
		getActivity().registerReceiver(commentNotifyReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onActivityCreated, using the activity saved in
		// onAttach.
		activity.unregisterReceiver(commentNotifyReceiver);
		super.onDestroy();
	}

	private void init() {

		nodata = (ImageView) activity.findViewById(R.id.nodata);
		nodata.setOnClickListener(this);

		loadingText = (TextView) activity.findViewById(R.id.loading_text);
		// 动态列表标题部分
		titleSelect = (TextView) activity.findViewById(R.id.title_select);
		titleSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindowDialog(v);
			}
		});

		qAddBtn = (ImageView) activity.findViewById(R.id.q_btn_add);
		qAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addIntent = new Intent(activity, QuanAddActivity.class);

				startActivityForResult(addIntent, REQ_SEND_MESSAGE);
			}
		});

		uploading = (TextView) activity.findViewById(R.id.q_tv_uploading);
		/* 下拉刷新部分 */
		mPullRefreshListView = (PullToRefreshListView) activity.findViewById(R.id.pullrefresh);

		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		listView = mPullRefreshListView.getRefreshableView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The -1 shift maps list row 1 to msgList index 0, so the row at position 0 has no
				// message behind it.
				QuanMessage msg = msgList.get(position - 1);
				Intent intent = new Intent(activity, CommentListActivity.class);
				// The message travels to the comment screen as an intent extra, so QuanMessage
				// must be a type putExtra accepts.
				intent.putExtra("msg", msg);

				startActivity(intent);
			}
		});

		msgList = new LinkedList<QuanMessage>();

		quanMessageAdapter = new QuanMessageAdapter(msgList, activity);
		mPullRefreshListView.setAdapter(quanMessageAdapter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 解析response
	 * 
	 * @param response
	 */
	private void handleResponse(String response) {
		List<QuanMessage> list = null;
		// An empty or null reply leaves msgList untouched. The nodata icon is still updated and
		// the refresh indicator is still stopped.
		if (!TextUtils.isEmpty(response)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<QuanMessage>>() {
			}.getType();
			list = gson.fromJson(response, type);
			for (QuanMessage m : list) {
				// Marks server items as remote, unlike the local item that newLocMessage inserts
				// with fileIsLoc set to true.
				m.setFileIsLoc(false);
			}

			// Page 1 replaces the list and later pages extend it. For example, a pull-down sets
			// page to 1 and the reply replaces all rows, while a pull-up sets page to 2 and the
			// reply is added after the existing rows.
			if (page > 1) {
				msgList.addAll(list);
			} else if (page <= 1) {
				msgList.clear();
				msgList.addAll(list);
			}
		}
		if (msgList != null && msgList.size() > 0) {
			nodata.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.VISIBLE);
		}

		quanMessageAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onDataReceived(String response, int requestCode) {

		super.onDataReceived(response, requestCode);
		loadingText.setVisibility(View.GONE);
		// All six list codes go through handleResponse. Any other code only hides the loading
		// text.
		switch (requestCode) {
		case REQ_PARK_MSGLIST_TEACHER:
			handleResponse(response);
			break;
		case REQ_CLASSS_MSGLIST_TEACHER:
			handleResponse(response);
			break;
		case REQ_MY_MSGLIST_TEACHER:
			handleResponse(response);
			break;
		case REQ_PARK_MSGLIST_STUDENT:
			handleResponse(response);
			break;
		case REQ_CLASSS_MSGLIST_STUDENT:
			handleResponse(response);
			break;
		case REQ_MY_MSGLIST_STUDENT:
			handleResponse(response);
			break;

		}
	}

	@Override
	public void onErrorReceived(VolleyError error, String url) {
		super.onErrorReceived(error, url);
		// No response will come: the loading text and a pull's indicator end here.
		loadingText.setVisibility(View.GONE);
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Set by newLocMessage and cleared by the commit broadcast. While it is true, refresh gestures
	 * send no request.
	 */
	private boolean isUploading = false;

	/** 刷新消息列表 */
	private BroadcastReceiver commentNotifyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if ("com.lannovik.commit.notify".equals(arg1.getAction())) {// 新添加状态信息
				page = 1; // the new post is on the first page
				getQuanMessageListRequest(REQ_TYPE[currentPosition]);
				// Ends the uploading state that newLocMessage started, so refresh gestures work
				// again.
				uploading.setVisibility(View.GONE);
				isUploading = false;
				
				// Temporary files are deleted on a separate thread after a 3000 ms sleep. An
				// interruption or any other failure is only printed.
				new Thread() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							BitmapUtils.deletefiles(SystemSettings.getLannovikTempPath());
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.start();
				
			}
		}
	};

	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (!isUploading) {
				// Type 1 reloads from page 1 and type 2 asks for the next page. Only these two
				// values send a request.
				if (mPullRefreshListView.getRefreshType() == 1) {
					page = 1;
					getQuanMessageListRequest(REQ_TYPE[currentPosition]);

				} else if (mPullRefreshListView.getRefreshType() == 2) {
					page++;
					getQuanMessageListRequest(REQ_TYPE[currentPosition]);
				}

			} else {
				// During an upload the gesture is ended at once, so page keeps its value.
				mPullRefreshListView.onRefreshComplete();
			}

		}
	};

	@Override
	public void onClick(View v) {
	}

	/** 请求朋友圈消息列表 */
	private void getQuanMessageListRequest(String type) {
		String role = LannovikApplication.getInstance().getRole();
		// Paging is by timestamp. On page 1, or with an empty list, the current time plus 3000 ms
		// is sent. On later pages the sendDatetime of the last item is sent; for example, page 2
		// with 20 items sends the timestamp of index 19.
		String lasttime = System.currentTimeMillis() + 3000 + "";
		if (page > 1 && msgList.size() > 0) {
			lasttime = msgList.get(msgList.size() - 1).getSendDatetime();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", LannovikApplication.getInstance().getUserid());
		params.put("type", role);// 加上身份
		params.put("sendDatetime", lasttime);// 分页用的时间戳

		// The branches choose a URL and a request code from the type and the role. A role other
		// than "T" or "P", or an unknown type, sends no request at all.
		if ("S".equals(type) && "T".equals(role)) {// 教师查看园区
			LannovikHttpRequest request = new LannovikHttpRequest();
			request.setUrl("http://www.school-app.example/phone/teacher/rpc/ShareListRpc/queryParkShare.json");
			request.setRequestCode(REQ_PARK_MSGLIST_TEACHER);
			request.setParams(params);
			addHttpRequest(request);

		} else if ("C".equals(type) && "T".equals(role)) {// 教师查看班级
			LannovikHttpRequest request = new LannovikHttpRequest();
			request.setUrl("http://www.school-app.example/phone/teacher/rpc/ShareListRpc/queryClassShare.json");
			request.setRequestCode(REQ_CLASSS_MSGLIST_TEACHER);
			request.setParams(params);
			addHttpRequest(request);

		} else if ("M".equals(type) && "T".equals(role)) {// 教师查看自己
			LannovikHttpRequest request = new LannovikHttpRequest();
			request.setUrl("http://www.school-app.example/phone/teacher/rpc/ShareListRpc/myShare.json");
			request.setRequestCode(REQ_MY_MSGLIST_TEACHER);
			request.setParams(params);
			addHttpRequest(request);

		} else if ("S".equals(type) && "P".equals(role)) {// 家长查看园区
			LannovikHttpRequest request = new LannovikHttpRequest();
			request.setUrl("http://www.school-app.example/phone/student/rpc/ShareListRpc/queryParkShare.json");
			request.setRequestCode(REQ_PARK_MSGLIST_STUDENT);
			request.setParams(params);
			addHttpRequest(request);

		} else if ("C".equals(type) && "P".equals(role)) {// 家长查看自己班级
			LannovikHttpRequest request = new LannovikHttpRequest();
			request.setUrl("http://www.school-app.example/phone/student/rpc/ShareListRpc/queryClassShare.json");
			request.setRequestCode(REQ_CLASSS_MSGLIST_STUDENT);
			request.setParams(params);
			addHttpRequest(request);

		} else if ("M".equals(type) && "P".equals(role)) {// 家长查看自己
			LannovikHttpRequest request = new LannovikHttpRequest();
			request.setUrl("http://www.school-app.example/phone/student/rpc/ShareListRpc/myShare.json");
			request.setRequestCode(REQ_MY_MSGLIST_STUDENT);
			request.setParams(params);
			addHttpRequest(request);
		}

	}

	public void newLocMessage(int requestCode, int resultCode, Intent data) {
		// Inserts a local item at the top as soon as a post is composed and marks the upload as
		// running until the commit broadcast arrives. data must not be null, since it is read
		// without a check.
		isUploading = true;
		uploading.setVisibility(View.VISIBLE);
		ArrayList<String> photos = data.getStringArrayListExtra("photos");
		String content = data.getStringExtra("content");
		// Copies the photo list into an array. A missing list gives a zero-length array, and then
		// no local images are set on the message.
		String[] paths = new String[photos != null ? photos.size() : 0];
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				paths[i] = photos.get(i);
			}
		}
		QuanMessage msg = new QuanMessage();
		if (paths != null && paths.length > 0) {
			msg.setFileIsLoc(true);
			msg.setLocImgs(paths);
		}
		msg.setMsgContent(content);
		// Milliseconds since the epoch as a string, the same form used for the paging timestamp.
		msg.setSendDatetime(String.valueOf(System.currentTimeMillis()));
		msg.setSendName(LannovikApplication.getInstance().getCurrentUserNick());
		msg.setUserKey(LannovikApplication.getInstance().getHeadkey());
		msgList.add(0, msg);
		quanMessageAdapter.notifyDataSetChanged();
		// Stops any pull indicator that is running, since the list was just changed by hand.
		mPullRefreshListView.onRefreshComplete();
	}

	public void refreshCommentView(int requestCode, int resultCode, Intent data) {
		System.out.println("++++++++ refreshCommentView ++++++++++");
		// Reloads the current view with whatever page is current. On page 1 the reply replaces the
		// list, and on later pages handleResponse appends it.
		getQuanMessageListRequest(REQ_TYPE[currentPosition]);
	}

}
