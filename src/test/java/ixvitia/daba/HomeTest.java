/*
 * Robolectric tests of the home screen (base_navgtion_page) and what it leads to: the company
 * list, the category strip and map markers, the language spinner that replaces the screen with a
 * new instance, the drawer rows, favourites fetched from the server, and the about page's links.
 * Each test builds the app through Browse and AppHost and waits on screen state with host.until or
 * host.untilShown before asserting. Every test is bracketed by Browse.reset before it and
 * host.stop after it.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorriZo.Category;
import dorriZo.Company_Info;

/** Home screen, its drawer, favourites and the about-the-app page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit 4 makes a new instance for every test method, so each test gets its own AppHost and
     * server.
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

    @Test
    public void homeListsCompaniesFiltersByCategoryAndOpensThem() throws Exception {
        final base_navgtion_page home = Browse.home(host);
        final ListView list = home.findViewById(R.id.CompanyList);
        RecyclerView strip = home.findViewById(R.id.recyclerVCategoryList);
        // The counts below are only checked once the strip holds four category rows and googleMap
        // is set.
        host.until(() -> strip.getChildCount() == 4 && home.googleMap != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("4", ((TextView) home.findViewById(R.id.NumberOfCompany)).getText().toString());
        assertEquals(4, new Category(home).fetchCategory().getCount());
        // The map holds 5 markers while the list holds 4 companies, so markers are not one per
        // listed company.
        assertEquals(5, home.googleMap.getMarkers().size());

        // After the Cafe tap the list drops to 2 companies and the map to 3 markers, while
        // companyList keeps all 4.
        strip.getChildAt(1).performClick(); // Cafe
        host.untilShown(home, "Category: Cafe");
        host.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("2", ((TextView) home.findViewById(R.id.NumberOfCompany)).getText().toString());
        assertEquals(4, home.companyList.size()); // the filter keeps the home screen's own list whole
        assertEquals(3, home.googleMap.getMarkers().size());

        // A tap on the map row at index 2 opens company 14, the same Main_Tab_Page that list taps
        // open.
        Browse.mapRows(home.mapFragment).getChildAt(2).performClick(); // Sepid Coffee's marker
        assertEquals("14", host.waitFor(Main_Tab_Page.class).companyId);
        host.back();
        base_navgtion_page again = host.waitFor(base_navgtion_page.class);

        // Row 0 of the list opens company 11, and its page reports fromList as true.
        Main_Tab_Page page = Browse.openRow(host, again, 0);
        assertEquals("11", page.companyId);
        assertTrue(page.fromList);
        host.back();
        // Back returns to the very same instance, so opening a company neither finishes nor
        // recreates the home screen.
        assertTrue(host.waitFor(base_navgtion_page.class) == again);
    }

    @Test
    public void languageSpinnerAndDrawerRows() throws Exception {
        base_navgtion_page home = Browse.home(host);
        ((Spinner) home.findViewById(R.id.spinner1)).setSelection(1); // Persian
        // Choosing a language starts a new home screen, so the test waits until a different
        // base_navgtion_page is on top.
        host.until(() -> host.top() != home && host.top() instanceof base_navgtion_page);
        base_navgtion_page fa = (base_navgtion_page) host.top();
        host.untilShown(fa, "کافه باران");
        // The drawer opens from the right in Persian and, below, from the left in English.
        assertTrue(drawerOpensOn(fa, Gravity.RIGHT));
        ((Spinner) fa.findViewById(R.id.spinner1)).setSelection(2); // English
        host.until(() -> host.top() != fa && host.top() instanceof base_navgtion_page);
        base_navgtion_page en = (base_navgtion_page) host.top();
        host.untilShown(en, "Cafe Baran");
        // Each home screen still on host.stack must match one observer in the ObserverObj
        // singleton, so the replaced screens have dropped theirs.
        assertEquals(host.stack.stream().filter(screen -> screen.get() instanceof base_navgtion_page).count(),
                ObserverObj.getInstance().countObservers()); // the closed home screens are not kept
        assertTrue(drawerOpensOn(en, Gravity.LEFT));

        View menu = Browse.child(en.findViewById(R.id.drawerLis_base_nav), 0);
        // Index i is drawer row i; null marks rows the loop skips, and row 1 is checked after the
        // loop.
        Class<?>[] opens = {null, null, FavCompanyActivity.class, NotificationListPage.class, null,
                ixvitia.daba.settingPage.SettingPage.class, AboutIxvitia.class};
        for (int row = 2; row < opens.length; row++) {
            if (opens[row] != null) {
                Browse.child(menu, row).performClick();
                // asSubclass gives waitFor a Class of an Activity; each opened page is closed with
                // back before the next row is tapped.
                host.waitFor(opens[row].asSubclass(android.app.Activity.class));
                host.back();
                host.waitFor(base_navgtion_page.class);
            }
        }

        // With no company network, row 1 only shows a message; once the server reports network 12
        // and the broadcast arrives, currentCompanyId becomes "12" and the same row opens company
        // 12.
        Browse.child(menu, 1).performClick(); // the current company: none
        host.untilShown(en, "You are not inside a company");
        host.server.setNetwork("12");
        en.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the system's part
        host.until(() -> "12".equals(base_navgtion_page.currentCompanyId));
        Browse.child(menu, 1).performClick();
        assertEquals("12", host.waitFor(Main_Tab_Page.class).companyId);
    }

    /**
     * Taps the drawer indicator, then steps the host ten times with a computeScroll call each time
     * so the slide can finish; returns true only if side is open and the opposite side is closed.
     */
    boolean drawerOpensOn(base_navgtion_page home, int side) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.drawer_indicator).performClick();
        for (int i = 0; i < 10; i++) {
            host.step();
            drawer.computeScroll(); // the drawer slides on draw
        }
        return drawer.isDrawerOpen(side) && !drawer.isDrawerOpen(side == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT);
    }

    @Test
    public void categoriesComeFromTheTableWhenTheServerIsUnreachable() throws Exception {
        base_navgtion_page home = Browse.home(host);
        // Waiting for 4 rows in the local Category table first lets the reopened home fill its
        // strip from that table after the server is stopped.
        host.until(() -> new Category(home).fetchCategory().getCount() == 4);
        host.server.stop();
        ((Spinner) home.findViewById(R.id.spinner1)).setSelection(2); // reopens home
        host.until(() -> host.top() != home && host.top() instanceof base_navgtion_page);
        RecyclerView strip = host.top().findViewById(R.id.recyclerVCategoryList);
        host.until(() -> strip.getChildCount() == 4);
        assertEquals("Restaurant", ((TextView) strip.getChildAt(2).findViewById(R.id.txtvCategoryName)).getText());
        Browse.tapRow((ListView) host.top().findViewById(R.id.CompanyList), 0);
        // With the server down, a company row tap only shows the connection message, and the home
        // screen stays on top.
        host.untilShown(host.top(), "Internet connection problem");
        assertTrue(host.top() instanceof base_navgtion_page); // the company page is not opened
    }

    @Test
    public void withNoCompaniesStoredACategoryTapIsAnnounced() throws Exception {
        // All four companies are deleted and one without locations is added, so nothing is listed
        // after login; the Cafe tap must still show its category message.
        host.withServer();
        for (String id : new String[]{"11", "12", "13", "14"}) {
            host.server.deleteCompany(id);
        }
        host.server.addCompany(new JSONObject("{comp_id:'15', cat_id:'1', name:'Old Shop', "
                + "name_persian:'Old Shop', url:'', rate:1, locations:[]}")); // no place: not listed
        Browse.registerOnServer();
        Browse.location(false); // geofences are registered where allowed: none here
        base_navgtion_page home = Browse.login(host);
        RecyclerView strip = home.findViewById(R.id.recyclerVCategoryList);
        host.until(() -> strip.getChildCount() == 4);
        strip.getChildAt(1).performClick();
        host.untilShown(home, "Category: Cafe");
    }

    @Test
    public void favouritesFromTheServerAreListedAndOpened() throws Exception {
        host.withServer();
        host.server.addCompany(new JSONObject("{comp_id:'15', cat_id:'1', name:'Old Shop', "
                + "name_persian:'Old Shop', url:'', rate:1, locations:[]}")); // nothing to open
        Browse.registerOnServer();
        // Companies 11 and 15 are marked favourite on the server, and companies 12 to 14 get a
        // rate of 5 from this user.
        for (String id : new String[]{"11", "15"}) {
            Browse.post("userinfo", "action", "set_favourite", "phone_number", Browse.PHONE, "compid", id,
                    "favourite", "insert");
        }
        for (String id : new String[]{"12", "13", "14"}) {
            Browse.post("userinfo", "action", "set_rate", "phone_number", Browse.PHONE, "compid", id, "rate", "5");
        }
        base_navgtion_page home = Browse.login(host);
        // The isUpdate flag in the Favorite preferences turns true once the favourites fetch has
        // finished, so the checks below wait for it.
        host.until(() -> home.getSharedPreferences("Favorite", 0).getBoolean("isUpdate", false));
        for (String id : new String[]{"12", "13", "14"}) { // the user's own rates are kept too
            assertEquals(5, new Company_Info(home).get_company_info(id).get(0).getRate());
        }
        // Drawer row 2 under child 0 is the favourites row.
        Browse.child(home.findViewById(R.id.drawerLis_base_nav), 0, 2).performClick();
        FavCompanyActivity favourites = host.waitFor(FavCompanyActivity.class);
        ListView list = favourites.findViewById(R.id.lst_fav_comapny);
        // Two favourites are listed: company 11 and company 15, which has no locations.
        assertEquals(2, list.getAdapter().getCount());
        host.untilShown(favourites, "کافه باران");

        // Row 1 has nothing to open and only shows a message, while row 0 opens company 11.
        Browse.tapRow(list, 1);
        host.untilShown(favourites, "This company no longer exists");
        Browse.tapRow(list, 0);
        assertEquals("11", host.waitFor(Main_Tab_Page.class).companyId);
    }

    @Test
    public void aboutTheAppHasTwoWorkingLinksInEnglishAndPersian() throws Exception {
        base_navgtion_page home = Browse.home(host);
        // English runs first on the starting home screen, then the spinner switches to Persian
        // (index 1) and every check repeats.
        for (String language : new String[]{"en", "fa"}) {
            base_navgtion_page top = (base_navgtion_page) host.top();
            if (language.equals("fa")) {
                ((Spinner) top.findViewById(R.id.spinner1)).setSelection(1);
                host.until(() -> host.top() != top && host.top() instanceof base_navgtion_page);
            }
            host.top().findViewById(R.id.linerAbout).performClick();
            AboutIxvitia about = host.waitFor(AboutIxvitia.class);
            TextView body = about.findViewById(R.id.txt_body);
            Spanned text = (Spanned) body.getText();
            // The Persian phrase must appear in the Persian body and must not appear in the
            // English one.
            assertEquals(language.equals("fa"), text.toString().contains("تماس با ما"));
            URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
            assertEquals(2, links.length);
            assertEquals("www.co.example", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
            assertEquals("info@sample.example", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
            assertTrue(links[0].getURL().startsWith("http://www.co.example"));
            // Clicking the mail span starts an activity, which the shadow captures, with a mailto
            // URI.
            links[1].onClick(body);
            Intent mail = shadowOf(about).getNextStartedActivity();
            assertTrue(mail.getData().toString().startsWith("mailto:info@sample.example"));
            // Without a movement method, TextView links do not respond to taps.
            assertFalse(body.getMovementMethod() == null);
            // Back returns to the home screen, so the next round can cast host.top() to
            // base_navgtion_page.
            host.back();
        }
    }
}
