package com.lannovik.school.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.InOutStudentAdapter;
import com.lannovik.school.adapter.QjsqListActivityAdapter;
import com.lannovik.school.domain.InOutSchool;
import com.lannovik.school.domain.Qjsq;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows two tabs over one pull-to-refresh list: in/out-of-school punch records (tab 0) and leave
 * requests (tab 1). Both tabs share one page counter, which a tab switch resets to page 1.
 */
public class SafetyManagementActivity extends LannovikHttpActivity implements View.OnClickListener {

	private View tabLeft;
	private View tabRight;
	private ImageView backbut;
	private View inoroutTabLine;
	private View askforleaveTabline;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private LinkedList<InOutSchool> inOutSchoolList;
	private InOutStudentAdapter inOutStudentAdapter;
	private View topHeaderView;

	private static final int REQ_CODE_RUYUANLIYUAN = 0;
	private static final int REQ_CODE_QINGJIA = 1;

	private QjsqListActivityAdapter qjsqListActivityAdapter;
	private List<Qjsq> qjsqList;

	/**
	 * 0 means the in/out tab and 1 means the leave tab. The refresh listener uses it to decide
	 * which request to repeat.
	 */
	private int currentTabState = 0;

	private int page = 1;
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 1: pull down to refresh, 2: pull up to load more
			if (mPullRefreshListView.getRefreshType() == 1) {
				// A pull-down restarts at page 1, so onDataReceived clears the list before adding
				// the results.
				page = 1;
				if(currentTabState == 0){
					ruyuanliyuanRequsest();
				}else {
					qingjiaListRequest();
				}
			} else if (mPullRefreshListView.getRefreshType() == 2) {
				// Pull-up asks for the next page. The counter goes back when that page comes back
				// empty or fails, so a further pull-up asks for it again.
				page++;
				if(currentTabState == 0){
					ruyuanliyuanRequsest();
				}else {
					qingjiaListRequest();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety_management);

		initView();
		ruyuanliyuanRequsest();
	}

	private void initView() {
		backbut = (ImageView) findViewById(R.id.backbut);
		backbut.setOnClickListener(this);
		inoroutTabLine = findViewById(R.id.atten_inorout_line);
		askforleaveTabline = findViewById(R.id.atten_askforleave_line);

		tabLeft = findViewById(R.id.atten_tab_left);
		tabLeft.setOnClickListener(this);
		tabRight = findViewById(R.id.atten_tab_right);
		tabRight.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ruyuanliyuan);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		listView = mPullRefreshListView.getRefreshableView();

		inOutSchoolList = new LinkedList<InOutSchool>();
		inOutStudentAdapter = new InOutStudentAdapter(inOutSchoolList, this);
		listView.setAdapter(inOutStudentAdapter);
		
		// The header is inflated once and reused. topviewIsload tracks whether it is attached, so
		// it is never added twice.
		topHeaderView = LayoutInflater.from(this).inflate(R.layout.qingjia_item_top, null);

		qjsqList = new ArrayList<Qjsq>();
		// The leave adapter is built here but not attached to the list until the right tab is
		// clicked.
		qjsqListActivityAdapter = new QjsqListActivityAdapter(qjsqList,this,0);
	}

	private void changeTabState(int index) {
		currentTabState = index;
		if (index == 0) {
			inoroutTabLine.setVisibility(View.VISIBLE);
			askforleaveTabline.setVisibility(View.GONE);
		} else if (index == 1) {
			askforleaveTabline.setVisibility(View.VISIBLE);
			inoroutTabLine.setVisibility(View.GONE);
		}
	}

	private void ruyuanliyuanRequsest() {
		LannovikHttpRequest request = new LannovikHttpRequest("http://www.campus-service.example/phone/p/rpc/PunchRecordRpc/queryStudentPunchRecord.json", REQ_CODE_RUYUANLIYUAN);
		HashMap<String, String> params = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("schoolid", LannovikApplication.getInstance().getSchoolid());
				put("userid", LannovikApplication.getInstance().getUserid());
				put("type", LannovikApplication.getInstance().getRole());
				put("page", page + "");
			}
		};
		request.setParams(params);
		addHttpRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the add-leave screen returns RESULT_OK. It starts again at page
		// 1, where the new request is, and replaces the list.
		if(resultCode == RESULT_OK&&requestCode==REQ_CODE_QINGJIA){
			page = 1;
			qingjiaListRequest();
		}
	}
	
	private void qingjiaListRequest() {
		String urlStr = "http://www.campus-service.example/phone/t/rpc/AddLeaveRpc/listLeave.json";
		LannovikHttpRequest request = new LannovikHttpRequest(urlStr,REQ_CODE_QINGJIA);
		HashMap<String, String> params = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("userid", LannovikApplication.getInstance().getUserid());
				put("type", LannovikApplication.getInstance().getRole());
				put("page", page + "");
			}
		};
		request.setParams(params);
		addHttpRequest(request);
	}

	@Override
	public void onDataReceived(String content, int reqCode) {
		// Both response branches follow the same rule. A page above 1 appends. Page 1 replaces the
		// list. An empty or null result leaves the list untouched, takes the page counter back
		// from a page above 1, and still ends the refresh spinner.
		if(reqCode==REQ_CODE_RUYUANLIYUAN){
			Type listType = new TypeToken<LinkedList<InOutSchool>>(){}.getType();
			LinkedList<InOutSchool> newInOutSchools = gson.fromJson(content, listType);
			
			if(newInOutSchools!=null && newInOutSchools.size()>0){
				if(page>1){
					inOutSchoolList.addAll(newInOutSchools);
				}else if(page<=1){
					inOutSchoolList.clear();
					inOutSchoolList.addAll(newInOutSchools);
				}
				inOutStudentAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else {
				if(page>1){
					page--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}else if(reqCode==REQ_CODE_QINGJIA){
			Type listType = new TypeToken<List<Qjsq>>(){}.getType();
			List<Qjsq> qjsqs = gson.fromJson(content, listType);
			if(qjsqs!=null && qjsqs.size()>0){
				if(page>1){
					qjsqList.addAll(qjsqs);
				}else if(page<=1){
					qjsqList.clear();
					qjsqList.addAll(qjsqs);
				}
				qjsqListActivityAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else {
				if(page>1){
					page--;
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}
	
	@Override
	public void onErrorReceived(VolleyError error, String url) {
		super.onErrorReceived(error, url);
		// A failed page above 1 (a pull-up) is asked for again by the next pull-up.
		if(page>1){
			page--;
		}
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * This is true while topHeaderView is attached to listView. It keeps addHeaderView and
	 * removeHeaderView paired.
	 */
	private boolean topviewIsload = false;
	
	@Override
	public void onClick(View v) {
		if (v == tabLeft) {
			changeTabState(0);
			page = 1;
			if(topviewIsload){
				// The header is removed before the adapter is swapped, so the in/out list shows
				// without the "add leave" row.
				listView.removeHeaderView(topHeaderView);
				topviewIsload = false;
			}
			listView.setAdapter(inOutStudentAdapter);
			ruyuanliyuanRequsest();
		} else if (v == tabRight) {
			changeTabState(1);
			page = 1;
			if(!topviewIsload){
				// The list already has an adapter. ListView before 4.4 takes a header after
				// setAdapter only because the refresh header made that adapter a
				// HeaderViewListAdapter.
				listView.addHeaderView(topHeaderView);
				topHeaderView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The result comes back in onActivityResult with REQ_CODE_QINGJIA, which
						// reloads the leave list.
						startActivityForResult(new Intent(SafetyManagementActivity.this, AddQjsqActivity.class), REQ_CODE_QINGJIA);
					}
				});
				topviewIsload = true;
			}
			listView.setAdapter(qjsqListActivityAdapter);
			qingjiaListRequest();
		} else if (v == backbut) {
			finish();
		}
	}

}
