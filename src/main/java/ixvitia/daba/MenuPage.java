/*
 * Shows a company's price list as an animated list, loaded from the "companyinfo" endpoint for the
 * "compid" in the intent. onCreate either replays menu JSON saved in the instance state or starts
 * a get_menu task; both paths end in setMenuData, which shows a failure or empty-menu message, or
 * fills the list. onSaveInstanceState keeps the last response so recreating the page does not
 * fetch it again, and onDestroy cancels a running request and closes the progress dialog.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.listviewanimations.AnimationAdapter;
import ixvitia.daba.listviewanimations.SwingRightInAnimationAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPage extends AppCompatActivity {


    String logTag = "AppearanceExamplesActivity";
    ListView menuList;
    CustomProgressDialog progressDialog;
    JSONObject menuData;
    String companyId = "", language = "fa", languageKey = "lanselected";
    SharedPreferences prefs;
    private MenuPageAdaptor mAdapter;
    private static final String SAVEDINSTANCESTATE_ANIMATIONADAPTER =
            "savedinstancestate_animationadapter";
    private AnimationAdapter mAnimAdapter;
    CoordinatorLayout coordinatorLayout;
    AsyncTask<Void, JSONObject, JSONObject> menuTask;

    public void BackPress(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_page);
        progressDialog = new CustomProgressDialog(MenuPage.this);

        // The page must be started with intent extras, since getExtras is used without a null
        // check; a missing "compid" becomes "".
        companyId = getIntent().getExtras().getString("compid", "");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);

        actionBar.setCustomView(actionBarView, layoutParams);
        TextView header = (TextView) actionBarView.findViewById(R.id.menuTxtvTitle);
        header.setText(getString(R.string.price_list));

        menuList = (ListView) findViewById(R.id.lst_menu);

        prefs = getSharedPreferences("lan", Context.MODE_PRIVATE);
        // The saved language, "en" by default, is sent to the server as the menu's locale.
        language = prefs.getString(languageKey, "en");

        // Saved JSON is replayed only if it is there; a page recreated after a failed load has
        // none and fetches again.
        if (savedInstanceState != null && savedInstanceState.getString("jsonData") != null) {
            try {
                setMenuData(new JSONObject(savedInstanceState.getString("jsonData")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            menuTask = new get_menu(language, companyId).execute();
        }

    }

    @Override
    protected void onDestroy() {
        // A request still loading must not answer into this page or its dialog once it is gone.
        if (menuTask != null) {
            menuTask.cancel(false);
        }
        // Closed here so the dialog does not outlast the window it was shown in.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // menu data is missing while loading or after a failed request
        if (menuData != null) {
            outState.putString("jsonData", menuData.toString());
        }
    }

    /**
     * Stores the response before checking it, so a failure response is saved too and shows its
     * message again when replayed. A null response throws on the first read, is caught and shows
     * the connection message.
     */
    private void setMenuData(JSONObject json) {

        menuData = json;
        try {

            // The compare ignores case, so "FAILURE" is also a failure.
            if (json.getString("result").equalsIgnoreCase("failure")) {
                progressDialog.dismiss();

                snackerBar(getString(R.string.internet_connection_dont_right));

            } else if (json.getJSONObject("response").getJSONArray("company_menu").length() == 0) {

                snackerBar(getString(R.string.empty_menu));
                progressDialog.dismiss();
            } else {

                mAdapter = new MenuPageAdaptor(MenuPage.this, json);

                setRightAdapter();
                progressDialog.dismiss();

            }
        } catch (Exception e) {
            progressDialog.dismiss();
            snackerBar(getString(R.string.internet_connection_dont_right));

        }

    }

    /**
     * Will prepare a list view with animations.
     */
    private void setRightAdapter() {
        // The list gets its animation wrapper only once; later calls keep the wrapper already set.
        if (!(mAnimAdapter instanceof SwingRightInAnimationAdapter)) {
            mAnimAdapter = new SwingRightInAnimationAdapter(mAdapter);
            mAnimAdapter.setAbsListView(menuList);
            menuList.setAdapter(mAnimAdapter);

        }
    }

    private void snackerBar(String msg) {
        // Anchored to the coordinator layout so the bar is placed within it.
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {


        super.onStart();
    }


    private class get_menu extends
            AsyncTask<Void, JSONObject, JSONObject> {

        /**
         * Filled in the constructor, so each request posts action "get_menu" with the company id
         * and locale.
         */
        ArrayList<NameValuePair> params; // Holds the parameters for async
        // call
        String companyId = "";
        String locale = "";


        /**
         * Constructor
         *
         * @param locale
         * @param companyId
         */
        public get_menu(String locale, String companyId) {

            this.companyId = companyId;
            this.locale = locale;
            params = new ArrayList<>(1);
            params.add(new BasicNameValuePair("action", "get_menu"));
            params.add(new BasicNameValuePair("compid", companyId));
            params.add(new BasicNameValuePair("locale", locale));

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request starts; every path through setMenuData
            // dismisses the dialog again.
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // Stays null if the request throws, and setMenuData turns null into the connection
            // message.
            JSONObject jObj = null;
            try {
                jObj = JSONParser.getJSONFromUrl("companyinfo", this.params);

            } catch (Exception e) {
                progressDialog.dismiss();
            }
            return jObj;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(JSONObject result) {
            // AsyncTask skips this once the task is cancelled, so a page already destroyed gets no
            // result.
            setMenuData(result);
        }
    }
}
