/*
 * Shows a searchable, paged list of users whom the signed-in user can follow or unfollow. onCreate
 * builds the views and starts GetFollowerDetail for page 0. That task fetches JSON, turns each
 * result into a string map and appends it to rowItemPeople on the UI thread, and AdapterForPeople
 * draws those maps. Scrolling to the end fetches the next page of ten, and pressing the search key
 * clears the list and restarts at page 0 with the encoded keyword. The loadmore flag is false
 * while a page fetch runs, and it gates paging, searching and follow clicks.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriends extends ActionBarActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	InputMethodManager imm;
	View footer;
	TextView nullText;
	private ListView listView;
	LinearLayout nullLay;
	EditText searchbar;
	RelativeLayout bottomLoading,main;
	ProgressWheel progress;
	ImageButton back;
	ImageLoader profileLoader;
	AdapterForPeople hdpiAdapterpeople;
	/**
	 * Row data shared with the adapter, which holds this same list object, so clearing or editing
	 * it here is what the list shows after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,String>>rowItemPeople = new ArrayList<HashMap<String,String>>();
	/**
	 * loading stays true until the list is seen to grow after a fetch; loadmore is true only
	 * between page fetches and blocks scrolling, searching and follow clicks otherwise.
	 */
	boolean loading=true;boolean loadmore=false;
	/**
	 * URL-encoded search keyword sent with every page request; empty until a search is made.
	 */
	String query="";
	/**
	 * Index of the next page to fetch on scroll; the request offset is this value times ten.
	 */
	int currentPage=0;
	/**
	 * Zero means the next page loads only once the last item is visible.
	 */
	private int visibleThreshold = 0;
	/**
	 * Item count seen when loading last cleared, used to detect that a fetch has added rows.
	 */
	private int previousTotal = 0;
	TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_frineds_common_page);
		
		profileLoader=ImageLoader.getInstance();
		imm =(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);		
		listView=(ListView) findViewById(R.id.listView);
		progress=(ProgressWheel) findViewById(R.id.progress);
		nullText = (TextView)findViewById(R.id.searchNull);
		back=(ImageButton) findViewById(R.id.home);
		title=(TextView) findViewById(R.id.title);
		searchbar=(EditText) findViewById(R.id.searchbar);
		nullLay=(LinearLayout) findViewById(R.id.nullLay);
		
		
		// The footer loader is added before setAdapter, which older Android versions require for
		// footer views to appear.
		footer = getLayoutInflater().inflate(R.layout.footer_loader,null);
		listView.addFooterView(footer);
		bottomLoading=(RelativeLayout)footer.findViewById(R.id.footerLoading);
		
		back.setOnClickListener(this);
		listView.setOnScrollListener(this);
		loadLanguage();
		initActionBar();
		main=(RelativeLayout) findViewById(R.id.main);
		FragmentChangeActivity fca = new FragmentChangeActivity();
		fca.initTabActivity(main, this);
		try{			
		// The task starts before setAdapter, but its rows are added and its onPostExecute runs on
		// the UI thread only after onCreate returns, so the adapter is already set by then.
		new GetFollowerDetail().execute("0","");
		setAdapter();
		
		}catch(Exception e)
		{
			Log.v("bug"," "+e.toString());
		}
		
		searchbar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                // Code to execute when searched
	                Log.i("TAG", "Enter pressed");
	                // A search starts only when no page fetch is running.
	                if(loadmore)
					{
	                	try{
						String keyword=searchbar.getText().toString();
						// The keyword is encoded for the query string, e.g. "ann lee" becomes
						// "ann+lee".
						query = URLEncoder.encode(keyword,"utf-8");
						imm.hideSoftInputFromWindow(searchbar.getWindowToken(), 0);
						// Paging state and rows are reset so the new search starts at offset 0 and
						// the scroll listener detects growth from an empty list.
						currentPage=0;
						previousTotal=0;
						rowItemPeople.clear();
					    new GetFollowerDetail().execute("0",query);
					}catch(Exception e) {
						e.printStackTrace();
					}
					}
	                // Returning false lets the default handling of the search action go on as
	                // well.
	                return false;
	            }
				return false;
	        }
	    });
		
		// The watcher only logs the change count; typing alone never triggers a search.
		searchbar.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count){
				Log.v("count",""+count);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s){ }
			});
			
		
		
	}
	/**
	 * Hint and title texts are looked up by key from FragmentChangeActivity.prefer, falling back
	 * to empty text.
	 */
	private void  loadLanguage(){
		try{
			searchbar.setHint(FragmentChangeActivity.prefer.getString("search", ""));
			title.setText(FragmentChangeActivity.prefer.getString("findfriends", ""));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void initActionBar() {

		// Creating The Toolbar and setting it as the Toolbar for the activity

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

	}

	
	/**
	 * Binds the adapter to rowItemPeople itself, so later additions and clears show up on
	 * notifyDataSetChanged without rebinding.
	 */
	private void setAdapter() {
		try {

			hdpiAdapterpeople = new AdapterForPeople(FindFriends.this,rowItemPeople);
			listView.setAdapter(hdpiAdapterpeople);
			hdpiAdapterpeople.notifyDataSetChanged();

		} catch (Exception e) {

			Log.v("error", "in set adapter" + e.getMessage());
		}

		
	}
	public void follow(String followid)
	{
		new FollowResults().execute(followid);
	}
	public void unfollow(String followid)
	{
		new UnFollowResults().execute(followid);
	}
	
	
	/**
	 * Each row shows the user's handle, name and picture, plus a follow button whose icon reflects
	 * the row's "status" value.
	 */
	public class AdapterForPeople extends BaseAdapter {
		ArrayList<HashMap<String,String>>followAry=new ArrayList<HashMap<String,String>>();
		private Context mContext;
		String followuserid = null;
		ViewHolder holder = null;
		

		public AdapterForPeople(Context ctx,
				ArrayList<HashMap<String,String>> data) {
			this.mContext = ctx;
			this.followAry = data;
		}

		@Override
		public int getCount() {
			return (followAry.size());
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// New row views are inflated only when no recycled view is given; otherwise the cached
			// ViewHolder is reused to skip findViewById.
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.followinginflate, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.followingimage);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.fullname = (TextView) convertView.findViewById(R.id.fullname);				
				holder.userstatus = (ImageButton) convertView.findViewById(R.id.button1);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final HashMap<String, String> tempMap = followAry.get(position);
				followuserid=null;					
				holder.username.setText("@"+tempMap.get("username"));
				holder.fullname.setText(tempMap.get("firstName"));
				holder.userstatus.setVisibility(View.VISIBLE);
					// Only the exact value "follow" shows the follow icon; any other status,
					// including "Unfollow" set by a click, shows the unfollow icon.
					if (tempMap.get("status").equals("follow"))
						holder.userstatus.setImageResource(R.drawable.follow);
					else
						holder.userstatus.setImageResource(R.drawable.unfollow);
				
				
				followuserid = tempMap.get("userId");
				// The button is hidden on the signed-in user's own row.
				if (followuserid.equals(GetSet.getUserId()))
					holder.userstatus.setVisibility(View.GONE);
				
				

				holder.userstatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clicks are ignored while a page fetch runs, and users who are not logged
						// in get a login prompt instead.
						if(loadmore){
						
						if(GetSet.isLogged())
						{

							Log.v("status clicked", "");
							if (tempMap.get("status").equalsIgnoreCase(
									"follow")) {
								follow(followAry.get(position)
										.get("userId"));
								// The status flips at once before the server answers, so the icon
								// updates right away; tempMap and this entry are the same map.
								rowItemPeople.get(position).put("status", "Unfollow");
								hdpiAdapterpeople.notifyDataSetChanged();
							} else {
								unfollow(followAry.get(position)
										.get("userId"));
								rowItemPeople.get(position).put("status", "follow");
								hdpiAdapterpeople.notifyDataSetChanged();
							}
						}
						else
						{FantacyApplication.showMsgToLogin(FindFriends.this);
						}
						}
					}
				});
				

				// Tapping the picture or the handle opens that user's profile with the row's
				// userId.
				holder.image.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						Intent i = new Intent(FindFriends.this,
								OtherProfileActivity.class);
						i.putExtra("from", "home");
						i.putExtra("userId",followAry.get(position).get("userId"));
						startActivity(i);
						

					}
				});
				
				holder.username.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {					
						Intent i = new Intent(FindFriends.this,OtherProfileActivity.class);
						i.putExtra("from", "home");
						i.putExtra("userId",followAry.get(position).get("userId"));
						startActivity(i);
					}
				});
				
				profileLoader.displayImage(tempMap.get("profileImage"), holder.image);

				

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
			ImageView image;
			TextView username;
			TextView fullname;			
			ImageButton userstatus;
		}
		
	}
	
	
	/**
	 * Calls the unfollow endpoint for the given user id off the UI thread and redraws the list on
	 * a "true" status.
	 */
	class UnFollowResults extends AsyncTask<String,Void,String>{
		 @Override
		    protected String doInBackground(String... param) {
			 JSONObject json=null;
		    	String result=null;
		    	String urlAddr="https://market.example/api/unfollowuser";
		    	if(GetSet.getUserId()!=null)
		    	{
		    		// The query parameters are appended only when a user id is known.
		    		urlAddr=urlAddr+"?userId="+GetSet.getUserId()+"&followId="+param[0];
		    	}
		    	
				try {
					JSONParser jParser = new JSONParser();
					 json = jParser.getJSONFromUrl(urlAddr.trim());
					
					// Any failure in fetching or converting leaves result null; onPostExecute then
					// lands in its catch.
					result = json.toString();  
				} catch (Exception e) {
				}
				return result;

			}

			protected void onPreExecute() {

				super.onPreExecute();

			}

		    @Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// The row was already switched by the click, so a success only redraws; other
					// statuses change nothing.
					JSONObject json = new JSONObject(result);
					if (json.getString("status").equalsIgnoreCase("true")) {
						
						hdpiAdapterpeople.notifyDataSetChanged();
						Log.v("response", " " + json.toString());
					}						
				} catch (JSONException | NullPointerException e1) {
					e1.printStackTrace();
				}
			}
	}
	
	/**
	 * Same as UnFollowResults but calls the follow endpoint.
	 */
	class FollowResults extends AsyncTask<String,Void,String>{
		 @Override
		    protected String doInBackground(String... param) {
			 JSONObject json=null;
		    	String result=null;
		    	String urlAddr="https://market.example/api/followuser";
		    	if(GetSet.getUserId()!=null)
		    	{
		    		urlAddr=urlAddr+"?userId="+GetSet.getUserId()+"&followId="+param[0];
		    	}
		    	
				try {
					JSONParser jParser = new JSONParser();
					 json = jParser.getJSONFromUrl(urlAddr.trim());
					
					result = json.toString();  
				} catch (Exception e) {
				}
				return result;

			}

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
				} catch (JSONException | NullPointerException e1) {
					e1.printStackTrace();
				}
			}
	}
	
				/**
				 * Fetches one page of users; params[0] is the page index and params[1] the already
				 * encoded search keyword.
				 */
				class GetFollowerDetail extends AsyncTask<String,Void,Void>{
					
					@Override
					protected Void doInBackground(String... params) {
						int page=Integer.parseInt(params[0]);
						String url ="http://market.example/api/findfriends?username=" + params[1] + "&userId="+GetSet.getUserId()+ "&offset="
								+ (page * 10);
						JSONParser parser=new JSONParser();
						JSONObject object= parser.getJSONFromUrl(url.trim());
						// Also cleared here, after the request returns, so the gates stay closed
						// until onPostExecute.
						loadmore=false;
							Log.v("findfriends",""+url);
							try {
								 String status="";
								  status = DefensiveClass.optString(object,"status");
							   		Log.v("status", ""+status);

									    // Rows are read only when the status is "true" and the
									    // result array is present; otherwise the page adds
									    // nothing.
									    if(status.equalsIgnoreCase("true")){								    
										
									       JSONArray followers = object.optJSONArray("result");
									           
									           if(followers!=null){
									        	   for(int i=0; i<followers.length(); i++){
												       
												       final HashMap<String,String> map = new HashMap<String,String>();
												        JSONObject value = followers.getJSONObject(i);
												        
												        // Server keys are mapped to the adapter's keys:
												        // UserId to userId, userName to username, fullName
												        // to firstName, imageName to profileImage.
												        String userid = DefensiveClass.optString(value,"UserId");
												        String userName = DefensiveClass.optString(value,"userName"); 
												        String fullname = DefensiveClass.optString(value,"fullName");
												        String profileImage = DefensiveClass.optString(value,"imageName");
												        String userstatus = DefensiveClass.optString(value,"status");
												          map.put("userId",userid);
												          map.put("status",userstatus);
												          map.put("username",userName);
												          map.put("firstName",fullname);
												          map.put("profileImage",profileImage);
												          // Each row is added on the UI thread so the list the
												          // adapter reads is only changed there.
												          runOnUiThread(new Runnable() {
												        	  public void run() {
												        		  rowItemPeople.add(map);
												        	  }
												          });
												       }
									           }
									       }	
								  
								
								} catch (JSONException e) {e.printStackTrace();
								}catch (NullPointerException e) {e.printStackTrace();
								}catch (Exception e) {e.printStackTrace();
								}
							return null;
					}
					
					@Override
					protected void onPreExecute() {
						nullLay.setVisibility(View.INVISIBLE);
						loadmore=false;
						// The first page shows the centre progress wheel; later pages show the
						// footer loader under the existing rows.
						if (rowItemPeople.size()>0){
							bottomLoading.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						else {
							bottomLoading.setVisibility(View.GONE);
							progress.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							}
					}
					
					
					@Override
					protected void onPostExecute(Void result) {
						try{
							listView.setVisibility(View.VISIBLE);
							nullLay.setVisibility(View.INVISIBLE);
							progress.setVisibility(View.GONE);
							bottomLoading.setVisibility(View.GONE);
							hdpiAdapterpeople.notifyDataSetChanged();
							// An empty list after the fetch shows the "cannotpeople" message.
							if (rowItemPeople.size() == 0) {
								nullText.setText(FragmentChangeActivity.prefer.getString("cannotpeople", ""));
								nullLay.setVisibility(View.VISIBLE);
							}
							else
								nullLay.setVisibility(View.INVISIBLE);
							loadmore=true;
							}catch(Exception e){Log.d("doIndb"," "+e.toString());}	
							// Set again outside the try so paging and clicks are re-enabled even
							// if the UI updates throw.
							loadmore=true;
					}
					}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	// Loads the next page once the list has been scrolled to its end
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(loadmore){
		if (loading) {
	        // Example: after page 0 returns, totalItemCount goes from 0 to, say, 11, so loading
	        // clears, previousTotal becomes 11 and currentPage becomes 1.
	        if (totalItemCount > previousTotal) {
	            loading = false;
	            previousTotal = totalItemCount;currentPage++;	            
	        }
	    }
		// The list is at its end when the items above the visible ones cover the rest, e.g. total
		// 11, visible 6, first 5 gives 5 <= 5 and fetches page 1.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {	       
	        // Page 0 is loaded by onCreate or a search, so it is never requested from here.
	        if(currentPage!=0)
	        	new GetFollowerDetail().execute(Integer.toString(currentPage),query);
	        loading = true;
	    }
	}

}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The toolbar home button closes this screen.
		case R.id.home:	
			finish();
			break;
		}
		
	}

	}
