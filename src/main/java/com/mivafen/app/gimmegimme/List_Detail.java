/*
 * Shows the user's lists for one item as a checkbox list, lets the user tick or untick lists and
 * optionally type a new list name, then posts the whole state to the server. onCreate reads the
 * "itemid" extra, and getList fetches the lists into the static tmp. setAdapter then binds tmp to
 * AdapterForHdpi, whose checkbox clicks write "checked" back into the row maps. A send click
 * checks the typed name against existing names, sets userEntryAddToList and runs PostListEntry.
 * That task serializes tmp plus the new name, posts it, and closes the screen when the answer
 * arrives.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.mivafen.app.utils.PostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_Detail extends ActionBarActivity implements View.OnClickListener,TextWatcher {
	
	ListView lv;
	/**
	 * Rows shared by the fetch task, the adapter and the post task; each map has the keys listId,
	 * listName, type and checked, where "1" means ticked.
	 */
	public static ArrayList<HashMap<String, String>> tmp;
	/**
	 * Reassigned to the row map being bound on every getView call.
	 */
	HashMap<String, String> newary;
	/**
	 * Trimmed new list name to append on the next post, or null when none; cleared once a response
	 * is handled.
	 */
	private static  String userEntryAddToList = null;
	private static String itemid=null;
	TextView title,save;
	ImageButton cancel;
	LinearLayout bottom,postTextLay;
	Dialog listDialog;
	ProgressWheel progress,posting;
	ImageView tick;
	String listPattern = "^[A-Za-z0-9]+ [a-zA-Z]+$";
	View view;
	EditText addtoListEntry;
	RelativeLayout sendLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_detail);
		progress = (ProgressWheel) findViewById(R.id.progress);
		postTextLay = (LinearLayout) findViewById(R.id.postTextLay);
		sendLayout = (RelativeLayout) findViewById(R.id.sendLayout);
		posting = (ProgressWheel) findViewById(R.id.sendprogress);
		tick = (ImageView) findViewById(R.id.tick);
		progress.setVisibility(View.VISIBLE);
		view = (View)findViewById(R.id.view);
		view.setVisibility(View.INVISIBLE);
		bottom = (LinearLayout)findViewById(R.id.bottom);
		bottom.setVisibility(View.INVISIBLE);
		// Must parse as an int in loadData; null or non-numeric text makes parseInt throw, the
		// exception is logged and no fetch starts.
		itemid=getIntent().getStringExtra("itemid");
		Log.v("itemid", ""+itemid);
		cancel = (ImageButton) findViewById(com.mivafen.app.gimmegimme.R.id.home);
		save = (TextView)findViewById(R.id.save_list);
		addtoListEntry = (EditText)findViewById(R.id.addList);
		lv = (ListView) findViewById(R.id.user_List);
		lv.setVisibility(View.INVISIBLE);
		title=(TextView)findViewById(R.id.title);
		listDialog= new Dialog(List_Detail.this);
		initActionBar();
		newary=new HashMap<String, String>();
		loadLanguage();
		// Runs after every view is bound, because getList touches progress, bottom, lv and view in
		// its callbacks.
		loadData();
		
		addtoListEntry.addTextChangedListener(this);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		sendLayout.setOnClickListener(this);
	}
	
	private void loadLanguage(){
		// Labels come from stored preference strings; a missing key yields an empty label.
		title.setText(FragmentChangeActivity.prefer.getString("addtolist", ""));
		save.setText(FragmentChangeActivity.prefer.getString("save", ""));
		addtoListEntry.setHint(FragmentChangeActivity.prefer.getString("enternewlist", ""));
	}
	
	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(com.mivafen.app.gimmegimme.R.id.toolbar);
		setSupportActionBar(toolbar);
	}
	
	private void loadData(){
		// Starts from an empty list, so the adapter shows zero rows if the fetch fails or the
		// status is not "true".
		tmp = new ArrayList<HashMap<String,String>>();
		try{
			new getList().execute(Integer.parseInt(itemid));
		}catch(Exception e){
			Log.d("doInBackground", " "+e.toString());
		}
	}

	private void setAdapter() {

		try{
			Log.v("tmpadpter", ""+tmp);
			// A new adapter is created on each call; it reads the static tmp at draw time, not a
			// copy.
			adapter=new AdapterForHdpi(List_Detail.this);
			lv.setAdapter(adapter);

			adapter.notifyDataSetChanged();
		} catch(Exception e){

		}
	}
	/**
	 * Elapsed-realtime of the last accepted click, used for the 2-second debounce in onClick.
	 */
	private long mLastClickTime = 0;

	/**
	 * Server names may contain HTML; Html.fromHtml turns markup and entities into text, e.g. "A
	 * &amp; B" becomes "A & B", and toString drops the spans.
	 */
	public String stripHtml(String html) {
		Spanned spanned = Html.fromHtml(html);
		return spanned.toString();
	}	class getList extends AsyncTask<Integer,Void, Void>{
		/**
		 * Background fetch of the user's lists for this item; doInBackground parses, onPostExecute
		 * shows the list on the UI thread.
		 */
		int itemid;
		String url="http://shoplist.example/api/getlist?userId=";
		ProgressDialog dialog= new ProgressDialog(List_Detail.this);
		JSONParser jParser = new JSONParser();

		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Integer... params) {
			itemid = params[0];
			// The url field is appended to in place, which holds because an AsyncTask instance can
			// execute only once.
			url=url+GetSet.getUserId()+
					"&itemId="+itemid;
			JSONObject json = jParser.getJSONFromUrl(url);
			try {
				// tmp is replaced only when status is "true" in any letter case; a null response
				// throws inside the try and is logged.
				if(json.getString("status").equalsIgnoreCase("true")){
					JSONObject outer = json.optJSONObject("result");
					JSONArray result = outer.getJSONArray("list");
					// tmp is assigned before the loop, so if a later row lacks a key, getString
					// throws and the rows parsed so far stay in tmp.
					tmp = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i <result.length() ; i++) {
						JSONObject values = result.getJSONObject(i);
						HashMap<String, String> tmpMap = new HashMap<String, String>();
						String listid = values.getString("listId");
						String listname = values.getString("listName");
						String type = values.getString("type");
						String checked = values.getString("checked");
						tmpMap.put("listId", listid);
						tmpMap.put("listName", listname);
						tmpMap.put("type", type);
						tmpMap.put("checked", checked);
						tmp.add(tmpMap);
					}
					Log.v("tmp", ""+tmp);
				}
			}catch(Exception e){
				Log.v("error", "listview"+e.getMessage());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Binding happens here, after parsing, so the adapter never exists while the
			// background thread is still filling tmp.
			setAdapter();
			progress.setVisibility(View.INVISIBLE);
			bottom.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	} 

	AdapterForHdpi adapter;
	/**
	 * Binds each map in tmp to a simplerow layout with the stripped name and a checkbox reflecting
	 * "checked".
	 */
	public class AdapterForHdpi extends BaseAdapter {

		private Context mContext;
		public AdapterForHdpi(Context ctx) {
			mContext = ctx;
		}

		public int getCount() {
			Log.v("tmpsize", ""+tmp.size());
			// Reads tmp on each call, so notifyDataSetChanged picks up a replaced list.
			return tmp.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				view = inflater.inflate(R.layout.simplerow, parent, false);
			}else {
				view = convertView;
				view.forceLayout();
			}

			newary=tmp.get(position);
			Log.v("newary", ""+newary);
			TextView litem = (TextView) view.findViewById(R.id.rowTextView);
			final CheckBox cb = (CheckBox) view.findViewById(R.id.CheckBox01);
			RelativeLayout cblay = (RelativeLayout) view.findViewById(R.id.rellay);
			litem.setText(stripHtml(newary.get("listName")));
			Log.v("litem", ""+newary.get("listName"));
			String check = newary.get("checked");
			Log.v("check", ""+check);
			// Only "1" ticks the box; any other value, such as "0", leaves it unticked.
			if (check.equals("1")) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			// A checkbox has already toggled itself when its click fires, so its new state is
			// copied into the row map; listeners are reset on each bind, so a recycled view writes
			// to its current position.
			cb.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					if (cb.isChecked() == true) {
						tmp.get(position).put("checked", "1");
						Log.v("cb cheked", "" + tmp);
					} else {
						tmp.get(position).put("checked", "0");
						Log.v("cb uncheked", "" + tmp);
					}
				}
			});
			// A click on the surrounding row toggles the box by hand and writes the same value, so
			// both targets stay in step.
			cblay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (cb.isChecked() == true) {
						cb.setChecked(false);
						tmp.get(position).put("checked", "0");
						Log.v("cb uncheked", ""+tmp);
					}else{
						cb.setChecked(true);
						tmp.get(position).put("checked", "1");
						Log.v("cb cheked", ""+tmp);
					}
				}
			});

			return view;
		}
	}

	private void addToListName() {

		if (addtoListEntry.getText().toString().trim().length() > 0) {
			// j runs one past the end: index tmp.size() is reached only if no name matched. With
			// two lists, j=0 and 1 compare names and j=2 posts; a case-insensitive match breaks
			// out after a toast.
			for (int j = 0; j <= tmp.size(); j++) {
				if (j < tmp.size() && tmp.get(j).get("listName")
						.equalsIgnoreCase(addtoListEntry.getText().toString().trim())) {

					Toast.makeText(getBaseContext(), "The list Name already Exists", Toast.LENGTH_LONG).show();
					break;
				} else if (j == tmp.size()) {
					userEntryAddToList = addtoListEntry.getText().toString().trim();
					new PostListEntry().execute(tmp);
				}
			}
		} else {
			// An empty entry still posts, sending only the checkbox states.
			userEntryAddToList = null;
			new PostListEntry().execute(tmp);
		}
	}



	/**
	 * Builds one listData JSON from all rows plus the optional new name and posts it as a single
	 * form field.
	 */
	class PostListEntry extends AsyncTask<ArrayList<HashMap<String, String>>, Void, JSONObject> {
		ProgressDialog dialog = new ProgressDialog(List_Detail.this);

		protected void onPreExecute() {
			super.onPreExecute();
		}



		protected JSONObject doInBackground(ArrayList<HashMap<String, String>>... params) {

			// If building the request throws, this empty object is returned, and its missing
			// status makes the lookup in onPostExecute throw and be caught.
			JSONObject json = new JSONObject();
			try{
				JSONObject listData = new JSONObject();
				listData.put("userId", GetSet.getUserId());
				listData.put("itemId", itemid);
				JSONArray list = new JSONArray();
				for (int i = 0; i < params[0].size(); i++) {
					JSONObject listObject = new JSONObject();
					HashMap<String, String> mapInLoop = params[0].get(i);
					listObject.put("listName", mapInLoop.get("listName"));
					listObject.put("listId", mapInLoop.get("listId"));
					// Only "0" maps to listStatus false; any other value maps to true, and
					// preStatus is always the opposite of listStatus.
					if (mapInLoop.get("checked").equalsIgnoreCase("0")) {

						listObject.put("listStatus", "false");
						listObject.put("preStatus", "true");

					} else {

						listObject.put("listStatus", "true");
						listObject.put("preStatus", "false");
					}
					list.put(listObject);
				}
				// A new list is sent with an empty listId and already selected.
				if (userEntryAddToList != null) {
					JSONObject listObj = new JSONObject();
					listObj.put("listName", userEntryAddToList);
					listObj.put("listId", "");
					listObj.put("listStatus", "true");
					listObj.put("preStatus", "false");
					list.put(listObj);
				}

				listData.put("list", list);
				Log.v("listdata", " " + listData.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("listData", listData.toString()));
				PostData jParser = new PostData();
				String result = jParser.getJSONFromUrl(
						"http://shoplist.example/api/additemtolisthome",
						nameValuePairs);
				// Text that is not valid JSON throws here, leaving the empty object above.
				json = new JSONObject(result == null ? "{\"status\":\"false\"}" : result); // no answer: not saved
			}catch(JSONException e){
				e.printStackTrace();
			}
			return json;
		}

		protected void onPostExecute(final JSONObject jonobj) {
			super.onPostExecute(jonobj);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (jonobj != null) {
				userEntryAddToList = null;
				Log.v("JONOBJ", " " + jonobj.toString());
				Log.v("ListName", "" + userEntryAddToList);
				try {
					// The saved animation runs only on status "true" with text still in the field;
					// a save of checkbox changes alone finishes at once.
					if(jonobj.getString("status").equals("true")&&(addtoListEntry.getText().toString().trim().length()!=0)) {
						posting.setVisibility(View.GONE);
                        save.setVisibility(View.VISIBLE);
                        postTextLay.startAnimation(AnimationUtils.loadAnimation(List_Detail.this, R.anim.down_slide));
                        tick.setVisibility(View.VISIBLE);
                        save.setText("Saved");
                        Handler handler = new Handler();
                        // The tick stays for 1500 ms, then the input is re-enabled, a toast shows
                        // and the activity closes.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                tick.setVisibility(View.GONE);
                                save.setText("Save");
                                addtoListEntry.setFocusableInTouchMode(true);
                                sendLayout.setEnabled(true);
                                Toast.makeText(List_Detail.this, FragmentChangeActivity.prefer.getString("newlistcreated", ""), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }, 1500);
                    }else{
                        tick.setVisibility(View.GONE);
                        save.setText("Save");
                        addtoListEntry.setFocusableInTouchMode(true);
                        sendLayout.setEnabled(true);
                        finish();
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
                sendLayout.setEnabled(true);
				finish();
			}
			if (listDialog != null && listDialog.isShowing()) {
				listDialog.dismiss();
			}

		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Clicks within 2000 ms of the last accepted one are dropped for every button; e.g. an
		// accepted click at 10000 ms makes one at 11500 ms (1500 < 2000) return here.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (v.getId()) {
			case R.id.btn_home:
				FragmentChangeActivity.rshome=true;
				startActivity(new Intent(this, FragmentChangeActivity.class));
				break;
			case R.id.btn_shop:
				FragmentChangeActivity.rsshop=true;
				startActivity(new Intent(this, FragmentChangeActivity.class));
				break;
			case R.id.btn_cart:
				FragmentChangeActivity.rsnear=true;
				startActivity(new Intent(this, FragmentChangeActivity.class));
				break;
			case R.id.btn_alert:
				FragmentChangeActivity.rsnote=true;
				startActivity(new Intent(this, FragmentChangeActivity.class));
				break;
			case R.id.btn_profile:
				// Stores the current user id under "userprefid" before opening the profile.
				ConstantValues.editor.putString("userprefid", GetSet.getUserId());
				ConstantValues.editor.commit();
				FragmentChangeActivity.menumap=true;
				FragmentChangeActivity.filter_icon=false;
				FragmentChangeActivity.rsprofile=true;
				invalidateOptionsMenu();
				startActivity(new Intent(this, FragmentChangeActivity.class));
				break;
			// Same duplicate-name check as addToListName, but it also locks the field and send
			// button and swaps the save label for a spinner while the post runs.
			case R.id.sendLayout:
				if (addtoListEntry.getText().toString().trim().length() > 0) {
					for (int j = 0; j <= tmp.size(); j++) {
						if (j < tmp.size() && tmp.get(j).get("listName")
								.equalsIgnoreCase(addtoListEntry.getText().toString().trim())) {

							Toast.makeText(getBaseContext(), "The list Name already Exists", Toast.LENGTH_LONG).show();
							break;
						} else if (j == tmp.size()) {
							userEntryAddToList = addtoListEntry.getText().toString().trim();
                            // Disabling the button blocks a second post while this one is in
                            // flight.
                            sendLayout.setEnabled(false);
                            addtoListEntry.setClickable(false);
                            addtoListEntry.setFocusable(false);
                            posting.setVisibility(View.VISIBLE);
                            save.setVisibility(View.GONE);
                            new PostListEntry().execute(tmp);
						}
					}
				} else {
					userEntryAddToList = null;
                    sendLayout.setEnabled(false);
                    addtoListEntry.setClickable(false);
                    addtoListEntry.setFocusable(false);
                    posting.setVisibility(View.VISIBLE);
                    save.setVisibility(View.GONE);
					new PostListEntry().execute(tmp);
				}
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String value = s.toString();
		// Each pair of spaces becomes one, e.g. "a   b" becomes "a  b". setText fires this method
		// again, which repeats until "a b" remains; comparing with the original stops the loop.
		String finale = value.replaceAll("  ", " ");
		if(!s.toString().equals(finale)){
            addtoListEntry.setText(finale);
			// setText resets the caret, so it is moved back to the end.
			addtoListEntry.setSelection(addtoListEntry.length());
		}
	}
}
