/*
 * Shows the signed-in user's sales as a paged, pull-to-refresh list in which each row is one order
 * holding a nested list of its items. onActivityCreated wires the views, empties the shared static
 * lists and starts homePageLoadImages for page 0. That task fetches ten orders per page, appends
 * the parsed orders and their items on the UI thread and notifies OrderAdapter. onScroll asks for
 * the next page once the previous load has grown the list, and onRefresh shows a copy of the
 * current rows while page 0 is reloaded. The loadmore flag is cleared in onPreExecute and set in
 * onPostExecute, so scrolling and refreshing start nothing while a load runs.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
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
import android.widget.Button;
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

@SuppressLint("UseSparseArrays")
public class MySales extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{
	private ImageLoader imageLoader;
	LinearLayout nullLay;
	TextView nullText;
	
	RelativeLayout bottomLoading;ProgressWheel progress;
	ListView listView;
	OrderAdapter orderAdapter;
	/**
	 * Static, so the lists outlive this fragment. Index i of ordersList is an order summary whose
	 * items sit at index i of orderAry, and OrderAdapter relies on both lists keeping the same
	 * length and order.
	 */
	public static ArrayList<HashMap<String,String>> ordersList = new ArrayList<HashMap<String,String>>();
	public static ArrayList<ArrayList<HashMap<String,String>>> orderAry = new ArrayList<ArrayList<HashMap<String,String>>>();

	/**
	 * Copies of the shared lists that stay on screen during a refresh while the shared lists are
	 * emptied and refilled.
	 */
	ArrayList<HashMap<String,String>> tempList = new ArrayList<HashMap<String,String>>();
	ArrayList<ArrayList<HashMap<String,String>>> tempAry = new ArrayList<ArrayList<HashMap<String,String>>>();
	
	Button recent,older;
	int setcolor;
	int recnt;
	/**
	 * previousTotal is the list's item count (footer included) at the last page step. A
	 * visibleThreshold of 0 means the next page is requested only when the last row is on screen.
	 */
	private int previousTotal = 0,visibleThreshold = 0;
	/**
	 * loadmore is true only between loads. pulldown marks a refresh, so that onPostExecute rebinds
	 * the adapter to the shared lists.
	 */
	private boolean loadmore=false,pulldown=false;
	/**
	 * Starts true so that the first onScroll seeing more items than previousTotal advances
	 * currentPage from 0 to 1.
	 */
	private boolean loading = true;
	private int currentPage = 0;
	 
	View footer;
	
	SwipeRefreshLayout swipeLayout;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v=inflater.inflate(R.layout.sales_list,container,false);
		return v;
	}
	
	@SuppressLint("UseSparseArrays")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
		imageLoader = ImageLoader.getInstance();
		
			FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
			FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
			FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
			FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
		FragmentChangeActivity.currentFragment="MySales";
		FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("mysales", ""));	
		
		swipeLayout= (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
		listView=(ListView)getView().findViewById(R.id.homePage_gallery);
		nullText=(TextView)getView().findViewById(R.id.homenulltext);
		progress=(ProgressWheel)getView().findViewById(R.id.progress);
		nullLay=(LinearLayout)getView().findViewById(R.id.nullLay);
		
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);
		
		FragmentChangeActivity  activity = (FragmentChangeActivity)getActivity();
		activity.initTabFragment(getActivity(),"sales");
		
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		footer=getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
		listView.addFooterView(footer);
		bottomLoading=(RelativeLayout)footer.findViewById(R.id.footerLoading);
		
		nullLay.setVisibility(View.INVISIBLE);
		// The static lists may still hold rows from an earlier visit. The adapter is bound right
		// after execute, on the UI thread, so it exists before the task's posted update calls
		// notifyDataSetChanged.
		ordersList.clear();
		orderAry.clear();
		new homePageLoadImages().execute(0);
		setAdapter();
	}
	
	
	private void setAdapter(){
		try{
			orderAdapter=new OrderAdapter(getActivity(), ordersList,orderAry);
			listView.setAdapter(orderAdapter);
		}catch(Exception e){}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * After page 0 loads, ten orders plus the footer make totalItemCount 11. The first pass sets
	 * previousTotal to 11 and currentPage to 1. When the last row becomes visible, page 1 is
	 * requested and loading turns true until the count grows again.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(loadmore){
			Log.v("loadmore", ""+loadmore);
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// Load the next page in a background task
				if(currentPage!=0){
					new homePageLoadImages().execute(currentPage);
					
				}
				loading = true;
			}
		}
		
	}
	/**
	 * Only acts when no load is running. Otherwise it just stops the spinner.
	 */
	@Override
	public void onRefresh() {
		try{
		
			if(loadmore){
				// The list is bound to the copies before the shared lists are cleared. Paging
				// state is reset so onScroll starts again from page 1 after the reload.
				tempAry.clear();tempList.clear();
				tempAry.addAll(orderAry);tempList.addAll(ordersList);
				orderAdapter=new OrderAdapter(getActivity(), tempList,tempAry);
				listView.setAdapter(orderAdapter);
				orderAry.clear();ordersList.clear();
				currentPage=0;previousTotal=0;
				pulldown=true;
				new homePageLoadImages().execute(0);
				
			}else{
				swipeLayout.setRefreshing(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	public class OrderAdapter extends BaseAdapter{

		private Context mContext;ViewHolder holder = null;
		ArrayList<HashMap<String,String>> Items;
		ArrayList<ArrayList<HashMap<String,String>>> orderAry;
		public OrderAdapter(Context ctx,ArrayList<HashMap<String,String>> data,ArrayList<ArrayList<HashMap<String,String>>> orderAry){
			mContext = ctx;    
			Items=data;
			this.orderAry=orderAry;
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
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.header, parent,false);
				holder=new ViewHolder();
				holder.orderDate=(TextView) convertView.findViewById(R.id.sales_date);
				holder.orderId=(TextView) convertView.findViewById(R.id.sales_id);
				holder.orderPrice=(TextView) convertView.findViewById(R.id.sales_price);
				holder.list=(ExpandableHeightListView) convertView.findViewById(R.id.list);
				holder.list.setExpanded(true);

				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder) convertView.getTag();
			}

			try{
				HashMap<String,String> tempMap = Items.get(position);
				
				// saledate is in seconds and Date wants milliseconds, so "1500000000" becomes
				// 1500000000000. A missing or non-numeric value throws and is caught below, and a
				// recycled row then keeps its old text.
				long timestamp=Long.parseLong(tempMap.get("saledate"))*1000;
				
				holder.orderDate.setText(getDate(timestamp));
				holder.orderPrice.setText(tempMap.get("pricet"));
				holder.orderId.setText(FragmentChangeActivity.prefer.getString("orderid", "")+ ": "+tempMap.get("orderid"));
				
				// The nested list shows the items stored at the same index as this order.
				ItemAdapter itemAdapter=new ItemAdapter(getActivity(),orderAry.get(position));

				holder.list.setAdapter(itemAdapter);
				// Tapping any item opens Salesdetail with the whole order and its items. Both are
				// read from the shared lists by the outer row's position, and the size check skips
				// this while the shared list is empty, as during a refresh.
				holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> listParent, View itemView,
							int itemPosition, long id) {
						Log.v("OnCLick", "OnCLick");
						if(ordersList.size()>0){
							Intent i =new Intent(getActivity(), Salesdetail.class);
							i.putExtra("from", "mysales");
							i.putExtra("data", ordersList.get(position));
							i.putExtra("items", orderAry.get(position));
							startActivity(i);
							
						}
						
					}
				});
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}


			
			return convertView;
		}

		private class ViewHolder{
			TextView orderDate,orderId,orderPrice;
			ExpandableHeightListView list;
		}

	}

	public class ItemAdapter extends BaseAdapter {
		private Context mContext;ViewHolder holder = null;
		ArrayList<HashMap<String,String>> Items;

		public ItemAdapter(Context ctx,ArrayList<HashMap<String,String>> data){
			mContext = ctx;    
			Items=data;
		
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
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.l_item, parent,false);
				holder=new ViewHolder();
				holder.productImage=(ImageView) convertView.findViewById(R.id.Image1);
				holder.productName=(TextView) convertView.findViewById(R.id.sales_item_name);
				holder.price=(TextView) convertView.findViewById(R.id.sales_item_price);
				holder.quantity=(TextView) convertView.findViewById(R.id.sales_item_units);
				holder.status=(TextView) convertView.findViewById(R.id.sales_item_status);

				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder) convertView.getTag();
			}

			try{
				HashMap<String, String> tempMap = Items.get(position);
				holder.productName.setText(tempMap.get("itemname").toString());
				holder.quantity.setText(FragmentChangeActivity.prefer.getString("quantity", "")+": "+tempMap.get("quantity"));
				// An empty status shows "Pending". A missing status key throws, so the image below
				// is not loaded for that row.
				if(tempMap.get("status").equalsIgnoreCase("")){
					holder.status.setText("Pending");

				}else{
					holder.status.setText(tempMap.get("status"));
				}
				// Spaces are stripped from the image URL before the shared ImageLoader loads it
				// into the row.
				imageLoader.displayImage(tempMap.get("itemimage").replace(" ", ""), holder.productImage);
			}catch(NullPointerException e){
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}


			return convertView;
		}
		private class ViewHolder{
			ImageView productImage;
			TextView productName,price,quantity,status;

		}
	}

	/**
	 * Formats with the default locale's date style and returns "xx" if formatting throws.
	 */
	private String getDate(long timeStamp){

		String getSaleDate="xx";

		try{
			DateFormat sdf = DateFormat.getDateInstance();
			Date netDate = (new Date(timeStamp));
			getSaleDate = sdf.format(netDate);
		}
		catch(Exception ex){
			return getSaleDate;
		}
		return getSaleDate;
	}

	/**
	 * The single parameter is the page index.
	 */
	class homePageLoadImages extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected Void doInBackground(final Integer...params) {
        try{

			String myPostUrl="https://shop.example/api/mysales?userId=";
			// Without a user id the URL still ends in "userId=" with nothing after it.
			if(GetSet.getUserId()!=null){
				myPostUrl+=GetSet.getUserId();
			}
			// Pages are ten orders long, so page 2 becomes offset=20&limit=10.
			myPostUrl+= "&offset="+params[0]*10+"&limit="+10;
			
			Log.v("url", ""+myPostUrl);
			JSONParser jParser = new JSONParser();
			final JSONObject json = jParser.getJSONFromUrl(myPostUrl.trim());
			
			final OrdersParsing orders=new OrdersParsing("sales",getActivity());
			
			// The lists and the adapter are changed on the UI thread. If the fragment has been
			// detached, getActivity() is null here and the exception is only logged.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					orderAry.addAll(orders.getOrderItems(json.toString()));
					ordersList.addAll(orders.getOrderDetails(json.toString()));
					orderAdapter.notifyDataSetChanged();
				}
			});
			
			
			
		}catch(Exception e){
			Log.v("error", " "+ e.toString());
		}
        
			return null;
		}

		/**
		 * Picks one loading indicator. A refresh hides both, because the swipe layout shows its
		 * own. Existing rows get the footer spinner, and a first load gets the full-screen wheel
		 * with the list hidden.
		 */
		@Override
		protected void onPreExecute() {
			loadmore=false;
			nullLay.setVisibility(View.INVISIBLE);
			if(pulldown){
				Log.v("in 1", "in 1");
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}else if(orderAry.size()>0){
				Log.v("in 2", "in 2"+orderAry.size());
				bottomLoading.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}else{
				Log.v("in 3", "in 3");
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE); 
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Returns early if the fragment is no longer attached to an activity.
			if(getActivity()==null){ // the screen was left while the page loaded
				return;
			}
			if(pulldown){
				// Rebinds the list from the refresh copies to the shared lists, which now hold the
				// fresh page 0.
				setAdapter();
				pulldown=false;
			}
			listView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			bottomLoading.setVisibility(View.GONE);
			// The runnable posted from doInBackground was queued on the main thread before this
			// result, so the lists already hold the new page here.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					orderAdapter.notifyDataSetChanged();
				}
			});
			
			swipeLayout.setRefreshing(false);

			// Shows the empty-state text when no sales were loaded at all.
			if(ordersList.size()==0){
				nullText.setText(FragmentChangeActivity.prefer.getString("nosales", ""));
				nullLay.setVisibility(View.VISIBLE);
			}else{
				nullLay.setVisibility(View.INVISIBLE);
			}
			// Re-enables paging and refresh now that the load has finished.
			loadmore=true;
		}
	}

}
