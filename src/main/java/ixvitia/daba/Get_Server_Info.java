/*
 * Makes one blocking request through JSONParser, so run() has to execute off the main thread.
 * Results reach later code only through SharedPreferences, and next is the continuation started
 * after they are committed.
 */
package ixvitia.daba;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server which company's hotspot network this device is on and stores the answer in the
 * "NetworkInfo" preferences: IxviTia_Connection ("yes" when the server answered, else "no"),
 * Company_Id (the id, or the text "null"), nasIp and mik_pass. Then starts next, whatever happened.
 */
public class Get_Server_Info implements Runnable {
    public static String Preferences_File_Name = "NetworkInfo";
    Context context;
    String phoneNumber;
    Thread next;

    public Get_Server_Info(Context context, String phoneNumber, Thread next) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.next = next;
    }

    @Override
    public void run() {
        // The request's "mac" comes from this same file, "" if it was never stored.
        SharedPreferences prefs = context.getSharedPreferences(Preferences_File_Name, Context.MODE_PRIVATE);
        String connection = "no", companyId = "null", nasIp = "", mikPass = "";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "network_info"));
            params.add(new BasicNameValuePair("phone_number", phoneNumber));
            params.add(new BasicNameValuePair("mac", prefs.getString("mac", "")));
            // A null reply from JSONParser or a missing "response" throws here and lands in the
            // catch.
            JSONObject response = JSONParser.getJSONFromUrl("nas", params).getJSONObject("response");
            companyId = response.getString("company_id");
            nasIp = response.getString("nas_ip");
            // mik_pass is optional; company_id and nas_ip are required, and either one missing
            // throws.
            mikPass = response.optString("mik_pass", "");
            connection = "yes";
        } catch (Exception e) {
            // Resets anything already read: if company_id was read but nas_ip is missing,
            // Company_Id is still stored as "null".
            companyId = "null";
            nasIp = "";
        }
        // commit writes synchronously, so the values are saved before next starts and reads them.
        prefs.edit().putString("IxviTia_Connection", connection).putString("Company_Id", companyId)
                .putString("nasIp", nasIp).putString("mik_pass", mikPass).commit();
        // Always reached, even after a failure; a Thread can be started only once, so next must
        // not be started anywhere else.
        next.start();
    }
}
