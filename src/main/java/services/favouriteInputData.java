/*
 * Runs each start command on its own background thread, reading the phone number, company id, rate
 * and favourite action from the intent extras. A rate other than -1 is sent first, then an insert
 * or delete, then a get, so one intent may trigger several requests. Each request goes through
 * send, which posts to the "userinfo" endpoint via JSONParser. When the requests are done, the
 * thread stops the service for that start id.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import dorriZo.Company_Info;
import ixvitia.daba.JSONParser;

/**
 * Sends the user's rating (actionRate, -1 for none) and favourite change (actionFav "insert" or
 * "delete") of companyId to the server. actionFav "get" fetches the user's favourites and ratings
 * into the database and marks them fetched ("Favorite" isUpdate).
 */
public class favouriteInputData extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String phoneNumber = intent.getStringExtra("phoneNumber");
                    String companyId = intent.getStringExtra("companyId");
                    // -1 is both the default when the extra is missing and the value that means no
                    // rating.
                    int rate = intent.getIntExtra("actionRate", -1);
                    String favourite = intent.getStringExtra("actionFav");
                    if (rate != -1) {
                        send("set_rate", phoneNumber, "compid", companyId, "rate", String.valueOf(rate));
                    }
                    // Calling equalsIgnoreCase on the literal tolerates a null actionFav, which
                    // simply skips these branches.
                    if ("insert".equalsIgnoreCase(favourite) || "delete".equalsIgnoreCase(favourite)) {
                        send("set_favourite", phoneNumber, "compid", companyId, "favourite", favourite);
                    }
                    if ("get".equalsIgnoreCase(favourite)) {
                        getFavourites(phoneNumber);
                    }
                } catch (Exception e) {
                }
                // stopSelf with the start id stops the service only if no later start has arrived,
                // so overlapping commands keep it alive.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process dies mid-request, this command is not redelivered.
        return START_NOT_STICKY;
    }

    private JSONObject send(String action, String phoneNumber, String... pairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("phone_number", phoneNumber));
        // pairs alternate key and value and must have an even length; send("set_rate", p,
        // "compid", "12", "rate", "4") posts action, phone_number, compid=12 and rate=4.
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return JSONParser.getJSONFromUrl("userinfo", params);
    }

    private void getFavourites(String phoneNumber) throws Exception {
        JSONObject response = send("get_favourites", phoneNumber).getJSONObject("response");
        JSONArray favourites = response.getJSONArray("favourites");
        String[] compIds = new String[favourites.length()];
        for (int i = 0; i < compIds.length; i++) {
            compIds[i] = favourites.getString(i);
        }
        JSONArray rates = response.getJSONArray("rates");
        // rows: [0] the rates, [1] their company ids
        String[][] companies = new String[2][rates.length()];
        // The two rows are index-aligned: companies[0][i] and companies[1][i] come from the same
        // rate object.
        for (int i = 0; i < rates.length(); i++) {
            companies[0][i] = rates.getJSONObject(i).getString("rate");
            companies[1][i] = rates.getJSONObject(i).getString("comp_id");
        }
        // Each update closes its database, so each gets its own Company_Info.
        new Company_Info(this).updateCompaniesFav(compIds);
        new Company_Info(this).updateCompaniesRate(companies);
        // The flag is written only after both updates succeed, because any exception above skips
        // this line.
        getSharedPreferences("Favorite", MODE_PRIVATE).edit().putBoolean("isUpdate", true).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
