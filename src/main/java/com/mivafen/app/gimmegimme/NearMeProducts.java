/*
 * Shows products near the device's location in a paged list, fetched 20 at a time from a
 * nearby-products endpoint. onActivityCreated reads the GPS position and calls loadData, which
 * either rebinds rows kept from an earlier visit or starts the homePageLoadImages task. onScroll
 * starts further pages, while the distance buttons, a pull-down refresh and reload restart at page
 * 0. The task appends parsed rows to NearmePageItems on the main thread, and its onPostExecute
 * refreshes the adapter and the progress, footer and empty views. Almost all state is static, so
 * every instance shares it and it survives the fragment's views.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.AsymmetricRowAdapter;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Location Products Grid
 */


public class NearMeProducts extends Fragment  implements FragmentChangeListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
public static ProgressWheel progress;
public static RelativeLayout mainLayout,main,bottomLoading;
	public static TextView nullText;
	public static String response;
	public static LinearLayout nullLay;
	/**
	 * Rows backing the adapter; appended only on the main thread, and cleared by filters, refresh
	 * and reload before they fetch page 0.
	 */
	public static ArrayList<HashMap<String, String>> NearmePageItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Copy the list shows during a pull-down refresh, while NearmePageItems is emptied and
	 * refilled.
	 */
	ArrayList<HashMap<String, String>> tempItems =  new ArrayList<HashMap<String, String>>();
	/**
	 * True from a pull-down refresh until its fetch finishes; makes onPreExecute keep the list
	 * visible and onPostExecute rebind the adapter to NearmePageItems.
	 */
	public static boolean pulldown = false;
	/**
	 * False while a fetch runs and true after it finishes; onScroll and onRefresh do nothing while
	 * it is false.
	 */
	private static boolean loadmore = false;
	View footer;
	public static SwipeRefreshLayout swipeLayout;
	public static Context context;
	public static ListView listView;
	public static AsymmetricRowAdapter hdpiAdapter;
	/**
	 * Search radius sent as the distance parameter; the filter buttons set it to 1, 5, 10, 50 or
	 * 100.
	 */
	public static int distance = 1;
	/**
	 * With 0, the next page is asked for only once the last item is in view.
	 */
	private int visibleThreshold = 0;
	// Like the list and productPage, these outlive the fragment, so that paging goes on where it stopped.
	static boolean loading = true;
	static int previousTotal = 0;
	 static int productPage;
	static homePageLoadImages latest; // the fetch whose rows the list takes; a newer one of page 0 replaces it
	/**
	 * Scroll position saved in onStop and restored by loadData when rows remain.
	 */
	static Parcelable productState;
	private int tabPosition = 1;
	/**
	 * Read from GPS in onActivityCreated and sent with every fetch.
	 */
	public static double lat,lon;
	public static ImageLoader homeImageLoader;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("NearProducts", "Oncreate");

	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.location_grid, container, false);
		Log.v("NearProducts", "OncreateView");
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.v("NearProducts", "onActivityCreated");
		homeImageLoader = ImageLoader.getInstance();
		ConstantValues.pref = getActivity().getSharedPreferences("fantacyid", Context.MODE_PRIVATE);
		ConstantValues.editor = ConstantValues.pref.edit();
		context = getActivity();
		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		main = (RelativeLayout) getView().findViewById(R.id.mainLayout);

		nullText = (TextView)getView().findViewById(R.id.homenulltext);
		progress = (ProgressWheel)getView().findViewById(R.id.progress);
		mainLayout = (RelativeLayout)getView().findViewById(R.id.main);

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
		listView = (ListView) getView().findViewById(R.id.homePage_gallery);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);
		footer = (View) getActivity().getLayoutInflater().inflate(
				R.layout.footer_loader, null);
		// Added before any adapter is set, which older ListView versions require; its loader is
		// the spinner shown while a further page loads.
		listView.addFooterView(footer);

		bottomLoading = (RelativeLayout) footer
				.findViewById(R.id.footerLoading);
		// Everything starts hidden; loadData or the task decides whether the list, the spinner or
		// the empty message shows.
		nullLay.setVisibility(View.INVISIBLE);
		mainLayout.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		GPSTracker gps = new GPSTracker(getActivity());

		// check if GPS enabled
		if (gps.canGetLocation()
				) {

			// Without network nothing is fetched or bound here, and lat and lon keep their earlier
			// values.
			if (FantacyApplication.isNetworkAvailable(getActivity()
			)) {
				lat = gps.getLatitude();
				lon = gps.getLongitude();
				Log.v("lati","lat"+ lat);
				Log.v("longi", "longi" + lon);
				loadData();
			}
		} else {

			// Without a location nothing is loaded and the list stays hidden.
			gps.showSettingsAlert();
		}

		// Bound whatever the GPS result, so the distance buttons can still start a fetch.
		filterAction();
	}



	@Override
	public void  onStop() {
		// Save ListView state
		productState = listView.onSaveInstanceState();
		super.onStop();
	}
	private void loadData() {


		// Rows kept from an earlier visit are shown at once, with no fetch.
		if (NearmePageItems.size() > 0) {
			bottomLoading.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);


			setAdapter();

			if (productState != null) {
				listView.onRestoreInstanceState(productState);

				// Paging resumes from the saved productPage only when a saved scroll position
				// exists; otherwise loadmore keeps its last value.
				loadmore = true;
			}
		}

		else if (NearmePageItems.size() == 0) {

			if (FantacyApplication.isNetworkAvailable(getActivity())) {
				try {
					// Fetches page 0; onScroll never starts that page itself.
					new homePageLoadImages().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");

			// The adapter is bound to the empty list now and shows rows when the task calls
			// notifyDataSetChanged.
			setAdapter();
		}
	}

	private void setAdapter() {
		try{

			// Binds NearmePageItems itself, so later appends show after notifyDataSetChanged; any
			// failure here is ignored.
			hdpiAdapter= new AsymmetricRowAdapter(getActivity(),NearmePageItems,"shop");

		listView.setAdapter(hdpiAdapter);
		}catch (Exception e){

		}
	}



	@Override
	public void onCentered() {
		// Called when this tab comes into view; rebinding the shared filter buttons makes them act
		// on this list.
		filterAction();

	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		if(NearmePageItems.size() > 0){
			Intent intent=new Intent(getActivity(),DetailActivity.class);
			// Hands over the whole list with the tapped position; the footer sits after all rows,
			// so row positions match list indexes.
			intent.putExtra("data", NearmePageItems);
			intent.putExtra("position", pos);
			intent.putExtra("from", "location");
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Paging runs only between fetches. When the item count rises above previousTotal, a page
		// has arrived and productPage advances: page 0 fills, the count goes from 0 to above 0,
		// and productPage becomes 1. Once the last item is visible, the next fetch uses offset 1 *
		// 20 = 20, and loading blocks another until the count grows again.
		if (loadmore) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					productPage++;
				}
			}

			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// Page 0 comes from loadData, a filter, a refresh or reload, never from here.
				if (productPage != 0)
					new homePageLoadImages().execute();
				loading = true;
			}
		}
	}



	private void filterAction() {

		try {

			// Each button sets the radius, hides the filter panel and, with network, restarts this
			// list at page 0 and reloads the shops tab at the same radius. An exception, such as a
			// button not yet created, stops the binding of the buttons after it.
			LocationFragment.onekm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.v("products", "products");
					distance = 1;
					LocationFragment.filterlay.setVisibility(View.GONE);
					previousTotal = 0;

					if (FantacyApplication
							.isNetworkAvailable(context)) {
						nullLay.setVisibility(View.INVISIBLE);
						productPage = 0;
						NearmePageItems.clear();
						new homePageLoadImages().execute();
						NearMeShops.reload(distance);
					}

				}
			});

			LocationFragment.fivekm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					distance = 5;
					LocationFragment.filterlay.setVisibility(View.GONE);
					previousTotal = 0;
					if (FantacyApplication
							.isNetworkAvailable(context
							)) {
						nullLay.setVisibility(View.INVISIBLE);
						productPage = 0;

						NearmePageItems.clear();
						new homePageLoadImages().execute();
						NearMeShops.reload(distance);

					}

				}
			});
			LocationFragment.tenkm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					distance = 10;
					LocationFragment.filterlay.setVisibility(View.GONE);
					previousTotal = 0;

					if (FantacyApplication
							.isNetworkAvailable(context)) {

						nullLay.setVisibility(View.INVISIBLE);
						productPage = 0;

						NearmePageItems.clear();

						new homePageLoadImages().execute();
						NearMeShops.reload(distance);
					}

				}
			});
			LocationFragment.fiftykm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					distance = 50;
					LocationFragment.filterlay.setVisibility(View.GONE);
					previousTotal = 0;

					if (FantacyApplication
							.isNetworkAvailable(context)) {

						nullLay.setVisibility(View.INVISIBLE);
						productPage = 0;

						NearmePageItems.clear();

						new homePageLoadImages().execute();
						NearMeShops.reload(distance);
					}

				}
			});
			LocationFragment.hunkm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					distance = 100;
					LocationFragment.filterlay.setVisibility(View.GONE);
					previousTotal = 0;

					if (FantacyApplication
							.isNetworkAvailable(context)) {

						nullLay.setVisibility(View.INVISIBLE);
						productPage = 0;

						NearmePageItems.clear();

						new homePageLoadImages().execute();
						NearMeShops.reload(distance);
					}

				}
			});



		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/** The filter's buttons belong to the tab in view; the shops tab's choice reloads this list too. */
	static void reload(int km) {
		// Runs the same page-0 restart as a filter button, without hiding the panel or reloading
		// shops. The task reaches only static fields, so a new fragment is enough to create it.
		distance = km;
		productPage = 0;
		previousTotal = 0;
		NearmePageItems.clear();
		new NearMeProducts().new homePageLoadImages().execute();
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onRefresh() {

			// Ignored while a fetch runs. The adapter moves to a copy of the rows, so the list
			// stays filled while NearmePageItems is cleared; onPostExecute binds the real list
			// again.
			if(loadmore){
		tempItems.clear();
		tempItems.addAll(NearmePageItems);
		hdpiAdapter = new AsymmetricRowAdapter(getActivity(),tempItems,"shops");
		listView.setAdapter(hdpiAdapter);
		NearmePageItems.clear();
		pulldown = true;
				productPage = 0;
				previousTotal = 0;
		new homePageLoadImages().execute();
			}
	}




	/**
	 * This fetches one page of nearby products for the current lat, lon, distance and productPage.
	 * Results are appended to NearmePageItems, unless a newer fetch (a filter, a refresh) has
	 * cancelled this one.
	 */
	class homePageLoadImages extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// cancel(false) does not interrupt the older fetch: its isCancelled check drops its
			// rows, and AsyncTask calls its onCancelled instead of onPostExecute.
			if (latest != null && productPage == 0) latest.cancel(false); // page 0 (a filter, a refresh) starts the list again
			latest = this;
			if (hdpiAdapter != null) hdpiAdapter.notifyDataSetChanged(); // a filter or refresh has just emptied the list
			loadmore = false;
			nullLay.setVisibility(View.INVISIBLE);
			// A refresh keeps the copied list in view, a further page shows the footer spinner,
			// and an empty list shows the full-screen progress wheel.
			if(pulldown){
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}else if(NearmePageItems.size() > 0){

				bottomLoading.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}else if(NearmePageItems.size() == 0) {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.INVISIBLE);
			}
			}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// The offset skips whole pages of 20, so productPage 2 asks for rows 40 to 59.
				String urlAddr="https://marketplace.example/api/nearme?lat="+lat+"&long="+lon+"&distance="+distance+"&offset="+productPage * 20+"&limit="+20;

				// The user id is added only when one is set.
				if((GetSet.getUserId() != null)){
					urlAddr = urlAddr+"&userId="+GetSet.getUserId();
				}

				Log.v("url",""+urlAddr);

				GetData getdata=new GetData();
				final String json = getdata.getJSONFromUrl(urlAddr.trim());

				loadmore = false;
				final ItemsParsing parse=new ItemsParsing(context);
				((Activity)context).runOnUiThread(new Runnable() {


					@Override
					public void run() {

						// Parsing and appending run on the main thread, where the adapter reads
						// the list. This runnable is posted before onPostExecute, so the rows are
						// in place when it checks for an empty list.
						if (!isCancelled()) NearmePageItems.addAll(parse.parsing(json));
					}
				});

			} catch (Exception e){
				// A failed fetch adds no rows; onPostExecute still runs and shows the empty
				// message if the list has none.
				e.printStackTrace();
			}


			return null;

		}

		@Override

		protected void onPostExecute(Void unused) {

			try {


				if (pulldown) {

					// Rebinds the adapter from the refresh copy to NearmePageItems.
					setAdapter();
					pulldown = false;
				}

				progress.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				bottomLoading.setVisibility(View.GONE);

				((Activity)context).runOnUiThread(new Runnable() {


					@Override
					public void run() {
						hdpiAdapter.notifyDataSetChanged();


					}
				});
				swipeLayout.setRefreshing(false);
				if (NearmePageItems.size() == 0) {
					// The text comes from a stored preference and is blank if none is stored.
					nullText.setText(FragmentChangeActivity.prefer.getString("nomoreitems",""));

					nullLay.setVisibility(View.VISIBLE);
					} else {
					nullLay.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				Log.d("doIndb", " " + e.toString());
			}


			// Set even after an exception above, so scrolling and refresh work again.
			loadmore = true;
		}

	}

}
