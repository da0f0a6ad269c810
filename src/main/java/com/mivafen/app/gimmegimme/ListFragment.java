/*
 * Loads a user's lists twenty at a time and shows them two per row in a ListView that has a header
 * placeholder and a loading footer. onActivityCreated reads the position and user id from the
 * arguments, sizes the thumbnails and calls loadData, which binds AdapterList to ListPageItems and
 * starts GetList for page 0; callGetList starts later pages. GetList runs parsingList off the UI
 * thread, which posts each parsed list onto ListPageItems on the UI thread; onPostExecute then
 * refreshes the adapter and shows the empty view when nothing arrived. The loadmore flag is
 * cleared while a task runs and set again when it ends.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.header_viewpager.ListViewFragment;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab that shows a user's lists, 20 per page. Each page keeps its own user, views and
 * data, which its tasks and adapter share.
 */
public class ListFragment extends ListViewFragment {

	/**
	 * Shared by reference with AdapterList and filled on the UI thread by parsingList;
	 * onActivityCreated replaces it with a new list just before loadData, so loadData always takes
	 * its fetching branch from there.
	 */
	public ArrayList<HashMap<String, String>> ListPageItems = new ArrayList<HashMap<String, String>>();
	public View footer;
	/**
	 * Static, so every instance shares the one ImageLoader it is set to in onActivityCreated.
	 */
	public static ImageLoader profileLoader;
	public LinearLayout nullLay;
	public TextView nullText;
	public AdapterList adapter = null;
	public Context context;
	public RelativeLayout bottomLoading, top;
	public ProgressWheel progress;
	public String userId;
	int screenHeight, screenWeight, screenWidth;

	/**
	 * The user id travels in the arguments, so each page (and one restored by the system) loads
	 * its own user's lists.
	 */
	public static Fragment newInstance(int position, String userrId) {
		ListFragment fragment = new ListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("userId", userrId);
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile_page_layout, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TAG = ListFragment.class.getSimpleName();
		// Reads back the values newInstance stored in the arguments.
		mPosition = getArguments().getInt("position");
		userId = getArguments().getString("userId");
		ListPageItems = new ArrayList<HashMap<String, String>>();
		profileLoader = ImageLoader.getInstance();
		context = getActivity();
		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		nullText = (TextView) getView().findViewById(R.id.homenulltext);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);

		mListView = (ListView) getView().findViewById(R.id.listView);
		LayoutInflater layoutInflater = getActivity()
				.getLayoutInflater();
		// Inflated with mListView as parent for its layout parameters but not attached, so
		// addFooterView can take it.
		footer = layoutInflater.inflate(R.layout.footer_loader, mListView, false);
		mListView.addFooterView(footer);

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		View placeHolderView = inflater.inflate(R.layout.header_placeholder,
				mListView, false);
		// The header sits above the rows; getView still receives adapter positions starting at 0,
		// because the ListView maps positions past its headers.
		mListView.addHeaderView(placeHolderView);

		bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);

		nullLay.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		bottomLoading.setVisibility(View.GONE);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Both thumbnail sides are 49% of the display width, so two square images fit in a row;
		// e.g. a 1080 px display gives 1080*49/100 = 529 px each.
		screenHeight = display.getWidth() * 49 / 100;
		screenWeight = display.getWidth() * 49 / 100;
		screenWidth = display.getWidth() - 20;

		loadData();
		setListViewOnScrollListener();
	}

	/**
	 * Page numbers travel as strings because GetList takes String parameters; doInBackground
	 * parses them back.
	 */
	public void callGetList(Integer page) {
		Log.v("calling", "calling");
		new GetList().execute(Integer.toString(page));

	}

	private void loadData() {
		Log.v("onloaddata", "loaddata");
		// With items already loaded only the adapter is rebuilt and no request is made.
		if (ListPageItems.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			setAdapter();
		} else {
			if (FantacyApplication.isNetworkAvailable(getActivity())) {
				try {
					new GetList().execute("0");

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
			}

			// The adapter is bound whether or not a fetch started, so the list always has an
			// adapter over ListPageItems.
			setAdapter();
		}
	}

	private void setAdapter() {

		try {
			adapter = new AdapterList(getActivity(), ListPageItems);
			mListView.setAdapter(adapter);
			// execute has already run onPreExecute by this point, so when loadData just started
			// GetList this leaves the flag true while page 0 is still loading.
			loadmore = true;
		} catch (Exception e) {
		}

	}

	class GetList extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			loadmore = false;
			nullLay.setVisibility(View.GONE);
			// A later page shows only the footer spinner; the first page shows the full progress
			// wheel.
			if (ListPageItems.size() > 0) {
				bottomLoading.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			} else {
				bottomLoading.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Any exception from parsingList, including ones its own JSONException catch does
				// not take, ends here and keeps the lists already added.
				parsingList(Integer.parseInt(params[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				nullLay.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				bottomLoading.setVisibility(View.GONE);

				((Activity) context).runOnUiThread(new Runnable() {

					public void run() {
						adapter.notifyDataSetChanged();

					}
				});
				if (ListPageItems.size() == 0) {
					progress.setVisibility(View.GONE);
					// The empty-state text comes from the preference key "nolists", or an empty
					// string when that key is absent.
					nullText.setText(FragmentChangeActivity.prefer.getString("nolists", ""));
					nullLay.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			loadmore = true;
		}
	}

	private void parsingList(Integer page) {
		String urlAddr="https://marketplace.example/api/getprofilelist";
		urlAddr = urlAddr + "?userId=" + userId;
		// Page n reads twenty lists from offset n*20; e.g. page 2 gives offset=40&limit=20.
		urlAddr = urlAddr + "&offset=" + (page * 20) + "&limit=20";
		JSONParser jParser = new JSONParser();

		Log.v("urlAddr", urlAddr + "");
		JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

		try {
			// A "true" status leads to parsing result.list; an "error" status opens
			// FantacyApplication.disabledialog; any other status adds nothing.
			String response = DefensiveClass.optString(json, "status");

			if (response.equalsIgnoreCase("true")) {

				JSONObject result = json.optJSONObject("result");

				if (result != null) {

					JSONArray items = result.optJSONArray("list");

					if (items != null) {

						for (int i = 0; i < items.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();
							String imageUrl = null;

							JSONObject temp = items.getJSONObject(i);
							String id = DefensiveClass.optString(temp, "listId");
							String item_listname = DefensiveClass.optString(temp, "listName");

							JSONArray listitems = temp.optJSONArray("listItem");

							// "child" holds the item count before duplicate images are dropped. A
							// list without a listItem array throws here, and GetList's catch ends
							// the page at that point.
							map.put("child", Integer.toString(listitems.length()));

							// Lists with no items are not added at all.
							if (listitems.length() > 0) {

								for (int j = 0; j < listitems.length(); j++) {
									JSONObject ListItemTemp = listitems.getJSONObject(j);
									imageUrl = DefensiveClass.optString(ListItemTemp, "imageUrl");

									// A URL already stored under an earlier key is skipped, so
									// keys can have gaps: images A, A, B give child0 = A and
									// child2 = B. Rows display child0.
									if (!map.containsValue(imageUrl)) {
										map.put("child" + j, imageUrl);
									}

								}
								map.put("listId", id);
								map.put("listName", item_listname);
								// imageUrl ends as the last item's URL, duplicates included.
								map.put("imageUrl", imageUrl);
								final HashMap<String, String> finalMap = map;
								((Activity) context).runOnUiThread(new Runnable() {

									public void run() {
										ListPageItems.add(finalMap);
									}
								});
							}

						}

					}
				}

			} else {
				if (response.equalsIgnoreCase("error")) {
					FantacyApplication.disabledialog(getActivity());
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a JSON array of size entries into maps of name, qty and price, dropping entries whose
	 * qty string is "0"; on any exception it returns what was collected so far. E.g. [{qty 0},
	 * {qty 2, name M, price 5}] yields only the M entry.
	 */
	private ArrayList<HashMap<String, String>> getSize(String json) {

		ArrayList<HashMap<String, String>> sizelist = new ArrayList<HashMap<String, String>>();

		try {
			JSONArray size = new JSONArray(json);

			for (int x = 0; x < size.length(); x++) {

				JSONObject sizeTemp = size.getJSONObject(x);

				HashMap<String, String> sizeMap = new HashMap<String, String>();

				String qty = DefensiveClass.optInt(sizeTemp, "qty");
				if (!qty.equals("0")) {
					String name = DefensiveClass.optString(sizeTemp, "name");
					String price = DefensiveClass.optInt(sizeTemp, "price");

					sizeMap.put("name", name);
					sizeMap.put("qty", qty);
					sizeMap.put("price", price);

					sizelist.add(sizeMap);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sizelist;
	}

	/**
	 * Adapter over the same list as ListPageItems; each even position draws that list and the next
	 * one side by side.
	 */
	public class AdapterList extends BaseAdapter {

		private Context mContext;

		ArrayList<HashMap<String, String>> Items;
		/**
		 * One holder field reused by every getView call; each call sets it from the row being
		 * drawn.
		 */
		ViewHolder holder = null;

		public AdapterList(Context ctx) {

			mContext = ctx;
		}

		public AdapterList(Context ctx, ArrayList<HashMap<String, String>> data) {

			mContext = ctx;
			Items = data;

		}

		public int getCount() {
			return Items.size();
		}

		/**
		 * Returns null; rows read Items directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.listlayout, parent, false);
				holder = new ViewHolder();

				holder.firstLayout = (LinearLayout) convertView.findViewById(R.id.firstLay);
				holder.secondLayout = (LinearLayout) convertView.findViewById(R.id.secondLay);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.titleText = (TextView) convertView.findViewById(R.id.titletext);
				holder.viewtext = (TextView) convertView.findViewById(R.id.view);
				holder.viewText = (TextView) convertView.findViewById(R.id.viewtext);

				// Both images take the square size computed in onActivityCreated.
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(screenWeight, screenHeight));
				holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWeight, screenHeight));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Label text comes from the "view" preference key.
				holder.viewtext.setText(FragmentChangeActivity.prefer.getString("view", ""));
				holder.viewText.setText(FragmentChangeActivity.prefer.getString("view", ""));

				// Each even row shows two lists side by side; odd rows stay empty
				switch (position % 2) {
					case 0:

						holder.firstLayout.setVisibility(View.VISIBLE);
						holder.title.setText(Items.get(position).get("listName"));
						profileLoader.displayImage(Items.get(position).get("child0"), holder.image);

						// Opens ListDetailpage with the "id" and "name" extras it reads in
						// onCreate; position is final, so the listener keeps this row's index.
						holder.firstLayout.setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View view) {

								HashMap<String, String> listMap = Items.get(position);

								String listId = listMap.get("listId");
								String listname = listMap.get("listName");
								Intent i = new Intent(getActivity(), ListDetailpage.class);
								i.putExtra("id", listId);
								i.putExtra("name", listname);
								startActivity(i);

							}
						});
						try {

							// For the last list of an odd count, e.g. five lists at position 4,
							// get(5) throws IndexOutOfBoundsException and the catch hides the
							// second half.
							if (Items.get(position + 1) != null) {
								holder.secondLayout.setVisibility(View.VISIBLE);
								holder.titleText.setText(Items.get(position + 1).get("listName"));
								profileLoader.displayImage(Items.get(position + 1).get("child0"), holder.imageView);
								holder.secondLayout.setOnClickListener(new android.view.View.OnClickListener() {
									public void onClick(View view) {

										HashMap<String, String> listMap = Items.get(position + 1);

										String listId = listMap.get("listId");
										String listname = listMap.get("listName");
										Intent i = new Intent(getActivity(), ListDetailpage.class);
										i.putExtra("id", listId);
										i.putExtra("name", listname);
										startActivity(i);

									}
								});
							}

						} catch (Exception e) {
							holder.secondLayout.setVisibility(View.GONE);
						}
						break;
					case 1:
						holder.firstLayout.setVisibility(View.GONE);
						holder.secondLayout.setVisibility(View.GONE);

						break;
					case 2:

						break;
				}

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
		 * Holds a row's views after one lookup, stored in the row's tag so recycled rows skip
		 * findViewById.
		 */
		private class ViewHolder {

			ImageView image, imageView;
			TextView title, titleText, viewtext, viewText;
			LinearLayout secondLayout, firstLayout;
		}
	}

}
