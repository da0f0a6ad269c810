package com.mivafen.app.gimmegimme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivafen.app.adapters.SlidingTabLayout;

/**
 * Two tabs, recent and older orders, shown in a ViewPager with a sliding tab strip above it.
 */
public class MyOrders extends Fragment{

	ViewPager viewPager;
	ViewPagerAdapter adapter;
	SlidingTabLayout tabs;
	/**
	 * Must equal the length of Titles and the positions getItem handles (0 and 1). A larger count
	 * makes getPageTitle index past Titles and getItem return null.
	 */
	int numbofTabs=2 ;
	
	boolean postFlag=true;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v=inflater.inflate(R.layout.orders_page,container,false);
		return v;
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
		
			FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
			FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
			FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
			FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		
		FragmentChangeActivity.currentFragment="MyOrders";
		
		FragmentChangeActivity  activity = (FragmentChangeActivity)getActivity();
		activity.initTabFragment(getActivity(),"orders");
		
		FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("myorders", ""));
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		
		try{
			CharSequence Titles[] = {FragmentChangeActivity.prefer.getString("recent", ""),FragmentChangeActivity.prefer.getString("older", "")};
			// The child fragment manager is used because the tab pages are nested inside this
			// fragment.
			adapter=new ViewPagerAdapter(getChildFragmentManager(),Titles,numbofTabs);
			
			}catch(Exception e){
				e.printStackTrace();
			}
		
		viewPager.setAdapter(adapter);

		// Assiging the Sliding Tab Layout View
		tabs = (SlidingTabLayout) getView().findViewById(R.id.slideTab);
		tabs.setDistributeEvenly(true); 

		tabs.setViewPager(viewPager);
	}


	/**
	 * FragmentStatePagerAdapter can destroy pages and ask getItem again, so each call must build a
	 * new fragment.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		CharSequence titles[]; // This will Store the titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
		int numbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


		// Build a Constructor and assign the passed Values to appropriate values in the class
		public ViewPagerAdapter(FragmentManager fm,CharSequence titles[], int noOfTabs) {
			super(fm);

			this.titles = titles;
			this.numbOfTabs = noOfTabs;
			
		}

		//This method return the fragment for the every position in the View Pager
		@Override
		public Fragment getItem(int i) {

			// Only positions 0 and 1 produce a page. getCount keeps positions within
			// 0..numbOfTabs-1.
			Fragment frag=null;
			if (i == 0 ) {
				frag=new RecentOrders();

			}
			else if (i ==1) 
			{
				frag=new OlderOrders();

			}

			return frag;

		}

		// This method return the titles for the Tabs in the Tab Strip

		public CharSequence getPageTitle(int position) {
			// The position must be below titles.length.
			return titles[position];
		}

		// This method return the Number of tabs for the tabs Strip

		public int getCount() {
			return numbOfTabs;
		} 


	}
}
