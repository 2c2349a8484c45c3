/*
 * getJSONFromUrl does a form POST and reads the whole body into a string before parsing it. It
 * works in three stages that each swallow their own failures, so every failure ends as a null
 * return. getJSONFromUrlForSearch only flattens a map into form pairs and delegates to it, while
 * readUrl is a separate plain GET that returns raw text.
 */
package ixvitia.daba;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    // The server address is a setting: the system property "ixvitia.server", else the production address.
    static final String SERVER_PROPERTY = "ixvitia.server";
    /**
     * Endpoint names are appended directly, so the base must end with "/"; "nas" gives the base
     * followed by nas.
     */
    static final String SERVER_URL = "http://www.ixvitia.example/api/";

    /**
     * Posts params to the endpoint ("companyinfo", "userinfo", ...) of the server. Returns null
     * when the request fails or the reply is no JSON object.
     */
    public static JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        // Stays null when the request fails; the reading stage below then fails too.
        InputStream is = null;
        String json = "";
        JSONObject jObj = null;
        // Making HTTP request
        try {
            // defaultHttpClient
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The property is read on every call, so it can be changed between requests.
            HttpPost httpPost = new HttpPost(System.getProperty(SERVER_PROPERTY, SERVER_URL) + url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // With a null stream the reader throws, the catch keeps json as "", and parsing ""
            // fails, giving null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
        } catch (Exception e) {
        }
        // try parse the string to a JSON object
        try {
            // A reply that is a JSON array rather than an object also ends as null.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
        }
        return jObj;
    }

    /**
     * Like getJSONFromUrl; a list value is sent as one "key[]" pair per element.
     */
    public static JSONObject getJSONFromUrlForSearch(String url, Map<String, Object> params) {
        // E.g. {ids=[1, 2], q=x} gives ids[]=1, ids[]=2, q=x, in the map's iteration order.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof List) {
                for (Object value : (List<?>) param.getValue()) {
                    pairs.add(new BasicNameValuePair(param.getKey() + "[]", String.valueOf(value)));
                }
            } else {
                // String.valueOf sends a null value as the text "null".
                pairs.add(new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue())));
            }
        }
        return getJSONFromUrl(url, pairs);
    }

    /**
     * Plain GET; lines are joined without separators, and any failure while connecting or reading
     * returns "".
     */
    public static String readUrl(String urlString) throws IOException {
        BufferedReader reader = null;
        String content = "";
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            content = buffer.toString();
            reader.close();
        } catch (Exception e) {

        } finally {
            // Closing here can still throw, which is what the throws clause covers.
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }
}
