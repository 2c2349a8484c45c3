/*
 * Callback contract passing a location array, a context and a map to an implementer.
 */
package ixvitia.daba;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

interface getLatLonLocationRun {
    public void getdataLatLonLocation(double[] userLocation,Context context, GoogleMap googleMap);
}
