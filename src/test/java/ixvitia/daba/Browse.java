/*
 * Shared steps for the browsing tests: they drive an AppHost through server set-up, login and
 * navigation from the home list to a company's tabs, and prepare the shadowed location service.
 * reset must run before each test because several app classes keep static fields and observer
 * registrations across tests in the same sandbox. home chains withServer, the register exchange
 * and login in that order, so the server exists before the post and the user is known before the
 * login screen submits. The navigation helpers each wait on the host and return the activity or
 * fragment they reach, so callers can chain them.
 */
package ixvitia.daba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps the browsing tests share. A user registered on the server (set up through the server's
 * own register exchange) logs in on this device through LogIn, which takes them to the home screen.
 */
class Browse {
    /**
     * The register exchange and the server lookups in the tests key on this value; login types the
     * same number without its first three characters, so the two must stay in step.
     */
    static final String PHONE = "+989121234567";

    /** Clears the app's static state that outlives a test in the same sandbox. */
    static void reset() {
        // googleMap is also the signal mapTab waits on, so a map left from an earlier test would
        // let that wait pass at once.
        Company_Map_Details.googleMap = null;
        Company_Map_Details.FavData = "no";
        // -1 is the unset value that the refused-rating test expects to find unchanged.
        Info_Company_Page._rate = -1;
        base_navgtion_page.currentCompanyId = "";
        // Without this, observers registered by activities of an earlier test would still be
        // notified.
        ObserverObj.getInstance().deleteObservers();
        slider_observer.getInstance().deleteObservers();
    }

    /** Server-side set-up before the app starts: an exchange of the app's server. */
    static void post(String endpoint, String... pairs) {
        // pairs alternate key and value, so ("action", "register") gives one pair; an odd count
        // makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // The returned JSON is ignored; the call is made only for its effect on the server.
        JSONParser.getJSONFromUrl(endpoint, params);
    }

    /**
     * Callers run host.withServer() first, so the exchange reaches the test server.
     */
    static void registerOnServer() {
        post("user_register", "action", "register", "phone_number", PHONE, "firstname", "Ali",
                "lastname", "Rezaei", "email", "ali@example.com");
    }

    /** Starts the app and logs the registered user in; returns the home screen. */
    static base_navgtion_page login(AppHost host) throws Exception {
        host.start();
        LogIn login = host.waitFor(LogIn.class);
        ((EditText) login.findViewById(R.id.PhoneNumber)).setText("9121234567");
        // Next submits the number, and waitFor blocks until the home screen is the top activity.
        login.findViewById(R.id.Next).performClick();
        return host.waitFor(base_navgtion_page.class);
    }

    /**
     * The order matters: no server means the post fails, and an unregistered number would not
     * reach the home screen.
     */
    static base_navgtion_page home(AppHost host) throws Exception {
        host.withServer();
        registerOnServer();
        return login(host);
    }

    /** A tap on a list row. */
    static void tapRow(ListView list, int position) {
        // A row view is built through the adapter, so the item-click listener gets a real view,
        // position and id, as it would from a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** The map stand-in's rows: one per marker (a tap is an info-window tap), then the routes. */
    static ViewGroup mapRows(SupportMapFragment map) {
        // Both casts assume the fragment's root and its first child are ViewGroups;
        // CompanyPageTest counts this group's children to check the number of markers.
        return (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
    }

    static Main_Tab_Page openRow(AppHost host, base_navgtion_page home, int position) throws Exception {
        tapRow((ListView) home.findViewById(R.id.CompanyList), position);
        return host.waitFor(Main_Tab_Page.class);
    }

    /** Taps the home list's row of that company. */
    static Main_Tab_Page openCompany(AppHost host, base_navgtion_page home, String compId) throws Exception {
        ListView list = home.findViewById(R.id.CompanyList);
        int row = 0;
        // The loop has no bound: it stops only on a matching company id, so the id must be in the
        // home list.
        while (!((SetGetForIxvitia) list.getAdapter().getItem(row)).getCompanyId().equals(compId)) {
            row++;
        }
        return openRow(host, home, row);
    }

    /** Selects the map tab, as a swipe or tab tap does; the page recreates itself on it. */
    static Company_Map_Details mapTab(AppHost host, Main_Tab_Page page) throws Exception {
        // Index 1 is the map tab.
        page.viewPager.setCurrentItem(1);
        // The page recreates itself, so the wait needs both a ready map and a new activity on top;
        // the old page's fragments are stale afterwards, which is why the fragment is read from
        // host.top() rather than from page.
        host.until(() -> Company_Map_Details.googleMap != null && host.top() != page);
        // Runs the host a little longer so the recreated page has set up its map tab before it is
        // read.
        host.runFor(300);
        return (Company_Map_Details) ((Main_Tab_Page) host.top()).tabAdapter.getFragment(1);
    }

    /** Location permission granted; GPS on with a fix near Enghelab square, or off. */
    static LocationManager location(boolean fix) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so the app's runtime permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (fix) {
            giveFix(manager);
        }
        // With fix false no location is set and GPS is off; with true the provider is switched on
        // after a last-known location exists.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, fix);
        return manager;
    }

    static void giveFix(LocationManager manager) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.70);
        here.setLongitude(51.40);
        // The fix is served only as the GPS provider's last-known location; CompanyPageTest
        // expects distances of 6.4 km and 0.8 km from it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Walks down by child index: child(root, 0, 2) is the third child of root's first child; every
     * step but the last must be a ViewGroup, or the cast throws.
     */
    static View child(View parent, int... path) {
        for (int i : path) {
            parent = ((ViewGroup) parent).getChildAt(i);
        }
        return parent;
    }
}
