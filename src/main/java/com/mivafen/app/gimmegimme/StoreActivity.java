/*
 * Shows a store's profile screen: a parallax header over a four-tab pager of trending items,
 * products, reviews and followers. onCreate binds the views and starts getProfileInformation. That
 * task fetches the store profile off the UI thread into userDatas, then builds the pager with
 * setupAdapter and either fills the header with setUserValues or shows an empty-state message.
 * Tapping the follow button flips its look at once and starts FollowResults or UnFollowResults,
 * which call the follow or unfollow endpoint. The button's current state is read back from the
 * followText label, compared against the "follow" and "following" strings in
 * FragmentChangeActivity.prefer.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.enrique.stackblur.StackBlurManager;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.adapters.SlidingTabLayout;
import com.mivafen.app.header_viewpager.ParallaxFragmentPagerAdapter;
import com.mivafen.app.header_viewpager.ParallaxViewPagerBaseActivity;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class StoreActivity extends ParallaxViewPagerBaseActivity implements
		View.OnClickListener {

	/**
	 * Filled by getProfileInformation on its background thread and read on the UI thread in its
	 * onPostExecute and in setUserValues. An empty map after the fetch selects the empty-state
	 * layout instead of the header.
	 */
	public HashMap<String, String> userDatas = new HashMap<String, String>();

	ImageView profilePic, backgroundImage;
	TextView fullName, title, followImage, followText, userName;
	ProgressWheel progress;
	ImageButton home;
	Typeface font;
	RelativeLayout followLayout, main;
	LinearLayout nullLay;
	SlidingTabLayout slidingTabLayout;
	public RelativeLayout top, mTopImage;

	/**
	 * storeeId starts as the intent's storeId extra and is overwritten by the storeId in the
	 * profile reply, becoming "" if that field is null. userrId comes only from the reply and is
	 * what the reviews tab receives.
	 */
	String userrId, storeeId;
	int numbofTabs = 4;

	/**
	 * Replaced with a fresh list each time GetFollowUserID runs, then filled with the store ids
	 * the user follows.
	 */
	ArrayList<String> followingIds = null;
	TextView nullText;
	/**
	 * Static, but reassigned to the ImageLoader singleton on every onCreate.
	 */
	private static ImageLoader profileLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		profileLoader = ImageLoader.getInstance();
		// Fills the inherited header measurements and fragment count before any view is bound or
		// scrolled.
		initValues();

		main = (RelativeLayout) findViewById(R.id.main);
		top = (RelativeLayout) findViewById(R.id.top);
		mTopImage = (RelativeLayout) findViewById(R.id.head);
		// mHeader is the inherited view moved by scrollHeader, so it must be bound here before any
		// scroll callback can fire.
		mHeader = findViewById(R.id.header);
		profilePic = (ImageView) findViewById(R.id.profilePic);
		fullName = (TextView) findViewById(R.id.fullName);
		userName = (TextView) findViewById(R.id.userName);
		backgroundImage = (ImageView) findViewById(R.id.banner);
		progress = (ProgressWheel) findViewById(R.id.progress);
		nullText = (TextView) findViewById(R.id.nomoreItems);
		nullLay = (LinearLayout) findViewById(R.id.nullLay);
		title = (TextView) findViewById(R.id.title);
		home = (ImageButton) findViewById(R.id.home);
		followLayout = (RelativeLayout) findViewById(R.id.followLayout);
		followImage = (TextView) findViewById(R.id.followImage);
		followText = (TextView) findViewById(R.id.followText);

		FragmentChangeActivity fca = new FragmentChangeActivity();
		fca.initTabActivity(main, StoreActivity.this);

		// Typefaces
		font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		followImage.setTypeface(font);

		// Gets the store id from the previous activity
		storeeId = getIntent().getExtras().getString("storeId");
		
		// The profile fetch runs asynchronously, so the pager has no adapter when onCreate
		// returns. setupAdapter is called from the task's onPostExecute only once the reply is
		// handled.
		try {
			new getProfileInformation().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		title.setText(FragmentChangeActivity.prefer.getString("store", ""));
		home.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		// These assignments come after the task is started but still run first, because
		// onPostExecute is posted to the UI thread and cannot run until onCreate has returned.
		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.navig_tab);
		slidingTabLayout.setDistributeEvenly(true);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

	}

	@Override
	protected void initValues() {
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// The header may slide up by at most its minimum height less one tab height, leaving the
		// tab strip visible. With a 200 px minimum header and 48 px tabs the limit is -152.
		mMinHeaderTranslation = -mMinHeaderHeight + tabHeight;
		mNumFragments = 4;
	}

	@Override
	protected void scrollHeader(int scrollY) {
		// The header follows the scroll but is clamped at mMinHeaderTranslation. With scrollY 100
		// it moves to -100 and the top image to +33.3, a third of the distance in the opposite
		// direction, giving the parallax. With scrollY 400 and a limit of -152 it stops at -152.
		float translationY = Math.max(-scrollY, mMinHeaderTranslation);
		mHeader.setTranslationY(translationY);
		mTopImage.setTranslationY(-translationY / 3);
	}

	@Override
	protected void setupAdapter() {
		
		// The order must match the positions in ViewPagerAdapter.getItem. A missing preference key
		// gives an empty tab title.
		CharSequence[] titles = { FragmentChangeActivity.prefer.getString("trending", ""),
				FragmentChangeActivity.prefer.getString("products", ""),
				FragmentChangeActivity.prefer.getString("reviews", ""),
				FragmentChangeActivity.prefer.getString("followers", "")};
		
		Log.v("insetupadapter", "adapter");
		// The adapter is built once and reused if setupAdapter is called again. Only the pager and
		// the tab strip are rebound.
		if (mAdapter == null) {
			mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titles, mNumFragments);
			
		}
		mViewPager.setAdapter(mAdapter);
		slidingTabLayout.setOnPageChangeListener(getViewPagerChangeListener());
		slidingTabLayout.setViewPager(mViewPager);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the current parallax offsets of the top image and the header before the base
		// class state is saved.
		outState.putFloat("image_translation_y", mTopImage.getTranslationY());
		outState.putFloat("header_translation_y", mHeader.getTranslationY());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps each pager position to a fresh fragment for this store and supplies the matching tab
	 * title.
	 */
	private class ViewPagerAdapter extends ParallaxFragmentPagerAdapter {
		CharSequence titles[]; // This will Store the Titles of the Tabs which
								// are Going to be passed when ViewPagerAdapter
								// is created
		int numbOfTabs; // Store the number of tabs, this will also be passed
						// when the ViewPagerAdapter is created

		// Build a Constructor and assign the passed Values to appropriate values
		// in the class
		public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
			super(fm, mNumbOfTabs);
			this.titles = mTitles;
			this.numbOfTabs = mNumbOfTabs;

		}

		// This method return the fragment for the every position in the View
		// Pager
		@Override 
		public Fragment getItem(int position) {

			// Positions 0, 1 and 3 receive the store id. Position 2 receives userrId, which is
			// still null if the profile reply carried no result, because the adapter is only
			// created after the fetch.
			switch (position) {
			case 0:
				return TrendingFragment.newInstance(0, storeeId);
			case 1:
				return StoreProducts.newInstance(1, storeeId);
			case 2:
				return StoreReview.newInstance(2, userrId);
			case 3:
				return FollowersActivity.newInstance(3, storeeId, "store");
			default:
				// mNumFragments is 4, so the pager asks only for positions 0 to 3.
				throw new IllegalArgumentException("Wrong page given " + position);
			}
		}

		// This method return the titles for the Tabs in the Tab Strip

		@Override
		public CharSequence getPageTitle(int position) {
			// titles has exactly four entries, matching the fragment count.
			return titles[position];
		}
	}

	public void setUserValues() {

		// The banner is set only from the completion callback. A failed or cancelled load leaves
		// it as it was, and bannerImg from the reply is not used for it.
		profileLoader.displayImage(userDatas.get("thumb150"), profilePic, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				// The banner shows a blurred copy of the profile image
				StackBlurManager mStackBlurManager = new StackBlurManager(loadedImage);
				// 5 is the blur radius passed to the stack blur library.
				mStackBlurManager.process(5);
				backgroundImage.setImageBitmap(mStackBlurManager.returnBlurredImage());

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		fullName.setText(userDatas.get("storeName"));
		// Missing fields were stored as "", so a reply without merchantName shows just "@".
		userName.setText("@" + userDatas.get("merchantName"));

		// Guests keep the layout's default button. Tapping it sends them to the login prompt in
		// onClick.
		try {
			if (GetSet.isLogged()) {
				Log.v("logged", "loggedin");
				// A seller viewing their own store gets no follow button at all.
				if (GetSet.isSeller() && (GetSet.getStoreId().equals(storeeId))) {
					followLayout.setVisibility(View.GONE);
				} else {
					Log.v("following", " " + userDatas.get("following"));
					// The value comes from the reply's top-level following field. It is "" when
					// absent, which selects the "follow" look.
					if (userDatas.get("following").equalsIgnoreCase("yes")) {

						followLayout.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.followingxml));
						followImage.setText(getResources().getString(R.string.tick));
						followImage.setTextColor(getResources().getColor(R.color.white));
						followText.setTextColor(getResources().getColor(R.color.white));
						followText.setText(FragmentChangeActivity.prefer.getString("following",""));
					} else {
						followLayout.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.followxml));
						followImage.setText(getResources().getString(R.string.plus));
						followImage.setTextColor(getResources().getColor(R.color.swipecolor));
						followText.setTextColor(getResources().getColor(R.color.swipecolor));
						followText.setText(FragmentChangeActivity.prefer.getString("follow",""));

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home:

			finish();
			break;
		case R.id.followLayout:

			if (GetSet.isLogged()) {

				// The branch is chosen by the label currently shown. The label and colours switch
				// immediately, and the request's reply does not change them back.
				if (followText.getText().toString().equals(FragmentChangeActivity.prefer.getString("follow", ""))) {
					// Sends the store id from the intent, not storeeId, which the profile reply
					// may have replaced.
					follow(getIntent().getExtras().getString("storeId"));
					followLayout.setBackgroundResource(R.drawable.followingxml);
					followText.setText(FragmentChangeActivity.prefer.getString("following", ""));
					followImage.setText(getResources().getString(R.string.tick));
					followImage.setTextColor(getResources().getColor(R.color.white));
					followText.setTextColor(getResources().getColor(R.color.white));
				} else if (followText.getText().toString().equals(FragmentChangeActivity.prefer.getString("following", ""))) {
					unfollow(getIntent().getExtras().getString("storeId"));
					followLayout.setBackgroundResource(R.drawable.followxml);
					followImage.setText(getResources().getString(R.string.plus));
					followImage.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setText(FragmentChangeActivity.prefer.getString("follow", ""));
				} else
					Log.v("error at follow", "");
			} else {
				// Guests are only prompted to log in; no request is sent.
				FantacyApplication.showMsgToLogin(this);

			}

		}
	}

	public void follow(String followid) {
		// Call the Async task FollowResults

		new FollowResults().execute(new String[] { followid });
	}

	public void unfollow(String followid) {
		// Call the Async task UnFollowResults

		new UnFollowResults().execute(new String[] { followid });
	}

	/**
	 * Runs on a background thread from FollowResults. For user 12 and store 7 it requests
	 * followstore?userId=12&storeId=7. Without a user id the bare URL is requested. It returns the
	 * reply as JSON text, or null if any exception occurs.
	 */
	public String postData(String followid) {

		String urlAddr = "http://api.storefront.example/api/followstore";

		if (GetSet.getUserId() != null) {

			urlAddr = urlAddr + "?userId=" + GetSet.getUserId() + "&storeId=" + followid;
		}

		Log.v("urlAddr", " " + urlAddr);
		JSONParser jParser = new JSONParser();
		String ret = null;

		try {

			JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
			ret = json.toString();

		} catch (Exception e) {
			// ret stays null when the request fails
		}
		return ret;
	}

	/**
	 * Same as postData but against the unfollow endpoint; called from UnFollowResults.
	 */
	public String postUnFollowData(String followid) {

		String urlAddr = "http://api.storefront.example/api/unfollowstore";

		if (GetSet.getUserId() != null) {

			urlAddr = urlAddr + "?userId=" + GetSet.getUserId() + "&storeId=" + followid;
		}

		Log.v("urlAddr", " " + urlAddr);
		JSONParser jParser = new JSONParser();
		String ret = null;

		try {

			JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
			ret = json.toString();

		} catch (Exception e) {
			// ret stays null when the request fails
		}
		return ret;
	}

	/**
	 * Sends an unfollow request for param[0], the store id, off the UI thread and parses the
	 * reply's status on the UI thread.
	 */
	class UnFollowResults extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog = new ProgressDialog(StoreActivity.this);

		protected String doInBackground(String... param) {
			String result = postUnFollowData(param[0]);
			return result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result means the request or parsing failed in postUnFollowData, so there is
			// nothing to read.
			if (result == null) {
				return;
			}

			try {
				// A reply without a status key throws JSONException, which is only printed.
				JSONObject jsonObj = new JSONObject(result);
				String status = jsonObj.getString("status");
				if (status.equalsIgnoreCase("true")) {

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sends a follow request for param[0] off the UI thread, with the same reply handling as
	 * UnFollowResults.
	 */
	class FollowResults extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog = new ProgressDialog(StoreActivity.this);

		protected String doInBackground(String... param) {
			String result = postData(param[0]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result means postData caught an exception.
			if (result == null) {
				return;
			}

			try {
				JSONObject jsonObj = new JSONObject(result);
				String status = jsonObj.getString("status");
				if (status.equalsIgnoreCase("true")) {

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fetches the ids of stores the logged-in user follows and sets the follow button's look by
	 * whether the current store is among them.
	 */
	class GetFollowUserID extends AsyncTask<Void, Void, ArrayList<String>> {

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected ArrayList<String> doInBackground(Void... arg0) {

			String urlAddr = "http://api.storefront.example/api/userfollowstoreid?userId=" + GetSet.getUserId();

			Log.v("urlAddr", "url" + urlAddr);
			JSONParser jParser = new JSONParser();

			JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

			try {
				// The list is created before the status check, so a reply whose status is not
				// "true" yields an empty list rather than null. The button then shows "follow".
				followingIds = new ArrayList<String>();
				String success = json.getString("status");

				if (success.equalsIgnoreCase("true")) {

					JSONObject object = json.getJSONObject("result");
					JSONArray items = object.getJSONArray("following");
					for (int i = 0; i < items.length(); i++) {

						// Each entry of the following array contributes its storeId string.
						String userid = items.getJSONObject(i).getString("storeId");

						followingIds.add(userid);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return followingIds;
		}

		@SuppressLint("ResourceAsColor")
		protected void onPostExecute(ArrayList<String> result) {
			try {
				// Compared against storeeId, so this reflects the id from the profile reply if
				// that fetch has already replaced it.
				if (result.contains(storeeId)) {
					followLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.followingxml));
					followImage.setText(getResources().getString(R.string.tick));
					followImage.setTextColor(getResources().getColor(R.color.white));
					followText.setTextColor(getResources().getColor(R.color.white));
					followText.setText(FragmentChangeActivity.prefer.getString("following", ""));
				} else {
					followLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.followxml));
					followImage.setText(getResources().getString(R.string.plus));
					followImage.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setText(FragmentChangeActivity.prefer.getString("follow", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the store profile off the UI thread, then fills the header or the empty state on the
	 * UI thread.
	 */
	private class getProfileInformation extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			String url = "http://api.storefront.example/api/storeprofile";

			JSONParser parser = new JSONParser();

			String urlAddr = "";
			// Guests send an empty userId, so the request still names the store.
			if (GetSet.isLogged()) {
				urlAddr = url + "?userId=" + GetSet.getUserId() + "&storeId=" + storeeId;
			} else {
				urlAddr = url + "?userId=" + "" + "&storeId=" + storeeId;
			}
			Log.v("urlAddr", "" + urlAddr);
			try {
				JSONObject jObj = parser.getJSONFromUrl(urlAddr.trim());
				try {
					JSONObject imageObj;

					String success = "";

					// A missing or null status counts as "false", so nothing is put into
					// userDatas.
					if (jObj.isNull("status") == true) {
						success = "false";
					} else {
						success = jObj.getString("status");
					}
					Log.v("urlAddr", "urlAddr=" + urlAddr);
					String rating = "";

					if (jObj.isNull("average_rating") == true) {
						rating = "";
					} else {
						rating = jObj.getString("average_rating");
					}

					String following = "";
					// following is read from the top level of the reply, outside result, and
					// stored with the other fields.
					if (jObj.isNull("following") == true) {
						following = "";
					} else {
						following = jObj.getString("following");
					}

					if (success.equalsIgnoreCase("true")) {

						JSONObject object = null;
						// optJSONObject returns null when result is missing or not an object.
						// userDatas then stays empty and the empty state is shown.
						object = jObj.optJSONObject("result");
						if (object != null) {
							userrId = object.isNull("userId") ? "" : object.getString("userId");
							String storeId = object.isNull("storeId") ? "" : object.getString("storeId");
							// Overwrites the activity's store id with the reply's value, which
							// later drives the fragments and the own-store check.
							storeeId = object.isNull("storeId") ? "" : object.getString("storeId");
							String storeName = object.isNull("storeName") ? "" : object.getString("storeName");
							String merchantName = object.isNull("merchantName") ? "" : object.getString("merchantName");
							String about = object.isNull("about") ? "" : object.getString("about");

							// If imageName is absent, optJSONObject returns null and the next line
							// throws. The outer catch handles it before any entry is put, so the
							// empty state is shown.
							imageObj = object.optJSONObject("imageName");
							String thumb70 = imageObj.optString("thumb70");
							String thumb150 = imageObj.optString("thumb150");
							String bannerImg = imageObj.optString("bannerImg");

							userDatas.put("userId", userrId);
							userDatas.put("storeId", storeId);
							userDatas.put("storeName", storeName);
							userDatas.put("merchantName", merchantName);
							userDatas.put("about", about);
							userDatas.put("following", following);
							userDatas.put("thumb70", thumb70);
							userDatas.put("thumb150", thumb150);
							userDatas.put("bannerImg", bannerImg);
							userDatas.put("average_rating", rating);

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
			// The header stays hidden and the progress wheel spins until the reply has been
			// handled.
			top.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				
				// The pager is set up whether or not the profile loaded, so the tabs appear in the
				// empty state too.
				setupAdapter();
				// Any entry means the result object was parsed in full, because all ten keys are
				// put together.
				if (userDatas.size() > 0) {
					setUserValues();
					top.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				} else {
					top.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.GONE);
					nullText.setText(FragmentChangeActivity.prefer.getString("nostores", ""));
					nullLay.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

}
