// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): a layout
// around the refreshable view, with the members the app calls. No pull gestures.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private Mode mode = Mode.PULL_FROM_START;
	private final T refreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * Only stores the mode; the library's setMode also updates its header and footer loading
	 * views.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public abstract void onRefreshComplete();
}
