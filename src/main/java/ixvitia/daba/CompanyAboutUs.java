/*
 * Shows an about page for a company. onCreate reads the saved language and the intent extras, and
 * in the server case starts get_web_url. Its constructor fills the activity's params list with
 * action, id and locale. onPreExecute shows the shared progress dialog, doInBackground posts
 * params to the "companyinfo" endpoint, and onPostExecute loads the returned URL into the WebView.
 * The task reads and writes activity fields (params, progressDialog, language, aboutUrl, webView),
 * so onCreate must set them before the task is created.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.Snackbar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows a company's about page. When the "isIxvitia" extra is "0", the page URL is fetched from
 * the server and loaded into the WebView; any other value shows fixed text.
 */
public class CompanyAboutUs extends AppCompatActivity {
    /**
     * companyId comes from the "compId" extra; aboutUrl is written by the task from the server
     * reply.
     */
    String companyId, aboutUrl;
    TextView aboutTextView;
    TextView addressTextView;
    String isIxvitia;
    WebView webView;
    List<NameValuePair> params;
    CustomProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * preferencesName and languageKey name the preferences file and key read in onCreate; the
     * initial "fa" is replaced there, with "en" when no language is stored.
     */
    String languageKey = "lanselected", language = "fa", preferencesName = "lan";
    CoordinatorLayout coordinatorLayout;


    /**
     * Has the public void (View) signature that a layout onClick attribute needs; it only closes
     * the activity.
     */
    public void BackPress(View v) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the home, title and logo display so only the custom view shows. The view is
        // inflated with a null parent, so the MATCH_PARENT params passed to setCustomView decide
        // its size and it fills the bar.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        ab.setCustomView(mCustomView, layoutParams);
        // Must come before the findViewById calls below, which look up views in this content
        // layout.
        setContentView(R.layout.company_about_us);
        // This one dialog is shared with get_web_url, which shows it in onPreExecute and dismisses
        // it on every result path.
        progressDialog = new CustomProgressDialog(this);
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.menuTxtvTitle);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        txtTitle.setText(getString(R.string.about_us));
        webView = (WebView) findViewById(R.id.aboutUs_webView);
        addressTextView = (TextView) findViewById(R.id.aboutUs_address);
        aboutTextView = (TextView) findViewById(R.id.aboutUs_text);
        // the selected language must be known before the request is built
        preferences = getSharedPreferences(preferencesName, MODE_PRIVATE);
        language = preferences.getString(languageKey, "en");
        // With no extras nothing is loaded and the views keep their layout content.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isIxvitia = extras.getString("isIxvitia");
            companyId = extras.getString("compId");
            if (isIxvitia.equals("0")) {
                // The empty argument array is ignored; the request data travels in the params
                // field filled by the constructor.
                new get_web_url("get_about", companyId).execute(new String[0]);
            } else {
                addressTextView.setText(getString(R.string.daba_addr));
                aboutTextView.setText(getString(R.string.about_daba));
            }
        }
    }


    /**
     * Keeps links inside this WebView: shouldOverrideUrlLoading loads the URL in the same view and
     * returns true, so the system does not hand it to another app. The page hooks only call super.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * A raw AsyncTask whose input and result are typed as Object, so onPostExecute must cast the
     * result back.
     */
    private class get_web_url extends AsyncTask {

        String compId = "", action = "";

        /**
         * Replaces the activity's params list on each new task, so language must already hold the
         * value from preferences.
         */
        public get_web_url(String action, String compid) {
            this.compId = compid;
            this.action = action;
            params = new ArrayList<>(1);
            params.add(new BasicNameValuePair("action", action));
            params.add(new BasicNameValuePair("id", compid));
            params.add(new BasicNameValuePair("locale", language));
        }

        /**
         * On any exception it dismisses the dialog and returns null. onPostExecute then fails on
         * the null and shows the connection snackbar.
         */
        private JSONObject loadCompanyInfo() {

            JSONObject jsonObjectResponse = null;

            try {

                jsonObjectResponse = JSONParser.getJSONFromUrl("companyinfo", params);
            } catch (Exception e) {
                progressDialog.dismiss();

            }
            return jsonObjectResponse;
        }


        @SuppressLint("SetJavaScriptEnabled")
        private void onPostExecute(JSONObject json) {

            Snackbar snackbar = new Snackbar();
            try {

                JSONObject response = json.getJSONObject("response");

                aboutUrl = response.getString("url");

                if (aboutUrl != null) {

                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(aboutUrl);
                    webView.setWebViewClient(new WebViewClient());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    snackbar.snackerBar(CompanyAboutUs.this, getString(R.string.internet_connection_dont_right), coordinatorLayout);
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                snackbar.snackerBar(CompanyAboutUs.this, getString(R.string.internet_connection_dont_right), coordinatorLayout);


            }

        }


        /**
         * Runs off the main thread and returns the parsed reply, or null after a failure.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadCompanyInfo();
        }


        @Override
        @SuppressLint("SetJavaScriptEnabled")
        protected void onPostExecute(Object o) {

            // doInBackground returns only a JSONObject or null, so this cast holds.
            JSONObject json = (JSONObject) o;
            Snackbar snackbar = new Snackbar();
            try {

                // Expects {"response":{"url":...}}. A missing key throws JSONException, and a null
                // reply throws NullPointerException. Both land in the catch, which dismisses the
                // dialog and shows the snackbar.
                JSONObject response = json.getJSONObject("response");

                aboutUrl = response.getString("url");

                if (aboutUrl != null) {

                    // JavaScript is turned on before the load. The client set after it keeps later
                    // link taps in this view.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(aboutUrl);
                    webView.setWebViewClient(new WebViewClient());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    snackbar.snackerBar(CompanyAboutUs.this, getString(R.string.internet_connection_dont_right), coordinatorLayout);
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                snackbar.snackerBar(CompanyAboutUs.this, getString(R.string.internet_connection_dont_right), coordinatorLayout);


            }
        }


        /**
         * Runs on the main thread before doInBackground, so the dialog is visible for the whole
         * request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }
}
