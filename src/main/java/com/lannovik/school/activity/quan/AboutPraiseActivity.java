/*
 * Lists praises fetched from the server with pull-to-refresh, and finishes when the back image is
 * tapped. Loading starts in onCreate after the views exist. Each pull either resets page to 1
 * (pull-down) or raises it (pull-up) and requests again. For load-more, the last loaded praise's
 * time is sent as the paging point. Replies replace or extend mAboutPraise, which the adapter
 * shares, and the pull indicator is ended on empty, parsed and error replies.
 */
package com.lannovik.school.activity.quan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.adapter.AboutPraiseAdapter;
import com.lannovik.school.domain.AboutPraise;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutPraiseActivity extends LannovikHttpActivity {   
	 private AboutPraiseAdapter mAboutPraiseAdapter;
	 private static final int REQ_ABOUT_PRAISE=0;
	 private List<AboutPraise> mAboutPraise;
	 private ListView praise_listview;
	 private PullToRefreshListView mPullRefreshListView;
	 private ImageView backbut;
	 /**
	  * Page values above 1 mean load-more. Then results are appended and the last praise's time is
	  * sent instead of the current time.
	  */
	 private int page=1;
	@Override     
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_about_praise);
		// Needs initView first, since the request reads mAboutPraise and the reply handler uses
		// mPullRefreshListView.
		initView();
		aboutPraiseRequest();
	}  
	  
    private void initView(){
    	mAboutPraise = new ArrayList<AboutPraise>();
    	// The adapter keeps a reference to mAboutPraise, so changes to that list show after
    	// notifyDataSetChanged.
    	mAboutPraiseAdapter=new AboutPraiseAdapter(this, mAboutPraise);
    	mPullRefreshListView=(PullToRefreshListView)this.findViewById(R.id.praise_listview);
    	mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
    	praise_listview=mPullRefreshListView.getRefreshableView();
    	praise_listview.setAdapter(mAboutPraiseAdapter);
    	backbut=(ImageView)findViewById(R.id.backbut);
    	backbut.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
    		
    	});
    }
    private void aboutPraiseRequest(){
    	LannovikHttpRequest request=new LannovikHttpRequest("http://www.campus-app.example/phone/teacher/rpc/ShareListRpc/queryPraise.json", REQ_ABOUT_PRAISE);
    	// The initializer block runs during construction, capturing page and the list's last time
    	// at this moment. Without a prior page, the current millis plus 3000 is summed and then
    	// made a string, so 5000 becomes "8000".
    	request.setParams(new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

		{
				// When loading more, page from the time of the last loaded praise
				String lasttime = System.currentTimeMillis() + 3000 + "";
				if (page > 1 && mAboutPraise.size() > 0) {
					lasttime = mAboutPraise.get(mAboutPraise.size() - 1).getPraiseDatetime();
				}
				put("userid", LannovikApplication.getInstance().getUserid());
				put("type", LannovikApplication.getInstance().getRole());
				put("sendDatetime", lasttime);

			}
		});
    	addHttpRequest(request);
    }
    @Override
	public void onDataReceived(String response, int requestCode) {
		// The base handler runs first, then the praise-specific handling.
		super.onDataReceived(response, requestCode);
		if(requestCode==REQ_ABOUT_PRAISE){
			if (TextUtils.isEmpty(response)) {
				mPullRefreshListView.onRefreshComplete();
			} else {
				Type type = new TypeToken<List<AboutPraise>>() {
				}.getType();
				// Uses the gson instance from the base activity. A null list skips the update, but
				// the indicator is still completed.
				List<AboutPraise> ablist = gson.fromJson(response, type);
				if (ablist != null) {
					// Example: a pull-up makes page 2, so the new batch is added after current
					// rows. A pull-down sets page 1, and the list is cleared and refilled.
					if (page > 1) {
						mAboutPraise.addAll(ablist);
					} else if (page <= 1) {
						mAboutPraise.clear();
						mAboutPraise.addAll(ablist);

					}
					mAboutPraiseAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}
    @Override
	public void onErrorReceived(VolleyError error, String url) {
		super.onErrorReceived(error, url);
		// No response will come: a pull's indicator ends here.
		mPullRefreshListView.onRefreshComplete();
	}
    PullToRefreshBase.OnRefreshListener mOnrefreshListener=new PullToRefreshBase.OnRefreshListener(){

		@Override
		public void onRefresh() {
			// 1: pull down to refresh, 2: pull up to load more
			if (mPullRefreshListView.getRefreshType() == 1) {
				page=1;
				aboutPraiseRequest();

			} else if (mPullRefreshListView.getRefreshType() == 2) {
				// The increment happens before the request, so the request sees page above 1 and
				// sends the last praise's time.
				page++;
				aboutPraiseRequest();
			}
		}};
}
