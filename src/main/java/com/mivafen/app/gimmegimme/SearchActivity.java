/*
 * Hosts a three-tab search screen for one query passed in the starting Intent: onCreate reads the
 * query and title extras, shows the title, and connects a ViewPager to the tab strip through
 * ViewPagerAdapter. The adapter builds a new search fragment for each page and gives each one the
 * same query in its arguments, so every tab searches the same text. Tab labels come from
 * FragmentChangeActivity.prefer, and the home button closes the screen.
 */
package com.mivafen.app.gimmegimme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivafen.app.adapters.SlidingTabLayout;

public class SearchActivity extends ActionBarActivity implements View.OnClickListener {

    TextView title;
    ImageButton back;
    SlidingTabLayout tabs;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    RelativeLayout main;
    String query,titleText;
    /**
     * Page count handed to the adapter; it must match the three titles and the three cases in
     * getItem, since getPageTitle indexes the titles array directly.
     */
    int numbofTabs = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_page);
        title= (TextView) findViewById(R.id.title);
        back= (ImageButton) findViewById(R.id.home);
        viewPager= (ViewPager) findViewById(R.id.viewPager);
        main= (RelativeLayout) findViewById(R.id.top);
        // getExtras() is dereferenced directly, so the starting Intent must carry extras.
        query=getIntent().getExtras().getString("query");
        titleText=getIntent().getExtras().getString("title");
        title.setText(titleText);
        back.setOnClickListener(this);

        tabs = (SlidingTabLayout) findViewById(R.id.slideTab);
        tabs.setDistributeEvenly(true);
        try {


            // Labels come from stored preferences under the keys things, people and stores, in the
            // same order as the pages built in getItem.
            CharSequence Titles[] = {FragmentChangeActivity.prefer.getString("things",""), FragmentChangeActivity.prefer.getString("people",""), FragmentChangeActivity.prefer.getString("stores","")};

            adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, numbofTabs);
            viewPager.setAdapter(adapter);
            tabs.setViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try, so the root layout and this activity reach the tab setup even
        // if the pager setup threw.
        FragmentChangeActivity fca = new FragmentChangeActivity();
        fca.initTabActivity(main,SearchActivity.this);



    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition( R.anim.open_scale, R.anim.close_translate);
    }

    // Adapter which handles fragments
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence titles[];
        int numbOfTabs;
        public ViewPagerAdapter(FragmentManager fm, CharSequence titles[], int numbOfTabs) {

            super(fm);
            this.titles = titles;
            this.numbOfTabs = numbOfTabs;

        }
        @Override
        public Fragment getItem(int i) {

            Bundle b = new Bundle();

            b.putString("query",query);
            if (i == 0) {
                SearchThings t = new SearchThings();
                t.setArguments(b);
                return t;
            }
            else if (i ==1){
                SearchPeople t = new SearchPeople();
                t.setArguments(b);
                return t;
            }
            else if (i ==2){
                SearchStores t = new SearchStores();
                t.setArguments(b);
                return t;
            }
            return null;
        }

        // This method return the titles for the Tabs in the Tab Strip
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        @Override
        public int getCount() {
            return numbOfTabs;
        }

    }
    /* ********************************** method for onclick listener **************************** */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Only the home button is handled, and it closes this screen.
            case R.id.home:
                finish();
                break;
        }
    }
    // /********************************************* method for onclick listener end  ************************************** **********/
}
