/*
 * Shows a paged list of the users a given profile follows, with a follow or unfollow button on
 * each row. onActivityCreated reads the position and profile id from the arguments, builds the
 * list with a header placeholder and a footer loader, binds the adapter, and starts
 * GetFollowerDetail for page 0. That task first fills followids from the followingid endpoint for
 * the signed-in user when needed, then fetches one page of the profile's followings and appends
 * the rows to followingdatas on the main thread. AdapterForHdpis draws rows from followingdatas
 * and picks each button image from followids. FollowResults and UnFollowResults change followids
 * only after the server reports status true, then refresh the adapter.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.header_viewpager.ListViewFragment;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class FollowingActivity extends ListViewFragment {

	public ProgressWheel progress;
	public Context context;
	View footer;
	public TextView nullText;
	public LinearLayout nullLay;

	// One map per row, with the keys userId, username, firstName, profileImage and status. The
	// adapter holds this same list object, so rows added here appear after notifyDataSetChanged.
	public ArrayList<HashMap<String, String>> followingdatas = new ArrayList<HashMap<String, String>>();
	// User ids returned by the followingid endpoint for the signed-in user; a row shows the
	// unfollow image when its userId is in this list.
	public List<String> followids=new ArrayList<String>();
	public AdapterForHdpis hdpiAdapterprofile;
	String from;
	HashMap<String, String> tempMap;
	Button statususer;
	// Static, so every instance shares the loader that was last set in onActivityCreated; the
	// adapter uses it for profile images.
	public static ImageLoader profileLoader;
	public RelativeLayout bottomLoading;

	// userId holds the signed-in user's id, while userrId holds the profile id passed through
	// newInstance; the two can differ.
	String userId, userid = null;
	String userrId;

	// Stores the position and the profile id in the arguments bundle, which onActivityCreated
	// reads back; a fragment created without this factory has no arguments, and reading them would
	// throw.
	public static Fragment newInstance(int position, String userId) {
		FollowingActivity f = new FollowingActivity();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putString("userId", userId);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile_page_layout, container,
				false);

		return v;

	}

	/**
	 * Called when the Activity is created.
	 */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TAG = FollowingActivity.class.getSimpleName();

		mPosition = getArguments().getInt("position");
		userrId = getArguments().getString("userId");
		profileLoader = ImageLoader.getInstance();
		// Both lists start empty on each call, so the rows and followed ids are always fetched
		// again from the server.
		followingdatas = new ArrayList<HashMap<String, String>>();
		followids=new ArrayList<String>();
		context = getActivity();
		currentPage = 0;
		nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
		nullText = (TextView) getView().findViewById(R.id.homenulltext);
		progress = (ProgressWheel) getView().findViewById(R.id.progress);
		mListView = (ListView) getView().findViewById(R.id.listView);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer_loader, null);
		mListView.addFooterView(footer);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View placeHolderView = inflater.inflate(
				R.layout.header_placeholder, mListView, false);
		mListView.addHeaderView(placeHolderView);
		bottomLoading = (RelativeLayout) footer
				.findViewById(R.id.footerLoading);
		// All three load indicators start hidden; GetFollowerDetail.onPreExecute shows the one
		// that fits.
		nullLay.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
		bottomLoading.setVisibility(View.GONE);
	
		userId=GetSet.getUserId();
		loadLanguage();
		try{

			if (followingdatas.size() > 0) {
				mListView.setVisibility(View.VISIBLE);

				setAdapter();


			}

			else {
				// The task runs asynchronously, so setAdapter binds the still-empty list at once,
				// and rows appear when the task's onPostExecute notifies the adapter.
				new GetFollowerDetail().execute(0);
				setAdapter();
			}
		}
		catch(Exception e){
			Log.v("bug"," "+e.toString());
		}
		setListViewOnScrollListener();
	}

	// The integer is a page index, not an offset; GetFollowerDetail multiplies it by ten.
	public void callGetFollowing(Integer integer) {
		Log.v("calling", "calling");
		new GetFollowerDetail().execute(integer);
	}

	private void loadLanguage() {
	

	}
	// Any exception here is swallowed, which leaves hdpiAdapterprofile null and the list without
	// an adapter.
	private void setAdapter(){
		try{
			hdpiAdapterprofile = new AdapterForHdpis(getActivity()
					.getApplicationContext(), followingdatas);
			mListView.setAdapter(hdpiAdapterprofile);
		}catch(Exception e){
			
		}
	}

	// Blocking network call, made only from GetFollowerDetail.doInBackground on a worker thread.
	// It appends each userId in result.following to followids, and any parse or network exception
	// is printed, leaving the ids gathered so far.
	private void getFollowingid() {

		try {
			String urlAddr = "http://api.shop.example/api/"
					+ "followingid?userId=" + GetSet.getUserId();

			JSONParser parser = new JSONParser();

			urlAddr = urlAddr.trim();
			JSONObject result = parser.getJSONFromUrl(urlAddr);
			JSONObject value;
			String status = DefensiveClass.optString(result, "status");
			// Only a status of "true", in any letter case, is read; any other status adds nothing.
			if (status.equalsIgnoreCase("true")) {
				JSONObject followers = result.optJSONObject("result");
				if (followers != null) {
					JSONArray followersArray = followers
							.optJSONArray("following");

					if (followersArray != null) {
						for (int i = 0; i < followersArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							value = followersArray.getJSONObject(i);
							String followid = DefensiveClass.optString(
									value, "userId");
							map.put("followid", followid);
							followids.add(followid);

						}
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void follow(String followid) {
		new FollowResults().execute(followid);

	}

	public void unfollow(String followid) {
		new UnFollowResults().execute(followid);
	}

	// Asks the server to drop the follow link. doInBackground returns the reply as JSON text, or
	// null when the request or parse fails.
	class UnFollowResults extends AsyncTask<String, Void, String> {
		String followid;

		protected String doInBackground(String... str) {
			followid = str[0];
			String result = null;
			String urlAddr = "http://api.shop.example/api/"
					+ "unfollowuser";
			// With no signed-in id, the request is sent without any query string.
			if (GetSet.getUserId() != null)
				urlAddr = urlAddr + "?userId=" + GetSet.getUserId()
						+ "&followId=" + followid;
			JSONParser jParser;
			JSONObject json;

			try {
				jParser = new JSONParser();
				urlAddr = urlAddr.trim();
				json = jParser.getJSONFromUrl(urlAddr);
				result = json.toString();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String jsonresult) {
			super.onPostExecute(jsonresult);

			try {
				// A null reply makes this constructor throw, and the catch blocks only print it,
				// so followids stays unchanged.
				JSONObject json = new JSONObject(jsonresult);
				String status = json.getString("status");
				if (status.equalsIgnoreCase("true")) {
					// onPostExecute already runs on the main thread, so the posted refresh runs
					// right away and rows re-read followids.
					followids.remove(followid);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							hdpiAdapterprofile.notifyDataSetChanged();
						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	// Mirrors UnFollowResults against the followuser endpoint; on status true the id is added to
	// followids, so the row switches to the unfollow image.
	class FollowResults extends AsyncTask<String, Void, String> {
		String followid;

		protected String doInBackground(String... str) {
			followid = str[0];
			String result = null;
			String urlAddr = "http://api.shop.example/api/"
					+ "followuser";
			if (GetSet.getUserId() != null)
				urlAddr = urlAddr + "?userId=" + GetSet.getUserId()
						+ "&followId=" + followid;
			JSONParser jParser;
			JSONObject json;

			try {
				jParser = new JSONParser();
				urlAddr = urlAddr.trim();
				json = jParser.getJSONFromUrl(urlAddr);
				result = json.toString();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String jsonresult) {
			super.onPostExecute(jsonresult);

			try {
				JSONObject json = new JSONObject(jsonresult);
				String status = json.getString("status");
				if (status.equalsIgnoreCase("true")) {
					followids.add(followid);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							hdpiAdapterprofile.notifyDataSetChanged();
						}
					});
					Log.v("response", " " + json.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	// getItem returns null, so the click handlers read rows straight from followAry by position.
	public class AdapterForHdpis extends BaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> followAry;
		String followuserid = null;

		public AdapterForHdpis(Context applicationContext,
				ArrayList<HashMap<String, String>> data) {
			mContext = applicationContext;
			this.followAry = data;
		}

		@Override
		public int getCount() {
			return this.followAry.size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.followinginflate,
						parent, false);
				holder = new ViewHolder();

				holder.image = (ImageView) convertView
						.findViewById(R.id.followingimage);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.fullname = (TextView) convertView
						.findViewById(R.id.fullname);

				holder.userstatus = (ImageButton) convertView
						.findViewById(R.id.button1);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> tempMap = followAry.get(position);
			followuserid = null;
			holder.username.setText("@" + tempMap.get("username"));
			holder.fullname.setText(tempMap.get("firstName"));
			// Recycled rows may have had the button hidden for the signed-in user's own row, so
			// visibility is reset before that check.
			holder.userstatus.setVisibility(View.VISIBLE);
			followuserid = tempMap.get("userId");
			// the signed-in user's own row gets no follow button
			if (followuserid.equals(GetSet.getUserId()))
				holder.userstatus.setVisibility(View.GONE);

		
			String uid = tempMap.get("userId");

			// Example: if followids holds "42" and this row's userId is "42", the unfollow image
			// is shown; otherwise the follow image.
			if (followids.contains(uid)) {
				holder.userstatus.setImageResource(R.drawable.unfollow);

			} else {
				holder.userstatus.setImageResource(R.drawable.follow);
			}

			holder.userstatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The action is chosen at click time from followids, so it reflects any follow
					// or unfollow that finished after the row was drawn. Users who are not logged
					// in get the login prompt instead.
					if (GetSet.isLogged()) {
						Log.v("status clicked", "");
						if (followids.contains(tempMap.get("userId")))
							unfollow(followAry.get(position).get("userId"));
						else
							follow(followAry.get(position).get("userId"));

					} else {
						FantacyApplication.showMsgToLogin(getActivity());
					}

				}
			});

			// The username and the image both open OtherProfileActivity for this row's user, with
			// "from" set to "profile".
			holder.username.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							OtherProfileActivity.class);
					i.putExtra("from", "profile");
					i.putExtra("userId", followAry.get(position).get("userId"));
					startActivity(i);
				}
			});
			holder.image.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							OtherProfileActivity.class);
					i.putExtra("from", "profile");
					i.putExtra("userId", followAry.get(position).get("userId"));
					startActivity(i);
				}
			});

			profileLoader.displayImage(tempMap.get("profileImage"),
					holder.image);
			return convertView;

		}

		private class ViewHolder {
			ImageView image;
			TextView username, fullname;
			ImageButton userstatus;
		}

	}

	// Loads one page of the profile's followings; its single parameter is the page index.
	class GetFollowerDetail extends AsyncTask<Integer, Void, Void> {

		String url = "http://api.shop.example/api/" + "following?userId=";

		@Override
		protected Void doInBackground(final Integer... params) {
			
			// Followed ids are fetched only when the list is empty, so a signed-in user who
			// follows nobody has them requested again on every page.
			if(GetSet.isLogged() && followids.size()==0)
			getFollowingid();
			// Example: page 0 requests offset 0 and page 3 requests offset 30.
			int page = params[0];

			JSONParser parser = new JSONParser();

			// ten entries per page
			String urlAddr = url + userrId + "&offset=" + page * 10;

			JSONObject result;

			urlAddr = urlAddr.trim();

			result = parser.getJSONFromUrl(urlAddr);

			try {
				JSONObject value;
				String status = DefensiveClass.optString(result, "status");
				if (status.equalsIgnoreCase("true")) {
					JSONObject followers = result.optJSONObject("result");
					if (followers != null) {
						JSONArray followersArray = followers
								.optJSONArray("following");

						if (followersArray != null) {
							for (int i = 0; i < followersArray.length(); i++) {
								final HashMap<String, String> map = new HashMap<String, String>();
								value = followersArray.getJSONObject(i);
								String userid = DefensiveClass.optString(
										value, "userId");
								String userName = DefensiveClass.optString(
										value, "userName");
								String fullname = DefensiveClass.optString(
										value, "firstName");
								String profileImage = DefensiveClass.optString(
										value, "profileImage");
								String userstatus = DefensiveClass.optString(
										value, "status");
								
								
								map.put("userId", userid);
								map.put("username", userName);
								map.put("firstName", fullname);
								map.put("profileImage", profileImage);
								map.put("status", userstatus);
								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										followingdatas.add(map);
									}
								});

							}
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loadmore is false while a page is loading and set true again at the end of
			// onPostExecute.
			loadmore = false;
			nullLay.setVisibility(View.INVISIBLE);

			// Rows already shown means a later page, so only the footer spinner appears; for the
			// first page the full progress wheel shows instead.
			if (followingdatas.size() > 0)
				bottomLoading.setVisibility(View.VISIBLE);
			else
				progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			bottomLoading.setVisibility(View.GONE);
			progress.setVisibility(View.INVISIBLE);
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					hdpiAdapterprofile.notifyDataSetChanged();
				}
			});
			// With no rows, the message stored under "nofollowings" in the shared preferences is
			// shown, or an empty text if that key is absent.
			if (followingdatas.size() == 0) {

				nullText.setText(FragmentChangeActivity.prefer.getString("nofollowings", ""));
				nullLay.setVisibility(View.VISIBLE);

			}

			else
				nullLay.setVisibility(View.INVISIBLE);

			loadmore = true;

		}
	}

}
