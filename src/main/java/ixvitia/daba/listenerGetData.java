/*
 * Callback through which getJsonAsync hands a finished search answer to its caller.
 */
package ixvitia.daba;

import android.content.Context;

import org.json.JSONObject;

public interface listenerGetData {
    public void getData(JSONObject data, Context context);
}
