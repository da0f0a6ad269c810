/*
 * Shows a store profile screen with a blurred header image and four tabs. On activity creation it
 * sets header sizes and hides the host activity's toolbar buttons, then binds views. It then
 * either renders store data cached in the static map or fetches it in a background task. The fetch
 * parses a JSON response into that map. Its post-execute step either fills the header and builds
 * the pager or shows an empty-state message. State is shared through static fields of this class
 * and of FragmentChangeActivity, so the pager adapter reads the store and user ids that the fetch
 * writes.
 */
package com.mivafen.app.gimmegimme;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.enrique.stackblur.StackBlurManager;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.adapters.SlidingTabLayout;
import com.mivafen.app.header_viewpager.ParallaxFragmentPagerAdapter;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreFragment extends Fragment {


	/**
	 * Static, so it outlives each fragment instance: once filled, later creations skip the network
	 * fetch and reuse these values. Nothing in this class clears it.
	 */
	public static HashMap<String, String> userDatas = new HashMap<String, String>();
	/**
	 * Set from GetSet on each activity creation, then overwritten by the storeId the server
	 * returns; three of the four tabs receive it.
	 */
	public static String storeeId;
	static String userId;
	/**
	 * Written by the fetch from the result's userId and handed to the reviews tab.
	 */
	public static String userrId;
	ImageView profilePic, backgroundImage;
	TextView fullName, userName, nullText;
	ProgressWheel progress;
	LinearLayout nullLay;
	public static RelativeLayout top, mTopImage;
	private static ImageLoader profileLoader;
	public static SlidingTabLayout slidingTabLayout;
    SharedPreferences pref;
	SharedPreferences.Editor editor;
	int numbofTabs = 4;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.activity_main_fragment, container,
				false);


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		profileLoader = ImageLoader.getInstance();

		// Runs before the pager is built, because setupAdapter sizes the adapter from the fragment
		// count set here.
		initValues();

		FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.currentFragment = "MyStore";

	
		// The title comes from a preferences lookup; a missing key yields an empty title.
		FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("store", ""));

		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		// Stored on the activity so scrollHeader can translate the same header view.
		FragmentChangeActivity.mHeader = getView().findViewById(R.id.header);
		profilePic = (ImageView) getView().findViewById(R.id.profilePic);
		fullName = (TextView) getView().findViewById(R.id.fullName);
		userName = (TextView) getView().findViewById(R.id.userName);
		backgroundImage = (ImageView) getView().findViewById(R.id.banner);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		nullText = (TextView) getView().findViewById(R.id.nomoreItems);

		top = (RelativeLayout) getView().findViewById(R.id.top);
		mTopImage = (RelativeLayout) getView().findViewById(R.id.head);
		slidingTabLayout = (SlidingTabLayout) getView().findViewById(
				R.id.navig_tab);

		FragmentChangeActivity.mViewPager = (ViewPager) getView().findViewById(R.id.view_pager);

		slidingTabLayout.setDistributeEvenly(true);


		FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
		activity.initTabFragment(getActivity(), "store");
		
		storeeId = GetSet.getStoreId();
		
		// A non-empty map means an earlier fetch succeeded, so the header is rendered at once with
		// no progress wheel or request.
		if(userDatas.size() > 0)
		{
			setUserValues();
		}
		else
		{
			(new getProfileInformation()).execute();
		}

	}

	/* Initialising all the values */
	public void initValues() {

		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		FragmentChangeActivity.mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		FragmentChangeActivity.mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// Worked example: with a minimum header of 200 px and a tab height of 48 px, this is -152.
		// That is the furthest the header may move up while the tabs stay visible.
		FragmentChangeActivity.mMinHeaderTranslation = -FragmentChangeActivity.mMinHeaderHeight + tabHeight;

		FragmentChangeActivity.mNumFragments = 4;

	}

	/* Rendering the viewpager tabs */
	public void setupAdapter() {
		// Any exception is only printed, leaving the pager without an adapter.
		try {

			// Title order must match the positions in getItem: trending, products, reviews,
			// followers.
			CharSequence Titles[] ={FragmentChangeActivity.prefer.getString("trending", ""),FragmentChangeActivity.prefer.getString("products", ""),
                    FragmentChangeActivity.prefer.getString("reviews", ""),FragmentChangeActivity.prefer.getString("followers", "")};


			FragmentChangeActivity.mAdapter = new ViewPagerAdapter(getChildFragmentManager(),Titles,FragmentChangeActivity.mNumFragments);
			FragmentChangeActivity.mViewPager.setAdapter(FragmentChangeActivity.mAdapter);


			// Page changes are routed to the activity's shared listener rather than handled here.
			slidingTabLayout.setOnPageChangeListener(FragmentChangeActivity.getViewPagerChangeListener());
			slidingTabLayout.setViewPager(FragmentChangeActivity.mViewPager);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// Methode to animate the header view

	public void scrollHeader(int scrollY) {

		// Math.max keeps the less negative value. With a minimum of -152, scrollY 100 gives -100,
		// but scrollY 300 gives -152, so the header stops at its minimum.
		float newTranslationY = Math.max(-scrollY,
                FragmentChangeActivity.mMinHeaderTranslation);
		FragmentChangeActivity.mHeader.setTranslationY(newTranslationY);

		// The banner moves the opposite way by a third of the header shift, for example +30 when
		// the header is at -90, giving a parallax effect.
		mTopImage.setTranslationY(-newTranslationY / 3);
		Log.v("onScrollHeader", "header");
	}

	public void setUserValues()
	{
		
		// The profile thumbnail doubles as the banner source: once it loads, a blurred copy fills
		// the background image.
		profileLoader.displayImage(userDatas.get("thumb150"), profilePic,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {

						StackBlurManager mStackBlurManager = new StackBlurManager(
								loadedImage);
						// The radius of 50 sets the blur strength; a larger radius gives a heavier
						// blur.
						mStackBlurManager.process(50);
						backgroundImage.setImageBitmap(mStackBlurManager
								.returnBlurredImage());

					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});


		fullName.setText(userDatas.get("storeName"));
		// If merchantName is absent from the map, get returns null and the text reads "@null".
		userName.setText("@"+userDatas.get("merchantName"));
	


		// The pager is built only here, after the data exists, so the tabs receive the ids the
		// fetch wrote.
		setupAdapter();

	}

	/**
	 * Runs the request off the main thread and writes shared static fields, which onPostExecute
	 * then reads on the UI thread.
	 */
	private class getProfileInformation extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0)
		{
			String urlAddr="", status="";
			String url = "https://shopapp.example/api/storeprofile";
			JSONParser jparser = new JSONParser();

			if (GetSet.isLogged()) {

				urlAddr = url + "?userId="
                        + GetSet.getUserId() + "&storeId="
						+ storeeId;
			}
			try
			{

				JSONObject jobj = jparser.getJSONFromUrl(urlAddr.trim());
				
				String  followStatus="";

				try {

					// A missing or null status is treated as "false".
					if (jobj.isNull("status")) {
						status = "false";
					} else {
						status = jobj.getString("status");
					}
					Log.v("urlAddr", "urlAddr="+urlAddr);
					String avgRating="";
					
					if(!jobj.isNull("average_rating")){
						avgRating=jobj.getString("average_rating");
					}

					if(!jobj.isNull("following")){
						followStatus=jobj.getString("following");
					}

					// Data is stored only when status equals "true", ignoring case; otherwise the
					// map is left unchanged.
					if(status.equalsIgnoreCase("true"))
					{
						
						JSONObject resultObj = jobj.optJSONObject("result");
						if (resultObj != null) {

							// Each field falls back to an empty string when the key is absent or
							// null.
							userrId = resultObj.isNull("userId") ? "" : resultObj
									.getString("userId");

							String storeId = resultObj.isNull("storeId") ? "" : resultObj
									.getString("storeId");


							storeeId = resultObj.isNull("storeId") ? "" : resultObj
									.getString("storeId");
							
							String storeName = resultObj.isNull("storeName") ? "" : resultObj
									.getString("storeName");

							String merchantName = resultObj.isNull("merchantName") ? "" : resultObj
									.getString("merchantName");

							String about = resultObj.isNull("about") ? "" : resultObj
									.getString("about");
							
							
							JSONObject imageObj = resultObj
									.optJSONObject("imageName");
							
							// If "imageName" is absent, imageObj is null and this line throws.
							// The outer catch swallows it, no keys are stored, and the empty-state
							// view is shown.
							String thumb70 = imageObj.optString("thumb70");
							
							String thumb150 = imageObj.optString("thumb150");
							
							String bannerImg = imageObj.optString("bannerImg");

							// All keys are written together after every field has been parsed, so
							// a failure earlier in parsing adds nothing to the map.
							userDatas.put("userId", userrId);
							userDatas.put("storeId", storeId);
							userDatas.put("storeName", storeName);
							userDatas.put("merchantName", merchantName);
							userDatas.put("about", about);
							userDatas.put("thumb70", thumb70);
							userDatas.put("thumb150", thumb150);
							userDatas.put("bannerImg", bannerImg);
							// The average rating is read from the top level of the response, not
							// from the result object.
							userDatas.put("average_rating", avgRating);
						}


					} else {
						Log.v("Enters false", "enetrs false");


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;	
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Header content is hidden while loading and is shown again only on success.
			top.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
		}


		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			try
			{
				// Map size serves as the success test, since every failure path in doInBackground
				// leaves the map without new entries.
				if(userDatas.size() > 0)
				{
				setUserValues();
				
				top.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				}
				else
				{
					top.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.GONE);
					// The empty-state message text comes from a preferences key.
					nullText.setText(FragmentChangeActivity.prefer.getString("nostores", ""));
					nullLay.setVisibility(View.VISIBLE);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}



	/*************************** View Pager Adapter ********************************/
	private static class ViewPagerAdapter extends ParallaxFragmentPagerAdapter {

		CharSequence Titles[];
		int numbOfTabs;

		/**
		 * The tab count goes both to the parent adapter and to this field.
		 */
		public ViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabs) {
			super(fm,mNumbOfTabs);
			this.Titles = mTitles;
			this.numbOfTabs = mNumbOfTabs;
		}

		@Override
		public Fragment getItem(int position) {
			// As a static class, this adapter reads the outer static ids at the moment each page
			// is created, so pages get whatever values the fetch last wrote.
			switch (position) {
			case 0:
				return TrendingFragment
						.newInstance(0,storeeId );
			case 1:

				return StoreProducts.newInstance(1,storeeId );
			case 2:

				// The reviews tab is keyed by user id; the other tabs use the store id.
				return StoreReview.newInstance(2, userrId);

			case 3:
				return FollowersActivity.newInstance(3,storeeId,"store");
			default:
				// Positions above 3 throw; the count of 4 set in initValues keeps requests within
				// range.
				throw new IllegalArgumentException("Wrong page given " + position);
			}

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// There is no bounds check; this relies on the four titles matching the four
			// positions.
			return Titles[position];
		}
	}

}
