/*
 * Shows a two-tab pager (feeds and alerts) with a collapsible "post status" panel above it. When
 * the activity is created it sets up the activity's shared toolbar buttons and binds this
 * fragment's views into static fields. It also rebuilds the tab adapter and attaches a page
 * listener that switches behaviour per tab. The post-panel state survives recreation through the
 * saved-state bundle written in onSaveInstanceState and read back in onActivityCreated.
 */
package com.mivafen.app.gimmegimme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.SlidingTabLayout;

public class NotificationFragment extends Fragment {
	ViewPagerAdapter adapter;
	SlidingTabLayout tabs;
	ViewPager viewPager;
	int numbofTabs = 2;
	/**
	 * Written to the saved-state bundle and read back from it on recreation; being static, it is
	 * shared by every instance of this fragment.
	 */
	public static boolean restore=false;
	FragmentChangeListener listener;
	public static String uploadedimgname="";
	boolean postFlag=true;
	public static ImageView uploadedImage;

	/**
	 * Static view references are reassigned from the current view in each onActivityCreated, so
	 * they point at the most recently created instance's views.
	 */
	static LinearLayout postStatusLay;
	static ImageButton chooseBtn;
	static EditText statusEdit;
	static TextView post,cancel;

	public NotificationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.notify_page, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Of the activity's toolbar buttons only location_btn stays visible, and below it is given
		// a new image and click handler as the post-panel toggle.
		FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.location_btn.setVisibility(View.VISIBLE);
		FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.currentFragment = "Notification";
		FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
		activity.initTabFragment(getActivity(), "alert");

		postStatusLay=(LinearLayout)getView().findViewById(R.id.postStatusLay);
		chooseBtn=(ImageButton)getView().findViewById(R.id.choosebtn);
		cancel=(TextView)getView().findViewById(R.id.cancel);
		post=(TextView)getView().findViewById(R.id.post);	
		statusEdit=(EditText)getView().findViewById(R.id.status_edit);
		uploadedImage=(ImageView)getView().findViewById(R.id.uploadimg);	
		
		FragmentChangeActivity.location_btn.setImageResource(R.drawable.addstatus);
		FragmentChangeActivity.location_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Treats both INVISIBLE and GONE as hidden, so a click from either state shows the
				// panel.
				if(postStatusLay.getVisibility()==View.VISIBLE){
					postStatusLay.setVisibility(View.GONE);
				}else{
					postStatusLay.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// A non-null bundle means the fragment is being recreated, so the panel is reopened along
		// with the restored values.
		if(savedInstanceState!=null){
			Log.v("restore", "restore");
			restore=savedInstanceState.getBoolean("restore");
			uploadedimgname=savedInstanceState.getString("uploadedimgname");
			postStatusLay.setVisibility(View.VISIBLE);
		}
		
		// Assiging the Sliding Tab Layout View
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		tabs = (SlidingTabLayout) getView().findViewById(R.id.slideTab);
		try {			
			// Tab titles come from stored label strings; their order must match getItem, where
			// position 0 is LiveFeeds and 1 is MessagesFragment.
			CharSequence titles[] = { FragmentChangeActivity.prefer.getString("feeds", ""), FragmentChangeActivity.prefer.getString("alerts", "")};
			Log.v("setadapter", "setadapter");

			adapter = new ViewPagerAdapter(getChildFragmentManager(), titles,
					numbofTabs);
			viewPager.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		tabs.setDistributeEvenly(true);

		// Setting the ViewPager For the SlidingTabsLayout
		tabs.setViewPager(viewPager);

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int i, float arg1, int arg2) {
				// The pager calls this repeatedly while scrolling, so each call builds a fresh
				// listener instance rather than reaching the fragment the pager shows. On the
				// second tab it also closes the post panel and the keyboard.
				if (i == 0) {
					listener = new LiveFeeds();
					listener.onCentered();
				} else if (i == 1) {
					postStatusLay.setVisibility(View.GONE);
					FantacyApplication.hideSoftKeyboard(getActivity());
					listener = new MessagesFragment();
					listener.onCentered();
				}
			}

			@Override
			public void onPageSelected(int i) {
			}
		});
		
		loadLanguage();
		
	}
	
	/**
	 * Any exception stops the remaining labels from being set, because all four calls share one
	 * try block.
	 */
	private void loadLanguage() {
		try {
			FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("notification",""));
			statusEdit.setHint(FragmentChangeActivity.prefer.getString("uploadphotostatus",""));
			cancel.setText(FragmentChangeActivity.prefer.getString("cancel", ""));
			post.setText(FragmentChangeActivity.prefer.getString("post", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates tab fragments on demand; the state-saving base class may destroy and recreate them
	 * as pages move away.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter  {

		CharSequence titles[];
		int numbOfTabs;

		public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[],
				int mNumbOfTabs) {
			super(fm);
			this.titles = mTitles;
			this.numbOfTabs = mNumbOfTabs;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				LiveFeeds mTab = new LiveFeeds();
				return mTab;
			} else if (position == 1) {
				MessagesFragment mTab = new MessagesFragment();
				return mTab;
			}
			// Only positions 0 and 1 produce a fragment, so getCount must not exceed 2.
			return null;
		}

		// This method return the titles for the Tabs in the Tab Strip
		@Override
		public CharSequence getPageTitle(int position) {
			// The titles array must be at least as long as numbOfTabs, or this throws for the
			// higher positions.
			return titles[position];
		}

		// This method return the Number of tabs for the tabs Strip
		@Override
		public int getCount() {
			return numbOfTabs;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putBoolean("restore", restore);
		// Stores the activity's uploadedimgname, not this class's field, under the key that
		// onActivityCreated reads back into this class's field.
		outState.putString("uploadedimgname", FragmentChangeActivity.uploadedimgname);
	}
	
}
