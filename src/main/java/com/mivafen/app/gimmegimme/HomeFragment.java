/*
 * Shows the home tab as a staggered grid of shop items, fetched 20 at a time from a JSON feed into
 * the static list HomePageItems. onActivityCreated sets up the host activity's header and this
 * fragment's views, then loadData either rebinds items still held in the static list (restoring
 * the saved scroll position) or starts homePageLoadImages for page 0. onScroll counts pages as the
 * grid grows and requests the next one when the end of the grid is reached. onRefresh shows a copy
 * of the current items, empties the list and reloads from page 0. The adapter draws each item and
 * handles like, comments and add-to-list taps; a like flips the local flag at once and sends it
 * with SendFancy.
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
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "UseSparseArrays" })
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    // Static, so loaded items outlive this fragment instance; loadData reuses them instead of
    // fetching when the list is non-empty, and the whole list is handed to DetailActivity on a
    // tap.
    public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
    StaggeredGridView listView;
	// Target column width in pixels, used to scale each image's height in getView.
	static int screenWeight;
	static int screenHeight;
	// Next page to request; page n is sent as offset n*20. It is static like the item list, so the
	// count continues in a new instance that reuses the list.
	static int currentPage = 0;
	public static AdapterForHdpi hdpiAdapter=null;
	RelativeLayout bottomLoading;
	private ImageLoader homeImageLoader;
	View footer;
	ProgressWheel progress;
	SwipeRefreshLayout swipeLayout;
	// Grid scroll state taken in onStop and restored by loadData while items are still held.
	static Parcelable state;
	LinearLayout nullLay;
	TextView nullText;
	int bluecolor;
	int blackcolor;
	String currency;
	int height1,height2;
	
	// Copy of the items kept on screen during a pull-to-refresh, while HomePageItems is emptied
	// and refilled.
	ArrayList<HashMap<String, String>> tempItems=new ArrayList<HashMap<String,String>>();
	// With a threshold of 0, onScroll requests the next page only once the last item of the grid
	// is visible.
	private int visibleThreshold =0; //scrolling auto
    // loading stays true after a request until the grid's item count grows past previousTotal;
    // loadmore is false while a fetch runs; pulldown marks a fetch started by onRefresh.
    private int previousTotal = 0;
    private boolean loading = true;
    private boolean pulldown = false;
    private boolean loadmore = false;
    String like = "Fantacy";
	String unlike = "Fantacy'd";
	int length = 0;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.home_grid_layout, container, false);
        return v;
    }
    
    @SuppressLint("UseSparseArrays") 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
        homeImageLoader = ImageLoader.getInstance();
		// SETTING THE HEADER BUTTONS
    	
    	FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
        FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
        FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
    	FragmentChangeActivity.search_btn.setVisibility(View.VISIBLE);
		FragmentChangeActivity.currentFragment = "Home";
		FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
		activity.initTabFragment(getActivity(),"home");
		// The preferences and their editor go into shared static fields of ConstantValues for use
		// elsewhere.
		ConstantValues.pref = getActivity().getSharedPreferences("fantacyid", Context.MODE_PRIVATE);
		ConstantValues.editor = ConstantValues.pref.edit();
		
		
		
		String text = getResources().getString(R.string.fantacy);
	    bluecolor = getResources().getColor(R.color.fantacydblue); 
     	blackcolor = getResources().getColor(R.color.black);
     	
      	FragmentChangeActivity.mTitle.setText(text);  	
     	
     	//GETTING VIEWS
     	nullText = (TextView)getView().findViewById(R.id.homenulltext);
     	progress = (ProgressWheel)getView().findViewById(R.id.progress);
     	nullLay = (LinearLayout)getView().findViewById(R.id.nullLay);
     	
     	// Example: a 1080 px wide phone gives 1080/2-30 = 510 px per column; a 1200 px tablet
     	// gives 1200/3-40 = 360 px.
     	Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		screenHeight = display.getHeight();
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet); 
       	if (tabletSize) {
        	screenWeight = display.getWidth()/3-40;
       	}
       	else
	        	screenWeight = display.getWidth()/2-30;
		
     	swipeLayout=(SwipeRefreshLayout)getView().findViewById(R.id.swipeLayout);
        listView = (StaggeredGridView) getView().findViewById(R.id.homePage_gallery);
        listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		progress.setVisibility(View.GONE);

					
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);
		
		// The footer holds the bottom spinner that onPreExecute shows while a later page loads.
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
		listView.addFooterView(footer);
		bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
		
		// Everything starts hidden; loadData and the fetch task decide which of grid, spinner or
		// empty message appears.
		nullLay.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		bottomLoading.setVisibility(View.GONE);
		
		// The listener is set on the activity's shared search button, so it replaces whatever
		// listener was set on it before.
		FragmentChangeActivity.search_btn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(getActivity(),SearchViewActivity.class);
				startActivity(i);
							
			}
		});
		
		loadData();
    }

  

	private void loadData() {
		
		// A non-empty list means items from an earlier instance are still in memory, so nothing is
		// fetched.
		if (HomePageItems.size()>0) {
			bottomLoading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			setAdapter();
			if (state != null) {
				listView.onRestoreInstanceState(state);
				// Turns on paging for the restored grid. Without a saved state the flags keep
				// their starting values and loadmore stays false, so scrolling requests no further
				// page.
				loadmore = true;
				loading = false; // the restored pages are counted already
			}
		}
		else
		{
			// With no network only the error dialog is shown and the grid stays empty.
			if (FantacyApplication.isNetworkAvailable(getActivity())) {
				try {
					currentPage = 0; // page 0 again (the list was emptied, e.g. by sign-out): counting restarts
					new homePageLoadImages().execute(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
			else
			{
				FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
			}
			// This runs on the UI thread before the task's posted update can run, so hdpiAdapter
			// is set when that update calls notifyDataSetChanged.
			setAdapter();
		}

		
	}
	 private void setAdapter() {
		
	 	try
	 	{
		 	// The adapter keeps a reference to the shared list rather than a copy, so later addAll
		 	// calls show up after notifyDataSetChanged.
		 	hdpiAdapter = new AdapterForHdpi(getActivity(),HomePageItems);
			listView.setAdapter(hdpiAdapter);
	 		getActivity().runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
						hdpiAdapter.notifyDataSetChanged();
				}
			});
	 	}
	 	catch (Exception e) {
		}
	 }
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(HomePageItems.size()>0)
		{
			Intent i = new Intent(getActivity(),DetailActivity.class);
			i.putExtra("data", HomePageItems);
			i.putExtra("position", position);
			i.putExtra("from", "home");
			startActivity(i);
		}
		
	}

	@Override
	public void onStop() {
		// Saved into the static field so a new instance of this fragment can restore the scroll
		// position.
		state = listView.onSaveInstanceState();
		super.onStop();
	}

	/**
	* Adapter for grid view of the Home page.
	*/
	public class AdapterForHdpi extends BaseAdapter
	{
		/**
		 * The list this adapter draws from: HomePageItems normally, or the tempItems copy while a
		 * refresh runs.
		 */
		ArrayList<HashMap<String, String>> Items;
		private Context mContext;
		
		public AdapterForHdpi(Context ctx) {
			mContext = ctx;
		}
		public AdapterForHdpi(Context ctx,ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			this.Items=data;
		}
		@Override
		public int getCount() {
			return Items.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers use the position to index the item lists themselves instead of calling this.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * One holder field is reused across calls; each getView call reassigns it from the new or
		 * recycled row before use.
		 */
		ViewHolder holder = null;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view; its child views are
			// looked up once and kept in its tag.
			if (convertView == null) {
				convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_grid_item, parent,false);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.singleImage);
				holder.viewline = (View)convertView.findViewById(R.id.view_line);
				holder.viewline.setVisibility(View.VISIBLE);
				holder.commentsLayout = (LinearLayout)convertView.findViewById(R.id.single_item_bottom_comments);
				holder.AddtoList = (LinearLayout)convertView.findViewById(R.id.single_item_bottom_addtolist);
				holder.likesLayout = (LinearLayout)convertView.findViewById(R.id.single_item_bottom_fantacy);
				holder.fancyimg = (ImageView)convertView.findViewById(R.id.fancyimg);
				holder.title = (TextView) convertView.findViewById(R.id.single_item_bottom_title);
				holder.cost = (TextView) convertView.findViewById(R.id.single_item_bottom_cost);
	        	holder.singleImageLoader = (ProgressBar) convertView.findViewById(R.id.singleImageLoader);
				convertView.setTag(holder);

			}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			 HashMap<String, String> tempMap=Items.get(position);
			 //Get Current Items and display in the form of view. 
			 if(GetSet.isLogged()){
				 	if (tempMap.get("liked").equalsIgnoreCase("yes")) {
				 		holder.fancyimg.setImageResource(R.drawable.heart_icon);
					}
					else{
						holder.fancyimg.setImageResource(R.drawable.heart_icon_e);
					}
			 }
			 else{
				 holder.fancyimg.setImageResource(R.drawable.heart_icon_e);	
			 }
				 holder.title.setText(tempMap.get("item_title"));				 
				 holder.cost.setText(FantacyApplication.getPrice(Items.get(position)));
			
			// The liked flag flips locally before the server answers. onPostExecute of SendFancy
			// shows an alert on failure and leaves the flag as set here. The click animation plays
			// only when liking.
			holder.likesLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(GetSet.isLogged()){
						if (HomePageItems.size()>0) {
							if (Items.get(position).get("liked").equalsIgnoreCase("yes")) {
								HomePageItems.get(position).put("liked","No");
							}
							else
							{
								v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.click));
								HomePageItems.get(position).put("liked","Yes");
							}
							new SendFancy().execute(position);
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hdpiAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					else
					{
						FantacyApplication.showMsgToLogin(getActivity());
					}
				}
			});
			
			holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),CommentsActivity.class);
					i.putExtra("itemId", Items.get(position).get("id"));
					i.putExtra("position", position);
					i.putExtra("from", "home");
                    startActivity(i);
				}
			});
			
			// Opens the list screen for this item id, and only for a logged-in user.
			holder.AddtoList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!GetSet.isLogged()){
						FantacyApplication.showMsgToLogin(getActivity());
					}
					else
					{
						String item=Items.get(position).get("id");
						Intent i=new Intent(getActivity(),List_Detail.class);
						i.putExtra("itemid",item);
						startActivity(i);
					}
				}
			});
		
           
		try {
			
			// Example: a 700x1000 image in a 510 px column gives scale 510/700 ≈ 0.729 and a
			// height of round(1000*0.729) = 729 px. A missing or non-numeric height or width
			// throws, and the catch below collapses the cell.
			int itemheight1=Integer.parseInt(tempMap.get("height"));
			int itemwidth1=Integer.parseInt(tempMap.get("width"));
			float width1=screenWeight;
			float scale1=width1/itemwidth1;
			int h=Math.round(itemheight1*scale1);
			holder.image.getLayoutParams().height=h;

            holder.singleImageLoader.setVisibility(View.VISIBLE);
            // The tag holds the URL last requested for this view, so a recycled row already
            // showing the same image is not loaded again.
            if (holder.image.getTag() == null || !holder.image.getTag().equals(tempMap.get("item_url_main_350"))) {
            Log.v("gettag inside",""+holder.image.getTag());
            holder.image.setVisibility(View.VISIBLE);
            ImageAware imageAware = new ImageViewAware(holder.image, false);
			homeImageLoader.displayImage(tempMap.get("item_url_main_350"), imageAware);
       		holder.viewline.setVisibility(View.VISIBLE);
            holder.image.setTag(tempMap.get("item_url_main_350"));
            }

			
		}
		catch (Exception e) {
              // Without a usable size the image is hidden in a 50 px strip, and its divider and
              // spinner are hidden too.
              holder.image.setVisibility(View.INVISIBLE);
              holder.image.getLayoutParams().height=50;
			  holder.image.setImageBitmap(null);
			  holder.image.setBackgroundColor(Color.TRANSPARENT);
			  holder.viewline.setVisibility(View.INVISIBLE);
              holder.singleImageLoader.setVisibility(View.INVISIBLE);
		}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
		
		private class ViewHolder {
			ImageView image;
			LinearLayout likesLayout,AddtoList,commentsLayout;
			ImageView fancyimg;
			TextView title;
			TextView cost;
			View viewline;
            ProgressBar singleImageLoader;
		}
		
	}

	
	// Fetches one page of home items. The integer argument is the page number, e.g. page 2 is sent
	// as offset 40 with limit 20. The user id is added when one is set.
	class homePageLoadImages extends AsyncTask<Integer, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				
				String urlAddr=null;
				if(GetSet.getUserId()!=null){
					urlAddr="http://shop.example/api/home?userId="+GetSet.getUserId()+"&offset="+params[0]*20+"&limit="+20;
				}
				else{
					urlAddr="http://shop.example/api/home?offset="+params[0]*20+"&limit="+20;
				}
				Log.v("urlAddr"," "+urlAddr);
				GetData getdata=new GetData();
				final String json =getdata.getJSONFromUrl(urlAddr.trim());
				
				final ItemsParsing parse=new ItemsParsing("home",getActivity());
				// Blocks onScroll and onRefresh from starting another fetch until onPostExecute
				// sets this back to true.
				loadmore=false;
				// The parsed items are added on the UI thread because the adapter reads this list
				// there.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							HomePageItems.addAll(parse.parsing(json));
							hdpiAdapter.notifyDataSetChanged(); // at once: a layout pass before onPostExecute would find the count changed
					    }
				});
				
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			
			return null;
		}
		@Override
		protected void onPreExecute() {
			// Picks the loading indicator: none for a pull-down, since the swipe spinner is
			// already showing; the footer spinner when items are already shown; the centre wheel
			// for a first, empty load.
			nullLay.setVisibility(View.INVISIBLE);
			loadmore=false;
			if (pulldown) {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);				
			}
			else if (HomePageItems.size()>0) {
				bottomLoading.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);				
				listView.setVisibility(View.VISIBLE);
			}
			else
			{
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);	
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				progress.setVisibility(View.GONE);
				// The empty-list message appears when the fetch left no items, whether the feed
				// was empty or the request failed.
				if(HomePageItems.size()==0){
					nullLay.setVisibility(View.VISIBLE);
				}
				else
				{
					nullLay.setVisibility(View.INVISIBLE);
				}
				if (pulldown) {
					// After a refresh the grid switches from the tempItems copy back to an adapter
					// over the refilled HomePageItems.
					setAdapter();
					pulldown=false;
				}
				
				listView.setVisibility(View.VISIBLE);
				
				bottomLoading.setVisibility(View.GONE);
				getActivity().runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
							hdpiAdapter.notifyDataSetChanged();
					}
				});
				swipeLayout.setRefreshing(false);

			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			// Set outside the try, so paging and refresh are re-enabled even if the updates above
			// threw.
			loadmore=true;
		}
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
		// Example: after page 0 arrives the count rises above previousTotal (0), so loading turns
		// false, previousTotal takes the new count and currentPage becomes 1. When the last item
		// is visible, page 1 is requested and loading turns true until the count grows again.
		if (loadmore) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// Page 0 is never requested from here; loadData and onRefresh fetch it themselves.
				if(currentPage!=0){
					new homePageLoadImages().execute(currentPage);
				}
				loading = true;
			}				
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onRefresh() {
		try {
			// A refresh starts only when no fetch is running; otherwise the swipe spinner is
			// stopped at once.
			if (loadmore) {
				// The grid shows a copy of the current items so it stays filled while
				// HomePageItems is cleared and fetched again.
				tempItems.clear();
				tempItems.addAll(HomePageItems);
				hdpiAdapter=new AdapterForHdpi(getActivity(), tempItems);
				listView.setAdapter(hdpiAdapter);
				HomePageItems.clear();
				pulldown = true;
				currentPage = 0;
				// Resetting the page and the count lets onScroll count pages from the start again
				// once the new first page arrives.
				previousTotal = 0;
				new homePageLoadImages().execute(0);
			}
			else
			{
				swipeLayout.setRefreshing(false);
			}
			} catch (Exception e) 
			{
				Log.d("doInBackground", " "+ e.toString());
			}	
	}
	
	///////////////LIKE ITEM//////////
    class SendFancy extends AsyncTask<Integer, Void, JSONObject>{
	/**
	 * Each task instance starts from this base and appends the user and item ids once in
	 * doInBackground.
	 */
	String fancyUrl = "http://shop.example/api/item_like?userId=";
	JSONParser jParser = new JSONParser();
	int position;
	@Override
	protected JSONObject doInBackground(Integer... params) {
		position=params[0];
		// If the list is empty, the request is sent with the base address only.
		if (HomePageItems.size()>0) {
			HashMap<String, String> map = HomePageItems.get(position);
			fancyUrl = fancyUrl+GetSet.getUserId()+"&itemId="+map.get("id");
		}
		Log.v("fancyUrl", ""+fancyUrl);
		JSONObject response = jParser.getJSONFromUrl(fancyUrl);
		return response;
	}
	@Override
	protected void onPreExecute(){
		super.onPreExecute();		
	}
	
	@Override
	protected void onPostExecute (JSONObject result){
		super.onPostExecute(result);
		try{
			// A true status needs no action for either message; any other status shows an alert.
			if (result.getString("status").equalsIgnoreCase("true")) {
				if (result.getString("message").equalsIgnoreCase("Item Liked")) {
					
				}
			}
			else
			{
				FantacyApplication.dialog(getActivity(), "Alert", "Sorry, something went wrong");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    }
    	///////////////ADD TO CART/////
    class addToCart extends AsyncTask<String, Void, JSONObject>{
	/**
	 * Adds one unit of the item id given as the first argument to the user's cart.
	 */
	String url="http://shop.example/api/addtocart?userId=";
	private ProgressDialog dialog = new ProgressDialog(getActivity());
	
	@Override
	protected JSONObject doInBackground(String... params) {
		url=url+GetSet.getUserId()+"&itemId="+params[0]+"&quantity="+1;
		
		JSONParser parser=new JSONParser();
		JSONObject json=parser.getJSONFromUrl(url);
		return json;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The modal, non-cancelable dialog stays up until onPostExecute dismisses it.
		dialog.setMessage("Please Wait...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		try {
			result.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

}
