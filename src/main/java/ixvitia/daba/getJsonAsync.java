/*
 * Runs one server request off the UI thread and applies its JSON answer to the screen. The
 * constructor used decides which request is sent, because each one fills a different set of fields
 * (list view, search keyword, profile flag, coupon code or new password). Both doInBackground and
 * onPostExecute test those fields in a fixed if-else chain to pick the branch. The progress dialog
 * created in onPreExecute is shared by the lifecycle methods and is dismissed in onPostExecute or
 * onCancelled. Before any request, doInBackground probes a check URL, and if it does not answer
 * HTTP 200 the task returns null and nothing is applied.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import dorriZo.User_Info;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvitia.daba.customUi.CustomProgressDialog;
import ixvitia.daba.customUi.CustomToast;
import ixvitia.daba.listviewanimations.AnimationAdapter;
import ixvitia.daba.listviewanimations.SwingRightInAnimationAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getJsonAsync extends AsyncTask {
    public static JSONArray jsonArray;
    Context context;
    boolean connected;
    ListView listView;
    AnimationAdapter animationAdapter;
    CustomProgressDialog pdialog;
    TextView aboutUsView;
    TextView addressView;
    int itemId;
    String companyId;
    String locale;
    MenuPageAdaptor menuAdapter;
    /**
     * Server answer stored by doInBackground and handed to onPostExecute. It stays null when no
     * branch matched, a request threw, or the distance search was refused.
     */
    JSONObject result;
    String keyword;
    String searchType, searchBase;
    listenerGetData dataListener;
    double latitude, longitude;
    /**
     * Only the profile constructor sets this, and doInBackground tests it before every other
     * field, so a profile task always sends the update request.
     */
    boolean updateProfile = false;
    String firstName, lastName, email, birthday, gender, phoneNumber;
    /**
     * Only the profile constructor loads these preferences; the profile branch reads the stored
     * RegistrationID from them and sends null when none is saved.
     */
    SharedPreferences preferences;
    /**
     * Kept apart from companyId and phoneNumber so the coupon branch sends exactly the values its
     * own constructor received.
     */
    String couponCode, couponCompanyId, couponPhoneNumber;
    String questionUrl = "";
    String oldPassword, newPassword;
    List<Integer> categories;

    /**
     * Request pairs shared by every branch and never cleared. Because an AsyncTask instance can be
     * executed only once, each task fills the list for a single request. The initial capacity of 1
     * simply grows.
     */
    @SuppressLint("SetJavaScriptEnabled") List<NameValuePair> params = new ArrayList<NameValuePair>(1);
    String baseUrl = "http://www.time.ir/";
    String tag = "getJsonAsync";

    /**
     * Runs on the UI thread before doInBackground. Every later method that touches pdialog assumes
     * this has already created it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdialog = new CustomProgressDialog(context);
        pdialog.show();
    }

    /**
     * Menu task: a non-null listView selects the get_menu request, and onPostExecute then wraps
     * the result in an animated adapter for that list.
     */
    public getJsonAsync(Context context, ListView listView, String companyId, AnimationAdapter animationAdapter, String locale, MenuPageAdaptor menuAdapter) {
        this.context = context;
        this.listView = listView;
        this.companyId = companyId;
        this.animationAdapter = animationAdapter;
        this.locale = locale;
        this.menuAdapter = menuAdapter;
    }

    /**
     * Search task: the location is read once here, so the request carries the coordinates from
     * construction time. A zero longitude blocks a search whose base is distance.
     */
    public getJsonAsync(Context context, String keyword, String searchBase, String searchType, List<Integer> categories, String locale, listenerGetData dataListener) {
        this.context = context;
        this.keyword = keyword;
        this.searchBase = searchBase;
        this.searchType = searchType;
        this.categories = categories;
        this.locale = locale;
        this.dataListener = dataListener;
        FindLocation findLocation = new FindLocation(context);
        longitude = findLocation.getLongitude();
        latitude = findLocation.getLatitude();
    }

    /**
     * Profile task: the profile values are not passed here but as six String arguments to execute,
     * in the order doInBackground reads them.
     */
    public getJsonAsync(Context context, boolean updateProfile, String locale) {
        this.context = context;
        this.updateProfile = updateProfile;
        preferences = context.getSharedPreferences(Get_Server_Info.Preferences_File_Name, Context.MODE_PRIVATE);
        this.locale = locale;
    }

    /**
     * Password task: a non-null newPassword selects the change_password request, unless an earlier
     * field in the chain is set.
     */
    public getJsonAsync(FragmentActivity context, String phoneNumber, String oldPassword, String newPassword, String action) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Coupon task: the phone number and company id go into coupon-specific fields, which only the
     * use_coupon request reads.
     */
    public getJsonAsync(Context context, String couponCode, String phoneNumber, String companyId) {
        this.context = context;
        this.couponCode = couponCode;
        this.couponCompanyId = companyId;
        this.couponPhoneNumber = phoneNumber;
    }

    /**
     * Returns null only when the connectivity probe fails. Otherwise it returns the field result,
     * which is still null if no branch stored an answer.
     */
    @Override
    protected Object doInBackground(Object[] params) {

        // check connectivity before sending any request
        try {
            URL urlChecker = new URL(context.getString(R.string.CHECK_URL));
            HttpURLConnection urlc = (HttpURLConnection) urlChecker.openConnection();
            // A static, process-wide setting, not one tied to this connection object.
            HttpURLConnection.setFollowRedirects(true);
            urlc.connect();
            // Any code other than 200, including a redirect or a server error, counts as offline
            // and skips every request.
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                connected = true;
            } else {
                connected = false;
            }
        } catch (Exception e) {
            // Any exception while probing, such as a missing network or a malformed check URL,
            // also counts as offline.
            connected = false;
            pdialog.dismiss();
        }

        if (connected) {
            // Cancellation is checked only once, before the request is built. A cancel issued
            // during the network call does not interrupt it.
            if (!isCancelled()) {
                // Branch priority is profile update, then menu list, then about view, then search
                // keyword, then coupon, then password. Only the first field that is set is acted
                // on.
                if (updateProfile) {
                    try {
                        // Expects at least six String arguments. With fewer, an
                        // ArrayIndexOutOfBoundsException is swallowed below and result stays null.
                        firstName = (String) params[0];
                        lastName = (String) params[1];
                        email = (String) params[2];
                        birthday = (String) params[3];
                        gender = (String) params[4];
                        phoneNumber = (String) params[5];
                        this.params.add(new BasicNameValuePair("action", "update"));
                        this.params.add(new BasicNameValuePair("firstname", firstName));
                        this.params.add(new BasicNameValuePair("lastname", lastName));
                        this.params.add(new BasicNameValuePair("email", email));
                        this.params.add(new BasicNameValuePair("birthday", birthday));
                        this.params.add(new BasicNameValuePair("gender", gender));
                        this.params.add(new BasicNameValuePair("phone_number", phoneNumber));
                        this.params.add(new BasicNameValuePair("locale", locale));
                        this.params.add(new BasicNameValuePair("google_id", preferences.getString("RegistrationID", null)));
                        result = JSONParser.getJSONFromUrl("userinfo", this.params);
                        Log.d(tag, "result birthdayString: " + birthday + " locale: " + locale + " name_value: " + this.params);
                    } catch (Exception e) {
                    }
                } else
                    if (listView != null) {
                        this.params.add(new BasicNameValuePair("action", "get_menu"));
                        this.params.add(new BasicNameValuePair("compid", companyId));
                        this.params.add(new BasicNameValuePair("locale", locale));
                        result = JSONParser.getJSONFromUrl("companyinfo", this.params);
                    } else
                        if (aboutUsView != null) {
                            try {
                                this.params.add(new BasicNameValuePair("action", "get_about"));
                                this.params.add(new BasicNameValuePair("id", String.valueOf(itemId)));
                                result = JSONParser.getJSONFromUrl("companyinfo", this.params);
                                getJsonAboutUs(result);
                            } catch (Exception e) {

                            }
                        } else
                            if (keyword != null) {
                                    // Distance search without a longitude sends nothing. A toast
                                    // asking the user to enable location is posted to the UI
                                    // thread, and result stays null.
                                    if (((longitude == 0 || longitude == 0) && searchBase.equalsIgnoreCase("distance"))) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CustomToast.show(context, context.getString(R.string.enable_logation_option_in_setting), true);
                                            }
                                        });

                                    } else {
                                        try {
                                            // A Map is used here instead of name-value pairs
                                            // because the category value is a List of integers,
                                            // which getJSONFromUrlForSearch receives as an object.
                                            Map<String, Object> param = new HashMap<String, Object>();
                                            param.put("action", "search");
                                            param.put("locale", locale);
                                            param.put("base", searchBase);
                                            param.put("type", searchType);
                                            param.put("keyword", keyword);
                                            param.put("range", "60");
                                            param.put("lat", Double.toString(latitude));
                                            param.put("long", Double.toString(longitude));
                                            param.put("category", categories);
                                            result = JSONParser.getJSONFromUrlForSearch("companyinfo", param);
                                            Log.d("tag", "param: " + param);
                                        } catch (Exception e) {

                                        }
                                    }
                            } else {
                                // Coupon is tested before password in this chain, so a task with
                                // both fields set sends only the coupon request.
                                if (couponCode != null) {
                                    try {
                                        this.params.add(new BasicNameValuePair("action", "use_coupon"));
                                        this.params.add(new BasicNameValuePair("phone_number", couponPhoneNumber));
                                        this.params.add(new BasicNameValuePair("compid", couponCompanyId));
                                        this.params.add(new BasicNameValuePair("coupon_code", couponCode));
                                        result = JSONParser.getJSONFromUrl("userinfo", this.params);
                                    } catch (Exception e) {

                                    }
                                } else if (newPassword != null) {
                                    try {
                                        this.params.add(new BasicNameValuePair("action", "change_password"));
                                        this.params.add(new BasicNameValuePair("phone_number", phoneNumber));
                                        this.params.add(new BasicNameValuePair("new_password", newPassword));
                                        this.params.add(new BasicNameValuePair("old_password", oldPassword));
                                        result = JSONParser.getJSONFromUrl("userinfo", this.params);
                                        getJsonAboutUs(result);
                                    } catch (Exception e) {

                                    }
                                }
                            }
            }
        } else {
            // Offline result: onPostExecute skips all handlers and only dismisses the dialog.
            return null;
        }
        return result;
    }

    /**
     * Acts only when the answer contains response.company_menu. It builds a MenuPageAdaptor from
     * the whole object and attaches it through a SwingRightInAnimationAdapter. If the current
     * animationAdapter is already of that type, the list view's adapter is left unchanged.
     */
    private void getMenuJson(JSONObject object, Context context) throws JSONException {
        if (object != null) {
            if (object.has("response")) {
                JSONObject response = object.getJSONObject("response");
                if (response.has("company_menu")) {
                    menuAdapter = new MenuPageAdaptor(context, object);
                    if (!(animationAdapter instanceof SwingRightInAnimationAdapter)) {
                        animationAdapter = new SwingRightInAnimationAdapter(menuAdapter);
                        // The animation adapter must know its list before the list receives the
                        // adapter, so this call comes first.
                        animationAdapter.setAbsListView(listView);
                        listView.setAdapter(animationAdapter);
                    }
                }
            }
        }
    }

    private void getQuestionUrl() {
        try {
            questionUrl = result.getString("url");
            questionUrl = "http://app.example/";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getJsonAboutUs(JSONObject result) {

    }

    private void getJsonAboutUs(JSONArray result) {

    }

    /**
     * On result "success", converts the gender text to a code and writes the profile locally,
     * passing an empty string as the sixth argument. For example, "Male" or the localized male
     * string become "0" and "female" becomes "1", while any other text is stored unchanged. A null
     * gender throws, and onPostExecute's outer catch swallows it. A result that is not "success"
     * shows the failure toast, and a missing result shows try-again.
     */
    private void getChangeProfileJson(JSONObject object) throws JSONException {
        if (object != null) {
            Log.d(tag, "result: " + object);
            if (object.has("result")) {
                String res = object.getString("result");
                if (res.equals("success")) {
                    if (gender.equals(context.getString(R.string.male)) || gender.equalsIgnoreCase("Male") || gender.equalsIgnoreCase("Male"))
                        gender = "0";
                    else if (gender.equals(context.getString(R.string.female)) || gender.equalsIgnoreCase("Female") || gender.equalsIgnoreCase("female"))
                        gender = "1";
                    User_Info user_info = new User_Info(context);
                    user_info.Update_user_info(firstName, email, lastName, gender, birthday, "", phoneNumber);
                    CustomToast.show(context, context.getString(R.string.success_change), true);
                } else {
                    CustomToast.show(context, context.getString(R.string.fail_change), true);
                }
            } else
                CustomToast.show(context, context.getString(R.string.try_again), true);
        }
    }

    /**
     * On "success", it saves the new password locally for the same phone number. Any other result
     * must carry error.message, which is shown as the toast; if that is missing, a JSONException
     * reaches onPostExecute, which prints it.
     */
    private void getPasswordChange(JSONObject object) throws JSONException {
        if (object != null) {
            if (object.has("result")) {
                String res = object.getString("result");
                if (res.equals("success")) {
                    User_Info user_info = new User_Info(context);
                    user_info.Update_Password(newPassword, phoneNumber);
                    CustomToast.show(context, context.getString(R.string.success_change), true);
                } else {
                    JSONObject errorObject = object.getJSONObject("error");
                    CustomToast.show(context, errorObject.getString("message"), true);
                }
            } else
                CustomToast.show(context, context.getString(R.string.try_again), true);
        }
    }

    /**
     * Shows a toast only for the results "success" and "failure" (any case). Any other value, or a
     * missing result key, shows nothing. A failure answer must carry error.error_desc; otherwise
     * the JSONException is printed and no toast appears.
     */
    private void getCoupnJson(JSONObject object, Context context) {
        try {
            if (object != null) {
                if (object.has("result")) {
                    // This local variable shadows the field of the same name and holds only the
                    // status string.
                    String result = object.getString("result");
                    if (result.equalsIgnoreCase("success"))
                        CustomToast.show(context, context.getString(R.string.success_coupon), true);

                    else if (result.equalsIgnoreCase("failure")) {
                        JSONObject errorObject = object.getJSONObject("error");
                        String errorDesc = errorObject.getString("error_desc");
                        CustomToast.show(context, errorDesc, true);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread with the value returned by doInBackground. It tests list view, about
     * view, keyword, profile flag, new password and coupon code in that order and calls the
     * matching handler.
     */
    @Override
    protected void onPostExecute(Object o) {
        JSONObject object = (JSONObject) o;
        if (object != null) {
            try {
                if (listView != null) {
                    getMenuJson(object, context);
                } else if (aboutUsView != null) {
                    try {
                        aboutUsView.setText(object.getString("Aboutus"));
                        addressView.setText(object.getString("Address"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (keyword != null) {
                    // The search caller receives the raw answer object and does all parsing
                    // itself.
                    dataListener.getData(object, context);
                }         // if the profile was changed on the server, update the local user info
                else if (updateProfile) {
                    try {
                        getChangeProfileJson(object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (newPassword != null) {
                    try {
                        getPasswordChange(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (couponCode != null) {
                    getCoupnJson(object, context);
                }
            } catch (Exception e) {

            }
        }
        super.onPostExecute(object);
        // Runs even for a null result. The isShowing check skips a second dismiss when the offline
        // probe already closed the dialog.
        if (pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }

    /**
     * Called instead of onPostExecute after cancel, so without this dismiss the dialog would stay
     * on screen.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }


}
