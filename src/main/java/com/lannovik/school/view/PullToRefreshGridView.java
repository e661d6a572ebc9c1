/*
 * Plugs a GridView into PullToRefreshBase. createRefreshableView builds the grid from the same
 * attributes. The two readiness checks report whether a pull down or a pull up may start, by
 * testing whether the grid shows its first or its last item.
 */
package com.lannovik.school.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/** A GridView with pull to refresh; the refresh header sits above the grid. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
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
