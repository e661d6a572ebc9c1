package com.lannovik.school.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannovik.school.R;

/**
 * A vertical layout around a scrolling view T. Pulling down while T shows its first row starts a
 * refresh (getRefreshType() == 1); pulling up while T shows its last row starts a load of more rows
 * (getRefreshType() == 2). The listener is told in both cases; the caller ends either with
 * onRefreshComplete(). The attribute "mode" (pullDownFromTop | pullUpFromBottom | both) limits the
 * directions; the default is both.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	private static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	/**
	 * Modes are bit flags: MODE_BOTH is both flags together, and each is tested with &.
	 */
	private static final int MODE_BOTH = 0x3;

	/** getRefreshType(): pulled down at the top, and pulled up at the end. */
	private static final int REFRESH_TYPE_DOWN = 1;
	private static final int REFRESH_TYPE_UP = 2;

	/** The finger moves this many pixels for each pixel the header or footer opens. */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;

	private final FrameLayout mHeaderContainer;
	private final View mHeaderView;
	private final FrameLayout mFooterContainer;
	private final View mFooterView;

	private int mMode = MODE_BOTH;
	/**
	 * Set only in startRefresh and cleared only in onRefreshComplete.
	 */
	private int mRefreshType = 0;
	private boolean mRefreshing = false;
	/** The direction being pulled now (a REFRESH_TYPE_*), 0 when none. */
	private int mPulling = 0;
	private float mDownY;
	private final int mTouchSlop;
	/**
	 * The release distance is 60 dp of header or footer opening. At FRICTION 2 the finger moves
	 * 120 dp.
	 */
	private final int mReleaseDistance;

	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mReleaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			// The attribute values map to the MODE_* flags; layouts without it allow both
			// directions.
			mMode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_BOTH);
			a.recycle();
		}

		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view takes the list attributes of the layout, but not the outer view's id or
		// visibility: those stay with this layout.
		mRefreshableView.setId(android.R.id.list);
		mRefreshableView.setVisibility(View.VISIBLE);
		// Height 0 with weight 1 gives the inner view whatever space the header and footer leave.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderContainer = new FrameLayout(context);
		// The footer inflates the same layout and differs only by its up arrow.
		mHeaderView = inflater.inflate(R.layout.pull_to_refresh_header, mHeaderContainer, false);
		mHeaderContainer.addView(mHeaderView);
		((ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image))
				.setImageResource(R.drawable.pulltorefresh_down_arrow);
		// Called only after the inner view exists, because the ListView subclass puts the header
		// inside the list.
		addHeader(mHeaderContainer);

		mFooterContainer = new FrameLayout(context);
		mFooterView = inflater.inflate(R.layout.pull_to_refresh_header, mFooterContainer, false);
		mFooterContainer.addView(mFooterView);
		((ImageView) mFooterView.findViewById(R.id.pull_to_refresh_image))
				.setImageResource(R.drawable.pulltorefresh_up_arrow);
		addView(mFooterContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Both are hidden until a pull begins.
		resetViews();
	}

	/** Makes the scrolling view this layout wraps. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the first row shows in full, so a pull down refreshes. */
	protected abstract boolean isReadyForPullDown();

	/** True when the last row shows in full, so a pull up loads more. */
	protected abstract boolean isReadyForPullUp();

	/** Puts the refresh header above the scrolling view; a list takes it as its header row. */
	protected void addHeader(View header) {
		addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 1 while a pull down at the top refreshes, 2 while a pull up at the end loads more, else 0. */
	public int getRefreshType() {
		return mRefreshType;
	}

	/** True from a pull's release until onRefreshComplete(). */
	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Ends the refresh or load the last pull started and hides the header or footer. */
	public void onRefreshComplete() {
		// Callers must call this after every refresh or load. Until then mRefreshing makes every
		// new pull refuse to start.
		mRefreshing = false;
		mRefreshType = 0;
		mPulling = 0;
		resetViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			// Every gesture starts with no direction.
			mPulling = 0;
		} else if (action == MotionEvent.ACTION_MOVE && mPulling == 0) {
			startPullIfReady(ev.getY());
		}
		// Once a pull starts, this layout takes the remaining moves from the inner view. Until
		// then the inner view scrolls normally.
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = 0;
			// Taking the down event lets later moves reach this view when no child took the
			// gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0 && !startPullIfReady(ev.getY())) {
				return false;
			}
			showPull(pullDistance(ev.getY()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == 0) {
				return false;
			}
			// Saved before mPulling is cleared, because startRefresh needs it.
			int type = mPulling;
			int distance = pullDistance(ev.getY());
			mPulling = 0;
			// A cancel never refreshes, even past the release distance. A short release springs
			// back.
			if (action == MotionEvent.ACTION_UP && distance >= mReleaseDistance) {
				startRefresh(type);
			} else {
				resetViews();
			}
			return true;
		}
		return false;
	}

	private boolean startPullIfReady(float y) {
		if (mRefreshing || !isEnabled()) {
			return false;
		}
		float dy = y - mDownY;
		// The move must pass the touch slop, in an allowed direction, with that edge of the inner
		// view ready. The sign of dy means only one branch can match.
		if (dy > mTouchSlop && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			mPulling = REFRESH_TYPE_DOWN;
		} else if (dy < -mTouchSlop && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			mPulling = REFRESH_TYPE_UP;
		}
		return mPulling != 0;
	}

	/** How far the header (pulling down) or footer (pulling up) opens; 0 when pulled back. */
	private int pullDistance(float y) {
		float dy = (y - mDownY) / FRICTION;
		// A finger 150 px past its start opens 75 px. Moving back past the start gives 0, never a
		// negative size.
		return (int) Math.max(0, mPulling == REFRESH_TYPE_DOWN ? dy : -dy);
	}

	private void showPull(int distance) {
		boolean down = mPulling == REFRESH_TYPE_DOWN;
		View view = down ? mHeaderView : mFooterView;
		// The label switches to "release" once the opening reaches the release distance.
		setLabel(view, distance >= mReleaseDistance ? R.string.pull_to_refresh_release_label
				: down ? R.string.pull_to_refresh_pull_down_label : R.string.pull_to_refresh, false);
		if (down) {
			// Padding grows the container itself: at the top for the header, at the bottom for the
			// footer.
			mHeaderContainer.setPadding(0, distance, 0, 0);
		} else {
			mFooterContainer.setPadding(0, 0, 0, distance);
		}
	}

	private void startRefresh(int type) {
		mRefreshing = true;
		mRefreshType = type;
		// This clears any pull padding and hides both views. setLabel then shows only the one that
		// is refreshing.
		resetViews();
		setLabel(type == REFRESH_TYPE_DOWN ? mHeaderView : mFooterView,
				R.string.pull_to_refresh_refreshing_label, true);
		if (mOnRefreshListener != null) {
			// State is set first, so the listener already sees getRefreshType().
			mOnRefreshListener.onRefresh();
		}
	}

	private void setLabel(View view, int textRes, boolean progress) {
		view.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(textRes);
		view.findViewById(R.id.pull_to_refresh_image).setVisibility(progress ? View.GONE : View.VISIBLE);
		((ProgressBar) view.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	private void resetViews() {
		mHeaderContainer.setPadding(0, 0, 0, 0);
		mFooterContainer.setPadding(0, 0, 0, 0);
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	/** The first row of the list or grid shows in full (an empty one counts). */
	protected static boolean isFirstItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		// A missing or empty adapter, or no laid-out rows, counts as at the edge, so an empty list
		// can still refresh.
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	/** The last row of the list or grid shows in full (an empty one counts). */
	protected static boolean isLastItemVisible(AbsListView view) {
		Adapter adapter = view.getAdapter();
		int count = view.getChildCount();
		if (adapter == null || adapter.isEmpty() || count == 0) {
			return true;
		}
		// Positions and count both come from the view's own adapter, so header rows count on both
		// sides.
		return view.getLastVisiblePosition() == adapter.getCount() - 1
				&& view.getChildAt(count - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
