/*
 * Shows a paged list of shops near the device's GPS position within a chosen radius, each row with
 * a follow toggle. The rows, page counter, scroll state and views sit in static fields, so they
 * outlive the fragment and let the products tab reload this list through reload. NearmeShopData
 * drives each fetch. Its onPreExecute sets the loaders and drops a superseded page-0 fetch,
 * parsingShop builds the request and appends rows on the UI thread, and onPostExecute refreshes
 * the adapter and re-enables paging. onScroll asks for the next offset step of ten when the last
 * row shows, while the radius buttons, pull-to-refresh and reload each restart from page 0.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.annotation.SuppressLint;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.ConstantValues;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearMeShops extends Fragment implements FragmentChangeListener, AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static TextView nullText;
    static Parcelable productState;
    static Parcelable shopState;

    View footer;
    public static RelativeLayout main;
    public static ListView listView;
    /**
     * shopPage is the next page onScroll will fetch; the request offset is shopPage * 10, so page
     * 3 starts at row 30.
     */
    public static int productPage = 0, shopPage = 0;
    public static RelativeLayout mainLayout, bottomLoading;
    /**
     * The main adapter reads this very list, so rows appended by parsingShop appear after
     * notifyDataSetChanged. Each map holds storeId, status, username (the store name), firstName
     * (the merchant name) and profileImage.
     */
    public static ArrayList<HashMap<String, String>> NearmeShopItems = new ArrayList<HashMap<String, String>>();
    public static SwipeRefreshLayout swipeLayout;
    /**
     * pulldown marks a swipe refresh in flight, so the fetch keeps the old rows shown and rebinds
     * the shared list when it ends.
     */
    public static boolean pulldown = false;
    /**
     * loadmore is cleared when a fetch starts and set when one ends; it gates both paging in
     * onScroll and onRefresh.
     */
    public static boolean loadmore = false, nullShown = false;
    /**
     * Snapshot of the rows kept on screen during a swipe refresh while NearmeShopItems is emptied
     * and refilled.
     */
    ArrayList<HashMap<String, String>> tempItems = new ArrayList<HashMap<String, String>>();
    public static Context context;
    public static ImageLoader homeImageLoader;
    public static AdapterForShopProduct hdpiAdaptershop;
    public static LinearLayout nullLay;
    public static ProgressWheel progress;
    /**
     * Radius in km sent with every request; changed by the filter buttons or by reload.
     */
    public static int distance = 1;
    /**
     * Position read once in onActivityCreated and reused by every later request, including further
     * pages and filters.
     */
    public static double lat, lon;
    /**
     * With 0, the next page loads only when the list's last item, footer included, is on screen.
     */
    private int visibleThreshold = 0;
    // Like the list and shopPage, these outlive the fragment, so that paging goes on where it stopped.
    static boolean loading = true;
    /**
     * loading is true while waiting for the item count to pass previousTotal, and false once
     * shopPage has advanced and the next fetch may start; previousTotal is the count, footer
     * included, at the last advance.
     */
    static int previousTotal = 0;
    static NearmeShopData latest; // the fetch whose rows the list takes; a newer one of page 0 replaces it
    public static String response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("NearShops", "Oncreate");
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.location_grid, container, false);
        Log.v("NearShops", "onCreateView");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeImageLoader = ImageLoader.getInstance();
        Log.v("NearShops", "onActivityCreated");
        context = getActivity();
        // Opens the app's private preferences and keeps them and their editor in static
        // ConstantValues fields.
        ConstantValues.pref = getActivity().getSharedPreferences("fantacyid", Context.MODE_PRIVATE);
        ConstantValues.editor = ConstantValues.pref.edit();
        main = (RelativeLayout) getView().findViewById(R.id.mainLayout);
        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        mainLayout = (RelativeLayout) getView().findViewById(R.id.main);
        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        listView = (ListView) getView().findViewById(R.id.homePage_gallery);
        listView.setSmoothScrollbarEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.swipecolor);

        // The footer holds the spinner shown while a later page loads; it is added before any
        // adapter is set, as older ListView versions require.
        footer = (View) getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        listView.addFooterView(footer);
        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
        // Everything starts hidden; the fetch's onPreExecute picks which loader to show.
        nullLay.setVisibility(View.INVISIBLE);
        mainLayout.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);

        GPSTracker gps = new GPSTracker(getActivity());

        // Rows load only when a location is available and the network is up; with no location the
        // settings prompt shows instead, and with a location but no network nothing is fetched
        // here.
        if (gps.canGetLocation()) {

            if (FantacyApplication.isNetworkAvailable(getActivity())) {


                lat = gps.getLatitude();
                lon = gps.getLongitude();
                Log.v("lati", "lat" + lat);
                Log.v("longi", "longi" + lon);
                loadShopData();


            }
        } else {
            gps.showSettingsAlert();

        }
        // The filter buttons are wired whatever the location outcome.
        filterAction();




    }
    /**
     * Rows left in the static list by an earlier view of this fragment are shown again at the
     * scroll position saved in onStop, and paging is re-enabled; an empty list starts a page-0
     * fetch instead.
     */
    private void loadShopData()
    {

        if (NearmeShopItems.size() > 0) {
            bottomLoading.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            setAdapterShop();
            if (shopState != null) {
                listView.onRestoreInstanceState(shopState);
                loadmore = true;
            }
        } else {
            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    new NearmeShopData().execute();
                } catch (Exception e) {
                    Log.d("doInBackground", " " + e.toString());
                    e.printStackTrace();
                }

            } else {
                FantacyApplication.netdialog(getActivity(), "Network Error",
                        "Please check your connection and try again");
            }

            // Binds the still empty shared list now; the running task fills it and notifies this
            // adapter.
            setAdapterShop();
        }


    }


    /**
     * Builds a new adapter over NearmeShopItems itself, not a copy, and puts it on the list; any
     * exception here is swallowed.
     */
    private void setAdapterShop() {
        try {
            hdpiAdaptershop = new AdapterForShopProduct(getActivity(),
                    NearmeShopItems);
            listView.setAdapter(hdpiAdaptershop);

        } catch (Exception e) {
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Advances shopPage once per growth of the list and fetches that page when the last item comes
     * into view. Example: page 0 brings 10 rows, so with the footer totalItemCount is 11; the next
     * callback sees 11 > 0, stores 11 and moves shopPage to 1, and with first 5 and visible 6, 11
     * - 6 <= 5 + 0 requests offset 10. A page that adds no rows leaves the total at 11, so loading
     * stays true and paging stops.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing happens while a fetch runs, as onPreExecute clears loadmore and onPostExecute
        // sets it again.
        if (loadmore) {
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    shopPage++;
                    Log.v("shopPage", shopPage + "");
                }
            }
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                Log.v("shopPage", shopPage + "");
                // shopPage is back at 0 after a filter, refresh or reload reset it, and those
                // start page 0 themselves; this check avoids fetching it twice and just re-arms
                // loading.
                if (shopPage != 0) {
                    new NearmeShopData().execute();
                }
                loading = true;
            }

        }
    }

    /**
     * Wires the five radius buttons of LocationFragment's shared filter panel. Each hides the
     * panel and resets previousTotal. When online it also empties the list, refetches page 0 at
     * the new radius and has the products tab reload with the same radius. setOnClickListener
     * replaces earlier listeners, so the last caller handles the buttons. Without network the
     * radius still changes but the list is left as it was.
     */
    private void filterAction() {
        try {
            LocationFragment.onekm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("shop", "shop");
                    distance = 1;
                    LocationFragment.filterlay.setVisibility(View.GONE);
                    previousTotal = 0;

                    if (FantacyApplication.isNetworkAvailable(context)) {
                        nullLay.setVisibility(View.INVISIBLE);
                        shopPage = 0;
                        // Clearing before execute matters: onPreExecute runs at once and, seeing
                        // page 0 and an empty list, cancels any older fetch and shows the
                        // full-screen progress.
                        NearmeShopItems.clear();
                        new NearmeShopData().execute();
                        NearMeProducts.reload(distance);

                    }
                }
            });
            LocationFragment.fivekm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    distance = 5;
                    LocationFragment.filterlay.setVisibility(View.GONE);
                    previousTotal = 0;
                    if (FantacyApplication.isNetworkAvailable(context)) {
                        nullLay.setVisibility(View.INVISIBLE);
                        shopPage = 0;
                        NearmeShopItems.clear();
                        new NearmeShopData().execute();
                        NearMeProducts.reload(distance);

                    }
                }
            });
            LocationFragment.tenkm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    distance = 10;
                    LocationFragment.filterlay.setVisibility(View.GONE);
                    previousTotal = 0;

                    if (FantacyApplication.isNetworkAvailable(context)) {
                        nullLay.setVisibility(View.INVISIBLE);
                        shopPage = 0;
                        NearmeShopItems.clear();
                        new NearmeShopData().execute();
                        NearMeProducts.reload(distance);

                    }
                }
            });
            LocationFragment.fiftykm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    distance = 50;
                    LocationFragment.filterlay.setVisibility(View.GONE);
                    previousTotal = 0;
                    if (FantacyApplication.isNetworkAvailable(context)) {
                        nullLay.setVisibility(View.INVISIBLE);
                        shopPage = 0;
                        NearmeShopItems.clear();
                        new NearmeShopData().execute();
                        NearMeProducts.reload(distance);

                    }
                }
            });
            LocationFragment.hunkm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    distance = 100;
                    LocationFragment.filterlay.setVisibility(View.GONE);
                    previousTotal = 0;

                    if (FantacyApplication.isNetworkAvailable(context)) {
                        nullLay.setVisibility(View.INVISIBLE);
                        shopPage = 0;
                        NearmeShopItems.clear();
                        new NearmeShopData().execute();
                        NearMeProducts.reload(distance);

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** The filter's buttons belong to the tab in view; the products tab's choice reloads this list too. */
    static void reload(int km) {
        distance = km;
        shopPage = 0;
        previousTotal = 0;
        NearmeShopItems.clear();
        // The new instance only serves as the enclosing object the inner task needs; the list,
        // page, views and radius the task works on are static fields.
        new NearMeShops().new NearmeShopData().execute();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {



    }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * A swipe while no fetch runs shows an adapter over a copy of the current rows, so the list
     * stays filled while the shared list is cleared and page 0 refetched. pulldown tells the task
     * to keep the list visible and rebind the shared list when done. A swipe during a fetch only
     * stops the spinner.
     */
    @Override
    public void onRefresh() {
        try{
            if (loadmore) {

                tempItems.clear();
                tempItems.addAll(NearmeShopItems);
                hdpiAdaptershop = new AdapterForShopProduct(getActivity(), tempItems);
                listView.setAdapter(hdpiAdaptershop);
                NearmeShopItems.clear();
                pulldown = true;
                shopPage = 0;
                previousTotal = 0;
                new NearmeShopData().execute();
            }
            else
            {
                swipeLayout.setRefreshing(false);

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Each call rebinds the shared filter buttons to this fragment's handlers.
     */
    @Override
    public void onCentered() {
        filterAction();
    }



    /**
     * Runs on the task's background thread. Only a status of true, in any letter case, yields
     * rows. Each result row is copied into a map, with storeName stored as username, merchantName
     * as firstName and imageName as profileImage. A status of error shows a dialog instead. Parse
     * failures are printed, and the page then simply adds fewer rows.
     */
    private void parsingShop(final NearmeShopData task) {

        // Example: at shopPage 2 the offset is 20; the user id is appended only when one is set.
        String urlAddr =  "http://marketplace.example/api/nearmeshop?lat="+lat+"&long="+lon+"&distance="+Integer.toString(distance)+"&offset="+(shopPage * 10);
        if (GetSet.getUserId() != null) {
            urlAddr = urlAddr + "&userId=" + GetSet.getUserId();
        }

        JSONParser jParser = new JSONParser();
        JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
        Log.v("url", "" + urlAddr);

        try {

            String status = DefensiveClass.optString(json, "status");
            if (status.equalsIgnoreCase("true")) {

                JSONArray followers = json.optJSONArray("result");
                if (followers != null) {
                    for (int i = 0; i < followers.length(); i++) {
                        final HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject value = followers.getJSONObject(i);
                        String userid = DefensiveClass.optString(value, "storeId");
                        String userName = DefensiveClass.optString(value, "storeName");
                        String fullname = DefensiveClass.optString(value, "merchantName");
                        String profileImage = DefensiveClass.optString(value,
                                "imageName");
                        String userstatus = DefensiveClass.optString(value,
                                "status");
                        map.put("storeId", userid);
                        map.put("status", userstatus);
                        map.put("username", userName);
                        map.put("firstName", fullname);
                        map.put("profileImage", profileImage);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (!task.isCancelled()) NearmeShopItems.add(map);
                            }
                        });

                    }
                }
            } else if (status.equalsIgnoreCase("error")) {
                FantacyApplication.disabledialog(getActivity());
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
     * The caller flips the row's status locally without waiting for this request's reply.
     */
    public void follow(String followid) {
        new FollowResults().execute(followid);
    }

    public void unfollow(String followid) {
        new UnFollowResults().execute(followid);
    }


    /**
     * The Double parameters are never read; the request comes from the static radius, position and
     * page.
     */
    class NearmeShopData extends AsyncTask<Double, Void, Void> {

        @Override
        protected Void doInBackground(Double... params) {

            try {

                parsingShop(this);
            }catch (Exception e)
            {
                Log.v("error"," "+e.toString());

                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread inside execute(), before the background work, so callers must
         * reset shopPage and clear the list first for the page-0 checks here to see them.
         */
        @Override
        protected void onPreExecute() {
            if (latest != null && shopPage == 0) latest.cancel(false); // page 0 (a filter, a refresh) starts the list again
            latest = this;
            if (hdpiAdaptershop != null) hdpiAdaptershop.notifyDataSetChanged(); // a filter or refresh has just emptied the list
            loadmore = false;
            nullLay.setVisibility(View.INVISIBLE);
            // A swipe refresh keeps the old rows in view, a later page shows the footer spinner
            // under the current rows, and a first or filtered load hides the list behind the
            // full-screen progress.
            if (pulldown) {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else if (NearmeShopItems.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * AsyncTask skips this for a cancelled task, so a superseded fetch leaves the views and
         * loadmore to the newer one.
         */
        @Override
        protected void onPostExecute(Void readResponse) {
            try{




                // After a swipe refresh the list still shows the snapshot adapter; this switches
                // back to one over the refilled shared list.
                if (pulldown) {
                    setAdapterShop();
                    pulldown = false;
                }
                progress.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                bottomLoading.setVisibility(View.GONE);

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        hdpiAdaptershop.notifyDataSetChanged();
                    }
                });
                swipeLayout.setRefreshing(false);

                // An empty result shows the text stored in preferences under noshops.
                if (NearmeShopItems.size() == 0) {

                    nullText.setText(FragmentChangeActivity.prefer.getString("noshops", ""));
                    nullLay.setVisibility(View.VISIBLE);

                } else {
                    nullLay.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e)
            {
                Log.d("doIndb", " " + e.toString());
            }
            // Set outside the try so paging and refresh come back even if updating the views
            // failed.
            loadmore = true;

        }
    }

    /**
     * Sends the follow request with the user and store ids and returns the reply text, or null
     * when the request or parse fails; without a user id the ids are left off.
     */
    class FollowResults extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {

            String urlAddr = "http://marketplace.example/api/followstore";
            if (GetSet.getUserId() != null) {
                urlAddr = urlAddr + "?userId=" + GetSet.getUserId()
                        + "&storeId=" + param[0];
            }

            String result = null;
            try {

                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

                result = json.toString();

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
                // A null result ends in the caught exception; a true status is only logged.
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equalsIgnoreCase("true")) {
                    Log.v("response", " " + json.toString());

                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as FollowResults, for the unfollow request.
     */
    class UnFollowResults extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {

            String urlAddr = "http://marketplace.example/api/unfollowstore";
            if (GetSet.getUserId() != null) {
                urlAddr = urlAddr + "?userId=" + GetSet.getUserId()
                        + "&storeId=" + param[0];
            }

            String result = null;
            try {

                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());

                result = json.toString();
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
                if (json.getString("status").equalsIgnoreCase("true")) {
                    Log.v("response", " " + json.toString());

                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Binds rows from the list it is given: NearmeShopItems itself for the main adapter, a
     * snapshot during a swipe refresh. getItem returns null, and row data is read from followAry
     * by position.
     */
    public class AdapterForShopProduct extends BaseAdapter {

        private Context mContext;
        ArrayList<HashMap<String, String>> followAry;
        ViewHolder holder = null;
        String followuserid = null;


        public AdapterForShopProduct(Context c, ArrayList<HashMap<String, String>> follow1) {
            mContext = c;

            followAry = follow1;

        }

        @Override
        public int getCount() {

            return followAry.size();
        }


        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the row's ViewHolder through the view tag, fills the names and follow icon, and
         * rebinds both click handlers on every call so a recycled row acts on its current
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.followinginflate, parent, false);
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
                followuserid = null;
                holder.username.setText("By " + tempMap.get("firstName"));
                holder.fullname.setText(tempMap.get("username"));
                holder.userstatus.setVisibility(View.VISIBLE);
                // The icon checks for exactly follow; any other status shows the unfollow icon.
                if (tempMap.get("status").equals("follow")) {
                    holder.userstatus.setImageResource(R.drawable.follow);
                } else {
                    holder.userstatus.setImageResource(R.drawable.unfollow);
                }

                holder.userstatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if(GetSet.isLogged())
                        {
                            Log.v("status clicked","");
                            // Logged-in users toggle at once: the request is sent, the status in
                            // the row's map flips and the list redraws, with no wait for the
                            // reply. Example: status follow sends the follow request and becomes
                            // Unfollow, so the next tap unfollows.
                            if (tempMap.get("status")
                                    .equalsIgnoreCase("follow")) {
                                follow(followAry.get(position).get("storeId"));
                                tempMap.put("status", "Unfollow");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        hdpiAdaptershop.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                unfollow(followAry.get(position).get("storeId"));
                                tempMap.put("status", "follow");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        hdpiAdaptershop.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        else
                        {
                            FantacyApplication.showMsgToLogin(getActivity());
                        }

                    }
                });

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // Tapping the image opens the store screen for this row's store id.
                        Intent i = new Intent(getActivity(), StoreActivity.class);
                        i.putExtra("storeId", followAry.get(position).get("storeId"));
                        startActivity(i);
                    }
                });

                NearMeShops.homeImageLoader.displayImage(tempMap.get("profileImage"),holder.image);




            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }


            return convertView;
        }


        /**
         * Child views of one row layout, cached as the row's tag.
         */
        private class ViewHolder {

            ImageView image;
            TextView username, fullname;
            ImageButton userstatus;
        }

    }

    /**
     * Saves the scroll position in the static shopState, which loadShopData restores when a new
     * view of this fragment finds rows still in the list.
     */
    @Override
    public void onStop() {
        shopState = listView.onSaveInstanceState();
        super.onStop();

    }
}
