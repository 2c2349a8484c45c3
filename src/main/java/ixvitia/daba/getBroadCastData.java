/*
 * Declares one method, reciverLatLon, that returns a BroadcastReceiver.
 */
package ixvitia.daba;

import android.content.BroadcastReceiver;

interface getBroadCastData {
    BroadcastReceiver reciverLatLon();
}
