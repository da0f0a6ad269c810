/*
 * Runs a three-tab search screen for items, people and stores inside one ListView, swapping among
 * three adapters that read static lists, so loaded rows outlive a single fragment instance. A
 * search, a tab switch or a pull-to-refresh clears the current tab's list, resets its page counter
 * and starts one AsyncTask. Each task requests offset page×10, appends parsed rows on the UI
 * thread, then refreshes the adapter, hides the loaders, re-enables the tabs and sets loadmore
 * back to true. onScroll watches the row count to move the page counter forward and fetch the next
 * page once the end of the list is visible. The follow, unfollow and like tasks each send one
 * request and update row state when the server answers.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "UseSparseArrays", "ResourceAsColor" })
public class SearchFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	// Static, so it survives re-creation: onStop and the search actions write it, and
	// onActivityCreated puts it back into the search bar when it is non-empty.
	public static String query = "";

	// Static items-tab adapter; setAdapter and onRefresh replace it, and SendFancy and
	// homePageLoadImages call notifyDataSetChanged on it, so it must be set before any of those
	// tasks finish.
	public static AdapterForHdpi hdpiAdapter;
	AdapterForPeople hdpiAdapterpeople;
	AdapterForPlace hdpiAdapterplaces;
	Button article, members, boutiques;
	public boolean PlaceBol;
	public boolean articleBol;
	public boolean memberBol;
	TextView nullText;
	TextView loadingtext;
	LinearLayout centerLoading;
	RelativeLayout bottomLoading;
	RelativeLayout mainLayout;
	LinearLayout searchlay;
	EditText searchbar;
	InputMethodManager imm;
	// Items-tab rows; loadData reuses them without a request when the list is non-empty, so
	// results stay after the user leaves and comes back.
	public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
	// People-tab rows, reused the same way by loadfindfriends.
	public static ArrayList<HashMap<String, String>> followingdatas = new ArrayList<HashMap<String, String>>();
	// Store-tab rows, reused the same way by loadfindplace.
	public static ArrayList<HashMap<String, String>> findPlaces = new ArrayList<HashMap<String, String>>();
	// Copy of the current tab's rows made during pull-to-refresh, so the list keeps showing the
	// old rows while the live list is cleared and refilled.
	ArrayList<HashMap<String, String>> tempItems = new ArrayList<HashMap<String, String>>();

	// 1 is items, 2 is people, 3 is stores; it is static, so the chosen tab is reopened when the
	// view is created again.
	static int tabPosition = 1;
	// Zero-based page number per tab; the tasks turn it into a request offset of page × 10, so
	// page 2 asks for offset 20.
	static int thingPage = 0, peoplePage = 0, placePage = 0;

	// Target image width for item rows, equal to the display width minus 20 pixels.
	private int screenWidth;
	private int blackcolor;
	private int bluecolor;
	String urlAddr;
	ImageButton searchBtn, btn_cancel;

	private ImageLoader imageLoader;
	// Ids of the stores the logged-in user follows; AdapterForPlace decides its button state from
	// membership here, getFollowingid fills it, and the store follow and unfollow tasks add and
	// remove ids.
	static List<String> followids = new ArrayList<String>();
	private ListView listView;

	SwipeRefreshLayout swipeLayout;
	// Saved ListView scroll positions per tab, stored when the user leaves a tab or in onStop and
	// restored when that tab's cached rows are shown again.
	static Parcelable peopleState, thingState, placeState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop_gridview, container, false);
		return v;
	}

	// CONFIGURING TITLE BAR AND LOADING FIRST ITEM
	@SuppressLint({ "UseSparseArrays", "ResourceAsColor", "InlinedApi" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Lifecycle ordering matters here: the views exist now, so listeners can be wired before
		// the remembered tab is loaded at the end.
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);

		// The preferences handle and its editor are kept in static fields of ConstantValues for
		// use elsewhere.
		ConstantValues.pref = getActivity().getSharedPreferences("fantacyid", Context.MODE_PRIVATE);
		ConstantValues.editor = ConstantValues.pref.edit();

		// DEFINE IMAGE LOADER
		imageLoader = ImageLoader.getInstance();

		// A fresh FragmentChangeActivity object is created only to call initTabFragment with the
		// host activity and the "search" tag; it is not the activity that hosts this fragment.
		FragmentChangeActivity fca = new FragmentChangeActivity();
		fca.initTabFragment(getActivity(), "search");

		// COLORS
		bluecolor = getResources().getColor(R.color.fantacydblue);
		blackcolor = getResources().getColor(R.color.black);
		// SCREEN WIDTH
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Twenty pixels are subtracted from the width; AdapterForHdpi uses the result to scale
		// each item image.
		screenWidth = display.getWidth() - 20;

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		nullText = (TextView) getView().findViewById(R.id.searchNull);
		loadingtext = (TextView) getView().findViewById(R.id.loadingtxt);
		searchbar = (EditText) getView().findViewById(R.id.searchbar);
		btn_cancel = (ImageButton) getView().findViewById(R.id.btn_cancel);
		searchBtn = (ImageButton) getView().findViewById(R.id.searchBtn);
		centerLoading = (LinearLayout) getView().findViewById(R.id.centerLoading);
		mainLayout = (RelativeLayout) getView().findViewById(R.id.main);
		searchlay = (LinearLayout) getView().findViewById(R.id.searchbarlay);
		article = (Button) getView().findViewById(R.id.txarticle);
		members = (Button) getView().findViewById(R.id.txmembers);
		boutiques = (Button) getView().findViewById(R.id.txboutiques);

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
		listView = (ListView) getView().findViewById(R.id.homePage_gallery);

		// The clear button stays hidden until the text watcher sees characters being inserted.
		btn_cancel.setVisibility(View.GONE);

		// SETTING LISTENERS TO LISTVIEW
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);

		// The footer is added before any adapter is set; it holds the bottom spinner the tasks
		// show while a later page loads.
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
		listView.addFooterView(footer);
		bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
		loadLanguage();
		// Start state before the first task finishes: centre spinner on, list area hidden, no
		// footer spinner.
		nullText.setVisibility(View.INVISIBLE);
		centerLoading.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.INVISIBLE);
		bottomLoading.setVisibility(View.GONE);

		article.setOnClickListener(this);
		members.setOnClickListener(this);
		boutiques.setOnClickListener(this);

		searchBtn.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		searchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search IME action runs a search, and only while loadmore is true, which
				// means no load task is running; returning false leaves the editor's own handling
				// in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.i("TAG", "Enter pressed");
					if (loadmore) {
						query = searchbar.getText().toString();
						imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
						nullText.setVisibility(View.INVISIBLE);
						loadDataSearch();
					}
				}
				return false;
			}
		});

		searchbar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.v("count", "" + count);
				// count is the number of characters just inserted, so the button shows after any
				// insertion and hides after a change that inserts nothing, such as a deletion.
				if (count != 0) {
					btn_cancel.setVisibility(View.VISIBLE);
				} else {
					btn_cancel.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// This anonymous listener replaces the fragment as the search button's click handler, so
		// onClick's switch is not reached for this button; it uses the same loadmore guard as the
		// IME action.
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadmore) {
					query = searchbar.getText().toString();
					imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
					nullText.setVisibility(View.INVISIBLE);
					loadDataSearch();
				}
			}
		});

		// Loads the tab remembered in the static tabPosition; each init method first saves the old
		// tab's scroll state and then loads its own rows.
		if (tabPosition == 1) {
			initThingsTab();
		} else if (tabPosition == 2) {
			initPeopleTab();
		} else if (tabPosition == 3) {
			initPlaceTab();
		}

		Log.v("query", "query  " + query);
		try {
			// This runs after the tab was loaded above, so that tab's init saw the search bar
			// before the saved query was put back into it.
			if (!query.equals("")) {
				searchlay.setVisibility(View.VISIBLE);
				searchbar.setText(query); // To set Edit text value
				searchbar.setSelection(query.length());
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// **************LOADING DATA TO THE ADAPTERS **********************

	private void loadLanguage() {
		// Each label comes from the preference string with the same key and falls back to empty;
		// if the preferences object is missing, the exception is printed and the labels stay as
		// inflated.
		try {
			loadingtext.setText(FragmentChangeActivity.prefer.getString("loading", ""));
			article.setText(FragmentChangeActivity.prefer.getString("things", ""));
			members.setText(FragmentChangeActivity.prefer.getString("people", ""));
			boutiques.setText(FragmentChangeActivity.prefer.getString("stores", ""));
			searchbar.setHint(FragmentChangeActivity.prefer.getString("search", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// LOAD DATA ALONE
	private void loadData() {
		// Rows cached from an earlier instance are shown at once with no request; loadmore is
		// turned on here only when a saved scroll state exists to restore.
		if (HomePageItems.size() > 0) {
			centerLoading.setVisibility(View.INVISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			bottomLoading.setVisibility(View.GONE);
			setAdapter();
			if (thingState != null) {
				listView.onRestoreInstanceState(thingState);
				loadmore = true;
			}
		} else {
			try {
				// With no cached rows, page 0 of the search is fetched with an empty keyword.
				String url = "http://shop-api.example/api/searchitem?keyword=";
				new homePageLoadImages().execute("0", url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter is bound to the still-empty shared list; the task appends to that same
			// list, and its onPostExecute needs hdpiAdapter to exist in order to notify it.
			setAdapter();
		}
	}

	// LOAD SEARCH RESULTS FOR THE CURRENT TAB
	private void loadDataSearch() {
		// This local variable hides the static query field; it holds the trimmed text in URL form,
		// so "red shoes" becomes "red+shoes".
		String query;
		try {
			query = URLEncoder.encode(searchbar.getText().toString().trim(), "utf-8");
			if (tabPosition == 1) {

				// A new search starts from scratch: the list is cleared, the page is reset to 0,
				// and previousTotal is reset to 0 so onScroll counts rows again; loaded set to
				// true makes onPreExecute keep the list visible behind the centre spinner.
				HomePageItems.clear();
				thingPage = 0;
				previousTotal = 0;
				loaded = true;

				String url = "http://shop-api.example/api/searchitem?keyword=" + query;
				// execute runs onPreExecute right away on this thread, and then the adapter is
				// bound to the cleared list.
				new homePageLoadImages().execute("0", url);
				setAdapter();
			} else if (tabPosition == 2) {

				followingdatas.clear();
				peoplePage = 0;
				previousTotal = 0;
				loaded = true;
				String url = "http://shop-api.example/api/findfriends?username=" + query;
				new GetFollowerDetail().execute("0", url);
				setAdapterFF();

			} else if (tabPosition == 3) {
				// The store search also clears followids; GetFindPlace fetches them again for page
				// 0 when a user is logged in.
				findPlaces.clear();
				followids.clear();
				placePage = 0;
				loaded = true;
				previousTotal = 0;
				String url = "http://shop-api.example/api/allstores?";
				// When logged out, userId is sent empty and only the store keyword varies.
				if (GetSet.isLogged())
					url += "userId=" + GetSet.getUserId() + "&store=" + query;
				else
					url += "userId=" + "&store=" + query;

				new GetFindPlace().execute("0", url);
				setAdapterFP();
			}
		} catch (Exception e) {
			// Failures while encoding or starting a task are only logged, and the list keeps
			// whatever state it had.
			Log.d("doInBackground", " " + e.toString());
		}
	}

	// LOAD FIND FRIENDS ALONE
	private void loadfindfriends() {
		// Same cache-or-fetch choice as loadData, but for the people tab and its saved scroll
		// state.
		if (followingdatas.size() > 0) {
			centerLoading.setVisibility(View.INVISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			bottomLoading.setVisibility(View.GONE);
			setAdapterFF();
			if (peopleState != null) {
				listView.onRestoreInstanceState(peopleState);
				loadmore = true;
			}
		} else {
			try {
				String url = "http://shop-api.example/api/findfriends?username=";
				new GetFollowerDetail().execute("0", url);
			} catch (Exception e) {
				Log.v("bug", " " + e.toString());
			}
			setAdapterFF();
		}
	}

	// LOAD FIND PLACE ALONE
	private void loadfindplace() {
		// Same cache-or-fetch choice for the store tab; followids is cleared only when a fresh
		// fetch will rebuild it.
		if (findPlaces.size() > 0) {
			centerLoading.setVisibility(View.INVISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			bottomLoading.setVisibility(View.GONE);
			setAdapterFP();
			if (placeState != null) {
				listView.onRestoreInstanceState(placeState);
				loadmore = true;
			}
		} else {
			followids.clear();
			try {
				String url = "http://shop-api.example/api/allstores?";
				if (GetSet.isLogged())
					url += "userId=" + GetSet.getUserId() + "&store=";
				else
					url += "userId=" + "&store=";

				new GetFindPlace().execute("0", url);
			} catch (Exception e) {
				Log.v("bug", " " + e.toString());
			}
			setAdapterFP();
		}
	}

	// Each call builds a new adapter around the shared list, so rows the tasks add later appear
	// after notifyDataSetChanged; setting a new adapter also resets the list's scroll position.
	private void setAdapter() {

		try {
			hdpiAdapter = new AdapterForHdpi(getActivity(), HomePageItems);
			listView.setAdapter(hdpiAdapter);
			hdpiAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAdapterFF() {

		try {
			hdpiAdapterpeople = new AdapterForPeople(getActivity(), followingdatas);
			listView.setAdapter(hdpiAdapterpeople);
			hdpiAdapterpeople.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAdapterFP() {

		try {
			hdpiAdapterplaces = new AdapterForPlace(getActivity(), findPlaces);
			listView.setAdapter(hdpiAdapterplaces);
			hdpiAdapterplaces.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// METHOD FOR FOLLOW
	public void follow(String followid) {
		// Starts one user-follow request; the people adapter has already changed the row's status
		// before this call.
		new FollowResults().execute(followid);
	}

	// METHOD FOR UNFOLLOW
	public void unfollow(String followid) {
		new UnFollowResults().execute(followid);
	}

	// METHOD FOR FOLLOW STORE
	public void followw(String followid) {
		// Starts one store-follow request; followids gains the id only when the server reports
		// success.
		new FollowResultss().execute(followid);
	}

	// METHOD FOR UNFOLLOW STORE
	public void unfolloww(String followid) {
		new UnFollowResultss().execute(followid);
	}

	// CLASS FOR UNFOLLOW STORE
	class UnFollowResultss extends AsyncTask<String, Void, String> {

		/**
		 * Set in doInBackground so that onPostExecute knows which store id to remove from
		 * followids.
		 */
		String followid;

		@Override
		protected String doInBackground(String... param) {
			followid = param[0];
			String result = null;
			String urlAddr = "https://shop-api.example/api/unfollowstore";
			// userId and storeId are added only when a user id exists; otherwise the bare endpoint
			// is requested.
			if (GetSet.getUserId() != null) {
				urlAddr = urlAddr + "?userId=" + GetSet.getUserId() + "&storeId=" + param[0];
			}
			// Any failure leaves result null; new JSONObject(null) in onPostExecute then throws,
			// and the exception is caught there, so nothing changes.
			try {
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
				result = json.toString();
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				// Only a status of "true", in any letter case, removes the id; the place adapter
				// then redraws the button as not followed.
				if (json.getString("status").equalsIgnoreCase("true")) {
					followids.remove(followid);
					Log.v("followids", "" + followids);
					hdpiAdapterplaces.notifyDataSetChanged();
					Log.v("response", " " + json.toString());
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	// CLASS FOR FOLLOW STORE
	class FollowResultss extends AsyncTask<String, Void, String> {

		String followid;

		@Override
		protected String doInBackground(String... param) {
			followid = param[0];
			String result = null;
			String urlAddr = "https://shop-api.example/api/followstore";
			if (GetSet.getUserId() != null) {
				urlAddr = urlAddr + "?userId=" + GetSet.getUserId() + "&storeId=" + followid;
			}
			try {
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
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
				JSONObject json = new JSONObject(result);
				// On success the id is added to followids, so AdapterForPlace shows the following
				// label on the next redraw.
				if (json.getString("status").equalsIgnoreCase("true")) {
					followids.add(followid);
					Log.v("followids", "" + followids);
					hdpiAdapterplaces.notifyDataSetChanged();
					Log.v("response", " " + json.toString());
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	// CLASS FOR UNFOLLOW
	class UnFollowResults extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String result = null;
			String urlAddr = "https://shop-api.example/api/unfollowuser";
			if (GetSet.getUserId() != null) {
				urlAddr = urlAddr + "?userId=" + GetSet.getUserId() + "&followId=" + param[0];
			}
			try {
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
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
			// The click handler already switched the row's status before sending, so success only
			// redraws the list; a failed request only prints the exception.
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					hdpiAdapterpeople.notifyDataSetChanged();
					Log.v("response", " " + json.toString());
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	// CLASS FOR FOLLOW
	class FollowResults extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String result = null;
			String urlAddr = "https://shop-api.example/api/followuser";
			if (GetSet.getUserId() != null) {
				urlAddr = urlAddr + "?userId=" + GetSet.getUserId() + "&followId=" + param[0];
			}
			try {
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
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
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					hdpiAdapterpeople.notifyDataSetChanged();
					Log.v("response", " " + json.toString());
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	// GET IDS OF THE STORES THE USER FOLLOWS
	private void getFollowingid(String params) {
		// This runs on GetFindPlace's worker thread. Page "0" gives offset 0 and page "1" gives
		// offset 10, and every storeId under result.following is added to followids.
		try {
			int page = Integer.parseInt(params);
			page = page * 10;
			String urlAddr = "http://shop-api.example/api/userfollowstoreid?userId=" + GetSet.getUserId() + "&offset="
					+ page;

			HashMap<String, String> tmpMap;
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

			if (DefensiveClass.optString(json, "status").equalsIgnoreCase("true")) {
				JSONObject jsonObj1 = json.optJSONObject("result");

				if (jsonObj1 != null) {
					JSONArray followers = jsonObj1.optJSONArray("following");

					if (followers != null) {

						for (int i = 0; i < followers.length(); i++) {
							tmpMap = new HashMap<String, String>();
							JSONObject value = followers.getJSONObject(i);

							String followid = DefensiveClass.optString(value, "storeId");
							tmpMap.put("followid", followid);

							followids.add(followid);
						}
						// Example: with 23 followed stores, pages 0 and 1 return 10 each and page
						// 2 returns 3, which ends the chain; with exactly 20, one more request
						// returns none and the chain stops.
						if (followers.length() == 10)
							getFollowingid(Integer.toString(Integer.parseInt(params) + 1)); // a full page: more followed stores on the next
					}
				}
				Log.v("followids", "" + followids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// CUSTOM ADAPTER
	@SuppressLint({ "ResourceAsColor", "DefaultLocale" })
	public class AdapterForHdpi extends BaseAdapter {
		// Renders item rows from string maps keyed by names such as size, liked, item_title,
		// sellername, commentcount, price, height, width and the two image URL keys; getItem
		// returns null and the item id is the position.
		private Context mContext;

		ArrayList<HashMap<String, String>> Items;
		ViewHolder holder = null;

		public AdapterForHdpi(Context ctx) {

			mContext = ctx;
		}

		public AdapterForHdpi(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			Items = data;
		}

		@Override
		public int getCount() {
			// Throws if Items is null, which only the one-argument constructor leaves it.
			return Items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A view is inflated only when the list has none to recycle; its child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.home_grid_item, parent, false);

				holder = new ViewHolder();

				holder.image = (ImageView) convertView.findViewById(R.id.singleImage);
				holder.sellerimage = (ImageView) convertView.findViewById(R.id.uimage);
				holder.commentsLayout = (LinearLayout) convertView.findViewById(R.id.single_item_bottom_comments);
				holder.AddtoList = (LinearLayout) convertView.findViewById(R.id.single_item_bottom_addtolist);
				holder.des = (TextView) convertView.findViewById(R.id.single_item_bottom_des);
				holder.likesLayout = (LinearLayout) convertView.findViewById(R.id.single_item_bottom_fantacy);
				holder.fancyimg = (ImageView) convertView.findViewById(R.id.fancyimg);
				holder.title = (TextView) convertView.findViewById(R.id.single_item_bottom_title);
				holder.cost = (TextView) convertView.findViewById(R.id.single_item_bottom_cost);
				holder.comments = (TextView) convertView.findViewById(R.id.single_item_bottom_comments_count);
				holder.fancy = (TextView) convertView.findViewById(R.id.fancy);
				holder.fancier = (ImageView) convertView.findViewById(R.id.fancier);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HashMap<String, String> tempMap = Items.get(position);

				// SIZES THAT ARE IN STOCK
				ArrayList<HashMap<String, String>> sizeTemp = new ArrayList<HashMap<String, String>>();
				// size holds a JSON array string; getSize keeps only the entries whose qty is not
				// "0".
				if (!(tempMap.get("size")).equals(""))
					sizeTemp.addAll(getSize(tempMap.get("size")));

				// A "liked" value is honoured only for a logged-in user; the comparison ignores
				// case because SendFancy writes "Yes" or "No".
				if (GetSet.isLogged()) {
					if (tempMap.get("liked").equalsIgnoreCase("yes")) {
						holder.fancy.setText(FragmentChangeActivity.unlike);
						holder.fancy.setTextColor(bluecolor);
						holder.fancyimg.setImageResource(R.drawable.iem_dia_b);
					} else {
						holder.fancy.setText(FragmentChangeActivity.like);
						holder.fancy.setTextColor(blackcolor);
						holder.fancyimg.setImageResource(R.drawable.iem_dia);
					}
				} else {
					holder.fancy.setText(FragmentChangeActivity.like);
					holder.fancy.setTextColor(blackcolor);
					holder.fancyimg.setImageResource(R.drawable.iem_dia);
				}

				holder.title.setText(tempMap.get("item_title"));
				holder.des.setText("@" + tempMap.get("sellername"));
				holder.comments.setText(tempMap.get("commentcount"));

				// The shown price is the first in-stock size's price, or the item's price when no
				// size is left; for sizes S (qty 0, price 10) and M (qty 3, price 12), S is
				// dropped and the row shows the currency followed by 12.
				if (sizeTemp.size() != 0) {
					boolean costFlag = false;
					for (int i = 0; i < sizeTemp.size(); i++) {
						if (!(sizeTemp.get(i).get("qty").equals("0"))) {
							holder.cost.setText(FragmentChangeActivity.currency + " " + sizeTemp.get(i).get("price"));
							costFlag = true;
							break;
						}
					}

					if (!costFlag)
						holder.cost.setText(FragmentChangeActivity.currency + " " + tempMap.get("price"));

				} else {
					holder.cost.setText(FragmentChangeActivity.currency + " " + tempMap.get("price"));
				}

				holder.sellerimage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String atname = tempMap.get("userId");

						Intent i = new Intent(getActivity(), OtherProfileActivity.class);
						i.putExtra("from", "home");
						i.putExtra("userId", atname);
						startActivity(i);
					}
				});

				// The tap flips the icon at once and sends SendFancy with this position, which is
				// an index into HomePageItems; the stored "liked" value changes only when the
				// server answers.
				holder.likesLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (GetSet.isLogged()) {
							// Guards against an empty list, because SendFancy reads
							// HomePageItems.get(position).
							if (HomePageItems.size() > 0) {
								if (Items.get(position).get("liked").equalsIgnoreCase("yes")) {
									new SendFancy().execute(position);
									holder.fancy.setTextColor(Color.BLACK);
									holder.fancyimg.setImageResource(R.drawable.iem_dia);
									FantacyApplication.toggleUnlikeDialog(getActivity());
								} else {
									new SendFancy().execute(position);
									holder.fancy.setTextColor(bluecolor);
									holder.fancyimg.setImageResource(R.drawable.iem_dia_b);
									FantacyApplication.toggleLikeDialog(getActivity());
								}
							}
						} else {
							FantacyApplication.showMsgToLogin(getActivity());
						}
					}
				});

				holder.commentsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), CommentsActivity.class);
						// Passes the item id, the row position and the "search" origin to the
						// comments screen.
						i.putExtra("itemId", Items.get(position).get("id"));
						i.putExtra("position", position);
						i.putExtra("from", "search");
						startActivity(i);
					}
				});

				holder.AddtoList.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logged-out users get the login prompt instead of the list screen.
						if (!GetSet.isLogged()) {
							FantacyApplication.showMsgToLogin(getActivity());
						} else {
							String item = Items.get(position).get("id");
							Intent i = new Intent(getActivity(), List_Detail.class);
							i.putExtra("itemid", item);
							startActivity(i);
						}
					}
				});

				try {
					// Scales the image to the screen width while keeping its aspect ratio: an
					// 800×600 image with screenWidth 700 gives scale 0.875 and height 525.
					int height = Integer.parseInt(tempMap.get("height"));
					int width = Integer.parseInt(tempMap.get("width"));
					float scale = (float) screenWidth / width;

					int newHeight = Math.round(height * scale);
					holder.image.getLayoutParams().height = newHeight;

					// A load is requested when either tag is missing or differs from the row's
					// image URL; this avoids loading the same image again into a recycled row.
					if ((holder.image.getTag() == null) || (holder.fancier.getTag() == null)
							|| !holder.image.getTag().equals(tempMap.get("item_url_main_original"))
							|| !holder.fancier.getTag().equals(tempMap.get("item_url_main_original"))) {

						// false tells the image loader not to use the view's measured size when
						// decoding.
						ImageAware imageAware = new ImageViewAware(holder.image, false);

						imageLoader.displayImage(tempMap.get("item_url_main_original"),
								imageAware, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										// On failure the background is made transparent and the
										// placeholder view is shown; on success the background is
										// white and the placeholder is hidden.
										holder.image.setBackgroundColor(0x00000000);
										holder.fancier.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										holder.image.setBackgroundColor(0xffffffff);
										holder.fancier.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});

						holder.image.setTag(tempMap.get("item_url_main_original"));

					}

				} catch (NumberFormatException e) {
					// Missing or non-numeric dimensions give a 50-pixel placeholder row with no
					// bitmap.
					holder.image.getLayoutParams().height = 50;
					holder.image.setImageBitmap(null);
					holder.image.setBackgroundColor(0x00000000);
					holder.fancier.setVisibility(View.VISIBLE);
				}

				// The seller avatar uses the same tag check, so a recycled row with the same URL
				// is not loaded again.
				if ((holder.sellerimage.getTag() == null)
						|| !holder.sellerimage.getTag().equals(tempMap.get("user_url_main_70"))) {

					ImageAware imageAware = new ImageViewAware(holder.sellerimage, false);

					imageLoader.displayImage(tempMap.get("user_url_main_70"), imageAware);
					// Setting unique tag to identify the loaded image
					holder.sellerimage.setTag(tempMap.get("user_url_main_70"));
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			LinearLayout likesLayout, commentsLayout, AddtoList;
			ImageView fancier, image, sellerimage, fancyimg;
			TextView title, des, cost, comments, fancy;
		}
	}

	// ADAPTER FOR PEOPLE
	@SuppressLint("ResourceAsColor")
	public class AdapterForPeople extends BaseAdapter {
		/**
		 * Renders people rows keyed userId, status, username, firstName and profileImage, as built
		 * by GetFollowerDetail.
		 */
		String followuserid = null;

		private Context mContext;
		ArrayList<HashMap<String, String>> followAry;
		ViewHolder holder = null;

		public AdapterForPeople(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			followAry = data;
		}

		@Override
		public int getCount() {
			return followAry.size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.followinginflate, parent, false);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.followingimage);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
				holder.userstatus = (Button) convertView.findViewById(R.id.follow_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HashMap<String, String> tempMap = followAry.get(position);

				followuserid = null;

				holder.username.setText("@" + tempMap.get("username"));
				holder.fullname.setText((tempMap.get("firstName")));

				holder.userstatus.setVisibility(View.VISIBLE);

				// Only the exact value "follow" shows the follow label; every other value,
				// including the "Unfollow" written by the click handler, shows the following
				// label.
				if (tempMap.get("status").equals("follow")) {
					holder.userstatus.setText(FragmentChangeActivity.prefer.getString("follow", ""));
					holder.userstatus.setBackgroundResource(R.drawable.new_follow);
					holder.userstatus.setTextColor(Color.BLACK);
				} else {
					holder.userstatus.setText(FragmentChangeActivity.prefer.getString("following", ""));
					holder.userstatus.setBackgroundResource(R.drawable.newfollowing);
					holder.userstatus.setTextColor(Color.WHITE);
				}

				// NO FOLLOW BUTTON FOR THE LOGGED IN USER
				followuserid = tempMap.get("userId");
				// The logged-in user's own row gets no follow button.
				if (followuserid.equals(GetSet.getUserId())) {
					holder.userstatus.setVisibility(View.GONE);
				}

				holder.userstatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Clicks are ignored while a load task runs (loadmore false) and prompt a
						// login when logged out.
						if (loadmore) {
						if (GetSet.isLogged()) {
							Log.v("status clicked", "");

							// The row's status is flipped before the request is sent: "follow"
							// becomes "Unfollow" and anything else becomes "follow", and the list
							// redraws at once.
							if (tempMap.get("status").equalsIgnoreCase("follow")) {
								follow(followAry.get(position).get("userId"));
								followingdatas.get(position).put("status", "Unfollow");
								hdpiAdapterpeople.notifyDataSetChanged();
							} else {
								unfollow(followAry.get(position).get("userId"));
								followingdatas.get(position).put("status", "follow");
								hdpiAdapterpeople.notifyDataSetChanged();
							}

						} else {
							FantacyApplication.showMsgToLogin(getActivity());
						}
						}
					}
				});

				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), OtherProfileActivity.class);
						i.putExtra("from", "home");
						i.putExtra("userId", followAry.get(position).get("userId"));
						startActivity(i);

					}
				});

				holder.username.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), OtherProfileActivity.class);
						i.putExtra("from", "home");
						i.putExtra("userId", followAry.get(position).get("userId"));
						startActivity(i);
					}
				});

				// The avatar is loaded on every bind, with no tag check.
				imageLoader.displayImage(tempMap.get("profileImage"), holder.image);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			Button userstatus;
			ImageView image;
			TextView fullname, username;

		}
	}

	// ADAPTER FOR PLACES
	@SuppressLint("ResourceAsColor")
	public class AdapterForPlace extends BaseAdapter {
		/**
		 * Renders store rows, where "userId" holds the store id; the follow state comes from
		 * followids, not from the row's status field.
		 */
		String followuserid = null;

		private Context mContext;
		ArrayList<HashMap<String, String>> followAry;
		ViewHolder holder = null;

		public AdapterForPlace(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			followAry = data;
		}

		@Override
		public int getCount() {
			return followAry.size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.followinginflate, parent, false);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.followingimage);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
				holder.userstatus = (Button) convertView.findViewById(R.id.follow_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HashMap<String, String> tempMap = followAry.get(position);

				followuserid = null;

				holder.username.setText("By " + tempMap.get("merchantName"));
				holder.fullname.setText(tempMap.get("storeName"));

				holder.userstatus.setVisibility(View.VISIBLE);

				// Being a member of followids decides the label: absent means follow, present
				// means following.
				if (!followids.contains(tempMap.get("userId"))) {

					holder.userstatus.setText(FragmentChangeActivity.prefer.getString("follow", ""));
					holder.userstatus.setBackgroundResource(R.drawable.new_follow);
					holder.userstatus.setTextColor(Color.BLACK);
				} else {
					holder.userstatus.setText(FragmentChangeActivity.prefer.getString("following", ""));
					holder.userstatus.setBackgroundResource(R.drawable.newfollowing);
					holder.userstatus.setTextColor(Color.WHITE);
				}

				followuserid = tempMap.get("userId");
				
				holder.userstatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (loadmore) {
						if (GetSet.isLogged()) {
							Log.v("status clicked", "");


							// Only the request is sent here; the label changes after
							// FollowResultss or UnFollowResultss updates followids on success and
							// notifies the adapter.
							if (!followids.contains(tempMap.get("userId"))) {
								followw(followAry.get(position).get("userId"));
								hdpiAdapterplaces.notifyDataSetChanged();
							} else {
								unfolloww(followAry.get(position).get("userId"));
								hdpiAdapterplaces.notifyDataSetChanged();
							}

						} else {
							FantacyApplication.showMsgToLogin(getActivity());
						}
						} 
					}
				});

				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						// Both the image and the name open StoreActivity with the store id.
						Intent i = new Intent(getActivity(), StoreActivity.class);
						i.putExtra("storeId", followAry.get(position).get("userId"));
						startActivity(i);
					}
				});

				holder.username.setOnClickListener(new View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), StoreActivity.class);
						i.putExtra("storeId", followAry.get(position).get("userId"));
						startActivity(i);
					}
				});

				imageLoader.displayImage(tempMap.get("profileImage"), holder.image);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			Button userstatus;
			ImageView image;
			TextView fullname, username;

		}
	}

	// FOR LISTVIEW PAGINATION
	private int visibleThreshold = 0;
	// Total item count, footer included, at the time the page counter last moved forward; each new
	// search, tab switch or refresh resets it to 0.
	private int previousTotal = 0;
	// Set true by a new search so that onPreExecute keeps the list visible behind the centre
	// spinner; cleared when a task finishes.
	boolean loaded = false;
	// True while a pull-to-refresh is running; it tells the tasks to skip the spinners and to
	// rebind the adapter to the refilled list.
	boolean pulldown = false;
	// True while waiting for the row count to grow after a page request.
	boolean loading = true;
	// False while any load task runs, and true once one finishes; it gates scrolling, searches,
	// follow clicks and refresh.
	boolean loadmore = false;
	View footer;

	// Example for the items tab: the first page gives 10 rows plus the footer, so the total of 11
	// is more than 0, loading becomes false, previousTotal becomes 11 and thingPage becomes 1.
	// When the end shows, for instance with 6 visible from index 5, 11 − 6 = 5 ≤ 5, so page 1
	// (offset 10) is requested.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (loadmore) {
			if (loading) {
				Log.v("loading", "loading");
				// If a page adds no rows, the total never passes previousTotal, loading stays
				// true, and no further page is requested.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					if (tabPosition == 1) {
						thingPage++;
					} else if (tabPosition == 2) {
						peoplePage++;
					} else if (tabPosition == 3) {
						placePage++;
					}
				}
			}
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// LOAD THE NEXT PAGE OF THE CURRENT TAB
				try {
					String query = URLEncoder.encode(searchbar.getText().toString().trim(), "utf-8");
					if (query.equals(null) || query.equals("null")) {
						query = "";
					}
					if (tabPosition == 1) {

						// Page 0 is never requested from here; the search and load methods fetch
						// it.
						if (thingPage != 0) {
							String url = "http://shop-api.example/api/searchitem?keyword=" + query;
							new homePageLoadImages().execute(Integer.toString(thingPage), url);
						}

					} else if (tabPosition == 2) {
						if (peoplePage != 0) {
							String url = "http://shop-api.example/api/findfriends?username=" + query;
							new GetFollowerDetail().execute(Integer.toString(peoplePage), url);
						}
					} else if (tabPosition == 3) {
						if (placePage != 0) {
							String url = "http://shop-api.example/api/allstores?";
							if (GetSet.isLogged())
								url += "userId=" + GetSet.getUserId() + "&store=" + query;
							else
								url += "userId=" + "&store=" + query;
							new GetFindPlace().execute(Integer.toString(placePage), url);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Set back to true so no second request is made until the row count grows.
				loading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}

	// Saves the current tab's scroll position and the search text into statics, where
	// onActivityCreated reads them when the view is created again.
	@Override
	public void onStop() {
		if (tabPosition == 1) {
			thingState = listView.onSaveInstanceState();
		} else if (tabPosition == 2) {
			peopleState = listView.onSaveInstanceState();
		} else if (tabPosition == 3) {
			placeState = listView.onSaveInstanceState();
		}
		query = searchbar.getText().toString();
		super.onStop();
	}

	// OPEN THE DETAIL OF THE CLICKED ITEM
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the items tab opens a detail screen; the whole item list and the row position are
		// passed, so the detail screen can page through the results.
		if (tabPosition == 1 && HomePageItems.size() > 0) {
			Intent i = new Intent(getActivity(), DetailActivity.class);

			i.putExtra("data", HomePageItems);
			i.putExtra("position", position);
			i.putExtra("from", "search");
			startActivity(i);
		}
	}

	// The previous tab's scroll state must be saved before tabPosition is overwritten; when this
	// is called with tabPosition already 1, nothing is saved.
	private void initThingsTab() {
		if (tabPosition == 2) {
			peopleState = listView.onSaveInstanceState();
		} else if (tabPosition == 3) {
			placeState = listView.onSaveInstanceState();
		}
		tabPosition = 1;
		previousTotal = 0;
		article.setSelected(true);
		boutiques.setSelected(false);
		// The selected tab loses its click listener, so tapping it again does nothing.
		article.setOnClickListener(null);
		members.setOnClickListener(SearchFragment.this);
		boutiques.setOnClickListener(SearchFragment.this);
		article.setBackgroundResource(R.drawable.left_tab_selector);
		members.setBackgroundResource(R.color.white);
		boutiques.setBackgroundResource(R.drawable.right_tab_selector);
		article.setTextColor(Color.parseColor("#ffffff"));
		members.setTextColor(Color.parseColor("#00baf2"));
		boutiques.setTextColor(Color.parseColor("#00baf2"));

		// All tabs are disabled during the switch; on the search path they stay disabled until the
		// task's onPostExecute turns them on, while the cached-or-unfiltered path turns them on
		// right away.
		article.setEnabled(false);
		members.setEnabled(false);
		boutiques.setEnabled(false);
		nullText.setVisibility(View.INVISIBLE);
		if ((searchbar.getText().toString() != null) && !(searchbar.getText().toString().equals(""))) {
			query = searchbar.getText().toString();
			imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
			loadDataSearch();
		} else {
			loadData();
			article.setEnabled(true);
			members.setEnabled(true);
			boutiques.setEnabled(true);
		}
	}

	// Same steps as initThingsTab for the people tab, saving the items or store state first.
	private void initPeopleTab() {
		if (tabPosition == 1) {
			thingState = listView.onSaveInstanceState();
		} else if (tabPosition == 3) {
			placeState = listView.onSaveInstanceState();
		}
		tabPosition = 2;
		article.setSelected(false);
		boutiques.setSelected(false);
		article.setBackgroundResource(R.drawable.left_tab_selector);
		members.setBackgroundResource(R.color.pale_blue);
		boutiques.setBackgroundResource(R.drawable.right_tab_selector);
		article.setTextColor(Color.parseColor("#00baf2"));
		members.setTextColor(Color.parseColor("#ffffff"));
		boutiques.setTextColor(Color.parseColor("#00baf2"));

		previousTotal = 0;
		article.setOnClickListener(SearchFragment.this);
		members.setOnClickListener(null);
		boutiques.setOnClickListener(SearchFragment.this);

		article.setEnabled(false);
		members.setEnabled(false);
		boutiques.setEnabled(false);
		nullText.setVisibility(View.INVISIBLE);
		if ((searchbar.getText().toString() != null) && !(searchbar.getText().toString().equals(""))) {
			query = searchbar.getText().toString();
			imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
			loadDataSearch();
		} else {
			loadfindfriends();
			article.setEnabled(true);
			members.setEnabled(true);
			boutiques.setEnabled(true);
		}
	}

	// Same steps for the store tab, saving the items or people state first.
	private void initPlaceTab() {
		if (tabPosition == 1) {
			thingState = listView.onSaveInstanceState();
		} else if (tabPosition == 2) {
			peopleState = listView.onSaveInstanceState();
		}
		tabPosition = 3;
		article.setSelected(false);
		boutiques.setSelected(true);
		article.setBackgroundResource(R.drawable.left_tab_selector);
		members.setBackgroundResource(R.color.white);
		boutiques.setBackgroundResource(R.drawable.right_tab_selector);
		article.setTextColor(Color.parseColor("#00baf2"));
		members.setTextColor(Color.parseColor("#00baf2"));
		boutiques.setTextColor(Color.parseColor("#ffffff"));
		previousTotal = 0;
		article.setOnClickListener(SearchFragment.this);
		members.setOnClickListener(SearchFragment.this);
		boutiques.setOnClickListener(null);

		article.setEnabled(false);
		members.setEnabled(false);
		boutiques.setEnabled(false);
		nullText.setVisibility(View.INVISIBLE);
		if ((searchbar.getText().toString() != null) && !(searchbar.getText().toString().equals(""))) {
			query = searchbar.getText().toString();
			imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
			loadDataSearch();
		} else {
			loadfindplace();
			article.setEnabled(true);
			members.setEnabled(true);
			boutiques.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the clear button and the three tabs; the search button has its own listener, set
		// in onActivityCreated.
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Clearing the text fires the text watcher with count 0, which hides the button as
			// well.
			searchbar.setText(null);
			btn_cancel.setVisibility(View.GONE);
			break;

		case R.id.txarticle:
			initThingsTab();
			break;

		case R.id.txmembers:
			initPeopleTab();
			break;

		case R.id.txboutiques:
			initPlaceTab();
			break;

		default:
			break;
		}

	}

	// Runs only when no load is in progress; otherwise the swipe spinner is stopped right away.
	@Override
	public void onRefresh() {
		Log.v("On refresh", "on refresh");
		try {
			String query;
			if (loadmore) {
				previousTotal = 0;
				if (tabPosition == 1) {

					// The old rows are copied into tempItems and a new adapter is bound to the
					// copy, so the screen keeps them while the live list is cleared and page 0 is
					// fetched again.
					tempItems.clear();
					tempItems.addAll(HomePageItems);
					hdpiAdapter = new AdapterForHdpi(getActivity(), tempItems);
					listView.setAdapter(hdpiAdapter);

					HomePageItems.clear();
					thingPage = 0;

					article.setEnabled(false);
					members.setEnabled(false);
					boutiques.setEnabled(false);

					// pulldown makes onPreExecute skip both spinners and makes onPostExecute bind
					// the adapter back to the refilled live list.
					pulldown = true;
					// The emptiness test does not trim, so text of only spaces takes the keyword
					// branch, where trimming and encoding give an empty keyword.
					if (searchbar.getText().toString().length() == 0) {
						String url = "http://shop-api.example/api/searchitem?keyword=";
						Log.v("in refresh", "in refresh");
						new homePageLoadImages().execute("0", url);
					} else {
						query = URLEncoder.encode(searchbar.getText().toString().trim(), "utf-8");
						String url = "http://shop-api.example/api/searchitem?keyword=" + query;
						new homePageLoadImages().execute("0", url);
					}
				} else if (tabPosition == 2) {
					tempItems.clear();
					tempItems.addAll(followingdatas);

					hdpiAdapterpeople = new AdapterForPeople(getActivity(), tempItems);
					listView.setAdapter(hdpiAdapterpeople);

					followingdatas.clear();
					peoplePage = 0;
					pulldown = true;

					article.setEnabled(false);
					members.setEnabled(false);
					boutiques.setEnabled(false);

					if (searchbar.getText().toString().length() == 0) {
						String url = "http://shop-api.example/api/findfriends?username=";
						new GetFollowerDetail().execute("0", url);
					} else {
						query = URLEncoder.encode(searchbar.getText().toString().trim(), "utf-8");
						String url = "http://shop-api.example/api/findfriends?username=" + query;
						new GetFollowerDetail().execute("0", url);
					}
				} else if (tabPosition == 3) {
					tempItems.clear();
					tempItems.addAll(findPlaces);

					hdpiAdapterplaces = new AdapterForPlace(getActivity(), tempItems);
					listView.setAdapter(hdpiAdapterplaces);

					findPlaces.clear();
					placePage = 0;
					pulldown = true;

					// The followed-store ids are rebuilt by GetFindPlace for page 0.
					followids.clear();

					article.setEnabled(false);
					members.setEnabled(false);
					boutiques.setEnabled(false);

					if (searchbar.getText().toString().length() == 0) {
						String url = "http://shop-api.example/api/allstores?";
						if (GetSet.isLogged())
							url += "userId=" + GetSet.getUserId() + "&store=";
						else
							url += "userId=" + "&store=";
						new GetFindPlace().execute("0", url);
					} else {
						query = URLEncoder.encode(searchbar.getText().toString().trim(), "utf-8");
						String url = "http://shop-api.example/api/allstores?";
						if (GetSet.isLogged())
							url += "userId=" + GetSet.getUserId() + "&store=" + query;
						else
							url += "userId=" + "&store=" + query;
						new GetFindPlace().execute("0", url);
					}
				}
			} else {
				swipeLayout.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ********************** LOAD EVENT *******************************
	class homePageLoadImages extends AsyncTask<String, Void, Void> {
		/**
		 * Loads one page of item results into HomePageItems.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		/**
		 * Loader choice: a refresh shows no spinner; existing rows show the footer spinner; an
		 * empty list shows the centre spinner, over the list when loaded is true and with the list
		 * hidden otherwise.
		 */
		protected void onPreExecute() {
			loadmore = false;
			nullText.setVisibility(View.INVISIBLE);
			if (pulldown) {
				bottomLoading.setVisibility(View.GONE);
				centerLoading.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else {
				if (HomePageItems.size() > 0) {
					bottomLoading.setVisibility(View.VISIBLE);
					centerLoading.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
				} else {
					if (loaded) {
						bottomLoading.setVisibility(View.GONE);
						centerLoading.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.VISIBLE);
					} else {
						bottomLoading.setVisibility(View.GONE);
						centerLoading.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		protected Void doInBackground(String... param) {
			try {
				// For page "1", the request ends in "&offset=10", and then userId is added when
				// one exists; the URL is stored in the urlAddr field.
				urlAddr = param[1] + "&offset=" + Integer.parseInt(param[0]) * 10;
				if (GetSet.getUserId() != null) {
					urlAddr = urlAddr + "&userId=" + GetSet.getUserId();
				}

				Log.v("urlAddr", "urlAddr" + urlAddr);

				GetData getdata = new GetData();

				final String json = getdata.getJSONFromUrl(urlAddr.trim());
				loadmore = false;
				final ItemsParsing parse = new ItemsParsing(getActivity());
				// Parsing and appending run on the main thread; the posted runnable is queued
				// before onPostExecute, so the rows are in the list when the adapter is notified.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						HomePageItems.addAll(parse.parsing(json));
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			try {
				loaded = false;

				// After a refresh, this moves the adapter from the tempItems copy back to the
				// refilled live list.
				if (pulldown) {
					setAdapter();
					pulldown = false;
				}
				bottomLoading.setVisibility(View.GONE);
				centerLoading.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				nullText.setVisibility(View.INVISIBLE);
				hdpiAdapter.notifyDataSetChanged();
				swipeLayout.setRefreshing(false);
				// The empty message is shown only if the items tab is still selected, since the
				// user may have switched tabs while the task ran.
				if (HomePageItems.size() == 0) {
					if (tabPosition == 1) {
						nullText.setText(FragmentChangeActivity.prefer.getString("cannotthings", ""));
						nullText.setVisibility(View.VISIBLE);
					}
				} else {
					nullText.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Log.d("doIndb", " " + e.toString());
			}
			// Outside the try block, so the tabs and paging come back even when the UI update
			// throws.
			loadmore = true;
			article.setEnabled(true);
			members.setEnabled(true);
			boutiques.setEnabled(true);
		}
	}

	// CLASS FOR FIND PEOPLE EVENT
	class GetFollowerDetail extends AsyncTask<String, Void, Void> {
		/**
		 * Loads one page of people results into followingdatas.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		/**
		 * Same loader choice as homePageLoadImages, except that an empty list keeps the list area
		 * visible in both loaded cases.
		 */
		protected void onPreExecute() {
			nullText.setVisibility(View.INVISIBLE);
			loadmore = false;
			if (pulldown) {
				bottomLoading.setVisibility(View.GONE);
				centerLoading.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else {
				if (followingdatas.size() > 0) {
					bottomLoading.setVisibility(View.VISIBLE);
					centerLoading.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
				} else {
					if (loaded) {
						bottomLoading.setVisibility(View.GONE);
						centerLoading.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.VISIBLE);
					} else {
						bottomLoading.setVisibility(View.GONE);
						centerLoading.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		protected Void doInBackground(String... param) {
			HashMap<String, String> tmpMap;
			int page = Integer.parseInt(param[0]);
			String url = param[1];

			JSONParser parser = new JSONParser();

			if (GetSet.isLogged()) {
				// Example: page 2 for a logged-in user appends "&userId=<id>&offset=20"; when
				// logged out, userId is sent empty.
				url = url + "&userId=" + GetSet.getUserId() + "&offset=" + (page * 10);
			} else {
				url = url + "&userId=" + "&offset=" + (page * 10);
			}

			JSONObject object = parser.getJSONFromUrl(url.trim());
			loadmore = false;
			Log.v("findfriends", "" + url);
			try {
				JSONArray followers = null;
				String status = DefensiveClass.optString(object, "status");
				Log.v("status", "" + status);
				if (status.equalsIgnoreCase("true")) {
					followers = object.optJSONArray("result");
					if (followers != null) {
						for (int i = 0; i < followers.length(); i++) {
							tmpMap = new HashMap<String, String>();
							JSONObject value = followers.getJSONObject(i);

							// Maps the server keys UserId, userName, fullName, imageName and
							// status onto the row keys that AdapterForPeople reads.
							String userid = DefensiveClass.optString(value, "UserId");
							String userName = DefensiveClass.optString(value, "userName");
							String fullname = DefensiveClass.optString(value, "fullName");
							String profileImage = DefensiveClass.optString(value, "imageName");
							String userstatus = DefensiveClass.optString(value, "status");

							tmpMap.put("userId", userid);

							tmpMap.put("status", userstatus);

							tmpMap.put("username", userName);

							tmpMap.put("firstName", fullname);

							tmpMap.put("profileImage", profileImage);

							final HashMap<String, String> m = tmpMap;
							// Each row is added on the main thread, so the list the adapter reads
							// is changed only there.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									followingdatas.add(m);
								}
							});

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			try {
				if (pulldown) {
					setAdapterFF();
					pulldown = false;
				}
				loaded = false;
				mainLayout.setVisibility(View.VISIBLE);
				nullText.setVisibility(View.INVISIBLE);
				centerLoading.setVisibility(View.GONE);
				bottomLoading.setVisibility(View.GONE);
				hdpiAdapterpeople.notifyDataSetChanged();

				swipeLayout.setRefreshing(false);
				if (followingdatas.size() == 0) {
					if (tabPosition == 2) {
						nullText.setText(FragmentChangeActivity.prefer.getString("cannotpeople", ""));
						nullText.setVisibility(View.VISIBLE);
					}
				} else {
					nullText.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				Log.d("doIndb", " " + e.toString());
			}

			article.setEnabled(true);
			members.setEnabled(true);
			boutiques.setEnabled(true);
			loadmore = true;
		}
	}

	// CLASS FOR FIND PLACE EVENT
	class GetFindPlace extends AsyncTask<String, Void, Void> {
		/**
		 * Loads one page of stores into findPlaces.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		protected void onPreExecute() {
			nullText.setVisibility(View.INVISIBLE);
			loadmore = false;
			if (pulldown) {
				bottomLoading.setVisibility(View.GONE);
				centerLoading.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else {
				if (findPlaces.size() > 0) {
					bottomLoading.setVisibility(View.VISIBLE);
					centerLoading.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
				} else {
					if (loaded) {
						bottomLoading.setVisibility(View.GONE);
						centerLoading.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.VISIBLE);
					} else {
						bottomLoading.setVisibility(View.GONE);
						centerLoading.setVisibility(View.VISIBLE);
						mainLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		protected Void doInBackground(String... param) {
			HashMap<String, String> tmpMap;
			// On the first page for a logged-in user, followed-store ids are fetched first on this
			// thread, so followids is filled before any store row appears.
			if (GetSet.isLogged() && param[0].equals("0")) {
				getFollowingid(param[0]);
			}

			int page = Integer.parseInt(param[0]);
			String url = param[1];

			url = url + "&offset=" + (page * 10);

			JSONParser parser = new JSONParser();
			JSONObject object = parser.getJSONFromUrl(url.trim());
			loadmore = false;
			Log.v("findStore", "" + url);
			try {
				JSONArray followers = null;
				String status = DefensiveClass.optString(object, "status");
				Log.v("status", "" + status);
				if (status.equalsIgnoreCase("true")) {
					followers = object.optJSONArray("result");
					if (followers != null) {
						{
							for (int i = 0; i < followers.length(); i++) {
								tmpMap = new HashMap<String, String>();
								JSONObject value = followers.getJSONObject(i);

								String storeId = DefensiveClass.optString(value, "storeId");
								String storeName = DefensiveClass.optString(value, "storeName");
								String merchantName = DefensiveClass.optString(value, "merchantName");
								String profileImage = DefensiveClass.optString(value, "imageName");
								String userstatus = DefensiveClass.optString(value, "status");

								// The store id is stored under "userId", the key AdapterForPlace
								// and the follow calls read.
								tmpMap.put("userId", storeId);

								tmpMap.put("status", userstatus);

								tmpMap.put("storeName", storeName);

								tmpMap.put("merchantName", merchantName);

								tmpMap.put("profileImage", profileImage);

								final HashMap<String, String> m = tmpMap;
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										findPlaces.add(m);
									}
								});
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			try {
				if (pulldown) {
					setAdapterFP();
					pulldown = false;
				}
				loaded = false;
				mainLayout.setVisibility(View.VISIBLE);
				nullText.setVisibility(View.INVISIBLE);
				centerLoading.setVisibility(View.GONE);
				bottomLoading.setVisibility(View.GONE);
				hdpiAdapterplaces.notifyDataSetChanged();

				swipeLayout.setRefreshing(false);
				if (findPlaces.size() == 0) {
					if (tabPosition == 3) {
						nullText.setText(FragmentChangeActivity.prefer.getString("cannotplace", ""));
						nullText.setVisibility(View.VISIBLE);
					}
				} else {
					nullText.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				Log.d("doIndb", " " + e.toString());
			}

			article.setEnabled(true);
			members.setEnabled(true);
			boutiques.setEnabled(true);
			loadmore = true;
		}
	}

	// Turns a sizes JSON array string into maps of name, qty and price, keeping only sizes whose
	// qty is not "0"; invalid JSON gives whatever entries were parsed before the failure, often
	// none.
	private ArrayList<HashMap<String, String>> getSize(String json) {

		JSONArray size;
		JSONObject sizeTemp;
		ArrayList<HashMap<String, String>> sizelist = new ArrayList<HashMap<String, String>>();
		try {
			size = new JSONArray(json);
			for (int x = 0; x < size.length(); x++) {
				sizeTemp = size.getJSONObject(x);

				HashMap<String, String> tmpMap4 = new HashMap<String, String>();
				// The quantity is used as a string, so in-stock is tested by comparing it with
				// "0".
				String qty = DefensiveClass.optInt(sizeTemp, "qty");
				if (!qty.equals("0")) {
					String name = DefensiveClass.optString(sizeTemp, "name");
					String pricee = DefensiveClass.optInt(sizeTemp, "price");
					tmpMap4.put("name", name);
					tmpMap4.put("qty", qty);
					tmpMap4.put("price", pricee);
					sizelist.add(tmpMap4);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sizelist;
	}

	// ********************** ADD TO CART EVENT *******************************
	class addToCart extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Shows a modal wait dialog while one add-to-cart request for quantity 1 runs.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());
		String url = "https://shop-api.example/api/addtocart?userId=";

		@Override
		protected JSONObject doInBackground(String... params) {

			// The parameters are appended to the url field; an AsyncTask instance can run only
			// once, so the append happens once per task.
			url += GetSet.getUserId() + "&itemId=" + params[0] + "&quantity=" + 1;

			JSONParser parser = new JSONParser();
			JSONObject object = parser.getJSONFromUrl(url);

			return object;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Please Wait...");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
				String message = result.getString("message");
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	// ********************** LIKE / UNLIKE ITEM EVENT *******************************
	class SendFancy extends AsyncTask<Integer, Void, JSONObject> {

		/**
		 * Toggles the like on one item: the position given indexes HomePageItems, and the server's
		 * message decides the new state.
		 */
		String fancyUrl = "https://shop-api.example/api/item_like?userId=";
		JSONParser jParser = new JSONParser();
		ProgressDialog dialog = new ProgressDialog(getActivity());
		int itemId;

		@Override
		protected JSONObject doInBackground(Integer... params) {

			itemId = params[0];
			// Reads the row on the worker thread to get the item id for the request.
			HashMap<String, String> map = HomePageItems.get(itemId);

			fancyUrl += GetSet.getUserId() + "&itemId=" + map.get("id");

			JSONObject response = jParser.getJSONFromUrl(fancyUrl);
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
				String status = result == null ? "false" : result.getString("status"); // no answer: not liked
				String msg;
				// A "true" status with the message "Item Liked" stores "Yes"; any other message
				// stores "No"; a status that is not true shows an alert and keeps the stored
				// value.
				if (status.equalsIgnoreCase("true")) {
					msg = result.getString("message");
					if (msg.equalsIgnoreCase("Item Liked")) {
						try {
							HomePageItems.get(itemId).put("liked", "Yes");
							hdpiAdapter.notifyDataSetChanged();
						} catch (NullPointerException e) {
						} catch (Exception e) {
						}

					} else {
						try {
							HomePageItems.get(itemId).put("liked", "No");
							hdpiAdapter.notifyDataSetChanged();
						} catch (NullPointerException e) {
						} catch (Exception e) {
						}
					}

				} else {
					FantacyApplication.dialog(getActivity(), "Alert", "Sorry, something went wrong");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
