/*
 * Shows a pull-to-refresh feed of posts in one of four feed types, chosen from a popup under the
 * title. currentPosition selects both the title in STRS and the request code in REQ_TYPE, so the
 * two arrays must stay index-aligned. getQuanListRequest either replaces msgList or appends to it
 * depending on page, and the adapter, which holds the same list, is notified after each change. A
 * broadcast receiver patches new comments and replies into cached posts in place, and reloads the
 * first page when a post has been committed. A post just written in QuanAddActivity is shown at
 * once at the top, built from local image paths, until that reload.
 */
package com.lannovik.school.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.quan.QuanAddActivity;
import com.lannovik.school.adapter.QuanMessageAdapter;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.domain.LoopComment;
import com.lannovik.school.domain.MsgContent;
import com.lannovik.school.util.BkLog;
import com.lannovik.school.util.Constant;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子
 */
@SuppressLint("NewApi")
public class QuanFragment extends Fragment implements View.OnClickListener{

	//S:园区动态, C:班级动态, M:我的动态, W:与我相关
	private static final String[] REQ_TYPE = {"S","C","W","M"};
	
	/**
	 * Header and popup labels, index-aligned with REQ_TYPE; the popup's item position is used
	 * directly as an index into both arrays.
	 */
	private static final String[] STRS = {"  园区动态",
			"  班级动态",
			"  与我相关",
			"  我的动态"};
	private RequestQueue mQueue;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private Activity activity;
	private QuanMessageAdapter pullAdapter;
	/**
	 * Owned here and passed to QuanMessageAdapter by reference, so every change must be followed
	 * by notifyDataSetChanged on the UI thread.
	 */
	private LinkedList<MsgContent> msgList;
	private int page = 1;//查找的页数（从1开始），注意是刷新时用的
	private int pagesize = 10;//每页显示的 消息条数
	private TextView uploading;
	private ListPopupWindow popupWindow;
	private TextView titleSelect;
	private View titleBox;
	private ImageView qAddBtn;
	private int currentPosition = 0;//记录当前选择的动态类型
    private BroadcastReceiver commentNotifyReceiver = new BroadcastReceiver() {  
		@Override
		public void onReceive(Context context, Intent data) {
			if("com.lannovik.comment.notify".equals(data.getAction())){
				// Only broadcasts with isok "ok" change data; position indexes msgList, and a
				// missing position extra (-1) skips the data change but still notifies the
				// adapter.
				String isok = data.getStringExtra("isok");
				if("ok".equals(isok)){
					String type = data.getStringExtra("type");
					int position = data.getIntExtra("position", -1);
					if("TYPE_COMMENT".equals(type)){
						Comment cmt = (Comment) data.getSerializableExtra("msg");
						if(position>-1){
							MsgContent msg = msgList.get(position);
							if(msg.getComments() == null){//还没有评论
								msg.setComments(new ArrayList<Comment>());
							}
							msg.getComments().add(cmt);
						}
					}else if("TYPE_REPLY".equals(type)){
						LoopComment cmt = (LoopComment) data.getSerializableExtra("loopComment");
						if(position>-1){
							MsgContent msg = msgList.get(position);
							List<Comment> comments = msg.getComments();
							// The reply is attached to every top-level comment whose id equals the
							// reply's quoteId, creating that comment's reply list when it has
							// none.
							for(Comment comment:comments){
								if(comment.getId().longValue() == cmt.getQuoteId()){
									List<LoopComment> loopcomments = comment.getLoopComments();
									if(loopcomments == null){
										loopcomments = new ArrayList<LoopComment>();
										loopcomments.add(cmt);
										comment.setLoopComments(loopcomments);
									}else{
										loopcomments.add(cmt);
									}
								}
							}
						}
					}
					// The adapter is told which row changed; the value can be -1 when no position
					// was sent.
					pullAdapter.setRefreshPosition(position);
					pullAdapter.notifyDataSetChanged();
				}
			}else if("com.lannovik.commit.notify".equals(data.getAction())){
				// Reloading page one brings in the server copy of the new post in place of the
				// local one added in onActivityResult, and restores the add button hidden there.
				page = 1;//新发的在第一页
				getQuanListRequest(REQ_TYPE[currentPosition]);
				qAddBtn.setVisibility(View.VISIBLE);
				uploading.setVisibility(View.GONE);
			}
		}
    }; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yeq, null);
	}
	/**
	 * 泡泡对话框
	 * @param view
	 */
	public void showPopWindowDialog(View view){
		// The popup and its item listener are built once and reused; anchor, background, width and
		// offsets are set again on every show.
		if(popupWindow == null){
			popupWindow = new ListPopupWindow(activity);
			
			popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Clearing before the request keeps the previous type's posts off screen while
					// the new ones load.
					msgList.clear();//直接清空
					pullAdapter.notifyDataSetChanged();
					titleSelect.setText(STRS[position]);//设置显示
					currentPosition = position;//记录当前状态
					getQuanListRequest(REQ_TYPE[currentPosition]);//去请求
					popupWindow.dismiss();//消失这个泡泡
				}
			});
			popupWindow.setAdapter(new ArrayAdapter<String>(activity,R.layout.quan_item_textview,STRS));
		}
		
		//设置菜单显示的位置
		popupWindow.setAnchorView(view);
		//设置背景
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.xiala));
		popupWindow.setWidth(DensityUtil.dip2px(activity, 170));//设置宽度
		popupWindow.setVerticalOffset(DensityUtil.dip2px(activity, 2));//设置垂直偏移量
        // Centres the popup under the title: a 400px-wide anchor and a 340px popup give an offset
        // of (400-340)/2 = 30px.
        popupWindow.setHorizontalOffset((view.getWidth()-popupWindow.getWidth())/2);//设置横向偏移量
		popupWindow.show();

	}
	
	@Override
	public void onAttach(Activity activity) {
		// Saved before super so init and the popup can use it once the activity is created.
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Queue and views are set up before the first request, because its callbacks use
		// pullAdapter and mPullRefreshListView.
		mQueue = LannovikApplication.getInstance().getRequestQueue();//开启VOLLEY请求队列
		init();//初始化各控件
		
		currentPosition = 0;//默认为园区动态
		titleSelect.setText(STRS[currentPosition]);
		getQuanListRequest(REQ_TYPE[currentPosition]);//进入则请求园区动态的数据
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lannovik.comment.notify");
		intentFilter.addAction("com.lannovik.commit.notify");
		// getActivity returns the same activity saved in onAttach, which onDestroy uses to
		// unregister.
		getActivity().registerReceiver(commentNotifyReceiver,intentFilter);
	}
	
	@Override
	public void onDestroy() {
		activity.unregisterReceiver(commentNotifyReceiver);
		super.onDestroy();
	}
	
	/**
	 * 初始化各组件
	 */
	private void init(){
		// Views are looked up through the activity, so init only works once the fragment view has
		// been added to it.
		titleBox = activity.findViewById(R.id.yeq_title_box);
		titleSelect = (TextView) activity.findViewById(R.id.title_select);
		titleSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showPopWindowDialog(view);
			}
		});
		qAddBtn = (ImageView) activity.findViewById(R.id.q_btn_add);
		qAddBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(activity, QuanAddActivity.class), 0);
			}
		});
		uploading = (TextView) activity.findViewById(R.id.q_tv_uploading);
		mPullRefreshListView  = (PullToRefreshListView) activity.findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();
		msgList = new LinkedList<MsgContent>();
		pullAdapter = new QuanMessageAdapter(msgList, activity);
		mListView.setAdapter(pullAdapter);
		//设置父类listview没有监听事件，可以使原来item子布局的图片的点击事件有效
		mListView.setItemsCanFocus(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int nResultCode, Intent data) {
		super.onActivityResult(requestCode, nResultCode, data);
		// Request code 0 matches the startActivityForResult call from the add button.
		if(nResultCode == Activity.RESULT_OK && requestCode == 0 ){
			uploading.setVisibility(View.VISIBLE);
			qAddBtn.setVisibility(View.GONE);
			
			ArrayList<String> photos = data.getStringArrayListExtra("photos");
			String content = data.getStringExtra("content");
			// A null photo list gives an empty array, so the post is not marked as having local
			// images.
			String[] paths = new String[photos == null ? 0 : photos.size()];
			if(photos != null){
				for(int i = 0; i < photos.size();i++){
					paths[i] = photos.get(i);
				}
			}
			MsgContent msg = new MsgContent();
			//是否有本地图片，如有长度必大于0
			if(paths != null && paths.length > 0){
				msg.setFileIsLoc(true);//加入本地路径的key标志
				msg.setLocImgs(paths);
			}
			msg.setMsgContent(content);
			// The send time uses epoch milliseconds as a string, the same form the request sends
			// as its time cursor.
			msg.setSendDatetime(String.valueOf(System.currentTimeMillis()));
			msg.setSendName(LannovikApplication.getInstance().getCurrentUserNick());
			msg.setUserKey(LannovikApplication.getInstance().getHeadkey());
			// Inserted at the head so it appears on top until the commit broadcast reloads page
			// one.
			msgList.add(0, msg);//直接设置进去
			pullAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * GET请求服务器获取当前所选类型的动态数据
	 */
	private void getQuanListRequest(String type){
		
		String schoolid = LannovikApplication.getInstance().getSchoolid();
		String userid = LannovikApplication.getInstance().getUserid();
		String role = LannovikApplication.getInstance().getRole();
		// For a refresh the cursor is 3000 ms past the device clock; for later pages it is the
		// last cached post's send time, while the page parameter stays 1, so paging follows the
		// time cursor.
		String lasttime = System.currentTimeMillis()+3000+"";//最后一条的时间点
		if(page > 1 && msgList.size()>0){
			lasttime = msgList.get(msgList.size()-1).getSendDatetime();//更新时间点为 最后一条消息的去请求
		}
		
		String url ="http://api.example/phone/rpc/InfantLoopRpc/queryLoop.json?reqtype="+REQ_TYPE[currentPosition]+"&schoolId="+schoolid
					+"&userid="+userid+"&type="+role+"&page="+1+"&pagesize="+pagesize+"&sendDatetime="+lasttime;
		BkLog.url(url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (Constant.CODE.SUCCESS==code) {
								Gson gson = new Gson();
								//以下泛型获得集合
								Type type = new TypeToken<List<MsgContent>>(){}.getType();
								
								List<MsgContent> messages = gson.fromJson(response.getString("object"),type);
								for(MsgContent msgContent:messages){
									// Server posts are marked as not local, which distinguishes
									// them from the locally built post added after
									// QuanAddActivity.
									msgContent.setFileIsLoc(false);
								}
								// Page 2 or higher appends below the cached posts; page 1 replaces
								// them all.
								if(page > 1){//加载更多
									msgList.addAll(messages);
								}else if (page <= 1){//刷新第一页
									msgList.clear();
									msgList.addAll(messages);
								}
								pullAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "JSON数据解析出错！", Toast.LENGTH_LONG).show();
						}
						// Called after success, a non-success code and a parse error alike, and in
						// the error listener too, so the pull indicator always stops.
						mPullRefreshListView.onRefreshComplete();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, "请求失败！", Toast.LENGTH_LONG).show();
						mPullRefreshListView.onRefreshComplete();
					}
				});
		mQueue.add(jsonObjectRequest);
	}
	
	@Override
	public void onClick(View view) {
	}
	
	/**
	 * Refresh type 1 resets to page 1 and type 2 moves to the next page; any other type changes
	 * nothing and sends no request.
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// 1: 下拉刷新, 2: 上拉加载更多
			if(mPullRefreshListView.getRefreshType() == 1){
				page = 1;
				getQuanListRequest(REQ_TYPE[currentPosition]);
			}else if(mPullRefreshListView.getRefreshType() == 2){
				page += 1;
				getQuanListRequest(REQ_TYPE[currentPosition]);
			}
		}
	};
	
    /** 
     * 隐藏软键盘
     */
    public void KeyBoardCancle(){
        // peekDecorView returns null while the window has no decor view yet, in which case nothing
        // is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
