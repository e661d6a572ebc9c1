package com.lannovik.school.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull to refresh. The refresh header is the list's first header row, so list
 * positions are one higher than adapter positions: row 1 is item 0. A caller that adds a header of
 * its own puts it after this one.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are passed on, so list attributes in the layout apply to the inner list.
		return new ListView(context, attrs);
	}

	@Override
	protected void addHeader(View header) {
		// The header is added at construction, before any caller's setAdapter, and is not
		// selectable. Its data is null.
		mRefreshableView.addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(mRefreshableView);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(mRefreshableView);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}
}
