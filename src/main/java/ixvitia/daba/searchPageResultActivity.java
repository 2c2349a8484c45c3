/*
 * Shows search results as a company count, an animated list and map markers, all built from a JSON
 * payload. The payload comes from an intent extra on first launch, or from a saved string after
 * the activity is recreated. onCreate applies the stored language, then initialUi, then
 * getDataCompanies, which parses each company, passes each location to showMap and finally hands
 * both lists to setListViewData. The map is requested from onResume through getMapAsync and
 * arrives later. Markers parsed before it arrives are not drawn, so onMapReady draws them again
 * from locations. onSaveInstanceState stores the companies array, so the same parse runs again on
 * restore.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dorriZo.location_set_get;

import java.util.ArrayList;
import java.util.Locale;

import ixvitia.daba.listviewanimations.AnimationAdapter;
import ixvitia.daba.listviewanimations.SwingRightInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class searchPageResultActivity  extends AppCompatActivity implements OnMapReadyCallback
{

    SupportMapFragment  mapFragment;
    GoogleMap googleMap;
    ArrayList<location_set_get> locations;//Hold informations that set on Maps
    TextView companyCountView;
    LinearLayout searchMapLayout;
    String prefsName="lan";//Name of preferences file
    SharedPreferences preferences;
    String languageKey="lanselected";
    String logTag="base_navgtion_page";
    Intent mainTabIntent;
    static Boolean isSpecialFlag=false;
    String pendingQuery ="";
    String unknownValue="not_known";
    String pendingText="";
    /**
     * Set in onCreate from the stored language: true for "en", false for "fa"; other values leave
     * it false.
     */
    Boolean isEnglish=false;
    String lastResult="";
    /**
     * Read from preferences in onCreate; "fa" makes markers and stored locations use name_persian,
     * and any other value uses the English name.
     */
    String language="";
    boolean enabled=true;
    String persianCode="fa";
    String listKey = "ListofIxvitiaCompany";
    String showCaseKey = "showCaseViewListIxvitia";
    /**
     * Menu rows from every company in the payload, filled by getDataCompanies and shown when a
     * product search finds menu items.
     */
    ArrayList<menuCompanyItem> menuItems;
    /**
     * Every parsed company, whatever its rating; this is the list shown for plain searches.
     */
    ArrayList<SetGetForIxvitia> companies;
    String companyKey ="company";
    ListView companyList;
    AdapterSearchResult adapter;
    /**
     * Raw companies array kept so onSaveInstanceState can write it as text and a restored onCreate
     * can parse it again.
     */
    JSONArray companiesJson;
    private AnimationAdapter mAnimAdapter;//Animation adapter for the ListView
    /**
     * Position of the most recent showMap call, updated even when no map is ready yet.
     */
    LatLng lastLatLng;
    String searchText = "";
    /**
     * Taken from the "product" intent extra, or from saved state; setListViewData uses it to
     * choose between company rows and menu rows.
     */
    boolean isProductSearch = false;
    CoordinatorLayout coordinatorLayout;

    /**
     * Set from the "status" key in onRestoreInstanceState; Bundle.getInt yields 0 when that key is
     * absent.
     */
    int status;

    /**
     * Rebuilds locations on each call, but appends to companies and menuItems, so initialUi must
     * create those lists first. A missing key throws before setListViewData runs, which leaves the
     * list unset for that call.
     */
    private void getDataCompanies(JSONArray jArray) throws JSONException
    {

        locations=new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++)
        {
            JSONObject jObject = jArray.getJSONObject(i);
            // Ratings marked "no" or "N" are hidden by storing -1 instead of the JSON rate; for
            // example, public_rate "N" with rate 4 is stored as -1.
            if(!jObject.getString("public_rate").equals("no") && !jObject.getString("public_rate").equals("N"))
            {
                SetGetForIxvitia companiesInformation = new SetGetForIxvitia(jObject.getString("comp_id"), jObject.getString("name_persian"), jObject.getString("name"),
                        jObject.getString("url"), jObject.getString("cat_id"), 0, jObject.getString("url"), jObject.getInt("rate"));
                companies.add(companiesInformation);
            }
            else
            {
                SetGetForIxvitia companiesInformation = new SetGetForIxvitia(jObject.getString("comp_id"), jObject.getString("name_persian"), jObject.getString("name"),
                        jObject.getString("url"), jObject.getString("cat_id"), 0, jObject.getString("url"), -1);
                companies.add(companiesInformation);
            }

            JSONArray array = jObject.getJSONArray("locations");
            for (int j = 0; j < array.length(); j++){
                JSONObject jObjectLocation = array.getJSONObject(j);

                String latitude = jObjectLocation.getString("location_lat");
                String longitude = jObjectLocation.getString("location_long");

                // A coordinate that is 0, empty or null on either axis counts as no location, so
                // that entry gets no marker and is not stored.
                if (latitude != null && longitude != null && jObjectLocation.optDouble("location_lat", 0) != 0 && jObjectLocation.optDouble("location_long", 0) != 0){

                    location_set_get locationInfo;
                    // In Persian mode the marker title and the stored name are both name_persian,
                    // so the title match in onMapReady compares names in the same language.
                    if(language.equals("fa")) {
                        locationInfo = new location_set_get(latitude, longitude, jObject.getString("comp_id"),
                                jObject.getString("name_persian"), "", jObjectLocation.getString("phone"), jObjectLocation.getString("address"));
                        // Draws a marker right away only if the map already exists; otherwise
                        // onMapReady draws it later from locations.
                        showMap(latitude, longitude, jObject.getString("name_persian"));
                    }
                    else{
                        locationInfo = new location_set_get(latitude, longitude, jObject.getString("comp_id"),
                                jObject.getString("name"), "", jObjectLocation.getString("phone"), jObjectLocation.getString("address"));
                        showMap(latitude, longitude, jObject.getString("name"));
                    }

                    locations.add(locationInfo);

                }

            }

            // Menu items are collected for each company, and each one records the outer company's
            // English "name" whatever language is selected.
            JSONArray menuArray = jObject.getJSONArray("menu");
            for (int k = 0; k < menuArray.length(); k++){
                JSONObject jObjectMenu = menuArray.getJSONObject(k);

                menuCompanyItem menuItem = new menuCompanyItem(jObjectMenu.getString("name"), jObjectMenu.getString("price"),
                        jObjectMenu.getString("url"), jObjectMenu.getString("compid"), jObject.getString("name"));
                menuItems.add(menuItem);
            }


        }

        // Called once after the loop, so the adapter is built from the complete lists.
        setListViewData(menuItems, companies);

    }

    /**
     * Requests the map only while none is held; getMapAsync later calls onMapReady on this
     * activity.
     */
    private void getGoogleMap(){

        if (googleMap == null && this != null && this.getSupportFragmentManager() != null) {
            mapFragment = ((SupportMapFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.MapFragment));
            if(mapFragment != null){
                mapFragment.getMapAsync(this);
            }

        }
    }

    /**
     * Both onCreate branches call this before parsing, so each parse starts with fresh, empty menu
     * and company lists.
     */
    private void initialUi(){

        companyList=(ListView)findViewById(R.id.CompanyList);
        searchMapLayout =(LinearLayout)findViewById(R.id.linerSearchOnMap);
        companyCountView =(TextView)findViewById(R.id.NumberOfCompany);

        ((LinearLayout)findViewById(R.id.LinerHorizontal)).setVisibility(View.GONE);
        menuItems = new ArrayList<>();
        companies = new ArrayList<>();

        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // The adapter's item id is taken as the company id and passed as text to the
                // network task.
                Long companiesIdForClick =parent.getAdapter().getItemId(position);


                // Builds a base_navgtion_page instance to host its inner Check_Network_for_Click
                // task, which gets the id and this activity.
                final base_navgtion_page navigationPage = new base_navgtion_page();
                navigationPage.coordinatorLayout = coordinatorLayout; // where the lookup shows its message
                navigationPage.new Check_Network_for_Click(String.valueOf(companiesIdForClick),searchPageResultActivity.this).execute(new String[0]);

                // Resets static fields on other pages after the lookup starts: the rate becomes -1
                // and FavData becomes "no".
                Info_Company_Page._rate = -1;
                Company_Map_Details.FavData = "no";
            }
        });
    }

    /**
     * Sets the process default Locale and writes it into the context's resources, so later
     * getString calls and inflated layouts use that language; onCreate calls it before
     * setContentView for this reason.
     */
    public static void setLanguages(String language,Context contextt){

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        contextt.getResources().updateConfiguration(config, contextt.getResources().getDisplayMetrics());
    }

    /**
     * A plain search shows companies. A product search shows menu items, except when no menu items
     * but some companies are found, in which case it falls back to companies. For example, a
     * product search with 0 menus and 3 companies shows "3" and company rows, while 2 menus shows
     * "2" and menu rows; with both lists empty, the menu branch shows 0.
     */
    private void setListViewData (ArrayList<menuCompanyItem> menus, ArrayList<SetGetForIxvitia> companies){

        if(!isProductSearch){
            companyCountView.setText(String.valueOf(companies.size()));
            adapter = new AdapterSearchResult(searchPageResultActivity.this, companies);
        }
        else if(menus.isEmpty() && !companies.isEmpty()){
            companyCountView.setText(String.valueOf(companies.size()));
            adapter = new AdapterSearchResult(searchPageResultActivity.this, companies);
        }
        else{
            companyCountView.setText(String.valueOf(menus.size()));
            adapter = new AdapterSearchResult(searchPageResultActivity.this, menus, R.layout.about_ixvitia, isProductSearch);
        }



        // The list is wrapped in a swing-in animation adapter; setAbsListView links the animation
        // to the ListView before it becomes the list's adapter.
        mAnimAdapter = new SwingRightInAnimationAdapter(adapter);
        mAnimAdapter.setAbsListView(companyList);
        companyList.setAdapter(mAnimAdapter);
    }

    private void showMap(String Lat, String Lon,String title)
    {
        // Double.parseDouble throws NumberFormatException on text that is not a number.
        Double latitude=Double.parseDouble(Lat);
        Double longitude=Double.parseDouble(Lon);
        lastLatLng =new LatLng(latitude, longitude);

        if (googleMap != null) {

            // Add a marker and move the camera
            googleMap.addMarker(new MarkerOptions()
                    .position(lastLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
                    .title(title));

            // Every marker starts a 3500 ms camera move to zoom 10, so after a batch the view ends
            // on the last marker added.
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(lastLatLng, 10f), 3500, null);


        }
    }

    /**
     * Relies on coordinatorLayout, which onCreate looks up after setContentView.
     */
    private void snackerBar(String message){

        Snackbar.make(this.coordinatorLayout ,message ,Snackbar.LENGTH_LONG).show();

    }

    /**
     * Takes a View so it can be bound as a click handler; it closes the screen just like the back
     * key.
     */
    public void BackPress(View v){
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language comes from the "lan" preferences file under "lanselected", with "en" as the
        // default.
        preferences=getSharedPreferences(prefsName,MODE_PRIVATE);
        language=preferences.getString(languageKey,"en");

        // Values other than "fa" and "en" leave the locale unchanged.
        if(language.equals(persianCode)){
            setLanguages(persianCode, getBaseContext());
            isEnglish=false;

        }else if(language.equals("en")){

            setLanguages("en", getBaseContext());
            isEnglish=true;

        }

        setContentView(R.layout.search_result_activity);

        // Built once and reused by the info-window click, which adds compId before starting it.
        mainTabIntent = new Intent(getApplicationContext(), Main_Tab_Page.class);





        // Replaces the default title, home and logo with the custom_action_bar view, whose text is
        // set to the search string below.
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);


        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View customNav = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);

        actionBar.setCustomView(customNav, layoutParams);
        final TextView txtTitle = (TextView) customNav.findViewById(R.id.menuTxtvTitle);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);

        txtTitle.setText(getString(R.string.search));

        // On first launch the data comes from the intent; on recreation it comes from the saved
        // array, so the server payload is not needed again.
        if (savedInstanceState == null){
            initialUi();
            isProductSearch = getIntent().getBooleanExtra("product", false);
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("jsonData"));

                // Parsing runs only when "result" is "success"; any other value leaves the lists
                // empty and the count unset.
                if(jsonObject.get("result").equals("success")){

                    companiesJson = jsonObject.getJSONObject("response").getJSONArray("companies");

                    getDataCompanies(companiesJson);
                }

            } catch (JSONException e) {
                // A JSON error is only printed, and the screen keeps whatever was built before the
                // exception.
                e.printStackTrace();
            }
        }else{
            initialUi();
            isProductSearch = savedInstanceState.getBoolean("product", false);
            // When nothing was saved under "json", because companiesJson was still null at save
            // time, the screen is not filled.
            if(savedInstanceState.getString("json") != null ){
                try {
                    companiesJson = new JSONArray(savedInstanceState.getString("json"));
                    getDataCompanies(companiesJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the map, redraws markers for locations parsed before it arrived, then sets up the
     * info-window click that opens the matching company.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap =googleMap;

        Log.i(logTag, "mpppppppppp" + this.googleMap);

        // locations stays null until getDataCompanies runs, which happens only after a successful
        // payload.
        if (locations != null) {
            for (int i = 0; i < locations.size(); i++){
                showMap(locations.get(i).getLat(), locations.get(i).getLon(), locations.get(i).getCompName());
            }
        }

        if (this.googleMap != null) {
            this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    String id = null;
                    // The last location whose company name matches the marker title wins
                    for (int j = 0; j < locations.size(); j++){
                        // Titles are compared ignoring case, so names that differ only in letter
                        // case count as the same company.
                        if(locations.get(j).getCompName().equalsIgnoreCase(marker.getTitle())){
                            id = locations.get(j).getCompId();
                        }
                    }
                    // With a match, Main_Tab_Page opens with compId; with none, the mapinfo string
                    // shows in a snackbar.
                    if (id != null){
                        mainTabIntent.putExtra("compId", id);
                        startActivity(mainTabIntent);
                    }else{
                        snackerBar(getString(R.string.mapinfo));
                    }

                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        status = savedInstanceState.getInt("status");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getGoogleMap();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The array is saved only once a payload has been parsed, and it is written before super
        // so it goes into the same bundle.
        if (companiesJson != null) {
            savedInstanceState.putString("json", companiesJson.toString());
        }
        savedInstanceState.putBoolean("product", isProductSearch);
        super.onSaveInstanceState(savedInstanceState);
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
