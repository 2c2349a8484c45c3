/*
 * Shows one company's page as two tabs, info and map, filled from the local record for the
 * intent's "compId". onCreate stores the Wi-Fi MAC address in the server preferences, applies the
 * saved language and builds the tabs through Tab_Fragment_class. On a fresh start it also runs
 * Server_check_exterFields, which passes social links to the map tab and may open a full-screen
 * web popup. Pending rate and favourite changes live in Info_Company_Page._rate and
 * Company_Map_Details.FavData; onDestroy sends them to the favouriteInputData service and resets
 * them.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import dorriZo.Company_Info;
import dorriZo.User_Info;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import services.favouriteInputData;

/**
 * Main page for show the tab info company in it.
 * */
@SuppressLint("SetJavaScriptEnabled")
public class Main_Tab_Page extends AppCompatActivity {

    /**
     * Set to each new instance in onCreate; recreateActivity acts on it, so it is null until the
     * first onCreate has run.
     */
    public static Activity context;
    SlidingTabLayout tabStrip;
    Tab_Fragment_class tabAdapter;
    ViewPager viewPager;

    SharedPreferences prefs, serverPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * companyRate is the stored company rate; getItem puts it in the info tab's "rate" when that
     * tab has no rate of its own yet.
     */
    int companyRate = 0, userRate, avgRate, favState;
    boolean fromList;
    Double latitude, longitude;
    LayoutInflater inflater;
    View actionBarView, extraFieldsView;

    List<NameValuePair> postParams;

    static boolean initialized = false;
    String logTag = Main_Tab_Page.class.getSimpleName(), prefsName = "lan", ratePermission;

    String companyId = "", changeLanKey = "company_info_change_lan",
            lanSelectedKey = "lanselected", locale = "fa", language = "", companyName,
            companyNameEn, companyUrl, categoryId, categoryImage, categoryDes, macAddress = "";

    PopupWindow popupWindow;
    WebView webView;
    ImageView webViewClose;
    WifiManager wifiManager;

    Company_Info companyInfo;
    User_Info userInfo;
    Company_Map_Details mapDetails;
    String[] socialLinks;
    Info_Company_Page infoPage;

    /**
     * Finds the interface named "wlan0" and formats its hardware bytes as lowercase hex joined by
     * colons, without zero padding, so bytes 0x02, 0x1A give "2:1a". It returns "" if wlan0
     * reports no hardware address, and "02:00:00:00:00:00" if there is no wlan0 or enumeration
     * throws.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder macText = new StringBuilder();
                for (byte b : macBytes) {
                    macText.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (macText.length() > 0) {
                    // Drops the colon added after the last byte.
                    macText.deleteCharAt(macText.length() - 1);
                }
                return macText.toString();
            }
        } catch (Exception ex) {

        }
        return "02:00:00:00:00:00";
    }

    public static void recreateActivity() {
        context.recreate();
    }

    /**
     * Needs tabStrip and viewPager already found in the layout; it connects the strip to a new
     * adapter and colours the divider grey and the indicator red.
     */
    private void slidingTab() {
        tabStrip.setDistributeEvenly(true);
        tabAdapter = new Tab_Fragment_class(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);

        //change the indicator and devider color
        tabStrip.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.grayBtn);
            }

            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.red);
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getFragment returns null until instantiateItem has recorded a tag for that
                // position, so the null checks skip a tab that has not been built yet.
                Fragment f = ((Tab_Fragment_class) viewPager.getAdapter())
                        .getFragment(position);
                if (position == 0 && f != null) {
                    f.onResume();
                }

                // Selecting the map tab refreshes it and then calls showCaseView on it, which
                // assumes position 1 always holds a Company_Map_Details.
                if (position == 1 && f != null) {
                    f.onResume();
                    ((Company_Map_Details) f).showCaseView();
                }
            }

        });
    }

    public void BackPress(View v) {
        backPressFunction();
    }

    /**
     * Arriving from a list, closing is enough to go back; otherwise the navigation page is started
     * so there is somewhere to return to.
     */
    public void backPressFunction() {
        if (fromList) {
            finish();
        } else {
            finish();
            startActivity(new Intent(getApplicationContext(), base_navgtion_page.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // backPressFunction has already called finish, so super.onBackPressed finishes a page that
        // is already closing.
        backPressFunction();
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //determine language
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        language = prefs.getString(lanSelectedKey, "en");

        serverPrefs = getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        prefsEditor = serverPrefs.edit();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();
        macAddress = getMacAddr();

        // commit writes synchronously, so the "mac" value is in the preferences file before
        // onCreate goes on.
        prefsEditor.putString("mac", macAddress);
        prefsEditor.commit();

        // Must come before any call to recreateActivity, which uses this reference.
        context = this;
        // Only "fa" and "en" change the language; any other stored value leaves the current one.
        if (language.equals("fa")) {
            base_navgtion_page.setLanguages("fa", getBaseContext());
        } else if (language.equals("en")) {
            base_navgtion_page.setLanguages("en", getBaseContext());
        }


        // set custom action bar
        ActionBar actionBar = getSupportActionBar();
        // Hides the standard title, home and logo so only the inflated custom view fills the
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        actionBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);

        actionBar.setCustomView(actionBarView, layoutParams);
        TextView header = (TextView) actionBarView.findViewById(R.id.menuTxtvTitle);
        header.setText(getString(R.string.company_page));

        // Read on re-creation too (Company_Map_Details.onResume recreates this page): onDestroy
        // sends the rate and favourite for companyId, and back follows fromList.
        if (getIntent().getExtras() != null) {
            // If "compId" is absent, companyId keeps its current value, which is "" on a first
            // start.
            companyId = getIntent().getExtras().getString("compId", companyId);
            fromList = getIntent().getExtras().getBoolean("fromList", false);
            Log.i(logTag, "comp id " + companyId);
        }

        // On re-creation only the layout and tabs are rebuilt. Company data is not re-read, and
        // the popup and extra-field request are not set up.
        if (savedInstanceState != null) {
            setContentView(R.layout.company_page_tab);
            tabStrip = (SlidingTabLayout) findViewById(R.id.TabStripCompanyPage);
            viewPager = (ViewPager) findViewById(R.id.viewPagerCompanyPage);

            tabStrip.setSelectedIndicatorColors(getResources().getColor(R.color.green));

            slidingTab();
        } else {
            setContentView(R.layout.company_page_tab);

            tabStrip = (SlidingTabLayout) findViewById(R.id.TabStripCompanyPage);
            viewPager = (ViewPager) findViewById(R.id.viewPagerCompanyPage);

            tabStrip.setSelectedIndicatorColors(getResources().getColor(R.color.green));
            // Re-read here because the extra-field request sends this value as "locale".
            locale = prefs.getString(lanSelectedKey, "en");

            slidingTab();

            // Only the first row returned for companyId is used. If the list is empty or a
            // coordinate fails to parse, the exception is dropped and every field not yet assigned
            // keeps its old value, such as null latitude.
            try {

                //get company information
                companyInfo = new Company_Info(getApplicationContext());
                ArrayList<SetGetForIxvitia> companies = companyInfo.get_company_info(companyId);
                Log.i(logTag, "companyyyy");
                companyName = companies.get(0).getCompanyName();
                companyNameEn = companies.get(0).getCompanyName_en();
                categoryId = companies.get(0).getCategoryId();
                companyRate = companies.get(0).getRate();
                latitude = Double.valueOf(companies.get(0).getLat());
                longitude = Double.valueOf(companies.get(0).getLon());
                Log.e("tag", "lat: " + latitude + " lon: " + longitude);
                favState = companies.get(0).getFav();
                companyUrl = companies.get(0).getUrl();
            } catch (Exception e) {
            }

            // userInfo supplies the phone number for each extra-field request.
            userInfo = new User_Info(getApplicationContext());
            postParams = new ArrayList<>(1);

            inflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            extraFieldsView = inflater.inflate(R.layout.extera_fields, null);
            webView = (WebView) extraFieldsView.findViewById(R.id.webv);
            webViewClose = (ImageView) extraFieldsView.findViewById(R.id.webViewClose);
            // The popup fills the screen and shows the web view from the inflated extra-fields
            // layout.
            popupWindow = new PopupWindow(extraFieldsView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            popupWindow.setAnimationStyle(R.style.Animation);
            webView.getSettings().setJavaScriptEnabled(true);
            // Closing the popup re-runs the check, so the popup comes back while the server still
            // reports the fields as not filled.
            webViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    new Server_check_exterFields().execute();
                }
            });
            new Server_check_exterFields().execute();


        }

    }


    /**
     * Each link the page opens is loaded in the same web view, and returning true stops it from
     * going to an outside browser.
     */
    public class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


    /**
     * Posts the company, user phone and locale with action "extra_field" to the "companyinfo"
     * endpoint. Each execute makes a new task, so its parameter list starts empty every time.
     */
    public class Server_check_exterFields extends AsyncTask<Void, JSONObject, JSONObject> {
        String endpoint = "companyinfo";
        List<NameValuePair> postParams = new ArrayList<>(1);


        @Override
        protected JSONObject doInBackground(Void... params) {
            postParams.add(new BasicNameValuePair("action", "extra_field"));
            postParams.add(new BasicNameValuePair("phone_number", userInfo
                    .getUser("PhoneNumber")));
            postParams.add(new BasicNameValuePair("compid", companyId));
            postParams.add(new BasicNameValuePair("locale", locale));
            // Getting JSON from URL
            return JSONParser.getJSONFromUrl(endpoint, postParams);

        }


        @Override
        protected void onPostExecute(JSONObject result) {
            // A null result or any missing key throws here and is dropped, so neither the links
            // nor the popup are set.
            try {
                // The social links reach the map tab as {instagram, telegram, facebook}, in that
                // order. If the map tab has not been created yet, getItem hands them on.
                if (result.getJSONObject("response").has("social_infos")) {
                    if (result.getJSONObject("response").getString("social_infos") != null) {
                        JSONObject socialInfos = result.getJSONObject("response").getJSONObject("social_infos");
                        socialLinks = new String[]{socialInfos.getString("instagram"), socialInfos.getString("telegram"), socialInfos.getString("facebook")};
                        if (mapDetails != null)
                            mapDetails.setsocialNetwork(socialLinks);
                    }

                }

                // The popup is shown only when "nasIp" is empty in the server preferences, the
                // response "url" is not the text "null" and "fill" is not "yes".
                if (getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE)
                        .getString("nasIp", "").equals("")
                        && !result.getJSONObject("response").getString("url")
                        .equalsIgnoreCase("null")
                        && !result.getJSONObject("response").getString("fill")
                        .equalsIgnoreCase("yes")) {

                    webView.loadUrl(result.getJSONObject("response").getString("url"));
                    webView.setWebViewClient(new WebViewClient());
                    // A fresh PopupWindow is stored in the field, so the close listener, which
                    // reads the field, dismisses this newest one.
                    popupWindow = new PopupWindow(extraFieldsView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

                    // The action bar view provides the window token the popup is attached to.
                    popupWindow.showAtLocation(actionBarView, Gravity.CENTER_HORIZONTAL, 1, 1);
                    // Focus is set after showing, and update applies that change to the visible
                    // popup.
                    popupWindow.setFocusable(true);
                    popupWindow.update();
                }

            } catch (Exception e) {
            }

        }

    }

    /**
     * Builds the two tab fragments from the company fields of the outer activity, so those fields
     * must be set before the pager asks for its pages.
     */
    public class Tab_Fragment_class extends FragmentPagerAdapter {
        /**
         * Uses the activity's application, so the adapter may only be created after the activity
         * is attached.
         */
        private String tabtitles[] = new String[]{
                getApplication().getResources().getString(R.string.info_page),
                getApplication().getResources().getString(R.string.map_detail)};
        private FragmentManager mFragmentManager;
        private Map<Integer, String> mFragmentTags;
        String currentTag;

        public Tab_Fragment_class(FragmentManager fm) {
            super(fm);
            this.mFragmentTags = new HashMap<>();
            this.mFragmentManager = fm;
        }

        @Override
        public int getCount() {

            // Must match the length of tabtitles and the cases in getItem; any other position
            // would get a null fragment.
            return 2;
        }

        /**
         * Looks the fragment up through the tag instantiateItem stored for that position, and
         * keeps the tag in currentTag, which getItem uses as its log tag.
         */
        public Fragment getFragment(int position) {
            String tag = mFragmentTags.get(position);
            currentTag = tag;
            if (tag == null) {
                return null;
            }
            final FragmentManager manager = mFragmentManager;
            return manager.findFragmentByTag(tag);

        }

        @Override
        public Fragment getItem(int position) {

            String tag = "data";
            Log.i(currentTag, "arg0 id " + position);

            Fragment fragment = null;
            Bundle bundle = new Bundle();
            FragmentManager fm = getSupportFragmentManager();

            switch (position) {
                case 0:
                    // infoPage is whatever fragment is registered under "data", or null if there
                    // is none.
                    infoPage = (Info_Company_Page) fm.findFragmentByTag(tag);

                    fragment = new Info_Company_Page();
                    bundle.putString("companyName", companyName);
                    bundle.putString("companyName_en", companyNameEn);
                    bundle.putString("categoryImage", categoryImage);
                    bundle.putString("categoryDes", categoryDes);
                    bundle.putString("categoryid", categoryId);
                    bundle.putString("url", companyUrl);
                    bundle.putString("compid", companyId);
                    bundle.putInt("rate", userRate);
                    bundle.putInt("avg_rate", avgRate);
                    bundle.putString("rate_permision", ratePermission);

                    // With no fragment under "data" and no rate in the new fragment (getDataRate
                    // is -1), "rate" is replaced by the stored companyRate, so a stored rate of 4
                    // reaches the tab as 4.
                    if (infoPage == null && ((Info_Company_Page) fragment).getDataRate() == -1) {
                        bundle.putInt("rate", companyRate);
                    }
                    fragment.setArguments(bundle);

                    break;

                case 1:
                    Company_Map_Details details = (Company_Map_Details) fm.findFragmentByTag(tag);

                    // Stored in the field so a response that arrives later can still give the map
                    // tab its social links.
                    mapDetails = new Company_Map_Details();
                    if (socialLinks != null)
                        mapDetails.setsocialNetwork(socialLinks);
                    // latitude and longitude are Double objects; if loading left them null,
                    // unboxing throws here, the exception is dropped and the keys after it are not
                    // put.
                    try {

                        bundle.putString("companyName", companyName);
                        bundle.putString("companyName_en", companyNameEn);
                        bundle.putDouble("lat", latitude);
                        bundle.putDouble("lon", longitude);
                        bundle.putInt("fav", favState);
                        bundle.putString("url", companyUrl);
                        bundle.putString("compid", companyId);

                    } catch (Exception e) {
                    }
                    // With no fragment under "data", a pending favourite change wins: "insert"
                    // gives fav 1 and "delete" gives 0; any other value, or a found fragment,
                    // keeps favState.
                    if (details == null) {
                        if (mapDetails.getDataFav().equalsIgnoreCase("insert"))
                            bundle.putInt("fav", 1);
                        else if (mapDetails.getDataFav().equalsIgnoreCase("delete"))
                            bundle.putInt("fav", 0);
                    } else
                        bundle.putInt("fav", favState);
                    mapDetails.setArguments(bundle);
                    fragment = mapDetails;

                    break;
            }

            return fragment;
        }

        /**
         * Initialize tab title
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the info title and 1 is the map title.
            return tabtitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass returns either the fragment the manager already has or the one newly
            // made by getItem.
            final Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                // record the fragment tag here.
                final Fragment fragment = (Fragment) item;
                final String tag = fragment.getTag();
                // This map is the only source getFragment has, so without it page selection could
                // not find either fragment.
                mFragmentTags.put(position, tag);
            }
            return item;
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // A rate of -1 and a favourite value of "no" mean nothing changed. So a rate of 3 with no
        // favourite change still starts the service with actionRate 3 and actionFav "no". This
        // also runs when the page is recreated.
        if (Info_Company_Page._rate != -1 || !Company_Map_Details.FavData.equalsIgnoreCase("no")) {
            SharedPreferences serverPrefs = getApplicationContext()
                    .getSharedPreferences(Get_Server_Info.Preferences_File_Name,
                            MODE_PRIVATE);
            // "0" is sent when no phone number is saved.
            String phoneNumner = serverPrefs.getString("phoneNumberShared", "0");
            int rate = Info_Company_Page._rate;
            String favState = Company_Map_Details.FavData;
            Intent service = new Intent(getApplicationContext(), favouriteInputData.class);
            service.putExtra("actionRate", rate);
            service.putExtra("actionFav", favState);
            service.putExtra("phoneNumber", phoneNumner);
            service.putExtra("companyId", companyId);
            getApplicationContext().startService(service);
            // Handed on: the next company page starts with no pending change.
            Info_Company_Page._rate = -1;
            Company_Map_Details.FavData = "no";
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
