/*
 * Robolectric tests that drive the app through AppHost against its test server to check a
 * company's info tab and the map tab's links, favourite, website page and routes. Each test starts
 * with Browse.reset, since the app keeps static map, rating and observer state between tests, and
 * @After stops the host and its server. Most tests reach the page through Browse.home and
 * openCompany, then poll with host.until because loading, server answers and route drawing finish
 * in the background. The route tests set up the shadowed LocationManager through Browse.location
 * before a route is asked for.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import dorriZo.Company_Info;

/** The company page and the route on its map tab. */
@RunWith(RobolectricTestRunner.class)
public class CompanyPageTest {
    /**
     * JUnit builds a fresh instance for each test, so each test has its own host, server and
     * activity stack.
     */
    AppHost host = new AppHost();

    @Before
    public void reset() {
        Browse.reset();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * Index 0 of the tab adapter is the info tab; the cast fails if the tab order changes.
     */
    static Info_Company_Page infoTab(Main_Tab_Page page) {
        return (Info_Company_Page) page.tabAdapter.getFragment(0);
    }

    @Test
    public void companyPageShowsTheCompanyAndKeepsRatingAndFavourite() throws Exception {
        base_navgtion_page home = Browse.home(host);
        final Main_Tab_Page page = Browse.openCompany(host, home, "11");
        final Info_Company_Page info = infoTab(page);
        // The registration check, the slider and the popup's web view all load in the background,
        // so the test waits for all three.
        host.until(() -> info.registered && info.sliderViews != null && page.popupWindow.isShowing());
        // The popup loads the company's form, keyed by its id.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("/form?compid=11"));
        assertEquals(3, info.sliderViews.size()); // Front, Hall, Terrace
        assertEquals("Cafe Baran", info.companyNameView.getText().toString());
        assertEquals("Cafe", info.categoryText.getText().toString());
        assertEquals("Rate: 4", info.ratingTextView.getText().toString());
        assertTrue(info.logoFile.exists());
        assertTrue(((BitmapDrawable) info.logoView.getDrawable()).getBitmap() != null);
        // Setting the bar updates the static _rate at once; the server gets the rate later and is
        // only checked after the page is left.
        info.ratingBar.setRating(3);
        assertEquals(3, Info_Company_Page._rate);

        Company_Map_Details map = Browse.mapTab(host, page);
        // Company 11 has two locations on the server, so the map has two rows.
        assertEquals(2, Browse.mapRows(map.mapFragment).getChildCount()); // its two addresses
        map.instagramButton.performClick();
        // getNextStartedActivity consumes the intent, so the check after the second link sees only
        // that link's intent.
        assertEquals("https://instagram.com/cafebaran", shadowOf(host.top()).getNextStartedActivity().getDataString());
        map.telegramButton.performClick();
        assertEquals("https://t.me/cafebaran", shadowOf(host.top()).getNextStartedActivity().getDataString());
        // The favourite tap is checked later, on the server and in the local database, once the
        // page has been left.
        map.favLayout.performClick();
        map.websiteLayout.performClick();
        CompanyQuestionsPage website = host.waitFor(CompanyQuestionsPage.class);
        assertEquals("http://www.cafebaran.example/",
                shadowOf((WebView) website.findViewById(R.id.webvQuestion)).getLastLoadedUrl());
        // Recreating the top activity, as a rotation does, must keep the loaded URL.
        host.stack.get(host.stack.size() - 1).recreate(); // turned
        assertEquals("http://www.cafebaran.example/",
                shadowOf((WebView) host.top().findViewById(R.id.webvQuestion)).getLastLoadedUrl());
        host.back();
        // Switching to tab 0 and stepping the host first means the next back leaves the page and
        // returns to the very same home instance.
        host.waitFor(Main_Tab_Page.class).viewPager.setCurrentItem(0);
        host.step();
        host.back(); // leaves the page, back to the list it came from
        assertTrue(host.waitFor(base_navgtion_page.class) == home);

        // Favourite and rate reach the server in the background, so both are polled rather than
        // read once.
        host.until(() -> host.server.favourites(Browse.PHONE).contains("11"));
        host.until(() -> Integer.valueOf(3).equals(host.server.rate(Browse.PHONE, "11")));
        // The local favourites, read through Company_Info, hold company 11 first.
        assertEquals("11", new Company_Info(home).get_company_fav().get(0).getCompanyId());

        // then another company is opened (not from the list) and left untouched
        final Activity other = host.open(new Intent(home, Main_Tab_Page.class).putExtra("compId", "12"));
        // With nothing tapped on company 12's page, leaving it must add no favourite and send no
        // rate; runFor gives any stray request time to arrive before the server is checked.
        host.until(() -> AppHost.describe(other).contains("Golestan Restaurant"));
        host.back();
        assertEquals(1, new Company_Info(home).get_company_fav().size());
        host.runFor(1000);
        assertFalse(host.server.favourites(Browse.PHONE).contains("12"));
        assertEquals(null, host.server.rate(Browse.PHONE, "12"));
    }

    @Test
    public void hiddenPublicRateAndNoExtraFieldsPopupOnceFilled() throws Exception {
        base_navgtion_page home = Browse.home(host);
        // Company 13's public rate is hidden, so the rating text stays empty.
        final Main_Tab_Page page = Browse.openCompany(host, home, "13"); // public_rate "no", a form
        final Info_Company_Page info = infoTab(page);
        host.until(() -> info.sliderViews != null && page.mapDetails != null);
        assertEquals("", info.ratingTextView.getText().toString());
        // The form is marked filled only after the page's first check, so the popup must close
        // once the app asks again.
        host.server.setFormFilled("13", Browse.PHONE);
        page.webViewClose.performClick(); // asks the server again
        host.runFor(1500);
        assertFalse(page.popupWindow.isShowing());
    }

    @Test
    public void anUnregisteredUserCannotRateAndAMissingLogoComesFromTheServer() throws Exception {
        // Started without logging in, so the server does not know this device's user.
        host.withServer().start();
        LogIn login = host.waitFor(LogIn.class);
        // The folder the app keeps logos in, read from the same preferences it writes.
        final String path = login.getSharedPreferences("NetworkInfo", 0).getString("Path", "");
        // Company 14's logo appearing is taken as the sign the sync finished; 11's logo is then
        // deleted, so the page must fetch it from the server.
        host.until(() -> new File(path, "14.png").exists()); // the list and logos have synced
        assertTrue(new File(path, "11.png").delete());
        Intent company = new Intent(login, Main_Tab_Page.class).putExtra("compId", "11");
        final Main_Tab_Page page = (Main_Tab_Page) host.open(company); // e.g. from a notification
        final Info_Company_Page info = infoTab(page);
        host.until(() -> info.sliderViews != null);
        host.runFor(500); // the registration check answers "no"
        // The change triggers the registration check, which shows a message, sets the bar to 0 and
        // leaves _rate at -1.
        info.ratingBar.setRating(2); // the bar starts at the company's rate, 4
        host.untilShown(page, "Only registered users can rate");
        assertEquals(0, info.ratingBar.getRating(), 0);
        assertEquals(-1, Info_Company_Page._rate);
        host.until(() -> info.logoView.getDrawable() instanceof BitmapDrawable); // from /logos/11.png
    }

    @Test
    public void routeToOneAddressOrAPickedOneIsDrawnWithItsDistance() throws Exception {
        base_navgtion_page home = Browse.home(host);
        // The fix is given before the page opens, so the route can start from it.
        Browse.location(true);
        Company_Map_Details map = Browse.mapTab(host, Browse.openCompany(host, home, "12"));
        // Company 12 has one address, so the tap draws the route at once as a single polyline.
        map.directToLayout.performClick();
        host.until(() -> Company_Map_Details.googleMap.getPolylines().size() == 1);
        assertEquals("6.4 km", map.mapDistance.getText().toString());
        host.back();

        // After back the home list is on top again; a fresh waitFor gets it, and company 11's map
        // tab is opened from there.
        map = Browse.mapTab(host, Browse.openCompany(host, host.waitFor(base_navgtion_page.class), "11"));
        map.directToLayout.performClick();
        // Company 11 has two addresses, so the tap shows a dialog listing them instead of drawing
        // a route.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ListView addresses = find(sheet.getWindow().getDecorView());
        assertEquals(2, addresses.getAdapter().getCount());
        // The picked address is nearer the fix, giving 0.8 km against 6.4 km for company 12.
        Browse.tapRow(addresses, 1); // Enghelab Sq
        host.until(() -> Company_Map_Details.googleMap.getPolylines().size() == 1);
        assertEquals("0.8 km", map.mapDistance.getText().toString());
    }

    @Test
    public void withoutAFixGpsDialogAsksAndTheRouteFollowsTheLocation() throws Exception {
        base_navgtion_page home = Browse.home(host);
        // GPS off and no fix, so the tap can only prompt.
        LocationManager manager = Browse.location(false);
        Company_Map_Details map = Browse.mapTab(host, Browse.openCompany(host, home, "12"));
        map.directToLayout.performClick();
        host.untilShown(host.top(), "Please turn on location");
        // No route is drawn while the location is missing.
        assertEquals(Collections.emptyList(), Company_Map_Details.googleMap.getPolylines());
        Browse.giveFix(manager);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // the user switches it on
        // After the fix and the provider turning on, the route appears without another tap.
        host.until(() -> Company_Map_Details.googleMap.getPolylines().size() == 1);
        assertEquals("6.4 km", map.mapDistance.getText().toString());
    }

    /**
     * Depth-first search that returns the first ListView in child order, view itself included, or
     * null if there is none.
     */
    static ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop condition also guards the cast, so a leaf that is not a ViewGroup falls through
        // to null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
