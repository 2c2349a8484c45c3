/*
 * Second login step. It takes the phone number passed from LogIn and lets the user type a password
 * to verify with the server, or ask the server to send the password by SMS or by voice call. The
 * UI language comes from the lan preferences, defaults to en, and is applied before the layout is
 * inflated. Password_verification posts the username, password and action, saves the password
 * locally on success, and then opens the main tab page or the navigation page depending on a saved
 * company id. getPasswordData disables both request buttons while its request runs.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dorriZo.User_Info;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixvitia.daba.customUi.CircleImageView;
import ixvitia.daba.customUi.CustomProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Password extends Activity
{

	EditText passwordInput;
	CircleImageView callButton,sendSmsButton;
	Button loginButton;
	List<NameValuePair> loginParams;
	User_Info uinfo;
	SharedPreferences serverInfoPrefs;
	TextView message, phoneNumberTxtv;
	SplashScreenActivity splashScreen;
	String Conn_Type;
	String phoneNumber;
	String languagePrefsName = "lan";
	CustomProgressDialog dialog;
	String languageKey = "lanselected";
	String language = "fa";
	String Null = "null";
	String pattern = "[a-zA-Z]{3,30}";
	String Fctr = "";
    CoordinatorLayout layout;
	SharedPreferences sp;
	String Pass = "";
	String TAG = "Password";

	/**
	 * Changes the process default locale and the base context resources, so strings loaded
	 * afterwards, including the layout set in onCreate, use the chosen language.
	 */
	private void setLanguages(String LNG) {
		Locale locale = new Locale(LNG);
		Locale.setDefault(locale);

		Configuration config = new Configuration();
		config.locale = locale;

		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}
    private void snackerBar(String  messege) {
        Snackbar.make(layout, messege, Snackbar.LENGTH_LONG).show();
    }
	@Override
	public void onBackPressed() {
		// Back returns to LogIn with the same connection type and the login button flagged as
		// enabled, and this screen is finished.
		Intent logInIntent = new Intent(Password.this, LogIn.class);
		logInIntent.putExtra("Connection_Type", Conn_Type);
		logInIntent.putExtra("Logi_Btn", "enabled");
		startActivity(logInIntent);
		finish();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setTheme(R.style.AppBaseThemeNoActionBar);
		serverInfoPrefs = getApplicationContext().getSharedPreferences(Get_Server_Info.Preferences_File_Name,
				MODE_PRIVATE);
		sp = getApplicationContext().getSharedPreferences(languagePrefsName,
				MODE_PRIVATE);
		language = sp.getString(languageKey, "en");
		setLanguages(language);
		setContentView(R.layout.password);

		dialog = new CustomProgressDialog(Password.this);

		uinfo = new User_Info(getApplicationContext());

		passwordInput = (EditText) findViewById(R.id.Password);

		message = (TextView) findViewById(R.id.passwordMsg);
        layout =  (CoordinatorLayout) findViewById(R.id.coordinate);
		// Both extras are read without a null check, so the launching intent must supply
		// Connection_Type and phoneNumber.
		Conn_Type = getIntent().getExtras().getString("Connection_Type");
		splashScreen = new SplashScreenActivity();
		phoneNumber = getIntent().getExtras().getString("phoneNumber");

		if (Locale.getDefault().getLanguage().equals("fa"))
		{
			passwordInput.setGravity(Gravity.RIGHT);
		}

		callButton = (CircleImageView) findViewById(R.id.CallBtn);
		sendSmsButton = (CircleImageView) findViewById(R.id.SendSms);
		loginButton = (Button) findViewById(R.id.LoginBtn);
		phoneNumberTxtv = (TextView) findViewById(R.id.txtvPhpneNumPass);
		phoneNumberTxtv.setText(phoneNumber);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At least three characters are required; shorter input shows an error on the
				// field instead of sending a request.
				if (passwordInput.getText().toString().length() >= 3) {
					Pass = passwordInput.getText()
							.toString();

					new Password_verification(phoneNumber).execute();

				} else
					passwordInput.setError(getString(R.string.error_empty_edittext));
			}
		});

		sendSmsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new getPasswordData("sms" ,"login" , phoneNumber).execute();
			}
		});
		callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new getPasswordData("call" ,"login" , phoneNumber).execute();
			}
		});

	}

	public void redirect_User(String username, String password) {

		Intent intent = new Intent(getApplicationContext(), base_navgtion_page.class);
		Intent mainTabIntent = new Intent(getApplicationContext(), Main_Tab_Page.class);
		// Any non-empty value other than the text null counts as a company id. With one, the main
		// tab page opens and receives that id; otherwise the navigation page opens. Either way
		// this activity finishes.
		String companyId = serverInfoPrefs.getString("Company_Id", null);
		Log.e(TAG, "share.getString: " + serverInfoPrefs.getString("Company_Id", ""));
		if (companyId != null && companyId != "" && !companyId.equalsIgnoreCase("null") && !companyId.isEmpty()
				&& companyId.length() > 0) {

			Log.e(TAG, "share.getString:__ " + serverInfoPrefs.getString("Company_Id", ""));
			mainTabIntent.putExtra("compId", serverInfoPrefs.getString("Company_Id", "1"));
			startActivity(mainTabIntent);
			finish();
		} else {
			startActivity(intent);
			finish();
		}
	}

	private class Password_verification extends AsyncTask<Object, Void, JSONObject> {

		String useraname = "";
		String action = "login";

		public Password_verification(String phoneNumber) {
			useraname = phoneNumber;
		}

		/**
		 * Any exception from the request is swallowed and yields null, which handleLoginResult
		 * reports as a connection problem.
		 */
		private JSONObject fetchJson() {

			JSONObject json = null;
			try {
				json = JSONParser.getJSONFromUrl(action, loginParams);
			} catch (Exception e) {
			}

			return json;
		}

		private void handleLoginResult(JSONObject json) {

			// result starts empty, so a null or malformed response falls into the else branch. A
			// null json shows the connection message, while a response without response.login
			// shows the wrong-password message.
			String result = "";

			try {
				result = json.getJSONObject("response").getString("login");
			} catch (Exception e) {
				dialog.cancel();
			}

			if (result.equalsIgnoreCase("true")) {
				Log.i("PasswordUpdate", " password updated");
				// Only a login value of true, in any case, saves the password for this phone
				// number and moves on.
				uinfo.Update_Password(Pass, useraname);
				redirect_User(useraname, Pass);
				dialog.cancel();
			} else {
				snackerBar(getString(json == null ? R.string.internet_connection_dont_right : R.string.wrong_password));
				dialog.cancel();
			}

		}

		@Override
		protected JSONObject doInBackground(Object... params) {

			return fetchJson();
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			handleLoginResult(json);

		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
			// The parameters are built here on the UI thread, after the dialog is shown, from the
			// Pass value captured at click time. fetchJson later reads this shared loginParams
			// field.
			loginParams = new ArrayList<>(1);
			loginParams.add(new BasicNameValuePair("username", useraname));
			loginParams.add(new BasicNameValuePair("password", Pass));
			loginParams.add(new BasicNameValuePair("action", action));

		}

	}
	private class getPasswordData extends AsyncTask<Object, Void, JSONObject> {

		String action = "login";
		List<NameValuePair> params;

		/**
		 * The request asks the server for the password with type sms or call. The action argument
		 * only sets what JSONParser receives as its first argument, while the posted action is
		 * always get_password.
		 */
		public getPasswordData(String Type , String action , String phoneNumber) {
			this.action = action;
			params = new ArrayList<>(1);
			params.add(new BasicNameValuePair("phone_number", phoneNumber));
			params.add(new BasicNameValuePair("type", Type));
			params.add(new BasicNameValuePair("action", "get_password"));


		}

		private JSONObject fetchJson() {

			return JSONParser.getJSONFromUrl(action, params);
		}

		@Override
		protected JSONObject doInBackground(Object... params) {

			return JSONParser.getJSONFromUrl(action, this.params);
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			// The buttons are re-enabled before the result is read, so every failure path still
			// restores them. A result of success shows the received-password message in green. Any
			// other result shows the server's error.message in red, and a null or malformed
			// response shows the connection message.
			try {
				callButton.setClickable(true);
				callButton.setEnabled(true);
				callButton.setFillColorResource(R.color.circle_blue_color);
				sendSmsButton.setClickable(true);
				sendSmsButton.setEnabled(true);
				sendSmsButton.setFillColorResource(R.color.circle_blue_color);
				if (json.getString("result").equalsIgnoreCase("success")) {

					message.setTextColor(getResources().getColor(
							R.color.greencorect));
					message.setText(getString(R.string.recive_pass));
				} else {
					message.setTextColor(getResources().getColor(
							R.color.redClear));
					message.setText(json.getJSONObject("error").getString(
							"message"));

				}
			} catch (Exception e) {
				message.setTextColor(getResources().getColor(R.color.redClear));
				message.setText(getString(R.string.internet_connection_dont_right));
			}
		}

		@Override
		protected void onPreExecute() {
			// Both buttons stay disabled and grayed until onPostExecute, which blocks a second
			// request while one is running.
			callButton.setClickable(false);
			callButton.setEnabled(false);
			callButton.setFillColorResource(R.color.gray);
			sendSmsButton.setClickable(false);
			sendSmsButton.setEnabled(false);
			sendSmsButton.setFillColorResource(R.color.gray);

			super.onPreExecute();
		}
	}
	
	
}
