/*
 * Drives the search screen reached from the home screen under Robolectric. openSearch taps the
 * home search image and search types a keyword and presses search. Any sort, type or category
 * buttons are pressed on the page before search is called, since search only fills the keyword.
 * The tests then read searchPageResultActivity's list, count label and map rows. Browse.reset runs
 * before every test and host.stop after it, and tapping a list row or a map row must open
 * Main_Tab_Page with that row's company id.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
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
     * Opens the home screen through Browse.home, taps its search image and returns the
     * SearchPageActivity that host.waitFor yields.
     */
    SearchPageActivity openSearch() throws Exception {
        base_navgtion_page home = Browse.home(host);
        home.findViewById(R.id.searchViewImage).performClick();
        return host.waitFor(SearchPageActivity.class);
    }

    /**
     * Fills only the keyword and presses search, so whatever sort, type and categories were last
     * pressed on the page apply to this search.
     */
    void search(SearchPageActivity page, String keyword) {
        ((EditText) page.findViewById(R.id.etxtkeyword)).setText(keyword);
        page.findViewById(R.id.btnSearchResult).performClick();
    }

    @Test
    public void companySearchListsAndMapsResultsThatOpenTheCompany() throws Exception {
        SearchPageActivity page = openSearch();
        // One company matches, so both the list adapter and the NumberOfCompany label give 1.
        search(page, "cafe"); // companies, most popular, all categories
        searchPageResultActivity result = host.waitFor(searchPageResultActivity.class);
        ListView list = result.findViewById(R.id.CompanyList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", ((TextView) result.findViewById(R.id.NumberOfCompany)).getText().toString());
        // The map is ready later than the list, so the test waits for googleMap and for the map
        // rows. The rows have one child more than there are results: 2 for this one company, 4 for
        // the three products below.
        host.until(() -> result.googleMap != null && Browse.mapRows(result.mapFragment).getChildCount() == 2);

        Browse.tapRow(list, 0);
        assertEquals("11", host.waitFor(Main_Tab_Page.class).companyId);
        host.back();
        host.waitFor(searchPageResultActivity.class);
        // The company's map row is child 1, and it must open the same company, 11, as the list row
        // did.
        Browse.mapRows(result.mapFragment).getChildAt(1).performClick();
        assertEquals("11", host.waitFor(Main_Tab_Page.class).companyId);
    }

    @Test
    public void productByDistanceInChosenCategoriesAndTheEmptyAndNoFixCases() throws Exception {
        SearchPageActivity page = openSearch();
        // Distance sort with no location fix: the search shows the toast and never leaves the
        // search page.
        page.findViewById(R.id.btnDistance).performClick();
        search(page, "");
        host.until(() -> "Turn on location".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(SearchPageActivity.class, host.top().getClass());

        LocationManager manager = Browse.location(true);
        page.findViewById(R.id.btnPopular).performClick();
        // Popular sort with a keyword nothing matches shows the text on the search page instead of
        // opening results.
        search(page, "zzz");
        host.untilShown(page, "No company found");

        GridView categories = page.findViewById(R.id.gridVCategory);
        categories.performItemClick(categories.getChildAt(1), 1, 1); // Cafe
        categories.performItemClick(categories.getChildAt(2), 2, 2); // Restaurant
        page.findViewById(R.id.btnProduct).performClick();
        page.findViewById(R.id.btnDistance).performClick();
        search(page, "tea");
        searchPageResultActivity result = host.waitFor(searchPageResultActivity.class);
        ListView list = result.findViewById(R.id.CompanyList);
        assertEquals(3, list.getAdapter().getCount()); // the teas of 11, 14 and the iced tea of 12
        // Item ids are company ids, so the first row being 11 shows the distance order.
        assertEquals(11, list.getAdapter().getItemId(0)); // nearest first
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size()); // the fix was read, no updates kept
        host.until(() -> result.googleMap != null && Browse.mapRows(result.mapFragment).getChildCount() == 4);
        Browse.tapRow(list, 2);
        // The row at position 2 opens the company whose id that row's adapter item carries.
        assertEquals(String.valueOf(list.getAdapter().getItemId(2)), host.waitFor(Main_Tab_Page.class).companyId);
        host.back();
        host.waitFor(searchPageResultActivity.class);
        host.server.stop(); // no internet: the row says so
        // With the server down, a tapped row shows the message and the result page stays on top.
        Browse.tapRow(list, 0);
        host.untilShown(result, "Internet connection problem");
        assertEquals(result, host.top());
    }
}
