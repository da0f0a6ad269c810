/*
 * Shows a shop screen: a vertical list of on-sale items whose header holds a horizontal strip of
 * trending items, with more on-sale pages fetched as the user scrolls to the bottom. Both item
 * lists, the adapters, the page counter and the saved scroll state are static, so a recreated
 * fragment reuses them instead of fetching again. onActivityCreated wires the views, then loadData
 * and loadonSaleData either bind the cached lists or start GetTrending and GetOnSale. Each task
 * fetches JSON in the background, parses and appends it on the UI thread, then updates visibility
 * and notifies its adapter. The loadmore flag is cleared while a task runs and set again when it
 * ends, and it gates paging in onScroll.
 */
package com.mivafen.app.gimmegimme;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.AsymmetricRowAdapter;
import com.mivafen.app.adapters.HorizontalListView;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.utils.GetData;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.ItemsParsing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener,AbsListView.OnScrollListener {

    /**
     * Static so trending items outlive the fragment; GetTrending appends to it and onItemClick
     * hands the whole list to DetailActivity.
     */
    public static ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
    private ImageLoader homeImageLoader;
    int blackcolor, bluecolor;
    public static String like = "Fantacy", unlike = "Fantacy'd";

    /**
     * Replaced by a fresh adapter on every setAdapter call; the tasks notify whichever instance is
     * current.
     */
    public static AdapterForHdpi hdpiAdapter = null;
    ListView listGridView;
    HorizontalListView listView;
    ProgressWheel progress;
    TextView viewall,onsale,popularnow,viewallText;

    View footer, header;
    RelativeLayout bottomLoading;
    public static AsymmetricRowAdapter onsaleAdapter = null;
    public static ArrayList<HashMap<String, String>> onSaleItems = new ArrayList<HashMap<String, String>>();
    /**
     * With 0, the next page is requested only when the last row, which is the footer, is on
     * screen.
     */
    private int visibleThreshold = 0;
    /**
     * Zero-based on-sale page index; GetOnSale turns it into an offset of page times 20, so page 2
     * asks for offset 40.
     */
    public static int currentPage = 0;
    /**
     * Row count seen when the last page was counted; it includes the header and footer rows, so 20
     * items give 22.
     */
    private int previousTotal = 0;
    /**
     * Starts true so the first growth of the list seen in onScroll counts page 0 as loaded.
     */
    private boolean loading = true;
    /**
     * Scroll state of the vertical list, saved in onStop and restored by loadData when trending
     * items are already cached.
     */
    static Parcelable state;
    /**
     * When true, a task shows no spinners and rebuilds its adapter when it finishes.
     */
    private boolean pulldown = false;
    /**
     * Paging is allowed only while this is true; each task clears it for the whole fetch and sets
     * it again in onPostExecute.
     */
    private boolean loadmore = false;
    public static String currency ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shop_main, container, false);
        return v;
    }

    LinearLayout nullLay;
    LinearLayout mainLayout;
    TextView nullText;
    int length=0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        homeImageLoader = ImageLoader.getInstance();

        // The toolbar buttons are static views of the host activity; this screen shows only the
        // filter button.
        FragmentChangeActivity.filter_btn.setVisibility(LinearLayout.VISIBLE);
        FragmentChangeActivity.setting_btn.setVisibility(LinearLayout.INVISIBLE);
        FragmentChangeActivity.location_btn.setVisibility(LinearLayout.INVISIBLE);
        FragmentChangeActivity.search_btn.setVisibility(LinearLayout.INVISIBLE);
        FragmentChangeActivity.currentFragment="Shop";

        // The cast needs the fragment to be hosted by FragmentChangeActivity.
        FragmentChangeActivity activity= (FragmentChangeActivity)getActivity();
        activity.initTabFragment(getActivity(),"shop");

        nullLay=(LinearLayout)getView().findViewById(R.id.nullLay);
        listGridView=(ListView)getView().findViewById(R.id.listView);
        mainLayout=(LinearLayout)getView().findViewById(R.id.main);
        nullText=(TextView)getView().findViewById(R.id.homenulltext);

        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        header=getActivity().getLayoutInflater().inflate(R.layout.shop_main_header, null);

        // Header and footer are added before any adapter is set on the list, which older ListView
        // versions require.
        listGridView.addFooterView(footer);
        listGridView.addHeaderView(header);

        // The trending strip and its labels belong to the header view, not to the fragment layout.
        listView=(HorizontalListView)header.findViewById(R.id.horizantalList);
        onsale=(TextView)header.findViewById(R.id.onSale);
        popularnow=(TextView)header.findViewById(R.id.popularNow);
        // viewall and viewallText look up the same view id; one gets the label text and the other
        // the click listener.
        viewall=(TextView)header.findViewById(R.id.viewAll);
        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
        viewallText=(TextView)header.findViewById(R.id.viewAll);
        listView.setOnItemClickListener(this);
        viewallText.setOnClickListener(this);
        // Rows of the vertical list get no item click handler from this fragment.
        listGridView.setOnItemClickListener(null);
        listGridView.setOnScrollListener(this);


        // Returning false leaves the event to the horizontal list itself after the parent is told
        // not to intercept it.
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {  // Disallow the parent to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        
        // Everything stays hidden until the data loads or the tasks decide what to show.
        nullLay.setVisibility(LinearLayout.INVISIBLE);
        progress.setVisibility(ProgressWheel.GONE);
        mainLayout.setVisibility(LinearLayout.INVISIBLE);
        FragmentChangeActivity.filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getActivity(), ShopFilter.class);
                startActivity(i);
            }
        });
        // Labels are set first; trending is loaded before on-sale data, and loadonSaleData sets
        // the adapter of the vertical list.
        loadLanguage();
        loadData();
        loadonSaleData();
    }

    /**
     * Reads label texts from the host's preferences; a missing key gives an empty label.
     */
    private void loadLanguage()
    {

        onsale.setText(FragmentChangeActivity.prefer.getString("onsale",""));
        popularnow.setText(FragmentChangeActivity.prefer.getString("popularnow",""));
        viewall.setText(FragmentChangeActivity.prefer.getString("more",""));
        FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("shop",""));

    }
    /**
     * Cached trending items are shown at once; otherwise a fetch starts and the adapter is bound
     * to the still-empty static list so the appended items appear when the task notifies it.
     */
    private void loadData() {

        if (HomePageItems.size() > 0) {
            mainLayout.setVisibility(LinearLayout.VISIBLE);
            setAdapter();
           // The scroll position is restored only in this cached case, and paging is switched on
           // at once because no task will do it.
           if(state!=null) {
                listGridView.onRestoreInstanceState(state);
                loadmore=true;
           }
        }
        else {

            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    // Trending takes 0 as the raw offset, not as a page number.
                    new GetTrending().execute(0);
                }
                catch(Exception e)
                {
                    Log.d("doInBackground",e.toString());
                }
            } else {
                FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
            }
            setAdapter();
        }
    }
    /**
     * Same pattern as loadData for the on-sale list, except that it also keeps the paging counters
     * in step with the list.
     */
    private void loadonSaleData()
    {
        if (onSaleItems.size() > 0) {

            bottomLoading.setVisibility(RelativeLayout.GONE);
            progress.setVisibility(ProgressWheel.GONE);
            mainLayout.setVisibility(LinearLayout.VISIBLE);
            setsaleAdapter();
            loading=false; // the restored pages are counted already
        }
        else {

            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    currentPage = 0; // page 0 again (the list was emptied, e.g. by sign-out): counting restarts
                    new GetOnSale().execute(0);
                } catch (Exception e) {
                    Log.d("doInBackground", e.toString());
                }
            } else {
                FantacyApplication.dialog(getActivity(), "Network Error", "Please check your connection and try again");
            }
            setsaleAdapter();
        }

    }

    /**
     * Builds a new adapter over the shared static list; runOnUiThread runs the notify at once when
     * already on the UI thread, and any exception leaves the strip unchanged.
     */
    private void setAdapter() {
        try {
            hdpiAdapter = new AdapterForHdpi(getActivity(), HomePageItems);
            listView.setAdapter(hdpiAdapter);
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    hdpiAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }

    }
    /**
     * Same as setAdapter for the vertical list, giving the adapter the mode string "shoponSale".
     */
    private void setsaleAdapter() {
        try {
           onsaleAdapter = new AsymmetricRowAdapter(getActivity(),onSaleItems,"shoponSale");
            listGridView.setAdapter(onsaleAdapter);
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    onsaleAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Item click listener for the trending list
     */

    @Override

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // position indexes the trending strip, so it maps straight onto HomePageItems; with an
        // empty list nothing opens.
        if (HomePageItems.size() > 0) {
            Intent i = new Intent(getActivity(), DetailActivity.class);
            i.putExtra("data", HomePageItems);
            i.putExtra("position", position);
            i.putExtra("from", "shop");
            startActivity(i);
        }
    }
    @Override
    public void onClick(View v) {

        // Only the header's view-all label is handled; it opens PopularNowActivity.
        switch (v.getId())
        {
            case R.id.viewAll:
            {

                startActivity(new Intent(getActivity(), PopularNowActivity.class));
            }
        }
    }

 @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Trace: page 0 arrives giving 22 rows, which is more than 0, so previousTotal becomes 22
        // and currentPage 1; at the bottom, with first plus visible at least 22, page 1 is fetched
        // and loading set; 42 rows later count page 2.
        if(loadmore) {

            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
            if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {

                // load more data
                if(currentPage!=0) {
                    new GetOnSale().execute(currentPage);
                }
                loading = true;
            }
        }
    }

    /**
     * Shows the trending items in the horizontal list
     */

    public class AdapterForHdpi extends BaseAdapter {

        /**
         * Items is the list shown; the one-argument constructor leaves it unset.
         */
        private Context mContext;
        ArrayList<HashMap<String, String>> Items;

        public AdapterForHdpi(Context ctx) {
            mContext = ctx;
        }

        public AdapterForHdpi(Context ctx, ArrayList<HashMap<String, String>> data) {
            mContext = ctx;
            Items = data;
        }

        public int getCount() {
            return Items.size();
        }

        /**
         * Returns no item; callers use the position to index HomePageItems.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * One holder field is shared by all rows and reset on every getView call.
         */
        ViewHolder holder = null;

        private class ViewHolder {
            ImageView image;
            TextView title, cost;

        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A new row is inflated only when no recycled view is given; its holder is kept in the
            // view's tag for reuse.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.shop_trending_item, null);

                holder = new ViewHolder();

                holder.image = (ImageView) v.findViewById(R.id.imageView);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.cost = (TextView) v.findViewById(R.id.price);

                v.setTag(holder);

            } else
                holder = (ViewHolder) v.getTag();

            try {



                // Title comes from "item_title", price from FantacyApplication.getPrice on the
                // whole map, image from "item_url_main_350".
                HashMap<String, String> tempMap = Items.get(position);

                holder.title.setText(tempMap.get("item_title"));
                holder.cost.setText(FantacyApplication.getPrice(tempMap));
                homeImageLoader.displayImage(tempMap.get("item_url_main_350"), holder.image);

            } catch (NullPointerException e) {

                // Any failure is printed and the row is still returned, possibly still showing a
                // recycled row's contents.
                e.printStackTrace();

            } catch (NumberFormatException e) {

                e.printStackTrace();

            } catch (Exception e) {

                e.printStackTrace();

            }

            return v;

        }

    }

    /**
     * Fetches one on-sale page of 20 items; the parameter is the page number.
     */
    public class GetOnSale extends AsyncTask< Integer, Void,  Void > {

        @Override
        protected  Void doInBackground( Integer... params) {
            try {

                String urlAddr;
                // Anonymous requests omit userId; page 3 gives offset 60 and limit 20.
                if(GetSet.getUserId()!=null) {
                    urlAddr = "https://shop.example/api/shopfilter?userId=" + GetSet.getUserId() + "&offset=" + params[0]*20 + "&limit=20";
                }
                else {
                    urlAddr = "https://shop.example/api/shopfilter?offset=" + params[0]*20 + "&limit=20";
                }
                Log.v("urlAddr", urlAddr);
                GetData getdata = new GetData();
                final String json = getdata.getJSONFromUrl(urlAddr.trim());
                loadmore = false;
                // The parser is made here but runs in the UI-thread block, so the static list only
                // changes on the main thread where the adapters read it.
                final ItemsParsing parse=new ItemsParsing(getActivity());

                // Posted before doInBackground returns, so on the main queue the append runs ahead
                // of onPostExecute.
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run()
                            {
                                onSaleItems.addAll(parse.parsing(json));
                                Log.v("onSaleItems",""+onSaleItems);

                            }
                        }
                );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

            nullLay.setVisibility(LinearLayout.INVISIBLE);
            loadmore=false;
            // Three display cases: a pull-down shows no spinner, existing items show the footer
            // spinner, and an empty list shows the full-screen wheel with the content hidden.
            if (pulldown) {
                bottomLoading.setVisibility(RelativeLayout.GONE);
                progress.setVisibility(ProgressWheel.GONE);
                mainLayout.setVisibility(LinearLayout.VISIBLE);
            }
            else if (onSaleItems.size() > 0) {
                bottomLoading.setVisibility(RelativeLayout.VISIBLE);
                progress.setVisibility(ProgressWheel.GONE);
                mainLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                bottomLoading.setVisibility(RelativeLayout.GONE);
                progress.setVisibility(ProgressWheel.VISIBLE);
                mainLayout.setVisibility(LinearLayout.INVISIBLE);
            }

        }

        @Override
        protected void onPostExecute( Void result ) {
            try {
                // An empty result after a load shows the empty-state layout; the list hides too unless
                // its header has trending items to show.
                if (onSaleItems.size() == 0) {
                    listGridView.setVisibility(HomePageItems.size() == 0 ? ListView.INVISIBLE : ListView.VISIBLE);
                    nullLay.setVisibility(LinearLayout.VISIBLE);
                } else {
                    nullLay.setVisibility(LinearLayout.INVISIBLE);
                }
                if (pulldown) {
                    setsaleAdapter();
                    pulldown = false;
                }
                progress.setVisibility(ProgressWheel.GONE);
                bottomLoading.setVisibility(RelativeLayout.GONE);
                mainLayout.setVisibility(LinearLayout.VISIBLE);

                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        onsaleAdapter.notifyDataSetChanged();
                    }
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Set outside the try so paging resumes even when the update above fails.
            loadmore = true;
        }
    }
    /**
     * Fetches up to 30 trending items for the header strip; the parameter is passed as the raw
     * offset.
     */
    public class GetTrending extends AsyncTask< Integer, Void,  Void > {

        @Override
        protected  Void doInBackground( Integer... params) {
            try {

                String urlAddr;
                // When not logged in, userId is sent as an empty value rather than left out.
                if(GetSet.isLogged()) {
                    urlAddr = "https://shop.example/api/home?type=" + "Trending" + "&userId="+GetSet.getUserId()+"&offset=" + params[0]  + "&limit=30";
                }
                else {
                    urlAddr = "https://shop.example/api/home?type=" + "Trending" + "&userId="+""+"&offset=" + params[0]  + "&limit=30";
                }
                Log.v("urlAddr", urlAddr);
                GetData getdata = new GetData();
                final String json = getdata.getJSONFromUrl(urlAddr.trim());
                loadmore = false;
                final ItemsParsing parse=new ItemsParsing(getActivity());

                    // As in GetOnSale, parsing and appending run on the UI thread ahead of
                    // onPostExecute.
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run()
                                {

                                    HomePageItems.addAll(parse.parsing(json));

                                }
                            }
                    );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

            nullLay.setVisibility(LinearLayout.INVISIBLE);
            loadmore=false;
            // No footer spinner here, since the trending strip sits in the header; only the
            // full-screen wheel is used, and only when no trending items exist yet.
            if (pulldown) {
                progress.setVisibility(ProgressWheel.GONE);
                mainLayout.setVisibility(LinearLayout.VISIBLE);
            }
            else if (HomePageItems.size() > 0) {
                progress.setVisibility(ProgressWheel.GONE);
                mainLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                progress.setVisibility(ProgressWheel.VISIBLE);
                mainLayout.setVisibility(LinearLayout.INVISIBLE);
            }

        }

        @Override
        protected void onPostExecute( Void result ) {
            try {
                // Unlike GetOnSale, an empty trending result shows the empty-state layout but
                // leaves the vertical list visible.
                if (HomePageItems.size() == 0) {
                    nullLay.setVisibility(LinearLayout.VISIBLE);
                } else {
                    nullLay.setVisibility(LinearLayout.INVISIBLE);
                }
                if (pulldown) {
                    setAdapter();
                    pulldown = false;
                }
                progress.setVisibility(ProgressWheel.GONE);
                mainLayout.setVisibility(LinearLayout.VISIBLE);

                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            hdpiAdapter.notifyDataSetChanged();
                        }
                    });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Paging is re-enabled after trending completes too, because both tasks share
            // loadmore.
            loadmore = true;
        }
    }
    /**
     * Clears every ShopFilter selection each time the fragment pauses, including when the filter
     * button opens ShopFilter.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        Log.v("onPause in Shop", "Onpause in shop");
        ShopFilter.cat_id = "";
        ShopFilter.supercat_id = "";
        ShopFilter.subcat_id ="";
        ShopFilter.sorting = "";
        ShopFilter.pricelist = "";
        ShopFilter.old_new_list = "";
        ShopFilter.color_list.clear();
        ShopFilter.mChecked.clear();
    }

    @Override
    public void onStop()
    {
        // Saved before super.onStop so the next instance can restore the scroll position in
        // loadData.
        state = listGridView.onSaveInstanceState();
        super.onStop();
    }
}
