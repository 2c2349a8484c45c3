/*
 * Builds a company detail page as a retained support fragment showing the company name in the
 * chosen locale, a logo, a category, an image slider, a rating bar, and buttons to connect or
 * disconnect, open the price list, contact and about screens. onCreate reads the arguments and
 * preferences and starts the company-info request; that request fills the rating text and slider
 * and then starts the registration check, which gates rating input. A connect task runs when the
 * stored Company_Id passes its checks and matches the compid argument. That task and the
 * disconnect task set the connect button and the shared connectionState. The fragment observes
 * ObserverObj between onStart and onStop, and registers a connectivity receiver between onResume
 * and onPause.
 */
package ixvitia.daba;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dorriZo.Category;
import dorriZo.Company_Info;
import dorriZo.User_Info;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.Snackbar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.receiver_state;

/**
 * OnShowcaseEventListener chains the first-run tips through onShowcaseViewHide, and Observer lets
 * ObserverObj trigger update, which repeats the connect check.
 */
public class Info_Company_Page extends Fragment implements
        OnShowcaseEventListener, Observer {
    private SliderLayout Company_Image_Slider_Info;
    RatingBar ratingBar;
    /**
     * Static, so shared by every instance: initialRating comes from the "rate" argument, and
     * showcaseTargetId holds the view id of the tip on screen, which onShowcaseViewHide reads to
     * choose the next tip.
     */
    static int initialRating, showcaseTargetId;
    /**
     * compId starts from the stored Company_Id and is replaced by the compid argument in onCreate.
     * connectionState becomes "connected" only after a successful connect, and the connect
     * button's click reads it to choose between disconnecting and connecting.
     */
    String compId = "", ratingString = "", extraText = "",
            categoryImageUrl, categoryDescription, categoryId, logTag = "Info_Company_Page", showcasePrefKey = "showCaseInfoCompany",
            connectionState = "", phoneNumber = "", nasIp = "", password = "", storagePath = "", companyName = "", companyNameEn = "";
    static String prefsCompanyId;
    File logoFile;
    SharedPreferences prefs, langPrefs;
    CoordinatorLayout coordinatorLayout;
    CustomProgressDialog progressDialog;
    User_Info userInfo;
    postToMikro mikroConnector;
    BroadcastReceiver stateReceiver;
    IntentFilter connectivityFilter;
    Company_Info companyInfo;
    Button connectButton, priceListButton, pollButton, aboutUsButton;
    ImageView logoView, categoryImageView;
    TextView categoryText, companyNameView, ratingTextView;
    JSONObject categoryJson;
    WeakHashMap<String, String> captionUrlMap;
    ArrayList<TextSliderView> sliderViews;
    TextSliderView currentSlider;
    /**
     * Stays -1 until a registered user moves the rating bar, then holds the rating cut to an int.
     * getDataRate exposes it, and onStop resets it to -1 when it equals the server's userRate.
     */
    public static int _rate = -1;
    /**
     * Filled from the company-info response. overallRate is shown only when public_rate is "yes",
     * and userRate is compared with _rate in onStop.
     */
    static int userRate = 0, overallRate = 0;
    String[] imageUrls, imageCaptions;
    static Bitmap logoBitmap = null;
    ShowcaseView showcaseView;
    private String data;
    String languageCode = "fa", publicRate = "", url = "", spareValue = "", ratePermission;
    private DisplayImageOptions options;
    static ImageLoader imageLoader;
    List<NameValuePair> requestParams;
    /**
     * registered is set by Server_check_userexistance and decides whether rating input is kept.
     * showRateToast limits the sign-up snackbar to one showing per fragment instance.
     */
    boolean unusedFlag = false, ratedFlag = false, registered = false, showRateToast = true;
    /**
     * compIdArg keeps the literal string "null" when the fragment has no arguments, and later
     * checks compare against that text.
     */
    String langPrefsName = "lan", langKey = "lanselected", locale = "fa", compIdArg = "null";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Cursor cursor = null;

        super.onCreate(savedInstanceState);

        // Retaining the instance keeps these fields, including the slider list and
        // connectionState, across configuration changes instead of running onCreate again.
        setRetainInstance(true);

        progressDialog = new CustomProgressDialog(getActivity());

        Bundle args = getArguments();
        Log.i(logTag, "args: " + args);
        if (args != null) {
            // A missing categoryid falls back to "26". A missing compid gives an empty string, not
            // the "null" default of the field.
            categoryId = args.getString("categoryid", "26");
            companyName = args.getString("companyName", "");
            companyNameEn = args.getString("companyName_en","");
            compIdArg = args.getString("compid", "");
            initialRating = args.getInt("rate", 0);
            url = args.getString("url", "");
            ratePermission = args.getString("rate_permision", "");
            publicRate = args.getString("avg_rate", "");
        }

        prefs = getActivity().getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        langPrefs = getActivity().getSharedPreferences(langPrefsName, Context.MODE_PRIVATE);
        // Replaces the field's initial "fa" with the stored language, or with "en" when no
        // language is stored. The later checks only test for "fa".
        locale = langPrefs.getString(langKey, "en");

        compId = prefs.getString("Company_Id", "");
        try {
            if (compIdArg != null) {
                compId = compIdArg;
            }
        } catch (Exception e) {

        }
        // Runs on the thread pool so it is not queued behind _Mik_Con, which uses the serial
        // executor. Its onPostExecute fills the rating text and slider and then starts the
        // registration check.
        new get_rate_sliderImage(compId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        companyInfo = new Company_Info(getActivity());
        userInfo = new User_Info(getActivity());

        storagePath = prefs.getString("Path", "");

        // May be null when no nasIp is stored. This value is passed to _Mik_Con and to the connect
        // button's handler.
        nasIp = prefs.getString("nasIp", null);
        phoneNumber = userInfo.getUser("PhoneNumber");
        password = userInfo.getUser("Password");

        prefsCompanyId = prefs.getString("Company_Id", "");

        // Connects only for the company whose id is stored. For example, stored "12" with argument
        // "12" starts _Mik_Con, while argument "7" skips it, and onCreateView then hides the
        // connect button.
        if (!prefs.getString("Company_Id", "").equalsIgnoreCase("null") && prefs.getString("Company_Id", "") != "") {
            if (prefs.getString("Company_Id", "").equalsIgnoreCase(String.valueOf(compIdArg)) || compIdArg == null) {
                new _Mik_Con(phoneNumber, password, nasIp).execute();
            }
        }


        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Shows the loading drawable while loading, for an empty URL and on failure, caches in
        // memory and on disk, and decodes to RGB_565, which uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The category lookup runs only while the image URL or the description is still unset.
        if (this.categoryImageUrl == null || this.categoryDescription == null) {
            Log.i(logTag, "categoryId: " + categoryId);
            Category category = new Category(getActivity());
            try {
                // A non-numeric categoryId makes Integer.valueOf throw. That exception is
                // swallowed, so cursor stays null and the network branch runs instead.
                cursor = category.fetchCategoryById(Integer.valueOf(categoryId));
            } catch (Exception e) {
            }
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // Picks the description column by locale. Any locale other than "fa" uses the
                // English column.
                if (locale.equalsIgnoreCase("fa")) {
                    this.categoryDescription = cursor.getString(cursor
                            .getColumnIndex("desc_category_fa"));
                } else {
                    this.categoryDescription = cursor.getString(cursor
                            .getColumnIndex("desc_category_en"));
                }
                this.categoryImageUrl = cursor.getString(cursor
                        .getColumnIndex("url_image"));
            } else {    //  Fetch data of required category to display category name and it's logo image.
                // insertCategory is an inner class, so it is built through an instance of
                // base_navgtion_page and given "company_category" and the activity.
                base_navgtion_page navPage = new base_navgtion_page();
                base_navgtion_page.insertCategory insertCategory = navPage.new insertCategory("company_category", getActivity());
                try {
                    // get() blocks the main thread until the category request ends; the result is
                    // applied in onCreateView through setDataCategory. The thread pool keeps it
                    // from waiting behind the tasks on the serial executor.
                    categoryJson = (JSONObject) insertCategory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            // Closed on both branches because the cursor can be non-null yet empty.
            if (cursor != null) {
                cursor.close();
            }
        }

        // The logo file is <storagePath>/<id>.png. For example, path "/x" and compId "12" give
        // "/x/12.png". When compId is the text "null", the argument id is used instead.
        if (compId.equalsIgnoreCase("null") && !(compIdArg.equalsIgnoreCase("null"))) {
            logoFile = new File(storagePath + "/" + compIdArg + ".png");
        } else {
            logoFile = new File(storagePath + "/" + compId + ".png");
        }

        // Created here but only registered in onResume and removed in onPause.
        stateReceiver = new receiver_state();
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(getActivity()));

        CoordinatorLayout rootView = (CoordinatorLayout) inflater.inflate(R.layout.info_company_page,
                container, false);

        Log.d(logTag, "Fragment_View: " + rootView);

        aboutUsButton = (Button) rootView.findViewById(R.id.aboutUs);
        pollButton = (Button) rootView.findViewById(R.id.poll);

        connectButton = (Button) rootView.findViewById(R.id.ConnectDis);
        priceListButton = (Button) rootView.findViewById(R.id.PriceList);

        logoView = (ImageView) rootView.findViewById(R.id.CompanyLogo);
        categoryImageView = (ImageView) rootView.findViewById(R.id.imgvCategory);
        categoryText = (TextView) rootView.findViewById(R.id.txtvCategory);
        companyNameView = (TextView) rootView.findViewById(R.id.CompanyName);
        ratingTextView = (TextView) rootView.findViewById(R.id.RatingText);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinate);

        Company_Image_Slider_Info = (SliderLayout) rootView.findViewById(R.id.slider);
        // Accordion transitions, a low-quality drawing cache, centred bottom indicators and a
        // description animation for each slide.
        Company_Image_Slider_Info.setPresetTransformer(SliderLayout.Transformer.Accordion);
        Company_Image_Slider_Info.setDrawingCacheEnabled(true);
        Company_Image_Slider_Info.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        Company_Image_Slider_Info.buildDrawingCache();
        Company_Image_Slider_Info.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        Company_Image_Slider_Info.setCustomAnimation(new DescriptionAnimation());

        if (locale.equalsIgnoreCase("fa")) {
            companyNameView.setText(companyName);
        } else {
            companyNameView.setText(companyNameEn);
        }

        // Sets the initial stars from the "rate" argument before the change listener is attached,
        // so this first value is not treated as user input.
        addListenerOnRatingBar(rootView, initialRating);

        // The tour runs only while the flag is unset, and showcase clears the flag. post defers
        // the tour until after this method returns, so the connect button's visibility set below
        // already decides whether the tour starts at the connect button or at the price list.
        if (prefs.getBoolean(showcasePrefKey, true)) {

            rootView.post(new Runnable() {
                public void run() {
                    if (connectButton.getVisibility() == View.VISIBLE) {
                        showcase(R.id.ConnectDis, getString(R.string.desc_Connect_btn));
                    } else {
                        showcase(R.id.PriceList, getString(R.string.desc_price));
                    }
                }
            });
        }

        // Repeats the Company_Id check from onCreate. The label follows connectionState, which
        // _Mik_Con updates when it finishes. Buttons for other companies are hidden.
        if (!prefs.getString("Company_Id", "").equalsIgnoreCase("null") && prefs.getString("Company_Id", "") != "") {

            if (prefs.getString("Company_Id", "").equalsIgnoreCase(String.valueOf(compIdArg)) || compIdArg == null) {

                if (connectionState.equalsIgnoreCase("connected")) {
                    connectButton.setText(R.string.disconnect);
                    connectButton.setBackgroundResource(R.drawable.disconnect_btn);
                } else {
                    connectButton.setText(R.string.connect);
                    connectButton.setBackgroundResource(R.drawable.connect_btn);
                }
            } else {
                connectButton.setVisibility(View.GONE);
                connectButton.setBackgroundResource(R.drawable.disablenext_);
            }
        } else {
            connectButton.setVisibility(View.GONE);
            connectButton.setBackgroundResource(R.drawable.disablenext_);
        }

        // A categoryId of "0" leaves both the category image and the text empty.
        if (categoryImageUrl != null && !categoryId.equals("0")) {
            imageLoader.displayImage(categoryImageUrl, categoryImageView, options);
        }

        if (!categoryId.equals("0")) {
            categoryText.setText(categoryDescription);
        }

        // A cached logo file is decoded downsampled. Otherwise the logo loads from the COMPANY_LOG
        // string plus compId plus ".png". Any exception leaves the logo view empty.
        try {
            if (logoFile.exists()) {
                logoBitmap = decodeFile(logoFile);
                logoView.setImageBitmap(logoBitmap);
            } else {
                imageLoader.displayImage(getActivity().getString(R.string.COMPANY_LOG) + compId + ".png", logoView);
            }
        } catch (Exception e) {

        }

        // categoryJson is only set when onCreate fell back to the network category request.
        if (categoryJson != null) {

            try {
                setDataCategory(categoryJson, categoryId, locale);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Listeners are attached only after every button field has been assigned above.
        defineButtonOnClick();

        return rootView;
    }

    /*******************************************
     * Set category image and name into view from categoryJson data.
     *************************************/
    private void setDataCategory(JSONObject jsonObject, String categoryId,
                                 String core_language) throws JSONException {
        // Expects {"response":{"categories":[...]}}. Each entry whose category_id matches,
        // ignoring case, sets the image and the text, so a later match overwrites an earlier one.
        // A missing key throws JSONException to the caller, which prints it.
        JSONArray jsnArr = jsonObject.getJSONObject("response")
                .getJSONArray("categories");
        for (int i = 0; i < jsnArr.length(); i++) {
            JSONObject jsnObj = jsnArr.getJSONObject(i);
            if (categoryId.equalsIgnoreCase(jsnObj.getString("category_id"))
                    || jsnObj.get("category_id") == categoryId) {
                imageLoader.displayImage(jsnObj.getString("url"), categoryImageView);
                if (core_language.equals("fa")) {
                    categoryText.setText(jsnObj.getString("name_fa"));
                    Log.d("tag",
                            "categ:fa " + jsnObj.getString("name_fa"));
                } else {
                    categoryText.setText(jsnObj.getString("name_en"));
                    Log.d("tag",
                            "categ:en " + jsnObj.getString("name_en")
                                    + " txtvCategory: " + categoryText);
                }
            }
        }
    }

    /**
     * Reads the file twice: once for its bounds only, then again with a power-of-two sample size.
     * It returns null when an IOException occurs.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 70;

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, o);
            boundsStream.close();

            // Double the sample size while both halved dimensions stay at least IMAGE_MAX_SIZE
            int scale = 1;
            while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // For example, a 400x300 image gives 200x150, then 100x75, which both stay at least
            // 70, so scale reaches 4. The next halving, 50x37, fails. The decoded bitmap is about
            // 100x75.
            o2.inSampleSize = scale;
            FileInputStream bitmapStream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(bitmapStream, null, o2);
            bitmapStream.close();

        } catch (IOException e) {
        }
        return b;
    }

    /**
     * Runs Connect_To_MikroTik off the main thread. The constructor replaces the fragment-wide
     * mikroConnector, so the newest task's connector is the one kept.
     */
    private class _Mik_Con extends AsyncTask<String, Void, Boolean> {
        String phoneNumber = "", password = "", nasIp = "";
        CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity());

        public _Mik_Con(String phoneNumber, String password, String nasIp) {
            super();
            this.phoneNumber = phoneNumber;
            this.password = password;
            this.nasIp = nasIp;

            mikroConnector = new postToMikro(nasIp, phoneNumber, password);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... param) {

            Boolean result = false;
            try {
                // An exception leaves result at its initial false, so onPostExecute shows the
                // connect label.
                result = mikroConnector.Connect_To_MikroTik(getActivity());
            } catch (Exception e) {

                progressDialog.dismiss();
            }
            return result;
        }

        protected void onPostExecute(Boolean result) {
            try {
                // Both outcomes make the button visible, even if onCreateView hid it. Only success
                // changes connectionState, so after a failure the next click tries to connect
                // again.
                if (result) {
                    connectButton.setVisibility(View.VISIBLE);
                    connectButton.setText(R.string.disconnect);
                    connectButton.setBackgroundResource(R.drawable.disconnect_btn);
                    connectionState = "connected";
                } else {
                    connectButton.setVisibility(View.VISIBLE);
                    connectButton.setText(R.string.connect);
                    connectButton.setBackgroundResource(R.drawable.connect_btn);
                }

                progressDialog.dismiss();
            } catch (Exception e) {

            }
            this.cancel(true);
        }

    }

    /**
     * The constructor replaces the fragment-wide requestParams with a new list. At run time the
     * request takes the phone number and NAS ip from userInfo and prefs, not from the constructor
     * arguments.
     */
    private class dis_Mik_Con extends AsyncTask<String, Void, JSONObject> {
        String phoneNumber = "", password = "", nasIp = "", nasType = "nas";
        CustomProgressDialog progressDialog = new CustomProgressDialog(getActivity());

        public dis_Mik_Con(String phoneNumber, String password, String nasIp) {
            super();
            this.phoneNumber = phoneNumber;
            this.password = password;
            this.nasIp = nasIp;
            requestParams = new ArrayList<NameValuePair>(1);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            requestParams.add(new BasicNameValuePair("action", "disconnect"));
            requestParams.add(new BasicNameValuePair("phone_number", userInfo.getUser("PhoneNumber")));
            requestParams.add(new BasicNameValuePair("nas_ip", prefs.getString("nasIp", "")));
            if (!prefs.getString("mac", "").equals("02:00:00:00:00:00") && !prefs.getString("mac", "").equals(""))
                requestParams.add(new BasicNameValuePair("mac", prefs.getString("mac", "")));
            else
                requestParams.add(new BasicNameValuePair("mac", "0.0.0.0"));
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            JSONObject result = null;
            try {
                // Posts the request to the "nas" endpoint. Any exception leaves result null.
                result = JSONParser.getJSONFromUrl(nasType, requestParams);
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            return result;

        }

        protected void onPostExecute(JSONObject result) {

            try {
                // A null result throws here and lands in the catch, so only the dialog is
                // dismissed and the button stays as it was.
                if (result.getString("result").equalsIgnoreCase("success")) {
                    connectButton.setVisibility(View.VISIBLE);
                    connectButton.setText(R.string.connect);
                    connectButton.setBackgroundResource(R.drawable.connect_btn);
                    // Any value other than "connected" makes the next click start _Mik_Con.
                    connectionState = "disonnected";

                } else {
                    connectButton.setVisibility(View.VISIBLE);
                    connectButton.setText(R.string.disconnect);
                    connectButton.setBackgroundResource(R.drawable.disconnect_btn);
                    // On a reply other than success, the disconnect label stays and a snackbar
                    // explains the problem.
                    new Snackbar().snackerBar(getActivity(), getString(R.string.Mikrotickproblem_dis), coordinatorLayout);

                }

                progressDialog.dismiss();
            } catch (Exception e) {

                progressDialog.dismiss();
            }
            this.cancel(true);
        }

    }

    /**
     * Targets the view by id, hides on click or on a touch outside it, and reports hide events to
     * this fragment. The flag is committed when the first tip is built, so an interrupted tour is
     * never shown again.
     */
    private void showcase(int viewId, String tip) {
        showcaseTargetId = viewId;
        showcaseView = new ShowcaseView.Builder(getActivity())
                .withMaterialShowcase().setContentText(String.format(tip))
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(new ViewTarget(viewId, getActivity()))
                .setShowcaseEventListener(this)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showcaseView.setVisibility(View.GONE);

                    }

                }).hideOnTouchOutside().build();

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(showcasePrefKey, false);
        prefsEditor.commit();
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        // Chains the tips from connect to price list, to poll, to about us. Hiding the about-us
        // tip ends the tour because it has no case.
        switch (showcaseTargetId) {
            case R.id.ConnectDis:
                showcase(R.id.PriceList, getString(R.string.desc_price));
                break;

            case R.id.PriceList:
                showcase(R.id.poll, getString(R.string.desc_poll));
                break;

            case R.id.poll:
                showcase(R.id.aboutUs, getString(R.string.desc_info));
                break;
        }
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent event) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Looks up the field by its name "mChildFragmentManager". When that field is absent, detaching throws a
            // RuntimeException.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // this catch absorbs it.
            getActivity().unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // register the receiver with the filter
        getActivity().registerReceiver(stateReceiver, connectivityFilter);
    }

    public void addListenerOnRatingBar(View rootView, int rate) {

        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar1);
        ratingBar.setRating(rate);
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Layer 2 of the RatingBar's progress drawable holds the filled stars, so only the
        // selected stars are tinted.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#fdc403"),
                PorterDuff.Mode.SRC_ATOP);

        ratingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
                        ratingString = String.valueOf(rating);
                        // registered stays false until Server_check_userexistance replies "yes",
                        // so touches before then are reset. A rating of 3.5 stores 3 in _rate.
                        if (registered) {
                            _rate = (int) rating;
                            ratedFlag = true;

                        } else {
                            if (showRateToast)
                                new Snackbar().snackerBar(getActivity(), getString(R.string.rateToast), coordinatorLayout);
                            // Unregistered users get the snackbar at most once, and the bar
                            // returns to zero stars.
                            ratingBar.setRating(0);
                            showRateToast = false;
                        }
                    }

                });

    }

    @Override
    public void onStart() {

        // Paired with deleteObserver in onStop.
        ObserverObj.getInstance().addObserver(this);

        try {
            // onStop removes every slider, so the views kept in sliderViews are added back when
            // the page starts again.
            if (sliderViews != null) {
                set_Slider(sliderViews);
            }
        } catch (Exception e) {
        }
        super.onStart();

    }

    /**
     * Returns the static value shared by all instances, which is -1 when no new rating was given.
     */
    public int getDataRate() {
        return _rate;
    }

    @Override
    public void onStop() {
        // Paired with addObserver in onStart: a page left behind would get updates with no activity.
        ObserverObj.getInstance().deleteObserver(this);
        // A rating equal to the one the server returned is dropped back to -1 and not reported as
        // new.
        if (userRate == _rate) {
            _rate = -1;
        }

        if (Company_Image_Slider_Info != null) {
            Company_Image_Slider_Info.removeCallbacks(null);
            // Clears the slides and stops auto-cycling. onStart rebuilds the slides from
            // sliderViews.
            Company_Image_Slider_Info.removeAllSliders();
            Company_Image_Slider_Info.stopAutoCycle();
        }
        super.onStop();
    }

    /**
     * Appends each view in list order without clearing first, so callers rely on onStop having
     * removed the earlier slides.
     */
    public void set_Slider(ArrayList<TextSliderView> sliders) {
        System.gc();
        Log.i("setSlider.......", "textSliderView.get(i) " + sliders.size());
        for (int i = 0; i < sliders.size(); i++) {
            Log.i("setSlider.......", "textSliderView.get(i) " + sliders.get(i));
            Company_Image_Slider_Info.addSlider(sliders.get(i));
        }

    }

    private void defineButtonOnClick() {

        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When connected, disconnects with spaces stripped from the phone number ("0912
                // 345" becomes "0912345"). Otherwise it reconnects using the nasIp read in
                // onCreate or in update.
                if (connectionState.equalsIgnoreCase("connected")) {
                    String phoneNum = phoneNumber.replaceAll(" ", "");
                    new dis_Mik_Con(phoneNum, password, nasIp).execute();
                } else {
                    new _Mik_Con(phoneNumber, password, nasIp).execute();
                }
            }
        });

        priceListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MenuPage.class);
                // This screen receives the id under the key "compid", while the poll and about-us
                // screens receive it under "compId".
                intent.putExtra("compid", compId);
                startActivity(intent);
            }
        });

        pollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CompanyContactsUs.class);
                intent.putExtra("compId", compId);
                startActivity(intent);

            }
        });

        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CompanyAboutUs.class);
                // Passes "0" as isIxvitia together with the company id.
                intent.putExtra("isIxvitia", "0");
                intent.putExtra("compId", compId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {

        // Rereads the preferences so that a Company_Id or nasIp changed elsewhere is picked up
        // before the check below.
        prefs = getActivity().getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);

        if (!prefs.getString("Company_Id", "").equalsIgnoreCase("null") && prefs.getString("Company_Id", "") != "") {

            if (prefs.getString("Company_Id", "").equalsIgnoreCase(String.valueOf(compIdArg)) || compIdArg == null) {
                // Reloads nasIp before connecting again. The button is hidden when the stored
                // company differs from this page's company.
                nasIp = prefs.getString("nasIp", null);
                new _Mik_Con(phoneNumber, password, nasIp).execute();
            } else {
                connectButton.setVisibility(View.GONE);
                connectButton.setBackgroundResource(R.drawable.disablenext_);
            }
        } else {
            connectButton.setVisibility(View.GONE);
            connectButton.setBackgroundResource(R.drawable.disablenext_);
        }
    }

    /**
     * Keeps its own request list, separate from the fragment-wide requestParams. The action
     * "get_image" is posted to the "companyinfo" endpoint, together with compid, locale and phone
     * number.
     */
    private class get_rate_sliderImage extends AsyncTask<String, Void, JSONObject> {
        String compId = "";
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        String actionName = "companyinfo";
        User_Info userInfo;
        CustomProgressDialog progressDialog;

        public get_rate_sliderImage(String compId) {
            super();
            this.compId = compId;
            userInfo = new User_Info(getActivity());
            progressDialog = new CustomProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            requestParams.add(new BasicNameValuePair("action", "get_image"));

            requestParams.add(new BasicNameValuePair("compid", compId));
            requestParams.add(new BasicNameValuePair("locale", locale));
            requestParams.add(new BasicNameValuePair("phone_number", userInfo.getUser("PhoneNumber")));
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            JSONObject object = null;
            try {
                object = JSONParser.getJSONFromUrl(actionName, requestParams);
                // Returns only the "response" object. Any failure returns null, and each parsing
                // block in onPostExecute then catches its own exception.
                object = object.getJSONObject("response");
            } catch (Exception e) {
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            Log.e("tag", "onPostExecute: " + object);

            try {
                // Both rates arrive as strings and are parsed with Integer.valueOf. A non-numeric
                // value skips the rest of this block, including the rating text.
                userRate = Integer.valueOf(object.getString("user_rate"));
                overallRate = Integer.valueOf(object.getString("rate"));
                publicRate = object.getString("public_rate");
                if (publicRate.equalsIgnoreCase("yes")) {
                    ratingTextView.setText(getString(R.string.rate) + overallRate);
                }

            } catch (Exception e) {

            }

            try {

                // images holds objects with "fileName" and "alt", copied into two parallel arrays
                // of equal length.
                JSONArray images = object.getJSONArray("images");
                imageUrls = new String[images.length()];
                imageCaptions = new String[images.length()];
                for (int i = 0; i < images.length(); i++) {
                    JSONObject imageJson = (JSONObject) images.get(i);
                    imageUrls[i] = imageJson.getString("fileName");
                    imageCaptions[i] = imageJson.getString("alt");
                }
                if (imageUrls.length > 0) {
                    Log.e("tag", "image_url: " + imageUrls + " image_url length: " + imageUrls.length);
                    progressDialog.dismiss();
                    captionUrlMap = new WeakHashMap<String, String>();
                    sliderViews = new ArrayList<TextSliderView>();
                    captionUrlMap.clear();
                    for (int i = 0; i < imageUrls.length; i++) {
                        // Captions become map keys, so duplicates collapse. Captions "A","A" with
                        // URLs u1,u2 give one slide "A" showing u2. WeakHashMap iteration does not
                        // keep insertion order, so slides may not follow the server's order.
                        captionUrlMap.put(imageCaptions[i], imageUrls[i]);
                    }
                        for (String name : captionUrlMap.keySet()) {
                            Log.e("tag", "url_name: " + name + " url_maps.get(name): " + captionUrlMap.get(name));
                            currentSlider = new TextSliderView(getActivity());
                            currentSlider.description(name)
                                    .image(captionUrlMap.get(name)).setScaleType(BaseSliderView.ScaleType.Fit);
                            Log.i("tag", " textSliderView: " + currentSlider + " name");
                            sliderViews.add(currentSlider);
                        }
                    set_Slider(sliderViews);
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("tag", "Error: " + e);
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
            // Starts the registration check once the company info is handled, even when parsing
            // failed.
            new Server_check_userexistance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            Bundle args = new Bundle();
            args.putStringArray("images", imageUrls);
            args.putStringArray("captions", imageCaptions);
            //to observers
            slider_observer.getInstance().updateValue(sliderViews);


            this.cancel(true);
        }
    }

    /**
     * Decides whether rating input is kept by setting registered from the server's
     * "check_register" reply.
     */
    public class Server_check_userexistance extends AsyncTask<Void, Void, JSONObject> {
        String endpoint = "user_register";

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Replaces the fragment-wide requestParams list and fills it with the phone number and
            // compId read at run time.
            requestParams = new ArrayList<NameValuePair>(1);
            requestParams.add(new BasicNameValuePair("action", "check_register"));
            requestParams.add(new BasicNameValuePair("phone_number", phoneNumber));
            requestParams.add(new BasicNameValuePair("compid", compId));
            return JSONParser.getJSONFromUrl(endpoint, requestParams);
        }


        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                Log.e(logTag, "resultRegister: " + result);
                // Only "yes", ignoring case, sets registered to true. A null or malformed reply
                // throws, and the exception is caught, leaving the previous value.
                if (result.getJSONObject("response").getString("registered").equalsIgnoreCase("yes")) {
                    registered = true;
                } else {
                    registered = false;
                }
            } catch (Exception e) {
            }

            this.cancel(true);
        }

    }
}
