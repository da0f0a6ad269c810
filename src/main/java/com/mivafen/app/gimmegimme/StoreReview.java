/*
 * Shows a store's rating summary and its user reviews inside a list fragment that has a header
 * placeholder. newInstance stores the list position and a user id in the arguments.
 * onActivityCreated reads them, sets up the header and the loading footer, and calls loadData,
 * which binds an AdapterReview and starts one ReviewItems fetch. The fetch fills two objects that
 * the adapter holds by reference: ratingMap with the store-wide summary and reviewItems with one
 * map per review. onPostExecute then refreshes the adapter, and getView shows the summary block
 * only on the first row.
 */
package com.mivafen.app.gimmegimme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.header_viewpager.ListViewFragment;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreReview extends ListViewFragment {

    /**
     * Holds one map per review, with keys username, userId, fullName, profile_image, reviews and
     * ratings; rows are appended on the main thread.
     */
    public ArrayList<HashMap<String, String>> reviewItems = new ArrayList<>();
    String userId;
    public ProgressWheel progress;
    public Context context;
    public RelativeLayout bottomLoading;
    public LinearLayout nullLay;
    public TextView nullText;
    View footer;
    public AdapterReview adapter = null;
    ImageLoader profileLoader;
    /**
     * Holds the store-wide summary (ratingpercentage, ratingcount, average_rating,
     * userDescription, storeName); the fetch fills it and every row of AdapterReview reads it.
     */
    public HashMap<String, String> ratingMap = new HashMap<>();
    int screenHeight, screenWeight, screenWidth;

    public static Fragment newInstance(int position, String userrId) {
        StoreReview f = new StoreReview();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("userId", userrId);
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
        TAG = StoreReview.class.getSimpleName();
        mPosition = getArguments().getInt("position");
        userId = getArguments().getString("userId");
        context = getActivity();
        // A fresh map and list are created before setAdapter, so the adapter receives these
        // instances; if either were replaced later, the adapter would no longer see the data the
        // fetch fills.
        ratingMap = new HashMap<>();
        reviewItems = new ArrayList<>();
        profileLoader = ImageLoader.getInstance();
        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        mListView = (ListView) getView().findViewById(R.id.listView);
        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        mListView.addFooterView(footer);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);

        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        bottomLoading.setVisibility(View.GONE);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        screenHeight = display.getWidth() * 49 / 100;
        screenWeight = display.getWidth() * 49 / 100;

        screenWidth = display.getWidth() - 20;

        loadData();
        setListViewOnScrollListener();


    }


    /**
     * Because onActivityCreated has just emptied reviewItems, this takes the fetch branch.
     * setAdapter runs in that branch whether or not the network is up, so the list view gets an
     * adapter either way.
     */
    private void loadData() {
        if (reviewItems.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            setAdapter();
        } else {
            if (FantacyApplication.isNetworkAvailable(getActivity())) {
                try {
                    new ReviewItems().execute("0");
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
            adapter = new AdapterReview(getActivity(), reviewItems, ratingMap);
            mListView.setAdapter(adapter);
            loadmore = true;
        } catch (Exception e) {

        }
    }

    /**
     * Loads the rating summary and all reviews for the fragment's user id in one request, with no
     * offset or limit.
     */
    public class ReviewItems extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String ratingpercentage, ratingcount, average_rating, userDescription, storeName;
            String userId;
            // The qualified StoreReview.this.userId is needed because the local userId declared
            // above shadows the field.
            String urlAddr = "http://store-api.example/api/rating?userId=" + StoreReview.this.userId;
            Log.v("urlAddr", "" + urlAddr);
            JSONParser jParser = new JSONParser();

            try {
                JSONObject result = jParser.getJSONFromUrl(urlAddr.trim());
                Log.v("result", "" + result);
                String status = DefensiveClass.optString(result, "status");
                // Only a status of true, in any letter case, fills anything. Any other status
                // leaves ratingMap and reviewItems unchanged, and onPostExecute shows the empty
                // state if there are still no reviews.
                if (status.equalsIgnoreCase("true")) {
                    ratingpercentage = DefensiveClass.optString(result, "ratingpercentage");
                    ratingcount = DefensiveClass.optString(result, "ratingcount");
                    average_rating = DefensiveClass.optString(result, "average_rating");
                    userDescription = DefensiveClass.optString(result, "userDescription");
                    storeName = DefensiveClass.optString(result, "storeName");

                    // The summary is written into ratingMap from this background thread, before
                    // any review rows are posted.
                    ratingMap.put("ratingpercentage", ratingpercentage);
                    ratingMap.put("ratingcount", ratingcount);
                    ratingMap.put("average_rating", average_rating);
                    ratingMap.put("userDescription", userDescription);
                    ratingMap.put("storeName", storeName);

                    // If the response has no result array, optJSONArray returns null and
                    // res.length() throws a NullPointerException. That is caught below, so the
                    // summary is kept but no reviews are added.
                    JSONArray res = result.optJSONArray("result");
                    for (int i = 0; i < res.length(); i++) {
                        final JSONObject json = res.getJSONObject(i);

                        final HashMap<String, String> map = new HashMap<String, String>();
                        String userName, fullName, profile_image, reviews, ratings;

                        userName = DefensiveClass.optString(json, "username");
                        // The username_url value is stored under the key fullName, while the
                        // adapter shows the username key in its fullname view.
                        fullName = DefensiveClass.optString(json, "username_url");
                        userId = DefensiveClass.optString(json, "userId");
                        profile_image = DefensiveClass.optString(json, "profile_image");
                        reviews = DefensiveClass.optString(json, "reviews");
                        ratings = DefensiveClass.optString(json, "ratings");

                        map.put("username", userName);
                        map.put("userId", userId);
                        map.put("fullName", fullName);
                        map.put("profile_image", profile_image);
                        map.put("reviews", reviews);
                        map.put("ratings", ratings);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {

                                reviewItems.add(map);
                            }
                        });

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
            loadmore = false;
            nullLay.setVisibility(View.GONE);
            // A non-empty list means data is already shown, so the footer spinner is used instead
            // of the full-screen progress wheel.
            if (reviewItems.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                nullLay.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                bottomLoading.setVisibility(View.GONE);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                // The empty-state text appears only when no reviews arrived; it comes from the
                // noitems preference, with an empty string as default.
                if (reviewItems.size() == 0) {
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

    /**
     * Binds reviewItems rows and the ratingMap summary to review_list_layout views. It holds the
     * fragment's list and map by reference, so data added after construction appears once
     * notifyDataSetChanged runs.
     */
    public class AdapterReview extends BaseAdapter {
        private Context mContext;
        ArrayList<HashMap<String, String>> Items;
        /**
         * The holder is reassigned on every getView call and used only within that call.
         */
        ViewHolder holder = null;
        HashMap<String, String> ratingItem;

        public AdapterReview(Context ctx, ArrayList<HashMap<String, String>> data, HashMap<String, String> ratingMap) {
            mContext = ctx;
            Items = data;
            ratingItem = ratingMap;
        }

        @Override
        public int getCount() {
            return this.Items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the review map; getView reads its data from Items
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled through a ViewHolder kept as the view tag, so the findViewById
            // lookups run only when a new row is inflated.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.review_list_layout, null, false);
                holder = new ViewHolder();

                holder.detailLay = (LinearLayout) convertView.findViewById(R.id.detaillay);
                holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);

                holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
                holder.review = (TextView) convertView.findViewById(R.id.review);
                holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
                holder.ratingbar.setClickable(false);

                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.ratingPercent = (TextView) convertView.findViewById(R.id.rating_percent);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.ratingdesc = (TextView) convertView.findViewById(R.id.ratingdesc);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {

                HashMap<String, String> tempMap = Items.get(position);

                // the store summary block is shown only above the first review
                if (position == 0) {
                    holder.detailLay.setVisibility(View.VISIBLE);
                } else {
                    holder.detailLay.setVisibility(View.GONE);
                }

                // The summary texts are set on every row but are visible only on row 0. For
                // example, ratingpercentage 85 and ratingcount 12 give "85%" and "Based on 12
                // rating".
                holder.username.setText(ratingItem.get("storeName"));
                holder.ratingPercent.setText(ratingItem.get("ratingpercentage") + "%");
                holder.description.setText(ratingItem.get("userDescription"));
                holder.ratingdesc.setText("Based on " + ratingItem.get("ratingcount") + " rating");

                holder.fullname.setText(tempMap.get("username"));
                holder.review.setText(tempMap.get("reviews"));
                profileLoader.displayImage(tempMap.get("profile_image"), holder.userImage);
                // A missing ratings value makes parseFloat throw a NullPointerException, and a
                // non-numeric one throws a NumberFormatException. Either is caught below and ends
                // this block before the star settings and click listener are applied.
                holder.ratingbar.setRating(Float.parseFloat(tempMap.get("ratings")));
                holder.ratingbar.setFocusable(false);
                holder.ratingbar.setIsIndicator(true);

                // Tapping the avatar opens OtherProfileActivity with that review's userId and from
                // set to home; position is final, so the listener reads the row it was bound for.
                holder.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("userID on click", "" + Items.get(position).get("userId"));
                        Intent i = new Intent(getActivity(), OtherProfileActivity.class);
                        i.putExtra("from", "home");
                        i.putExtra("userId", Items.get(position).get("userId"));
                        startActivity(i);
                    }
                });

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {

            LinearLayout detailLay;
            ImageView userImage;
            TextView review, fullname, username, description, ratingPercent, ratingdesc;
            RatingBar ratingbar;

        }

    }


}
