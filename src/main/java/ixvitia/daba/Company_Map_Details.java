/*
 * Shows one company's locations on a Google map inside a retained fragment, along with an image
 * slider, a favourite toggle, a website link, social buttons and a route between the company and
 * the user. onCreate reads the company from the fragment arguments, its addresses from the local
 * database and the user position. onCreateView then either requests the map, whose callback pins
 * every address, or redraws markers saved earlier. Tapping the direction layout runs a chain of
 * AsyncTasks: Check_Network_Connection_for_map probes connectivity, Show_Direction downloads
 * directions JSON, and Draw_polyLine parses it and draws the line, the distance and a marker. The
 * map reference and the network flag are static, so every instance shares them, and onDestroyView
 * clears the map and writes any favourite change held in the static FavData to the database.
 */
package ixvitia.daba;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import custom_dialog.ActionSheetDialog;
import custom_dialog.OnOperItemClickL;

import dorriZo.Company_Info;
import dorriZo.location_set_get;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ixvitia.daba.customUi.Snackbar;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements the showcase callbacks to chain the tour, the map-ready callback to pin addresses,
 * and Observer to receive slider views. It also implements two app callbacks, one handing over the
 * user location with the map and one handing over the social links.
 */
@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("all")           //SuppressWarnings  for  Warnings dissapear
public class Company_Map_Details extends Fragment implements OnShowcaseEventListener, OnMapReadyCallback , Observer, getLatLonLocationRun, socialNetwork {

    ImageView favoriteButton, distanceLogo, distanceLogoPe, websiteIcon;
    LinearLayout favLayout, websiteLayout, directToLayout;
    SupportMapFragment mapFragment;
    /**
     * Static, so every instance of the fragment shares it, and it survives view recreation until
     * onDestroyView sets it to null. getGoogleMap only requests a new map while it is null.
     */
    static GoogleMap googleMap;
    ShowcaseView showcaseView;
    LayoutInflater layoutInflater;
    /**
     * The current route line. Draw_polyLine removes the previous one before adding the next, so
     * repeated direction taps leave one route on the map.
     */
    Polyline routePolyline;
    ListView routeList;
    View routeView;
    PopupWindow routePopup;
    private CoordinatorLayout view;
    CoordinatorLayout coordinatorLayout;
    ImageButton facebookButton, telegramButton, instagramButton;
    SharedPreferences preferences, languagePreferences;
    TextView mapDistance, mapDistancePe, distanceText, distanceTextPe;
    /**
     * companyId starts as the text "null" and is replaced from the arguments. It is the key for
     * the location lookup, the website page and the favourite update.
     */
    String companyId = "null" ,websiteUrl, companyName;
    String logTag = "Company_Map_Details";
    String preferencesName = "lan";
    String languageKey = "lanselected";
    /**
     * The default "fa" is replaced in onCreate by the stored choice, which itself defaults to
     * "en". "fa" selects the _pe distance views and any other value selects the plain ones.
     */
    String language="fa";
    /**
     * The most recently pinned company location. onResume moves the camera here.
     */
    LatLng lastLatLng = null;
    /**
     * markerPositions and markerTitles are parallel lists with one entry per pinned location,
     * appended by show_Company_Location, so drawMarker can redraw the markers after the view is
     * recreated.
     */
    ArrayList<LatLng>   markerPositions;
    ArrayList<String>   markerTitles;
    /**
     * favState is 0 when the company is not a favourite and 1 when it is. It comes from the "fav"
     * argument and the favourite click toggles it.
     */
    int showcaseTargetId, favState;
    String emptyString = "";
    String showcaseKey = "showCaseViewMapDetail";
    String facebookUrl="",instagramUrl="",telegramUrl="";
    /**
     * Static result of the last connectivity probe, written by Check_Network_Connection_for_map.
     */
    static boolean networkAvailable;
    /**
     * Created whenever location has to be switched on. onDestroyView unregisters its receiver if
     * no user location ever arrived.
     */
    GpsDialog gpsDialog = null;
    /**
     * Static and shared. It stays "no" until the favorite layout is clicked, then holds "insert"
     * or "delete" until onDestroyView writes it to the database and Main_Tab_Page.onDestroy sends it.
     */
    public static String FavData = "no";
    /**
     * Set true in onCreate and cleared after the first onCreateView. Later view recreations of the
     * retained instance therefore redraw the stored markers instead of loading the map again.
     */
    static boolean mapNeedsLoad=false;
    static boolean isFirstResume=true;
    private CameraPosition cameraPosition;
    Company_Info companyDatabase , locationDatabase;
    ArrayList<location_set_get> locations;
    /**
     * Holds {latitude, longitude}. A 0 in either slot means the position is unknown, which the
     * direction click checks before routing.
     */
    double[] userLocation = {0,0};
    /**
     * Route origin. It is set from the arguments, then overwritten by each address in onMapReady
     * and by the address picked in the direction dialog.
     */
    double latitude ,longitude;
    public static String marker_position = "null";
    ArrayList<TextSliderView> sliderViews;
    address_adapter addressAdapter;
    ArrayList<set_get_addresslist> addressList;
    Cursor cursor= null;
    private SliderLayout Company_Image_Slider;
    /**
     * Lets GpsDialog receive this fragment from inside anonymous listeners, where this would refer
     * to the listener.
     */
    Company_Map_Details fragmentSelf;
    static String[] sliderImageUrls;
    static String[] sliderCaptions;

    /**
     * initial ui and computing
     * */
    private void initialUi(View view) {

        // Called from onCreateView after inflation. The adapter, favState and language it uses
        // must already be set by onCreate.
        directToLayout  = (LinearLayout)view.findViewById(R.id.linearDirectTo);
        websiteIcon = (ImageView)view.findViewById(R.id.WebSite);
        mapDistance = (TextView)view.findViewById(R.id.MapDistance);
        mapDistancePe= (TextView)view.findViewById(R.id.MapDistance_pe);
        distanceText = (TextView)view.findViewById(R.id.distancetext);
        distanceTextPe = (TextView)view.findViewById(R.id.distancetext_pe);
        distanceLogo = (ImageView)view.findViewById(R.id.distancelogo);
        distanceLogoPe = (ImageView)view.findViewById(R.id.distancelogo_pe);
        favLayout      = (LinearLayout)view.findViewById(R.id.Linerfav);
        websiteLayout  = (LinearLayout)view.findViewById(R.id.linerWebSite);
        favoriteButton = (ImageView) view.findViewById(R.id.Favorit);
        facebookButton = ( ImageButton) view.findViewById(R.id.btnShareFacebook);
        instagramButton = ( ImageButton) view.findViewById(R.id.btnShareInsta);
        telegramButton = ( ImageButton) view.findViewById(R.id.btnShareTel);
        coordinatorLayout = (CoordinatorLayout)view.findViewById(R.id.coordinate);

        // The social listeners read the URL fields at click time, so URLs that setsocialNetwork
        // delivers later still take effect.
        socialImageBtn();

//Inflate and initial view of route list
        layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The route popup is a full-width window 500 px high, holding a list backed by the same
        // address adapter as the direction dialog.
        routeView = layoutInflater.inflate(R.layout.map_route, null);
        routePopup = new PopupWindow(routeView, ViewGroup.LayoutParams.MATCH_PARENT, 500);
        routePopup.setAnimationStyle(R.style.Animation);
        routeList = (ListView) routeView.findViewById(R.id.map_route_list);
        routeList.setAdapter(addressAdapter);
// slider initialition
        Company_Image_Slider = (SliderLayout)view.findViewById(R.id.sliderCompany);
        Company_Image_Slider.setPresetTransformer(SliderLayout.Transformer.Default);
        Company_Image_Slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        Company_Image_Slider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 ms before the slider cycles to the next one.
        Company_Image_Slider.setDuration(4000);
// handler set Distance & Distance logo
        if(language.equalsIgnoreCase("fa")){
            mapDistance.setVisibility(View.GONE);
            distanceText.setVisibility(View.GONE);
            distanceLogo.setVisibility(View.GONE);
            mapDistancePe.setVisibility(View.VISIBLE);
            distanceTextPe.setVisibility(View.VISIBLE);
            distanceLogoPe.setVisibility(View.VISIBLE);
        }else{
            mapDistance.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);
            distanceLogo.setVisibility(View.VISIBLE);
            mapDistancePe.setVisibility(View.GONE);
            distanceTextPe.setVisibility(View.GONE);
            distanceLogoPe.setVisibility(View.GONE);

        }
// Fav Update
        if(favState==0)
            favoriteButton.setBackgroundResource(R.drawable.favorite_icon);
        else
            favoriteButton.setBackgroundResource(R.drawable.favorite_icon_fill);
        // Each tap flips favState and records the matching action in FavData. For example, two
        // taps starting from 0 leave favState at 0 and FavData at "delete", so onDestroyView
        // writes "0".
        favLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (favState==0){
                    FavData="insert";
                    favoriteButton.setBackgroundResource(R.drawable.favorite_icon_fill);
                    favState = 1;
                }else{
                    FavData="delete";
                    favoriteButton.setBackgroundResource(R.drawable.favorite_icon);
                    favState = 0;
                }
            }
        });
//website layout

        websiteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // websiteUrl comes from the "url" argument. A non-empty value opens
                // CompanyQuestionsPage with the url and the company id, and an empty value shows a
                // snackbar instead.
                if (websiteUrl.length()>0){

                    Intent intent = new Intent(getActivity(), CompanyQuestionsPage.class);
                    intent.putExtra("url", websiteUrl);
                    intent.putExtra("compid", companyId);
                    startActivity(intent);

                }else{

                    // The snackbar needs a live view, so nothing is shown once getView returns
                    // null.
                    if (getView() != null)
                        new Snackbar().snackerBar(getActivity(), getString(R.string.webSiteNotExist), coordinatorLayout);
                }
            }
        });
//Direction layout

        directToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A zero latitude or longitude counts as no known user location and falls
                    // through to the permission or GPS path below.
                    if (userLocation[0] != 0 && userLocation[1] != 0) {

                        // With one address, the route starts at once from the current latitude and
                        // longitude. With several, a sheet lists the addresses for the user to
                        // pick from.
                        if(locations.size()==1){    //if the company has only one address

                            new Check_Network_Connection_for_map(latitude, longitude, userLocation, getActivity()).execute();

                        }else {
                            final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), addressAdapter, null);
                            dialog.title(getString(R.string.dialog_title)).titleTextSize_SP(15.5f).layoutAnimation(null)
                                    .cancelText("cancel").show();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                                @Override
                                public void onOperItemClick(AdapterView<?> parent, View view, int postion, long id) {

                                    try {
                                        // The tapped row is matched back to a location by its
                                        // address text, ignoring case. Every location with that
                                        // address starts its own route check from its coordinates.
                                        String addressSelect = get_address().get(postion).get_address();
                                        dialog.dismiss();

                                        for (int i = 0; i < locations.size(); i++) {

                                            if (locations.get(i).getAddress().equalsIgnoreCase(addressSelect)) {
                                                latitude = Double.valueOf(locations.get(i).getLat());
                                                longitude = Double.valueOf(locations.get(i).getLon());
                                                new Check_Network_Connection_for_map(latitude, longitude, userLocation, getActivity()).execute();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } else {

                        // From Android 6 the permission is checked at runtime under request code
                        // 0, so a grant opens the GPS dialog. Older versions open the dialog
                        // directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            checkAndRequestPermissions(0);
                        else
                        gpsDialog = new GpsDialog(getActivity(), R.string.msg_lovation_on ,fragmentSelf ,googleMap);
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }


    /**
     * * @param ID helsp on showCase
     * * @param string string is showed on showCase
     * */
    private void showcase(int ID, String string) {
        // The id is kept so onShowcaseViewHide knows which step just closed and which one to show
        // next.
        showcaseTargetId = ID;

        showcaseView = new ShowcaseView.Builder(getActivity()).withMaterialShowcase()
                .setContentText(String.format(string))
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(new ViewTarget(ID, getActivity()))
                .hideOnTouchOutside()
                .setShowcaseEventListener(this)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        showcaseView.setVisibility(View.GONE);

                    }
                })
                .build();

//storing preference data .
        SharedPreferences.Editor editor = preferences.edit();
        // Storing false under showcaseKey stops showCaseView from starting the tour again. commit
        // writes synchronously before returning.
        editor.putBoolean(showcaseKey, false);
        editor.commit();

    }
    /**
     * * click listener on the social images
     */
    private void socialImageBtn(){
//facebook button
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(facebookUrl.length()>0) {

                        try {

                            // getPackageInfo throws when the Facebook app is not installed. Both
                            // branches open the same URL with a view intent.
                            getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                            startActivity(intent);
                        }
                    }
                }
            });
        //Instegram button
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(instagramUrl.length()>0){
                    Uri uri = Uri.parse(instagramUrl);
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Pinning the package targets the Instagram app. ActivityNotFoundException
                    // means that app is missing, so the URL opens in any handler instead.
                    instagramIntent.setPackage("com.instagram.android");
                    try{
                        startActivity(instagramIntent);
                    }catch (ActivityNotFoundException ex){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl));
                        startActivity(intent);
                    }
                }
            }
        });
        //telegram button
        telegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Telegram URL makes the button do nothing.
                if(telegramUrl.length()>0){
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(telegramUrl));
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * * request to get location permission from user according to the api level
     * * @param requestCode 0 opens the gps dialog, otherwise the user location is read
     */
    public void checkAndRequestPermissions(int requestCode) {
// check permission for 6 level to higher
        int LocationAccess = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        // When the permission is missing, the request is sent under the same code, and
        // onRequestPermissionsResult carries on with the action for that code once it is granted.
        if (LocationAccess != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION, }
                    , requestCode);
        } else if (LocationAccess == PackageManager.PERMISSION_GRANTED) {

            // Code 0 asks the user to switch location on through GpsDialog. Any other code reads
            // the position directly.
            if (requestCode == 0) {
                gpsDialog = new GpsDialog(getActivity(), R.string.msg_lovation_on, fragmentSelf, googleMap);
            } else {

                getUserLocation();
            }
        }
    }

    /**
     *
     * Result of user’s location permission request
     * @param requestCode identification that to explain that user has been choose permission for
     *                    which type of request
     * @param permissions granted permissions
     * @param grantResults  if grantResults returns 0 mean that  permission granted
     *
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Case 0 has no break, so a grant under code 0 opens the GPS dialog and then also falls
        // into case 1 and reads the user location. A denial does nothing.
        switch (requestCode){

            case 0 :
                // grantResults can be empty when the request is interrupted. The length check
                // keeps the index in range.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gpsDialog = new GpsDialog(getActivity(), R.string.msg_lovation_on, fragmentSelf, googleMap);
                }
            case 1 :
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getUserLocation();
                }
        }
    }

    /**
     * Returns the static value, which all instances share.
     */
    public String getDataFav(){
        return FavData;
    }
    /**
     *
     * pick up just addresses and shape a address list
     * @return addressList
     *
     */
    public ArrayList<set_get_addresslist> get_address() {

        // Rebuilds the list on every call from locations in the same order. Row i therefore shows
        // the address of locations.get(i).
        addressList = new ArrayList<set_get_addresslist>();
        for (location_set_get location : locations) {
            addressList.add(new set_get_addresslist(location.getAddress()));
        }
        return addressList;
    }
    /**
     *
     * receive user location and map, then check the network to draw the route
     * @param context,userLocation,googleMap
     *
     */

    @Override
    public void getdataLatLonLocation(double[] userLocation, Context context, GoogleMap googleMap) {

        // Called with a fresh user position. It stores the map in the static field and the
        // location in this instance, re-enables the direction layout and starts routing from the
        // current latitude and longitude.
        Company_Map_Details.googleMap = googleMap;
        this.userLocation = userLocation;
        directToLayout.setClickable(true);
        new Check_Network_Connection_for_map(latitude, longitude, userLocation, context).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
// request 1 with result 1 disables the direction layout
        if ((requestCode == 1) && (resultCode == 1)) {

            // Disabling the layout blocks direction taps until getdataLatLonLocation makes it
            // clickable again.
            directToLayout.setClickable(false);
        }
    }
    /*create a route between two or several location and draw a line between them */
    private class Draw_polyLine extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {

        Context context;
        /**
         * startLat and startLng are the user coordinates passed from Show_Direction, not the
         * company's.
         */
        double startLat, startLng;
        JSONParse_GoogleMap parser;

        Draw_polyLine(double startLat, double startLng, Context context) {
            this.startLat = startLat;
            this.startLng = startLng;
            this.context = context;
        }
        /**
         * decoding jsonData to LatLang (coordination of location)
         * @param jsonData must-decode jsonData
         * @return routes as lists of hashMaps with the keys lat and lng
         *
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // Stays null when the JSON cannot be parsed. onPostExecute then draws nothing and
            // shows no message.
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                parser = new JSONParse_GoogleMap();
                // parser is kept as a field because onPostExecute reads the route distance from it
                // after parsing.
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }
        /**
         * draw a route between two or several location and draw a line between them
         *  @param result include lat,lng  and use it for draw route on google map
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            // A zero coordinate means no user position, so only the distance text is cleared.
            if (startLat != 0 && startLng != 0) {
                if (result != null && !(result.isEmpty())) {

                    ArrayList<LatLng> points;
                    PolylineOptions lineOptions = null;
                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng position = null;

                    try {
                        // Each route is a list of points whose "lat" and "lng" values are strings.
                        // position ends on the last point parsed, which then receives the marker
                        // and the camera move.
                        for (int i = 0; i < result.size(); i++) {
                            points = new ArrayList<>();
                            lineOptions = new PolylineOptions();
                            List<HashMap<String, String>> path = result.get(i);

                            for (int j = 0; j < path.size(); j++) {
                                HashMap<String, String> point = path.get(j);
                                double lat = Double.parseDouble(point.get("lat"));
                                double lng = Double.parseDouble(point.get("lng"));
                                position = new LatLng(lat, lng);
                                points.add(position);
                            }
                            lineOptions.addAll(points);
                            lineOptions.width(10);
                            lineOptions.color(getResources().getColor(R.color.search_nave_blue));
                        }
// set distance route
                        if (language.equalsIgnoreCase("fa"))
                            mapDistancePe.setText(parser.getDistance());
                        else
                            mapDistance.setText(parser.getDistance());
// draw route
                        if (routePolyline != null)
                            routePolyline.remove();
                        // The camera then zooms to 10.5 around that last point over 3800 ms.
                        routePolyline = googleMap.addPolyline(lineOptions);
                        googleMap.addMarker(markerOptions.position(position)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.manpin)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 10.5f), 3800, null);

                    } catch (Exception e) {
                        // Any exception while building or drawing clears the distance text and,
                        // while the view still exists, shows a snackbar.
                        if (startLat != 0 && startLng != 0) {

                            if(language.equalsIgnoreCase("fa"))
                                mapDistancePe.setText("");
                            else mapDistance.setText("");
                            if (getView() != null)
                                new Snackbar().snackerBar(context, getString(R.string.internet_connection_dont_right), coordinatorLayout);
                        } else {
                            if (getView() != null) {
                                new Snackbar().snackerBar(context, getString(R.string.enable_logation_option_in_setting), coordinatorLayout);
                            }
                            if(language.equalsIgnoreCase("fa"))
                                mapDistancePe.setText("");
                            else mapDistance.setText("");
                        }
                    }
                } else if (result != null) {
                    // A parsed but empty route list means the service returned no route.
                    if (getView() != null)
                        new Snackbar().snackerBar(context, getString(R.string.unavailable_route), coordinatorLayout);
                }
            } else {
                if (language.equalsIgnoreCase("fa"))
                    mapDistancePe.setText("");
                else
                mapDistance.setText("");
            }
        }
    }
    /**
     * call this class in order to connect to network for drawing a rout between two location
     * @param originLat,originLng company location, used as origin of the route
     * @param userLocation is user location, used as destination of the route
     *
     */
    public class Show_Direction extends AsyncTask<JSONObject, Void, String> {
        /**
         * The company coordinates are the origin and the user coordinates are the destination of
         * the requested route.
         */
        double originLat, originLng;
        Context context;
        double destinationlat, destinationlng;
        String directionsUrl = "http://maps.googleapis.com/maps/api/directions/json?";
        List<NameValuePair> nameValuePairs = new ArrayList<>(1);
        public Show_Direction(double originLat, double originLng, double[] userLocation, Context context) {
            this.originLat = originLat;
            this.originLng = originLng;
            this.context = context;
            this.destinationlat = userLocation[0];
            this.destinationlng = userLocation[1];
        }

        @Override
        protected void onPreExecute() {
            // Each pair is written as "lat,lng" and URL-encoded as UTF-8, so the comma becomes
            // %2C. For example, origin 35.7 and 51.4 is sent as origin=35.7%2C51.4.
            nameValuePairs.add(new BasicNameValuePair("origin", originLat + "," + originLng));
            nameValuePairs.add(new BasicNameValuePair("destination", destinationlat + "," + destinationlng));
            nameValuePairs.add(new BasicNameValuePair("sensor", "false"));
            String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
            // The encoded query is appended to the base URL that doInBackground then reads.
            directionsUrl = directionsUrl+paramString;
        }
        /**
         * read the directions json from directionsUrl by readUrl() in JSONParser class;
         * the returned data is analyzed by Draw_polyLine class
         */
        @Override
        protected String doInBackground(JSONObject... params) {
            String jsonData="";
            try {
            // A failed read leaves the empty string instead of returning null.
            jsonData = JSONParser.readUrl(directionsUrl);} catch (Exception ignored) {}
            return jsonData;
        }
        /**
         * @param jsonData make a rout between two or several location
         *                 note: jsonData sent to Draw_polyLine class in order to analyze and split
         *                 information of route
         */
        @Override
        protected void onPostExecute(String jsonData) {
            try {
            // An empty string still goes on to Draw_polyLine, where the JSON parse fails and
            // nothing is drawn.
            if (jsonData != null) {
                // Draw_polyLine receives the user coordinates, so its zero check tests whether the
                // user location is known.
                new Draw_polyLine(destinationlat, destinationlng, context).execute(jsonData);
            } else {
                if (getView() != null)
                    new Snackbar().snackerBar(getActivity(), getString(R.string.unavailable_route), coordinatorLayout);
            }
            } catch (Exception ignored) {}
            cancel(true);
        }
    }
    /**
     * Check the connection for network before computing the route
     */
    private class Check_Network_Connection_for_map extends AsyncTask<String, Void, Boolean> {
        Context context;
        double lat, lon;
        double[] coordinate;

        public Check_Network_Connection_for_map(double lat, double lon, double[] coordinate, Context context) {
            this.context = context;
            this.lat = lat;
            this.lon = lon;
            this.coordinate = coordinate;
        }

        /**
         * Check validation of connection to the network
         * * @return network true if internet is available
         */
        @Override
        protected Boolean doInBackground(String... params) {

            // Two checks run in turn: an active connected network, then a request to the CHECK_URL
            // resource that must answer 200. Any exception counts as offline.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

            if (isConnected) {
                try {
                    HttpURLConnection urlc = (HttpURLConnection) (new URL(context.getString(R.string.CHECK_URL)).openConnection());
                    // setFollowRedirects is static in HttpURLConnection, so it changes the default
                    // for every connection in the process.
                    urlc.setFollowRedirects(true);
                    urlc.connect();
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        networkAvailable = true;
                    } else networkAvailable = false;
                } catch (Exception e) {
                    networkAvailable = false;
                }
            } else networkAvailable = false;
            // The return value and the static field always hold the same result.
            return networkAvailable;
        }
        /**
         * @param networkAvailable if networkAvailable true
         *                         send these information to  Show_Direction class to  compute a route between two location
         *                         else   networkAvailable false  show a text "internet connection is not right "on SnackerBar [ the reason of network problem]
         */
        @Override
        protected void onPostExecute(final Boolean networkAvailable) {
            String appName;
            if (isAdded())
                appName = getResources().getString(R.string.app_name);
            if (networkAvailable) {
                // The class name is needed here because the parameter hides the static field of
                // the same name.
                ixvitia.daba.Company_Map_Details.networkAvailable = true;
                // On success, the same origin and user coordinates are passed on to
                // Show_Direction.
                new Show_Direction(lat, lon, coordinate, context).execute();
            } else {
                ixvitia.daba.Company_Map_Details.networkAvailable = false;
//snackbar result of (network problem)
                if (getView() != null)
                    new Snackbar().snackerBar(context, getString(R.string.internet_connection_dont_right), coordinatorLayout);
            }
            cancel(true);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Initial computing at first show of the company_map_details fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps its fields, such as the marker lists, when the activity is
        // recreated, and onCreate does not run again for it.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);

        markerPositions = new ArrayList<>();
        markerTitles = new ArrayList<>();
        fragmentSelf = this;
        mapNeedsLoad=true;

// language
        preferences = getActivity().getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        languagePreferences = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been stored.
        language = languagePreferences.getString(languageKey, "en");
//get data of clicked company
        Bundle bundle = this.getArguments();
        // Without arguments, companyId stays "null" and latitude and longitude stay 0.
        if (bundle != null) {
            latitude = getArguments().getDouble("lat");
            longitude = getArguments().getDouble("lon");
            favState = getArguments().getInt("fav");
            websiteUrl = getArguments().getString("url");
            companyId = getArguments().getString("compid");
            sliderImageUrls = bundle.getStringArray("image_url");
            sliderCaptions = bundle.getStringArray("caption");

            // The company name is used as the marker title whenever an address is empty.
            if(language.equalsIgnoreCase("fa"))
                companyName = getArguments().getString("companyName");
            else
                companyName = getArguments().getString("companyName_en");
        }
// get user location or change gps condition with user permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkAndRequestPermissions(1);
        else
            getUserLocation();
// get data from dateBase
        try {
            companyDatabase = new Company_Info(getActivity());
            locationDatabase = new Company_Info(getActivity());
            // locations holds every address row for companyId, and the adapter is built from their
            // address strings. Any failure here is swallowed and leaves them unset.
            locations = locationDatabase.get_lat_lon(companyId);
            addressAdapter = new address_adapter(getActivity(), get_address());

        } catch (Exception ignored) {}

        // If an earlier view is still attached to a parent, it is detached before a new one is
        // inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
    }

    /**
     * inflate the layout, load the map or redraw the stored markers, and initial ui
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = (CoordinatorLayout) inflater.inflate(R.layout.company_map_details, container, false);
        // The first view after onCreate asks for the map. Later views of the same retained
        // instance redraw the saved markers instead.
        if(mapNeedsLoad) {
            getGoogleMap();
            mapNeedsLoad = false;
        }else{
            drawMarker();
        }
        if (view != null)
            initialUi(view);

        return view;
    }

    /**
     * register for slider data and fill slider view on start
     */
    @Override
    public void onStart() {
        super.onStart();

        // Registers with the shared slider_observer so that update receives new slider views.
        // Views from an earlier update are added again here because onStop removes every slide.
        slider_observer.getInstance().addObserver(this);
        try {
// bind slider data from oberver class [sliderViews]
            if (sliderViews != null)
                set_Slider(sliderViews);
        }catch (Exception ignored){}

    }
    /**
     * request the map asynchronously when it is not loaded yet
     */
    private void getGoogleMap() {

        // Requests the map only while the static reference is null. The MapFragmentCompany child
        // fragment answers through onMapReady.
        if (googleMap == null && this != null && getActivity().getSupportFragmentManager() != null) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.MapFragmentCompany);
            if (mapFragment != null)
                mapFragment.getMapAsync(this);
        }
    }
    /**
     * draw company location place with marker on google map
     */
    @Override
    public void onMapReady(GoogleMap map) {

        Log.i(logTag, "mppppppppp" + googleMap);
        googleMap = map;

        try {

            /**
             * pick up all of the address of company on google map*/

            for (int i = 0 ; i<locations.size() ; i++){

                // Each address is pinned in order, and latitude and longitude are overwritten
                // every time. After the loop they hold the last address, which the single-address
                // route uses. A coordinate string that fails to parse stops pinning the remaining
                // addresses.
                latitude = Double.valueOf(locations.get(i).getLat());
                longitude = Double.valueOf(locations.get(i).getLon());
                String address = locations.get(i).getAddress();
                show_Company_Location(Double.valueOf(locations.get(i).getLat()), Double.valueOf(locations.get(i).getLon()), address);
            }

        } catch (Exception ignored) {}
    }
    /**
     * call with  showcase (spotlight)
     */
    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }
    /**
     * call with  showcase (spotlight)
     */
    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {

        // The tour runs direction, then favourite, then website. Hiding the website step matches
        // no case, so the tour ends there.
        switch (showcaseTargetId) {

            case R.id.linearDirectTo:
                showcase(R.id.Linerfav,getString(R.string.desc_fav));
                break;
            case R.id.Linerfav:
                showcase(R.id.linerWebSite,getString(R.string.desc_website));
                break;
        }

    }
    /**
     * call with  showcase (spotlight)
     */
    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }
    /**
     * call with  showcase (spotlight)
     */
    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

    }


    /**
     * fill slider view
     * <p>
     * * @param sliderViews move slider from data (sliderViews)
     * * @see #update(Observable, Object)
     */
    public void set_Slider(ArrayList<TextSliderView> sliderViews) {
        // Slides are appended to any already present. onStop removes all of them so the next fill
        // starts from an empty slider.
        for (int i = 0; i < sliderViews.size(); i++)
            Company_Image_Slider.addSlider(sliderViews.get(i));
    }
    /**
     * detach slider view on stop
     * <p>
     * * @see #onStart()
     */
    @Override
    public void onStop() {
//delete data from slider
        if(Company_Image_Slider != null) {
            // Clears every slide and stops cycling, so onStart can refill the slider from
            // sliderViews without repeating slides.
            Company_Image_Slider.removeCallbacks(null);
            Company_Image_Slider.removeAllSliders();
            Company_Image_Slider.stopAutoCycle();
        }
        super.onStop();
    }
    /**
     * set slider data that from observer class
     * @param o DataSet is hold in ArrayList<TextSliderView> sliderViews
     * @see #onStart()
     * @see #update(Observable, Object)
     */

    @Override
    public void update(Observable observable, Object o) {

        // A null argument is ignored. The object is cast to a list of slider views and kept for
        // onStart, and any failure while casting or adding is swallowed.
        if (o != null) {
            try {
                sliderViews = ((ArrayList<TextSliderView>) o);
                set_Slider(sliderViews);
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * user location
     * <p>
     *
     * @return userLocation
     */
    private double[] getUserLocation() {
        // Reads the position once through FindLocation. It stores a new array in the field instead
        // of writing into the old one, so tasks that already hold the old array keep it.
        double[] userLocation = {0, 0};
        FindLocation findLocation = new FindLocation(getActivity());
        userLocation[0] = findLocation.getLatitude();
        userLocation[1] = findLocation.getLongitude();
        this.userLocation = userLocation;
        return userLocation;
    }
    /**
     * add a marker for a company location with its address as title
     * and move the camera to it
     */
    public void show_Company_Location(double lat, double lon, String address) {

        try {
            Log.i(logTag, " lat " + lat + " Lon " + lon + " mp " + googleMap);
            lastLatLng = new LatLng(lat, lon);
            // The location and title are saved before drawing, so drawMarker can redraw them even
            // if addMarker fails.
            markerPositions.add(lastLatLng);
            markerTitles.add(address);
            String title;

            // An address that is null, empty or the text "null" falls back to the company name as
            // the marker title. The saved title list keeps the raw address.
            if (address == null || address.equalsIgnoreCase("null") || address.isEmpty())
                title = companyName;
            else
                title = address;


            googleMap.addMarker(new MarkerOptions().position(lastLatLng).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
                    .flat(false).title(title));

            // Every call moves the camera over 3500 ms, so after pinning several addresses the
            // last one ends up centred.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 9.8f), 3500, null);

//set distance
            if(language.equalsIgnoreCase("fa"))
                mapDistancePe.setText("");
            else    mapDistance.setText("");

        } catch (Exception ignored) {
        }
    }

    @Override
    public void setsocialNetwork(String[] socialNetworkUrls) {

        // Index order is fixed: 0 Instagram, 1 Telegram, 2 Facebook. The array must have at least
        // three entries.
        if(socialNetworkUrls[2]!="")
            facebookUrl = socialNetworkUrls[2];
        if(socialNetworkUrls[1]!="")
            telegramUrl = socialNetworkUrls[1];
        if(socialNetworkUrls[0]!="")
            instagramUrl = socialNetworkUrls[0];
    }

    /**
     * <p>
     * this method shown  just for first time
     */
    public void showCaseView() {
        // The flag defaults to true, so the tour runs until showcase stores false. Posting the
        // runnable to the view defers the tour until the UI thread finishes its current work.
        if (preferences.getBoolean(showcaseKey, true)) {

            view.post(new Runnable() {
                @Override
                public void run() {
                    Company_Map_Details.this.showcase(R.id.linearDirectTo, getString(R.string.desc_direc_to));

                }
            });
        }
    }
    /**
     * update DataBase on activity destroyView
     * @see #FavData
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();


//check if fav values has been changed
        if (!FavData.equalsIgnoreCase("no")) {
            if (FavData.equalsIgnoreCase("insert")) {
                companyDatabase.UpdateCompanies(companyId, "1");
            } else
                companyDatabase.UpdateCompanies(companyId, "0");
        }

//unregister gpsDialog Receiver

        if (gpsDialog != null && userLocation[0] == 0 && userLocation[1] == 0) {
            try {

                getActivity().unregisterReceiver(gpsDialog.reciverLatLon());
            } catch (Exception ignored) {
            }
        }
        // Clearing the shared map reference lets the next view request a fresh map from its own
        // map fragment.
        googleMap = null;
    }
    /**
     * move the camera to the last company location when the fragment resumes
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(logTag, "onResume" + googleMap);
        Log.i(logTag, "onResume" + isFirstResume);

        // Runs only when both a map and a pinned location exist. The camera then zooms to 10
        // around lastLatLng over 3000 ms.
        if(googleMap!=null && lastLatLng!=null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 10), 3000, null);

            // On API levels above N (24), the hosting tab page is asked to recreate its activity
            // on each such resume.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Main_Tab_Page.recreateActivity();
            }
            isFirstResume = false;
            Log.i(logTag, "onResume" + isFirstResume);
        }
    }
    /**
     * Redraws the saved markers when the retained fragment gets a new view. While the map is not
     * yet available, the first addMarker throws and the remaining steps are skipped.
     */
    private void drawMarker() {

        Log.i(logTag, "drawMarker" + googleMap);
        try {
            // Starts a map request if the static reference was cleared. The answer arrives later
            // through onMapReady, which pins the addresses again.
            getGoogleMap();

            LatLng position = null;
            // Redraws from the stored lists and leaves position on the last marker for the camera
            // move. Any failure is swallowed.
            for (int i = 0; i < markerPositions.size();i++) {
                position = new LatLng(markerPositions.get(i).latitude , markerPositions.get(i).longitude);
                MarkerOptions marker= new MarkerOptions();
                marker.position(position);
                marker.title(markerTitles.get(i));
                googleMap.addMarker(marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 9.8f), 3000, null);

        } catch (Exception ignored) {}

    }

}
