/*
 * Shows in a list the items one user has added, fetched from a web API 20 at a time. newInstance
 * stores the page position and user id as arguments; onActivityCreated reads them, sets up the
 * list with a header placeholder and footer spinner, binds an adapter to the shared HomePageItems
 * list and starts the first fetch. Each GetAdded task clears the inherited loadmore flag while it
 * runs, appends parsed items to that same list on the UI thread, then refreshes the adapter and
 * sets loadmore again. Later pages are requested through callGetAdded.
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

public class AddedFragment extends ListViewFragment {

    public TextView nullText;

    /**
     * Backs the adapter directly, so items appended here appear once notifyDataSetChanged is
     * called; onActivityCreated replaces it with a new empty list.
     */
    public ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
    public Context context;
    public AsymmetricRowAdapter adapter = null;
    public RelativeLayout bottomLoading;
    public LinearLayout nullLay;
    public View footer;
    public ProgressWheel progress;
    String userId;
    ImageLoader profileLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The "position" and "userId" arguments set here are read back in onActivityCreated, so the
     * fragment must be created through this method.
     */
    public static Fragment newInstance(int page,String userrId) {
        final Fragment fragment = new AddedFragment();
        final Bundle args = new Bundle();
        args.putInt("position", page);
        args.putString("userId", userrId);
        fragment.setArguments(args);
        Log.v("userrId in added","userid="+userrId);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_page_layout,container, false); // layout file for the page
        return v;
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        TAG = AddedFragment.class.getSimpleName();  // get tag name for the page
        mPosition = getArguments().getInt("position"); //get the current  position
        userId = getArguments().getString("userId");
        profileLoader = ImageLoader.getInstance();
        HomePageItems = new ArrayList<HashMap<String, String>>();
        currentPage = 0;
        context = getActivity();

        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        mListView = (ListView) getView().findViewById(R.id.listView);
        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        // The footer holds the small spinner used while later pages load, and the header
        // placeholder leaves room above the first row.
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        mListView.addFooterView(footer);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);
        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);


        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        bottomLoading.setVisibility(View.GONE);
        // Runs after the views are found and hidden, because loadData and the task's onPreExecute
        // change their visibility.
        loadData();

        setListViewOnScrollListener();
    }

    /**
     * The page number becomes the offset; for example, page 3 fetches items 60 to 79.
     */
    public void callGetAdded(Integer page){
        new GetAdded().execute(Integer.toString(page));
    }

    // to load the user's added items
    private void loadData() {
        // HomePageItems was just reset in onActivityCreated, so on that call this takes the fetch
        // branch.
        if (HomePageItems.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            setAdapter();
        } else {
            if (FantacyApplication.isNetworkAvailable(getActivity())) {

                try {
                    new GetAdded().execute("0");
                } catch (Exception e) {

                    Log.d("doInBackground", " e " + e.toString());
                }
            } else {
                FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");

            }
            // The adapter is bound even before any data arrives or when offline, so onPostExecute
            // always has an adapter to notify.
            setAdapter();
        }

    }

    // to set adapter
    private void setAdapter() {
        try {
            adapter = new AsymmetricRowAdapter(getActivity(),
                    HomePageItems,"shop");
            mListView.setAdapter(adapter);
            // Allows the scroll listener to request more pages once an adapter exists; exceptions
            // here are ignored and leave loadmore unchanged.
            loadmore = true;
        } catch (Exception e) {
        }

    }

    // fetches a page of 20 added items and appends them to the list
    class GetAdded extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String urlAddr;
                // The favuserid parameter is only added when a user is logged in; the shown user's
                // id is always sent as userAdded.
                if (GetSet.getUserId()!=null)
                   urlAddr = "http://shopsite.example/api/home?userAdded=" + userId + "&favuserid=" + GetSet.getUserId() + "&offset=" + Integer.parseInt(params[0]) * 20 + "&limit=20";
                else
                    urlAddr = "http://shopsite.example/api/home?userAdded=" + userId + "&offset=" + Integer.parseInt(params[0]) * 20 + "&limit=20";
                Log.v("urlAddr", "urlAddr" + urlAddr);
                GetData getdata = new GetData();
                final String json = getdata.getJSONFromUrl(urlAddr.trim());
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
            // Clearing loadmore blocks another page request until this one finishes.
            loadmore = false;
            nullLay.setVisibility(View.GONE);
            // With items already shown, only the footer spinner appears; on an empty list the full
            // progress wheel is shown instead.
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
                bottomLoading.setVisibility(View.GONE);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                // If nothing was loaded, the message stored under the "noadded" preference key is
                // shown, or an empty string if that key is missing.
                if (HomePageItems.size() == 0) {
                    progress.setVisibility(View.GONE);
                    nullText.setText(FragmentChangeActivity.prefer.getString("noadded", ""));
                    nullLay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after the try block so loading can resume even if updating the views threw.
            loadmore = true;
        }

    }
}
