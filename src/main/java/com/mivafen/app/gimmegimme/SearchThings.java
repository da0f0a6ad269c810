/*
 * Shows paged item search results for the "query" argument through an AsymmetricRowAdapter built
 * over the shared HomePageItems list. onActivityCreated binds the shared layout and calls
 * loadData, which starts page 0. onScroll then requests later pages once the end of the list is
 * visible. Each search task fetches JSON text in the background, parses it and appends the items
 * on the UI thread. onPostExecute refreshes the adapter, shows an empty message when nothing was
 * found, and re-enables paging through loadmore.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class SearchThings extends Fragment implements AbsListView.OnScrollListener{
    ListView listView;
    ImageLoader searchLoader;
    public static Context context = null;
    /**
     * The adapter holds this same list, so items appended by the search task show up after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
    LinearLayout nullLay;
    TextView nullText;
    String query;
    ProgressWheel progress;
    AsymmetricRowAdapter adapter=null;
    /**
     * Paging state with the same meaning as in the store search. A page that adds nothing leaves
     * loading true and stops further requests.
     */
    private int visibleThreshold = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private boolean loadmore = false;
    int currentPage = 0;
    View footer;
    RelativeLayout bottomLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.followers_following_common_page,container,false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        query = getArguments().getString("query");
        Log.v("query"," " + query);
        searchLoader = ImageLoader.getInstance();
        context = getActivity();



        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        listView = (ListView) getView().findViewById(R.id.listView);
        footer = getActivity().getLayoutInflater().inflate(
                R.layout.footer_loader, null);
        listView.addFooterView(footer);
        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);

        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        listView.setVisibility(View.INVISIBLE);
        bottomLoading.setVisibility(View.GONE);
        listView.setOnScrollListener(this);

        loadData();

    }

    /**
     * Rows that are already held are rebound with paging enabled. Otherwise page 0 is requested
     * and the adapter is bound at once over the empty list, so it exists before onPostExecute
     * refreshes it.
     */
    private void loadData() {
        if (HomePageItems.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            setAdapter();
            loadmore = true;
        } else {

            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    new SearchForThings().execute("0");
                } catch (Exception e) {
                    Log.d("doInBackground", " " + e.toString());
                }
            } else {
                FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
            }
            setAdapter();
        }

    }

    private void setAdapter() {
        try {
            // The adapter receives "shop" as its third argument. Exceptions from a detached
            // fragment are swallowed.
            adapter = new AsymmetricRowAdapter(getActivity(), HomePageItems, "shop");
            listView.setAdapter(adapter);
            loadmore=HomePageItems.size() > 0; // no next page while the first is still loading
        } catch (Exception e) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Same rule as the store list. For example, the first page lands, raising the count from
        // 0, and currentPage becomes 1. Once the last item is visible, page 1 is requested and
        // loading stays true until the count grows again.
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
                new SearchForThings().execute(Integer.toString(currentPage));
                loading = true;
            }
        }
    }


    class SearchForThings extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... param) {
            try {
                String urlInString = "http://shop.example/api/searchitem?keyword=" + query;
                // Twenty items per page, so page 2 sends offset 40 with limit 20. userId is
                // appended only when it is known.
                int startLimit = Integer.parseInt(param[0]) * 20;
                urlInString = urlInString + "&offset=" + startLimit + "&limit=20";
                if (GetSet.getUserId() != null) {
                    urlInString += "&userId=" + GetSet.getUserId();
                }
                Log.v("urlAddr", "urlAddr" + urlInString);
                GetData getdata = new GetData();
                final String json = getdata.getJSONFromUrl(urlInString.trim());
                // Cleared from the background thread. onPostExecute sets it again once the rows
                // are posted.
                loadmore = false;
                // The parser is created here, but parsing(json) runs inside the posted Runnable.
                // It therefore runs on the UI thread, queued ahead of onPostExecute.
                final ItemsParsing parse = new ItemsParsing(context);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomePageItems.addAll(parse.parsing(json));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            loadmore = false;
            nullLay.setVisibility(View.GONE);
            if (HomePageItems.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                nullLay.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                bottomLoading.setVisibility(View.GONE);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                // With no items at all, it shows the text stored under "cannotthings" in the
                // preferences.
                if (HomePageItems.size() == 0) {
                    progress.setVisibility(View.GONE);
                    nullText.setText(FragmentChangeActivity.prefer.getString("cannotthings", ""));
                    nullLay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadmore = true;

        }

    }

}
