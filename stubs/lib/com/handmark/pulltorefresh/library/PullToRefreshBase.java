// Stand-in for the PullToRefresh library: a vertical LinearLayout holding the refreshable view; a drag past its start or end (or pullToRefresh) runs the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** PULL_FROM_START = 下拉, PULL_FROM_END = 上拉 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private final float mPullDistance;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = 60 * getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	/** Setting one kind of refresh listener drops the other. */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * What a finished pull does: from is PULL_FROM_START (下拉) or PULL_FROM_END (上拉). Ignored when
	 * the mode does not allow that direction or a refresh is still running (until onRefreshComplete).
	 */
	public void pullToRefresh(Mode from) {
		if (mRefreshing || (mMode != Mode.BOTH && mMode != from))
			return;
		mRefreshing = true;
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh(this);
		else if (mOnRefreshListener2 != null) {
			if (from == Mode.PULL_FROM_START)
				mOnRefreshListener2.onPullDownToRefresh(this);
			else
				mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	// 手势: 在顶部向下拖过 60dp 为下拉, 在底部向上拖过 60dp 为上拉
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			if (dy > mPullDistance && isReadyForPullStart())
				pullToRefresh(Mode.PULL_FROM_START);
			else if (dy < -mPullDistance && isReadyForPullEnd())
				pullToRefresh(Mode.PULL_FROM_END);
		}
		return super.dispatchTouchEvent(ev);
	}
}
