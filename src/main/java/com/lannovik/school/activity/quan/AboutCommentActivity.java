/*
 * Shows a pull-to-refresh list of comments fetched from the server, and closes when the back image
 * is tapped. onCreate builds the views and sends the first request. The refresh listener sets page
 * to 1 for a pull-down or increments it for a pull-up, then calls aboutCommentRequest again.
 * onDataReceived parses the JSON array into mAboutComment, replacing it when page is 1 and
 * appending otherwise, then tells the adapter. The empty-response, parsed and error paths each end
 * the pull indicator.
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
import com.lannovik.school.adapter.AboutCommentAdapter;
import com.lannovik.school.domain.AboutComment;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutCommentActivity extends LannovikHttpActivity{
	private AboutCommentAdapter mAboutCommentAdapter;
	private static final int REQ_ABOUT_COMMENT=0;
	private ListView comment_listview;
	private PullToRefreshListView mPullRefreshListView;
	private List<AboutComment> mAboutComment;
	private ImageView backbut;
	/**
	 * Only whether page is above 1 matters: it chooses append versus replace and whether the last
	 * item's time is sent.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quan_about_comment);
		// initView must run before the request, because the request and its callbacks use
		// mAboutComment and mPullRefreshListView.
		initView();
		aboutCommentRequest();
	}
	public void initView(){
		mAboutComment=new ArrayList<AboutComment>();
		// The adapter is given this same list object, so later clear and addAll calls plus
		// notifyDataSetChanged are what refresh the rows.
		mAboutCommentAdapter=new AboutCommentAdapter(this, mAboutComment);
		mPullRefreshListView=(PullToRefreshListView)this.findViewById(R.id.comment_listview);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		comment_listview=mPullRefreshListView.getRefreshableView();
		comment_listview.setAdapter(mAboutCommentAdapter);
		backbut=(ImageView)findViewById(R.id.backbut);
		backbut.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
	public void aboutCommentRequest(){
		LannovikHttpRequest request=new LannovikHttpRequest("http://www.campus-app.example/phone/teacher/rpc/ShareListRpc/queryReview.json", REQ_ABOUT_COMMENT);
		// The map subclass's initializer runs here, so page and the list are read when the request
		// is built. The fallback time is summed before it becomes a string, so a clock of 1000
		// gives "4000". The fallback is also used on a load-more when the list is empty.
		request.setParams(new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
			// When loading more, page from the time of the last loaded comment
			String lasttime = System.currentTimeMillis() + 3000 + "";
			if (page > 1 && mAboutComment.size() > 0) {
				lasttime = mAboutComment.get(mAboutComment.size() - 1).getCommentDatetime();
			}
			put("userid", LannovikApplication.getInstance().getUserid());
			put("type", LannovikApplication.getInstance().getRole());
			put("sendDatetime", lasttime);

		}});
		addHttpRequest(request);
	}
	@Override
	public void onDataReceived(String response, int requestCode) {
		if(requestCode==REQ_ABOUT_COMMENT){
			if(TextUtils.isEmpty(response)){
				mPullRefreshListView.onRefreshComplete();
			}else{
				Type type=new TypeToken<List<AboutComment>>(){}.getType();
				// A null parse result leaves the list unchanged but still ends the indicator
				// below.
				List<AboutComment>ablist=gson.fromJson(response, type);
				if (ablist != null) {
					// Example: after one pull-up, page is 2 and the batch goes under the existing
					// rows. A later pull-down resets page to 1 and replaces them.
					if (page > 1) {
						mAboutComment.addAll(ablist);
					} else if (page <= 1) {
						mAboutComment.clear();
						mAboutComment.addAll(ablist);
					}
					mAboutCommentAdapter.notifyDataSetChanged();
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
				aboutCommentRequest();

			} else if (mPullRefreshListView.getRefreshType() == 2) {
				page++;
				aboutCommentRequest();
			}
		}
		
	};
}
