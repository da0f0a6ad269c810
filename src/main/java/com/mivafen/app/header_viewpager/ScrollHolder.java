package com.mivafen.app.header_viewpager;

/** Host of ListViewFragment pages: moves its header when the list of page `position` scrolls to scrollY. */
public interface ScrollHolder {
	/**
	 * scrollY is the pixel scroll, or Integer.MAX_VALUE / 2 past row 0.
	 */
	void onListScroll(int position, int scrollY);
}
