/*
 * Shows a pushed web page in a transparent, untitled dialog, but only after a connectivity probe
 * succeeds. onCreate reads the extras written by Push_Notification_Service, deletes the stored
 * notification row if asked, builds the dialog around its WebView and starts Open_WebView. That
 * task shows the progress dialog, probes on a background thread, then either toasts a failure or
 * starts loading the page. The inner WebViewClient cancels the progress dialog and reveals the web
 * dialog only once the page finishes, so progressDialog, webDialog and webView are shared across
 * all three stages.
 */
package services;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import dorriZo.Notification;

import java.net.HttpURLConnection;
import java.net.URL;

import ixvitia.daba.R;
import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.CustomToast;

public class Notification_Activity extends Activity
{
	WebView webView;
	ImageView closeButton;
	Dialog    webDialog;
	CustomProgressDialog    progressDialog;
	Boolean connectionOk;
	String url ="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		url = getIntent().getExtras().getString("URL");
		// Set by the push service, which also stores the row id under "id". The long is turned
		// into a string because deleteNotificationById takes one.
		if(getIntent().getExtras().getBoolean("inthemain"))
		{
			String id =  String.valueOf(getIntent().getExtras().getLong("id"));
			new Notification(getApplicationContext()).deleteNotificationById(id);
		}

		progressDialog =  new CustomProgressDialog(this);

		webDialog = new Dialog(this);
		webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webDialog.setContentView(R.layout.notification_webview);

		webView = (WebView) webDialog.findViewById(R.id.webv);
		webView.getSettings().setJavaScriptEnabled(true);

		closeButton = (ImageView) webDialog.findViewById(R.id.webViewClose);
		// The activity has no content of its own, so closing the dialog also finishes the
		// activity.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
				webDialog.dismiss();

			}
		});
		new Open_WebView(url).execute();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}
	public class WebViewClient extends android.webkit.WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link in this same view keeps every navigation
			// inside the dialog instead of handing it to another app.
			view.loadUrl(url);

			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);

		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			progressDialog.cancel();
			// The close button may have finished the activity while the page loaded; showing a
			// dialog for a finishing activity is skipped.
			if(!isFinishing())
				webDialog.show();
		}
	}
	public class Open_WebView extends AsyncTask {

		String url ="";
		public Open_WebView(String pageUrl)
		{
			url=pageUrl;
		}
		private Boolean checkInternetConnection() {
			try {
				// A request to the CHECK_URL resource, following redirects. Only HTTP 200 counts
				// as online. Any exception, such as no route or a bad URL, yields false, so the
				// result is never null.
				URL sever_address = new URL(getString(R.string.CHECK_URL));
				HttpURLConnection urlConn = (HttpURLConnection) sever_address.openConnection();
				urlConn.setInstanceFollowRedirects(true);
				urlConn.connect();
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
					connectionOk = true;
				else
					connectionOk = false;
			} catch (Exception e) {
				connectionOk = false;
			}
			return connectionOk;
		}
		private void onPostExecute(Boolean result) {
			try {
				if (!result) {
					CustomToast.show(getApplicationContext(), getString(R.string.internet_connection_dont_right), true);
					progressDialog.dismiss();
				} else
				{
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient());
				}
			} catch (Exception e) {
			}
		}
		@Override
		protected Object doInBackground(Object[] params) {

			return checkInternetConnection();
		}

		@Override
		protected void onPostExecute(Object result) {
			// doInBackground always returns a non-null Boolean, so this cast and unboxing hold.
			Boolean check = (Boolean) result;
			try {
				if (!check) {
					CustomToast.show(getApplicationContext(), getString(R.string.internet_connection_dont_right), true);
					progressDialog.dismiss();
				} else
				{
					// On success the progress dialog stays up until onPageFinished of the client
					// set next.
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient());
				}
			} catch (Exception e) {
			}

		}

		@Override
		protected void onPreExecute() {

			progressDialog.show();

		}
	}
	}
