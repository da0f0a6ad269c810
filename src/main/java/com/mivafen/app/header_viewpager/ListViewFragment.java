/*
 * Base for pager pages whose ListView reports its scroll to the hosting ScrollHolder activity and
 * fetches more items when the user reaches the end. A subclass sets mListView, mPosition (its
 * pager index), loadmore and currentPage, then calls setListViewOnScrollListener. From then on,
 * onScroll sends header movement to the host and may call loadPage, which picks the fetch method
 * by testing the subclass's type. The host calls adjustScroll after a page switch so this list
 * lines up with the shared header.
 */
package com.mivafen.app.header_viewpager;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mivafen.app.gimmegimme.AddedFragment;
import com.mivafen.app.gimmegimme.FantacydFragment;
import com.mivafen.app.gimmegimme.FollowersActivity;
import com.mivafen.app.gimmegimme.FollowingActivity;
import com.mivafen.app.gimmegimme.FollowingStore;
import com.mivafen.app.gimmegimme.ListFragment;
import com.mivafen.app.gimmegimme.StoreProducts;
import com.mivafen.app.gimmegimme.TrendingFragment;

/** A pager page whose list (under a header placeholder) drives the host's parallax header and loads the next page at its end. */
public abstract class ListViewFragment extends Fragment {
	protected ListView mListView;
	protected int mPosition;
	protected String TAG;
	protected boolean loadmore;
	protected int currentPage;
	/**
	 * Item count when the last load fired. A new load waits until the adapter has grown past it,
	 * so repeated scroll callbacks at the bottom don't request the same page again.
	 */
	private int lastTotal;

	protected void setListViewOnScrollListener() {
		// Reset so the first time the end is reached after the listener is set, a load can fire.
		lastTotal = 0;
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				View c = view.getChildAt(0);
				if (c != null && getActivity() instanceof ScrollHolder)
					// past the placeholder the header is fully collapsed
					((ScrollHolder) getActivity()).onListScroll(mPosition, first == 0 ? -c.getTop() : Integer.MAX_VALUE / 2);
				// Counts data rows only. With rows > 0, a list holding just header or footer views
				// never starts paging.
				int rows = total - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
				// Example: total 22 and lastTotal 12. Once first + visible reaches 22, page
				// currentPage + 1 loads and lastTotal becomes 22. Nothing more loads until the
				// adapter grows.
				if (loadmore && rows > 0 && total > lastTotal && first + visible >= total) {
					lastTotal = total;
					loadPage(++currentPage);
				}
			}
		});
	}

	/** After a page switch: lines the list up with the header's translation unless both are already collapsed. */
	public void adjustScroll(int headerTranslation, int minTranslation) {
		// setSelectionFromTop(0, translation) puts the first row at the header's offset. This is
		// skipped when the header is collapsed and the list is already past its first row.
		if (mListView == null || (headerTranslation <= minTranslation && mListView.getFirstVisiblePosition() > 0)) return;
		mListView.setSelectionFromTop(0, headerTranslation);
	}

	private void loadPage(int page) {
		// A subclass missing from this chain gets no next page, even with loadmore set.
		if (this instanceof AddedFragment) ((AddedFragment) this).callGetAdded(page);
		else if (this instanceof FantacydFragment) ((FantacydFragment) this).callGetFantacyd(page);
		else if (this instanceof FollowersActivity) ((FollowersActivity) this).callGetFollower(page);
		else if (this instanceof FollowingActivity) ((FollowingActivity) this).callGetFollowing(page);
		else if (this instanceof FollowingStore) ((FollowingStore) this).callGetStore(page);
		else if (this instanceof ListFragment) ((ListFragment) this).callGetList(page);
		else if (this instanceof StoreProducts) ((StoreProducts) this).callStoreProducts(page);
		else if (this instanceof TrendingFragment) ((TrendingFragment) this).callTrending(page);
	}
}
