/*
 * Shows the comments for one item and lets a logged-in user post a new one. getComments fetches
 * the list on a background thread and fills commentsList, which is the same list LazyAdapter draws
 * from. While the user types, a "#" or "@" word starts getHashtag or getAttag, whose results fill
 * the field's suggestion dropdown. Picking a suggestion rebuilds the text from backup. SendComment
 * posts the text and puts the returned comment at the top of the list. When the screen was opened
 * from the detail screen, the item list and position passed in are kept so that an updated comment
 * count can be handed back.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.adapters.CustomAutoCompleteTextView;
import com.mivafen.app.adapters.LinkEllipseTextView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener in three roles: click listener for the send button, text watcher for
 * the comment field, and item-click listener for the suggestion dropdown.
 */
@SuppressLint("ResourceAsColor")
public class CommentsActivity extends ActionBarActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener{
	
	TextView nulltext,send,commentTitle; 
	ImageView tick; 
	ImageButton back;
	LinearLayout nullLay,postTextLay,bottomLayout;
	RelativeLayout sendLayout;
	ProgressWheel progress,posting;
	/**
	 * datas is filled only when the screen was opened from the detail screen; commentsList is the
	 * list behind the adapter, and a comment posted here is inserted at index 0.
	 */
	ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String,String>>(),
			commentsList = new ArrayList<HashMap<String,String>>();
	HashMap<String,String> userDatas = new HashMap<String, String>();
	HashMap<Integer, ArrayList<HashMap<String,String>>> comments = null;
	CustomAutoCompleteTextView commentText;
	LazyAdapter adapter;
	String from;
	int position;
	List<String>hashlist;
	ArrayAdapter<String> hashadapter;
	Boolean onclick = false;
	/**
	 * Read from the intent extras and used in both the fetch URL and the post URL.
	 */
	private String itemId = null;
	/**
	 * Both patterns must match the whole tail from the last trigger character, so "#sale" matches
	 * but "#sale " does not; a lookup therefore stops once a space ends the word.
	 */
	String atPattern = "(@[a-zA-Z0-9_-]+)";
	String hashPattern = "(#[a-zA-Z0-9_-]+)";
	/**
	 * backup holds the field's text with the trigger character just typed removed; onItemClick
	 * rebuilds the field from it plus the chosen suggestion.
	 */
	public String backup = "",backup2 = "",clicktext="";
    private BroadcastReceiver networkStateReceiver;
    ImageLoaderConfiguration config;
	ImageLoader imageLoader;
	DisplayImageOptions defaultOptions;
	ListView listView;
	/**
	 * Reused by the suggestion tasks as the row map currently being built.
	 */
	HashMap<String, String> hm,am;
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.comments_page);
        // Must run before registerReceiver below, because it is what creates the receiver object.
        internetCheck();
        imageLoader = ImageLoader.getInstance();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);
		nullLay		 	= (LinearLayout)findViewById(R.id.nullLay);
		nulltext 		= (TextView)findViewById(R.id.homenulltext);
		commentTitle 		= (TextView)findViewById(R.id.title);
		postTextLay = (LinearLayout)findViewById(R.id.postTextLay);
		sendLayout 		= (RelativeLayout)findViewById(R.id.sendLayout);
		posting         = (ProgressWheel)findViewById(R.id.sendprogress);
		tick		 	= (ImageView)findViewById(R.id.tick);
		back        = (ImageButton)findViewById(R.id.home);
		send 			= (TextView)findViewById(R.id.send);
		bottomLayout    = (LinearLayout)findViewById(R.id.bottom);
		
		progress        = (ProgressWheel)findViewById(R.id.progress);
		// Runs after commentTitle and send are looked up, because it sets their text.
		loadLanguage();
		// When the screen was opened from the detail screen, this closes it and starts
		// DetailActivity again with datas, which may carry a comment count raised by
		// Commentnotify; otherwise it only closes.
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(from.equals("detail")){
					finish();
					Intent i = new Intent(CommentsActivity.this,DetailActivity.class);
					i.putExtra("data", datas);
					i.putExtra("position", position);
					i.putExtra("from", "comments");
					startActivity(i);
				}
				else{
				finish();}
				
			}
			
		});
		initActionBar();
		listView = (ListView)findViewById(R.id.comments_list);
        // All three extras are read from the launching intent: itemId, from and position.
        itemId = getIntent().getExtras().getString("itemId");
        from=getIntent().getExtras().getString("from");
        position=getIntent().getExtras().getInt("position");
        if(from.equals("detail"))
        {
        	// Only the "detail" path carries an item list; every other caller leaves datas as an
        	// empty list.
        	datas = (ArrayList<HashMap<String, String>>)getIntent().getExtras().get("data");
        }
		commentText = (CustomAutoCompleteTextView)findViewById(R.id.commentEdit);
		// Labels come from the stored string table in FragmentChangeActivity.prefer, with an empty
		// string when the key is absent.
		commentText.setHint(FragmentChangeActivity.prefer.getString("enteranewcomment", ""));
		Log.v("itemid", itemId+"");
		// commentsList is always empty at this point, so the empty-state branch runs; both
		// branches bind the same adapter to commentsList.
		if(commentsList.size()==0){
			nulltext.setText(FragmentChangeActivity.prefer.getString("nocomments", ""));
			nullLay.setVisibility(View.VISIBLE);
		    adapter = new LazyAdapter(this, commentsList);
		    listView.setAdapter(adapter);
		   }
		else{
			adapter = new LazyAdapter(this, commentsList);
			listView.setAdapter(adapter);
		   }
		// Guests do not see the comment bar; onClick still checks login on its own.
		if(!GetSet.isLogged()){
			bottomLayout.setVisibility(View.GONE);
		}
		// The empty-state view is hidden again until getComments finishes and decides whether
		// there is anything to show.
		nullLay.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);

		// Started after the adapter is bound, so rows added later appear when onPostExecute calls
		// notifyDataSetChanged.
		new getComments().execute();
		sendLayout.setOnClickListener(this);
		commentText.addTextChangedListener(this);
		commentText.setOnItemClickListener(this);
	}

	/**
	 * Sets the title and post labels from the stored strings; any exception is printed, and the
	 * labels keep their layout text.
	 */
	private void loadLanguage()
	{
		try
		{
			commentTitle.setText(FragmentChangeActivity.prefer.getString("comments", ""));
			send.setText(FragmentChangeActivity.prefer.getString("post", ""));
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
  private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}
  
  /**
   * Turns markup into plain text, e.g. "<b>hi</b> &amp; bye" becomes "hi & bye".
   */
  public String stripHtml(String html) {
      return Html.fromHtml(html).toString();
    }

  /**
   * Only builds the receiver; registration is done in onCreate and onResume. On each connectivity
   * broadcast it shows a network-error dialog unless the reported state is CONNECTED.
   */
  public void internetCheck(){
	  networkStateReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {

	            NetworkInfo networkinfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
	            if (networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED) {
	            	Log.v("we are connected", "we are connected");
	            } 
	            else {
	            	FantacyApplication.netdialog(CommentsActivity.this, "Network Error", "Please check your connection and try again");
	            }
	        }
	    };
	  
   }
	@Override
   protected void onPause() {
       super.onPause();
       // Paired with the registration in onResume, so the receiver is active only while the screen
       // is in the foreground.
       unregisterReceiver(networkStateReceiver);  
    }
	@Override   
    protected void onResume() {       
         super.onResume();
         IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
         registerReceiver(networkStateReceiver, filter);
    }
	
	/**
	 * Only the "detail" path has an item row to update. Its "commentcount" must be a decimal
	 * string: "4" becomes "5", so DetailActivity shows the new count after back is pressed.
	 */
	private void Commentnotify(){
		switch(from){
		case "detail":
			int count=Integer.parseInt(datas.get(position).get("commentcount"));
			datas.get(position).put("commentcount", Integer.toString(count+1));
		   break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the send area is handled. Empty or whitespace-only text shows an error. Otherwise
		// the field and button are locked and a spinner is shown until SendComment finishes; a
		// guest instead gets the text cleared and a login prompt.
		case R.id.sendLayout:
			if(GetSet.isLogged()){
				if(commentText.getText().toString().trim().length()==0 ){
					commentText.setError("Please Give some comments");
				}
				else{
					commentText.setError(null);
					commentText.setClickable(false);
					commentText.setFocusable(false);
					sendLayout.setEnabled(false);
					posting.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
					new SendComment().execute();}
			}
			else{
				commentText.setText("");
				FantacyApplication.showMsgToLogin(this);
		}
             break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The row comes from whichever suggestion adapter is set: "@" rows hold "username" and "#"
    	// rows hold "hashdata", so exactly one of the two is non-empty.
    	HashMap<String, String> hm = (HashMap<String, String>)parent.getAdapter().getItem(position);
        String attag = "", hstag = "";
    	if(hm.get("username")==null)
    		attag = "";
    	else
            attag = hm.get("username");
    	if(hm.get("hashdata")==null)
    		hstag = "";
    	else
    		hstag = hm.get("hashdata");	
        // For example, backup "nice " plus "@user1" gives "nice @user1 "; the trailing space ends
        // the word, so the patterns stop matching and no new lookup starts.
        commentText.setText(backup.trim()+" "+attag+hstag+" ");
        commentText.setSelection(commentText.getText().length());
        commentText.dismissDropDown();
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	     Log.v("char",s+"");
	     // Both triggers are checked on every change, and each keystroke that matches starts its
	     // own request.
	     String tmp = s.toString();
	     if(tmp.contains("#")){
	     // Saves the text without the trigger just typed, e.g. "great #" gives backup "great ".
	     if(tmp.endsWith("#"))
	     {
	    	 backup = commentText.getText().toString();
	    	 int ind = backup.lastIndexOf("#");
	    	 backup = new StringBuilder(backup).replace(ind, ind+1, "").toString();
	    	 Log.v("backup", backup+"");
	     }
	     // Takes the text from the last "#" onward, e.g. "great #sum" gives "#sum", which matches,
	     // so getHashtag receives "sum".
	     String split = tmp.substring(tmp.lastIndexOf("#"));
	     if(split.matches(hashPattern))
	     {
	    	 Log.v("in hash", "in hash"+s.toString());
	    	 new getHashtag().execute(split.replace("#", "").trim());
	     }
	  }
	     if(tmp.contains("@")){
	    	 if(tmp.endsWith("@"))
		     {
		    	 backup = commentText.getText().toString();
		    	 int ind = backup.lastIndexOf("@");
		    	 // The end index passes the string's length by one; StringBuilder.replace clamps
		    	 // it, so "hi @" (index 3) becomes "hi " with only the "@" removed.
		    	 backup = new StringBuilder(backup).replace(ind, ind+2, "").toString();
		    	 Log.v("backup", "backup"+backup);
		     }
		     String split = tmp.substring(tmp.lastIndexOf("@"));
		     if(split.matches(atPattern))
		     {
		    	 Log.v("in at", "in at"+s.toString());
		    	 new getAttag().execute(split.replace("@", "").trim());
		    	}
	     }
	    
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		   // strip any HTML tags typed into the comment
		   String result = s.toString().replaceAll("<a(?=[>\\s])[^>]*>", "");
	       // The second pass removes every tag, e.g. "hi <b>x</b>" becomes "hi x".
	       String result1 = s.toString().replaceAll("<[^>]*>","");

	       // setText runs this watcher again on the stripped text; that run finds nothing left to
	       // remove, so the text stops changing. Each rewrite moves the cursor to the end.
	       if(!s.toString().equals(result)){
	    	   commentText.setText(result);
	           commentText.setSelection(result.length());
	       }
	       if(!s.toString().equals(result1)){
	    	   commentText.setText(result1);
	           commentText.setSelection(result1.length());
	       }
	}

	    /**
	     * Fetches users whose names match the typed word and returns the reply as a string, or
	     * null when the request or parse fails. A null reply fails in the JSONObject constructor
	     * and is caught, so no dropdown is shown.
	     */
	    class getAttag extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... param) {

			String data = param[0];
			String result = null;
			try {
				String urlAddr = "http://shop.example/api/getatuser/"+data;
				Log.v("url", ""+ urlAddr);
		        JSONParser jParser = new JSONParser();
		        JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
				result = json.toString();
				Log.v("result", ""+ result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			

			return result;
		}

		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject json = new JSONObject(response);
                if (json.getString("status").equalsIgnoreCase("true"))
				{
					JSONArray res = json.getJSONArray("result");
					
					for(int i=0;i<res.length();i++)
					{
						am = new HashMap<String, String>();
						JSONObject jobj = res.getJSONObject(i);
						// The "@" is added back so the chosen row can be placed into the text as a
						// mention.
						String uname="@"+jobj.getString("username");
						String uimg=jobj.getString("userimage");
						Log.v("uimg", ""+uimg);
					    am.put("username", uname);
						am.put("userimage", uimg);
						aList.add(am);
					    
					}
					customAdapter newadapter = new customAdapter(getBaseContext(),R.layout.autocomplete_layout, aList);
					commentText.setAdapter(newadapter);
		            commentText.showDropDown();
				}
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
		    
	 public class customAdapter extends ArrayAdapter<HashMap<String,String>>{

			Context context;
			List<HashMap<String,String>> Items;
			public customAdapter(Context context,int ResourceId, List<HashMap<String,String>> objects) {
				super(context, ResourceId, objects);
				this.context = context;
				Items = objects;
				
			}
			 @Override
			 public View getView(int position, View convertView, ViewGroup parent){
			        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View v;
			        if (convertView == null){
						v = inflater.inflate(R.layout.autocomplete_layout, parent, false);
			        	}
			        else{
			            v = convertView; 
			            v.forceLayout();
			        }
			        HashMap<String, String> hm = new HashMap<String,String>(); 
			        hm = Items.get(position);
			        LinearLayout layout = (LinearLayout)v.findViewById(R.id.linearLayout);
					ImageView image = (ImageView)v.findViewById(R.id.flag);
					TextView txt=(TextView)v.findViewById(R.id.txt);
					imageLoader.displayImage(hm.get("userimage"),image);
                    txt.setText(hm.get("username"));
    
				return v;
			 }
			
	 }

	    /**
	     * Same request shape as getAttag, but the result is an array of plain strings. Each string
	     * is prefixed with "#" and shown in R.id.txt through a SimpleAdapter.
	     */
	    class getHashtag extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... param) {

			String data = param[0];
			String result = null;
			try {
				String urlAddr = "http://shop.example/api/gethashtag/"+data;
				Log.v("url", ""+ urlAddr);
		        JSONParser jParser = new JSONParser();
		        JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
				result = json.toString();
				Log.v("result", ""+ result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			

			return result;
		}

		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			hashlist = new ArrayList<String>();
			List<HashMap<String, String>> hList = new ArrayList<HashMap<String, String>>();
			try {
					JSONObject json = new JSONObject(response);
                    if (json.getString("status").equalsIgnoreCase("true"))
					{
						JSONArray res = json.getJSONArray("result");
						for(int i=0;i<res.length();i++)
						{
		
							hm = new HashMap<String, String>();
							String values="#"+res.getString(i);
                            hm.put("hashdata", values);
                            // HashMap equality compares contents, so a repeated tag such as
                            // ["sale","sale"] produces a single "#sale" row.
                            if(!hList.contains(hm)){
                            hList.add(hm);
                            }
							Log.v("hList", ""+hList);
						}
						String[] from = new String[]{"hashdata"};
						int[] to =  new int[]{R.id.txt};
						SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), hList, R.layout.autocomplete_layout, from, to);
						commentText.setAdapter(adapter);
						commentText.showDropDown();
					}
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	   

	/**
	 * Posts the current field text as a GET request and updates the list and the send button from
	 * the reply.
	 */
	class SendComment extends AsyncTask<Void, Void, JSONObject> 
	{
		JSONParser parser =  new JSONParser();
		String  urlAddr,url = "http://shop.example/api/comments";
		
		@Override
		protected JSONObject doInBackground(Void... params)
		{
			try{
				// The text is URL-encoded as UTF-8, e.g. "a b&c" becomes "a+b%26c", so spaces and
				// "&" cannot split the query.
				String query = URLEncoder.encode(commentText.getText().toString(),"utf-8");
				urlAddr = url+"?userId="+GetSet.getUserId()+"&itemId="+itemId+"&comment="+query;
			}
			catch(Exception e)
			{
				commentText.setText("");
				Log.v("error", ""+e.getMessage());
			}
			Log.v("url", ""+ urlAddr);
			JSONObject res = parser.getJSONFromUrl(urlAddr.trim());
			return res;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		
		}
		@Override
		protected void onPostExecute(JSONObject result) 
		{
			super.onPostExecute(result);
			String status = null;
			try
			{
				Log.v("result", ""+result);
				status = result == null ? null : result.getString("status"); // no answer: not posted
			}catch (JSONException e)
			{
				commentText.setText("");
				e.printStackTrace();
			}
			
			// Both a null reply and a reply without "status" leave status null and lead to the
			// failure branch.
			if(status!=null && status.equalsIgnoreCase("true"))
			{
				  FantacyApplication.hideSoftKeyboard(CommentsActivity.this);
				HashMap<String, String> tempmap = new HashMap<String, String>();
				 try
				  {
					  String comment_id = result.getString("comment_id");
					  String comment = result.getString("comment");
					  String user_id = result.getString("user_id");
					  String user_img = result.getString("user_img");
					  String username = result.getString("username");
					  tempmap.put("comment_id", comment_id);
					  tempmap.put("comment", comment);
					  tempmap.put("user_id", user_id);
					  tempmap.put("user_img", user_img);
					  tempmap.put("username", username);
					  // Inserted at index 0, so the new comment appears at the top of the list the
					  // adapter shares.
					  commentsList.add(0, tempmap);
					  commentText.setText("");
            		nullLay.setVisibility(View.INVISIBLE);
						adapter.notifyDataSetChanged();
	     			    // Raises the count that the back button passes to DetailActivity.
	     			    Commentnotify();
			            posting.setVisibility(View.GONE);
			            send.setVisibility(View.VISIBLE);
			            postTextLay.startAnimation(AnimationUtils.loadAnimation(CommentsActivity.this,R.anim.down_slide));
			            tick.setVisibility(View.VISIBLE);
			            send.setText("Posted");
			            // Created on the main thread, so the runnable runs there 1500 ms later,
			            // restoring the label, the slide animation and the button.
			            Handler handler = new Handler();
			            handler.postDelayed(new Runnable() { 
			                 public void run() { 
			                	 tick.setVisibility(View.GONE);
			                	 send.setText("Post");
			                	 postTextLay.startAnimation(AnimationUtils.loadAnimation(CommentsActivity.this,R.anim.up_slide));
		            			 sendLayout.setEnabled(true);
							     commentText.setFocusableInTouchMode(true);
			                 } 
			            }, 1500);
		    	}
	            catch(NullPointerException e)
			      {
				 e.printStackTrace();
				 commentText.setText("");
			     }
				  catch (JSONException e) {
					e.printStackTrace();
                  commentText.setText("");
				}
			}
			else
			{
				Toast.makeText(getBaseContext(), "Failed-Something went wrong", Toast.LENGTH_LONG).show();
				sendLayout.setEnabled(true);
				posting.setVisibility(View.GONE);
				send.setVisibility(View.VISIBLE);
				commentText.setClickable(true);
				commentText.setFocusableInTouchMode(true);
			}

		}
	}
	 /**
	  * Holds a reference to the list it was given, so changes to commentsList show after
	  * notifyDataSetChanged. getItem returns the position, not the row map.
	  */
	 public class LazyAdapter extends BaseAdapter{
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;

	    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
	        data=d;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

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
	        View vi = convertView;
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.comment_item, null);
	        
		    try{
		    	TextView title = (TextView)vi.findViewById(R.id.title); // title
		        LinkEllipseTextView artist = (LinkEllipseTextView)vi.findViewById(R.id.artist); // comment text
		        artist.setHint(FragmentChangeActivity.prefer.getString("enteranewcomment", ""));
		        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
   			    HashMap<String, String> comment = new HashMap<String, String>();
			    comment = data.get(position);
			    String cmts = stripHtml(comment.get("comment"));
			    Log.v("cmts", ""+cmts);
			    // Setting all values in listview
			    title.setText(comment.get("username"));
			    artist.setText(cmts);	
	            // LinkMovementMethod is installed only when it is not already set and links are
	            // clickable, so the link spans react to taps.
	            MovementMethod m = artist.getMovementMethod();
	        	if ((m == null || !(m instanceof LinkMovementMethod)))
	        	{
	                if (artist.getLinksClickable())
	                {
	                	artist.setMovementMethod(LinkMovementMethod.getInstance());
	                }
	        	}
	            artist.setOnTextLinkClickListener(new LinkEllipseTextView.TextLinkClickListener(){

							@Override
							public void onTextLinkClick(View textView,String clickedString) {
								// A clicked "@name" opens that user's profile, with the name
								// itself sent as userId; a "#tag" opens the hashtag screen.
								if(clickedString.contains("@"))
				    			 {
				    			String atname = clickedString.replace("@", "");
				    			Log.v("atname", "atname="+atname);
				        		Intent i = new Intent(CommentsActivity.this,OtherProfileActivity.class);
				    			i.putExtra("from", "comment");
						        i.putExtra("userId", atname);
								startActivity(i);
				    			 }
				    			if(clickedString.contains("#"))
				    			{
				    				String hashname = clickedString.replace("#", "");
				    				Intent i = new Intent(CommentsActivity.this,HashtagDetail.class);
				    				i.putExtra("hashname", hashname);
								    startActivity(i);	
				    			}
								Log.v("Hyperlink clicked is", ""+clickedString);
							
							}
	            });		    
	            
	            thumb_image.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						 Intent i = new Intent(CommentsActivity.this,OtherProfileActivity.class);
						 i.putExtra("from", "home");
				         // These two listeners use the row's "user_id" instead of the name, and
				         // send "home" as the source.
				         i.putExtra("userId", data.get(position).get("user_id"));
						 startActivity(i);
					}
	            	
	            });
	            
	            title.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						 Intent i = new Intent(CommentsActivity.this,OtherProfileActivity.class);
						 i.putExtra("from", "home");
				         i.putExtra("userId", data.get(position).get("user_id"));
						 startActivity(i);
					}
	            	
	            });
			    imageLoader.displayImage(comment.get("user_img"),thumb_image);
   		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
	    return vi;
	    }
	 }   
	 
	 /**
	  * Loads all comments for itemId in the background. Each row is appended through
	  * runOnUiThread, so the adapter's list changes only on the main thread. Those posts are
	  * queued before onPostExecute, so the rows are in the list when it counts them.
	  */
	 class getComments extends AsyncTask<String, Void, Void> 
	 {

		@Override
		protected Void doInBackground(String... params) 
		{
			String url="http://shop.example/api/getcomments?itemId="+itemId;
			Log.v("url", url+"");
			GetData getdata = new GetData();
			String json = getdata.getJSONFromUrl(url.trim());
			HashMap<String, String> tmpMap;
			try 
			{
				JSONObject jobj = new JSONObject(json);
				String status = jobj.getString("status");
				if(status.equalsIgnoreCase("true"))
				{
					// optJSONArray gives null when "result" is absent or not an array, and then
					// nothing is added.
					JSONArray comments = jobj.optJSONArray("result");
					if(comments!=null)
					{
						for(int k=0;k<comments.length(); k++)
						{
							JSONObject commentsTemp = comments.getJSONObject(k);
							tmpMap = new HashMap<String, String>();
							String comment_id = DefensiveClass.optString(commentsTemp, "comment_id");
						    String comment = DefensiveClass.optString(commentsTemp, "comment");
						    String user_id = DefensiveClass.optString(commentsTemp, "user_id");
						    String user_img = DefensiveClass.optString(commentsTemp, "user_img");
						    String username = DefensiveClass.optString(commentsTemp, "username");
						    tmpMap.put("comment_id", comment_id);
						    tmpMap.put("comment", comment);
						    tmpMap.put("user_id", user_id);
						    tmpMap.put("user_img", user_img);
						    tmpMap.put("username", username);
						    final HashMap<String, String> row = tmpMap;
						    runOnUiThread(new Runnable() { public void run() { commentsList.add(row); } });
						}
					}
				}
				else if(status.equalsIgnoreCase("error"))
				{
					FantacyApplication.disabledialog(CommentsActivity.this); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() 
		{
			progress.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Refreshes the list and shows the empty-state text only when no comments arrived.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
			progress.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			if(commentsList.size()==0){
				nulltext.setText(FragmentChangeActivity.prefer.getString("nocomments", ""));
				nullLay.setVisibility(View.VISIBLE);
			}
			else{
				nullLay.setVisibility(View.INVISIBLE);
			}}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		
			
		}		
	 }
}
