/*
 * Shows every comment that mentions one hashtag, taken from the "hashname" extra of the launching
 * intent. onCreate binds the views, starts getHashtag with that name and keeps a connectivity
 * receiver registered while the screen is in front. getHashtag downloads the tag's comments in the
 * background, keeps the matching entries in commentsList and then hands that list to LazyAdapter.
 * LazyAdapter draws each entry and turns clicks on @names, #tags and avatars into new activities.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivafen.app.adapters.CustomAutoCompleteTextView;
import com.mivafen.app.adapters.LinkEllipseTextView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HashtagDetail extends Activity{
	CustomAutoCompleteTextView commentText;
	LinearLayout bottom;
	ListView listView;
	TextView commentTitle,nulltext;
	ImageButton back;
	String Hashname;
	ProgressWheel progress;
	/**
	 * Filled by getHashtag on its background thread and read by LazyAdapter only after
	 * onPostExecute has attached the adapter, so the two never touch it at once.
	 */
	ArrayList<HashMap<String, String>> commentsList = null;
	HashMap<Integer, ArrayList<HashMap<String, String>>> comments = null;
	HashMap<String, String> am,hm;
	Boolean cond=false;
	public static int inc = 0;
	String pattern = ("[#]+[A-Za-z0-9-_]+\\b");
	List<String> hashlist;
	private BroadcastReceiver networkStateReceiver;
	ListView listViewHash;
	ArrayAdapter<String> hashadapter;
	TextView send;

	public String backup = "";
	public String backup2 = "";
	
	DisplayImageOptions defaultOptions;
	ImageLoader imageLoader;
	ImageLoaderConfiguration config;

	LazyAdapter adapter; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_page);

		// internetCheck must run before registerReceiver, because it is what creates
		// networkStateReceiver.
		internetCheck();
		imageLoader = ImageLoader.getInstance();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, filter);



		bottom = (LinearLayout)findViewById(R.id.bottom);
		nulltext = (TextView)findViewById(R.id.homenulltext);
		commentTitle = (TextView)findViewById(R.id.title);
		back = (ImageButton)findViewById(R.id.home);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		
		
       progress = (ProgressWheel)findViewById(R.id.progress);

		progress.setVisibility(View.INVISIBLE);

		commentsList = new ArrayList<HashMap<String, String>>();
		listView = (ListView)findViewById(R.id.comments_list);
		commentText = (CustomAutoCompleteTextView) findViewById(R.id.commentEdit);
		commentText.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);

		// The launching intent must carry extras with a "hashname" string; the title shows it with
		// a leading "#".
		Hashname = getIntent().getExtras().getString("hashname");
		commentTitle.setText("#"+Hashname);
		try {
			new getHashtag().execute(Hashname);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the markup and returns only its text, so "<b>#sale</b> now" becomes "#sale now".
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	public void internetCheck(){
		networkStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Reads the network state from the broadcast extras; a null value is handled the
				// same way as a disconnected state.
				NetworkInfo networkinfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

				if (networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED) {

					Log.v("we are connected", "we are connected");

				}else{

					// Runs on every connectivity broadcast that is not CONNECTED, so each change
					// to an offline state shows the dialog again.
					FantacyApplication.netdialog(HashtagDetail.this, "Network Error", "Please check your connection and try again");
				}

			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver only gets broadcasts while the
		// activity is in the foreground.
		unregisterReceiver(networkStateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, filter);
	}


	/**
	 * Shows the maps in data, reading the keys "userid", "username", "userimage", "comment",
	 * "itemimage" and "item_title" that getHashtag writes.
	 */
	public class LazyAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater=null;  
		private ArrayList<HashMap<String, String>> data;

		public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data=d;

			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// Returns the position itself instead of the map; callers that need the row data read
			// data directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			// Inflates a new row only when no recycled view is passed in; recycled rows get all
			// their texts, listeners and images set again below.
			if(convertView==null)

				vi = inflater.inflate(R.layout.hash_item, null);

			TextView title = (TextView)vi.findViewById(R.id.title); // title
			TextView itemTitle = (TextView)vi.findViewById(R.id.itemTitle); // itemTitle
			LinkEllipseTextView artist = (LinkEllipseTextView)vi.findViewById(R.id.artist); // comment text
			ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
			ImageView pdt_image=(ImageView)vi.findViewById(R.id.pdt_image); // item image

			HashMap<String, String> comment = new HashMap<String, String>();

			comment = data.get(position);

			// The map holds the raw HTML comment, and it is stripped only here, when the row is
			// drawn.
			String cmts = stripHtml(comment.get("comment"));

			Log.v("cmts", ""+cmts);
			artist.setText(cmts);

			MovementMethod m = artist.getMovementMethod();
			// Installs LinkMovementMethod only if the view allows clickable links and does not
			// already have one, so links can react to taps.
			if ((m == null) || !(m instanceof LinkMovementMethod)) {
				if (artist.getLinksClickable()) {
					artist.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}

			title.setText(comment.get("username"));
			itemTitle.setText("\"" + comment.get("item_title") + "\"");
			artist.setOnTextLinkClickListener(new LinkEllipseTextView.TextLinkClickListener() {
				@Override
				public void onTextLinkClick(View textView,
						String clickedString) {
					// A clicked string that contains both "@" and "#" runs both branches and opens
					// two activities.
					if(clickedString.contains("@")){
						String atname = clickedString.replace("@", "");
						Intent i = new Intent(HashtagDetail.this,
								OtherProfileActivity.class);
						i.putExtra("from", "comment");
						i.putExtra("userId", atname);
						startActivity(i);
					}
					if(clickedString.contains("#")){
						// Closes this screen before opening the new tag, so moving from tag to tag
						// replaces the screen instead of stacking it.
						finish();
						String hashname = clickedString.replace("#","");
						Intent i=new Intent(HashtagDetail.this,HashtagDetail.class);
						i.putExtra("hashname",hashname);
						startActivity(i);
					}
					
					Log.v("Hyperlink clicked is", ""+clickedString);
				}
			});
			
			
			
			
			thumb_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(HashtagDetail.this,OtherProfileActivity.class);
					i.putExtra("from", "home");
					// Reads the entry through the final position captured when the row was bound,
					// so a recycled row opens the profile of its current entry.
					i.putExtra("userId", data.get(position).get("userid"));
					startActivity(i);
				}
			});

			imageLoader.displayImage(comment.get("userimage"), thumb_image);   
			imageLoader.displayImage(comment.get("itemimage"), pdt_image);
			
			return vi;
		}


	}

	/**
	 * Runs in this order: onPreExecute shows a blocking dialog, doInBackground fills commentsList,
	 * and onPostExecute closes the dialog and attaches the list.
	 */
	class getHashtag extends AsyncTask<String, Void, String>{

		ProgressDialog dialog = new ProgressDialog(HashtagDetail.this);

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the hashtag without "#", used both in the URL and as the match text.
			String data = params[0];
			String result = null;
			try {
				String urlAddr = "https://shop.example/api/hashtag/"+data;
				Log.v("url", ""+urlAddr);
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
				String status = json.getString("status");
				// Entries are read only when "status" is "true", compared without case; otherwise
				// the list stays empty.
				if(status.equalsIgnoreCase("true")){
					JSONArray res = json.getJSONArray("result");
					for(int i=0; i < res.length(); i++){
						HashMap<String, String> map = new HashMap<String, String>();

						JSONObject jobj=res.getJSONObject(i);
						String userid = jobj.getString("userid");
						String uname = jobj.getString("username");
						String uimg = jobj.getString("userimage");
						String comment = jobj.getString("comment");
						String pimg = jobj.getString("itemimage");
						String iname = jobj.getString("item_title");

						String cmts = stripHtml(comment);

						// keep only comments that mention the requested hashtag
						if(cmts.contains(data)){
							map.put("userid", userid);
							map.put("username",uname );
							map.put("userimage", uimg);
							map.put("comment", comment);
							map.put("itemimage",pimg );
							map.put("item_title", iname);

							commentsList.add(map);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}



			// Always null; onPostExecute ignores this value and works from commentsList.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();

				// An empty result shows the placeholder text, but the adapter is still attached
				// below.
				if(commentsList.size()==0){
					nulltext.setVisibility(View.VISIBLE);
				}

				adapter = new LazyAdapter(HashtagDetail.this, commentsList);
				listView.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Fetching datas...");
			dialog.setIndeterminate(true);
			// Together with the next line, makes the dialog stay open until onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

	}

}
