/*
 * Shows another user's profile: it fetches the user's details in the background, fills the header,
 * and then builds a six-tab pager whose fragments all receive the resolved user id. Loading starts
 * in onCreate through getProfileInformation; its onPostExecute on the main thread calls
 * setUserValues, which calls setupAdapter, so the tabs appear only once a profile has loaded. When
 * someone is logged in and views another user, GetFollowUserID sets the follow button from the ids
 * that user follows. Tapping the button flips its look at once and sends a follow or unfollow
 * request. The header and image offsets set by scrollHeader are saved and restored across
 * recreation.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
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
import com.mivafen.app.utils.DefensiveClass;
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

/**
 * Class for Other Profile Page
 */
@SuppressLint("UseSparseArrays")
public class OtherProfileActivity extends ParallaxViewPagerBaseActivity
        implements View.OnClickListener {

	private SlidingTabLayout mNavigBar;
	/**
	 * Starts as the intent extra, which may be a user name when opened from a comment, and is
	 * replaced by the server's userId once getUserData succeeds.
	 */
	public String userId;
	/**
	 * Written on the background thread by getUserData and read on the main thread only after that
	 * task finishes; stays empty when the lookup fails.
	 */
	public HashMap<String, String> userDatas = new HashMap<String, String>();
	/**
	 * Static, so every instance shares it; onCreate reassigns it each time.
	 */
	private static ImageLoader profileLoader;

	RelativeLayout main;
	public RelativeLayout top, mTopImage;
	ImageView backgroundImage;

    /**
     * Maps tab positions 0 to 5 to fragments for the shown user; the titles array passed in must
     * list the tabs in the same order as getItem.
     */
    private class ViewPagerAdapter extends ParallaxFragmentPagerAdapter
    {
		CharSequence titles[];
        int numbOfTabs;


        public ViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabs) {
            super(fm,mNumbOfTabs);
            this.titles = mTitles;
            this.numbOfTabs = mNumbOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position)
            {
                case 0:
                    // userId is read when the pager asks for the page, which happens after
                    // getUserData has replaced it with the resolved id.
                    return FantacydFragment.newInstance(0,userId);
                case 1:
                    return ListFragment.newInstance(1,userId);
                case 2:
                    return AddedFragment.newInstance(2,userId);
                case 3:
                    return FollowersActivity.newInstance(3,userId,"profile");
                case 4:
                    return FollowingActivity.newInstance(4, userId);
                case 5:
                    return FollowingStore.newInstance(5,userId);
                default:
                    // Reached only if the pager asks for more pages than the six cases cover.
                    throw new IllegalArgumentException("Wrong page given "  + position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Indexes the titles array directly, so a position past its length throws.
            return titles[position];

        }
    }

	ImageView profilePic;
	TextView followImage,userName,fullName,title,nullText;
	TextView followText;
	RelativeLayout followLayout;
	ProgressWheel progress;
	ImageButton home;
	LinearLayout nullLay;

	String from;
	Typeface font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

        profileLoader = ImageLoader.getInstance();
		// Runs before setupAdapter can run, so mNumFragments is already 6 when the adapter is
		// built.
		initValues();

		top = (RelativeLayout)findViewById(R.id.top);
		mTopImage = (RelativeLayout) findViewById(R.id.head);
		main = (RelativeLayout)findViewById(R.id.main);
		profilePic = (ImageView)findViewById(R.id.profilePic);
		fullName = (TextView)findViewById(R.id.fullName);
		userName = (TextView)findViewById(R.id.userName);
		backgroundImage = (ImageView) findViewById(R.id.banner);
		progress = (ProgressWheel)findViewById(R.id.progress);
		nullText = (TextView)findViewById(R.id.nomoreItems);
		title= (TextView)findViewById(R.id.title);
		home= (ImageButton)findViewById(R.id.home);
		nullLay =(LinearLayout)findViewById(R.id.nullLay);
		followLayout =(RelativeLayout)findViewById(R.id.followLayout);
		followImage = (TextView)findViewById(R.id.followImage);
		followText = (TextView)findViewById(R.id.followText);

		// Throws if the activity is started without extras; "userId" and "from" are both expected.
		userId = getIntent().getExtras().getString("userId");

		from = getIntent().getExtras().getString("from");

		FragmentChangeActivity fca = new FragmentChangeActivity();
		fca.initTabActivity(main, this);
		font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		followImage.setTypeface(font);

		// The task starts before mNavigBar and mViewPager are looked up, but onPostExecute is
		// posted to this main thread and so runs after onCreate returns, when both are set.
		new getProfileInformation().execute();

		mNavigBar =(SlidingTabLayout) findViewById(R.id.navig_tab);
		mNavigBar.setDistributeEvenly(true);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mHeader = findViewById(R.id.header);


		loadLanguage();
		home.setOnClickListener(this);
		followLayout.setOnClickListener(this);

		// Restores the parallax offsets written by onSaveInstanceState so the header keeps its
		// scrolled position after recreation.
		if (savedInstanceState != null)
		{
		    mTopImage.setTranslationY(savedInstanceState.getFloat("image_translation_y"));
		    mHeader.setTranslationY(savedInstanceState.getFloat("header_translation_y"));

		}

	}

	private void loadLanguage()
	{
		title.setText(FragmentChangeActivity.prefer.getString("profile", ""));
	}

	@Override
	protected void initValues()
	{
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// The header may move up by at most the minimum header height less the tab height, leaving
		// the tab strip visible; for example 200 px and 50 px give -150.
		mMinHeaderTranslation =- mMinHeaderHeight + tabHeight;
		mNumFragments = 6;
	}


	@Override
	protected void scrollHeader(int scrollY)
	{
		// Clamps the upward shift: with a limit of -150, scrollY 100 gives -100 and scrollY 400
		// gives -150; the image moves down by a third of that, 33.3 or 50 px.
		float translationY = Math.max(-scrollY, mMinHeaderTranslation);
		mHeader.setTranslationY(translationY);
		mTopImage.setTranslationY(-translationY / 3);
	}
	/**
	 * Load ViewPagerAdapter With Fragments
	 */
	@Override
	protected void setupAdapter() {
		// Order must match ViewPagerAdapter.getItem: favourites, list, added, followers,
		// followings, stores; missing preference strings become empty titles.
		CharSequence[] titles  = {FragmentChangeActivity.unlike,FragmentChangeActivity.prefer.getString("list",""),FragmentChangeActivity.prefer.getString("added",""),
				FragmentChangeActivity.prefer.getString("followers",""),FragmentChangeActivity.prefer.getString("followings",""),
				FragmentChangeActivity.prefer.getString("stores","")};
		// The adapter is built once and reused, so a later call keeps the fragments made for the
		// first user id.
		if (mAdapter == null) {
			mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),titles,mNumFragments);
		}

		mViewPager.setAdapter(mAdapter);
		mNavigBar.setOnPageChangeListener(getViewPagerChangeListener());
		mNavigBar.setViewPager(mViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putFloat("image_translation_y", mTopImage.getTranslationY());
		outState.putFloat("header_translation_y", mHeader.getTranslationY());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		case R.id.followLayout:
			if(GetSet.isLogged()){
				// The button's current state is read from its label, compared with the localized
				// "follow" and "following" strings; a label matching neither only logs.
				if(followText.getText().toString().equals(FragmentChangeActivity.prefer.getString("follow", ""))){
					// The button is switched before the request returns, and the response does not
					// change it back.
					follow(userDatas.get("userId"));
					followLayout.setBackgroundResource(R.drawable.followingxml);
					followText.setText(FragmentChangeActivity.prefer.getString("following", ""));
					followImage.setText(getResources().getString(R.string.tick));
					followImage.setTextColor(getResources().getColor(R.color.white));
					followText.setTextColor(getResources().getColor(R.color.white));
				}
				else if(followText.getText().toString().equals(FragmentChangeActivity.prefer.getString("following", ""))){
					unfollow(userDatas.get("userId"));
					followLayout.setBackgroundResource(R.drawable.followxml);
					followImage.setText(getResources().getString(R.string.plus));
					followImage.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setText(FragmentChangeActivity.prefer.getString("follow", ""));
				}
				else{
					Log.v("error at follow","");
				}

			}else {
				FantacyApplication.showMsgToLogin(OtherProfileActivity.this);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Method to Follow a User
	 * @param followid
	 */
	public void follow(String followid) {

		// Runs the request on a background thread; followid is the resolved id stored in
		// userDatas.
		new FollowResults().execute(followid);
	}

	class FollowResults extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {
			String urlAddr = "http://shopapp.example/api/followuser";
			// Without a logged-in id the bare endpoint is requested with no query parameters.
			if (GetSet.getUserId() != null) {
				urlAddr += "?userId=" + GetSet.getUserId()+ "&followId="+ param[0] ;
			}
			String result = null;
			try {
				JSONParser jParser = new JSONParser();

				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

				// Any failure, including a null JSON object, is swallowed and leaves result null.
				result = json.toString();
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// A null result throws NullPointerException here, which is caught and printed.
				JSONObject json = new JSONObject(result);

				if(json.getString("status").equalsIgnoreCase("true")){

				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Method to Unfollow a User
	 * @param followid
	 */
	public void unfollow(String followid) {

		new UnFollowResults().execute(followid);
	}

	class UnFollowResults extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {
			// Same request shape as FollowResults, sent to the unfollow endpoint.
			String urlAddr = "http://shopapp.example/api/unfollowuser";
			if (GetSet.getUserId() != null) {
				urlAddr += "?userId=" + GetSet.getUserId()+ "&followId="+ param[0] ;
			}
			String result = null;
			try {
				JSONParser jParser = new JSONParser();

				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

				result = json.toString();
			} catch (Exception e) {
			}
			// Null when the request or parsing failed.
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// A null result is caught here, as in FollowResults.
				JSONObject json = new JSONObject(result);

				if(json.getString("status").equalsIgnoreCase("true")){
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Get ProfileInformation from Api Asynchronously
	 */
	private class getProfileInformation extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// Any exception is printed, leaving userDatas empty, which onPostExecute shows as
				// the no-user message.
				getUserData(userId);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The header stays hidden with the spinner showing until the lookup finishes.
			top.setVisibility(RelativeLayout.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if(GetSet.isLogged()){
					// Compares against userId as resolved by getUserData, so a profile opened by
					// user name still hides the button when it is the viewer's own.
					if(GetSet.getUserId().equals(userId)){
						followLayout.setVisibility(LinearLayout.GONE);
					}else {
						// Started whether or not the profile loaded; it only styles the follow
						// button.
						new GetFollowUserID().execute();
					}
				}
				// A non-empty map means getUserData found a result object, which then fills the
				// header and builds the tabs.
				if(userDatas.size()>0){
					setUserValues();

					top.setVisibility(RelativeLayout.VISIBLE);
					progress.setVisibility(View.GONE);

				}else{

					top.setVisibility(RelativeLayout.INVISIBLE);
					progress.setVisibility(View.GONE);

					nullText.setText(FragmentChangeActivity.prefer.getString("nouser", ""));
					nullLay.setVisibility(LinearLayout.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Retrieve UserInformation and store it
	 * @param Id
	 * @return url response status
	 */

	public String getUserData(String Id) {
		JSONParser jParser = new JSONParser();
		String url = "http://shopapp.example/api/userdetails";
		// When opened from a comment the extra is sent as a user name, otherwise as a user id; the
		// userId field is used rather than the Id argument.
		if(from.equalsIgnoreCase("comment")){
			url+="?userName="+userId;
		}else{
			url+="?userId="+userId;
		}
		String response = null;
		JSONObject userData = jParser.getJSONFromUrl(url);
		try {
			/**** JSON Parsing ****/
			response = DefensiveClass.optString(userData,"status");
			Log.v("response", "response="+response);
			// Throws if response is null; the catch below prints it and userDatas stays empty.
			if (response.equalsIgnoreCase("true")) {

				JSONObject results = userData.optJSONObject("result");
				if (results != null) {

					// Overwrites the field so later calls, the tab fragments and the follow check
					// all use the server's id.
					userId = DefensiveClass.optString(results,"userId");
					String userName = DefensiveClass.optString(results,"userName");
					String fullName = DefensiveClass.optString(results,"fullName");

					// An absent imageName object gives null here and the thumbnail lookups go
					// through DefensiveClass with it.
					JSONObject images = results.optJSONObject("imageName");
					String imageName70 = DefensiveClass.optString(images,"thumb70");
					String imageName150 = DefensiveClass.optString(images,"thumb150");

					userDatas.put("userId", userId);
					userDatas.put("userName", userName);
					userDatas.put("fullName", fullName);
					userDatas.put("imageName70", imageName70);
					userDatas.put("imageName150", imageName150);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}
	/**
	 * Set UserDatas to the item
	 */
	public void setUserValues() {

		// The 150 px thumbnail fills the avatar, and once it loads a blurred copy with radius 5
		// becomes the banner behind the header; on failure the banner stays as it was.
		profileLoader.displayImage(userDatas.get("imageName150"), profilePic,  new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				StackBlurManager stackBlurManager = new StackBlurManager(bitmap);
				stackBlurManager.process(5);
				backgroundImage.setImageBitmap(stackBlurManager.returnBlurredImage());
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		fullName.setText(userDatas.get("fullName"));
		userName.setText("@" + userDatas.get("userName"));

		// Called only after a successful profile load, so tabs are never built for an unknown
		// user.
		setupAdapter();
	}

	/**
	 * Replaced with a new list on each GetFollowUserID run.
	 */
	ArrayList<String> followingIds=null;
	/**
	 * Fetches the ids the logged-in user follows and styles the follow button by whether the shown
	 * user is among them.
	 */
	class GetFollowUserID extends AsyncTask<Void, Void, ArrayList<String>> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected ArrayList<String> doInBackground(Void... params) {
			String urlAddr = "http://shopapp.example/api/followingid";

			Log.v("urlAddr","urlAddr"+urlAddr);
			urlAddr += "?userId=" + GetSet.getUserId();
			JSONParser jParser = new JSONParser();

			// A null response makes json.getString throw NullPointerException, which is caught, so
			// the returned list is empty.
			JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

			String userid;

			try {
				followingIds = new ArrayList<String>();

				// Any status other than "true" also leaves the list empty, which shows the button
				// as "follow".
				if (json.getString("status").equalsIgnoreCase("true")) {
					JSONObject result = json.getJSONObject("result");

					JSONArray items = result.getJSONArray("following");

					for (int i = 0; i < items.length(); i++) {

						JSONObject following = items.getJSONObject(i);

						userid = following.getString("userId");
						followingIds.add(userid);

					}

				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return followingIds;

		}

		@SuppressLint("ResourceAsColor")
		protected void onPostExecute(ArrayList<String> result) {

			Log.v("result","result"+result);
			try {
				// Uses userId after getUserData replaced it, so both entry routes compare server
				// ids; for example ["12","40"] with userId "40" shows "following".
				if(result.contains(userId)){
					followLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.followingxml));
					followImage.setText(getResources().getString(R.string.tick));
					followImage.setTextColor(getResources().getColor(R.color.white));
					followText.setTextColor(getResources().getColor(R.color.white));
					followText.setText(FragmentChangeActivity.prefer.getString("following", ""));
				}else {
					followLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.followxml));
					followImage.setText(getResources().getString(R.string.plus));
					followImage.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setTextColor(getResources().getColor(R.color.swipecolor));
					followText.setText(FragmentChangeActivity.prefer.getString("follow",""));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
