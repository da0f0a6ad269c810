/*
 * Shows the items of one list in a paged ListView. onCreate reads the list id and name from the
 * launching intent, binds a shared static item list to an adapter and starts homePageLoadImages
 * for page 0, which fetches ten items per request and appends them to that list. onScroll asks for
 * the next page once the last row is on screen and the previous load has finished, using loadmore,
 * loading and previousTotal as a gate. Tapping a row hands the whole list and the tapped position
 * to DetailActivity. SendFancy posts a like for one item and stores the reply in that item's
 * "liked" value.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.adapters.AsymmetricRowAdapter;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ListDetailpage extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	ListView listView;
	ImageButton back;
	TextView title, nullText;
	RelativeLayout bottomLoading;
	RelativeLayout main,mainLayout;
	View footer;
	LinearLayout nullLay;
	private ImageLoader homeImageLoader ;
	ProgressWheel progress;
	/**
	 * Static, so it is shared by every instance of this activity and read by index in SendFancy
	 * and onItemClick; onCreate replaces it with a new empty list so each opened list starts from
	 * nothing.
	 */
	public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Static adapter over HomePageItems; onPostExecute and SendFancy call notifyDataSetChanged on
	 * it after changing the items.
	 */
	public static AsymmetricRowAdapter hdpiAdapter = null;
	ArrayList<HashMap<String, String>> tempItems = new ArrayList<HashMap<String, String>>();
	/**
	 * With a threshold of 0 the next page is requested only when the last row, the loading footer,
	 * is on screen.
	 */
	private int visibleThreshold = 0;
	/**
	 * Row count seen at the last page step; onScroll moves currentPage on only when the count
	 * grows past it.
	 */
	private int previousTotal = 0;
	/**
	 * Starts true, so the first growth in row count advances currentPage before any request is
	 * made.
	 */
	private boolean loading = true;
	/**
	 * loadmore is false while homePageLoadImages runs and true after its onPostExecute, so
	 * onScroll does nothing during a load.
	 */
	private boolean pulldown = false, loadmore = false;

	int currentPage = 0, length = 0;
	String titlename, id;
	Parcelable state;


	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listdetail);
		homeImageLoader = ImageLoader.getInstance();
		nullLay = (LinearLayout) findViewById(R.id.nullLay);
		nullText = (TextView) findViewById(R.id.homenulltext);
		progress = (ProgressWheel) findViewById(R.id.progress);
		main=(RelativeLayout)findViewById(R.id.main);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.home);
		listView= (ListView) findViewById(R.id.homePage_gallery);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		HomePageItems = new ArrayList<HashMap<String, String>>();
		FragmentChangeActivity fca = new FragmentChangeActivity();
		fca.initTabActivity(mainLayout, this);
		// Footer with a spinner, made visible by onPreExecute while a later page loads.
		footer = getLayoutInflater().inflate(R.layout.footer_loader, null);
		listView.addFooterView(footer);
		bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
		nullLay.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		main.setVisibility(View.INVISIBLE);
		bottomLoading.setVisibility(View.GONE);
		// ListFragment's row click listeners supply these "id" and "name" extras; the id selects
		// which list every request loads.
		id = getIntent().getExtras().getString("id");
		titlename = getIntent().getExtras().getString("name");
		title.setText(titlename);

		loadData();

		// Replaces the listener set to this earlier, so the back button finishes the activity
		// instead of reaching the empty onClick.
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				finish();
			}
		});
	
		
	}
	private void loadData() {
	
		
		try {
			// Page 0 gives offset 0; execute runs onPreExecute at once on this thread before the
			// fetch moves to the background.
			new homePageLoadImages().execute(0);
		} catch (Exception e) {
			Log.d("doInBackground"," "+ e.toString());
		}
	
		// The adapter must exist before onPostExecute calls notifyDataSetChanged on it; it is
		// built here on the UI thread right after execute returns, ahead of any result.
		setAdapter();
		
	}
	private void setAdapter() {
				
				// Built over the HomePageItems list itself, so items appended later appear after
				// notifyDataSetChanged.
				hdpiAdapter = new AsymmetricRowAdapter(ListDetailpage.this, HomePageItems, "list");
				listView.setAdapter(hdpiAdapter);
	}

	class homePageLoadImages extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			loadmore = false;
			nullLay.setVisibility(View.INVISIBLE);
			// With items already shown this is a later page, so only the footer spinner appears;
			// otherwise the full-screen progress wheel stands in for the empty list.
			if (HomePageItems.size() > 0) {
				bottomLoading.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				main.setVisibility(View.VISIBLE);
			} else {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				main.setVisibility(View.INVISIBLE);
			}
		}
		@Override
		protected Void doInBackground(Integer... params) {
			try {

				String urlAddr = "https://marketplace.example/api/getprofilelistdetails?userId=";

				if (GetSet.isLogged()) {
					// Page n asks for ten items from offset n*10; e.g. page 2 gives
					// offset=20&limit=10.
					urlAddr += GetSet.getUserId() + "&listId=" + id + "&offset=" + (params[0] * 10) + "&limit=10";
				} else {
					// Without a login the userId parameter is sent with an empty value.
					urlAddr += "&listId="+id + "&offset=" + (params[0] * 10) + "&limit=10";
				}
	
				Log.v("urlAddr", " " + urlAddr);
				GetData getdata = new GetData();
				String json = getdata.getJSONFromUrl(urlAddr.trim());
				loadmore = false;
				ItemsParsing parse = new ItemsParsing(ListDetailpage.this);
				// Pages are appended on the UI thread, never replaced. Any exception leaves the list as
				// it was, and the empty view is then decided from its size.
				final ArrayList<HashMap<String, String>> page = parse.parsing(json);
				runOnUiThread(new Runnable() { public void run() { HomePageItems.addAll(page); } });
	
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			try {
				
				if (HomePageItems.size() == 0) {
					nullLay.setVisibility(View.VISIBLE);
				} else {
					nullLay.setVisibility(View.INVISIBLE);
				}
				progress.setVisibility(View.GONE);
				main.setVisibility(View.VISIBLE);
				bottomLoading.setVisibility(View.GONE);
				// Adapter updates happen here on the UI thread, after the page was added.
				hdpiAdapter.notifyDataSetChanged();
				
				
				
			} catch (Exception e) {
				Log.d("doIndb", " " + e.toString());
			}
	
			// Set after the adapter update, so onScroll can ask for the next page only once this
			// one is on screen.
			loadmore = true;
		}
	}

	public void onClick(View v) {

	}
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (loadmore) {
			if (loading) {
				// Worked case: after page 0 returns ten items the list holds 11 rows with the
				// footer; 11 > 0, so previousTotal becomes 11 and currentPage 1.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// With threshold 0 this holds when the last row is visible, e.g. 11 rows, 6 visible,
			// first visible 5; page 1 is then fetched from offset 10.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// Page 0 is started by loadData, so it is never requested from here.
				if (currentPage != 0) {
					new homePageLoadImages().execute(currentPage);
				}
				loading = true;
			}
		}

	}
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	
	}
	/**
	 * Sends a like for the item at the given position and mirrors the server's answer in that
	 * item's "liked" value.
	 */
	class SendFancy extends AsyncTask<Integer, Void, JSONObject> {

		String fancyUrl = "https://marketplace.example/api/item_like?userId=";
		JSONParser jParser = new JSONParser();
		int position;

		@Override
		protected JSONObject doInBackground(Integer... params) {

			position = params[0];
			// The position indexes HomePageItems directly, so it must be valid for the list as it
			// is now.
			HashMap<String, String> map = HomePageItems.get(position);

			fancyUrl += GetSet.getUserId() + "&itemId=" + map.get("id");
			Log.v("fancyIt", " " + fancyUrl);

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
			try {
				// Status "true" with message "Item Liked" marks the item liked, any other message
				// on success marks it not liked, and any other status only shows a toast.
				if (result.getString("status").equalsIgnoreCase("true")) {

					if (result.getString("message").equalsIgnoreCase("Item Liked")) {
						Log.v("item", "itemId" + position);
						try {
							HomePageItems.get(position).put("liked", "Yes");
							hdpiAdapter.notifyDataSetChanged();
						} catch (NullPointerException e) {
						} catch (Exception e) {
						}

					} else {
						Log.v("item", "itemId" + position);
						try {
							HomePageItems.get(position).put("liked", "No");
							hdpiAdapter.notifyDataSetChanged();
						} catch (NullPointerException e) {
						} catch (Exception e) {
						}
					}
				} else {
					Toast.makeText(getBaseContext(), "Sorry, something went wrong", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

	

		if (HomePageItems.size() > 0) {

			Intent i = new Intent(ListDetailpage.this, DetailActivity.class);

			// The whole item list goes with the tapped position, so DetailActivity receives every
			// loaded item and not just the tapped one.
			i.putExtra("data", HomePageItems);
			i.putExtra("position", position);
			i.putExtra("from", "list");
			startActivity(i);
		}

	}

}
