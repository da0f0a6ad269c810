/*
 * Shows a staggered grid of items from a web API, filled page by page into the static list
 * HomePageItems so the data and scroll position outlive the fragment. onActivityCreated finds the
 * views and calls loadData, which either rebinds the kept list or starts homePageLoadImages for
 * page 0. After that, onScroll requests further pages and onRefresh clears the list and reloads
 * from page 0. The flags loadmore, loading and pulldown, with previousTotal and currentPage, hold
 * the paging state shared between the scroll callbacks and the task. AdapterForHdpi draws each
 * cell; tapping the like area flips the item's "liked" value and sends it with SendFancy.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles grid item taps, scroll-driven paging and pull-to-refresh for the shown list.
 */
@SuppressLint("UseSparseArrays")
public class MostPopular extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * screenWeight is one grid column's width in pixels, used in getView to scale each image's
	 * height.
	 */
	private int screenWeight, screenHeight;
	private ImageLoader homeImageLoader;
	/**
	 * Static, so a new instance of this fragment reuses the items already loaded and skips the
	 * network in loadData.
	 */
	public static AdapterForHdpi hdpiAdapter;
	public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Copy of the current items shown while a refresh empties HomePageItems, so the grid is not
	 * blank during the reload.
	 */
	ArrayList<HashMap<String, String>> tempItems = new ArrayList<HashMap<String, String>>();
	private int blackcolor;
	private StaggeredGridView listView;
	/**
	 * Item count seen at the last completed page; a rise above it in onScroll marks that the page
	 * has arrived.
	 */
	private int previousTotal = 0;
	/**
	 * With 0, the next page is requested only once the last item is on screen.
	 */
	private int visibleThreshold = 0;
	/**
	 * True from the moment a page is requested until the item count grows; starts true so nothing
	 * is requested before page 0 lands.
	 */
	private boolean loading = true;
	private boolean pulldown = false;
	/**
	 * Gates onScroll and onRefresh: false while a load task runs, set true in onPostExecute.
	 */
	private boolean loadmore = false;
	/**
	 * Static, so the page count and saved scroll position match the static list when the fragment
	 * is rebuilt.
	 */
	static int currentPage = 0;
	static Parcelable state;
	SwipeRefreshLayout swipeLayout;
	private int bluecolor;
	ProgressWheel progress;
	LinearLayout bottomhome, nullLay;
	RelativeLayout main, mainLayout, bottomLoading;
	TextView nullText, centerText;
	View footer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("MostPopular", "Oncreate");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mostpopular_grid, container, false);
		Log.v("MostPopular", "onCreateView");
		return v;
	}

	@SuppressLint("UseSparseArrays")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.v("MostPopular", "onActivityCreated");

		setHasOptionsMenu(false);

		// Opens the shared preferences and keeps them and an editor in static fields of
		// ConstantValues for other code.
		ConstantValues.pref = getActivity().getSharedPreferences("fantacyid",
				Context.MODE_PRIVATE);
		ConstantValues.editor = ConstantValues.pref.edit();

		homeImageLoader = ImageLoader.getInstance();

		// Hides the host activity's toolbar buttons and sets its title while this list is on
		// screen.
		FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);

		FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.currentFragment = "MyCollection";
		FragmentChangeActivity.mTitle
				.setText(FragmentChangeActivity.prefer.getString(
						"mycollection", ""));

		bluecolor = getResources().getColor(R.color.fantacydblue);
		blackcolor = getResources().getColor(R.color.black);

		// Column width allows for margins; for example a 1080 px phone gives 1080/2 - 30 = 510,
		// and a 1200 px tablet gives 1200/3 - 40 = 360.
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		screenHeight = display.getHeight();
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			screenWeight = (display.getWidth() / 3) - 40;

		} else {
			screenWeight = (display.getWidth() / 2) - 30;

		}
		nullText = (TextView) getView().findViewById(R.id.homenulltext);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		mainLayout = (RelativeLayout) getView().findViewById(R.id.main);
		main = (RelativeLayout) getView().findViewById(R.id.relativehome);
		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipeLayout);

		listView = (StaggeredGridView) getView().findViewById(
				R.id.homePage_gallery);

		listView.setSmoothScrollbarEnabled(true);

		listView.setOnScrollListener(MostPopular.this);
		listView.setOnItemClickListener(MostPopular.this);
		listView.setOnScrollListener(MostPopular.this);
		swipeLayout.setOnRefreshListener(MostPopular.this);
		swipeLayout.setColorScheme(R.color.swipecolor);

		// The footer holds the bottom spinner that onPreExecute shows while later pages load; it
		// is added before loadData sets any adapter.
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer_loader, null);

		listView.addFooterView(footer);
		bottomLoading = (RelativeLayout) footer
				.findViewById(R.id.footerLoading);

		FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();

		activity.initTabFragment(getActivity(), "mostpopular");

		// All parts start hidden; loadData and the load task decide what shows.
		nullLay.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		mainLayout.setVisibility(View.INVISIBLE);
		bottomLoading.setVisibility(View.GONE);

		loadData();

	}

	/**
	 * With items already held, rebinds them and restores the scroll position; otherwise fetches
	 * page 0 when online or shows the empty text and a network dialog.
	 */
	private void loadData() {

		if (HomePageItems.size() > 0) {

			bottomLoading.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);

			setAdapter();

			// state is saved by onStop of an earlier instance; with it, paging resumes without
			// waiting for a count change.
			if (state != null) {

				listView.onRestoreInstanceState(state);
				loadmore = true;
				loading = false; // the restored pages are counted already
			}

		} else {

			if (FantacyApplication.isNetworkAvailable(getActivity())) {
				try {

					currentPage = 0; // page 0 again (the list was emptied, e.g. by sign-out): counting restarts
					new homePageLoadImages().execute(0);

				} catch (Exception e) {
					Log.d("doInBackground", " " + e.toString());
				}

			} else {

				nullText.setVisibility(View.VISIBLE);
				FantacyApplication.netdialog(getActivity(), "Network Error",
						"Please check your connection and try again");

			}

			// Binds the adapter to the still-empty list so the task's later addAll appears on
			// notifyDataSetChanged.
			setAdapter();
		}

	}

	/**
	 * The adapter holds a reference to HomePageItems itself, so items added later show once it is
	 * notified; any exception here is ignored.
	 */
	private void setAdapter() {

		try {

			hdpiAdapter = new AdapterForHdpi(getActivity(), HomePageItems);
			listView.setAdapter(hdpiAdapter);

			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					hdpiAdapter.notifyDataSetChanged();

				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Sends the whole list and the tapped position so the detail screen can open that entry.
		if (HomePageItems.size() > 0) {

			Intent i = new Intent(getActivity(), DetailActivity.class);
			i.putExtra("data", HomePageItems);
			i.putExtra("position", position);
			i.putExtra("from", "mostpopular");
			startActivity(i);

		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onStop() {

		// Kept in a static field so the next loadData can return to this scroll position.
		state = listView.onSaveInstanceState();
		super.onStop();

	}

	/**
	 * Paging trace: page 0 arrives and totalItemCount rises above previousTotal 0, so loading
	 * turns false, previousTotal takes the new count and currentPage becomes 1. When the end comes
	 * into view, page 1 is requested and loading is set again. If a page adds nothing, the count
	 * never grows and loading stays true, which stops further requests.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loadmore) {

			if (loading && totalItemCount > previousTotal) {

				loading = false;
				previousTotal = totalItemCount;
				currentPage++;

			}

			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {

				// Page 0 is only loaded by loadData and onRefresh, so scrolling never requests it
				// again.
				if (currentPage != 0) {
					new homePageLoadImages().execute(currentPage);
				}

				loading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Runs only when no load is active (loadmore true); otherwise it just stops the spinner.
	 */
	@Override
	public void onRefresh() {

		try {

			if (loadmore) {
				// The grid shows the snapshot in tempItems while HomePageItems is cleared;
				// pulldown makes onPostExecute bind the adapter back to the refilled list.
				tempItems.clear();
				tempItems.addAll(HomePageItems);
				hdpiAdapter = new AdapterForHdpi(getActivity(), tempItems);
				listView.setAdapter(hdpiAdapter);
				HomePageItems.clear();
				pulldown = true;
				// Resetting both counters lets onScroll count pages from scratch after the reload.
				currentPage = 0;
				previousTotal = 0;
				new homePageLoadImages().execute(0);
			} else {
				swipeLayout.setRefreshing(false);
			}
		} catch (Exception e) {

			Log.d("doInBackground", " " + e.toString());
		}

	}

	/**
	 * Parses a JSON array of size variants into maps of name, qty and price strings and drops
	 * entries whose qty is "0". On a parse error it returns the entries gathered before the
	 * failure.
	 */
	private ArrayList<HashMap<String, String>> getSize(String json) {
		ArrayList<HashMap<String, String>> sizelist = new ArrayList<HashMap<String, String>>();
		try {

			JSONArray size = new JSONArray(json);
			for (int x = 0; x < size.length(); x++) {
				JSONObject sizeTemp;
				sizeTemp = size.getJSONObject(x);

				HashMap<String, String> tmpMap4 = new HashMap<String, String>();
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

	/**
	 * Fetches one page of items for the page number given to execute and appends them to
	 * HomePageItems.
	 */
	class homePageLoadImages extends AsyncTask<Integer, Void, Void> {
		private String urlAddr;
		private String json;

		@Override
		protected Void doInBackground(Integer... params) {

			try {
				urlAddr = "http://shop.example/api/item_favorited";
				if (GetSet.getUserId() != null) {
					urlAddr += "?userId=" + GetSet.getUserId() + "&favuserid="
							+ GetSet.getUserId();
				}

				// Offset is page × 10, so page 2 asks for offset=20&limit=10; the separator is "&"
				// only when the user-id query was already added.
				urlAddr += (GetSet.getUserId() != null ? "&" : "?") + "offset=" + (params[0] * 10) + "&limit=10";

				Log.v("urlAddr", " " + urlAddr);

				GetData getdata = new GetData();
				json = getdata.getJSONFromUrl(urlAddr.trim());

				loadmore = false;

				final ItemsParsing parse = new ItemsParsing(getActivity());

				// The list is changed on the UI thread, where the adapter reads it. This post is
				// queued before onPostExecute, so the new items are in place when that checks the
				// size.
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						HomePageItems.addAll(parse.parsing(json));

					}
				});

			} catch (Exception e) {

				Log.v("error", " " + e.toString());

			}

			Log.v("page", " " + Integer.toString(params[0]));
			return null;
		}

		/**
		 * Picks the loading indicator: none on refresh, the footer spinner when items already
		 * show, and the center wheel on a first load.
		 */
		@Override
		protected void onPreExecute() {

			loadmore = false;
			nullLay.setVisibility(View.INVISIBLE);

			if (pulldown) {

				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else {

				if (HomePageItems.size() > 0) {

					bottomLoading.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
				} else {

					bottomLoading.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					mainLayout.setVisibility(View.INVISIBLE);
				}

			}

		}

		/**
		 * Shows the empty message if nothing loaded, rebinds after a refresh, hides the indicators
		 * and sets loadmore so scrolling can request more.
		 */
		@Override
		protected void onPostExecute(Void unused) {

			try {

				if (HomePageItems.size() == 0) {

					nullLay.setVisibility(View.VISIBLE);

				} else {

					nullLay.setVisibility(View.INVISIBLE);
				}

				if (pulldown) {
					setAdapter();
					pulldown = false;

				}

				progress.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);

				bottomLoading.setVisibility(View.GONE);
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						hdpiAdapter.notifyDataSetChanged();

					}
				});
				swipeLayout.setRefreshing(false);
				loadmore = true;

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Draws grid cells from a list of item maps with the keys title, price, size, liked, image
	 * size and image URL.
	 */
	@SuppressLint("ResourceAsColor")
	public class AdapterForHdpi extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;

		/**
		 * A single field reused for each call; getView reassigns it from the recycled view's tag
		 * before use.
		 */
		ViewHolder holder = null;

		public AdapterForHdpi(Context ctx) {

			mContext = ctx;

		}

		public AdapterForHdpi(Context ctx,
				ArrayList<HashMap<String, String>> data) {

			mContext = ctx;
			Items = data;

		}

		@Override
		public int getCount() {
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

		private class ViewHolder {

			ImageView image, fancyimg;

			LinearLayout commentsLayout, AddtoList, likesLayout;
			TextView fancy, cost, title;

			ProgressBar singleImageLoader;
			View viewline;
		}

		/**
		 * Builds or recycles a cell through the ViewHolder tag, then fills the like icon, title,
		 * price, click handlers and the scaled image.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.home_grid_item, parent,
						false);
				holder = new ViewHolder();

				holder.image = (ImageView) convertView
						.findViewById(R.id.singleImage);
				holder.singleImageLoader = (ProgressBar) convertView
						.findViewById(R.id.singleImageLoader);

				holder.viewline = (View) convertView
						.findViewById(R.id.view_line);

				holder.viewline.setVisibility(View.VISIBLE);

				holder.commentsLayout = (LinearLayout) convertView
						.findViewById(R.id.single_item_bottom_comments);
				holder.AddtoList = (LinearLayout) convertView
						.findViewById(R.id.single_item_bottom_addtolist);
				holder.likesLayout = (LinearLayout) convertView
						.findViewById(R.id.single_item_bottom_fantacy);

				holder.fancyimg = (ImageView) convertView
						.findViewById(R.id.fancyimg);
				holder.title = (TextView) convertView
						.findViewById(R.id.single_item_bottom_title);
				holder.cost = (TextView) convertView
						.findViewById(R.id.single_item_bottom_cost);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			try {
				final HashMap<String, String> tempMap = Items.get(position);

				ArrayList<HashMap<String, String>> sizeTemp = new ArrayList<HashMap<String, String>>();
				if (!tempMap.get("size").equals("")) {
					sizeTemp.addAll(getSize(tempMap.get("size")));
				}

				if (GetSet.isLogged()) {
					if (tempMap.get("liked").equalsIgnoreCase("yes")) {

						holder.fancyimg.setImageResource(R.drawable.heart_icon);
					} else {
						holder.fancyimg
								.setImageResource(R.drawable.heart_icon_e);
					}

				} else {

					holder.fancyimg.setImageResource(R.drawable.heart_icon_e);
				}

				holder.title.setText(tempMap.get("item_title"));

				// getSize has already dropped qty "0" entries, so the first kept size sets the
				// price. For example, sizes S (qty 0) and M (qty 3, price 25) show "currency 25";
				// with no sizes the item's own price is used.
				if (sizeTemp.size() != 0) {
					boolean costFlag = false;
					for (int i = 0; i < sizeTemp.size(); i++) {

						if (!sizeTemp.get(i).get("qty").equals("0")) {
							holder.cost.setText(FragmentChangeActivity.currency
									+ " " + sizeTemp.get(i).get("price"));
							costFlag = true;
							break;
						}
					}

					if (costFlag == false) {
						holder.cost.setText(FragmentChangeActivity.currency
								+ " " + tempMap.get("price"));

					}
				} else {
					holder.cost.setText(FragmentChangeActivity.currency + " "
							+ tempMap.get("price"));

				}

				// Flips the stored "liked" value at once, animating only when liking, then sends
				// the change to the server and redraws; logged-out users get a login prompt.
				holder.likesLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (GetSet.isLogged()) {
							if (HomePageItems.size() > 0) {
								if (Items.get(position).get("liked")
										.equalsIgnoreCase("yes")) {
									HomePageItems
											.get(position).put("liked", "No");

								} else {

									Animation anim;
									anim = AnimationUtils.loadAnimation(
											getActivity(), R.anim.click);
									v.startAnimation(anim);

									HomePageItems
											.get(position).put("liked", "Yes");

								}

								new SendFancy().execute(position);

								getActivity().runOnUiThread(new Runnable() {

									public void run() {
										hdpiAdapter.notifyDataSetChanged();

									}
								});

							}

						} else {

							FantacyApplication
									.showMsgToLogin(MostPopular.this.getActivity());
						}

					}
				});

				holder.commentsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								CommentsActivity.class);
						i.putExtra("itemId", Items.get(position).get("id"));
						i.putExtra("position", position);
						i.putExtra("from", "home");
						startActivity(i);

					}
				});

				holder.AddtoList.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!GetSet.isLogged()) {
							FantacyApplication.showMsgToLogin(getActivity());
						} else {

							String item = Items.get(position).get("id");
							Intent i = new Intent(getActivity(),
									List_Detail.class);
							i.putExtra("itemid", item);

							startActivity(i);

						}

					}
				});

				// Missing or non-numeric height or width throws NumberFormatException, caught
				// below to collapse the image into a 50 px blank.
				try {

					int height = Integer.parseInt(tempMap.get("height"));
					int width = Integer.parseInt(tempMap.get("width"));

					holder.singleImageLoader.setVisibility(View.VISIBLE);

					// Keeps the aspect ratio at column width: a 350×500 image in a 510 px column
					// gives scale 1.457 and height 729.
					float scale = (float) screenWeight / (float) width;
					int newHeight = Math.round(height * scale);
					holder.image.getLayoutParams().height = newHeight;

					// The tag holds the URL already loaded into this recycled view, so the same
					// image is not requested again.
					if (holder.image.getTag() == null
							|| !holder.image.getTag().equals(
									tempMap.get("item_url_main_350"))) {
						Log.v("gettag inside", "" + (holder.image.getTag()));
						holder.image.setVisibility(View.VISIBLE);
						ImageAware imageAware = new ImageViewAware(
								holder.image, false);
						homeImageLoader.displayImage(
								tempMap.get("item_url_main_350"), imageAware);

						holder.viewline.setVisibility(View.VISIBLE);

						holder.image.setTag(tempMap.get("item_url_main_350"));
					}

				} catch (NumberFormatException e) {

					holder.image.setVisibility(View.INVISIBLE);
					holder.image.getLayoutParams().height = 50;
					holder.image.setImageBitmap(null);
					holder.image.setBackgroundColor(Color.TRANSPARENT);
					holder.viewline.setVisibility(View.INVISIBLE);
					holder.singleImageLoader.setVisibility(View.INVISIBLE);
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

	}

	/**
	 * Sends an add-to-cart request for one unit of the given item id behind a modal progress
	 * dialog.
	 */
	class addToCart extends AsyncTask<String, Void, JSONObject> {
		String url;

		/**
		 * Created with the task, so the task must be built while the fragment is attached to an
		 * activity.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		public addToCart() {

			url = "http://shop.example/api/addtocart?userId=";
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			url = url + GetSet.getUserId() + "&itemId=" + params[0]
					+ "&quantity=1";

			JSONParser parser = new JSONParser();
			return parser.getJSONFromUrl(url);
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
			if (dialog.isShowing())
				dialog.dismiss();

			try {
				result.getString("message");

			} catch (JSONException e) {

				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Sends the like toggle for the item at the given list position. If the server reply is
	 * anything other than "Item Liked", the item is marked "No"; a false status shows an alert.
	 */
	class SendFancy extends AsyncTask<Integer, Void, JSONObject> {

		String fancyUrl;
		JSONParser jParser;
		/**
		 * Holds the list position, not the item's id; the id is read from HomePageItems at that
		 * position.
		 */
		int itemId;
		ProgressDialog dialog;

		public SendFancy() {

			fancyUrl = "http://shop.example/api/item_like?userId=";
			jParser = new JSONParser();
			dialog = new ProgressDialog(getActivity());
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {

			itemId = params[0];

			// The user id and item id are added to the URL only when the list has entries.
			if (HomePageItems.size() > 0) {

				HashMap<String, String> map = HomePageItems.get(itemId);
				fancyUrl += GetSet.getUserId() + "&itemId=" + map.get("id");
			}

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
			if (dialog.isShowing())
				dialog.dismiss();

			try {
				String status = result.getString("status");
				if (status.equalsIgnoreCase("true")) {
					String message = result.getString("message");
					if (message.equalsIgnoreCase("Item Liked")) {

					} else {
						// any other reply means the item is not liked
						try {

							HomePageItems.get(itemId).put("liked", "No");
							hdpiAdapter.notifyDataSetChanged();

						} catch (NullPointerException e) {

						} catch (Exception e) {

						}

					}

				} else {
					FantacyApplication.dialog(getActivity(), "Alert",
							"Sorry, something went wrong");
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
