/*
 * Builds the signed-in user's profile screen: a header with avatar, blurred banner and names above
 * six swipeable tabs. onActivityCreated hides the host activity's toolbar buttons and stores this
 * fragment's pager, header and header sizes in static fields of FragmentChangeActivity. It then
 * either fills the views from the static userDatas cache or first runs getProfileInformation to
 * fetch them. Both paths end in setUserValues, which loads the images, sets the names and creates
 * the tab adapter, so the tabs appear only once profile data exists. scrollHeader moves the header
 * for the parallax effect, and onStop/onStart refresh the tab pages when the fragment comes back.
 */
package com.mivafen.app.gimmegimme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.enrique.stackblur.StackBlurManager;
import com.mivafen.app.adapters.ProgressWheel;
import com.mivafen.app.adapters.SlidingTabLayout;
import com.mivafen.app.header_viewpager.ParallaxFragmentPagerAdapter;
import com.mivafen.app.utils.DefensiveClass;
import com.mivafen.app.utils.GetSet;
import com.mivafen.app.utils.JSONParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileFragmentClass extends Fragment {
    /**
     * Static, so the nested static pager adapter can hand it to every tab page; refreshed from
     * GetSet on each onActivityCreated.
     */
    static String userId;
    /**
     * Cleared in onStop so that the next onStart refreshes the tab pages once, then set again.
     */
    static boolean firstLoad = true;
    /**
     * Shifted at a third of the header's offset in scrollHeader.
     */
    public static RelativeLayout mTopImage;
    /**
     * Hidden while profile data is loading or missing.
     */
    public static RelativeLayout top;
    LinearLayout nullLay;
    TextView nullText;
    ProgressWheel progress;
    TextView fullName;
    TextView userName;
    ImageView profilePic;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int numbofTabs = 6;

    public static SlidingTabLayout slidingTabLayout;
    private static ImageLoader profileLoader;
    /**
     * Static cache of the profile fields; once filled, later instances skip the request.
     */
    public static HashMap<String, String> userDatas = new HashMap<String, String>();
    ImageView backgroundImage;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ProfileFragmentClass() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained before setUserValues can run, since both branches below may reach it.
        profileLoader = ImageLoader.getInstance();
        // Header sizes are set before anything can call scrollHeader.
        initValues();
        FragmentChangeActivity.filter_btn.setVisibility(View.INVISIBLE);
        FragmentChangeActivity.setting_btn.setVisibility(View.INVISIBLE);
        FragmentChangeActivity.location_btn.setVisibility(View.INVISIBLE);
        FragmentChangeActivity.search_btn.setVisibility(View.INVISIBLE);
        FragmentChangeActivity.currentFragment = "Profile";
        FragmentChangeActivity activity = (FragmentChangeActivity) getActivity();
        activity.initTabFragment(getActivity(), "profile");
        pref = getActivity().getSharedPreferences("FantacyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // The pager and header are kept in the activity's static fields, which scrollHeader and
        // setupAdapter read.
        FragmentChangeActivity.mViewPager = (ViewPager) getView().findViewById(
                R.id.view_pager);
        slidingTabLayout = (SlidingTabLayout) getView()
                .findViewById(R.id.navig_tab);
        FragmentChangeActivity.mHeader = getView().findViewById(R.id.header);
        top = (RelativeLayout) getView().findViewById(R.id.top);
        mTopImage = (RelativeLayout) getView().findViewById(R.id.head);
        profilePic = (ImageView) getView().findViewById(R.id.profilePic);
        nullLay = (LinearLayout) getView().findViewById(R.id.nullLay);
        fullName = (TextView) getView().findViewById(R.id.fullName);
        userName = (TextView) getView().findViewById(R.id.userName);
        backgroundImage = (ImageView) getView().findViewById(R.id.banner);
        progress = (ProgressWheel) getView().findViewById(R.id.progress);
        nullText = (TextView) getView().findViewById(R.id.nomoreItems);
        // Must be set before getProfileInformation or the pager adapter read it.
        userId = GetSet.getUserId();

        try {
            FragmentChangeActivity.mTitle.setText(FragmentChangeActivity.prefer.getString("profile", ""));
            if (userDatas.size() > 0) {
                setUserValues();
            } else {
                new getProfileInformation().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initValues() {
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        FragmentChangeActivity.mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        FragmentChangeActivity.mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // Example: a minimum header of 200px with 48px tabs gives -152, so the header can slide up
        // at most 152px.
        FragmentChangeActivity.mMinHeaderTranslation = -FragmentChangeActivity.mMinHeaderHeight + tabHeight;
        // Six pages, matching the six titles in setupAdapter and the six cases in getItem.
        FragmentChangeActivity.mNumFragments = 6;

    }

    public void setupAdapter() {
        try {
            // The title order must match the page order in getItem. The first title comes from
            // FragmentChangeActivity.unlike and the others from the localized preferences.
            CharSequence[] titles = new CharSequence[]{FragmentChangeActivity.unlike,
                        FragmentChangeActivity.prefer.getString("list", ""),
                        FragmentChangeActivity.prefer.getString("added", ""),
                        FragmentChangeActivity.prefer.getString("followers", ""),
                        FragmentChangeActivity.prefer.getString("followings", ""),
                        FragmentChangeActivity.prefer.getString("stores", "")};
            FragmentChangeActivity.mAdapter = new ViewPagerAdapter(
                    getChildFragmentManager(), titles,
                    FragmentChangeActivity.mNumFragments);

            FragmentChangeActivity.mViewPager.setAdapter(FragmentChangeActivity.mAdapter);
            slidingTabLayout.setViewPager(FragmentChangeActivity.mViewPager);

            // Page changes go through the activity's shared listener.
            slidingTabLayout
                    .setOnPageChangeListener(FragmentChangeActivity.getViewPagerChangeListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scrollHeader(int scrollY) {
        // Example: with a minimum translation of -152, scrollY 100 moves the header up 100px and
        // the top image down about 33px. scrollY 300 clamps to -152, moving the image down about
        // 51px.
        float tempTranslation = Math.max(-scrollY, FragmentChangeActivity.mMinHeaderTranslation);
        FragmentChangeActivity.mHeader.setTranslationY(tempTranslation);
        mTopImage.setTranslationY(-tempTranslation / 3);
        Log.v("onScrollHeader", "header");
    }

    // userData
    public String getUserData(String Id) {
        // Runs on the background thread of getProfileInformation. The query uses the static userId
        // only when GetSet reports a user id. A "true" status with a result object fills
        // userDatas, and "error" opens the disabled-account dialog. The status string is returned,
        // or null if parsing fails early.
        GetSet.setProfileUserId(Id);
        JSONParser jParser = new JSONParser();
        String response = null;
        String url = "http://marketplace.example/api/userdetails";
        if (GetSet.getUserId() != null) {
            url += "?userId=" + userId;
        }

        JSONObject jObj = jParser.getJSONFromUrl(url);
        try {
            response = DefensiveClass.optString(jObj, "status");
            Log.v("response", "response=" + response);

            if (response.equalsIgnoreCase("true")) {
                JSONObject userProfile = jObj.optJSONObject("result");
                if (userProfile != null) {
                    String userId = DefensiveClass.optString(userProfile, "userId");
                    String userName = DefensiveClass.optString(userProfile, "userName");
                    String fullName = DefensiveClass.optString(userProfile, "fullName");
                    // The thumbnail URLs sit in a nested object, at 70px and 150px keys.
                    JSONObject imageName = userProfile.optJSONObject("imageName");
                    String imageName70 = DefensiveClass.optString(imageName, "thumb70");
                    String imageName150 = DefensiveClass.optString(imageName, "thumb150");

                    // These keys are the ones setUserValues reads back.
                    userDatas.put("userId", userId);
                    userDatas.put("userName", userName);
                    userDatas.put("fullName", fullName);
                    userDatas.put("imageName70", imageName70);
                    userDatas.put("imageName150", imageName150);

                }
            } else if (response.equalsIgnoreCase("error")) {
                FantacyApplication.disabledialog(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Being static, it reads the outer class's static userId each time a page is built.
     */
    private static class ViewPagerAdapter extends ParallaxFragmentPagerAdapter {
        int numbOfTabs;
        CharSequence[] titles;

        public ViewPagerAdapter(FragmentManager fragmentManager,
                                CharSequence[] titles, int numbOfTabs) {
            super(fragmentManager,
                    // Defines how many placeholder fragment to be created
                    numbOfTabs);
            this.titles = titles;
            this.numbOfTabs = numbOfTabs;

        }

        @Override
        public Fragment getItem(int position) {
            Log.v("initiate", "fragment");

            // Positions 0 to 5 each map to one profile tab; any other position throws, so the page
            // count must stay at six.
            switch (position) {
                case 0:
                    return FantacydFragment.newInstance(position, userId);

                case 1:
                    return ListFragment.newInstance(position, userId);

                case 2:
                    return AddedFragment.newInstance(position, userId);

                case 3:
                    return FollowersActivity.newInstance(position, userId, "profile");

                case 4:
                    return FollowingActivity.newInstance(position, userId);

                case 5:
                    return FollowingStore.newInstance(position, userId);

            }
            throw new IllegalArgumentException("Wrong page given " + position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the array built in setupAdapter, so titles and pages must stay the same
            // length.
            return titles[position];
        }
    }

    /**
     * Hides the header and shows the wheel, fetches the profile off the UI thread, then either
     * fills the header or shows the "nouser" message.
     */
    private class getProfileInformation extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                getUserData(userId);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            top.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // userDatas stays empty when the request or parse failed, or when the status was
                // not "true".
                if (userDatas.size() > 0) {
                    setUserValues();
                    top.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                } else {
                    top.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.GONE);
                    nullText.setText(FragmentChangeActivity.prefer.getString("nouser", ""));
                    nullLay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void setUserValues() {
        // Loads the 150px thumbnail into the avatar; the listener sets a blurred copy of the same
        // bitmap as the banner.
        profileLoader.displayImage(userDatas.get("imageName150"), profilePic, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {


            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                StackBlurManager stackBlurManager = new StackBlurManager(loadedImage);
                // A blur radius of 5 is applied to a copy; the avatar keeps the sharp image.
                stackBlurManager.process(5);
                backgroundImage.setImageBitmap(stackBlurManager.returnBlurredImage());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        fullName.setText(userDatas.get("fullName"));
        userName.setText("@" + userDatas.get("userName"));
        // The tabs are created only here, so they appear only after profile data is present.
        setupAdapter();
        // Only when the activity's side-menu image exists; its picture and handle are updated too.
        // The URL is stored in GetSet and put under "photo" in the preferences editor.
        if (FragmentChangeActivity.userImage != null) {
            GetSet.setImageUrl(userDatas.get("imageName150"));
            editor.putString("photo", GetSet.getImageUrl());
            profileLoader.displayImage(userDatas.get("imageName150"), FragmentChangeActivity.userImage);
            FragmentChangeActivity.userIdtxt.setText("@" + userDatas.get("userName"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("onStop", "onStop");
        firstLoad = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs only after an onStop, so returning to the fragment refreshes the tab pages once
            // through the shared adapter.
            if (!firstLoad) {
                Log.v("onStart", "onStart");
                if (FragmentChangeActivity.mAdapter != null) {
                    FragmentChangeActivity.mAdapter.notifyDataSetChanged();
                }
                firstLoad = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("onResume", "onResume");

    }
}
