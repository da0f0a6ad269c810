/*
 * Shows a paged list of the followers of either a user profile or a store, fetched as JSON over
 * HTTP, with a follow or unfollow button on each row. onActivityCreated reads the fragment
 * arguments, wires the list with a header and a loading footer, starts GetFollowerDetail for page
 * 0 and attaches AdapterForHdpis to followingdatas. GetFollowerDetail first fills followids with
 * the ids the signed-in user already follows if that list is empty, then parses follower rows and
 * appends them to followingdatas on the UI thread. The adapter picks each row's icon by whether
 * its id is in followids. FollowResults and UnFollowResults call the server and, when it answers
 * with status "true", update followids and redraw the rows.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.header_viewpager.ListViewFragment;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class FollowersActivity extends ListViewFragment {
    /**
     * Bundle key for the position argument, written by newInstance and read back in
     * onActivityCreated.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Id from the arguments that goes into the followers request: a user id when from is
     * "profile", a store id when from is "store".
     */
    String userrId;
    /**
     * Ids the signed-in user follows; a row shows the unfollow icon exactly when its userId is in
     * here, and the follow tasks add or remove ids on success.
     */
    public List<String> followids = new ArrayList<String>();
    /**
     * Follower rows shown by the adapter, each a map with the keys userId, username, firstName,
     * profileImage and status; the adapter holds this same list object, so rows must be added to
     * it rather than replacing it.
     */
    public ArrayList<HashMap<String, String>> followingdatas = new ArrayList<HashMap<String, String>>();
    public LinearLayout nullLay;
    public TextView nullText;
    public RelativeLayout bottomLoading;
    public static TextView username, fullname;
    public Context context;
    String userId;
    public static ImageLoader profileLoader;
    public ProgressWheel progress;
    public static ImageView userimage;

    Button statususer;
    String userid = null;
    public AdapterForHdpis hdpiAdapterprofile;
    View footer;
    String from = "";
    HashMap<String, String> tempMap;

    /**
     * Packs the position, the target id and the source into the arguments; sfrom should be
     * "profile" or "store", because GetFollowerDetail builds no endpoint path for any other value.
     */
    public static Fragment newInstance(int position, String userId,
                                       String sfrom) {
        FollowersActivity fragment = new FollowersActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString("userId", userId);
        args.putString("from", sfrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_page_layout, container,
                false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TAG = FollowersActivity.class.getSimpleName();
        mPosition = getArguments().getInt(ARG_POSITION);
        userrId = getArguments().getString("userId");
        from = getArguments().getString("from");
        profileLoader = ImageLoader.getInstance();
        context = getActivity();

        // Both lists are recreated here, before setAdapter runs, so the adapter built below wraps
        // these new instances.
        followingdatas = new ArrayList<HashMap<String, String>>();
        currentPage = 0;
        followids = new ArrayList<String>();
        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        nullText = (TextView) getView().findViewById(R.id.homenulltext);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        mListView = (ListView) getView().findViewById(R.id.listView);
        // The footer's spinner, bottomLoading, is shown while later pages load; the centred
        // progress wheel is used only while the list is still empty.
        footer = getActivity().getLayoutInflater().inflate(
                R.layout.footer_loader, null);
        mListView.addFooterView(footer);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(v);
        bottomLoading = (RelativeLayout) footer
                .findViewById(R.id.footerLoading);
        nullLay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);
        bottomLoading.setVisibility(View.GONE);
        userId = GetSet.getUserId();
        loadLanguage();
        try {
            if (followingdatas.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                setAdapter();
            } else {
                // The task is started before the adapter is attached, but its rows reach
                // followingdatas through runOnUiThread and are announced by notifyDataSetChanged
                // in onPostExecute, so attaching the adapter right after still shows them.
                new GetFollowerDetail().execute(0);
                setAdapter();
            }
        } catch (Exception e) {
            Log.v("bug", " " + e.toString());
        }

        setListViewOnScrollListener();
    }

    /**
     * Loads one more page; the page number becomes an offset of page times 10 in the request, so
     * page 2 asks for offset 20.
     */
    public void callGetFollower(Integer page) {
        Log.v("calling", "calling");
        new GetFollowerDetail().execute(page);
    }


    private void loadLanguage() {
    }

    /**
     * Any exception while building or attaching the adapter is swallowed, which would leave
     * hdpiAdapterprofile null for the later notifyDataSetChanged calls.
     */
    private void setAdapter() {
        try {
            hdpiAdapterprofile = new AdapterForHdpis(getActivity()
                    .getApplicationContext(), followingdatas);
            mListView.setAdapter(hdpiAdapterprofile);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the calling thread, here the background thread of GetFollowerDetail, and appends
     * every userId from the reply's result.following array to followids. A status other than
     * "true" or a missing object or array adds nothing; an exception part way through keeps the
     * ids added before it.
     */
    private void getFollowingid() {
        try {
            String urlAddr = "http://marketplace.example/api/followingid?userId="
                    + GetSet.getUserId();
            JSONParser parser = new JSONParser();
            JSONObject result = parser.getJSONFromUrl(urlAddr.trim());


            String status = DefensiveClass.optString(result, "status");

            if (status.equalsIgnoreCase("true")) {
                JSONObject following = result.optJSONObject("result");
                if (following != null) {
                    JSONArray followersArray = following.optJSONArray("following");
                    if (followersArray != null) {
                        for (int i = 0; i < followersArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            String followid = DefensiveClass.optString(followersArray.getJSONObject(i), "userId");

                            map.put("followid", followid);
                            followids.add(followid);
                        }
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
    }

    public void follow(String followid) {
        new FollowResults().execute(followid);
    }

    public void unfollow(String followid) {
        new UnFollowResults().execute(followid);
    }

    /**
     * Unfollows one user in the background; the id is kept in a field so onPostExecute knows which
     * entry to drop from followids.
     */
    class UnFollowResults extends AsyncTask<String, Void, String> {
        String followid;

        @Override
        protected String doInBackground(String... param) {
            followid = param[0];
            String urlAddr = "http://marketplace.example/api/unfollowuser";
            // When no user is signed in, the whole query string is left off and only the bare
            // endpoint is requested.
            if (GetSet.getUserId() != null) {
                urlAddr += "?userId=" + GetSet.getUserId() + "&followId="
                        + followid;
            }
            String result = null;
            try {
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
                // If the request or parsing fails, result stays null, parsing it in onPostExecute
                // throws, the exception is caught there and followids is left unchanged.
                result = json.toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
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
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    // Removes one occurrence of the id; redrawing then shows the follow icon again
                    // for every row with that userId.
                    followids.remove(followid);
                    hdpiAdapterprofile.notifyDataSetChanged();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of UnFollowResults: on status "true" it adds the id to followids, so the matching
     * rows switch to the unfollow icon on the next redraw.
     */
    class FollowResults extends AsyncTask<String, Void, String> {
        String followid;

        @Override
        protected String doInBackground(String... param) {
            followid = param[0];
            String urlAddr = "http://marketplace.example/api/followuser";
            if (GetSet.getUserId() != null) {
                urlAddr += "?userId=" + GetSet.getUserId() + "&followId="
                        + followid;
            }
            String result = null;
            try {
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.getJSONFromUrl(urlAddr.trim());
                result = json.toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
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
                String status = json.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    // Added without a duplicate check, so a repeat success can leave the same id
                    // twice and one later unfollow then removes only one copy.
                    followids.add(followid);
                    hdpiAdapterprofile.notifyDataSetChanged();
                    Log.v("response", " " + json.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * List adapter over the shared row list; it reads followids and profileLoader from the
     * fragment, and its button listeners call back into follow and unfollow.
     */
    public class AdapterForHdpis extends BaseAdapter {
        private Context mContext;
        ArrayList<HashMap<String, String>> followAry;
        /**
         * Shared by every getView call and reassigned at the start of each one, so it only holds
         * the views of the row being bound at the moment.
         */
        ViewHolder holder = null;
        String followuserid = null;

        public AdapterForHdpis(Context ctx,
                               ArrayList<HashMap<String, String>> data) {
            mContext = ctx;
            followAry = data;
        }

        public int getCount() {
            return followAry.size();
        }

        public Object getItem(int position) {
            // Returns no item, so rows have to be read from followAry by position, as the click
            // listeners below do.
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates followinginflate.xml once per recycled view and caches its child views in a
         * ViewHolder tag, then binds the name fields, button, icon, click listeners and picture
         * for the row at position.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                final LayoutInflater vi = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.followinginflate, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.followingimage);
                holder.username = (TextView) convertView
                        .findViewById(R.id.username);
                holder.fullname = (TextView) convertView
                        .findViewById(R.id.fullname);
                holder.userstatus = (ImageButton) convertView
                        .findViewById(R.id.button1);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, String> tempMap = followAry.get(position);
            Log.v("tempMap", "" + tempMap);
            followuserid = null;
            holder.username.setText("@" + tempMap.get("username"));

            holder.fullname.setText(tempMap.get("firstName"));
            // Made visible again first because a recycled view may still be hidden from an earlier
            // binding to the signed-in user's own row.
            holder.userstatus.setVisibility(View.VISIBLE);
            followuserid = tempMap.get("userId");
            // No follow button on the signed-in user's own row
            if (followuserid.equals(GetSet.getUserId())) {
                holder.userstatus.setVisibility(View.GONE);
            }

            String uid = tempMap.get("userId");
            // For example, a row whose userId is in followids gets the unfollow drawable, and
            // every other row gets the follow drawable.
            if (followids.contains(uid)) {
                holder.userstatus.setImageResource(R.drawable.unfollow);
            } else {
                holder.userstatus.setImageResource(R.drawable.follow);
            }

            // Decides follow or unfollow at click time from the current followids rather than the
            // icon, so the action still matches the data if the list changed after binding; users
            // who are not signed in get the login prompt instead.
            holder.userstatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (GetSet.isLogged()) {
                        Log.v("status clicked", "");
                        if (followids.contains(tempMap.get("userId"))) {
                            unfollow(followAry.get(position).get("userId"));
                        } else {
                            follow(followAry.get(position).get("userId"));
                        }

                    } else {
                        FantacyApplication.showMsgToLogin(getActivity());
                    }
                }
            });

            // Tapping the name or the picture opens OtherProfileActivity for that row's userId,
            // passing "profile" as from.
            holder.username.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(),
                            OtherProfileActivity.class);
                    i.putExtra("from", "profile");
                    i.putExtra("userId", followAry.get(position).get("userId"));
                    startActivity(i);

                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(),
                            OtherProfileActivity.class);
                    i.putExtra("from", "profile");
                    i.putExtra("userId", followAry.get(position).get("userId"));
                    startActivity(i);
                }
            });
            // Loads the picture into the reused ImageView through the shared ImageLoader instance.
            profileLoader.displayImage(tempMap.get("profileImage"),holder.image);
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            TextView username, fullname;
            ImageButton userstatus;
        }
    }

    /**
     * Fetches one page of followers: optionally fills followids first, then requests the page and
     * queues each parsed row for the UI thread. onPreExecute and onPostExecute toggle the loading
     * views, the inherited loadmore flag and the empty-state message around the request.
     */
    class GetFollowerDetail extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {

            // Only done for a signed-in user and only while followids is empty, so a user who
            // follows nobody has this lookup repeated on every page.
            if (GetSet.isLogged()) {
                if (followids.size() == 0) {
                    getFollowingid();
                }

            }

            int page = params[0];

            String status;
            JSONObject result;
            JSONArray followersArray;
            JSONObject value;
            JSONParser parser = new JSONParser();
            JSONObject followers;

            String urlAddr = "http://marketplace.example/";

            // The source picks the endpoint and the offset is page times 10, e.g. page 3 sends
            // offset 30. For a store, a signed-out viewer sends an empty userId parameter
            // alongside the storeId.
            if (from.equalsIgnoreCase("profile")) {
                urlAddr = urlAddr + "api/followers?userId=" + userrId
                        + "&offset=" + (page * 10);
            } else if (from.equalsIgnoreCase("store")) {

                if (GetSet.isLogged()) {
                    urlAddr = urlAddr + "api/storefollower?userId="
                            + GetSet.getUserId() + "&storeId=" + userrId
                            + "&offset=" + (page * 10);
                } else {
                    urlAddr = urlAddr + "api/storefollower?userId=" + "&storeId="
                            + userrId + "&offset=" + (page * 10);
                }

            }

            Log.v("url", "url" + urlAddr);
            result = parser.getJSONFromUrl(urlAddr.trim());
            try {

                status = DefensiveClass.optString(result, "status");

                // Rows are read from the reply's result.followers array; any other status, or a
                // missing object or array, adds no rows and leaves the list as it was.
                if (status.equalsIgnoreCase("true")) {

                    followers = result.optJSONObject("result");
                    if (followers != null) {
                        followersArray = followers.optJSONArray("followers");
                        if (followersArray != null) {


                            // Each follower becomes a map with five keys, the same keys the
                            // adapter reads when it binds a row.
                            for (int i = 0; i < followersArray.length(); i++) {
                                final HashMap<String, String> map = new HashMap<String, String>();
                                value = followersArray.getJSONObject(i);

                                String userid = DefensiveClass.optString(value, "userId");

                                String userName = DefensiveClass.optString(value, "userName");

                                String fullname = DefensiveClass.optString(value, "firstName");

                                String profileImage = DefensiveClass.optString(value, "profileImage");

                                String userstatus = DefensiveClass.optString(value, "status");

                                map.put("userId", userid);
                                map.put("username", userName);
                                map.put("firstName", fullname);
                                map.put("profileImage", profileImage);
                                map.put("status", userstatus);

                                // The adapter's list may only change on the UI thread
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        followingdatas.add(map);
                                    }
                                });
                            }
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
            super.onPreExecute();
            // The inherited loadmore flag stays false while this request runs and is set back to
            // true in onPostExecute.
            loadmore = false;
            nullLay.setVisibility(View.INVISIBLE);

            // The footer spinner is used when rows are already on screen and the centred wheel is
            // used for the first, empty load.
            if (followingdatas.size() > 0) {
                bottomLoading.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on the UI thread after the row-adding runnables, which were posted earlier from
         * doInBackground, so the count checked below already includes this page.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadmore = true;

            bottomLoading.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    hdpiAdapterprofile.notifyDataSetChanged();
                }
            });
            // With no rows at all, the empty layout shows the text stored under "nofollowers" in
            // the shared preferences, or an empty string if that key is missing.
            if (followingdatas.size() == 0) {
                nullText.setText(FragmentChangeActivity.prefer.getString(
                        "nofollowers", ""));
                nullLay.setVisibility(View.VISIBLE);
            } else {
                nullLay.setVisibility(View.INVISIBLE);
            }
        }
    }
}
