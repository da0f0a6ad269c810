/*
 * Shows a paged list of notifications fetched from a server. onActivityCreated looks up the views
 * and calls loadData, which either reuses the static Messagepageitems list (and restores the saved
 * scroll position) or starts GetNotifications for page 0. GetNotifications runs parsing on a
 * background thread, and parsing turns each JSON notification into a flat string map that is
 * appended to Messagepageitems on the UI thread. onScroll asks for further pages as the end of the
 * list nears, onRefresh clears the list and reloads from page 0, and AdapterForHdpi builds each
 * row's text from the map's "type" label. Tapping a product image runs approvedItem, which fetches
 * that item and opens a detail screen; the loadmore, loading and pulldown flags and the static
 * currentPage and flag values coordinate these calls.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class MessagesFragment extends Fragment implements
		FragmentChangeListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Static, so it outlives a single fragment instance; loadData checks its size to decide
	 * between showing cached rows and fetching page 0. setAdapter hands this same list to the
	 * adapter, so rows appended by parsing appear after notifyDataSetChanged.
	 */
	public static ArrayList<HashMap<String, String>> Messagepageitems = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled by approvedItem.doInBackground with the parsed details of one tapped item and passed
	 * whole to DetailActivity; cleared before each fetch so an empty list means nothing came back.
	 */
	public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
	ImageLoader messageImageLoader;
	/**
	 * Set to the hosting activity in onActivityCreated; parsing and GetNotifications.onPostExecute
	 * cast it to Activity to post work to the UI thread.
	 */
	public static Context context;
	ListView listView;
	/**
	 * Holds the "status" string of the latest notification response; parsing compares it
	 * case-insensitively with "true" and "error".
	 */
	public static String response;
	RelativeLayout bottomLoading, mainLayout;
	View footer;
	/**
	 * Reset to null at the start of each parsed notification and filled only by types that carry a
	 * userId, then copied into that item's map.
	 */
	public static String noti_user_id = null;
	public static String notifiid = null;
	public static String notif_itemid = null;
	/**
	 * Gate for product-image taps: 1 lets a tap start approvedItem, the tap sets it to 0, and
	 * approvedItem.onPostExecute sets it back to 1 on both of its outcomes.
	 */
	static int flag = 1;
	ProgressWheel progress;
	/**
	 * Page index for the next scroll-triggered request; onScroll increments it each time a page
	 * arrives and onRefresh resets it to 0. It is static, like Messagepageitems, so it stays in
	 * step with the cached rows.
	 */
	static int currentPage;
	SwipeRefreshLayout swipeLayout;
	LinearLayout nullLay;
	TextView nullText;
	AdapterForHdpi newadapter;
	/**
	 * Snapshot of the rows shown during pull-to-refresh, so the list keeps its old content while
	 * Messagepageitems is cleared and refilled.
	 */
	ArrayList<HashMap<String, String>> tempItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Item count seen when the last page arrived (the footer row included); onScroll treats a
	 * larger totalItemCount as the arrival of the requested page.
	 */
	private int previousTotal = 0;
	/**
	 * With 0, the next page is requested only once the last row, the loading footer, is on screen.
	 */
	private int visibleThreshold = 0;
	/**
	 * loadmore is false while a request is in flight and gates both scroll paging and
	 * pull-to-refresh; pulldown marks a reload started by onRefresh so onPostExecute rebinds the
	 * adapter to the refilled list.
	 */
	private boolean loadmore = false, pulldown = false;
	/**
	 * Starts true, so the first onScroll after rows appear only records the count and advances
	 * currentPage instead of firing a request.
	 */
	private boolean loading = true;
	/**
	 * Static scroll state of the list, saved in onStop and restored by loadData when cached rows
	 * exist.
	 */
	static Parcelable state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only inflates the layout; view lookups wait until onActivityCreated, where getView() returns
	 * this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notification, container, false);
		return v;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
		messageImageLoader = ImageLoader.getInstance();
		context = getActivity();

		// Opens the private preferences file and stores it and its editor in ConstantValues static
		// fields, where other code reads them.
		ConstantValues.pref = getActivity().getSharedPreferences(
				"fantacyid", Context.MODE_PRIVATE);
		ConstantValues.editor = ConstantValues.pref.edit();

		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		mainLayout = (RelativeLayout) getView().findViewById(R.id.main);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		nullText = (TextView) getView().findViewById(R.id.notenulltxt);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipeLayout);
		listView = (ListView) getView().findViewById(
				R.id.notify_list);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);
		// The footer is added before setAdapter runs in loadData; on older Android releases
		// addFooterView must be called before setAdapter. It also counts in the totalItemCount
		// that onScroll receives.
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer_loader, null);
		listView.addFooterView(footer);
		bottomLoading = (RelativeLayout) footer
				.findViewById(R.id.footerLoading);
		// Initial state: content shown, both spinners hidden, and the empty-state view invisible
		// until a fetch finishes with no rows.
		mainLayout.setVisibility(View.VISIBLE);
		bottomLoading.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		nullLay.setVisibility(View.INVISIBLE);

		loadData();
	}

	/**
	 * Chooses between cached and fresh data. With cached rows it binds the adapter and restores
	 * the scroll position; otherwise it starts a page-0 fetch or shows a network dialog, and binds
	 * the adapter either way. Because setAdapter runs in this same UI-thread call, newadapter is
	 * already set when the Runnables posted by parsing call notifyDataSetChanged.
	 */
	private void loadData() {
		if (Messagepageitems.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			bottomLoading.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			setAdapter();

			// The scroll position is restored only on the cached path, where the rows it refers to
			// already exist.
			if (state != null) {
				listView.onRestoreInstanceState(state);
				loadmore = true;
			}

		} else {

			if (FantacyApplication.isNetworkAvailable(getActivity()) == true) {

				try {
					// Page 0 maps to offset 0 in parsing; any exception while starting the task is
					// printed and the adapter is still bound below.
					new GetNotifications().execute(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.v("no connection", "no connection");
				FantacyApplication
						.netdialog(getActivity(), "Network Error",
								"Please check your connection and try again");
			}
			setAdapter();
		}

	}

	/**
	 * Wraps the shared Messagepageitems list itself rather than a copy, and sets loadmore so
	 * scroll paging and pull-to-refresh are allowed. Exceptions here are swallowed.
	 */
	private void setAdapter() {
		try {
			newadapter = new AdapterForHdpi(getActivity(), Messagepageitems);
			listView.setAdapter(newadapter);
			loadmore = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on GetNotifications' background thread. The request asks for 20 notifications starting
	 * at page * 20, so page 2 gives offset 40, and the user id is appended when GetSet has one.
	 * Each notification becomes one map that is added to Messagepageitems on the UI thread.
	 */
	private void parsing(int page) {

		String urlAddr = "http://shop.example/api/pushnotifications?offset="
				+ (page * 20) + "&limit=20", type;

		if (GetSet.getUserId() != null) {

			urlAddr = urlAddr + "&userId=" + GetSet.getUserId();
		}
		Log.v("url", urlAddr + "");
		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

		// Cleared again here as well as in onPreExecute; onPostExecute sets it back once the task
		// ends.
		loadmore = false;
		try {
			String additem = "additem";
			String sellernews = "Sellernews";
			String comment = "Comment";
			String favour = "Favorite";
			String follow = "Follow";
			String key = null;

			// Only "true" leads to parsing rows and "error" shows the disabled dialog; any other
			// status adds nothing.
			response = DefensiveClass.optString(json, "status");

			if (response.equalsIgnoreCase("true")) {
				JSONObject result = json.optJSONObject("result");
				if (result != null) {
					JSONArray items = result.optJSONArray("notifications");
					if (items != null) {
						for (int i = 0; i < items.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject temp = items.getJSONObject(i);
							// Every field starts as null (settype as "") for each notification, so
							// map keys a type does not fill carry null, which the adapter checks,
							// e.g. a null item_url_main_350 hides the product image.
							String username = null, settype = "", admin_type = null, sellermsg = null, daytime = null, title = null, userimage = null, subimg = null, item_id = null, message = null, ordermessage = null, ucomment = null, disputemessage = null, review = null, gift_message = null;
							String notify_message = null;
							noti_user_id = null;

							// The type is matched exactly and case-sensitively; key keeps the raw
							// type while settype holds the label the adapter switches on. A type
							// that matches no branch gets settype "" and falls through every
							// adapter branch.
							type = DefensiveClass.optString(temp, "type");

							if (type.equals(sellernews)) {
								key = sellernews;
								settype = "Posted";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								username = DefensiveClass.optString(temp,
										"username");
								sellermsg = DefensiveClass.optString(temp,
										"seller_message");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");
								userimage = DefensiveClass.optString(temp,
										"userimage");
							} else if (type.equals(additem)) {
								key = additem;
								settype = "Item added";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								item_id = DefensiveClass
										.optString(temp, "itemId");
								username = DefensiveClass.optString(temp,
										"username");
								title = DefensiveClass
										.optString(temp, "title");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								subimg = DefensiveClass.optString(temp,
										"item_url_main_350");
							} else if (type.equals(favour)) {
								key = favour;
								settype = "Favourited this";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								item_id = DefensiveClass
										.optString(temp, "itemId");
								username = DefensiveClass.optString(temp,
										"username");
								title = DefensiveClass
										.optString(temp, "title");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								subimg = DefensiveClass.optString(temp,
										"item_url_main_350");
							} else if (type.equals(comment)) {
								key = comment;
								settype = "Commented on";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								item_id = DefensiveClass
										.optString(temp, "itemId");
								username = DefensiveClass.optString(temp,
										"username");
								title = DefensiveClass
										.optString(temp, "title");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								subimg = DefensiveClass.optString(temp,
										"item_url_main_350");
								ucomment = DefensiveClass.optString(temp,
										"comments");

							} else if (type.equals(follow)) {
								key = follow;
								// The label carries surrounding spaces; the adapter trims it
								// before comparing with "is Following".
								settype = " is Following ";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								username = DefensiveClass.optString(temp,
										"username");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");
								userimage = DefensiveClass.optString(temp,
										"userimage");
							} else if (type.equals("Admin")) {
								key = "Admin";
								settype = "Admin";
								admin_type = DefensiveClass.optString(temp,
										"admin_type");
								subimg = DefensiveClass.optString(temp,
										"item_url_main_350");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								item_id = DefensiveClass
										.optString(temp, "itemId");
								message = DefensiveClass.optString(temp,
										"message");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");

								// An optional notifymessage array; when present, a string from it
								// goes into notify_message, which is logged and stored in the map.
								JSONArray noti = temp
										.optJSONArray("notifymessage");
								if (noti != null) {
									for (int n = 0; n < noti.length(); n++) {
										notify_message = noti.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}
							} else if (type.equals("Order Status")) {
								key = "Order Status";
								settype = "Order Status";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								username = DefensiveClass.optString(temp,
										"username");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");
								ordermessage = DefensiveClass.optString(temp,
										"ordermessage");
								JSONArray noti = temp
										.optJSONArray("notifymessage");
								if (noti != null) {
									for (int n = 0; n < noti.length(); n++) {
										notify_message = noti.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}

							} else if (type.equals("Chat Message")) {
								key = "Chat Message";
								settype = "Chat Message";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								username = DefensiveClass.optString(temp,
										"username");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");
								item_id = DefensiveClass
										.optString(temp, "itemId");
								title = DefensiveClass
										.optString(temp, "title");
								subimg = DefensiveClass.optString(temp,
										"item_url_main_350");

								JSONArray noti = temp
										.optJSONArray("notifymessage");
								if (noti != null) {
									for (int n = 0; n < noti.length(); n++) {
										notify_message = noti.getString(1);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}

							} else if (type.equals("Credit")) {
								key = "Credit";
								settype = "Credit";
								userimage = DefensiveClass.optString(temp,
										"userimage");
								message = DefensiveClass.optString(temp,
										"message");

								JSONArray noti = temp
										.optJSONArray("notifymessage");
								if (noti != null) {
									for (int n = 0; n < noti.length(); n++) {
										notify_message = noti.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}
							} else if (type.equals("Invite")) {
								key = "Invite";
								settype = "Invite";
								userimage = DefensiveClass.optString(temp,
										"userimage");
								message = DefensiveClass.optString(temp,
										"message");
							} else if (type.equals("Dispute")) {
								key = "Dispute";
								settype = "Dispute";

								username = DefensiveClass.optString(temp,
										"username");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								disputemessage = DefensiveClass.optString(temp,
										"disputemessage");
								Log.v("dispute", disputemessage);

							} else if (type.equals("Order Message")) {
								key = "Order Message";
								settype = "Order Message";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								username = DefensiveClass.optString(temp,
										"username");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								ordermessage = DefensiveClass.optString(temp,
										"ordermessage");
								JSONArray noti = temp
										.optJSONArray("notifymessage");
								if (noti != null) {
									for (int n = 0; n < noti.length(); n++) {
										notify_message = noti.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}

							} else if (type.equals("Review")) {
								key = "Review";
								settype = "Review";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								username = DefensiveClass.optString(temp,
										"username");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								review = DefensiveClass
										.optString(temp, "review");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");

							} else if (type.equals("Group Gift")) {
								key = "Group Gift";
								settype = "Group Gift";
								noti_user_id = DefensiveClass.optString(temp,
										"userId");
								username = DefensiveClass.optString(temp,
										"username");
								userimage = DefensiveClass.optString(temp,
										"userimage");
								gift_message = DefensiveClass.optString(temp,
										"gift_message");
								daytime = DefensiveClass.optString(temp,
										"dayAndTime");

							}
							// Every map gets the same 18 keys whatever the type, and the adapter
							// reads them by these names.
							map.put("key", key);
							map.put("type", settype);
							map.put("message", message);
							map.put("userId", noti_user_id);
							map.put("itemId", item_id);
							map.put("username", username);
							map.put("title", title);
							map.put("dayAndTime", daytime);
							map.put("userimage", userimage);
							map.put("item_url_main_350", subimg);
							map.put("comments", ucomment);
							map.put("seller_message", sellermsg);
							map.put("notifymessage", notify_message);
							map.put("ordermessage", ordermessage);
							map.put("disputemessage", disputemessage);
							map.put("admin_type", admin_type);
							map.put("review", review);
							map.put("gift_message", gift_message);
							// A final reference is needed for the anonymous Runnable to capture
							// the map.
							final HashMap<String, String> finalMap = map;
							// The list backs the adapter, so it is only modified on the UI thread, and the adapter is told at once
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Messagepageitems.add(finalMap);
									newadapter.notifyDataSetChanged();
								}
							});
						}
					}
				}
			} else if (response.equalsIgnoreCase("error")) {
				// An "error" status shows the disabled-account dialog and adds no rows.
				FantacyApplication.disabledialog(getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Formats a millisecond timestamp with the default locale's date-time style, e.g. 0 becomes
	 * the epoch moment in the device's time zone; if formatting throws, the result is "xx".
	 */
	private String getDate(long timeStamp) {
		String s = "xx";
		try {

			DateFormat sdf = DateFormat.getDateTimeInstance();

			Date netDate = (new Date(timeStamp));

			s = sdf.format(netDate);
		} catch (Exception ex) {
		}
		return s;
	}

	/**
	 * The saved state goes into the static field so a new instance of this fragment can restore
	 * the scroll position in loadData.
	 */
	@Override
	public void onStop() {
		// save ListView state
		state = listView.onSaveInstanceState();
		super.onStop();
	}

	/**
	 * Paging trace: page 0 brings 20 rows plus the footer, so totalItemCount 21 exceeds
	 * previousTotal 0, loading turns false, previousTotal becomes 21 and currentPage 1. With 8
	 * visible rows starting at row 13, 21 - 8 = 13 <= 13 + 0, so page 1 is requested and loading
	 * turns true until the count grows past 21. Page 0 is never requested here because loadData
	 * and onRefresh fetch it, and loadmore is false while any task runs.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page once the end of the list has been reached
		if (loadmore) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;

				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				if (currentPage != 0) {
					new GetNotifications().execute(currentPage);

				}

				loading = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Html.fromHtml renders the markup to styled text and toString keeps only the characters, e.g.
	 * "<b>Shipped</b>" gives "Shipped".
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * Reads rows from the list it was built with: Messagepageitems normally, or the tempItems
	 * snapshot during pull-to-refresh.
	 */
	public class AdapterForHdpi extends BaseAdapter {

		private class ViewHolder {
			TextView user_name, time, comment;
			ImageView product_img, user_image;
		}

		/**
		 * A single holder field reused by every getView call; each call assigns it, from a new
		 * ViewHolder or the recycled view's tag, before using it.
		 */
		ViewHolder holder = null;
		private Context context;
		private ArrayList<HashMap<String, String>> dataNotifi;

		public AdapterForHdpi(Context ctx,
				ArrayList<HashMap<String, String>> data) {
			context = ctx;
			dataNotifi = data;
		}

		@Override
		public int getCount() {
			return dataNotifi.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from dataNotifi by position in getView, so nothing here
			// relies on getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one notification map to a row, inflating and tagging a ViewHolder only when no
		 * recycled view is given. Both click listeners are set again on every bind, so a recycled
		 * view acts on the position it now shows. A failure while binding is printed and the view
		 * is returned as far as it got.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_items, parent,
						false);
				holder = new ViewHolder();

				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.product_img = (ImageView) convertView
						.findViewById(R.id.product_img);
				holder.user_image = (ImageView) convertView
						.findViewById(R.id.user_image);
				holder.comment = (TextView) convertView
						.findViewById(R.id.comment);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap = dataNotifi.get(position);

				// Opens OtherProfileActivity for the notification's userId, except for Admin,
				// Credit and Invite rows or when userId is null or empty; those taps only log.
				holder.user_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v("data", "" + dataNotifi.get(position).get("key"));
						if (!dataNotifi.get(position).get("key")
								.equalsIgnoreCase("Admin")
								&& !dataNotifi.get(position).get("key")
										.equalsIgnoreCase("Credit")
								&& !dataNotifi.get(position).get("key")
										.equalsIgnoreCase("Invite")) {
							if (dataNotifi.get(position).get("userId") != null
									&& !"".equals(dataNotifi.get(position).get("userId"))) {
								Log.v("onclick", "onclick");
								Intent i = new Intent(getActivity(),
										OtherProfileActivity.class);
								i.putExtra("from", "home");
								i.putExtra("userId", dataNotifi.get(position)
										.get("userId"));
								startActivity(i);
							} else {
								Log.v("onclick", "onclick");
							}
						} else {
							Log.v("onclick", "onclick");
						}
					}
				});

				String time = "";
				long timestamp = 0;
				time = tempMap.get("dayAndTime");

				if (time != null) {

					// dayAndTime holds seconds, so "1500000000" becomes 1500000000000 ms; a
					// non-numeric value throws NumberFormatException, caught at the end, which
					// leaves the rest of this row unbound.
					timestamp = Long.parseLong(time) * 1000;
				}
				holder.user_name.setText(tempMap.get("username"));
				if (!"comments".equals("") || !"comments".equals(null)) {
					holder.comment.setVisibility(View.VISIBLE);

					String msg = tempMap.get("comments");

					if (msg != null) {
						// Mentions arrive as an HTML link: "@<a href='x'>bob</a> nice" splits on
						// "'>" into "@<a href='x" and "bob</a> nice", then on "</a>" into "bob"
						// and " nice", and is shown as "@bob" plus a tab plus " nice".
						if (msg.contains("@<a")) {
							String parts[] = msg.split("'>");
							String part1 = parts[0];
							String part2 = parts[1];
							String[] newparts = part2.split("</a>");
							String part3 = newparts[0];
							String part4 = newparts[1];
							holder.comment.setText("@" + part3 + "\t" + part4);
						} else {
							holder.comment.setText(tempMap.get("comments"));
						}
					} else {
						holder.comment.setText(tempMap.get("comments"));
					}

				} else {
					holder.comment.setVisibility(View.GONE);
				}
				if (!"dayAndTime".equals("0") || !"dayAndTime".equals(null)) {
					holder.time.setText("@" + getDate(timestamp));
				} else {
					holder.time.setText("");
				}
				Log.v("useimage", "" + tempMap.get("userimage"));
				messageImageLoader.displayImage(tempMap.get("userimage"),
						holder.user_image);

				// Rows without an item image hide the product image; the type branches below may
				// change its visibility again.
				if (tempMap.get("item_url_main_350") == null) {
					holder.product_img.setVisibility(View.GONE);

				} else {
					messageImageLoader.displayImage(
							tempMap.get("item_url_main_350"), holder.product_img);
					holder.product_img.setVisibility(View.VISIBLE);
				}

				// The label is trimmed, so " is Following " matches "is Following"; all labels are
				// compared case-insensitively, and the wording is taken from
				// FragmentChangeActivity.prefer with "" when a key is missing.
				String filter = tempMap.get("type").trim();
				Log.v("filter", "" + filter);

				holder.time.setVisibility(View.VISIBLE);
				if (filter.equalsIgnoreCase("is Following")) {
					holder.user_name.setText(tempMap.get("username") + " "
							+ FragmentChangeActivity.prefer.getString("isfollowingyou", ""));
					holder.comment.setVisibility(View.GONE);
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Posted")) {
					holder.user_name.setText("Seller " + tempMap.get("username")
							+ " " + FragmentChangeActivity.prefer.getString("postednews", "") + " "
							+ "\"" + tempMap.get("seller_message") + "\"");
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Item added")) {
					holder.user_name.setText(tempMap.get("username") + " "
							+ FragmentChangeActivity.prefer.getString("addeditem", ""));
					holder.comment.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Favourited this")) {
					holder.user_name.setText(tempMap.get("username") + " "
							+ FragmentChangeActivity.prefer.getString("fantacy'd", ""));
					holder.comment.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Admin")) {
					// The admin_type picks the text and whether the product image shows; any other
					// admin_type keeps the name text set earlier in this call.
					if (tempMap.get("admin_type").equalsIgnoreCase(
							"productapprove")) {

						holder.user_name.setText(FragmentChangeActivity.prefer.getString("productapproved", ""));
						holder.product_img.setVisibility(View.VISIBLE);

					} else if (tempMap.get("admin_type").equalsIgnoreCase(
							"sellerapprove")) {
						holder.user_name.setText(FragmentChangeActivity.prefer.getString("sellerapproved", ""));
						holder.product_img.setVisibility(View.GONE);
					} else if (tempMap.get("admin_type").equalsIgnoreCase(
							"news")) {
						holder.user_name.setText("Admin "+
              FragmentChangeActivity.prefer.getString("postednews", "") + " " + "\""
								+ tempMap.get("message") + "\"");
						holder.product_img.setVisibility(View.GONE);
					}
					holder.comment.setVisibility(View.GONE);
					holder.time.setVisibility(View.VISIBLE);
				} else if (filter.equalsIgnoreCase("Order Status")) {
					// Order status text arrives as HTML, so markup is stripped and the name line
					// may wrap to hold the whole message.
					holder.user_name.setText(stripHtml(tempMap
							.get("ordermessage")));
					holder.user_name.setSingleLine(false);
					holder.comment.setVisibility(View.GONE);
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Credit")) {

					holder.user_name.setText(tempMap.get("message"));
					holder.user_name.setSingleLine(false);
					holder.comment.setVisibility(View.GONE);
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Invite")) {

					holder.user_name.setText(tempMap.get("message"));
					holder.user_name.setSingleLine(false);
					holder.comment.setVisibility(View.GONE);
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Chat Message")) {

					holder.user_name.setText(tempMap.get("username") + " "
							+ FragmentChangeActivity.prefer.getString("sentquery", "") + " "
							+ tempMap.get("title"));

				} else if (filter.equalsIgnoreCase("Dispute")) {
					holder.user_name.setText(tempMap.get("username") + " "
							+ tempMap.get("disputemessage"));
					holder.comment.setVisibility(View.GONE);
					Log.v("dispute2", "" + tempMap.get("disputemessage"));
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Order Message")) {

					holder.user_name.setText("Buyer "+tempMap.get("username") + " "
							+ FragmentChangeActivity.prefer.getString("sentmsg", "") + " "
							+ "\"" + tempMap.get("ordermessage") + "\"");
					holder.comment.setVisibility(View.GONE);
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Review")) {

					holder.user_name.setText(tempMap.get("username") + " "
							+ "wrote a review " + "for you");
					holder.comment.setText(tempMap.get("review"));
					holder.comment.setVisibility(View.VISIBLE);
					holder.product_img.setVisibility(View.GONE);

				} else if (filter.equalsIgnoreCase("Group Gift")) {

					holder.user_name.setText(stripHtml(tempMap
							.get("gift_message")));
					holder.product_img.setVisibility(View.GONE);
					holder.comment.setVisibility(View.GONE);

				}

				// Tapping the product image starts approvedItem for the row's itemId when flag is
				// 1, so a second tap does nothing until that task finishes; rows without an itemId
				// ignore the tap.
				holder.product_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v("onclick", "onclick");
						if (dataNotifi.size() > 0) {
							String itemid = dataNotifi.get(position).get(
									"itemId");
							if (itemid != null && !itemid.equals(null)
									&& !itemid.equals("") && flag == 1) {
								Log.v("enabled", "enabled");
								new approvedItem().execute(itemid);
								flag = 0;
							}
						}

					}
				});

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Takes the page index as its one argument and runs parsing off the UI thread; any exception
	 * is printed and logged, and onPostExecute still runs.
	 */
	class GetNotifications extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... page) {
			try {
				parsing(page[0]);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("error", " " + e.toString());
			}
			return null;
		}

		/**
		 * Picks the loading indicator: a pull-to-refresh keeps the list visible and relies on the
		 * swipe indicator, a list with rows shows the footer spinner, and an empty list is hidden
		 * behind the full-screen progress wheel.
		 */
		@Override
		protected void onPreExecute() {
			loadmore = false;
			nullLay.setVisibility(View.INVISIBLE);
			if (pulldown) {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				if (Messagepageitems.size() > 0) {
					bottomLoading.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					bottomLoading.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * After a pull-to-refresh the adapter is rebound from the tempItems snapshot to the
		 * refilled Messagepageitems. Spinners are hidden, the swipe indicator stops, and the
		 * empty-state view shows only if no rows exist; loadmore is set after the try block, so
		 * paging resumes even if something here throws.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (pulldown) {
					setAdapter();
					pulldown = false;
				}
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				bottomLoading.setVisibility(View.GONE);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						newadapter.notifyDataSetChanged();
					}
				});

				swipeLayout.setRefreshing(false);
				if (Messagepageitems.size() == 0) {
					nullLay.setVisibility(View.VISIBLE);
				} else
					nullLay.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				Log.d("doIndb", " " + e.toString());
			}

			loadmore = true;

		}
	}

	/**
	 * Runs only when no fetch is in flight (loadmore); otherwise the swipe indicator is stopped at
	 * once. The current rows are copied into tempItems and shown, the shared list is cleared, and
	 * paging restarts from page 0.
	 */
	@Override
	public void onRefresh() {
		try {
			if (loadmore) {
				tempItems.clear();
				tempItems.addAll(Messagepageitems);
				newadapter = new AdapterForHdpi(getActivity(), tempItems);
				listView.setAdapter(newadapter);

				pulldown = true;
				Messagepageitems.clear();

				// Resetting the count and page lets onScroll detect the first page of the new load
				// as it did at start-up.
				previousTotal = 0;
				currentPage = 0;
				new GetNotifications().execute(0);
			} else {
				swipeLayout.setRefreshing(false);

			}
		} catch (Exception e) {
			Log.d("doInBackground", " " + e.toString());
		}
	}

	/**
	 * Fetches the full details of one item by itemId (with the current user id) and parses them
	 * with ItemsParsing in "home" mode into HomePageItems. The dialog is built when the task
	 * object is created, so an attached activity is needed at that moment.
	 */
	class approvedItem extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected String doInBackground(String... params) {
			try {
				// Cleared first so a failed request leaves the list empty, which onPostExecute
				// reports as awaiting approval.
				HomePageItems.clear();
				String urlAddr = "http://shop.example/api/home?itemId=" + params[0]
						+ "&favuserid=" + GetSet.getUserId();
				GetData getdata = new GetData();
				String json = getdata.getJSONFromUrl(urlAddr.trim());
				ItemsParsing parse = new ItemsParsing("home", getActivity());
				HomePageItems.addAll(parse.parsing(json));
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// A non-cancelable, indeterminate dialog blocks further taps on the screen while the
			// item loads.
			dialog.setMessage(FragmentChangeActivity.prefer.getString("loading", "")
					+ "...");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(true);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				// An empty result shows the "Waiting for admin approval" alert; otherwise
				// DetailActivity opens with the parsed list at position 0. flag returns to 1 in
				// both cases so another product tap is accepted.
				if (HomePageItems.size() == 0) {
					FantacyApplication.dialog(getActivity(), "Alert",
							"Waiting for admin approval");
					flag = 1;
				} else {
					Intent i = new Intent(getActivity(), DetailActivity.class);
					i.putExtra("data", HomePageItems);
					i.putExtra("position", 0);
					i.putExtra("from", "message");
					startActivity(i);
					flag = 1;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}
	}

	/**
	 * FragmentChangeListener callback; its only action is filterAction, which hides
	 * FragmentChangeActivity.location_btn while this screen is shown.
	 */
	@Override
	public void onCentered() {
		filterAction();
	}

	private void filterAction() {
		FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
	}
}
