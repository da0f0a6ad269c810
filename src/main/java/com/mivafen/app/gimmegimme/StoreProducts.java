/*
 * Shows a store's products as a paged list inside a list fragment that has a header placeholder.
 * newInstance puts the list position and store id into the arguments, and onActivityCreated reads
 * them back. It then wires the header and the loading footer and calls loadData, which binds an
 * AsymmetricRowAdapter to productItems and starts the first ProductItems fetch. Each fetch asks
 * for 20 items at an offset of page times 20, appends the parsed rows to the shared productItems
 * list on the main thread, and then refreshes the adapter. loadmore is cleared when a fetch starts
 * and set again when it ends.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.AsymmetricRowAdapter;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.header_viewpager.ListViewFragment;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreProducts extends ListViewFragment {

    /**
     * Holds the rows from every fetched page in arrival order; the adapter reads this same list,
     * so it is only changed on the main thread.
     */
    public ArrayList<HashMap<String, String>> productItems = new ArrayList<>();
    String storeeId;
    public ProgressWheel progress;
    public Context context;
    public RelativeLayout bottomLoading;
    public LinearLayout nullLay;
    public TextView nullText;
    public View footer;
    public AsymmetricRowAdapter adapter = null;
    public static ImageLoader profileLoader;

    /**
     * The argument keys written here must match the ones read back in onActivityCreated.
     */
    public static Fragment newInstance(int position,String storeId) {
        StoreProducts f = new StoreProducts();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("storeId", storeId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_page_layout, container, false);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TAG = StoreProducts.class.getSimpleName();
        // The list is emptied each time the activity is created, so loadData takes the fetch path
        // rather than the rebind path.
        productItems = new ArrayList<>();
        context = getActivity();
        currentPage = 0;
        mPosition = getArguments().getInt("position");
        storeeId = getArguments().getString("storeId");
        profileLoader = ImageLoader.getInstance();
        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        mListView = (ListView) getView().findViewById(R.id.listView);
        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        // The footer is inflated without a parent; its footerLoading view is the small spinner
        // shown while a later page loads.
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        mListView.addFooterView(footer);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);

        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
        // All three state views start hidden, and onPreExecute picks which one to show.
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        bottomLoading.setVisibility(View.GONE);
        loadData();
        setListViewOnScrollListener();
    }

    /**
     * The page number becomes an offset in doInBackground; for example, page 3 asks for items 60
     * to 79.
     */
    public void callStoreProducts(Integer page){
        new ProductItems().execute(page.toString());
    }

    private void loadData() {
        if (productItems.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            setAdapter();
        } else {
            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    new ProductItems().execute("0");
                } catch (Exception e) {
                    Log.d("doInBackground", " " + e.toString());
                }
            } else {
                FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
            }
            // The adapter is bound at once over the still-empty list, even without network; rows
            // appended by the fetch appear when onPostExecute calls notifyDataSetChanged.
            setAdapter();
        }
    }

    private void setAdapter() {
        try {
            adapter = new AsymmetricRowAdapter(getActivity(), productItems, "shop");
            mListView.setAdapter(adapter);
            loadmore = true;
        } catch (Exception e) {

        }
    }

    class ProductItems extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {

            try {
                // params[0] is the page number; each page holds 20 items
                String urlAddr = "http://store-api.example/api/useradded";
                // Logged-in users send their id and guests send an empty userId. Both request
                // offset = page * 20 with limit 20, so page 0 gives offset=0 and page 2 gives
                // offset=40.
                if (GetSet.isLogged()) {
                    urlAddr += "?userId=" + GetSet.getUserId() + "&storeId=" + storeeId
                            + "&type=products&offset=" + Integer.parseInt(params[0]) * 20 + "&limit=20";
                } else {
                    urlAddr += "?userId=&storeId=" + storeeId + "&type=products&offset=" + Integer.parseInt(params[0]) * 20 + "&limit=20";

                }

                Log.v("urlAddr", " " + urlAddr);
                GetData getdata = new GetData();

                final String json = getdata.getJSONFromUrl(urlAddr.trim());

                final ItemsParsing parse = new ItemsParsing(context);
                ((Activity) context).runOnUiThread(new Runnable() {

                    // Parsing and appending run on the main thread, so the list the adapter reads
                    // is not changed from this background thread.
                    public void run() {

                        productItems.addAll(parse.parsing(json));

                    }

                });

            } catch (Exception e) {
                // Any failure, such as a non-numeric page string, is only printed; onPostExecute
                // still runs and clears the spinners.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            loadmore = false;
            nullLay.setVisibility(View.GONE);
            // A non-empty list means a later page is loading, so the footer spinner is shown
            // instead of the full-screen progress wheel.
            if (productItems.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        protected void onPostExecute(Void res) {
            try {
                nullLay.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                bottomLoading.setVisibility(View.GONE);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                // The empty-state text appears only when the list is still empty after the fetch;
                // it is read from the noitems preference, with an empty string as default.
                if (productItems.size() == 0) {
                    progress.setVisibility(View.GONE);
                    nullText.setText(FragmentChangeActivity.prefer.getString("noitems", ""));

                    nullLay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadmore = true;
        }
    }

}
