/*
 * Shows a page, given by a URL extra, in a WebView with a transparent background. On first
 * creation the URL and company id come from the launching intent; after recreation they come from
 * the saved state, which onSaveInstanceState writes under the same keys. The inner client keeps
 * link navigation inside this view.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

public class CompanyQuestionsPage extends Activity {
    WebView webView;
    String tag = "CompanyQuestionsPage", url, companyId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_questions_page);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Without extras, url stays null and that null is what loadUrl receives below.
            if (extras == null) {
                url = null;
            } else {
                url = extras.getString("url");
                companyId = extras.getString("compid");
            }
        } else {

            url = (String) savedInstanceState.getSerializable("url");
            companyId = (String) savedInstanceState.getSerializable("compid");
        }

        webView = (WebView) findViewById(R.id.webvQuestion);
        webView.loadUrl(url);
        // Transparent, so the layout background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate, so a recreated activity reloads the same
        // page.
        outState.putSerializable("url", url);
        outState.putSerializable("compid", companyId);
    }


    public class WebViewClient extends android.webkit.WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        /**
         * Loading the URL in the same view and returning true keeps link taps in this activity
         * instead of an external app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


}
