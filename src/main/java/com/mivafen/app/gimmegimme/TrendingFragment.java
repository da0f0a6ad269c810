/*
 * Shows a page of the store's trending items as a list inside a header view pager. A header
 * placeholder sits at the top and a loading footer at the bottom. TrendingItems fetches 20 items
 * per page by offset, appends the parsed items on the UI thread and refreshes the adapter. The
 * inherited loadmore flag is false while a fetch is running and true afterwards. An empty result
 * shows the "no items" layout.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.AsymmetricRowAdapter;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.header_viewpager.ListViewFragment;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class TrendingFragment extends ListViewFragment {

	public TextView nullText;
	public LinearLayout nullLay;
	public ProgressWheel progress;
	public RelativeLayout bottomLoading;
	public Context context;
	String storeeId;
	/**
	 * This is the list the adapter reads. Fetched pages are appended to it, so rows from earlier
	 * pages stay on screen.
	 */
	public ArrayList<HashMap<String, String>> trendingItems = new ArrayList<HashMap<String, String>>();
	public AsymmetricRowAdapter adapter = null;
	int screenHeight;
	int screenWeight;
	int  screenWidth;
	View footer;
	ImageLoader profileLoader;

	/**
	 * The position and store id travel as arguments so the fragment can read them again in
	 * onActivityCreated.
	 */
	public static Fragment newInstance(int position, String storeId) {
		TrendingFragment trending = new TrendingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("storeId", storeId);
		trending.setArguments(bundle);
		return trending;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile_page_layout, container, false);       
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		profileLoader = ImageLoader.getInstance();
		TAG = TrendingFragment.class.getSimpleName();
		trendingItems = new ArrayList<HashMap<String,String>>();
		// TAG, currentPage, mPosition, mListView and loadmore belong to ListViewFragment. They are
		// set here, before the scroll listener is attached.
		currentPage = 0;
		mPosition = getArguments().getInt("position");
		storeeId = getArguments().getString("storeId");
		context=getActivity();
		nullText = (TextView)getView().findViewById(R.id.homenulltext);
		progress = (ProgressWheel)getView().findViewById(R.id.progress);
		mListView = (ListView) getView().findViewById(R.id.listView);
		nullLay = (LinearLayout)getView().findViewById(R.id.nullLay);

		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
		mListView.addFooterView(footer);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
		// The footer and header are added before setAdapter runs, so the list wraps the adapter
		// with both.
		mListView.addHeaderView(placeHolderView);

		bottomLoading = (RelativeLayout)footer.findViewById(R.id.footerLoading);
		nullLay.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		bottomLoading.setVisibility(View.GONE);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Both cell sizes are 49% of the display width, and screenWidth leaves a 20 px margin. A
		// display 1080 px wide gives 529 and 1060.
		screenHeight = display.getWidth()*49/100;
		screenWeight = display.getWidth()*49/100;
		screenWidth = display.getWidth()-20;

		loadData();
		setListViewOnScrollListener();
		
	}
	public void callTrending(Integer page) {
		new TrendingItems().execute(Integer.toString(page));
	}
	/**
	 * Reuses items that are already held; otherwise it fetches page 0 when a network is available,
	 * or shows a network error dialog.
	 */
	private void loadData() {
		if(trendingItems.size()>0){
			mListView.setVisibility(View.VISIBLE);
			setAdapter();
		} else {
			if(FantacyApplication.isNetworkAvailable(getActivity())){
				try{
					new TrendingItems().execute("0");
				}catch(Exception e){
					Log.d("doInBackground", " "+e.toString());
				}
			} else{
				FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
			}
			// The adapter is attached at once to the still-empty list; it fills in when
			// TrendingItems calls notifyDataSetChanged.
			setAdapter();
		}
	}
	private void setAdapter(){
		try{
			adapter = new AsymmetricRowAdapter(getActivity(), trendingItems, "shop");
			mListView.setAdapter(adapter);
			loadmore = true;
		}catch(Exception e){
		}
	}
	/**
	 * Takes the page number as a string. It fetches and parses that page in the background, then
	 * updates the loading indicators on the UI thread.
	 */
	class TrendingItems extends AsyncTask<String, Void, Void> {
		@Override 
		protected Void doInBackground(String... params) {
			try{
				String urlAddr="";
				String url="http://shop-api.example/api/useradded";
				// The offset is page × 20, so page 2 requests items 40 to 59. A guest request
				// sends an empty userId.
				if(GetSet.isLogged())
					urlAddr = url+"?userId="+GetSet.getUserId()+"&storeId="+storeeId+"&type=trending&offset="+Integer.parseInt(params[0])*20+"&limit=20";
				else
					urlAddr = url+"?userId="+""+"&storeId="+storeeId+"&type=trending&offset="+Integer.parseInt(params[0])*20+"&limit=20";
				Log.v("urlAddr", " "+urlAddr);
				GetData getdata = new GetData();
				final String json = getdata.getJSONFromUrl(urlAddr.trim());
				final ItemsParsing parse = new ItemsParsing(context);
				// The list backs the adapter, so it is only changed on the UI thread
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						trendingItems.addAll(parse.parsing(json));					
					}});
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPreExecute() {
			loadmore = false;
			nullLay.setVisibility(View.GONE);
			// The full-screen wheel is shown only for the first load; later pages use the footer
			// loader so that loaded rows stay visible.
			if(trendingItems.size()>0){
				bottomLoading.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			} else {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				nullLay.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				bottomLoading.setVisibility(View.GONE);
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}});
				// The "no items" layout appears only when nothing at all has been loaded, not when
				// a later page comes back empty.
				if(trendingItems.size()==0){
					progress.setVisibility(View.GONE);
					nullText.setText(FragmentChangeActivity.prefer.getString("noitems", ""));
					nullLay.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// loadmore is set again outside the try block, so more pages can be requested even
			// after a failure.
			loadmore = true;
		}
	}
}
