/*
 * Shows two pages, products and stores, in a ViewPager under a sliding tab strip, plus a distance
 * filter panel that the activity's location button toggles. onActivityCreated sets the shared
 * toolbar buttons and title through static members of FragmentChangeActivity and binds the filter
 * views into static fields. It then builds the pager adapter from stored titles. Scrolling calls
 * onCentered on a freshly created page object.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.SlidingTabLayout;

@SuppressLint("UseSparseArrays")
public class LocationFragment extends Fragment{
	
	
	/**
	 * Static fields hold the views of the most recent instance; each onActivityCreated overwrites
	 * them.
	 */
	public static RelativeLayout filterlay;
	public static TextView onekm,fivekm,tenkm,fiftykm,hunkm;
	public static Context context;

	CharSequence Titles[];
	/**
	 * Matches the two titles and the two cases in getItem.
	 */
	int Numboftabs =2;
	SlidingTabLayout tabs;
	ViewPagerAdapter adapter;
	ViewPager viewPager;
	FragmentChangeListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Location", "Oncreate");

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notify_page, container, false);
		Log.v("Location", "OncreateView");
		return v;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("Location", "onActivityCreated");
		// Only the location button stays visible here, and its icon is switched to the filter
		// image below.
		FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.location_btn.setVisibility(View.VISIBLE);
		FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.currentFragment="Location";
		context = getActivity();
		FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
		activity.initTabFragment(getActivity(), "location");
		FragmentChangeActivity.location_btn.setImageResource(R.drawable.filter);
		FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("location", ""));





		// getView is non-null because onCreateView returned the inflated layout.
		filterlay = (RelativeLayout) getView().findViewById(R.id.filterlay);
		onekm = (TextView) getView().findViewById(R.id.onekm);
		fivekm = (TextView) getView().findViewById(R.id.fivekm);
		tenkm = (TextView) getView().findViewById(R.id.tenkm);
		fiftykm = (TextView) getView().findViewById(R.id.fifkm);
		hunkm = (TextView) getView().findViewById(R.id.hunkm);
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		tabs = (SlidingTabLayout) getView().findViewById(R.id.slideTab);

		tabs.setDistributeEvenly(true);

		try {
			// Tab titles come from stored strings; a missing key gives an empty tab label.
			Titles = new CharSequence[]{FragmentChangeActivity.prefer.getString("products", ""),
						FragmentChangeActivity.prefer.getString("stores", "")};
			adapter = new ViewPagerAdapter(getChildFragmentManager(), Titles, Numboftabs);
			viewPager.setAdapter(adapter);
			tabs.setViewPager(viewPager);
		}catch(Exception e){
			e.printStackTrace();
		}

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Fires repeatedly during a drag with the left page's index; each call builds a
				// new NearMeProducts or NearMeShops not attached to the pager and calls onCentered
				// on it.
				if (position == 0) {
					listener = new NearMeProducts();
					listener.onCentered();
				} else if (position == 1) {
					listener = new NearMeShops();
					listener.onCentered();
				}
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Replaces any click listener earlier set on the shared button.
		FragmentChangeActivity.location_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("clicked", "clicked");
				Showfilter();
			}
		});
		
		Log.v("Location", "final");
	}
	
	
	public void Showfilter(){
		// Any state other than VISIBLE, including INVISIBLE, makes the panel visible.
		if(filterlay.getVisibility()==View.VISIBLE){
			filterlay.setVisibility(View.GONE);
		}else{
			filterlay.setVisibility(View.VISIBLE);
		}
	}

	public class ViewPagerAdapter extends FragmentStatePagerAdapter

	{
		CharSequence titles[];
		int numbOfTabs;

		public ViewPagerAdapter(FragmentManager fm,CharSequence titles[], int noOfTabs) {
			super(fm);

			this.titles = titles;
			this.numbOfTabs = noOfTabs;

		}

		@Override
		public Fragment getItem(int i) {
			Log.v("i", "i" + i);
			Fragment fragment = null;

			// Index 0 gives products, 1 stores; other indexes give null, which a count of 2 never
			// requests.
			if (i == 0) {
				fragment = new NearMeProducts();
			} else if (i == 1) {
				fragment = new NearMeShops();
			}


			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Index into the two-element titles array built in onActivityCreated.
			return titles[position];
		}

		@Override
		public int getCount() {

			return numbOfTabs;
		}
	}


}
