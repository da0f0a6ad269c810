/*
 * Shows, in a list fragment, the items a given user has favorited, fetched from the server in
 * pages of 20. newInstance stores the tab position and user id as arguments, and onActivityCreated
 * reads them back, wires the list with a header placeholder and a loading footer, and calls
 * loadData to start page 0 and attach the adapter. GetFantacyd builds the query, parses the JSON
 * off the UI thread and appends the rows to the shared HomePageItems list that the adapter wraps.
 * It then refreshes the adapter or shows an empty message. The inherited loadmore flag is false
 * while a fetch runs and true again afterwards, and callGetFantacyd starts later pages.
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

public class FantacydFragment extends ListViewFragment {

    private int mHeaderHeight;
    public LinearLayout nullLay;
    public TextView nullText;
    public Context context;
    public View footer;
    public RelativeLayout bottomLoading;
    public ProgressWheel progress;
    /**
     * The arguments bundle keeps the position and user id across fragment re-creation, and
     * onActivityCreated reads them back under the same keys, "position" and "userId".
     */
    public static Fragment newInstance(final int position, String userrId) {

        final FantacydFragment f = new FantacydFragment();
        final Bundle args = new Bundle();

        args.putInt("position", position);
        args.putString("userId", userrId);
        f.setArguments(args);
        Log.v("userrId"," "+userrId);
        return f;
    }
    private int mTabHeight;
    /**
     * One list is shared by the adapter and every GetFantacyd task, so appended rows show after
     * notifyDataSetChanged without a new adapter.
     */
    public ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<>();
    public AsymmetricRowAdapter adapter=null;
    public String userId;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.profile_page_layout, container, false);
        return v;
         }

    ImageLoader profileLoader;
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TAG = FantacydFragment.class.getSimpleName();
        // getArguments returns null unless the fragment was built through newInstance or given
        // arguments some other way, so these reads depend on that path.
        mPosition = getArguments().getInt("position");
        userId = getArguments().getString("userId");
        // Replacing the list and resetting the page counter makes a re-created view start again
        // from page 0 instead of reusing old rows.
        HomePageItems = new ArrayList<>();
        currentPage=0;
        profileLoader= ImageLoader.getInstance();
        context=getActivity();
        nullText=(TextView)getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel)getView().findViewById(R.id.progress);
        mListView=(ListView)getView().findViewById(R.id.listView);
        nullLay=(LinearLayout)getView().findViewById(R.id.nullLay);
        // The footer carries the small spinner used for later pages. It and the header placeholder
        // are added before loadData sets the adapter, which older Android versions require for
        // header views.
        footer=getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        mListView.addFooterView(footer);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);
        bottomLoading =(RelativeLayout)footer.findViewById(R.id.footerLoading);
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        bottomLoading.setVisibility(View.GONE);
        loadData();
        setListViewOnScrollListener();

    }
    /**
     * The page number becomes the query offset, so page 3 asks for rows 60 to 79.
     */
    public void callGetFantacyd(final Integer page) {
        Log.v("calling","calling");
        new GetFantacyd().execute(Integer.toString(page));
    }

    private void loadData() {
        if (HomePageItems.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            setAdapter();
        } else {
            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    new GetFantacyd().execute("0");
                } catch (Exception e) {
                    Log.d("doInBackground", " " + e.toString());
                }
            } else {
                FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");

            }
            // The adapter is attached right after the fetch starts and wraps the same list, so the
            // rows appear once onPostExecute notifies it.
            setAdapter();
        }
    }

    private void setAdapter() {
        try {
            adapter = new AsymmetricRowAdapter(getActivity(), HomePageItems, "shop");
            mListView.setAdapter(adapter);
            // Sets the inherited loadmore flag to true. GetFantacyd also clears and restores it
            // around each fetch.
            loadmore=true;
        } catch (final Exception e) {
        }
    }

    /**
     * Takes the page number as a string and adds only to the shared list, so rows already shown
     * stay in place.
     */
    class GetFantacyd extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(final String... params) {
            try {
                String urlAddr="http://shop.example/api/item_favorited";


                // favuserid is added only when GetSet holds a user id. The profile's userId is
                // always sent.
                if (GetSet.getUserId() != null) {
                    urlAddr= urlAddr+"?userId="+userId+"&favuserid=" + GetSet.getUserId();
                } else {
                    urlAddr= urlAddr+"?userId="+userId;
                }

                // offset = page × 20 with a fixed limit of 20, for example "1" gives
                // offset=20&limit=20.
                urlAddr=urlAddr+"&offset="+Integer.parseInt(params[0])*20+"&limit=20";

                Log.v("urlAddr"," "+urlAddr);

                final GetData getdata = new GetData();
                final String json = getdata.getJSONFromUrl(urlAddr.trim());
                final ItemsParsing parse = new ItemsParsing(context);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            // The append runs on the UI thread because the list backs the adapter.
                            // It is posted before AsyncTask posts onPostExecute, so the size check
                            // there already sees the new rows.
                            HomePageItems.addAll(parse.parsing(json));

                        }
                    });


            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            // Clearing loadmore stops another page request from starting while this one is in
            // flight.
            loadmore=false;
            nullLay.setVisibility(View.GONE);
            // With rows already listed, only the footer spinner shows. An empty list gets the
            // full-screen progress wheel instead.
            if (HomePageItems.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(final Void result) {

            try {
                nullLay.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                bottomLoading.setVisibility(View.GONE);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        adapter.notifyDataSetChanged();
                    }
                });
                // No rows after the fetch, including when it failed, shows the localized
                // "addfavorite" text, or an empty string if that key is missing.
                if(HomePageItems.size() == 0) {
                    progress.setVisibility(View.GONE);
                    nullText.setText(FragmentChangeActivity.prefer.getString("addfavorite", ""));
                    nullLay.setVisibility(View.VISIBLE);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Set even if the refresh threw, so paging is not left disabled.
            loadmore=true;
        }
    }
}
