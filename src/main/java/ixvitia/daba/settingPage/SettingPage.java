/*
 * Runs a settings screen whose three tabs are kept in step with a swipeable pager. onCreate first
 * applies the language stored in the "lan" preferences file, then calls super and inflates the
 * layout. It then sets a custom action bar title, builds the tabs, attaches the pager adapter and
 * paints the tab backgrounds. Choosing a tab moves the pager, selecting a page moves the tab, and
 * scroll-state changes repaint the backgrounds so the current tab stands out. The current tab
 * index goes into the instance state bundle and is used to repaint after the activity is
 * recreated.
 */
package ixvitia.daba.settingPage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import ixvitia.daba.R;
import ixvitia.daba.base_navgtion_page;

public class SettingPage extends AppCompatActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    private TabHost mTabHost;
    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    static String TAG="SettingPage";

    String preferenceFileName="lan";
    String languageKey="lanselected";
    String pendingValue="";
    String notKnownValue="not_known";

    String tempValue="";

    SharedPreferences sharedPreferences;
    String companyInfoChangeLanAction="company_info_change_lan";

    String language="";

    LinearLayout layoutPass;

    /**
     * TabHost.addTab rejects a spec with no content, so every spec gets MyTabFactory content
     * before it is added.
     */
    private static void AddTab(Context context, TabHost tabHost, TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new MyTabFactory(context));
        tabHost.addTab(tabSpec);
    }

    private void initialiseTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before adding tabs to a TabHost that was found with findViewById.
        mTabHost.setup();

        // The array order gives the tab indices 0, 1 and 2, which onTabChanged and onPageSelected
        // pass straight to the pager as page positions.
        String tabs[]={getString(R.string.change_pass),getString(R.string.profile),getString(R.string.user_service)};

        SettingPage.AddTab(this, mTabHost, mTabHost.newTabSpec(tabs[0]).setIndicator(tabs[0]));
        SettingPage.AddTab(this, mTabHost, mTabHost.newTabSpec(tabs[1]).setIndicator(tabs[1]));
        SettingPage.AddTab(this, mTabHost, mTabHost.newTabSpec(tabs[2]).setIndicator(tabs[2]));

        mTabHost.setOnTabChangedListener(this);
    }


    /**
     * A selected value of -1 means highlight the host's current tab; any other value names the
     * index to highlight. For example, selected 2 gives the third tab tabhost_selected and the
     * others tabhost_selecte_item, while an index outside 0..childCount-1 leaves every tab
     * unhighlighted.
     */
    private void tabsCustomUi(int selected) {
        TabWidget tw = mTabHost.getTabWidget();

         for (int i = 0; i < tw.getChildCount(); i++) {
            View v = tw.getChildAt(i);
             if (selected == -1) {
                 if (mTabHost.getCurrentTab() == i) {
                     v.setBackgroundResource(R.drawable.tabhost_selected);
                 } else {
                     v.setBackgroundResource(R.drawable.tabhost_selecte_item);
                 }
             } else {
                 if (selected == i) {
                     v.setBackgroundResource(R.drawable.tabhost_selected);
                 } else {
                     v.setBackgroundResource(R.drawable.tabhost_selecte_item);
                 }
             }
        }
    }

    /**
     * Ends the activity; the View argument is unused.
     */
    public void BackPress(View view) {
        SettingPage.this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language defaults to "en" when nothing is stored. It is applied before
        // super.onCreate and setContentView so resources resolve in that language, and any value
        // other than "fa" or "en" leaves the locale unchanged.
        sharedPreferences=getSharedPreferences(preferenceFileName,MODE_PRIVATE);
        language=sharedPreferences.getString(languageKey,"en");

        if (language.equals("fa")) {
            base_navgtion_page.setLanguages("fa", getBaseContext());
        } else if(language.equals("en")) {
            base_navgtion_page.setLanguages("en", getBaseContext());
        }

        super.onCreate(savedInstanceState);


        setContentView(R.layout.setting_page);

        // Pan mode shifts the window to keep a focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        layoutPass  =(LinearLayout) findViewById(R.id.layout_pass);

        // Turns off the title, home and logo displays so only the custom view set below appears in
        // the bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // The custom bar is inflated with a null parent, so its match-parent layout params are
        // supplied here when it is set.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(SettingPage.this);
        View view = inflater.inflate(R.layout.custom_action_bar, null);
        actionBar.setCustomView(view, layoutParams);
        TextView txtTitle = (TextView) view.findViewById(R.id.menuTxtvTitle);
        txtTitle.setText(getString(R.string.Settings_page));

        this.initialiseTabHost();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(this);

        // A bundle without "current_tab" gives -1, which falls back to the host's current tab.
        if (savedInstanceState != null) {
            tabsCustomUi(savedInstanceState.getInt("current_tab",-1));
        } else {
            tabsCustomUi(-1);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Repaints on every scroll-state change, so the highlight follows the tab that
        // onPageSelected has just set.
        tabsCustomUi(-1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Uses the pager's current item rather than the position argument to pick the tab.
        mTabHost.setCurrentTab(this.viewPager.getCurrentItem());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The saved index is read back in onCreate only to choose which tab to highlight.
        savedInstanceState.putInt("current_tab", mTabHost.getCurrentTab());
    }

    @Override
    public void onTabChanged(String tabId) {
        // Moves the pager to the page whose index matches the newly chosen tab.
        this.viewPager.setCurrentItem(this.mTabHost.getCurrentTab());
    }

}
