/*
 * Shows the people tab of a search: a paged list of users matching the query from the fragment
 * arguments, each row with a follow or unfollow button. onActivityCreated binds the views and
 * calls loadData, which starts SearchForPeople for page 0; that task fetches results off the main
 * thread, posts one map per user into followingdatas on the UI thread, and refreshes
 * AdapterPeople, which reads that same list. onScroll asks for the next page once the end of the
 * list is on screen, and the loadmore flag, false while a search runs, also blocks follow clicks.
 * Follow and unfollow change the row at once and send the request through their own tasks.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeople extends Fragment implements AbsListView.OnScrollListener {

    TextView nullText;
    LinearLayout nullLay;
    String query ;
    ProgressWheel progress;
    View footer;
    AdapterPeople adapter;
    ImageLoader searchLoader;
    RelativeLayout bottomLoading;
    private ListView listView = null;
    /**
     * Rows shared by reference with AdapterPeople; each map holds userId, status, username,
     * firstName and profileImage.
     */
    ArrayList<HashMap<String, String>> followingdatas = new ArrayList<HashMap<String, String>>();


    /**
     * Rows allowed below the visible range before the next page is requested; with zero, a request
     * starts only when the last item, the footer, is on screen.
     */
    private int visibleThreshold =0;
    /**
     * Item count seen when the last page arrived; a larger totalItemCount in onScroll means the
     * requested page has come in.
     */
    private int previousTotal =0;
    private int currentPage = 0;
    /**
     * True while a page request is pending; it starts true so the first growth of the list counts
     * as the first page arriving.
     */
    private boolean loading = true;
    /**
     * False while SearchForPeople runs; it gates both paging in onScroll and the follow button.
     */
    private boolean loadmore = false;

     /**
      * Static, set to the hosting activity in onActivityCreated; the tasks and click handlers cast
      * it to Activity to post work to the UI thread.
      */
     public static Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.followers_following_common_page, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        query=getArguments().getString("query");
        searchLoader = ImageLoader.getInstance();
        context=getActivity();

        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        nullText= (TextView)getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel)getView().findViewById(R.id.progress);
        listView = ((ListView) getView().findViewById(R.id.listView));

        // The footer holds the bottom spinner used for later pages, and it counts in the
        // totalItemCount that onScroll receives.
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loader, null);
        listView.addFooterView(footer);
        bottomLoading = (RelativeLayout) footer.findViewById(R.id.footerLoading);

        // All views start hidden; SearchForPeople's onPreExecute chooses which loader to show.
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

    public void loadData() {


        // Rows already held when the view is rebuilt are shown straight away with no new request,
        // and paging is turned on.
        if (followingdatas.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            setAdapter();
            loadmore = true;
        }
        else {

            if(FantacyApplication.isNetworkAvailable(getActivity()))
            {

                try
                {
                // Page 0 becomes offset 0 in SearchForPeople.
                new SearchForPeople().execute("0");
            }
                catch (Exception e)
                {
                    Log.d("doInBackground"," "+e.toString());
                }
            }
            else
            {
                FantacyApplication.netdialog(getActivity(), "Network Error", "Please check your connection and try again");
            }
            // The adapter is set right after the task starts, so it exists when the task's
            // onPostExecute calls notifyDataSetChanged.
            setAdapter();
        }
    }

    /**
     * The adapter wraps followingdatas itself, so later appends and status edits appear after
     * notifyDataSetChanged.
     */
    private void setAdapter() {

        try {
            adapter = new AdapterPeople(getActivity().getApplicationContext(),followingdatas);
            listView.setAdapter(adapter);
        }catch (Exception e){}
    }

    public class AdapterPeople extends BaseAdapter {

        private Context mContext;
        /**
         * One holder field, reused for whichever row getView is binding.
         */
        ViewHolder holder =null;
        ArrayList<HashMap<String, String>> followAry;
        String  followuserid = null;

        public AdapterPeople(Context ctx,ArrayList<HashMap<String, String>> data){

            mContext=ctx;
            followAry = data;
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
         * A recycled row gets its ViewHolder back from the tag; otherwise followinginflate is
         * inflated and a new holder is stored on it. Any exception while binding is printed and
         * the row is returned as far as it was bound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if(convertView==null)
            {
                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.followinginflate, parent, false);

                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.followingimage);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
                holder.userstatus = (ImageButton) convertView.findViewById(R.id.button1);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            try{

                final HashMap<String, String> tempMap = followAry.get(position);
                followuserid = null;

                holder.username.setText("@" + tempMap.get("username"));
                holder.fullname.setText(tempMap.get("firstName"));

                holder.userstatus.setVisibility(View.VISIBLE);

                // Only the exact lowercase value follow shows the follow icon; any other value,
                // including the Unfollow written after a follow click, shows the unfollow icon.
                if (tempMap.get("status").equals("follow"))
                {
                    holder.userstatus.setImageResource(R.drawable.follow);

                }
                else
                {
                    holder.userstatus.setImageResource(R.drawable.unfollow);
                }

                followuserid = tempMap.get("userId");

                // No follow button on the user's own entry
                if (followuserid.equals(GetSet.getUserId()))
                {


                    holder.userstatus.setVisibility(View.GONE);
                }

                // The listener captures this row's position and map and is set again each time the
                // row is bound, so a recycled view acts on its current row.
                holder.userstatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Clicks do nothing while a search page is loading, because loadmore is
                        // false then.
                        if(loadmore)
                        {
                            if(GetSet.isLogged())
                            {
                                Log.v("status clicked", "");
                                // Status is compared ignoring case, so Unfollow goes to the
                                // unfollow branch. The row changes before the server answers: a
                                // row with status follow calls follow(userId), becomes Unfollow
                                // and is redrawn with the unfollow icon.
                                if (tempMap.get("status").equalsIgnoreCase("follow")) {
                                    follow(followAry.get(position).get("userId"));

                                    // followingdatas and followAry are the same list, so this edit
                                    // is what the adapter draws.
                                    followingdatas.get(position).put("status", "Unfollow");
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {

                                    unfollow(followAry.get(position).get("userId"));

                                    followingdatas.get(position).put("status", "follow");
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                            else{
                                FantacyApplication.showMsgToLogin(getActivity());
                            }
                        }
                    }
                });

                // Tapping the image or the username opens OtherProfileActivity for this row's
                // userId.
                holder.image.setOnClickListener(new View.OnClickListener() {


                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(getActivity(), OtherProfileActivity.class);
                        i.putExtra("from", "home");
                        i.putExtra("userId", followAry.get(position).get("userId"));
                        startActivity(i);

                    }
                });
                holder.username.setOnClickListener(new View.OnClickListener() {


                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(getActivity(), OtherProfileActivity.class);
                        i.putExtra("from", "home");
                        i.putExtra("userId", followAry.get(position).get("userId"));
                        startActivity(i);

                    }
                });

                searchLoader.displayImage(tempMap.get("profileImage"), holder.image);

            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (NumberFormatException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }


        private class ViewHolder{

            ImageView image;
            TextView username;
            TextView fullname;
             ImageButton userstatus;

        }

    }
    public void follow( String followid)
    {


        new FollowResults().execute(followid);
    }

    class FollowResults extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... param) {

            String urlAddr="https://api-host.example/api/followuser";

            // userId and followId are added only when a user id is known; any failure in the
            // request leaves result null.
            if (GetSet.getUserId() != null) {
                urlAddr = urlAddr +"?userId="+GetSet.getUserId()+"&followId="+param[0];

            }
            String result = null;

            try {

                JSONParser jParser = new JSONParser();

                JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
                result = json.toString();
            } catch (Exception e) {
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
            try

            {

                // A reply whose status is true only redraws the list, since the click already
                // changed the row; a reply without status ends in the catch.
                JSONObject json = new JSONObject(result);
                if(json.getString("status").equalsIgnoreCase("true")){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    Log.v("response", " " + json.toString());
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public void unfollow( String followid)
    {
        new UnFollowResults().execute(followid);
    }

    /**
     * Same as FollowResults but against the unfollow endpoint, with the same parameters and reply
     * handling.
     */
    class UnFollowResults extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... param) {

            String urlAddr="https://api-host.example/api/unfollowuser";

            if (GetSet.getUserId() != null) {
                urlAddr = urlAddr +"?userId="+GetSet.getUserId()+"&followId="+param[0];

            }
             String result = null;

            try {

                JSONParser jParser = new JSONParser();

                JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
                result = json.toString();
            } catch (Exception e) {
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
            try

            {

                JSONObject json = new JSONObject(result);
                if(json.getString("status").equalsIgnoreCase("true")){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    Log.v("response", " " + json.toString());
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Runs only while loadmore is true. When the item count grows past previousTotal, the pending
     * page counts as arrived and currentPage goes up; when the last item is in view and nothing is
     * pending, the next page is requested. For example, after ten rows plus the footer,
     * totalItemCount 11 exceeds previousTotal 0, currentPage becomes 1, and scrolling to the end
     * requests page 1.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(loadmore) {
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }

            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                new SearchForPeople().execute(Integer.toString(currentPage));
                // Marks a request as pending, so further scroll events start nothing until the
                // count grows again.
                loading = true;

            }
        }

    }
    class SearchForPeople extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params) {

            // The page string becomes an offset of page times 10, so page 2 asks for results from
            // offset 20.
            int page=Integer.parseInt(params[0]);

            String url = "http://api-host.example/api/findfriends?username=" + query;

            JSONParser parser = new JSONParser();

            JSONObject object;

            // Pages of 10 results each
            if (GetSet.isLogged()) {
                url = url + "&userId=" + GetSet.getUserId()+"&offset="+(page*10);
            }
            else{
                // When not logged in, userId is sent with no value.
                url = url + "&userId=" + "&offset="+(page*10);
            }

            object = parser.getJSONFromUrl(url.trim());

            // Paging and follow clicks stay off from here until onPostExecute sets loadmore back
            // to true.
            loadmore=false;
            Log.v("findfriends", "" + url);
            try {
                final String status = DefensiveClass.optString(object, "status");
                Log.v("status","" + status);
                // Only a status of true, in any case, leads to reading the result array; any other
                // status adds no rows.
                if(status.equalsIgnoreCase("true")){
                    JSONArray followers = object.optJSONArray("result");
                    if (followers != null) {
                        for (int i = 0; i < followers.length(); i++) {
                            // Each user gets its own map, and the add is posted to the UI thread,
                            // where the adapter reads the list.
                            final HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject value = followers.getJSONObject(i);
                            // Server field names differ from the map keys the adapter reads:
                            // UserId goes to userId, userName to username, fullName to firstName,
                            // imageName to profileImage.
                            String userid = DefensiveClass.optString(value, "UserId");
                            String userName = DefensiveClass.optString(value, "userName");
                            String fullname = DefensiveClass.optString(value, "fullName");
                            String profileImage = DefensiveClass.optString(value, "imageName");
                            String userstatus = DefensiveClass.optString(value, "status");

                            map.put("userId", userid);
                            map.put("status", userstatus);
                            map.put("username", userName);
                            map.put("firstName", fullname);
                            map.put("profileImage", profileImage);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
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

        @Override
        protected void onPreExecute() {

            loadmore=false;
            nullLay.setVisibility(View.GONE);

            // Rows already shown mean a later page, so the footer spinner appears; for the first
            // page the full-screen progress wheel appears.
            if (followingdatas.size()>0)
            {
                bottomLoading.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
            else{
                bottomLoading.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            try{
                nullLay.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                bottomLoading.setVisibility(View.GONE);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                // With no rows at all after the request, the empty view shows the cannotpeople
                // text from preferences.
                if(followingdatas.size()==0)
                {

                    progress.setVisibility(View.GONE);
                    nullText.setText(FragmentChangeActivity.prefer.getString("cannotpeople", ""));
                    nullLay.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Paging and follow clicks are turned back on once the page is drawn, also when the
            // request failed.
            loadmore=true;

        }
    }

}
