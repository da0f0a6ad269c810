/*
 * Shows a paged list of trending items, lets the user pull it down to refresh, and opens a detail
 * screen when a row is tapped. onCreate wires up the views, then loadData either reuses the static
 * HomePageItems list or starts a PopularNow task for page 0. That list outlives the activity, and
 * so do the static scroll state and page counter. Each task appends one parsed page of twenty to
 * HomePageItems on the UI thread, then sets loadmore back to true. The loadmore flag gates both
 * the next-page requests in onScroll and onRefresh.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.AsymmetricRowAdapter;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PopularNowActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    TextView title;
    RelativeLayout mainLayout;
    LinearLayout nullLay;
    RelativeLayout bottomLoading;
    ProgressWheel progress;
    RelativeLayout main;
    TextView nullText;
    ImageButton back;
    View footer;
    ListView listView;
    SwipeRefreshLayout swipeLayout;
    /**
     * Saved list scroll position; loadData restores it only when cached items exist and it is
     * non-null.
     */
    static Parcelable state;
    /**
     * Static, so a new instance of this screen shows the same items without fetching; onRefresh
     * clears it and each PopularNow task appends to it.
     */
    public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> tempItems = new ArrayList<HashMap<String, String>>();
    /**
     * Zero-based page index; the request offset is currentPage * 20, so page 2 asks for items
     * starting at 40.
     */
    static int currentPage = 0;
    public static AsymmetricRowAdapter hdpiAdapter = null;
    /**
     * With a threshold of 0, the next page is requested only once the last row is in view.
     */
    private int visibleThreshold = 0;
    /**
     * Item count recorded at the last page advance; loading stays true until the list grows past
     * it.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private boolean pulldown = false;
    /**
     * False while a request is running, which blocks both scroll paging and pull-to-refresh.
     */
    private boolean loadmore = false;
    int length = 0;
    private ImageLoader homeImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.popularnow_grid);
        homeImageLoader = ImageLoader.getInstance();
        nullText = (TextView) findViewById(R.id.homenulltext);
        progress = (ProgressWheel) findViewById(R.id.progress);
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        main = (RelativeLayout) findViewById(R.id.mainLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.home);
        nullLay = (LinearLayout) findViewById(R.id.nullLay);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        listView = (ListView) findViewById(R.id.homePage_gallery);
        listView.setSmoothScrollbarEnabled(true);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        back.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.swipecolor);
        // A plain instance is created only to build the tab bar into this screen's layout; it is
        // not started as an activity.
        FragmentChangeActivity fca = new FragmentChangeActivity();

        fca.initTabActivity(main, PopularNowActivity.this);

        // The footer is added before loadData sets the adapter, which older ListView versions
        // require. It holds the bottom spinner that shows while a later page loads.
        footer = getLayoutInflater().inflate(R.layout.footer_loader, null);
        listView.addFooterView(footer);
        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        mainLayout.setVisibility(View.INVISIBLE);
        bottomLoading.setVisibility(View.GONE);
        loadLanguage();
        loadData();
    }

    private void loadLanguage() {
        try {
            // The title text comes from the localized strings in preferences; any exception is
            // only printed, leaving the layout's own text.
            title.setText(FragmentChangeActivity.prefer.getString("popularnow", ""));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void loadData() {

        // Cached items from an earlier visit are shown at once with no request.
        if (HomePageItems.size() > 0) {

            bottomLoading.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            loadmore = true;
            loading = false; // the cached pages are counted already
            setAdapter();
            if (state != null) {
                listView.onRestoreInstanceState(state);
                loadmore = true;
            }

        } else {
            // Without a network, only a dialog is shown and the list stays empty.
            if (FantacyApplication.isNetworkAvailable(PopularNowActivity.this)) {
                try {
                    new PopularNow().execute(0);
                } catch (Exception e) {
                    Log.d("doInBackground", " " + e.toString());
                }
            } else {
                FantacyApplication.netdialog(this, "Network Error", "Please check your connection and try again");
            }

            // The adapter is attached to the still-empty list now, so onPostExecute only has to
            // call notifyDataSetChanged on it.
            setAdapter();

        }
    }

    private void setAdapter() {

        try {
            // The adapter is built over HomePageItems itself, so items appended to that list
            // appear after notifyDataSetChanged without a new adapter. Any exception here is
            // ignored.
            hdpiAdapter = new AsymmetricRowAdapter(this, HomePageItems, "popular");
            listView.setAdapter(hdpiAdapter);
            hdpiAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.home:
                PopularNowActivity.this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: the first page of 20 rows plus the footer gives totalItemCount 21, which is
        // greater than previousTotal 0. So loading turns false, previousTotal becomes 21 and
        // currentPage becomes 1. When the last rows come into view, page 1 (offset 20) is
        // requested.
        if (loadmore) {
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                // Page 0 is never requested from here; loadData and onRefresh fetch it.
                if (currentPage != 0) {
                    new PopularNow().execute(currentPage);
                }

                // Set even when no request is made, so nothing more fires until the item count
                // grows again.
                loading = true;

            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (HomePageItems.size() > 0) {
            // DetailActivity receives the whole list and the tapped position, tagged as coming
            // from "home".
            Intent i = new Intent(this, DetailActivity.class);
            i.putExtra("data", HomePageItems);
            i.putExtra("position", position);
            i.putExtra("from", "home");

            startActivity(i);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // While a request runs, loadmore is false, so the spinner is simply stopped. Otherwise
            // a copy of the rows backs a temporary adapter, so they stay visible while
            // HomePageItems is cleared and page 0 is reloaded. pulldown makes onPostExecute switch
            // back to an adapter over HomePageItems.
            if (loadmore) {
                tempItems.clear();
                tempItems.addAll(HomePageItems);
                hdpiAdapter = new AsymmetricRowAdapter(PopularNowActivity.this, tempItems, "popular");
                listView.setAdapter(hdpiAdapter);
                HomePageItems.clear();
                pulldown = true;
                currentPage = 0;
                previousTotal = 0;
                new PopularNow().execute(0);
            } else {
                swipeLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            Log.d("doInBackground", " " + e.toString());
        }

    }

    class PopularNow extends AsyncTask<Integer, Void, Void> {

        ProgressDialog dialog = new ProgressDialog(PopularNowActivity.this);
        /**
         * Starts empty, so a failed download appends nothing.
         */
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            nullLay.setVisibility(View.INVISIBLE);
            loadmore = false;
            // A refresh keeps the list visible, a later page shows the footer spinner, and a first
            // load shows the full-screen progress wheel instead of the list.
            if (pulldown) {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);

            } else if (HomePageItems.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);

            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.INVISIBLE);

            }

        }

        @Override
        protected Void doInBackground(Integer... params) {
            try{
            String urlAddr;
            if (GetSet.isLogged()) {
                // Example: page 3 gives offset 60 and limit 20; the user id is added only when
                // someone is logged in.
                urlAddr = "http://marketplace.example/api/home" + "?type=Trending&userId=" + GetSet.getUserId() + "&offset=" + (params[0] * 20) + "&limit=20";
            } else {
                urlAddr = "http://marketplace.example/api/home" + "?type=Trending&offset=" + (params[0] * 20) +  "&limit=20" ;
            }
            Log.v("urlAddr", " " + urlAddr);

            GetData getdata = new GetData();
            String json = getdata.getJSONFromUrl(urlAddr.trim());
            loadmore = false;
            ItemsParsing parse = new ItemsParsing(PopularNowActivity.this);
            items = parse.parsing(json); // added to the shown list in onPostExecute, on the UI thread
        } catch (Exception e) {
            e.printStackTrace();
        }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
           try{
            // Appending to an empty list leaves it empty, which shows the empty-state layout.
            HomePageItems.addAll(items);
            if (HomePageItems.size() == 0) {
                nullLay.setVisibility(View.VISIBLE);
            } else {
                nullLay.setVisibility(View.INVISIBLE);
            }
            // After a refresh, the list is bound again to HomePageItems in place of the temporary
            // copy.
            if (pulldown) {
                setAdapter();
                pulldown = false;
            }
            progress.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            bottomLoading.setVisibility(View.GONE);

                hdpiAdapter.notifyDataSetChanged();
            swipeLayout.setRefreshing(false);

        } catch (Exception e) {
        e.printStackTrace();
    }

    // Kept outside the try block so paging and refresh resume even if a view update throws.
    loadmore = true;

        }

    }

}
