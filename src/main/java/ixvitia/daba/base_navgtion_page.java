/*
 * Runs the app's main screen. It shows a list of companies read from the local company database, a
 * horizontal strip of categories fetched from the server and cached in a local table, a Google map
 * with one marker per stored company location, and a navigation drawer. onCreate applies the
 * locale stored in the "lan" preferences before inflating the layout, builds the list through
 * get_Data_Database, and starts insertCategory, whose result fills the category strip; onResume
 * requests the map and onMapReady places the markers. Tapping a category calls sortCategory, which
 * filters the list adapter and redraws the markers through ShowMapDataFilter. The static
 * currentCompanyId mirrors the "Company_Id" preference, is refreshed through the Observer
 * callback, and decides whether the home and company-page actions open a company page.
 */
package ixvitia.daba;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import dorriZo.Category;
import dorriZo.CategoryItem;
import dorriZo.Company_Info;
import dorriZo.User_Info;
import dorriZo.location_set_get;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.DrawerArrowDrawable;
import ixvitia.daba.customUi.Snackbar;
import ixvitia.daba.listviewanimations.AnimationAdapter;
import ixvitia.daba.listviewanimations.SwingRightInAnimationAdapter;
import ixvitia.daba.settingPage.SettingPage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import services.GeoFenceActivity;
import services.favouriteInputData;
import services.receiver_state;

/**
 * Acts as its own map callback, ShowcaseView listener, Observer of ObserverObj and
 * IAdapterCategory; sortCategory is the IAdapterCategory method, and the category adapter is built
 * with this activity as its third argument.
 */
@SuppressLint("NewApi")
public class base_navgtion_page extends FragmentActivity implements OnShowcaseEventListener, OnMapReadyCallback, Observer, IAdapterCategory {
    /**
     * Static, so these drawer rows outlive a single instance; initialUi rebinds them on every
     * creation, and the click handlers recolour them to mark the selected entry.
     */
    static LinearLayout settingLayout;
    static LinearLayout homeLayout;
    static LinearLayout aboutLayout;
    static LinearLayout logOutLayout;
    static LinearLayout wifiLayout;
    ImageView searchImage;
    TextView companyCountText, indicatorText;
    /**
     * Read from the "status" key in onRestoreInstanceState; getInt gives 0 when that key is
     * absent.
     */
    int savedStatus;
    LinearLayout searchOnMapLayout;
    SupportMapFragment mapFragment;
    Company_Info companyInfo;
    CustomProgressDialog progressDialog;
    /**
     * Result of Company_Info.get_company_info(""); on a fresh start onCreate treats null as
     * nothing stored and skips get_Data_Database.
     */
    ArrayList<SetGetForIxvitia> companyList;
    /**
     * A copy of the full company list taken in get_Data_Database, which ShowMapDataFilter joins
     * with companyLocations; it stays null while no companies are stored, which is why
     * sortCategory checks it first.
     */
    ArrayList<SetGetForIxvitia> filteredCompanies;
    /**
     * Company coordinates. They are loaded from Company_Info only while this is null, and carried
     * across recreation under the "location" bundle key.
     */
    ArrayList<location_set_get> companyLocations;
    /**
     * Holds the Context of the last connectivity broadcast delivered to connectReceiver.
     */
    static Context receiverContext;
    ArrayList<CategoryItem> categoryItems;
    ShowcaseView activeShowcase;
    /**
     * Id of the view targeted by the current showcase; onShowcaseViewHide switches on it to choose
     * the next step of the tour.
     */
    int wantedViewId;
    Intent companyPageIntent;
    BroadcastReceiver stateReceiver;
    IntentFilter stateFilter;
    User_Info userInfo;
    CoordinatorLayout coordinatorLayout;
    Spinner languageSpinner;
    private DrawerArrowDrawable drawerArrowDrawable;
    private float offset;
    private boolean flipped;
    DrawerLayout drawerLayout;
    private AnimationAdapter mAnimAdapter;
    private GeofencingClient mGeofencingClient;
    ImageView drawerIndicator;
    WifiManager wifiManager;
    WifiInfo wifiInfo;
    protected Thread logoutThread;
    Get_Server_Info serverInfoTask;
    List<String> foundNetworks;
    WifiConfiguration wifiConfig;
    /**
     * Set to false when connectToDaba starts an attempt and to true when that attempt's 40-second
     * timer runs out.
     */
    private static boolean Terminate_Receiver = false;
    NetworkInfo networkInfo;
    private ScrollView scrollViewDrawer;
    BroadcastReceiver connectReceiver;
    SharedPreferences appPrefs;
    SharedPreferences serverPrefs;
    SharedPreferences.Editor prefsEditor;
    String localePrefsName = "lan";
    String localeKey = "lanselected";
    String logTag = "base_navgtion_page";
    String lastSsid = "";
    String previousSsid = "";
    /**
     * Written by the logout thread: "excuted" when logout went ahead, "error" when the connection
     * preference was not "yes".
     */
    String logoutState = "not_known";
    ListView companyListView;
    RecyclerView categoryRecyclerView;
    ImageCategoryAdapter categoryAdapter;
    AdapterForListOfNetbands ixvitiaAdapter;
    Context storedContext;
    /**
     * True only when the stored language is "en". It picks the drawer side (left for English,
     * right otherwise) and is passed to DrawerArrowDrawable.
     */
    Boolean isEnglish = false;
    /**
     * Lets the global-layout listener in onCreate start the category showcase only once, although
     * the listener keeps firing on every layout pass.
     */
    Boolean showcaseShown = false;
    /**
     * Single-thread executor created in onCreate. Logout_click submits its server-info task here,
     * so tasks from repeated logout taps run one after another.
     */
    ExecutorService executor = null;
    /**
     * Static copy of the "Company_Id" preference; both the empty string and the text "null" mean
     * there is no current company.
     */
    static String currentCompanyId = "";
    /**
     * Set from "Company_Id" only when the activity is recreated from a saved state; internet_Check
     * requires it to be neither empty nor "null".
     */
    String homeCompanyId = "";
    String language = "";
    /**
     * Stays null until onMapReady; showMap and sortCategory skip map work while it is null.
     */
    GoogleMap googleMap = null;
    LatLng latLng;
    boolean listVisible = true;
    static Boolean pendingFlag = false;
    /**
     * Locale sent with the category request when the "lan" preferences hold no choice.
     */
    String farsiCode = "fa";
    String listLogTag = "ListofIxvitiaCompany";
    String showcasePrefKey = "showCaseViewListIxvitia";
    String companyPrefKey = "company";
    String pendingCompanyId = "";

    //------- Method implements Horizontal listView -----------//
    private void Set_Horizontal_ListView_Adapter(ArrayList<CategoryItem> modelArray) {
        // Stores the list so onSaveInstanceState can save it under "horizontalCat", then binds it
        // to the horizontal RecyclerView. It also installs the company-list click listener, so
        // taps on companies open a page only after the first category result has arrived or a
        // saved state has been restored.
        categoryItems = modelArray;
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The cast requires the item at this position to be a SetGetForIxvitia; the
                // adapter seen here is the animation wrapper set in Set_ListView_Adapter.
                SetGetForIxvitia selectedCompany = (SetGetForIxvitia) parent.getAdapter().getItem(position);
                // Check_Network_for_Click shows a progress dialog, then chooses between opening
                // the company page and showing the connection message.
                new Check_Network_for_Click(selectedCompany.getCompanyId(), base_navgtion_page.this).execute(); // Select Company From List
                // These shared statics of the company-page classes are reset before the page opens
                // for the newly selected company.
                Info_Company_Page._rate = -1;
                Company_Map_Details.FavData = "no";
            }
        });
        ////------- From local Database ---------------//
        if (modelArray != null && modelArray.isEmpty()) {
            Category categoryTable = new Category(getApplicationContext());
            // Any exception while reading ends the loop silently, and the strip shows the rows
            // collected before it.
            try {
                Cursor category = categoryTable.fetchCategory();
                // Each pass reads the cursor's current row and then moves on, so getCount rows are
                // read, starting from where fetchCategory leaves the cursor.
                for (int i = 0; i < category.getCount(); i++) {
                    CategoryItem categoryItem = new CategoryItem(category.getString(category.getColumnIndex("id_origin")),
                            category.getString(category.getColumnIndex("desc_category_fa")),
                            category.getString(category.getColumnIndex("desc_category_en")),
                            category.getString(category.getColumnIndex("url_image")));

                    Log.e(listLogTag, "category_fa: " + category.getString(category.getColumnIndex("desc_category_fa")) + "url: " + category.getString(category.getColumnIndex("url_image")));
                    modelArray.add(categoryItem);
                    category.moveToNext();
                }
            } catch (Exception e) {
            }
        }
        // The adapter receives this activity, which implements IAdapterCategory, as its third
        // argument.
        categoryAdapter = new ImageCategoryAdapter(this,modelArray,this);

        // A fixed size lets RecyclerView skip re-measuring itself when the item content changes.
        categoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
//set Horizontal orientation
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
//set LayoutManager to RecyclerView
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(recyclerViewLayoutManager);
    }

    /**
     * Builds a new AdapterForListOfNetbands on each call and hands it the language and the
     * company-count TextView; the previous adapter and its filter state are dropped.
     */
    private void Set_ListView_Adapter(ArrayList<SetGetForIxvitia> modelArray) {
        ixvitiaAdapter = new AdapterForListOfNetbands(base_navgtion_page.this, modelArray, language, companyCountText);
        // The ListView gets the animation wrapper, while filtering in sortCategory goes through
        // ixvitiaAdapter directly.
        mAnimAdapter = new SwingRightInAnimationAdapter(ixvitiaAdapter);
        // The wrapper must be given the ListView it animates before it is attached as that view's
        // adapter.
        mAnimAdapter.setAbsListView(companyListView);
        companyListView.setAdapter(mAnimAdapter);
    }

    /**
     * Adds a marker for each company in filteredCompanies that matches an entry of
     * companyLocations by id. catId "0" takes every company; any other id takes only companies
     * with that category id. For example, with companies A (category "3") and B (category "5") and
     * catId "3", only A's location is looked up and marked. Each company scans the whole location
     * list, so a company with two location rows gets two markers. Because showMap moves the camera
     * on each call, the map ends on the last marker placed.
     */
    private void ShowMapDataFilter(String catId) {
        if (catId.equals("0")) {
            for (int i = 0; i < filteredCompanies.size(); i++) {
                // Play Services availability is checked once per company; 0 is
                // ConnectionResult.SUCCESS.
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                if (code == 0) {
                    for (int ii = 0; ii < companyLocations.size(); ii++) {
                        if (filteredCompanies.get(i).getCompanyId().equals(companyLocations.get(ii).getCompId())) {
                            String lat = companyLocations.get(ii).getLat();
                            String lng = companyLocations.get(ii).getLon();
                            String companyName = companyLocations.get(ii).getCompName();
                            // A location is marked only with non-null coordinates and a non-zero
                            // latitude.
                            if (lat != null && lng != null) {
                                if ((Double.parseDouble(lat) != 0) && (Double.parseDouble(lat) != 0)) {
                                    showMap(lat, lng, companyName);
                                }
                            }
                        }
                    }
                } else {
                    // For any other result, the error dialog for that code is created, with the
                    // code also used as the request code.
                    GooglePlayServicesUtil.getErrorDialog(code, this, code);
                }
            }
        } else {
            for (int i = 0; i < filteredCompanies.size(); i++) {
                if (filteredCompanies.get(i).getCategoryId().equals(catId)) {
                    int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                    if (code == 0) {
                        for (int ii = 0; ii < companyLocations.size(); ii++) {
                            if (filteredCompanies.get(i).getCompanyId().equals(companyLocations.get(ii).getCompId())) {
                                String lat = companyLocations.get(ii).getLat();
                                String lng = companyLocations.get(ii).getLon();
                                String companyName = companyLocations.get(ii).getCompName();
                                if (lat != null && lng != null) {
                                    if ((Double.parseDouble(lat) != 0) && (Double.parseDouble(lat) != 0)) {
                                        showMap(lat, lng, companyName);
                                    }
                                }
                            }
                        }
                    } else {
                        GooglePlayServicesUtil.getErrorDialog(code, this, code);
                    }
                }
            }
        }

    }

    // initialing lanaguage spinner
    private void addItemsOnSpinner() {
        // Fills the spinner from R.array.languages. Choosing Farsi or English stores "fa" or "en"
        // under localeKey in the "lan" preferences and relaunches this activity, whose onCreate
        // applies the new locale before inflating; the Deutsch entry changes nothing.
        languageSpinner = (Spinner) findViewById(R.id.spinner1);
        String[] values = getResources().getStringArray(R.array.languages);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.custom_spinner, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        languageSpinner.setAdapter(dataAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedLanguage = adapterView.getItemAtPosition(position).toString();
                Intent i = new Intent(getApplicationContext(), base_navgtion_page.class);
                // Spinner calls onItemSelected for position 0 when the adapter is first set, so
                // skipping position 0 keeps the screen from relaunching itself on every start.
                if (position != 0) { // first item has no choice
                    if (selectedLanguage.equals(getString(R.string.farsi))) {
                        SharedPreferences.Editor editor = appPrefs.edit();
                        editor.putString(localeKey, "fa");
                        // commit writes synchronously, so the relaunched activity reads the new
                        // value in its onCreate.
                        editor.commit();
                        startActivity(i);
                        finish();
                    } else if (selectedLanguage.equals(getString(R.string.english))) {
                        SharedPreferences.Editor editor = appPrefs.edit();
                        editor.putString(localeKey, "en");
                        editor.commit();
                        startActivity(i);
                        finish();
                    } else if (selectedLanguage.equals(getString(R.string.deutsch))) {
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Closes whichever drawer is open, checking the right one first; nothing happens when neither
     * is open.
     */
    private void check_drawer_close() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Starts the favouriteInputData service with action "get" for the given phone number, unless
     * the "isUpdate" flag in the "Favorite" preferences is already true. Logout_click clears that
     * flag, so the next session fetches again. The number comes from "phoneNumberShared" and is
     * null when none is stored.
     */
    private void getFavData(String UserName) {
        SharedPreferences sh = getSharedPreferences("Favorite", Context.MODE_PRIVATE);
        boolean favouritesUpdated = sh.getBoolean("isUpdate", false);
        if (!favouritesUpdated) {
            Intent favIntent = new Intent(this, favouriteInputData.class);
            favIntent.putExtra("phoneNumber", UserName);
            favIntent.putExtra("actionFav", "get");
            favIntent.putExtra("actionRate", -1);
            startService(favIntent);
        }
    }

    /**
     * Requests the map only while googleMap is null, so calls from onResume after onMapReady do
     * nothing; the map itself arrives later through onMapReady.
     */
    private void getGoogleMap() {
        if (googleMap == null && this != null && this.getSupportFragmentManager() != null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapFragment);
            if (mapFragment != null)
                mapFragment.getMapAsync(this);
            Log.i((logTag), "getGoogleMap ");
        }
    }

    /**
     * Loads the company locations if they have not been loaded or restored yet. For a non-empty
     * modelArray, it then builds the list adapter and copies the rows into filteredCompanies; for
     * an empty one it only shows the "not available" message and leaves the adapter and
     * filteredCompanies as they were.
     */
    private void get_Data_Database(ArrayList<SetGetForIxvitia> modelArray) {
        ArrayList<SetGetForIxvitia> model;
        model = new ArrayList<SetGetForIxvitia>();
        Log.d(logTag, "location: " + companyLocations);
        if (companyLocations == null) {
            companyLocations = companyInfo.get_all_comapanies_location();
        }
        Log.d(logTag, "location: " + companyLocations);
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (code == 0) {
            for (int i = 0; i < companyLocations.size(); i++) {
                String lat = companyLocations.get(i).getLat();
                String lng = companyLocations.get(i).getLon();
                String companyName = companyLocations.get(i).getCompName();
                String compId = companyLocations.get(i).getCompId();
                if (lat != null && lng != null) {
                    if ((Double.parseDouble(lat) != 0)) {
                        Double lat_Double = Double.parseDouble(lat);
                    }
                }

            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(code, this, code);
        }

        if (modelArray.size() > 0) {
            Set_ListView_Adapter(modelArray);

            // A new list on each call, holding the same row objects as modelArray.
            filteredCompanies = new ArrayList<>();
            filteredCompanies.addAll(modelArray);

        } else {

            new Snackbar().snackerBar(getApplicationContext(), getString(R.string.name_of_company_not_available), coordinatorLayout);
        }
    }

    /**
     * Binds the list, the category strip, the search icon and the drawer rows, then starts an
     * insertCategory task. That task calls Set_Horizontal_ListView_Adapter when it finishes, so
     * the strip fills asynchronously after onCreate returns.
     */
    private void initialUi() {
        companyListView = (ListView) findViewById(R.id.CompanyList);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerVCategoryList);
        searchOnMapLayout = (LinearLayout) findViewById(R.id.linerSearchOnMap);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        searchImage = (ImageView) findViewById(R.id.searchViewImage);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent(getApplicationContext(), SearchPageActivity.class);
                startActivity(searchIntent);
            }
        });
        companyCountText = (TextView) findViewById(R.id.NumberOfCompany);
        indicatorText = (TextView) findViewById(R.id.indicator_style);
        indicatorText.setText(getString(R.string.listOfnetBand));
        settingLayout = (LinearLayout) findViewById(R.id.linerSetting);
        homeLayout = (LinearLayout) findViewById(R.id.linerHome);
        aboutLayout = (LinearLayout) findViewById(R.id.linerAbout);
        logOutLayout = (LinearLayout) findViewById(R.id.linerLogOut);
        wifiLayout = (LinearLayout) findViewById(R.id.wifi_layout);
        // Passing this activity selects the base_navgtion_page constructor, which creates no
        // loading dialog. It also makes the identity check in onPostExecute true, so the strip
        // gets updated.
        insertCategory categoryTask = new insertCategory("company_category", base_navgtion_page.this);
        categoryTask.execute();
    }

    /**
     * Binds the drawer and its indicator. The arrow drawable follows the slide offset, and the
     * indicator toggles the drawer on the reading side: left for English, right otherwise, first
     * closing a drawer that is open on either side.
     */
    private void navigatorDrawerFunc() {
        ////////////////// navigatore drawer//////////////////////
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerIndicator = (ImageView) findViewById(R.id.drawer_indicator);
        final Resources resources = getResources();
        drawerArrowDrawable = new DrawerArrowDrawable(resources, isEnglish);
        drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.search_nave_blue));
        drawerIndicator.setImageDrawable(drawerArrowDrawable);
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The offset is kept in a field and passed to the drawable, so the arrow animates
                // along with the drawer.
                offset = slideOffset;

                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                if (slideOffset >= .995) {
                    // The flip state changes only at the ends of the slide, so the arrow keeps its
                    // direction through the middle of a drag.
                    flipped = true;
                    drawerArrowDrawable.setFlip(flipped);
                } else if (slideOffset <= .005) {
                    flipped = false;
                    drawerArrowDrawable.setFlip(flipped);
                }
                drawerArrowDrawable.setParameter(offset);
            }
        });
// Navigato drawer on click
        drawerIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked case: in Farsi with both drawers closed, the first tap opens the right
                // drawer and the next tap closes it.
                if (isEnglish == true) {
                    if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else if (drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                } else {
                    if (drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else if (drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            }
        });

        scrollViewDrawer = (ScrollView) findViewById(R.id.drawerLis_base_nav);

    }

    /**
     * Sets the JVM default locale and updates the given context's resources. onCreate calls it
     * before setContentView, so the layout inflates with strings for that locale.
     */
    public static void setLanguages(String language, Context context) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }


    /**
     * Lists scanned networks whose SSID contains "daba" or "Daba", except the one currently
     * connected, in a dialog five sixths of the screen wide; tapping one calls connectToDaba. No
     * scan is started here, so the list reflects the last scan the system completed.
     */
    private void showAvailableWifi() {
        // The list is recreated on each call and cleared again before it is filled.
        foundNetworks = new ArrayList<String>(1);
        networkInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiConfig = new WifiConfiguration();
        wifiInfo = wifiManager.getConnectionInfo();
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(base_navgtion_page.this);
        LayoutInflater factory = LayoutInflater.from(base_navgtion_page.this);
        View alert_for_wifi = factory.inflate(R.layout.custom_alter_select_lan, null);
        View alter_wifi_linearlayout = alert_for_wifi.findViewById(R.id.dialog_layout_network);
        // getRealSize exists only from API 17; the NoSuchMethodError fallback uses getSize, which
        // leaves out the system decorations.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        width = size.x;
        ListView wifiListView = (ListView) alert_for_wifi.findViewById(R.id.listvSelectlan);
        Button button_cancel = (Button) alert_for_wifi.findViewById(R.id.btncancel);
        TextView title_dailog = (TextView) alert_for_wifi.findViewById(R.id.txtTitle);
        title_dailog.setText(R.string.Wifi_List);
        foundNetworks.clear();
        // Any exception while reading the results ends the loop, and the dialog still opens with
        // whatever was found, possibly nothing.
        try {
            List<ScanResult> results = wifiManager.getScanResults();
            for (int i = 0; i < results.size(); i++) {
                // The substring match is case-sensitive, so "DABA" is not listed, and an SSID seen
                // from several access points is added once per scan result.
                if ((results.get(i).SSID.contains("daba")) || (results.get(i).SSID.contains("Daba"))) {
                    lastSsid = results.get(i).SSID;
                    // getSSID reports a UTF-8 network name wrapped in double quotes, so the
                    // scanned name is quoted before comparing: a scanned daba1 becomes "daba1"
                    // with quotes.
                    String quotedName = ("\"" + lastSsid + "\"");
                    if (!wifiInfo.getSSID().equalsIgnoreCase(quotedName)) {

                        String capabilities = results.get(i).capabilities;
                        foundNetworks.add(lastSsid);
                    } else {
                        if (wifiInfo.getSSID().equalsIgnoreCase(quotedName)) {
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        int index = 0;
        // Copied into a final array so the click listener can read it; a row position in the
        // dialog is an index into this array.
        final String[] ssids = new String[foundNetworks.size()];
        for (String ssid : foundNetworks) {
            ssids[index] = ssid;
            index++;
        }
        builderSingle.setView(alert_for_wifi);
        wifiListView.setAdapter(new AdaptorSelectLan(getApplicationContext(), ssids, 2));
        final AlertDialog dialog = builderSingle.show();
        // Example: on a screen 1080 pixels wide the dialog becomes 900 pixels wide. The size is
        // set after show, so it applies to the shown window.
        dialog.getWindow().setLayout((5 * width) / 6, ViewGroup.LayoutParams.WRAP_CONTENT);

        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // WifiConfiguration.SSID takes the name in double quotes, so the name is wrapped
                // again here; an empty string is passed as the password.
                String ssId = "\"" + ssids[position] + "\"";

                connectToDaba(ssId, "");
                dialog.dismiss();

            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses both coordinates and stores the point in latLng. Once the map exists, it adds a pin
     * marker titled with the given name and animates the camera to zoom 10 over 3.5 seconds; each
     * call starts a new animation, so the camera settles on the most recent point.
     */
    private void showMap(String lat, String lng, String companyName) {
        Double lat_Double = Double.parseDouble(lat);
        Double long_Double = Double.parseDouble(lng);
        latLng = new LatLng(lat_Double, long_Double);
        if (googleMap != null) {
            googleMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
                    .title(companyName));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10), 3500, null);
        }
    }

    /**
     * Shows a showcase on the view with the given id, which hides when tapped or when the user
     * touches outside it. wantedViewId is replaced by targetId, and onShowcaseViewHide acts only
     * when that equals R.id.imageVCategory. Writing false under showcasePrefKey keeps onCreate
     * from starting the tour on later launches.
     */
    private void showcase(int targetId, String message) {
        Log.d(logTag, "object:wantedView:   " + targetId);
        wantedViewId = targetId;
        activeShowcase = new ShowcaseView.Builder(base_navgtion_page.this).withMaterialShowcase().setContentText(String.format(message)).setStyle(R.style.CustomShowcaseTheme).setTarget(new ViewTarget(targetId, base_navgtion_page.this)).hideOnTouchOutside().setShowcaseEventListener(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeShowcase.setVisibility(View.GONE);
            }
        }).build();
        SharedPreferences.Editor editor = serverPrefs.edit();
        editor.putBoolean(showcasePrefKey, false);
        editor.commit();
    }

    /**
     * First step of the tour, aimed at a category image. Setting wantedViewId to
     * R.id.imageVCategory makes onShowcaseViewHide continue with the company-name step once this
     * one hides. It also stores false under showcasePrefKey.
     */
    private void showcaseView(View targetView, String message) {
        wantedViewId = R.id.imageVCategory;
        activeShowcase = new ShowcaseView.Builder(this).withMaterialShowcase().setContentText(String.format(message)).setStyle(R.style.CustomShowcaseTheme).setTarget(new ViewTarget(targetView)).hideOnTouchOutside().setShowcaseEventListener(this).build();
        SharedPreferences.Editor editor = serverPrefs.edit();
        editor.putBoolean(showcasePrefKey, false);
        editor.commit();
    }

    /**
     * Confirming the exit dialog sends a home intent and ends the process with System.exit(0). The
     * second setFlags call replaces the first, so the intent carries only EXCLUDE_FROM_RECENTS and
     * CLEAR_TASK.
     */
    public void BackPress(View view) {

        finish();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure_you_want_to_exit))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            System.exit(0);
                        }
                    }
                }).create().show();
    }

    /**
     * Checks that CHECK_URL is reachable, then posts the locale and action "get_all_2" through
     * JSONParser, replaces the local category table with the returned categories, and, when
     * created for this activity, fills the category strip. Its localePrefsName and localeKey
     * fields shadow the outer ones with the same values.
     */
    public class insertCategory extends AsyncTask {
        String url, locale;
        String localePrefsName = "lan";
        String localeKey = "lanselected";
        List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
        Category categoryTable;
        CustomProgressDialog loadingDialog;
        SharedPreferences localePrefs;
        boolean succeeded;
        Activity activity;
        JSONObject responseJson;

        /**
         * Constructor for other activities. It also creates a loading dialog, which onPostExecute
         * dismisses if it is showing; nothing in this class shows it.
         */
        public insertCategory(String url, FragmentActivity activity) {
            categoryTable = new Category(activity);
            loadingDialog = new CustomProgressDialog(activity);
            localePrefs = activity.getSharedPreferences(localePrefsName, Context.MODE_PRIVATE);
            locale = localePrefs.getString(localeKey, farsiCode);
            this.url = url;
            this.activity = activity;
        }

        /**
         * Chosen over the FragmentActivity overload whenever the argument's static type is
         * base_navgtion_page, because it is the more specific match. It leaves loadingDialog null
         * and reads the preferences through the outer activity.
         */
        public insertCategory(String url, base_navgtion_page activity) {
            categoryTable = new Category(activity);
            localePrefs = getSharedPreferences(localePrefsName, Context.MODE_PRIVATE);
            locale = localePrefs.getString(localeKey, farsiCode);
            this.url = url;
            this.activity = activity;
        }

        /**
         * Nothing is prepared before the background work.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a worker thread; the returned JSON, or null, is handed to onPostExecute on the
         * UI thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCategories();
        }

        /**
         * Returns null, with succeeded false, when CHECK_URL cannot be reached or answers anything
         * but 200. After the try block the name url refers again to the String field, so
         * JSONParser receives the string given to the constructor, and CHECK_URL serves only the
         * reachability check.
         */
        private JSONObject fetchCategories() {

            Log.i(logTag, "URLLLLL internetIsConnect url1111   " + activity.getString(R.string.CHECK_URL));
            try {
                URL url;
                url = new URL(activity.getString(R.string.CHECK_URL));
                Log.i(logTag, "URLLLLL internetIsConnect url" + url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();  //returing a connection url
                // setFollowRedirects is static and sets the default for HttpURLConnection objects
                // created afterwards.
                HttpURLConnection.setFollowRedirects(true); // follow redirects,according to http
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { //HTTP_OK is 200
                    succeeded = true;
                } else {
                    succeeded = false;
                }
            } catch (Exception e) {
                Log.e(listLogTag, "URLLLLL: error: " + e.toString());
                succeeded = false;
                // loadingDialog is null for the base_navgtion_page constructor, so only a task
                // built with the other constructor reaches the dismiss.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
            if (succeeded) {
                postParams.add(new BasicNameValuePair("locale", locale));
                postParams.add(new BasicNameValuePair("action", "get_all_2"));
                responseJson = JSONParser.getJSONFromUrl(url, postParams);
            }
            return responseJson;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Bridges the raw AsyncTask signature to the typed overload below.
            onPostExecute((JSONObject) result);
        }

        /**
         * For a non-null response, every stored category is deleted first, then each entry of
         * response.categories is inserted and added to the strip list. A JSON error midway leaves
         * the table with the rows inserted so far and skips the strip update. A null response
         * leaves the table untouched and passes an empty list, which makes
         * Set_Horizontal_ListView_Adapter read the stored rows instead.
         */
        protected void onPostExecute(JSONObject responseJSON) {
            try {
                ArrayList<CategoryItem> categoryItemsList = new ArrayList<CategoryItem>();
                if (responseJSON != null) {
                    categoryTable.DeleteAllCategory();
                    JSONObject response = responseJSON.getJSONObject("response");
                    JSONArray categories = response.getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject category = categories.getJSONObject(i);
                        categoryTable = new Category(activity);
                        categoryTable.Insert_category(category.getLong("category_id"),  //converting response to local db.
                                category.getString("url"),
                                category.getString("name_fa"),
                                category.getString("name_en"));
                        CategoryItem categoryItem = new CategoryItem(String.valueOf(category.getLong("category_id")),
                                category.getString("name_fa"), category.getString("name_en"), category.getString("url"));
                        categoryItemsList.add(categoryItem);
                    }
                }
                // A reference comparison: only a task created with this very activity updates its
                // strip.
                if (activity == base_navgtion_page.this) {
                    Set_Horizontal_ListView_Adapter(categoryItemsList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            super.onPostExecute(responseJSON);
        }
    }

    /**
     * Shows the progress dialog and submits a Get_Server_Info task, built with logoutThread, to
     * the single-thread executor. The thread logs out only when the "IxviTia_Connection"
     * preference is "yes": it finishes this screen, clears the "isUpdate" favourite flag, deletes
     * the stored user, resets all favourites in the company table and opens LogIn with "Logi_Btn"
     * set to "enabled". Otherwise it records "error" and shows the failure message.
     */
    public void Logout_click(View view) {

        logoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean connect = false;
                try {
                    String ixviTiaConnect = serverPrefs.getString("IxviTia_Connection", "");
                    // Logout proceeds only when "IxviTia_Connection" equals "yes", ignoring case.
                    if (ixviTiaConnect.equalsIgnoreCase("yes")) {
                        connect = true;
                    }
                    if (connect) {
                        logoutState = "excuted";
                        // The progress dialog is dismissed on every branch, including exceptions,
                        // so the screen does not stay blocked behind it.
                        progressDialog.dismiss();
                        finish();
                        Intent signInPage = new Intent(getApplicationContext(), LogIn.class);
                        signInPage.putExtra("Logi_Btn", "enabled");
                        SharedPreferences sh = getSharedPreferences("Favorite", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sh.edit();
                        edit.putBoolean("isUpdate", false);
                        edit.commit();
                        userInfo.DeleteUser();
                        Company_Info info = new Company_Info(getApplicationContext());
                        info.updateAllFavDataToDefault();                      //set all fav to false in database
                        startActivity(signInPage);

                    } else {
                        logoutState = "error";
                        new Snackbar().snackerBar(getApplicationContext(), getString(R.string.messagenotsuccessful), coordinatorLayout);
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
        });
        serverInfoTask = new Get_Server_Info(base_navgtion_page.this, "", logoutThread);
        progressDialog.show();
        executor.submit(serverInfoTask);
        // Runs right after submitting, before the task can have finished, so it reacts to the
        // logoutState left by an earlier attempt.
        if (logoutState.equalsIgnoreCase("error")) {
            new Snackbar().snackerBar(getApplicationContext(), getString(R.string.messagenotsuccessful), coordinatorLayout);
        }
    }

    /**
     * Sets the four drawer rows other than wifi back to white and closes the drawer; the list
     * itself is already on this screen.
     */
    public void clcik_List_Of_Ixvitia(View view) {
        settingLayout.setBackgroundColor(getResources().getColor(R.color.white));
        homeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        aboutLayout.setBackgroundColor(getResources().getColor(R.color.white));
        logOutLayout.setBackgroundColor(getResources().getColor(R.color.white));
        check_drawer_close();

    }

    /**
     * Opens the favourites screen and closes the drawer.
     */
    public void click_List_fav(View view) {
        Intent favourite = new Intent(this, FavCompanyActivity.class);
        startActivity(favourite);
        check_drawer_close();
    }

    /**
     * Opens the about screen and closes the drawer.
     */
    public void click_about(View view) {
        Intent about_Ixvitia = new Intent(this, AboutIxvitia.class);
        startActivity(about_Ixvitia);
        check_drawer_close();

    }

    /**
     * Does nothing.
     */
    public void click_contact(View view) {
    }

    /**
     * Opens the company page for currentCompanyId when one is set and highlights the home row.
     * Otherwise it shows the "not inside" message and closes the drawer. The text "null" counts as
     * no company.
     */
    public void click_home(View view) {
        if (!currentCompanyId.equalsIgnoreCase("null") && currentCompanyId != "") {
            companyPageIntent.putExtra("compId", currentCompanyId);
            startActivity(companyPageIntent);
            // The view's context is cast to Activity, so this handler needs a view that lives
            // inside an activity.
            setBackgroundInHome((Activity) view.getContext());
        } else {
            new Snackbar().snackerBar(getApplicationContext(), getString(R.string.not_inside), coordinatorLayout);
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Opens the settings screen, resets four drawer rows to white and closes the drawer.
     */
    public void click_setting(View view) {
        Intent setting = new Intent(getApplicationContext(), SettingPage.class);
        startActivity(setting);

        settingLayout.setBackgroundColor(getResources().getColor(R.color.white));
        homeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        aboutLayout.setBackgroundColor(getResources().getColor(R.color.white));
        logOutLayout.setBackgroundColor(getResources().getColor(R.color.white));
        check_drawer_close();
    }

    /**
     * Builds and shows the network dialog, then closes the drawer behind it.
     */
    public void click_wifi(View view) {
        showAvailableWifi();
        check_drawer_close();
    }

    /**
     * Connects to the chosen network and waits up to 40 seconds for the result. It records the
     * current SSID in previousSsid, disconnects, then adds a configuration with only the quoted
     * SSID set and enables it with disableOthers true, so other saved networks are disabled during
     * the attempt. A CONNECTIVITY_ACTION receiver restarts the app through SplashScreenActivity
     * once wifi reports connected, or shows a message on failover. Any exception during setup
     * shows a generic message instead.
     */
    public void connectToDaba(String networkSSID, String networkPass) {
        try {
            Terminate_Receiver = false;
            networkInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiConfig = new WifiConfiguration();
            // An empty configuration is added first to get an id for disableNetwork; the same
            // object is reused below with the SSID filled in.
            int netId = wifiManager.addNetwork(wifiConfig);
            wifiInfo = wifiManager.getConnectionInfo();
            previousSsid = wifiInfo.getSSID();
            wifiManager.disconnect();
            wifiManager.disableNetwork(netId);
            wifiConfig.SSID = networkSSID;
            netId = wifiManager.addNetwork(wifiConfig);
            boolean working = wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
            wifiInfo = wifiManager.getConnectionInfo();

            connectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The context the broadcast arrived on, stored statically.
                    receiverContext = context;
                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Failover and connected each unregister the receiver, so it acts on one final
                    // outcome; other broadcasts leave it registered until the timer ends.
                    if (networkInfo.isFailover()) {
                        context.unregisterReceiver(this);
                        new Snackbar().snackerBar(getApplicationContext(), "Sorry ! " + wifiInfo.getSSID() + " " + "Network is Not Reachable, Please selecet another wifi  ...", coordinatorLayout);
                    } else if (networkInfo.isConnected()) {
                        context.unregisterReceiver(this);
                        // This screen is finished and the splash screen is started, so the app
                        // reloads after the network change.
                        base_navgtion_page.this.finish();
                        Intent splash = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        base_navgtion_page.this.startActivity(splash);
                    }
                }
            };

            // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can run at once with the
            // current state right after it is registered.
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectReceiver, intentFilter);
            // A total of 40000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish
            // acts.
            new CountDownTimer(40000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Terminate_Receiver = true;
                    try {
                        unregisterReceiver(connectReceiver);
                    } catch (IllegalArgumentException e) {
                        // already unregistered by onReceive, or released when the activity was destroyed
                    }
                    new Snackbar().snackerBar(getApplicationContext(), "Sorry ! " + wifiInfo.getSSID() + " " + "Network is Not Reachable, Please selecet another wifi  ...", coordinatorLayout);
                }
            }.start();
        } catch (Exception e) {
            new Snackbar().snackerBar(getApplicationContext(), "Sorry ! somethings go wrong ...", coordinatorLayout);
        }
    }

    /**
     * Marks the home row gray and every other row, wifi included, white, then closes the drawer;
     * the colours come from the given context's resources.
     */
    public void setBackgroundInHome(Context context) {
        settingLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        homeLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
        aboutLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        logOutLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        wifiLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        check_drawer_close();
    }

    /**
     * Opens the notification list and closes the drawer.
     */
    public void notificationLst_click(View view) {
        Intent notification = new Intent(this, NotificationListPage.class);
        startActivity(notification);
        check_drawer_close();
    }

    /**
     * Checks CHECK_URL, then either opens the company page for homeCompanyId or shows the "not
     * inside" message when there is no current company.
     */
    public class internet_Check extends AsyncTask // to check internet connection
    {
        View v;

        public internet_Check(View view) {
            v = view;

        }

        /**
         * Yields true only when CHECK_URL answers 200 and homeCompanyId is neither empty nor
         * "null"; any exception yields false.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean internetIsConnect = true;
            try {
                URL url;
                url = new URL(getString(R.string.CHECK_URL));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();  //returing a connection url
                HttpURLConnection.setFollowRedirects(true); // follow redirects,according to http
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) { //HTTP_OK is 200

                    internetIsConnect = true;
                    if (homeCompanyId != "" && !homeCompanyId.equalsIgnoreCase("null")) {
                        internetIsConnect = true;
                    } else {
                        internetIsConnect = false;
                    }
                } else {

                    internetIsConnect = false;
                }
            } catch (Exception e) {


                internetIsConnect = false;

            }


            return internetIsConnect;
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Boolean) result);
        }

        /**
         * Example: with no connection and currentCompanyId "", the message appears and the drawer
         * closes. With currentCompanyId "7", the page opens with compId taken from homeCompanyId,
         * whatever the check returned. With a connection but no current company, nothing happens.
         */
        protected void onPostExecute(Boolean internetIsConnect) {
            if ((!internetIsConnect) && (currentCompanyId.equalsIgnoreCase("null") || currentCompanyId.equals(""))) {

                new Snackbar().snackerBar(getApplicationContext(), getString(R.string.not_inside), coordinatorLayout);
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            } else if (!(currentCompanyId.equalsIgnoreCase("null") || currentCompanyId.equals(""))) {

                companyPageIntent.putExtra("compId", homeCompanyId);
                startActivity(companyPageIntent);
            }
            super.onPostExecute(internetIsConnect);
        }

        /**
         * Only calls super.
         */
        protected void onPreExecute() {
            super.onPreExecute();


        }
    }

    /**
     * Shows a progress dialog, checks for an active connected network and a 200 from CHECK_URL,
     * then opens Main_Tab_Page for the tapped company. Without a connection, and outside a
     * company's network, it shows the connection message instead.
     */
    public class Check_Network_for_Click extends AsyncTask // to check your internet connection
    {
        /**
         * The id to open, the context used for services, strings and starting the page, and the
         * task's own progress dialog, which shadows the outer field.
         */
        String companyId;
        Context context;
        CustomProgressDialog progressDialog;

        /**
         * The dialog is created on the constructing thread, which must therefore be the UI thread.
         */
        public Check_Network_for_Click(String companyId, Context context) {
            this.companyId = companyId;
            this.context = context;
            progressDialog = new CustomProgressDialog(context);

        }

        /**
         * Without an active, connected network the HTTP check is skipped and the result is false;
         * otherwise only a 200 from CHECK_URL counts as connected.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean connected = false;

            ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                try {
                    URL url = new URL(context.getString(R.string.CHECK_URL));
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    HttpURLConnection.setFollowRedirects(true);
                    urlc.connect();
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                } catch (Exception e) {
                    connected = false;
                }
            }
            return connected;
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Boolean) result);
        }

        /**
         * The dialog is dismissed on both branches before the message or the new page appears.
         */
        protected void onPostExecute(Boolean connected) {
            if (!connected && (currentCompanyId.equalsIgnoreCase("null") || currentCompanyId.equals(""))) {
                progressDialog.dismiss();
                new Snackbar().snackerBar(context, context.getString(R.string.internet_connection_dont_right), coordinatorLayout);
            } else {
                progressDialog.dismiss();
                // This local intent shadows the field companyPageIntent. Only this path sets "fromList" to
                // true.
                Intent companyPageIntent = new Intent(context, Main_Tab_Page.class);
                companyPageIntent.putExtra("compId", companyId);
                companyPageIntent.putExtra("fromList", true);
                context.startActivity(companyPageIntent);

            }
        }

        /**
         * Shown on the UI thread before doInBackground starts, so the dialog covers the whole
         * check.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
        }
    }

    /**
     * The same exit dialog as BackPress, but the screen stays until the user confirms: cancelling
     * keeps it, and confirming goes home and ends the process.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure_you_want_to_exit))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            System.exit(0);
                            finish();
                        }
                    }
                }).create().show();
    }

    /**
     * Builds the GeoFenceActivity helper first because the geofence block at the end needs it, and
     * prepares the connectivity receiver that onStart registers. The stored language, default
     * "en", is applied before setContentView; any value other than "fa" or "en" leaves the locale
     * unchanged and isEnglish false. A fresh start loads everything from the database and may
     * start the showcase tour, while a recreation restores the locations and categories from the
     * bundle.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeoFenceActivity geoFencingCls = new GeoFenceActivity(this);
        stateReceiver = new receiver_state();
        stateFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Log.i(listLogTag, "OnCreate");
        appPrefs = getSharedPreferences(localePrefsName, Context.MODE_PRIVATE);
        language = appPrefs.getString(localeKey, "en");
        if (language.equals("fa")) {
            setLanguages("fa", getBaseContext());
            isEnglish = false;
        } else if (language.equals("en")) {
            setLanguages("en", getBaseContext());
            isEnglish = true;
        }
        setContentView(R.layout.base_nav_activity);
        companyPageIntent = new Intent(getApplicationContext(), Main_Tab_Page.class);
        serverPrefs = getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        prefsEditor = serverPrefs.edit();
        // Passes null when no phone number is stored.
        getFavData(serverPrefs.getString("phoneNumberShared", null));
        // onStart registers this observer again, and onDestroy removes it.
        ObserverObj.getInstance().addObserver(this);

        if (savedInstanceState == null) {

            // initialUi starts the category download, so the strip fills after onCreate returns.
            initialUi();
            executor = Executors.newSingleThreadExecutor();
            networkInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiConfig = new WifiConfiguration();
            wifiInfo = wifiManager.getConnectionInfo();
            progressDialog = new CustomProgressDialog(base_navgtion_page.this);
            userInfo = new User_Info(getApplicationContext());

            ////////////////// navigatore drawer//////////////////////
            navigatorDrawerFunc();
            //////////////////// end of navigatore drawer /////////////

            // initialing lanaguage spinner
            addItemsOnSpinner();
            companyInfo = new Company_Info(getApplicationContext());
            companyList = companyInfo.get_company_info("");
            Log.i(logTag, "company_info: " + companyList);
            // With no stored companies, a progress dialog is shown and only the locations are
            // loaded; the list adapter and filteredCompanies stay null.
            if (companyList == null) {
                new CustomProgressDialog(this).show();
                companyLocations = companyInfo.get_all_comapanies_location();
            } else {
                get_Data_Database(companyList);
            }
            Log.i(logTag, "shoCase: " + serverPrefs.getBoolean(showcasePrefKey, true));
            // The tour runs while showcasePrefKey is true, its default; showcase and showcaseView
            // write false once a step appears.
            if (serverPrefs.getBoolean(showcasePrefKey, true)) {
                ////////////// Call show case view on list view Data
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The category views exist only after the download fills the strip, so the
                        // listener waits for the first child. It stays registered, but
                        // showcaseShown makes every later layout pass do nothing.
                        categoryRecyclerView.getViewTreeObserver().
                                addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                if (!showcaseShown) {
                                                    Log.i(listLogTag, "showCaseView recyclerView: " + categoryRecyclerView.getChildAt(0));
                                                    if (categoryRecyclerView.getChildAt(0) != null) {
                                                        showcaseShown = true;
                                                        showcaseView(categoryRecyclerView.getChildAt(0).findViewById(R.id.imageVCategory), getString(R.string.desc_cat_lstv));
                                                    }
                                                }
                                            }
                                        });
                    }
                });
            }
            ///////////////////////////////////////////////////////
            currentCompanyId = serverPrefs.getString("Company_Id", "");
            if (serverPrefs.getString("Company_Id", "").equalsIgnoreCase("null")) {

            }
        } else {
            // Restore path. initialUi still starts a fresh category download, which replaces the
            // restored strip when it finishes.
            initialUi();
            navigatorDrawerFunc();

            // initialing lanaguage spinner
            addItemsOnSpinner();
            companyInfo = new Company_Info(getApplicationContext());
            companyList = companyInfo.get_company_info("");
            // Both lists come back from the keys written in onSaveInstanceState.
            companyLocations = savedInstanceState.getParcelableArrayList("location");
            categoryItems = savedInstanceState.getParcelableArrayList("horizontalCat");
            get_Data_Database(companyList);
            Set_Horizontal_ListView_Adapter(categoryItems);
            userInfo = new User_Info(getApplicationContext());
            executor = Executors.newSingleThreadExecutor();
            progressDialog = new CustomProgressDialog(base_navgtion_page.this);
            serverPrefs = getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
            // homeCompanyId is read only on this path; currentCompanyId is not reread here and
            // keeps its static value until update runs.
            homeCompanyId = serverPrefs.getString("Company_Id", "");

        }
        // Registration runs while the "Geofence" preference is true, its default. Success stores
        // false so later starts skip it; failure stores true so the next start tries again.
        if (serverPrefs.getBoolean("Geofence", true)) {  //Geo fencing
            mGeofencingClient = LocationServices.getGeofencingClient(this);
//get the geofence request and fence pending intent from the geo fence class
            // With no stored location there is nothing to register: the builder would reject it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && !geoFencingCls.geofences.isEmpty()) {
                mGeofencingClient.addGeofences(geoFencingCls.getGeofenceRequest(), geoFencingCls.getGeofencePendingIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.i((logTag), " onSuccess ");
                                prefsEditor.putBoolean("Geofence", false);
                                prefsEditor.commit();
                                // Geofences added
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.i((logTag), " onFailure ");
                                prefsEditor.putBoolean("Geofence", true);
                                prefsEditor.commit();
                                // Failed to add geofences
                            }
                        });
            }
        }
    }

    /**
     * Removes the observer added in onCreate and onStart, so update no longer runs for a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        ObserverObj.getInstance().deleteObserver(this);
        super.onDestroy();
    }


    /**
     * Stores the map and sets the info-window handler, then adds a marker for each location with
     * non-null coordinates and a non-zero latitude, titled in Farsi when language is "fa" and in
     * English otherwise. The handler finds a marker's company by comparing its title, ignoring
     * case, with both names of every location. The last match wins, and no match shows the map
     * info message.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        if (googleMap != null) {
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    String comp_id = null;  // for getting Comp Id

                    for (int i = 0; i < companyLocations.size(); i++) {
                        Log.e(listLogTag, "marker.getTitle: " + marker.getTitle() + " en: " + companyLocations.get(i).getCom_name_en() + " fa: " + companyLocations.get(i).getCompName());
                        Log.i(listLogTag, " is ok : " + companyLocations.get(i).getCompName().equalsIgnoreCase(marker.getTitle()));

                        if (companyLocations.get(i).getCompName().equalsIgnoreCase(marker.getTitle()) || companyLocations.get(i).getCom_name_en().equalsIgnoreCase(marker.getTitle())) {
                            comp_id = companyLocations.get(i).getCompId();
                            Log.e(logTag, "fa comp_id: " + comp_id + " ");

                        }
                    }
                    Log.e(logTag, "comp_id: " + comp_id + " ");
                    if (comp_id != null) {
                        companyPageIntent.putExtra("compId", comp_id);
                        startActivity(companyPageIntent);
                    } else {
                        new Snackbar().snackerBar(getApplicationContext(), getString(R.string.mapinfo), coordinatorLayout);

                    }
                }
            });
        }


        for (int i = 0; i < companyLocations.size(); i++) {
            String lat = companyLocations.get(i).getLat();
            String lng = companyLocations.get(i).getLon();
            String companyName = companyLocations.get(i).getCompName();
            String compId = companyLocations.get(i).getCompId();
            String compName_en = companyLocations.get(i).getCom_name_en();
            Log.d(logTag, "compay_en: " + compName_en + " lat: " + lat + " lon: " + lng);
            if (lat != null && lng != null) {
                if ((Double.parseDouble(lat) != 0) && (Double.parseDouble(lat) != 0)) {
                    if (language.equals("fa")) {
                        showMap(lat, lng, companyName);
                    } else {
                        showMap(lat, lng, compName_en);
                    }
                }
            }
        }
    }

    /**
     * Only calls super.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        savedStatus = savedInstanceState.getInt("status");
    }

    /**
     * Asks for the map on every resume; getGoogleMap does nothing once the map is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //*********** Setting Google Map onResume code **************//
        getGoogleMap();
        //*********** end of Google Map onResume code **************//
    }

    /**
     * Saves the two lists under the keys that the restore path of onCreate reads;
     * putParcelableArrayList compiles only because both element types are Parcelable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("location", companyLocations);
        outState.putParcelableArrayList("horizontalCat", categoryItems);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }

    /**
     * Second step of the tour, run when the category showcase hides. wantedChild is the child
     * index of the row at list position headerCount, which is headerCount minus firstVisible. With
     * no headers and the list unscrolled it is 0; after scrolling three rows down it is -3, and no
     * step is shown. The row is walked as a LinearLayout whose first child's second child holds
     * the company name as its first child.
     */
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        Log.d(logTag, "wantedView object: " + wantedViewId + " R.id.CompantyName: " + R.id.CompantyName + " recycle: " + categoryRecyclerView + " ");

        switch (wantedViewId) {
            case R.id.imageVCategory:

                int _firstVis = companyListView.getFirstVisiblePosition();
                int _headerCount = companyListView.getHeaderViewsCount();
                int wantedChild = 0 - (_firstVis - _headerCount);
                if ((wantedChild >= 0) && (wantedChild < companyListView.getChildCount())) {
                    LinearLayout rowLayout = (LinearLayout) companyListView.getChildAt(wantedChild);
                    LinearLayout rowContent = (LinearLayout) rowLayout.getChildAt(0);
                    LinearLayout textColumn = (LinearLayout) rowContent.getChildAt(1);

                    View companyNameView = textColumn.getChildAt(0);
                    // The name view's id is passed on, and showcase targets the view by that id.
                    showcase(companyNameView.getId(), getString(R.string.desc_lstv_company));
                }
                break;
        }
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }

    /**
     * Registers the connectivity receiver while the screen is started and re-adds the observer
     * that onDestroy removes.
     */
    @Override
    protected void onStart() {
        registerReceiver(stateReceiver, stateFilter);
        ObserverObj.getInstance().addObserver(this);
        super.onStart();
    }

    /**
     * Unregistering throws when the receiver is not registered; that case is ignored.
     */
    @Override
    protected void onStop() {
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception ee) {

        }
        super.onStop();
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

    }

    /**
     * Rereads the language, filters the list adapter by the category id, clears all markers and
     * redraws only the matching ones, then reports the choice. An id of "-1" shows the connection
     * message instead of a category name; a language other than "fa" or "en" shows no message.
     */
    @Override
    public void sortCategory(CategoryItem hItem) {
        SharedPreferences sharedPrefs =
                base_navgtion_page.this.getSharedPreferences(localePrefsName, Context.MODE_PRIVATE);
        language = sharedPrefs.getString(localeKey, "en");
        // Filter.filter runs asynchronously. The map side does not wait for it and filters
        // filteredCompanies itself.
        // With no companies stored, neither the adapter nor filteredCompanies exists.
        if (ixvitiaAdapter != null) {
            ixvitiaAdapter.getFilter().filter(hItem.getId());
        }
        if (googleMap != null) {
            googleMap.clear();
        }
        if (filteredCompanies != null) {
            ShowMapDataFilter(hItem.getId());
        }
        Snackbar snack = new Snackbar();
        if (hItem.getId().equals("-1")) {
            snack.snackerBar(getApplicationContext(), getString(R.string.internet_connection_dont_right), coordinatorLayout);
        } else if(language.equals("fa")){
        snack.snackerBar(getApplicationContext(), getString(R.string.categorySort) + " " + hItem.getDescription_fa(), coordinatorLayout);
    } else if(language.equals("en")){
        snack.snackerBar(getApplicationContext(), getString(R.string.categorySort) + " " + hItem.getDescription_en(), coordinatorLayout);}
}
    /**
     * Called when ObserverObj notifies. It rereads "Company_Id" into the static currentCompanyId,
     * so click_home and the network checks see the new value.
     */
    @Override
    public void update(Observable o, Object arg) {
        currentCompanyId = serverPrefs.getString("Company_Id","");
    }
}
