// Stand-in for the Android-PullToRefresh library's PullToRefreshListView: a real ListView with one
// header view (list positions count it); the last-item listener fires once the last row shows, and
// again only after onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener lastItemVisibleListener;
	private boolean lastItemFired;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.addHeaderView(new View(context), null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				boolean last = total > 1 && first + visible >= total;
				if (last && !lastItemFired && lastItemVisibleListener != null) {
					lastItemFired = true;
					lastItemVisibleListener.onLastItemVisible();
				}
			}
		});
		return listView;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	@Override
	public void onRefreshComplete() {
		lastItemFired = false;
	}
}
