/*
 * Shows the signed-in user's recent orders as a list that pages in ten orders at a time, with
 * pull-to-refresh and a detail screen opened on tap. A background task fetches one page of JSON,
 * and on the UI thread appends its orders to ordersList and their item lists to orderAry, which
 * run in parallel by index. OrderAdapter draws one row per order and nests an ItemAdapter over
 * that order's items. The flags loadmore, loading and pulldown, set by the task and read by
 * onScroll and onRefresh, keep only one fetch running and decide whether the list is appended to
 * or replaced.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ExpandableHeightListView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.mivafen.app.utils.OrdersParsing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class RecentOrders extends Fragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	LinearLayout nullLay;
	View footer;
	private ImageLoader imageLoader;
	OrderAdapter orderAdapter;
	/**
	 * Entry i of ordersList holds an order's fields, and entry i of orderAry holds that same
	 * order's items; both are filled in the same runnable, so their indexes stay matched.
	 */
	ArrayList<HashMap<String, String>> ordersList = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<HashMap<String, String>>> orderAry = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Holds the hosting activity, which the task uses both for runOnUiThread and to build the
	 * parser.
	 */
	public static Context context;
	ListView listView;
	RelativeLayout mainLayout, bottomLoading, main;
	TextView nullText;
	SwipeRefreshLayout swipeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.orders_list, container, false);
		return v;
	}

	ProgressWheel progress;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		context = getActivity();
		main = (RelativeLayout) getView().findViewById(R.id.relativehome);
		swipeLayout = (SwipeRefreshLayout) getView()
				.findViewById(R.id.swipeLayout);
		listView = (ListView) getView().findViewById(R.id.homePage_gallery);
		main = (RelativeLayout) getView().findViewById(R.id.main);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		mainLayout = (RelativeLayout) getView().findViewById(R.id.main);
		nullText = (TextView) getView().findViewById(R.id.homenulltext);
		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);

		// listeners
		listView.setOnItemClickListener(this);
		// The footer's spinner is shown while a further page loads; it also adds one row to the
		// list's item count, which onScroll counts in totalItemCount.
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer_loader, null);
		listView.addFooterView(footer);

		bottomLoading = (RelativeLayout) footer
				.findViewById(R.id.footerLoading);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);
		ordersList = new ArrayList<HashMap<String, String>>();
		orderAry = new ArrayList<ArrayList<HashMap<String, String>>>();
		bottomLoading.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		mainLayout.setVisibility(View.INVISIBLE);
		nullLay.setVisibility(View.INVISIBLE);
		loadLanguage();
		// execute runs onPreExecute at once on this thread, and the fetched rows are applied later
		// in a posted runnable, so setAdapter on the next line still creates orderAdapter before
		// that runnable calls notifyDataSetChanged on it.
		new homePageLoadImages().execute(0);
		setAdapter();
	}

	private void loadLanguage() {
	}

	private void setAdapter() {
		try {
			orderAdapter = new OrderAdapter(getActivity(), ordersList, orderAry);
			listView.setAdapter(orderAdapter);
		} catch (Exception e) {

		}
	}

	/**
	 * Turns epoch milliseconds into the default locale's date style, and returns "xx" if
	 * formatting throws.
	 */
	private String getDate(long timeStamp) {

		try {
			DateFormat sdf = DateFormat.getDateInstance();
			Date netDate = (new Date(timeStamp));
			return sdf.format(netDate);
		} catch (Exception ex) {
			return "xx";
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Opens the details of the selected order
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against taps while the list is still empty, and on the footer loader row.
		if (ordersList.size() > 0 && position < ordersList.size()) {
			Intent i = new Intent(getActivity(), Salesdetail.class);
			i.putExtra("from", "myorders");
			i.putExtra("data", ordersList.get(position));
			i.putExtra("items", orderAry.get(position));
			startActivity(i);

		}
	}

	// for swipe refresh

	private boolean pulldown = false;

	@Override
	public void onRefresh() {
		// reload the list from the first page, showing the old data meanwhile
		if (loadmore) {
			tempAry.clear();
			tempList.clear();
			tempAry.addAll(orderAry);
			tempList.addAll(ordersList);
			orderAdapter = new OrderAdapter(getActivity(), tempList, tempAry);
			listView.setAdapter(orderAdapter);
			orderAry.clear();
			ordersList.clear();
			currentPage = 0;
			previousTotal = 0;
			pulldown = true;
			new homePageLoadImages().execute(0);
		} else {
			swipeLayout.setRefreshing(false);
		}
	}

	// CODE FOR INFINITE SCROLL
	ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();

	ArrayList<ArrayList<HashMap<String, String>>> tempAry = new ArrayList<ArrayList<HashMap<String, String>>>();
	private int previousTotal = 0;
	/**
	 * With a threshold of zero, the next page is asked for only once the last row, or the footer,
	 * comes into view.
	 */
	private int visibleThreshold = 0;
	/**
	 * False from onPreExecute until onPostExecute finishes, which stops scrolling and refreshing
	 * from starting a second task.
	 */
	private boolean loadmore = false;
	private boolean loading = true;
	private int currentPage = 0;

	/* The folling methods handles infinite scroll */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * With 10 orders shown, totalItemCount is 11 with the footer; it exceeds previousTotal 0, so
	 * currentPage becomes 1. When firstVisibleItem plus visibleItemCount reaches 11, page 1 is
	 * fetched with offset 10, and loading stays true until the count grows again.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loadmore) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
				// load the next page of results, setting the page parameter to
				// the next page
				if (currentPage != 0) {
					new homePageLoadImages().execute(currentPage);
				}

				loading = true;
			}
		}
	}

	// END

	class homePageLoadImages extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// Without a user id the query carries an empty userId value. The offset is the
				// page times ten, so page 2 asks for rows 20 to 29.
				String url = "https://orders.example/api/myorders?userId=";
				if (GetSet.getUserId() != null)
					url = url + GetSet.getUserId();
				url = url + "&recent=" + 1 + "&offset=" + params[0] * 10
						+ "&limit=" + 10;
				Log.v("url", "" + url);
				JSONParser jParser = new JSONParser();
				// Getting JSON from URL
				final JSONObject json = jParser.getJSONFromUrl(url.trim());
				final OrdersParsing orders = new OrdersParsing("orders", context);
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						orderAry.addAll(orders.getOrderItems(json.toString()));
						ordersList.addAll(orders.getOrderDetails(json
								.toString()));
						orderAdapter.notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				Log.v("error", " " + e.toString());
			}

			return null;
		}

		protected void onPreExecute() {
			loadmore = false;
			nullLay.setVisibility(View.INVISIBLE);
			// A refresh keeps the old rows on screen, a later page shows the footer spinner, and
			// the first load shows the central progress wheel.
			if (pulldown) {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);

			} else {
				if (ordersList.size() > 0) {
					bottomLoading.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);

				} else {
					bottomLoading.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					progress.spin();
					mainLayout.setVisibility(View.VISIBLE);

				}
			}
		};

		protected void onPostExecute(Void unused) {
			// After a refresh the adapter goes back from the temp copies to the live lists, which
			// hold only the newly loaded first page.
			if (pulldown) {
				setAdapter();
				pulldown = false;
			}
			progress.setVisibility(View.GONE);
			progress.stopSpinning();
			bottomLoading.setVisibility(View.GONE);
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					orderAdapter.notifyDataSetChanged();
				}
			});
			// closing swipe refresh after loading
			swipeLayout.setRefreshing(false);

			// The empty text comes from stored preferences under "noorders" and is blank if that
			// key is missing.
			if (ordersList.size() == 0) {
				nullText.setText(FragmentChangeActivity.prefer.getString(
						"noorders", ""));
				nullLay.setVisibility(View.VISIBLE);
			} else
				nullLay.setVisibility(View.INVISIBLE);

			loadmore = true;
		};
	}

	/**
	 * Reads both lists by the same position, so a row appears only while Items and orderAry have
	 * matching entries.
	 */
	public class OrderAdapter extends BaseAdapter {
		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;
		ArrayList<ArrayList<HashMap<String, String>>> orderAry;

		public OrderAdapter(
				Context ctx,
				ArrayList<HashMap<String, String>> data,
				ArrayList<ArrayList<HashMap<String, String>>> orderArray) {
			mContext = ctx;
			Items = data;
			orderAry = orderArray;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.header, parent, false);
				holder = new ViewHolder();
				holder.orderDate = (TextView) convertView.findViewById(R.id.sales_date);
				holder.orderId = (TextView) convertView.findViewById(R.id.sales_id);
				holder.orderPrice = (TextView) convertView.findViewById(R.id.sales_price);				
				holder.list = (ExpandableHeightListView) convertView.findViewById(R.id.list);
				holder.list.setExpanded(true);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			try {
				HashMap<String, String> tempMap = Items.get(position);			
				// saledate is in seconds; for example "1500000000" becomes 1500000000000 ms. A
				// missing or non-numeric value throws, and the catch leaves the row as it was
				// inflated or recycled.
				long timestamp = Long.parseLong(tempMap.get("saledate")) * 1000;
				holder.orderDate.setText(getDate(timestamp));
				holder.orderId.setText(FragmentChangeActivity.prefer.getString("orderid","")+ ": " +tempMap.get("orderid"));
				holder.orderPrice.setText(tempMap.get("pricet"));
				// A fresh item adapter is set on each bind, because recycled rows carry the nested
				// list of some other order.
				ItemAdapter itemAdapter = new ItemAdapter(getActivity(),orderAry.get(position));
				holder.list.setAdapter(itemAdapter);
				
				// Taps on the nested item rows would otherwise not reach the outer list, so they
				// open the same order detail; the position is the enclosing order's row, not the
				// tapped item.
				holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
						Log.v("OnCLick","OnCLick");
						if (ordersList.size() > 0) {
							Intent i = new Intent(getActivity(), Salesdetail.class);
							i.putExtra("from", "myorders");
							i.putExtra("data", ordersList.get(position));
							i.putExtra("items", orderAry.get(position));
							startActivity(i);

						}
					}
				});
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException ae) {
				ae.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView orderId; 
			TextView orderDate;
			TextView orderPrice;
			ExpandableHeightListView list;
		}
	}
	
	public class ItemAdapter extends BaseAdapter {
		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;

		public ItemAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.l_item, parent, false);
				holder = new ViewHolder();
				holder.productImage = (ImageView) convertView.findViewById(R.id.Image1);
				holder.productName = (TextView) convertView.findViewById(R.id.sales_item_name);
				holder.price = (TextView) convertView.findViewById(R.id.sales_item_price);
				holder.quantity = (TextView) convertView.findViewById(R.id.sales_item_units);
				holder.status = (TextView) convertView.findViewById(R.id.sales_item_status);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			try {

				// The caught exceptions cover a missing key or an out-of-range position, which
				// leave the row showing whatever text it had.
				HashMap<String, String> tempMap = Items.get(position);
				holder.productName.setText((tempMap.get("itemname")).toString());
				holder.quantity.setText(FragmentChangeActivity.prefer.getString("quantity","")+ ": " +tempMap.get("quantity"));
				// An empty status reads as "Pending"; a null status throws and is caught below.
				if(tempMap.get("status").equalsIgnoreCase(""))
					holder.status.setText("Pending");
				else holder.status.setText(tempMap.get("status"));
				// Spaces are removed from the image address before the shared ImageLoader loads it
				// into the row.
				imageLoader.displayImage(
						(tempMap.get("itemimage")).replace(" ", ""),holder.productImage);

			} catch (NullPointerException npe) {

				npe.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException ae) {
				ae.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView productName,price,quantity,status;
			ImageView productImage;
		}
	}

}
