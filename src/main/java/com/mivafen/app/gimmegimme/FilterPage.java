/*
 * Lists the results of a filter query passed in as the "filterUrl" extra, loading them 20 at a
 * time as the user scrolls. onCreate binds the views, adds a loading footer, sets the title from
 * stored language strings and calls loadData for page 0. onScroll advances the page counter each
 * time the list grows, and starts a new ShopFilter when the last row comes into view. Each
 * ShopFilter fetches and parses off the UI thread into its own list, which onPostExecute appends
 * to the shared HomePageItems list before refreshing the adapter. loadmore gates onScroll: it is
 * false until a fetch finishes.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.AsymmetricRowAdapter;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.ItemsParsing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterPage extends Activity implements AbsListView.OnScrollListener, View.OnClickListener {
    String urlAddr;
    /**
     * Static, so every FilterPage instance shares one page counter. loadData resets it to 0 on
     * each new screen.
     */
    static int currentPage = 0;
    ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<>();
    LinearLayout nullLay;
    ImageButton back;
    TextView title;
    TextView nullText;
    RelativeLayout bottomLoading;
    View footer;
    ProgressWheel progress;
    AsymmetricRowAdapter adapter ;
    ImageLoader homeImageLoader;
    /**
     * With a threshold of 0, the next page is requested only once the last row, the footer, is
     * visible.
     */
    private int visibleThreshold = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private boolean loadmore = false;
    ListView listView;
    RelativeLayout main;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeImageLoader = ImageLoader.getInstance();
        setContentView(R.layout.filter_page);
        // The activity expects a "filterUrl" extra. Without extras this line throws and the screen
        // cannot start.
        urlAddr=getIntent().getExtras().getString("filterUrl");

        nullLay = (LinearLayout) findViewById(R.id.nullLay);
        nullText = (TextView) findViewById(R.id.homenulltext);
        progress = (ProgressWheel) findViewById(R.id.progress);
        main =  (RelativeLayout)findViewById(R.id.followers_top);
        listView = (ListView) findViewById(R.id.listView);
        back =  (ImageButton)findViewById(R.id.home);
        title =  (TextView)findViewById(R.id.title);
        footer = getLayoutInflater().inflate(
                R.layout.footer_loader, null);
        listView.addFooterView(footer);
        bottomLoading = (RelativeLayout) footer
                .findViewById(R.id.footerLoading);
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        listView.setVisibility(View.INVISIBLE);
        bottomLoading.setVisibility(View.GONE);
        listView.setOnScrollListener(this);
        back.setOnClickListener(this);
        FragmentChangeActivity fca=new FragmentChangeActivity();
        fca.initTabActivity(main,this);
        loadLanguage();
        loadData();
    }

    private void loadLanguage() {

        try {
            // Uses the stored "filter" string, or an empty title if the key is missing.
            title.setText(FragmentChangeActivity.prefer.getString("filter", ""));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    private void loadData()
    {
        if (FantacyApplication.isNetworkAvailable(this)) {
            try {
                currentPage = 0;
                new ShopFilter().execute(0);
            } catch (final Exception e) {
                Log.d("doInBackground", " "+e.toString());
            }
        } else {
            FantacyApplication.netdialog(this, "Network Error", "Please check your connection and try again");
        }
        // Attached right away over the shared list, so later appends only need
        // notifyDataSetChanged.
        setAdapter();
    }

    private void setAdapter() {
        try {
            adapter=new AsymmetricRowAdapter(this, HomePageItems , "filter");
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (final Exception e) {
        }
    }


    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {

    }

    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Trace: after page 0 brings 20 rows plus the footer, totalItemCount 21 > previousTotal 0,
        // so previousTotal becomes 21 and currentPage 1. Once 21 − visibleItemCount ≤
        // firstVisibleItem (for example 21 − 8 = 13 with row 13 first), page 1 is fetched at
        // offset 20.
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
                // Close to the end of the list: fetch the next page.
                new ShopFilter().execute(currentPage);
                // loading stays true until the list grows past previousTotal, so further scroll
                // events do not start duplicate fetches.
                loading = true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                finish();
                break;
            default:
                break;

        }
    }


    public class ShopFilter extends AsyncTask<Integer, Void, Void> {
        /**
         * Each task parses into its own list, so the shared list changes only on the UI thread.
         */
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        @Override
        protected Void doInBackground(final Integer... params) {
            try {

                final GetData getdata = new GetData();

                // The URL is rebuilt from the extra each time, so offsets are never appended onto
                // a previous page's query.
                urlAddr=getIntent().getExtras().getString("filterUrl")+"&offset="+params[0]*20+"&limit=20";
                Log.v("urlAddr"," "+urlAddr);
                final String json = getdata.getJSONFromUrl(urlAddr.trim());
                // loadmore is cleared once the response arrives and set back only after
                // onPostExecute has appended the rows.
                loadmore = false;
                final ItemsParsing parse = new ItemsParsing(FilterPage.this);
                items = parse.parsing(json); // added to the shown list in onPostExecute, on the UI thread
                Log.v("HomePageItems",""+HomePageItems);

            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            nullLay.setVisibility(View.INVISIBLE);
            if (HomePageItems.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        protected void onPostExecute(final Void result) {

            try {
                // Runs on the UI thread, which keeps the list and its adapter in step. An empty or
                // failed page adds nothing.
                HomePageItems.addAll(items);
                if (HomePageItems.size() == 0) {
                    nullLay.setVisibility(View.VISIBLE);
                } else {
                    nullLay.setVisibility(View.INVISIBLE);
                }
                progress.setVisibility(View.GONE);
                bottomLoading.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();

            } catch (final Exception e) {
                e.printStackTrace();
            }

            loadmore = true;
        }
    }

}
