package com.mivafen.app.header_viewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/** Pager adapter of a fixed number of ListViewFragment pages that remembers the live page fragments. */
public abstract class ParallaxFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private final int numFragments;
	private final SparseArray<ListViewFragment> pages = new SparseArray<ListViewFragment>();

	public ParallaxFragmentPagerAdapter(FragmentManager fm, int numFragments) {
		super(fm);
		this.numFragments = numFragments;
	}

	@Override
	public int getCount() {
		return numFragments;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object f = super.instantiateItem(container, position);
		// Only ListViewFragment pages are tracked, and destroyItem drops them, so the map holds
		// just the live pages.
		if (f instanceof ListViewFragment) pages.put(position, (ListViewFragment) f);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pages.remove(position);
		super.destroyItem(container, position, object);
	}

	// notifyDataSetChanged rebuilds the pages, so a screen shown again reloads them.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Null for a page not created right now or not a ListViewFragment.
	 */
	public ListViewFragment getFragment(int position) {
		return pages.get(position);
	}
}
