/*
 * Lists the stores followed by the user whose id comes in the fragment arguments, ten per page,
 * and lets the logged-in user follow or unfollow each one. GetFollowerDetail fetches a page of
 * store rows in the background and posts each row onto followingdatas on the main thread. When a
 * user is logged in, it first gathers that user's followed store ids into followids through
 * getFollowingid. AdapterForHdpis reads both lists to draw each row and to pick its follow or
 * unfollow icon. FollowResults and UnFollowResults call the server, then add or drop the id in
 * followids and refresh the adapter.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

@SuppressLint("ResourceAsColor")
public class FollowingStore extends ListViewFragment {

    

    /**
     * Store rows, each a map keyed storeId, userId, storeName, merchantName, profileImage and
     * status. Rows are appended only on the main thread, and the list is handed to the adapter by
     * reference, so new rows show after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> followingdatas = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> tempMap;
    /**
     * Store ids the logged-in user follows. A row whose storeId is here gets the unfollow icon,
     * and its button unfollows. getFollowingid fills it ten ids per request, and the follow tasks
     * edit it.
     */
    public List<String> followids = new ArrayList<String>();
    public Context context;
    public static ImageView userimage;
    Button statususer;
    View footer;
    /**
     * Id of the user whose followed stores are listed, taken from the arguments and used in the
     * list request URL.
     */
    String userrId;
    /**
     * Logged-in user's id, read from GetSet when the view is set up.
     */
    String userId;
    String from;

    public RelativeLayout bottomLoading;
    public LinearLayout nullLay;
    public TextView nullText;
    /**
     * Static so the adapter's getView can reach it. It is assigned in onActivityCreated before the
     * adapter is attached.
     */
    public static ImageLoader profileLoader;
    public AdapterForHdpis hdpiAdapterprofile;
    public ProgressWheel progress;
    

    /**
     * Puts the tab position and the id of the user whose stores to list into the arguments Bundle.
     * onActivityCreated reads both back under the same keys, so the keys must stay in step.
     */
    public static Fragment newInstance(int position, String id) {
      FollowingStore f = new FollowingStore();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("userId", id);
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
       View v = inflater.inflate(R.layout.profile_page_layout, container, false);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TAG =FollowingStore.class.getSimpleName();
        mPosition = getArguments().getInt("position");
        userrId = getArguments().getString("userId");
        profileLoader = ImageLoader.getInstance();

        context = getActivity();
        // Starts with fresh lists and page 0 each time the activity is created, so a recreated
        // fragment reloads from the first page rather than keeping old rows.
        followingdatas = new ArrayList<HashMap<String, String>>();
        followids = new ArrayList<String>();
        currentPage = 0;
        userId = GetSet.getUserId();

        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        mListView = (ListView) getView().findViewById(R.id.listView);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        // The footer holds the bottom spinner shown while later pages load. The footer and the
        // header placeholder are both added before setAdapter, which older ListView versions
        // require.
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        mListView.addFooterView(footer);

        LayoutInflater inflater = getActivity().getLayoutInflater();
		// ListView shifts adapter positions past the header, so getView still indexes
		// followingdatas from 0.
		View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
		mListView.addHeaderView(placeHolderView);

        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        bottomLoading.setVisibility(View.INVISIBLE);

        try {
            if (followingdatas.size() > 0) {
                setAdapter();
            } else {
                // The task runs asynchronously, so setAdapter runs first and the empty adapter is
                // in place before the task's onPostExecute calls notifyDataSetChanged on it.
                // Starting the task does not fill the list at this point.
                new GetFollowerDetail().execute(0);
                setAdapter();
            }
        } catch (Exception e) {
            Log.v("bug", " " + e.toString());
        }

        setListViewOnScrollListener();
        
    }

    /**
     * Loads the given list page; page 3, for example, requests offset 30. Each call starts a new
     * GetFollowerDetail, whose onPreExecute clears loadmore until that page arrives.
     */
    public void callGetStore(Integer page){
        Log.v("calling","calling");
        new GetFollowerDetail().execute(page);
    }

    /**
     * Wraps followingdatas itself, so rows appended later appear once the adapter is notified. Any
     * failure here is swallowed and leaves the list without an adapter.
     */
    private void setAdapter() {
        try {

            hdpiAdapterprofile = new AdapterForHdpis(getActivity()
                    .getApplicationContext(), followingdatas);
            mListView.setAdapter(hdpiAdapterprofile);
        } catch (Exception e) {
        }
    }

    // Collects one page (ten) of the ids of the stores the logged-in user follows
    private void getFollowingid(Integer params) {
        // Runs on the GetFollowerDetail background thread. The offset is page times ten, so page 2
        // asks for ids 20 to 29. A failed request, a status other than true, or a missing result
        // leaves followids as it was, and any exception is only printed.
        try {

            String urlAddr = "http://shop-api.example/api/userfollowstoreid?userId="
                    + GetSet.getUserId()+"&offset="+(params*10);
            JSONParser parser = new JSONParser();
                JSONObject json = parser.getJSONFromUrl(urlAddr.trim());
            String status = DefensiveClass.optString(json, "status");
            if (status.equalsIgnoreCase("true")) {
                JSONObject following_object = json.optJSONObject("result");
                if (following_object != null) {
                    JSONArray following_array = following_object
                            .optJSONArray("following");
                    if (following_array != null) {
                        for (int k = 0; k < following_array.length(); k++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject value = following_array.getJSONObject(k);
                            String followid = DefensiveClass.optString(value,
                                    "storeId");
                            map.put("followid", followid);
                            followids.add(followid);
                        }
                    }
                }
                Log.v("followids", "" + followids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the follow request in the background; followids changes only if the server reports
     * success.
     */
    public void follow(String followid) {
        new FollowResults().execute(followid);
    }

    /**
     * Starts the unfollow request in the background; the id leaves followids only on a true
     * status.
     */
    public void unfollow(String followid) {

        new UnFollowResults().execute(followid);
    }

    /**
     * Draws one row per entry of the list it was given, reading the store fields and the outer
     * followids to set each row's follow button.
     */
    public  class AdapterForHdpis extends BaseAdapter {

        private Context mContext;
        ViewHolder holder = null;
        ArrayList<HashMap<String, String>> followAry;
        String followuserid = null;

        public AdapterForHdpis(Context context,
                ArrayList<HashMap<String, String>> followAry) {

            mContext = context;
            this.followAry = followAry;

        }

        public int getCount() {

            return followAry.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through its ViewHolder tag, so every field, visibility and listener
         * is set again on each call. The listeners capture position and look up the store in
         * followAry when clicked.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.followinginflate, parent, false);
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

            HashMap<String, String> tempMap = followAry.get(position);
            followuserid = null;

            // The merchant name goes in the username view with a By prefix; the store name goes in
            // fullname.
            holder.username.setText("By " + tempMap.get("merchantName"));

            holder.fullname.setText(tempMap.get("storeName"));
            // Reset to VISIBLE first because a recycled view may have hidden the button for an
            // earlier row.
            holder.userstatus.setVisibility(View.VISIBLE);
            followuserid = tempMap.get("userId");
            // A store whose owner userId equals the logged-in user belongs to that user, so its
            // follow button is hidden.
            if (followuserid.equals(GetSet.getUserId())) {

                holder.userstatus.setVisibility(View.GONE);

            }
            String uid = tempMap.get("storeId");
            // The icon follows the current followids. After a follow task succeeds,
            // notifyDataSetChanged redraws the row with the other icon.
            if (followids.contains(uid)) {
                holder.userstatus.setImageResource(R.drawable.unfollow);
            } else {

                 holder.userstatus.setImageResource(R.drawable.follow);
            }
            holder.userstatus.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                	// Logged-out users get the login prompt instead of a request. When logged in,
                	// the membership check picks unfollow or follow for this row's store.
                	if (GetSet.isLogged()) {
                    Log.v("status clicked", "");

                    if (followids.contains(followAry.get(position).get(
                            "storeId"))) {

                        unfollow(followAry.get(position).get("storeId"));

                    } else {

                        follow(followAry.get(position).get("storeId"));

                    }
                	} else {
	                	FantacyApplication.showMsgToLogin(getActivity());
	                }

                }
            });
            holder.username.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the store page with the storeId extra; the image listener below does
					// the same.
					Intent i=new Intent(getActivity(),StoreActivity.class);
                    i.putExtra("storeId", followAry.get(position).get("storeId"));
                    startActivity(i);
					
				}
			});
            holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i=new Intent(getActivity(),StoreActivity.class);
                    i.putExtra("storeId", followAry.get(position).get("storeId"));
                    startActivity(i);
					
				}
			});

            // Hands the profileImage URL to the shared ImageLoader, which fills holder.image.
            profileLoader.displayImage(tempMap.get("profileImage"), holder.image);

            return convertView;
        }

        /**
         * Holds the row's views in the convertView tag so recycled rows skip findViewById.
         */
        private class ViewHolder {

            ImageView image;
            TextView username, fullname;
            ImageButton userstatus;
        }

    }

    /**
     * Sends a follow request for one store id. On a true status it records the id in followids and
     * redraws the list.
     */
    class FollowResults extends AsyncTask<String, Void, String> {
        /**
         * Kept by doInBackground so onPostExecute knows which id to add.
         */
        String followid;

        @Override
        protected String doInBackground(String... param) {
            followid = param[0];
            JSONObject json = null;
            String addr = "http://shop-api.example/api/followstore";
            // With no logged-in user id, the query string is left off and the bare endpoint is
            // requested.
            if (GetSet.getUserId() != null) {
                addr = addr + "?userId=" + GetSet.getUserId() + "&storeId=" + followid;

            }
            String result = null;
            try {
                JSONParser jParser = new JSONParser();
                json = jParser.getJSONFromUrl(addr.trim());
                // A failed request leaves result null. onPostExecute's catch blocks absorb the
                // parse failure, so followids stays unchanged.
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                JSONObject json = new JSONObject(result);

                String status = json.getString("status");

                if (status.equalsIgnoreCase("true")) {
                    // Appends the id; a row shows as followed while followids holds its store id.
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

    /**
     * Mirror of FollowResults: on a true status it drops the store id from followids and redraws.
     */
    class UnFollowResults extends AsyncTask<String, Void, String> {
        /**
         * Kept by doInBackground so onPostExecute knows which id to remove.
         */
        String followid;

        @Override
        protected String doInBackground(String... param) {
            followid = param[0];
            JSONObject json = null;
            String addr = "http://shop-api.example/api/unfollowstore";
            if (GetSet.getUserId() != null) {
                addr = addr + "?userId=" + GetSet.getUserId() + "&storeId=" + followid;

            }
            String result = null;
            try {
                JSONParser jParser = new JSONParser();
                json = jParser.getJSONFromUrl(addr.trim());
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                JSONObject json = new JSONObject(result);

                String status = json.getString("status");

                if (status.equalsIgnoreCase("true")) {
                    // List.remove(Object) drops only the first matching entry, so an id held twice
                    // still counts as followed.
                    followids.remove(followid);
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

    /**
     * Loads one page of the listed user's followed stores; the Integer argument is the page
     * number.
     */
    class GetFollowerDetail extends AsyncTask<Integer, Void, Void> {
        /**
         * Base request; the listed user's id and the offset are appended for each request.
         */
        String url = "http://shop-api.example/api/userfollowstore?userId=";

        @Override
        protected Void doInBackground(Integer... params) {

        	// Ids are loaded first so that icons are right when rows appear. The loop asks for
        	// page p while followids holds exactly p*10 ids. Starting empty, 10 ids returned leads
        	// to page 1; 4 more give 14, not 20, and the loop stops. If followids is already
        	// non-empty at p = 0, the check fails and no id request is made.
        	if (GetSet.isLogged()) {
	            // every page of the ids, not just this list page's: the stores listed here can be on any of them
	            for (int p = 0; followids.size() == p * 10; p++)
	                getFollowingid(p);
            }
            int page = params[0];

            JSONParser parser = new JSONParser();

            JSONObject json;
            // Uses userrId, the listed user, rather than the logged-in one; page 1 gives offset
            // 10.
            String urlAddr = url + userrId+"&offset="+(page*10);
            Log.v("urlAddr", " " + urlAddr);

            json = parser.getJSONFromUrl(urlAddr.trim());
            try {

                String status = DefensiveClass.optString(json, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject following_object = json.optJSONObject("result");
                    if (following_object != null) {
                        JSONArray following_array = following_object
                                .optJSONArray("following");
                        if (following_array != null) {
                            for (int k = 0; k < following_array.length(); k++) {
                                // Final so the Runnable below can add it on the main thread, where
                                // the adapter reads followingdatas. These Runnables are posted
                                // before doInBackground returns, so they are queued ahead of
                                // onPostExecute.
                                final HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject value = following_array
                                        .getJSONObject(k);

                                final String followingid = DefensiveClass
                                        .optString(value, "storeId");
                                String followinguserid = DefensiveClass
                                        .optString(value, "userId");
                                final String followingfullname = DefensiveClass
                                        .optString(value, "storeName");
                                final String followingusername = DefensiveClass
                                        .optString(value, "merchantName");
                                final String followingimage = DefensiveClass
                                        .optString(value, "profileImage");
                                String followingstatus = DefensiveClass
                                        .optString(value, "status");

                                // These keys are the ones getView reads, so both sides must use
                                // the same names.
                                map.put("storeId",followingid);
                                map.put("userId",followinguserid);
                                map.put("storeName",followingfullname);
                                map.put("merchantName",followingusername);
                                map.put("profileImage",followingimage);
                                map.put("status",followingstatus);

                                ((Activity) context).runOnUiThread(
                                        new Runnable() {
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
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loadmore stays false while this page loads and is set back in onPostExecute.
            loadmore = false;
            nullLay.setVisibility(View.INVISIBLE);
            // With rows already shown, the footer spinner is used; on an empty list, the central
            // progress wheel is shown instead.
            if (followingdatas.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadmore = true;
            // Both spinners are hidden, whichever one was shown.
            bottomLoading.setVisibility(View.GONE);
            progress.setVisibility(View.INVISIBLE);
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    hdpiAdapterprofile.notifyDataSetChanged();
                }
            });

            // If no rows exist after the load, the empty layout is shown with the text stored
            // under nostores in FragmentChangeActivity.prefer.
            if (followingdatas.size() == 0) {

                nullText.setText(FragmentChangeActivity.prefer.getString("nostores", ""));
                nullLay.setVisibility(View.VISIBLE);
            } else {

                nullLay.setVisibility(View.INVISIBLE);
            }
        }

    }

}
