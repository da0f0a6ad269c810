/*
 * Shows a paged list of stores that match the "query" argument, with a follow or unfollow button
 * on each row. onActivityCreated binds the shared layout and calls loadData. loadData starts a
 * background search for page 0 and attaches an adapter over the shared followingdatas list, and
 * the scroll listener asks for later pages as the end of the list comes into view. The search task
 * adds rows on the UI thread. For a logged-in user, page 0 first gathers the ids of followed
 * stores into followids. Rows read followids to pick their button image, and the follow tasks
 * change that list when the server reports success.
 */
package com.mivafen.app.gimmegimme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStores extends Fragment implements AbsListView.OnScrollListener {
    private ListView listView = null;
    /**
     * One map per store, with keys userId (the store id), status, storeName, merchantName and
     * profileImage. The adapter holds this same list, so rows added here appear after
     * notifyDataSetChanged without rebinding.
     */
    ArrayList<HashMap<String, String>> followingdatas = new ArrayList<>();
    ProgressWheel progress;
    LinearLayout nullLay;
    TextView nullText;
    ImageLoader searchLoader;
    /**
     * Set to the hosting activity in onActivityCreated. The search task casts it to Activity to
     * post row additions onto the UI thread.
     */
    public static Context context = null;
    AdapterStore adapter;
    /**
     * With a threshold of 0, the next page is requested only once the last item of the list is on
     * screen.
     */
    private int visibleThreshold = 0;
    /**
     * Item count seen when the last page arrived. onScroll treats a count above this as the sign
     * that a requested page has landed.
     */
    private int previousTotal = 0;
    private int currentPage = 0;
    /**
     * True while a requested page is still expected. It starts true so that the first growth in
     * the count only records a baseline.
     */
    private boolean loading = true;
    /**
     * Cleared while a search task runs and set again in onPostExecute. It gates both paging and
     * the follow buttons.
     */
    private boolean loadmore = false;
    View footer;
    RelativeLayout bottomLoading;
    String query;
    /**
     * Store ids the logged-in user follows. getFollowingid fills it on page 0, the follow and
     * unfollow tasks change it, and each row reads it to choose its button image.
     */
    List<String> followids = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.followers_following_common_page, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs arguments carrying "query". Without an arguments bundle this line throws before
        // any view is bound.
        query = getArguments().getString("query");

        searchLoader = ImageLoader.getInstance();
        context = getActivity();



        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        listView = (ListView) getView().findViewById(R.id.listView);
        // The footer holds the small spinner shown while later pages load. It is added before
        // setAdapter, an order that older platform versions of ListView require for footers.
        footer = getActivity().getLayoutInflater().inflate(
                R.layout.footer_loader, null);
        listView.addFooterView(footer);
        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);

        // Everything starts hidden. onPreExecute then shows either the full progress wheel or the
        // footer spinner.
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        listView.setVisibility(View.INVISIBLE);
        bottomLoading.setVisibility(View.GONE);
        listView.setOnScrollListener(this);

        loadLanguage();
        loadData();

    }

    private void loadLanguage() {
    }

    /**
     * If rows are already held (the view was rebuilt while the fragment kept its fields), it
     * rebinds them and enables paging at once. Otherwise it starts page 0 and binds the adapter
     * over the still-empty list right away. The adapter therefore exists before onPostExecute
     * calls notifyDataSetChanged.
     */
    public void loadData() {
        if (followingdatas.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            setAdapter();
            loadmore = true;
        } else {

            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    new SearchForStores().execute("0");
                } catch (Exception e) {
                    Log.d("doInBackground", " " + e.toString());
                }
            } else {
                FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
            }
            setAdapter();
        }

    }

    /**
     * Any exception, for example from a detached fragment with no activity, is swallowed and
     * leaves the previous adapter in place.
     */
    private void setAdapter() {
        try {
            adapter = new AdapterStore(getActivity().getApplicationContext(), followingdatas);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: page 0 brings 10 rows plus the footer, so totalItemCount 11 > previousTotal 0.
        // That sets loading false, previousTotal 11 and currentPage 1. Later, with 6 visible items
        // from index 5, the check 11 - 6 = 5 <= 5 + 0 asks for page 1. If a page adds no rows, the
        // count never grows and loading stays true, so no further page is requested.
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
                new SearchForStores().execute(Integer.toString(currentPage));
                loading = true;
            }
        }
    }

    /**
     * Runs on the search task's background thread. It reads followed store ids in pages of 10
     * (page "2" means offset 20) and appends each storeId to followids. Any parse or network
     * exception is printed, and the ids gathered so far are kept.
     */
    private void getFollowingid(String pageNumber) {
        try {
            int page = Integer.parseInt(pageNumber) * 10;
            String url = "http://shop.example/api/userfollowstoreid?userId=" + GetSet.getUserId() + "&offset=" + page;
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url.trim());
            // Only a "status" of true, compared without regard to case, lets the result be read.
            // Any other reply adds nothing.
            if (DefensiveClass.optString(json, "status").equalsIgnoreCase("true")) {
                JSONObject resJSONObject = json.optJSONObject("result");
                if (resJSONObject != null) {
                    JSONArray followersArray = resJSONObject.optJSONArray("following");
                    if (followersArray != null) {
                        for (int i = 0; i < followersArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject object = followersArray.getJSONObject(i);
                            String followid = DefensiveClass.optString(object, "storeId");
                            map.put("followid", followid);
                            followids.add(followid);
                        }
                        if (followersArray.length() == 10)
                            getFollowingid(Integer.toString(Integer.parseInt(pageNumber) + 1)); // a full page: more followed stores on the next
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


    class SearchForStores extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... param) {
            // Followed ids are fetched only for page 0 and before the search request. followids is
            // therefore complete before the first rows are posted to the list.
            if (GetSet.isLogged() && param[0].equals("0"))
                getFollowingid(param[0]);
            // Ten stores per page, so page 3 asks for offset 30. A logged-out user sends an empty
            // userId parameter.
            int page = Integer.parseInt(param[0]) * 10;
            String urlInString = null;
            if (GetSet.isLogged())
                urlInString = "http://shop.example/api/allstores?" + "userId=" + GetSet.getUserId() + "&store=" + query;
            else
                urlInString = "http://shop.example/api/allstores?" + "userId=" + "&store=" + query;
            urlInString = urlInString + "&offset=" + page;
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(urlInString.trim());
            // Cleared from the background thread, so button clicks and scroll paging stay off
            // until onPostExecute sets it again.
            loadmore = false;
            Log.v("findStore", "" + urlInString);

            try {
                String status = DefensiveClass.optString(json, "status");
                Log.v("status", "" + status);
                String userstatus="";
                if (status.equalsIgnoreCase("true")) {
                    JSONArray resJSONArray = json.optJSONArray("result");
                    if (resJSONArray != null) {
                        for (int i = 0; i < resJSONArray.length(); i++) {
                            // Declared final because the Runnable below captures it.
                            final HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject object = resJSONArray.getJSONObject(i);
                            String id = DefensiveClass.optString(object, "storeId");
                            String storeName = DefensiveClass.optString(object, "storeName");
                            String merchantName = DefensiveClass.optString(object, "merchantName");
                            String profileImage = DefensiveClass.optString(object, "imageName");
                             userstatus = DefensiveClass.optString(object, "status");
                            map.put("userId", id);
                            map.put("status",userstatus);
                            map.put("storeName", storeName);
                            map.put("merchantName", merchantName);
                            map.put("profileImage", profileImage);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    followingdatas.add(map);
                                }
                            });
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

        /**
         * A later page shows the footer spinner under the existing rows. The first page, with an
         * empty list, shows the full progress wheel instead.
         */
        @Override
        protected void onPreExecute() {

            loadmore = false;
            nullLay.setVisibility(View.GONE);
            if (followingdatas.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reveals the list and refreshes the adapter. If there are still no rows at all, it shows
         * the text stored under "cannotplace" in the preferences. loadmore is set again even when
         * something in the try block throws.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {

                nullLay.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                bottomLoading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                if (followingdatas.size() == 0) {
                    progress.setVisibility(View.GONE);
                    nullText.setText(FragmentChangeActivity.prefer.getString("cannotplace", ""));
                    nullLay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadmore = true;

        }

    }

    /**
     * Binds each store map to a row, indexed by position. getItem returns null, so its callers
     * must use positions and followAry instead.
     */
    public class AdapterStore extends BaseAdapter {

        private Context mContext;
        String followuserid = null;
        ArrayList<HashMap<String, String>> followAry;

        ViewHolder holder = null;

        public AdapterStore(Context c, ArrayList<HashMap<String, String>> mArray) {
            mContext = c;
            followAry = mArray;
        }

        @Override
        public int getCount() {
            return followAry.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses the holder stored in its tag. Every call rebinds all listeners
         * with the current position, so a recycled row always acts on the store it now shows.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null) {
                vi = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.followinginflate, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) vi.findViewById(R.id.followingimage);
                holder.username = (TextView) vi.findViewById(R.id.username);
                holder.fullname = (TextView) vi.findViewById(R.id.fullname);
                holder.userstatus = (ImageButton) vi.findViewById(R.id.button1);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            try {
                final HashMap<String, String> tempMap;
                tempMap = followAry.get(position);
                followuserid = null;
                holder.username.setText("By " + tempMap.get("merchantName"));
                holder.fullname.setText(tempMap.get("storeName"));
                holder.userstatus.setVisibility(View.VISIBLE);
                // The "userId" key holds the store id. Its presence in followids selects the
                // unfollow image, and its absence selects the follow image.
                if (!followids.contains(tempMap.get("userId"))) {
                    holder.userstatus.setImageResource(R.drawable.follow);
                } else {
                    holder.userstatus.setImageResource(R.drawable.unfollow);
                }
                followuserid = tempMap.get("userId");
                holder.userstatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Clicks are ignored while a search runs, and logged-out users get a login
                        // prompt. The choice between follow and unfollow is made from followids at
                        // click time. The image only flips after the task's onPostExecute changes
                        // followids and refreshes, so the refresh here redraws unchanged state.
                        if (loadmore) {
                            if (GetSet.isLogged()) {
                                Log.v("status clicked","");
                                if (!followids.contains(tempMap.get("userId"))) {
                                    followw(followAry.get(position).get("userId"));
                                    adapter.notifyDataSetChanged();
                                } else {
                                    unfolloww(followAry.get(position).get("userId"));
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                FantacyApplication.showMsgToLogin(getActivity());
                            }
                        }
                    }
                });

                // Tapping the image or the merchant line opens StoreActivity with the row's store
                // id under "storeId".
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), StoreActivity.class);
                        i.putExtra("storeId", followAry.get(position).get("userId"));
                        startActivity(i);
                    }
                });
                holder.username.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), StoreActivity.class);
                        i.putExtra("storeId", followAry.get(position).get("userId"));
                        startActivity(i);
                    }
                });

                // The image loader fetches profileImage off the UI thread and sets it into this
                // row's ImageView.
                searchLoader.displayImage(tempMap.get("profileImage"), holder.image);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }

        private class ViewHolder {
            TextView fullname, username;
            ImageView image;
            ImageButton userstatus;
        }
    }

    public void followw(String id) {
        new FollowResultss().execute(id);
    }

    public void unfolloww(String id) {
        new UnFollowResultss().execute(id);
    }

    /**
     * Sends the unfollow request and returns the reply as JSON text, or null if the request or
     * parsing threw. followid keeps the id for onPostExecute.
     */
    class UnFollowResultss extends AsyncTask<String, Void, String> {

        String urlInString;
        String followid;

        @Override
        protected String doInBackground(String... param) {
            followid = param[0];
            urlInString = "https://shop.example/api/unfollowstore";
            // Without a user id, the request goes out with no query parameters.
            if (GetSet.getUserId() != null)
                urlInString = urlInString + "?userId=" + GetSet.getUserId() + "&storeId=" + param[0];

            String response = null;
            try {
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(urlInString.trim());
                response = json.toString();
            } catch (Exception e) {
            }

            return response;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // No response when the request failed
            if (string == null)
                return;
            try {
                JSONObject obj = new JSONObject(string);
                // Only a true status removes the id and refreshes the rows. A reply without
                // "status" throws JSONException, which is caught, so nothing changes.
                if (obj.getString("status").equalsIgnoreCase("true")) {
                    followids.remove(followid);
                    Log.v("followids", "" + followids);
                    adapter.notifyDataSetChanged();
                    Log.v("response", " " + obj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Mirrors the unfollow task. On a true status it adds the id to followids and refreshes the
     * rows, and on a null reply it does nothing.
     */
    class FollowResultss extends AsyncTask<String, Void, String> {

        String urlInString;
        String followid;

        @Override
        protected String doInBackground(String... param) {
            followid = param[0];
            urlInString = "https://shop.example/api/followstore";
            if (GetSet.getUserId() != null)
                urlInString = urlInString + "?userId=" + GetSet.getUserId() + "&storeId=" + followid;

            String response = null;
            try {
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(urlInString.trim());
                response = json.toString();
            } catch (Exception e) {
            }

            return response;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // No response when the request failed
            if (string == null)
                return;
            try {
                JSONObject obj = new JSONObject(string);
                if (obj.getString("status").equalsIgnoreCase("true")) {
                    followids.add(followid);
                    Log.v("followids", "" + followids);
                    adapter.notifyDataSetChanged();
                    Log.v("response", " " + obj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
