/*
 * Keeps one shared header in step with whichever list page is shown. Lists report their scroll
 * through onListScroll, and only the current page's report moves the header, through the
 * subclass's scrollHeader. When a page is selected, its live fragment, if the adapter still holds
 * one, is realigned to the header's current translation. Subclasses supply initValues,
 * setupAdapter and scrollHeader.
 */
package com.mivafen.app.header_viewpager;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/** Activity with a parallax header above a pager of ListViewFragment pages. */
public abstract class ParallaxViewPagerBaseActivity extends ActionBarActivity implements ScrollHolder {
	protected View mHeader;
	protected ViewPager mViewPager;
	protected ParallaxFragmentPagerAdapter mAdapter;
	protected int mNumFragments, mMinHeaderHeight, mHeaderHeight, mMinHeaderTranslation;

	protected abstract void initValues();

	protected abstract void scrollHeader(int scrollY);

	protected abstract void setupAdapter();

	@Override
	public void onListScroll(int position, int scrollY) {
		if (mViewPager.getCurrentItem() == position) scrollHeader(scrollY);
	}

	protected ViewPager.OnPageChangeListener getViewPagerChangeListener() {
		return new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ListViewFragment f = mAdapter.getFragment(position);
				if (f != null) f.adjustScroll((int) mHeader.getTranslationY(), mMinHeaderTranslation);
			}
		};
	}
}
