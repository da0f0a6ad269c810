/*
 * Shows a paged feed of activity entries in a list, with pull-to-refresh, load-more on scroll, a
 * status post with an optional photo, and a path to an item's detail screen. onActivityCreated
 * binds the views and calls loadData, which either reuses the static Messagepageitems list or
 * starts GetNotifications. That task's background step calls parsing, which fetches a page of 20
 * entries, flattens each JSON entry into a string map chosen by its type, and appends it on the UI
 * thread. AdapterForHdpi then draws each map according to its "type" text. onScroll and onRefresh
 * drive further fetches through the currentPage, loading and loadmore fields. The row list, scroll
 * state and views sit in static fields, so a recreated fragment sees what the previous instance
 * left.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.mivafen.app.utils.JSONParser;
import com.mivafen.app.utils.PostData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own scroll and refresh listener, and receives onCentered through
 * FragmentChangeListener to take over the post-status controls held by NotificationFragment.
 */
public class LiveFeeds extends Fragment implements
		FragmentChangeListener, View.OnClickListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Hosting activity, set in onActivityCreated. The adapter, the status task and parsing use it,
	 * and parsing casts it to Activity to post work to the UI thread.
	 */
	public static Context context;
	/**
	 * Current list adapter, replaced by setAdapter and onRefresh. Rows appended by parsing are
	 * announced through whichever instance is current.
	 */
	public static AdapterForHdpi newadapter;
	public static ImageLoader messageImageLoader;
	/**
	 * Shared wait dialog, built at the end of onActivityCreated. SendProducts shows it, and both
	 * SendProducts and GetNotifications dismiss it.
	 */
	public static ProgressDialog dialog;
	public static LinearLayout nullLay;
	public static TextView nullText;
	public static RelativeLayout mainLayout;
	/**
	 * Status string of the last page parsed. A value of "true" lets rows be read, and "error"
	 * opens the disabled dialog.
	 */
	public static String response;
	/**
	 * Scroll position saved in onStop and restored by loadData when cached rows are shown again.
	 */
	static Parcelable state;
	public static ListView listView;
	public static ProgressWheel progress;

	public static SwipeRefreshLayout swipeLayout;
	ImageButton cancelid;
	public static RelativeLayout bottomLoading;
	/**
	 * Row count, footer included, at the last page boundary seen by onScroll.
	 */
	private int previousTotal = 0;
	/**
	 * Rows left below the visible ones when the next page is requested. Zero means the request
	 * waits until the last row is in view.
	 */
	private int visibleThreshold = 0;
	/**
	 * Target width for scaled feed images: display width less 20 px, so a 1080 px display gives
	 * 1060.
	 */
	private int screenWidth = 0;
	View footer;
	/**
	 * Static so it outlives this fragment instance. A non-empty list on re-creation skips the
	 * network call in loadData.
	 */
	public static ArrayList<HashMap<String, String>> Messagepageitems = new ArrayList<HashMap<String, String>>();
	/**
	 * Detail results filled by approvedItem and handed to DetailActivity as the "data" extra.
	 */
	public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Index of the page to fetch next. parsing turns it into an offset of currentPage * 20.
	 */
	static int currentPage;
	/**
	 * True once an adapter is bound and no fetch is pending. It gates both onScroll paging and
	 * onRefresh.
	 */
	private boolean loadmore = false;
	/**
	 * Marks a fetch started by pull-to-refresh, so that its onPostExecute rebinds the adapter to
	 * the refilled list.
	 */
	private boolean pulldown = false;
	/**
	 * Copy of the rows shown while a refresh reloads the shared list.
	 */
	ArrayList<HashMap<String, String>> tempItems = new ArrayList<HashMap<String, String>>();
	/**
	 * True while onScroll waits for the row count to grow past previousTotal before counting a new
	 * page.
	 */
	private boolean loading = true;
	/**
	 * Last userId read by parsing, copied into each row map it builds.
	 */
	public static String noti_user_id = null;
	public static String notifiid = null;
	public static String notif_itemid = null;
	/**
	 * Text being posted. It is read by SendProducts on its background thread after the edit box
	 * has been cleared.
	 */
	String postMessage = "";
	/**
	 * Time of the last accepted Post tap, in elapsedRealtime milliseconds.
	 */
	private long mLastClickTime = 0;
	/**
	 * Camera output file; the captured photo is written here when the camera option is chosen.
	 */
	public static File f;
	/**
	 * A value of 1 lets an image tap start approvedItem. The tap sets it to 0, and the task's
	 * onPostExecute sets it back to 1.
	 */
	static int flag = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		View v = inflater.inflate(R.layout.notification, container, false);
		return v;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		messageImageLoader = ImageLoader.getInstance();
		
		setHasOptionsMenu(false);

		// The preference file and its editor go into ConstantValues static fields, so other
		// classes share the same instances.
		ConstantValues.pref = this.getActivity().getSharedPreferences(
				"fantacyid", Context.MODE_PRIVATE);
		ConstantValues.editor = ConstantValues.pref.edit();

		context = this.getActivity();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Feed images are scaled to this width in getView, keeping their aspect ratio.
		screenWidth = display.getWidth() - 20;
		int imgHeight = (display.getWidth() * 29) / 100;

		mainLayout = (RelativeLayout) getView().findViewById(R.id.main);
		progress = (ProgressWheel) getView().findViewById(
				R.id.progress);
		nullText = (TextView) getView().findViewById(R.id.notenulltxt);
		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipeLayout);
		listView = (ListView) getView().findViewById(
				R.id.notify_list);
		listView.setSmoothScrollbarEnabled(true);
		listView.setOnScrollListener(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.swipecolor);

		// The footer spinner is added before any adapter is set, because older Android versions
		// reject addFooterView after setAdapter.
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer_loader, null);
		listView.addFooterView(footer);
		bottomLoading = (RelativeLayout) footer
				.findViewById(R.id.footerLoading);
		bottomLoading.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		nullLay.setVisibility(View.INVISIBLE);
		FantacyApplication.setupUI(this.getActivity(), mainLayout);
		// loadData may start a fetch before the dialog below exists. That works because the task's
		// onPostExecute, which dismisses the dialog, is posted to the UI thread and cannot run
		// until this method returns.
		loadLanguage();
		loadData();

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Please Wait....");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		

	}

	private void loadLanguage() {
	}

	/**
	 * With cached rows, binds them and restores the saved scroll position. Otherwise it starts
	 * fetching page 0, or shows the network dialog when offline.
	 */
	private void loadData() {
		if (Messagepageitems.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.INVISIBLE);
			bottomLoading.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			setAdapter();

			if (state != null) {

				listView.onRestoreInstanceState(state);

			}
		} else {
			if (FantacyApplication.isNetworkAvailable(this.getActivity()) == true) {
				try {

					// Page 0 requests offset 0. onPreExecute runs at once on this thread and shows
					// the centred wheel, since the list is empty.
					new GetNotifications().execute(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Log.v("no connection", "no connection");
				FantacyApplication
						.netdialog(this.getActivity(), "Network Error",
								"Please check your connection and try again");
			}
			// The adapter must be bound before parsing posts its first notifyDataSetChanged. When
			// offline, this still binds an empty list.
			setAdapter();
		}
	}

	/**
	 * Binds a new adapter over the shared list itself, not a copy, so rows appended to
	 * Messagepageitems appear after a notify. It also sets loadmore, which enables paging.
	 */
	private void setAdapter() {
		try {
			newadapter = new AdapterForHdpi(context, Messagepageitems);
			listView.setAdapter(newadapter);
			listView.setDivider(null);
			listView.setScrollingCacheEnabled(false);
			loadmore = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Called when this page becomes the visible one, so the shared post controls act on this
	 * fragment.
	 */
	@Override
	public void onCentered() {
		filterAction();
	}

	/**
	 * The buttons are static fields of FragmentChangeActivity and NotificationFragment.
	 * setOnClickListener replaces any listener another screen gave them.
	 */
	private void filterAction() {

		FragmentChangeActivity.location_btn.setVisibility(View.VISIBLE);
		FragmentChangeActivity.location_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggles the post panel, and hides the keyboard when the panel closes.
						if (NotificationFragment.postStatusLay.getVisibility() == View.VISIBLE) {
							NotificationFragment.postStatusLay
									.setVisibility(View.GONE);
							FantacyApplication.hideSoftKeyboard((Activity) context);
						} else {
							NotificationFragment.postStatusLay
									.setVisibility(View.VISIBLE);

						}

					}
				});
		// Cancel discards the draft: the text, the picked image and the pending upload name. It
		// then hides the keyboard and the panel.
		NotificationFragment.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NotificationFragment.statusEdit.clearFocus();
				NotificationFragment.statusEdit.setText("");
				postMessage = "";
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						NotificationFragment.cancel.getWindowToken(), 0);
				NotificationFragment.uploadedImage.setImageResource(0);
				FragmentChangeActivity.uploadedimgname = null;
				NotificationFragment.uploadedImage.setVisibility(View.GONE);
				NotificationFragment.postStatusLay.setVisibility(View.GONE);

			}
		});

		NotificationFragment.post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("POstClicked", "PostClicked");
				// ignore repeated taps within one second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
		    		 
		    	     return;
		    	 }	    	 
		    	 // Recorded only for accepted taps. Taps at 5000 ms and 5600 ms leave the second
		    	 // one ignored, while a third at 6100 ms goes through.
		    	 mLastClickTime = SystemClock.elapsedRealtime();

				postMessage = NotificationFragment.statusEdit.getText()
						.toString();

				// Rejects a post that has neither an uploaded image nor non-blank text; "   "
				// trims to length 0.
				if (FragmentChangeActivity.uploadedimgname == null
						&& postMessage.trim().length() == 0) {

					FantacyApplication.dialog(context,
							FragmentChangeActivity.prefer.getString("alert", ""),
							FragmentChangeActivity.prefer.getString(
									"uploadphotostatus", ""));

				}
				else {
					// Post stays disabled until SendProducts finishes. postMessage already holds
					// the text, so clearing the edit box next does not change what is sent.
					NotificationFragment.post.setEnabled(false);
					new SendProducts().execute();
					NotificationFragment.statusEdit.setText("");
					NotificationFragment.uploadedImage.setImageResource(0);
					NotificationFragment.postStatusLay.setVisibility(View.GONE);

				}
			}
		});
		NotificationFragment.chooseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectImage();

			}
		});
	}

	/**
	 * Runs on the GetNotifications background thread. Page 2, for example, requests
	 * offset=40&limit=20, with the user id added when one is set.
	 */
	private void parsing(int page) {

		String urlAddr = "http://shop.example/api/pushnotifications/livefeeds";
		urlAddr = urlAddr + "?offset=" + (page * 20) + "&limit=20";
		if (GetSet.getUserId() != null) {
			urlAddr = urlAddr + "&userId=" + GetSet.getUserId();
		}

		Log.v("url", urlAddr + "");

		JSONParser jParser = new JSONParser();
		JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

		try {

			String key = null;
			String additem = "additem";
			String Sellernotification_type = "Sellernews";
			String Comment = "Comment";
			String Favorite = "Favorite";
			String Follow = "Follow";
			response = DefensiveClass.optString(json, "status");
			if (response.equalsIgnoreCase("true")) {
				JSONObject jsonObj = json.optJSONObject("result");
				if (jsonObj != null) {
					JSONArray jsonArray = jsonObj
							.optJSONArray("notifications");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {

							// Every map gets the same sixteen keys. Fields a type does not read
							// stay null, except height and width, which default to "0".
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject temp = jsonArray.getJSONObject(i);
							String item_type = "";
							String username = null;
							String userimage = null, seller_msg = null, day_time = null, title = null, comment_msg = null, item_img = null, itemId = null;
							String height = "0";
							String width = "0";
							String statusimg = null, status_msg = null;
							String notify_message = null, key_type = "Admin";

							// The type picks which JSON fields are read. item_type becomes the
							// row's "type" value, which the adapter matches to choose the layout,
							// for example "Item added" or " is Following ".
							String type = DefensiveClass.optString(temp, "type");
							if (type.equals(Sellernotification_type)) {
								key = Sellernotification_type;
								item_type = "Posted";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								username = DefensiveClass.optString(temp, "username");
								seller_msg = DefensiveClass.optString(temp, "seller_message");
								day_time = DefensiveClass.optString(temp, "dayAndTime");
								userimage = DefensiveClass.optString(temp, "userimage");

							} else if (type.equals(additem)) {
								key = additem;
								item_type = "Item added";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								itemId = DefensiveClass.optString(temp, "itemId");
								username = DefensiveClass.optString(temp, "username");
								title = DefensiveClass.optString(temp, "title");
								day_time = DefensiveClass.optString(temp, "dayAndTime");
								userimage = DefensiveClass.optString(temp, "userimage");
								item_img = DefensiveClass.optString(temp, "item_url_main_350");
								height = DefensiveClass.optString(temp, "height");
								width = DefensiveClass.optString(temp, "width");

							} else if (type.equals(Favorite)) {
								key = Favorite;
								item_type = "Favourited this";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								itemId = DefensiveClass.optString(temp, "itemId");
								username = DefensiveClass.optString(temp, "username");
								title = DefensiveClass.optString(temp, "title");
								day_time = DefensiveClass.optString(temp, "dayAndTime");
								userimage = DefensiveClass.optString(temp, "userimage");
								item_img = DefensiveClass.optString(temp, "item_url_main_350");
								height = DefensiveClass.optString(temp, "height");
								width = DefensiveClass.optString(temp, "width");

							} else if (type.equals(Comment)) {
								key = Comment;
								item_type = "Commented on";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								itemId = DefensiveClass.optString(temp, "itemId");
								username = DefensiveClass.optString(temp, "username");
								title = DefensiveClass.optString(temp, "title");
								day_time = DefensiveClass.optString(temp, "dayAndTime");
								userimage = DefensiveClass.optString(temp, "userimage");
								item_img = DefensiveClass.optString(temp, "item_url_main_350");
								comment_msg = DefensiveClass.optString(temp, "comments");
								height = DefensiveClass.optString(temp, "height");
								width = DefensiveClass.optString(temp, "width");

							} else if (type.equals(Follow)) {
								key = Follow;
								// The padding spaces are removed by the adapter's trim before it
								// compares with "is Following".
								item_type = " is Following ";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								username = DefensiveClass.optString(temp, "username");
								day_time = DefensiveClass.optString(temp, "dayAndTime");
								userimage = DefensiveClass.optString(temp, "userimage");

							} else if (type.equals(key_type)) {

								key = "Admin";
								item_type = "Admin";
								itemId = DefensiveClass.optString(temp, "itemId");
								title = DefensiveClass.optString(temp, "title");
								item_img = DefensiveClass.optString(temp, "item_url_main_350");
								userimage = DefensiveClass.optString(temp, "userimage");
								height = DefensiveClass.optString(temp, "height");
								width = DefensiveClass.optString(temp, "width");
								JSONArray JArray = temp.optJSONArray("notifymessage");
								if (JArray != null) {
									for (int j = 0; j < JArray.length(); j++) {
										notify_message = JArray.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}
							} else if (type.equals("Status")){
								key  =  "Status";
								item_type = "Status";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								username = DefensiveClass.optString(temp, "username");
								status_msg = DefensiveClass.optString(temp, "message");
								statusimg = DefensiveClass.optString(temp, "statusimage");
								day_time = DefensiveClass.optString(temp, "dayAndTime");
								userimage = DefensiveClass.optString(temp, "userimage");
								height = DefensiveClass.optString(temp, "height");
								width = DefensiveClass.optString(temp, "width");
								JSONArray JArray = temp.optJSONArray("notifymessage");
								if (JArray != null) {
									for (int k = 0; k < JArray.length(); k++) {
										notify_message = JArray.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}
								
								
							} else if (type.equals("Order Status")){
								key  =  "Order Status";
								item_type = "Order Status";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								username = DefensiveClass.optString(temp, "username");
								userimage = DefensiveClass.optString(temp, "userimage");
								JSONArray JArray = temp.optJSONArray("notifymessage");
								if (JArray != null) {
									for (int k = 0; k < JArray.length(); k++) {
										notify_message = JArray.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}
								
								
							}else if(type.equals("Credit")){
								key  =  "Credit";
								item_type = "Credit";
								status_msg = DefensiveClass.optString(temp, "message");
								userimage = DefensiveClass.optString(temp, "userimage");
								JSONArray JArray = temp.optJSONArray("notifymessage");
								if (JArray != null) {
									for (int k = 0; k < JArray.length(); k++) {
										notify_message = JArray.getString(0);
									}
									Log.v("notify_message", "notify_message"
											+ notify_message);
								}
								
							}else if(type.equals("Mentioned")){
								key  =  "Mentioned";
								item_type = "Mentioned";
								noti_user_id = DefensiveClass.optString(temp, "userId");
								itemId = DefensiveClass.optString(temp, "itemId");
								username = DefensiveClass.optString(temp, "username");
								userimage = DefensiveClass.optString(temp, "userimage");
								comment_msg = DefensiveClass.optString(temp, "comments");
								title = DefensiveClass.optString(temp, "title");
								item_img = DefensiveClass.optString(temp, "item_url_main_350");
								day_time = DefensiveClass.optString(temp, "dayAndTime");
								height = DefensiveClass.optString(temp, "height");
								width = DefensiveClass.optString(temp, "width");
								
							}
							// Null values are stored too. The adapter depends on get returning
							// null for them, for example to hide the comment line.
							map.put("key", key);
							map.put("type", item_type);
							map.put("userId", noti_user_id);
							map.put("itemId", itemId);
							map.put("username", username);
							map.put("title", title);
							map.put("dayAndTime", day_time);
							map.put("userimage", userimage);
							map.put("item_url_main_350", item_img);
							map.put("comments", comment_msg);
							map.put("seller_message", seller_msg);
							map.put("notifymessage", notify_message);
							map.put("message", status_msg);
							map.put("statusimage", statusimg);
							map.put("height", height);
							map.put("width", width);
							// The list change and the notify are posted to the UI thread, because
							// the ListView reads the backing list there and views may only be
							// touched from that thread.
							final HashMap<String, String> finalMap = map;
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
				FantacyApplication.disabledialog(getActivity());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Html.fromHtml parses the markup and toString drops the styling, so "<b>hi</b>" becomes "hi".
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * Formats epoch milliseconds in the device locale's default date-time style. It returns "xx"
	 * if formatting throws.
	 */
	private String getDate(long timeStamp) {

		String time = "xx";
		try {
			DateFormat sdf = DateFormat.getDateTimeInstance();
			Date netDate = (new Date(timeStamp));
			return time = sdf.format(netDate);

		} catch (Exception ex) {
			return time;
		}
	}

	/**
	 * Saves the list's scroll position into the static state before stopping, so loadData can
	 * restore it on re-creation.
	 */
	@Override
	public void onStop() {
		state = listView.onSaveInstanceState();

		super.onStop();

	}

	/**
	 * The option labels come from preferences, and the tapped option is identified by comparing
	 * its text with the same preferences. If two labels are equal, the earlier branch wins.
	 */
	@SuppressLint("InlinedApi")
	private void selectImage() {
		final CharSequence[] options = {
				FragmentChangeActivity.prefer.getString("takephoto", ""),
				FragmentChangeActivity.prefer.getString("choosegallery", ""),
				FragmentChangeActivity.prefer.getString("cancel", "") };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Activity activity = (Activity) context;
		builder.setTitle(FragmentChangeActivity.prefer.getString("addphoto", "")
				+ "!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals(FragmentChangeActivity.prefer
						.getString("takephoto", ""))) {

					try {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// The camera writes the full image to temp.jpg on external storage. The
						// hosting activity receives the result with request code 3, and a gallery
						// pick with code 4.
						f = new File(Environment.getExternalStorageDirectory(),
								"temp.jpg");
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(f));

						// Marks a return from the camera, so GetNotifications does not show the
						// full-screen wheel on an empty list.
						NotificationFragment.restore = true;
						activity.startActivityForResult(intent, 3);

					} catch (ActivityNotFoundException anfe) {
						String errorMessage = "Whoops - your device doesn't support capturing images!";
						Toast toast = Toast.makeText(getActivity(),
								errorMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
				} else if (options[item].equals(FragmentChangeActivity.prefer
						.getString("choosegallery", ""))) {
					Intent pickPhoto = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					activity.startActivityForResult(pickPhoto, 4);

				} else if (options[item].equals(FragmentChangeActivity.prefer
						.getString("cancel", ""))) {
					// This is the dialog passed to the click callback, not the static field of the
					// same name.
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Posts the user id, the uploaded image name and the message as form pairs, then reports
	 * success or failure and re-enables Post.
	 */
	class SendProducts extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			Log.v("restoree", NotificationFragment.restore + "");

			// When the activity holds no image name, the one kept by NotificationFragment is sent
			// instead.
			if (FragmentChangeActivity.uploadedimgname == null) {
				FragmentChangeActivity.uploadedimgname = NotificationFragment.uploadedimgname;
			}
			Log.v("uploadedimgname", FragmentChangeActivity.uploadedimgname
					+ "");

			Log.v("notify image", NotificationFragment.uploadedimgname + "");

			String url = "http://shop.example/api/poststatus";
			List<NameValuePair> nameValuePairs;

			nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));

			nameValuePairs.add(new BasicNameValuePair("image",
					FragmentChangeActivity.uploadedimgname));

			nameValuePairs.add(new BasicNameValuePair("postmessage",
					postMessage));

			Log.v("nameValuePairs", nameValuePairs + "");

			PostData mPost = new PostData();

			String result = mPost.getJSONFromUrl(url, nameValuePairs);

			return (result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				// A missing or unreadable reply throws here. The catch below re-enables Post so
				// the user can try again.
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				// Success clears the image name in both places, so the next post starts without an
				// image.
				if (status.equalsIgnoreCase("true")) {

					FantacyApplication.dialog(LiveFeeds.context, "Success",
							"Your status posted succesfully");
					NotificationFragment.statusEdit.setText("");
					NotificationFragment.uploadedImage
							.setVisibility(View.GONE);
					FragmentChangeActivity.uploadedimgname = null;
					NotificationFragment.uploadedimgname = "";
					NotificationFragment.post.setEnabled(true);

					

				} else {
					// Failure drops the pending image name, so a retry sends
					// NotificationFragment's name instead, through the fallback in doInBackground.
					FragmentChangeActivity.uploadedimgname = null;
					NotificationFragment.post.setEnabled(true);
					FantacyApplication.dialog(LiveFeeds.context,
							FragmentChangeActivity.prefer.getString("alert", ""),
							FragmentChangeActivity.prefer.getString("problemoccured",
									""));

				}
			} catch (Exception e) {
				NotificationFragment.post.setEnabled(true);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fetches one page, given by its argument, through parsing. The UI callbacks switch between
	 * the wheel, the footer spinner and the empty message.
	 */
	class GetNotifications extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... page) {
			try {

				// Failures are only logged, so onPostExecute still runs and clears the spinners.
				parsing(page[0]);

			} catch (Exception e) {
				e.printStackTrace();

				Log.v("error", " " + e.toString());
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			nullLay.setVisibility(View.INVISIBLE);
			loadmore = false;
			if (pulldown == true) {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				nullLay.setVisibility(View.INVISIBLE);
			} else if (Messagepageitems.size() > 0) {
				bottomLoading.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				bottomLoading.setVisibility(View.GONE);
				if (NotificationFragment.restore != true) {
					progress.setVisibility(View.VISIBLE);
				}
				listView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Allows paging and refresh again now that this fetch is done.
			loadmore = true;
			dialog.dismiss();
			try {

				// After a refresh, binds the adapter back to the refilled shared list in place of
				// the tempItems copy.
				if (pulldown == true) {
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
				// No rows after the fetch shows the "noposts" text.
				if (Messagepageitems.size() == 0) {
					nullText.setText(FragmentChangeActivity.prefer.getString("noposts", ""));
					nullLay.setVisibility(View.VISIBLE);

				} else {
					nullLay.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				Log.d("doIndb", " " + e.toString());
			}

		}

	}

	/**
	 * Draws rows from the list given to its constructor. getItem returns null, so rows are read
	 * only through that list.
	 */
	public class AdapterForHdpi extends BaseAdapter {
		private ArrayList<HashMap<String, String>> dataNotifi;
		private Context context;
		ViewHolder holder = null;

		public AdapterForHdpi(Context ctx,
				ArrayList<HashMap<String, String>> data) {
			this.context = ctx;
			this.dataNotifi = data;
		}

		@Override
		public int getCount() {
			return dataNotifi.size();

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

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Recycled rows reuse their cached ViewHolder. New rows are inflated once and keep
			// their holder in the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.livefeeds_items,
						parent, false);
				holder = new ViewHolder();

				holder.rlay = (RelativeLayout) convertView
						.findViewById(R.id.rlayout);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				// this ImageView will contain the pic
				holder.product_img = (ImageView) convertView
						.findViewById(R.id.product_img);

				holder.item_type = (TextView) convertView
						.findViewById(R.id.item_type);
				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				// this ImageView will contain user image
				holder.user_image = (ImageView) convertView
						.findViewById(R.id.user_image);
				// this TextView will contain comment

				holder.comment = (TextView) convertView
						.findViewById(R.id.comment);
				// this TextView will contain time
				holder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {

				HashMap<String, String> tempMap = dataNotifi.get(position);

				// For Admin, Credit and Invite rows the avatar only logs. A userId of "0" shows an
				// "Invalid User" alert, and any other id opens that user's profile.
				holder.user_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (dataNotifi.get(position).get("key")
								.equalsIgnoreCase("Admin")
								|| dataNotifi.get(position).get("key")
										.equalsIgnoreCase("Credit")
								|| dataNotifi.get(position).get("key")
										.equalsIgnoreCase("Invite")) {

							Log.v("onclick", "onclick");

						} else if (dataNotifi.get(position).get("userId")
								.equals("0")) {
						
							FantacyApplication.dialog(getActivity(), FragmentChangeActivity.prefer.getString("alert", ""), "Invalid User");
							

						} else {

							Intent i = new Intent(getActivity(),
									OtherProfileActivity.class);
							i.putExtra("from", "home");
							i.putExtra("userId", dataNotifi.get(position).get(
									"userId"));
							startActivity(i);
						}
					}
				});
				// dayAndTime holds seconds and Date needs milliseconds, so "1500000000" becomes
				// 1500000000000. A non-numeric value jumps to the outer catch, which returns the
				// row as bound so far.
				long timestamp = 0;
				String time = tempMap.get("dayAndTime");
				if (time != null) {
					timestamp = Long.parseLong(time);
					timestamp = timestamp * 1000;
				}

				holder.user_name.setText(tempMap.get("username"));

				holder.item_type.setText(tempMap.get("type"));

				if ("seller_message".equals("")
						|| "seller_message".equals(null)) {
					holder.comment.setVisibility(View.GONE);
				} else {
					holder.comment.setText(tempMap.get("seller_message"));
					holder.comment.setVisibility(View.VISIBLE);
				}

				if ("title".equals("") || "title".equals(null)) {
					holder.item_title.setVisibility(View.GONE);

				} else {
					holder.item_title.setText(tempMap.get("title"));
					holder.item_title.setVisibility(View.VISIBLE);
				}
				// When a comment exists, the row reads "commented on". Mention markup is cut at
				// "'>" and "</a>", so "@<a href='u'>bob</a> hi" shows "@bob", a tab, then " hi".
				if ("comments".equals("") || "comments".equals(null)) {
					holder.comment.setVisibility(View.INVISIBLE);
				} else {
					String msg = tempMap.get("comments");
					if (msg != null) {
						holder.comment.setVisibility(View.VISIBLE);
						holder.item_type.setText(" "
								+ FragmentChangeActivity.prefer.getString("commentedon", "")
								+ " ");
						if (msg.contains("@<a")) {
							String parts[] = msg.split("'>");
							String part1 = parts[0];
							String part2 = parts[1];
							String[] newparts = part2.split("</a>");
							String part3 = newparts[0];
							String part4 = newparts[1];
							holder.comment.setText("@" + part3 + "\t" + part4);

						} else {
							holder.item_type.setText(" "
									+ FragmentChangeActivity.prefer.getString("commentedon", "") + " ");
							holder.comment.setText(stripHtml(tempMap.get(
									"comments").trim()));
						}
					} else {
						holder.comment.setVisibility(View.INVISIBLE);
					}
				}

				if ("dayAndTime".equals("") || "dayAndTime".equals(null)) {

					holder.time.setText("");
				} else {
					holder.time.setText("@" + getDate(timestamp));
				}

				messageImageLoader.displayImage(tempMap.get("userimage"),
						holder.user_image);

				// The image is scaled to screenWidth keeping its aspect ratio: 350x500 at width
				// 1060 gives a ratio of about 3.03 and a height of 1514. The URL kept in the tag
				// stops a recycled row from reloading the same image.
				if (tempMap.get("item_url_main_350") == null
						|| tempMap.get("item_url_main_350").equals("")) {
					holder.product_img.setVisibility(View.GONE);
				} else {
					try {
						int originalWidth = Integer
								.parseInt(tempMap.get("width"));
						int originalHeight = Integer.parseInt(tempMap
								.get("height"));

						float ratio = (float) screenWidth / originalWidth;
						int newHeight = Math.round(originalHeight * ratio);

						holder.product_img.getLayoutParams().height = newHeight;

						if (holder.product_img.getTag() == null
								|| !holder.product_img.getTag().equals(
										tempMap.get("item_url_main_350"))) {

							ImageAware imageAware = new ImageViewAware(
									holder.product_img, false);
							messageImageLoader.displayImage(
									tempMap.get("item_url_main_350"),
									imageAware);
							holder.product_img.setTag(tempMap
									.get("item_url_main_350"));
						}

						holder.product_img.setVisibility(View.VISIBLE);
					} catch (NumberFormatException e) {
						holder.product_img.setVisibility(View.VISIBLE);
						messageImageLoader.displayImage(
								tempMap.get("item_url_main_350"),
								holder.product_img);
					}
				}

				// Trimmed, so " is Following " matches. The per-type branches run last, so their
				// text and visibility win over the settings made above.
				final String filter1 = tempMap.get("type").trim();
				Log.v("filter", "" + filter1);

				if (filter1.equalsIgnoreCase("is Following")) {

					holder.item_type.setText(" "
							+ FragmentChangeActivity.prefer.getString("isfollowingyou", ""));
					holder.item_title.setVisibility(View.GONE);
					holder.comment.setVisibility(View.GONE);
					holder.product_img.setVisibility(View.GONE);

				} else if (filter1.equalsIgnoreCase(" posted ")) {
					holder.comment.setVisibility(View.GONE);

					holder.product_img.setVisibility(View.GONE);
				} else if (filter1.equalsIgnoreCase("Item added")) {

					holder.item_type.setText(" "
							+ FragmentChangeActivity.prefer.getString("addeditem", "") + " ");
					holder.comment.setVisibility(View.VISIBLE);
					holder.comment.setText(tempMap.get("title"));
				} else if (filter1.equalsIgnoreCase("Favourited this")) {

					holder.item_type.setText(" " + FragmentChangeActivity.unlike + " this ");
					holder.comment.setVisibility(View.INVISIBLE);
				} else if (filter1.equalsIgnoreCase("Admin")) {

					holder.item_type.setText("Admin: "
							+ tempMap.get("notifymessage"));

					holder.item_title.setVisibility(View.GONE);
					holder.comment.setVisibility(View.GONE);
				} else if (filter1.equalsIgnoreCase("Status")) {

					holder.item_type.setText("posted a status");
					holder.item_title.setVisibility(View.GONE);

					// Status rows hide the comment line when the message is empty, and the image
					// when statusimage is empty. Otherwise they scale the status image the same
					// way as item images.
					if (tempMap.get("message").equals("")) {
						holder.comment.setVisibility(View.GONE);
					} else {
						holder.comment.setVisibility(View.VISIBLE);
						holder.comment.setText(stripHtml(tempMap.get("message"))
								.trim());
					}

					Log.v("image", " " + tempMap.get("statusimage"));
					if (tempMap.get("statusimage").equals("")) {
						holder.product_img.setVisibility(View.GONE);
					} else {
						try {
							int originalWidth = Integer.parseInt(tempMap
									.get("width"));
							int originalHeight = Integer.parseInt(tempMap
									.get("height"));

							float ratio = (float) screenWidth / originalWidth;
							int newHeight = Math.round(originalHeight * ratio);

							holder.product_img.getLayoutParams().height = newHeight;

							if (holder.product_img.getTag() == null
									|| !holder.product_img.getTag().equals(
											tempMap.get("statusimage"))) {

								ImageAware imageAware = new ImageViewAware(
										holder.product_img, false);
								messageImageLoader.displayImage(
										tempMap.get("statusimage"), imageAware);
								holder.product_img.setTag(tempMap
										.get("statusimage"));
							}

							holder.product_img.setVisibility(View.VISIBLE);
						} catch (NumberFormatException e) {
							holder.product_img.setVisibility(View.VISIBLE);
							messageImageLoader.displayImage(
									tempMap.get("statusimage"),
									holder.product_img);
						} catch (Exception e) {
							holder.product_img.setVisibility(View.VISIBLE);
							messageImageLoader.displayImage(
									tempMap.get("statusimage"),
									holder.product_img);
						}
					}
				} else if (filter1.equalsIgnoreCase("Credit")) {
					// Credit rows show only the message text, with the title, comment and image
					// hidden.
					holder.item_type.setText(tempMap.get("message"));
					holder.item_title.setVisibility(View.GONE);
					holder.comment.setVisibility(View.GONE);

					holder.product_img.setVisibility(View.GONE);
				} else if (filter1.equals("Order Status")) {
					holder.item_type.setText(tempMap.get("notifymessage"));
					holder.comment.setVisibility(View.GONE);
					holder.item_title.setVisibility(View.GONE);
					holder.product_img.setVisibility(View.GONE);
				} else if (filter1.equals("Sellernews")) {
					holder.comment.setVisibility(View.VISIBLE);

				} else if (filter1.equals("Mentioned")) {
					Log.v("imageurl",
							"" + tempMap.get("item_url_main_350") + "");

					// Mentioned rows combine the "mentionedyou" text with the item title, and show
					// the comment with its HTML removed.
					holder.item_type.setText(" "
							+ FragmentChangeActivity.prefer.getString("mentionedyou", "")
							+ " " + tempMap.get("title"));

					holder.comment.setText(stripHtml(tempMap.get("comments")));

					if (tempMap.get("item_url_main_350") == null
							|| tempMap.get("item_url_main_350").equals("")) {
						holder.product_img.setVisibility(View.GONE);
					} else {
						try {
							int originalWidth = Integer.parseInt(tempMap
									.get("width"));
							int originalHeight = Integer.parseInt(tempMap
									.get("height"));

							float ratio = (float) screenWidth / originalWidth;
							int newHeight = Math.round(originalHeight * ratio);

							holder.product_img.getLayoutParams().height = newHeight;

							if (holder.product_img.getTag() == null
									|| !holder.product_img.getTag().equals(
											tempMap.get("item_url_main_350"))) {

								ImageAware imageAware = new ImageViewAware(
										holder.product_img, false);
								messageImageLoader.displayImage(
										tempMap.get("item_url_main_350"),
										imageAware);
								holder.product_img.setTag(tempMap
										.get("item_url_main_350"));
								Log.v("heeloo", "hellooo");
							}

							holder.product_img.setVisibility(View.VISIBLE);
							Log.v("heeloo", "hiiii");
						} catch (NumberFormatException e) {
							holder.product_img.setVisibility(View.VISIBLE);
							messageImageLoader.displayImage(
									tempMap.get("item_url_main_350"),
									holder.product_img);
							holder.product_img.setVisibility(View.VISIBLE);
						}
					}

				}

				// A tap on the image opens the item's detail through approvedItem. flag blocks
				// further taps until that task finishes. Status rows remove the listener instead
				// of opening anything.
				holder.product_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Log.v("onclick", "onclick");

						if (dataNotifi.size() > 0) {

							String itemid = dataNotifi.get(position).get(
									"itemId");
							if (filter1.equalsIgnoreCase("Status")) {
								holder.product_img.setOnClickListener(null);
							} else {

								if (flag == 1) {

									Log.v("enabled", "enabled");
									new approvedItem().execute(itemid);

									flag = 0;
								}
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

		/**
		 * Caches the row's subviews, so getView skips findViewById on recycled rows.
		 */
		private class ViewHolder {
			TextView user_name;
			ImageView product_img;
			ImageView user_image;
			TextView comment;
			RelativeLayout rlay;

			TextView time;
			TextView item_type, item_title;
			ImageButton cancelid;
		}

	}

	/**
	 * Counts a page once the row count grows past previousTotal, for example from 21 to 41, which
	 * increments currentPage and clears loading. When the rows reach the bottom, as with 41 total,
	 * 6 visible and the first at 35 (41-6 <= 35), it requests that page and sets loading again.
	 */
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loadmore) {
			if (loading) {
				Log.v("uploading", "uploading");
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;

				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {

				// Page 0 is fetched by loadData and onRefresh, so paging never requests it again.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	/**
	 * Binds an adapter over a copy of the current rows, so the list stays filled while the shared
	 * list is cleared and page 0 is fetched again. While another fetch is running, only the
	 * refresh spinner is stopped.
	 */
	@Override
	public void onRefresh() {
		try {
			if (loadmore == true) {
				tempItems.clear();
				tempItems.addAll(Messagepageitems);
				newadapter = new AdapterForHdpi(getActivity(), tempItems);

				listView.setAdapter(newadapter);
				pulldown = true;
				nullLay.setVisibility(View.INVISIBLE);
				Messagepageitems.clear();

				// Resets the paging counters, so onScroll counts pages again from the first one.
				currentPage = 0;

				previousTotal = 0;

				new GetNotifications().execute(0);
			} else {
				swipeLayout.setRefreshing(false);
			}

		} catch (Exception e) {
			Log.d("doInBackground", " " + e.toString());
		}

	}

	/**
	 * Loads one item by id for the current user through ItemsParsing in "home" mode. An empty
	 * result shows the "waitingforapproval" alert, and otherwise DetailActivity opens at position
	 * 0.
	 */
	class approvedItem extends AsyncTask<String, Void, String> {

		/**
		 * This task's own loading dialog, which hides the shared static dialog inside the task.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected String doInBackground(String... params) {

			try {
				// Cleared first, so a failed fetch leaves the list empty and onPostExecute shows
				// the alert instead of stale data.
				HomePageItems.clear();

				String urlAddr = "http://shop.example/api/home?itemId=" + params[0]
						+ "&favuserid=" + GetSet.getUserId();

				Log.v("urlAddr", urlAddr);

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

			dialog.setMessage(FragmentChangeActivity.prefer.getString("loading", "") + "...");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(true);

			dialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			try {
				if (HomePageItems.size() == 0) {
					FantacyApplication.dialog(getActivity(), FragmentChangeActivity.prefer.getString("alert", ""),
							FragmentChangeActivity.prefer.getString("waitingforapproval", ""));
					flag = 1;
				} else {
					Intent i = new Intent(getActivity(), DetailActivity.class);

					// An ArrayList of HashMaps is Serializable, so it travels in the intent as a
					// Serializable extra.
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

}
