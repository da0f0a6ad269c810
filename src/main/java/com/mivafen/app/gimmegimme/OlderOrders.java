/*
 * Lists the user's orders, fetching them ten at a time from a web endpoint. Each row shows one
 * order with a nested list of its items. Two parallel lists hold the data: order summaries and
 * per-order item lists, indexed by the same position. A background task appends each page and
 * refreshes the adapter; scrolling near the bottom requests the next page, and pull-to-refresh
 * reloads from page 0. The loadmore flag blocks both paths while a fetch is running, and tapping
 * an order or any of its items opens its detail screen.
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

public class OlderOrders extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener
 {
	
	/**
	 * Static and set from getActivity(), so the task can post to the UI thread through it.
	 */
	public static Context context;
	ListView listView;
	OrderAdapter orderAdapter;
	/**
	 * One map per order; each entry's item list sits at the same index in orderAry, so both lists
	 * must grow together.
	 */
	ArrayList<HashMap<String, String>> ordersList=new ArrayList<HashMap<String,String>>();
	ArrayList<ArrayList<HashMap<String, String>>> orderAry=new ArrayList<ArrayList<HashMap<String,String>>>();
	/**
	 * During a pull-down refresh these copies back the adapter, so old rows stay visible while the
	 * main lists are cleared and reloaded.
	 */
	ArrayList<HashMap<String,String>> tempList=new ArrayList<HashMap<String,String>>();
	ArrayList<ArrayList<HashMap<String, String>>> tempAry=new ArrayList<ArrayList<HashMap<String,String>>>();
	View footer;
	RelativeLayout bottomLoading,main,mainLayout;
	private ImageLoader imageLoader;
	/**
	 * Item count, footer included, recorded when the last page arrived; growth past it marks a
	 * page as loaded.
	 */
	private int previousTotal = 0;
	private int visibleThreshold = 0;
	/**
	 * False while a fetch runs and true after it ends, so onScroll and onRefresh ignore input
	 * until the previous load finishes.
	 */
	private boolean loadmore = false;
	private boolean pulldown = false;
	/**
	 * True while waiting for a requested page to add rows; it starts true so the first rows to
	 * appear count as page 0 having arrived.
	 */
	private boolean loading=true;
	private int currentPage = 0;
	LinearLayout nullLay;
	TextView nullText;
	ProgressWheel progress;
	// swipeRefreshLayout
	SwipeRefreshLayout swipeLayout;

	public OlderOrders(){
		
	}
	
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
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader=ImageLoader.getInstance();
		context=getActivity();
		main=(RelativeLayout)getView().findViewById(R.id.relativehome);
		swipeLayout=(SwipeRefreshLayout)getView().findViewById(R.id.swipeLayout);
		listView=(ListView)getView().findViewById(R.id.homePage_gallery);
		main=(RelativeLayout)getView().findViewById(R.id.main);
		progress=(ProgressWheel)getView().findViewById(R.id.progress);
		mainLayout=(RelativeLayout)getView().findViewById(R.id.main);
		nullText=(TextView)getView().findViewById(R.id.homenulltext);
		nullLay=(LinearLayout)getView().findViewById(R.id.nullLay);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		// The footer row adds one to the list's item count, and its spinner shows while later
		// pages load.
		footer=getActivity().getLayoutInflater().inflate(R.layout.footer_loader,null);
		listView.addFooterView(footer);
		bottomLoading=(RelativeLayout)footer.findViewById(R.id.footerLoading);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);
		ordersList=new ArrayList<HashMap<String,String>>();
		orderAry=new ArrayList<ArrayList<HashMap<String,String>>>();
		bottomLoading.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		mainLayout.setVisibility(View.INVISIBLE);
		nullLay.setVisibility(View.INVISIBLE);
		loadLanguage();
		// The task starts before the adapter is set. This still works because the task posts its
		// UI update to the main thread, which cannot run it until this method returns.
		new homePageLoadImages().execute(0);
		setAdapter();
	}
	
	private void loadLanguage() {
			
	}

	private void setAdapter() {
		try {
			orderAdapter=new OrderAdapter(getActivity(), ordersList, orderAry);		
			listView.setAdapter(orderAdapter);
		} catch (Exception e) {
		}
	}

	/**
	 * Formats epoch milliseconds with the default locale's date style, and returns "xx" if
	 * formatting throws.
	 */
	private String getDate(long timeStamp){
			 
	      String s="xx";
		  try {
		      DateFormat sdf = DateFormat.getDateInstance();
		      Date netDate = (new Date(timeStamp));
		      s=sdf.format(netDate);
		  }
		  catch(Exception ex){
	      }
	    return s;
	}

	/**
	 * Each row is one order; it takes the summary list and the parallel item lists so that a row's
	 * position selects both.
	 */
	public class OrderAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;
		ArrayList<ArrayList<HashMap<String, String>>> orderAry;
		ViewHolder holder = null;

		public OrderAdapter(Context ctx, ArrayList<HashMap<String, String>> data,ArrayList<ArrayList<HashMap<String, String>>> orderArray) {
			mContext = ctx;
			Items = data;
			orderAry=orderArray;
		}

		public int getCount() {
			return Items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A bad or missing field is caught and printed, leaving the recycled row showing whatever
		 * it held before.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.header, parent, false);
				holder = new ViewHolder();
				holder.orderDate = (TextView) convertView.findViewById(R.id.sales_date);
				holder.orderId = (TextView) convertView.findViewById(R.id.sales_id);
				holder.orderPrice = (TextView) convertView.findViewById(R.id.sales_price);				
				holder.list=(ExpandableHeightListView)convertView.findViewById(R.id.list);
				holder.list.setExpanded(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap=Items.get(position);
				// saledate is stored in seconds, so "1500000000" becomes 1500000000000 ms for
				// Date.
				long timestamp=Long.parseLong(tempMap.get("saledate"))*1000;
				holder.orderDate.setText(getDate(timestamp));
				holder.orderPrice.setText(tempMap.get("pricet"));
				holder.orderId.setText(FragmentChangeActivity.prefer.getString("orderid", "")+": "+tempMap.get("orderid"));
				// A new item adapter is built on every bind; the expanded list sizes to all its
				// rows inside the outer row.
				ItemAdapter itemAdapter=new ItemAdapter(getActivity(), orderAry.get(position));
				holder.list.setAdapter(itemAdapter);
				// Reads the fragment's ordersList rather than this adapter's list. During a
				// refresh the adapter shows the copies while ordersList is empty, and the size
				// check skips the launch.
				holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int arg2,long id) {
						Log.v("OnCLick", "OnCLick");
						if(ordersList.size()>0){
							Intent i=new Intent(getActivity(), Salesdetail.class);
							i.putExtra("from", "myorders");
							i.putExtra("data", ordersList.get(position));
							i.putExtra("items", orderAry.get(position));
							startActivity(i);
						}
					}
				});
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView orderDate,orderId,orderPrice;			
			ExpandableHeightListView list;
		}		

	}
	
	/** Background Async Task that loads a page of the user's orders */
	class homePageLoadImages extends AsyncTask<Integer, Void, Void> {
		/**
		 * Requests page args[0] and appends the parsed orders; failures, including network errors,
		 * are only logged, so the list simply does not grow.
		 */
		@Override
		protected Void doInBackground(Integer... args) {
			try {
				String urlAddr = "https://shop.example/api/myorders?userId=";
				// With no user id the parameter is left empty and the request is still sent.
				if(GetSet.getUserId()!=null){
					urlAddr = urlAddr + GetSet.getUserId();
				}
				// Ten orders per page, so page 2 gives offset=20&limit=10.
				urlAddr = urlAddr + "&recent=0&offset="+(args[0]*10)+"&limit=10";
				Log.v("url", ""+urlAddr);
				JSONParser jParser = new JSONParser();
				final JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
				// Both lists are parsed from the same response and appended on the UI thread,
				// because they back the adapter and must change together with
				// notifyDataSetChanged.
				final OrdersParsing orders = new OrdersParsing("orders",context);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						orderAry.addAll(orders.getOrderItems(json.toString()));
						ordersList.addAll(orders.getOrderDetails(json.toString()));
						orderAdapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				Log.v("error", " " + e.toString());
			}
			return null;
		}

		/**
		 * Picks the loading indicator. A pull-down refresh uses only the swipe spinner, a later
		 * page uses the footer spinner, and an empty list uses the centred progress wheel.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadmore = false;
			nullLay.setVisibility(View.INVISIBLE);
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
		}

		/**
		 * Runs on the UI thread after the fetch, hides every indicator, shows the "noorders"
		 * message when nothing was loaded, and re-enables paging and refresh.
		 */
		@Override
		protected void onPostExecute(Void args) {
			// Returns the list to the main lists, which now hold the reloaded page, in place of
			// the temporary copies onRefresh installed.
			if (pulldown) {
				setAdapter();
				pulldown = false;
			}
			progress.setVisibility(View.GONE);
			progress.stopSpinning();
			bottomLoading.setVisibility(View.GONE);
			((Activity) context)
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							orderAdapter.notifyDataSetChanged();
						}
					});

			swipeLayout.setRefreshing(false);
			if (ordersList.size() == 0) {
				nullText.setText(FragmentChangeActivity.prefer.getString("noorders", ""));
				nullLay.setVisibility(View.VISIBLE);
			} else {
				nullLay.setVisibility(View.INVISIBLE);
			}
			loadmore = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// The footer loader row lies past the end of the order list
		if(ordersList.size()>0 && position < ordersList.size()){
			Intent i=new Intent(getActivity(), Salesdetail.class);
			i.putExtra("from", "myorders");
			i.putExtra("data", ordersList.get(position));
			i.putExtra("items", orderAry.get(position));
			startActivity(i);
		}
	}
	
	/**
	 * Ignored while a fetch is running, apart from stopping the swipe spinner.
	 */
	@Override
	public void onRefresh() {
		if (loadmore) {		
			// Copy first, then show the copies, then clear; clearing before switching adapters
			// would empty the visible list until the reload finishes.
			tempAry.clear();
			tempList.clear();
			tempAry.addAll(orderAry);
			tempList.addAll(ordersList);			
			orderAdapter=new OrderAdapter(getActivity(), tempList, tempAry);
			listView.setAdapter(orderAdapter);	
			
			orderAry.clear();
			ordersList.clear();
			
			// Resetting these lets onScroll count the reloaded rows as a fresh first page.
			currentPage = 0;
			previousTotal = 0;		
			pulldown = true;
			new homePageLoadImages().execute(0);
		} else {
			swipeLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	/**
	 * Endless scrolling. When a requested page adds rows, the page counter advances; when the last
	 * row comes into view, the next page is fetched.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loadmore) {
			// Example: the first page gives 10 orders plus the footer, so 11 > 0 sets
			// previousTotal to 11 and currentPage to 1. If a page adds no rows, the count never
			// passes previousTotal and no further page is requested.
			if (loading && totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
				currentPage++;
			}
			// With a threshold of 0 this holds once the last row, the footer, is on screen.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
				// Page 0 is requested only by onActivityCreated and onRefresh; after a refresh
				// resets currentPage, this stops it being fetched twice.
				if(currentPage!=0){
					new homePageLoadImages().execute(currentPage);
				}
				loading = true;
			}
		}
	}
	
	
	
	/**
	 * Lists the items of one order inside an order row.
	 */
	public class ItemAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;
		ViewHolder holder = null;

		public ItemAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			Items = data;
		}

		public int getCount() {
			return Items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap=Items.get(position);
				holder.productName.setText(tempMap.get("itemname").toString());
				holder.quantity.setText(FragmentChangeActivity.prefer.getString("quantity", "")+": "+tempMap.get("quantity"));					
				// An empty status is shown as "Pending"; a missing status throws and is caught
				// below.
				if((tempMap.get("status")).equalsIgnoreCase("")){
					holder.status.setText("Pending"); 
				}else{
					holder.status.setText(tempMap.get("status")); 
				}
						
				// Spaces are removed from the image URL before it is handed to the shared image
				// loader.
				imageLoader.displayImage(tempMap.get("itemimage").replace(" ", ""),holder.productImage);
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView productImage;
			TextView productName, price, quantity, status;
		}

	}


}
