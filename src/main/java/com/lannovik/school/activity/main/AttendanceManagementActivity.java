/*
 * Shows one class's attendance screen with two tabs: a grid of students to sign in for arrival or
 * departure today, and a pull-to-refresh list of leave requests. Each request goes out through
 * addHttpRequest with a request code, and onDataReceived branches on that code to refill
 * mListTeacher or qjsqList and notify the matching adapter. currentInOrOut (1 arrival, 2
 * departure) is shared by the grid click handler, the grid adapter and signSubmit, so which
 * students can be ticked and the type that is submitted follow the mode shown on stateBtn. The
 * leave list is paged through the page field, which is stepped back when a later page comes back
 * empty or fails.
 */
package com.lannovik.school.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.InTeacherAdapter;
import com.lannovik.school.adapter.QjsqListActivityAdapter;
import com.lannovik.school.domain.PunchInOutInfo;
import com.lannovik.school.domain.Qjsq;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshGridView;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/***
 * 入退园管理活动/考勤登记
 */
public class AttendanceManagementActivity extends LannovikHttpActivity implements View.OnClickListener{

	//请求入园离园
	private static final int REQ_CODE_RUYUANLIYUAN = 0;
	
	//请假申请列表
	private static final int REQ_CODE_QINGJIA = 1;

	//提交考勤信息
	private static final int REQ_CODE_SIGN = 2;

	//入园离园标签按钮
	private View inoroutTabLine;
	//请假申请标签按钮
	private View askforleaveTabline;
	//入园离园请假申请容器
	private View bottomLayout;
	/**
	 * stateBtn flips between arrival and departure mode; submitBtn sends the ticked students for
	 * the current mode.
	 */
	private Button stateBtn,submitBtn;

	//默认显示状态:请假
	private int currentTabState = 1;

	/**
	 * Pull-to-refresh list for leave requests; it shows on the leave tab.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Pull-to-refresh grid of students for arrival/departure; it shows on the attendance tab.
	 */
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView gridView;
	/**
	 * Backing list of qjsqListActivityAdapter, changed in place so the adapter sees every update.
	 */
	private List<Qjsq> qjsqList;
	
	private InTeacherAdapter mInTeacherAdapter;
	private QjsqListActivityAdapter qjsqListActivityAdapter;
	/**
	 * Backing list of mInTeacherAdapter; grid positions index straight into it, and each item's
	 * select flag records whether it is ticked.
	 */
	private LinkedList<PunchInOutInfo> mListTeacher;

	private View tabLeft;
	private View tabRight;
	
	private ListView listView;
	
	//默认第一页，入园状态
	private int page = 1;
	/**
	 * 1 is arrival and 2 is departure; it is sent as "type" on submit and decides which punch flag
	 * the grid checks.
	 */
	private int currentInOrOut = 1;
	
	/**
	 * Class id passed in by ClassSelectActivity and sent as "classid" when loading the grid.
	 */
	private String schoolClass;
	
	//返回按钮
	private ImageView backbut;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_management);

		initView();
		// The grid is loaded at once, before any tab is tapped.
		ruyuanliyuanRequsest();
	}

	/***
	 * 初始化界面
	 */
	private void initView() {
		if(getIntent() != null){
			schoolClass = getIntent().getStringExtra("schoolClass").toString();
		}
		
		backbut = (ImageView) findViewById(R.id.backbut);
		backbut.setOnClickListener(this);
		
		inoroutTabLine = findViewById(R.id.atten_inorout_line);
		askforleaveTabline = findViewById(R.id.atten_askforleave_line);
		bottomLayout = findViewById(R.id.att_bottom_layout);

		tabLeft = findViewById(R.id.atten_tab_left);
		tabLeft.setOnClickListener(this);
		tabRight = findViewById(R.id.atten_tab_right);
		tabRight.setOnClickListener(this);

		stateBtn = (Button) findViewById(R.id.att_state);
		stateBtn.setOnClickListener(this);

		submitBtn = (Button) findViewById(R.id.att_submit);
		submitBtn.setOnClickListener(this);

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.ruyuanliyuan_grid);
		mPullToRefreshGridView.setOnRefreshListener(gridOnrefreshListener);
		mListTeacher = new LinkedList<PunchInOutInfo>();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ruyuanliyuan);
		mPullToRefreshListView.setOnRefreshListener(mOnrefreshListener);

		listView = mPullToRefreshListView.getRefreshableView();
		qjsqList = new ArrayList<Qjsq>();
		qjsqListActivityAdapter = new QjsqListActivityAdapter(qjsqList, this,1);
		listView.setAdapter(qjsqListActivityAdapter);

		gridView = mPullToRefreshGridView.getRefreshableView();
		mInTeacherAdapter = new InTeacherAdapter(mListTeacher, this);
		// Keeps the adapter in the same arrival/departure mode as the click handler from the
		// start.
		mInTeacherAdapter.setCurrentState(currentInOrOut);
		gridView.setAdapter(mInTeacherAdapter);
		
		gridView.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position is used directly on mListTeacher because the grid adapter is built
				// over that same list.
				PunchInOutInfo tempItem = mListTeacher.get(position);
				if(currentInOrOut == 1){
					// In arrival mode only students whose is_punch is "n" can be toggled, and taps
					// on students already signed in do nothing. The tapped cell's image is swapped
					// directly, so the adapter is not refreshed.
					if(tempItem.getIs_punch().equals("n")){//未签到
						tempItem.setSelect(!tempItem.isSelect() ? true : false);
						ImageView iv = (ImageView) v.findViewById(R.id.Imageviews);
						if (tempItem.isSelect()) {
							iv.setImageResource(R.drawable.play_pre);
						} else {
							iv.setImageResource(R.drawable.play_nor);
						}
					}
				}else{
					// Departure mode uses the same toggle, but checks is_punchpm.
					if(tempItem.getIs_punchpm().equals("n")){
						tempItem.setSelect(!tempItem.isSelect() ? true : false);
						ImageView iv = (ImageView) v.findViewById(R.id.Imageviews);
						if (tempItem.isSelect()) {
							iv.setImageResource(R.drawable.play_pre);
						} else {
							iv.setImageResource(R.drawable.play_nor);
						}
					}
				}
			
				
			}
			
		});
	}
	
	/***
	 * 改变请假和入园离园列表显示的状态
	 * @param type
	 */
	private void changeTabState(int type) {
		// Type 0 shows the grid and the bottom submit bar; type 1 shows the leave list and hides
		// the bar. Any other value only changes currentTabState.
		currentTabState = type;
		if (type == 0) {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshGridView.setVisibility(View.VISIBLE);
			inoroutTabLine.setVisibility(View.VISIBLE);
			askforleaveTabline.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshGridView.setVisibility(View.GONE);
			askforleaveTabline.setVisibility(View.VISIBLE);
			inoroutTabLine.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	PullToRefreshBase.OnRefreshListener gridOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Pulling the grid always reloads the whole day's list; the grid has no paging.
			ruyuanliyuanRequsest();
			
		}
	};
	
	/***
	 * 请求考勤信息
	 */
	private void ruyuanliyuanRequsest() {
		LannovikHttpRequest request = new LannovikHttpRequest(
				"http://www.kindergarten-app.example/phone/t/rpc/PunchRecordRpc/queryStudentPunch.json",
				REQ_CODE_RUYUANLIYUAN);
		request.setParams(new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			
			{
				// The query uses the school id of the logged-in user, the current class, the
				// device's date as yyyy-MM-dd, and a fixed page "1".
				put("schoolid", LannovikApplication.getInstance().getSchoolid());
				put("classid", schoolClass + "");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				put("queryDate", sdf.format(new Date()));
				put("page", "1");
			}
		});
		addHttpRequest(request);
	}
	
	/***
	 * 请假请求返回成功后刷新请假列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The leave list is reloaded only when the activity started with REQ_CODE_QINGJIA returns
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_QINGJIA) {
				//刷新数据，从第一页起
				page = 1;
				qingjiaListRequest();
			}
		}
	}
	
	/***
	 * 请求请假，数据回调
	 */
	private void qingjiaListRequest() {

		LannovikHttpRequest request = new LannovikHttpRequest(
				"http://www.kindergarten-app.example/phone/t/rpc/AddLeaveRpc/listLeave.json",
				REQ_CODE_QINGJIA);
		request.setParams(new HashMap<String, String>(){
			private static final long serialVersionUID = 1L;
			{
				put("userid", LannovikApplication.getInstance().getUserid());
				put("type",LannovikApplication.getInstance().getRole());
				// page already holds the page being asked for, because the callers set or step it
				// before this call.
				put("page", page + "");
			}
		});
		addHttpRequest(request);
	}
	


	@Override
	public void onDataReceived(String response, int requestCode) {
		if (requestCode == REQ_CODE_RUYUANLIYUAN) {
			Gson gson = new Gson();
			Type type = new TypeToken<LinkedList<PunchInOutInfo>>() {
			}.getType();
			LinkedList<PunchInOutInfo> inOutTeachers = gson.fromJson(response, type);
			// A non-empty reply replaces the whole grid, and the select flags come from the newly
			// parsed objects, so any earlier ticks are dropped.
			if (inOutTeachers!= null && inOutTeachers.size() > 0) {
				mListTeacher.clear();
				mListTeacher.addAll(inOutTeachers);
				// The adapter is reattached and notified the same way in either mode.
				if(currentInOrOut == 1){
					gridView.setAdapter(mInTeacherAdapter);
					mInTeacherAdapter.notifyDataSetChanged();
				}else if(currentInOrOut == 2){
					gridView.setAdapter(mInTeacherAdapter);
					mInTeacherAdapter.notifyDataSetChanged();
				}
			}else{
				//空列表：不再显示旧记录
				mListTeacher.clear();
				mInTeacherAdapter.notifyDataSetChanged();
			}
			// Ends the grid's pull animation whether or not rows arrived.
			mPullToRefreshGridView.onRefreshComplete();

		}else if(requestCode == REQ_CODE_QINGJIA){
			System.out.println("response"+response);
			Type type = new TypeToken<List<Qjsq>>() {
			}.getType();
			List<Qjsq> qjsqs = gson.fromJson(response, type);
			if(qjsqs != null && qjsqs.size() > 0){
				// A later page is appended and page 1 replaces the list. For example, 10 rows on
				// page 2 go after the rows already shown from page 1.
				if(page > 1){
					qjsqList.addAll(qjsqs);
				}else if (page <= 1) {
					qjsqList.clear();
					qjsqList.addAll(qjsqs);
				}
				qjsqListActivityAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}else{
				//空页不算，下次上拉仍请求这一页
				if(page > 1){
					page--;
				}
				mPullToRefreshListView.onRefreshComplete();
			}
		}
		else if (requestCode == REQ_CODE_SIGN) {
			// After a successful submit the grid is reloaded, so the students just signed in show
			// their new punch state and the ticks are cleared.
			Toast.makeText(this, "打卡信息提交成功！", Toast.LENGTH_LONG).show();
			ruyuanliyuanRequsest();
		}
	}

	/***
	 * 请求失败：结束刷新，失败的请假页下次上拉再请求
	 */
	@Override
	public void onErrorReceived(VolleyError error, String url) {
		super.onErrorReceived(error, url);
		// Only a failed leave-list request, found by its URL suffix, rolls page back. Both widgets
		// end their refresh because the error does not say which one was pulling.
		if(url.endsWith("listLeave.json") && page > 1){
			page--;
		}
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshGridView.onRefreshComplete();
	}

	
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
				// Refresh type 1 (pull down) starts again at page 1. Type 2 (pull up) steps page
				// forward before the request, which is why the empty and error paths step it back.
				if(mPullToRefreshListView.getRefreshType() == 1){
					page = 1;
					qingjiaListRequest();
				}else if(mPullToRefreshListView.getRefreshType() == 2){
					page = page + 1;
					qingjiaListRequest();
				}	
		}
	};


	/**
	 * 处理标签切换、入园/离园切换、提交和返回的点击
	 */
	@Override
	public void onClick(View v) {
		if (v == tabLeft) {
			changeTabState(0);
			listView.setAdapter(mInTeacherAdapter);
			mInTeacherAdapter.setCurrentState(currentInOrOut);
			ruyuanliyuanRequsest();
		} else if (v == tabRight) {
			changeTabState(1);
			// Switching to the leave tab always starts from page 1.
			page = 1;
			listView.setAdapter(qjsqListActivityAdapter);
			qingjiaListRequest();
		}else if(v == stateBtn) {
			// Toggles between 1 and 2 and relabels the button. The grid is then reloaded so it
			// carries the punch flags for the new mode.
			if (currentInOrOut == 1) {
				currentInOrOut = 2;
				stateBtn.setText("离园");
			}else{
				currentInOrOut = 1;
				stateBtn.setText("入园");
			}
		mInTeacherAdapter.setCurrentState(currentInOrOut);
		ruyuanliyuanRequsest();
		}else if(v == submitBtn) {
			signSubmit();
		}else if(v == backbut){
			finish();
		}
	}

	/***
	 * 提交选中学生的打卡信息
	 */
	private void signSubmit() {
		StringBuilder sb = new StringBuilder();
		// Builds a comma-separated id list with a trailing comma; for example, ticked ids 5 and 9
		// give "5,9,".
		for (int i = 0; i < mListTeacher.size(); i++) {
			if (mListTeacher.get(i).isSelect()) {
				sb.append(mListTeacher.get(i).getId()+",");
			}
		}
		LannovikHttpRequest request = new LannovikHttpRequest(
				"http://www.kindergarten-app.example/phone/t/rpc/PunchRecordRpc/editPunch.json",
				REQ_CODE_SIGN);
		request.setParams(new HashMap<String, String>(){
			private static final long serialVersionUID = 1L;
		
			{
			put("type", currentInOrOut+"");
			put("str", sb.toString());
		}});
		// If nothing is ticked, a toast is shown and no request is sent.
		if(TextUtils.isEmpty(sb.toString())){
			Toast.makeText(this, "请选择要签到的学生！", Toast.LENGTH_LONG).show();
		}else{
			addHttpRequest(request);
		}	
		
	}
}
