/*
 * Lets the user send a titled message to a company. onCreate inflates the layout, wires the send
 * button through initialUi, reads the company id from the extras and creates the User_Info that
 * supplies the phone number. A tap with both fields filled starts send_contact. Its onPreExecute
 * builds the request parameters and shows its own progress dialog, doInBackground posts them to
 * the "companyinfo" endpoint, and onPostExecute clears the fields and reports the outcome in a
 * snackbar. companyId and userInfo are set after initialUi, but the listener reads them only when
 * a tap starts a task.
 */
package ixvitia.daba;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dorriZo.User_Info;

import java.util.ArrayList;
import java.util.List;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.Snackbar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CompanyContactsUs extends AppCompatActivity {
    String isIxvitia, companyId;
    List<NameValuePair> params;
    Button sendButton;
    EditText titleEditText, messageEditText;
    SharedPreferences preferences;
    User_Info userInfo;
    CoordinatorLayout coordinatorLayout;

    /**
     * Must run after setContentView, since every lookup here searches the content layout.
     */
    private void initialUi() {
        titleEditText = (EditText) findViewById(R.id.etxttitle);
        messageEditText = (EditText) findViewById(R.id.etxtMessage);
        sendButton = (Button) findViewById(R.id.sendBtn);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows the error instead of a send, and stays empty, so a further
                // tap is refused as well.
                if (titleEditText.getText().toString().length() <= 0) {
                    titleEditText.setError(getText(R.string.error_empty_edittext));
                } else if (messageEditText.getText().toString().length() <= 0) {
                    messageEditText.setError(getText(R.string.error_empty_edittext));
                } else {
                    // The title is passed as the name argument, so the request's "name" parameter
                    // carries the message title and "message" carries the body.
                    new send_contact("add_contact_message", companyId, titleEditText.getText().toString(), messageEditText.getText().toString()).execute(new String[0]);
                }
            }
        });
    }

    public void BackPress(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.menuTxtvTitle);
        txtTitle.setText(getString(R.string.contact_us));
        // Comes before initialUi so its view lookups find the layout's widgets.
        setContentView(R.layout.company_contact_us);
        initialUi();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isIxvitia = extras.getString("isIxvitia");
            companyId = extras.getString("compId");
        }
        preferences = getSharedPreferences(Get_Server_Info.Preferences_File_Name, MODE_PRIVATE);
        // Read in send_contact.onPreExecute for the phone number sent with each message.
        userInfo = new User_Info(this);
    }

    /**
     * Unlike the about page's task, each instance owns its dialog and parameter list, so two taps
     * build two independent requests.
     */
    private class send_contact extends AsyncTask {

        String compId = "", action = "", name, message, phoneNumber;
        List<NameValuePair> params;
        CustomProgressDialog progressDialog;

        /**
         * Only stores the values; the list is filled in onPreExecute on the main thread, before
         * doInBackground reads it.
         */
        public send_contact(final String action, final String compid, final String name, final String message) {
            progressDialog = new CustomProgressDialog(CompanyContactsUs.this);
            this.compId = compid;
            this.action = action;
            this.name = name;
            this.message = message;
            params = new ArrayList<>(1);
        }
        /**
         * On an exception it dismisses the dialog, shows the failure snackbar and returns null.
         * onPostExecute then throws on the null and only dismisses again, so one message is shown.
         */
        private JSONObject loadContactResponse() {
            JSONObject jsonObjectResponse = null;
            try {
                jsonObjectResponse = JSONParser.getJSONFromUrl("companyinfo", params);
            } catch (Exception e) {
                progressDialog.dismiss();
                Snackbar snackbar = new Snackbar();
                snackbar.snackerBar(CompanyContactsUs.this, getString(R.string.messagenotsuccessful), coordinatorLayout);
            }
            return jsonObjectResponse;
        }
        private void onPostExecute(JSONObject json) {
            try {
                String res = json.getString("result");

                if (res.equalsIgnoreCase("success")) {
                    titleEditText.setText("");
                    messageEditText.setText("");
                    progressDialog.dismiss();
                    Snackbar snackbar = new Snackbar();
                    snackbar.snackerBar(CompanyContactsUs.this, getString(R.string.messagesuccessful), coordinatorLayout);
                } else {
                    progressDialog.dismiss();
                    Snackbar snackbar = new Snackbar();
                    snackbar.snackerBar(CompanyContactsUs.this, getString(R.string.messagenotsuccessful), coordinatorLayout);
                }
            } catch (Exception e) {
                progressDialog.dismiss();

            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return loadContactResponse();
        }


        @Override
        protected void onPostExecute(Object o) {

            // doInBackground yields only a JSONObject or null, so the cast holds.
            JSONObject json = (JSONObject) o;


            try {
                // Expects a top-level "result" key; a missing key or a null reply throws and is
                // caught with no message.
                String res = json.getString("result");

                // The comparison ignores case, so "SUCCESS" also counts; any other value shows the
                // failure snackbar. Success empties both fields, so a further tap is refused by
                // the empty check until new text is typed.
                if (res.equalsIgnoreCase("success")) {
                    titleEditText.setText("");
                    messageEditText.setText("");
                    progressDialog.dismiss();
                    Snackbar snackbar = new Snackbar();
                    snackbar.snackerBar(CompanyContactsUs.this, getString(R.string.messagesuccessful), coordinatorLayout);
                } else {
                    progressDialog.dismiss();
                    Snackbar snackbar = new Snackbar();
                    snackbar.snackerBar(CompanyContactsUs.this, getString(R.string.messagenotsuccessful), coordinatorLayout);
                }
            } catch (Exception e) {
                progressDialog.dismiss();

            }
        }


        /**
         * The phone number is read under "PhoneNumber" on every send. If anything here throws, the
         * dialog is not shown, but doInBackground still runs with whatever parameters were added
         * before the failure.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                phoneNumber = userInfo.getUser("PhoneNumber");
                params.add(new BasicNameValuePair("action", action));
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("compid", compId));
                params.add(new BasicNameValuePair("message", message));
                params.add(new BasicNameValuePair("phone_number", phoneNumber));

                progressDialog.show();
            } catch (Exception e) {
            }

        }
    }
}
