/*
 * Robolectric tests for company geofences: the home screen registers one fence per company
 * location through GeofencingClient, and a transition sent to the registered PendingIntent makes
 * the app post a notification that opens the company. home starts the app, logs a user in, grants
 * location permission and starts it again, then waits for the Geofence preference to turn false
 * before the tests look at the fences. transition builds the intent Google Play services would
 * send and steps the host, so the transition is handled before any notification is read.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Spinner;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Geofences: registered by the home screen (services.GeoFenceActivity), transitions in services.GeoFenceTransitionService. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    /**
     * The request id of one of company 11's fences: an escaped part, then after the colon the
     * English name, the company id and that location's coordinates.
     */
    static final String BARAN = "\u06a9\u0627\u0641\u0647 \u0628\u0627\u0631\u0627\u0646:Cafe Baran,11,35.7575/51.41";
    AppHost host = new AppHost();
    Application app;
    NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        host.stop();
    }

    base_navgtion_page home() throws Exception {
        host.withServer().start();
        HotspotTest.loggedInUser(host);
        // Granted before the second start, so the home screen can register its fences.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.start();
        final base_navgtion_page home = host.waitFor(base_navgtion_page.class);
        // Read with a default of true, so the wait ends only once the app has stored false.
        host.until(() -> !home.getSharedPreferences("NetworkInfo", 0).getBoolean("Geofence", true));
        return home;
    }

    /** What Google Play services sends on a transition: the registered PendingIntent with the event's extras. */
    void transition(int type, String requestId) throws Exception {
        // send fills the registered intent with these extras, one transition type and one request
        // id, as a real event would.
        GeofencingClient.getRegisteredPendingIntent().send(app, 0, new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, type)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{requestId}));
        // Steps the host so the transition is handled before the test reads notifications.
        host.step();
    }

    @Test
    public void companyGeofencesAreRegisteredAndEnteringOneOpensTheCompany() throws Exception {
        home();
        List<String> ids = new ArrayList<String>();
        for (Geofence fence : GeofencingClient.getRegisteredGeofences()) {
            ids.add(fence.getRequestId());
        }
        // The ids list is the failure message, so a wrong count shows what was registered.
        assertEquals(ids.toString(), 5, ids.size()); // Cafe Baran has two locations
        assertTrue(ids.toString(), ids.contains(BARAN));
        String enghelab = "\u06a9\u0627\u0641\u0647 \u0628\u0627\u0631\u0627\u0646:Cafe Baran,11,35.7009/51.3915";
        assertTrue(ids.toString(), ids.contains(enghelab));

        transition(Geofence.GEOFENCE_TRANSITION_ENTER, BARAN);
        assertEquals("Cafe Baran", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle());
        // The exit clears the company's entered state, so entering its other fence notifies again.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, BARAN);
        manager.cancelAll();
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, enghelab);
        Notification near = shadowOf(manager).getNotification(0);
        assertEquals("Cafe Baran", shadowOf(near).getContentTitle());
        assertEquals(app.getString(R.string.near_company), shadowOf(near).getContentText());
        // Sending the content intent opens the company page with compId 11.
        near.contentIntent.send();
        final Main_Tab_Page page = host.waitFor(Main_Tab_Page.class);
        host.until(() -> AppHost.describe(page).contains("Cafe Baran"));
        assertEquals("11", page.getIntent().getStringExtra("compId"));
    }

    @Test
    public void sameCompanyIsNotRepeatedUntilLeftAndTitleFollowsTheLanguage() throws Exception {
        base_navgtion_page home = home();
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, BARAN);
        assertEquals("Cafe Baran", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle());
        manager.cancelAll();
        // A second enter with no exit in between posts nothing, even after the earlier
        // notification was cancelled.
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, BARAN);
        assertNull(shadowOf(manager).getNotification(0));

        transition(Geofence.GEOFENCE_TRANSITION_EXIT, BARAN);
        ((Spinner) home.findViewById(R.id.spinner1)).setSelection(1); // Persian
        // The language choice is stored in the background, so the preference is polled before the
        // next transition.
        host.until(() -> "fa".equals(app.getSharedPreferences("lan", 0).getString("lanselected", "")));
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, BARAN);
        Notification near = shadowOf(manager).getNotification(0);
        assertEquals("\u06a9\u0627\u0641\u0647 \u0628\u0627\u0631\u0627\u0646", shadowOf(near).getContentTitle());
        // A copied configuration gives the expected text in the chosen locale without changing the
        // test's own resources.
        Configuration persian = new Configuration(app.getResources().getConfiguration());
        persian.setLocale(new Locale("fa"));
        assertEquals(app.createConfigurationContext(persian).getString(R.string.near_company), shadowOf(near).getContentText());
    }
}
