/*
 * Shows one seller's rating summary and the list of reviews about them, for the user whose id
 * comes in the launching Intent's extras. onCreate binds the views, starts getRatings and attaches
 * RatingAdapter to ratingAry. getRatings fetches and parses the JSON off the UI thread into its
 * own rows list and ratingMap. Its onPostExecute fills the header from the extras userName,
 * fullName and imageName and from ratingMap, then copies rows into ratingAry and refreshes the
 * adapter. Tapping a reviewer's picture opens OtherProfileActivity for that reviewer.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerRatings extends Activity implements View.OnClickListener {
	
	private ImageLoader homeImageLoader;
	ImageButton back;
	ListView listView;
	RatingAdapter ratingAdapter;
	TextView username,fullname,ratingPercent,ratingDes,nullText;
	ImageView userImage;
	LinearLayout detaillay;
	LinearLayout centerLoading;
	/**
	 * Read by the adapter on the UI thread; onPostExecute adds the rows that the background task
	 * read, then calls notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,String>> ratingAry=new ArrayList<HashMap<String,String>>();
	/**
	 * Holds the three summary values (ratingpercentage, ratingcount, average_rating). It is
	 * written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
	 */
	HashMap<String,String> ratingMap=new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_rating_layout);
		
		homeImageLoader = ImageLoader.getInstance();
		
		nullText=(TextView) findViewById(R.id.homenulltext);
		nullText.setVisibility(View.INVISIBLE);
		centerLoading=(LinearLayout) findViewById(R.id.bottomhome);
		centerLoading.setVisibility(View.VISIBLE);
		listView=(ListView) findViewById(R.id.rating_list);
		detaillay=(LinearLayout) findViewById(R.id.detaillay);
		username=(TextView) findViewById(R.id.username);
		fullname=(TextView) findViewById(R.id.fullname);
		ratingPercent=(TextView) findViewById(R.id.rating_percent);
		ratingDes=(TextView) findViewById(R.id.ratingdes);
		userImage=(ImageView) findViewById(R.id.userImage);
		back=(ImageButton) findViewById(R.id.home);
		
	    String userId=getIntent().getExtras().getString("userId");
		// The task is started before the adapter exists, but onPostExecute is posted to the main
		// thread and cannot run until onCreate returns, so ratingAdapter is set by the time it is
		// used.
		new getRatings().execute(userId);
		ratingAdapter=new RatingAdapter(this, ratingAry);
	    listView.setAdapter(ratingAdapter);
	    
	    back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.home:
			
			finish();
			break;

		default:
			break;
		}
		
	}
	
	class getRatings extends AsyncTask<String,Void,Void>
	{
		/**
		 * Rows are collected here on the background thread and only merged into ratingAry on the
		 * UI thread, so the adapter's list never changes while the ListView reads it.
		 */
		ArrayList<HashMap<String,String>> rows=new ArrayList<HashMap<String,String>>();
	
		@Override
		protected Void doInBackground(String... params) {
			
			try {
				
				String urlAddr="http://marketplace.example/api/rating?userId="+params[0];
				Log.v("urlAddr", ""+urlAddr);
				
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
				Log.v("json", ""+json);
					
				// A missing status counts as "false". Only a case-insensitive "true" parses the
				// body; anything else leaves rows and ratingMap empty, which ends in the
				// empty-state text.
				String status=(json.isNull("status")) ? "false":json.getString("status");
				if(status.equalsIgnoreCase("true")){
					
					String ratingpercentage=json.getString("ratingpercentage");
					String ratingcount=json.getString("ratingcount");
					String average_rating=json.getString("average_rating");
					
					ratingMap.put("ratingpercentage", ratingpercentage);
					ratingMap.put("ratingcount", ratingcount);
					ratingMap.put("average_rating", average_rating);
					
					// Each element becomes one map of six string fields. If a field is missing,
					// the JSONException stops the loop, and rows keeps the elements added before
					// it.
					JSONArray result=json.getJSONArray("result");
					for(int i=0;i<result.length();i++){
						
						JSONObject jobj=result.getJSONObject(i);
						HashMap<String,String> map=new HashMap<String,String>();
						
						String username=jobj.getString("username");
						String userId=jobj.getString("userId");
						String username_url=jobj.getString("username_url");
						String profile_image=jobj.getString("profile_image");
						String reviews=jobj.getString("reviews");
						String ratings=jobj.getString("ratings");
						
						map.put("username", username);
						map.put("userId", userId);
						map.put("username_url", username_url);
						map.put("profile_image", profile_image);
						map.put("reviews", reviews);
						map.put("ratings", ratings);
						
						rows.add(map);
					}
				}

			} catch (JSONException e) {
				// Errors are only logged, so onPostExecute still runs and shows whatever was
				// parsed.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			
			centerLoading.setVisibility(View.VISIBLE);
			detaillay.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
		
			centerLoading.setVisibility(View.INVISIBLE);
			detaillay.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			
			username.setText(getIntent().getExtras().getString("userName"));
			fullname.setText(getIntent().getExtras().getString("fullName"));
			homeImageLoader.displayImage(getIntent().getExtras().getString("imageName"), userImage);
			// For example, ratingpercentage "85" and ratingcount "12" display as "85%" and "Based
			// on 12 rating".
			ratingPercent.setText(ratingMap.get("ratingpercentage")+"%");
			ratingDes.setText("Based on "+ratingMap.get("ratingcount")+" rating");
			ratingAry.addAll(rows);
			ratingAdapter.notifyDataSetChanged();
			
			// With no reviews, both the header and the list are hidden again and only nullText
			// stays visible.
			if(ratingAry.size()==0){
				
				detaillay.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);
				nullText.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * Adapts the shared ratingAry list by reference, so rows appended in onPostExecute show up
	 * after notifyDataSetChanged.
	 */
	public class RatingAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String,String>> Items;
		/**
		 * A single holder field is reused across calls; getView reassigns it from a new ViewHolder
		 * or the view's tag before each use.
		 */
		ViewHolder holder = null;

		public RatingAdapter(Context ctx,ArrayList<HashMap<String,String>> items) {

			mContext = ctx;
			Items = items;
		}

		@Override
		public int getCount() {
			return Items.size();
		}

		/**
		 * Returns the position rather than the row's map.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				
				LayoutInflater infl = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the ListView attaches the returned view itself.
				convertView = infl.inflate(R.layout.seller_rating_list_item, null,false);
				
				holder = new ViewHolder();
				
				holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.fullname=(TextView) convertView.findViewById(R.id.fullname);
				holder.review=(TextView) convertView.findViewById(R.id.review);
				holder.ratingbar=(RatingBar) convertView.findViewById(R.id.ratingbar);
				holder.ratingbar.setClickable(false);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			try {

				HashMap<String,String> tempMap=Items.get(position);
				holder.username.setText("@"+tempMap.get("username_url"));
				holder.fullname.setText(tempMap.get("username"));
				holder.review.setText(tempMap.get("reviews"));
				homeImageLoader.displayImage(tempMap.get("profile_image"), holder.userImage);
				// The ratings string is parsed as a float, so "4.5" shows four and a half stars. A
				// non-numeric value lands in the catch, after the text fields and image were
				// already set.
				holder.ratingbar.setRating(Float.parseFloat(tempMap.get("ratings")));
				holder.ratingbar.setFocusable(false);
				holder.ratingbar.setIsIndicator(true);
				// The listener is set again on every bind, so a recycled row opens the profile for
				// its current position.
				holder.userImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent i=new Intent(SellerRatings.this,OtherProfileActivity.class);
						i.putExtra("from", "home");
						i.putExtra("userId",Items.get(position).get("userId"));
						startActivity(i);
						
					}
				});
				
			} catch (NumberFormatException e) {

				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			return convertView;
			
		}
		private class ViewHolder {

			TextView username,fullname,review;
			ImageView userImage;
			RatingBar ratingbar;
		}
	}
}
