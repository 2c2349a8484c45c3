/*
 * Robolectric tests for the three pages reached from a company's info tab: the price list, the
 * contact form and the about page. company waits for the home screen, opens the company from its
 * list and returns the info tab; each test then clicks a button and waits for the new activity.
 * Server trouble is simulated by stopping the host's server or by pointing the ixvitia.server
 * system property at a socket that never answers, so the error and loading paths are reached after
 * the normal ones.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** The company page's price list, contact and about pages. */
@RunWith(RobolectricTestRunner.class)
public class CompanySubpagesTest {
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
     * The home screen must be on top or about to be, so callers log in or go back first.
     */
    Info_Company_Page company(String compId) throws Exception {
        Main_Tab_Page page = Browse.openCompany(host, host.waitFor(base_navgtion_page.class), compId);
        return CompanyPageTest.infoTab(page);
    }

    @Test
    public void priceListShowsTheMenuOrSaysItIsEmptyOrUnreachable() throws Exception {
        host.withServer();
        // Company 16 is added before login so the synced list includes it; the server has no menu
        // for it.
        host.server.addCompany(new JSONObject("{comp_id:'16', cat_id:'2', name:'New Place', name_persian:'New Place', "
                + "url:'', rate:3, locations:[{location_lat:35.71, location_long:51.42, nasname:'10.5.16.1'}]}"));
        Browse.registerOnServer();
        Browse.login(host);
        company("11").priceListButton.performClick();
        MenuPage menu = host.waitFor(MenuPage.class);
        final ListView items = menu.findViewById(R.id.lst_menu);
        host.until(() -> items.getAdapter() != null && items.getChildCount() > 0);
        // Company 11's menu has three items.
        assertEquals(3, items.getAdapter().getCount());
        host.untilShown(menu, "Espresso");
        assertTrue(AppHost.describe(menu).contains("45000, Double shot"));
        final ImageView image = items.getChildAt(0).findViewById(R.id.imgvfood);
        // Item images load after the list itself, so the first row's image is polled.
        host.until(() -> image.getDrawable() instanceof BitmapDrawable); // /menu/11_1.png
        host.back();
        // The first back leaves the menu, the second the company page, returning to the home list.
        host.back();

        company("16").priceListButton.performClick();
        host.untilShown(host.waitFor(MenuPage.class), "No menu for this company");
        host.back();
        Info_Company_Page info = CompanyPageTest.infoTab(host.waitFor(Main_Tab_Page.class));
        // Port 0 binds any free port; nothing accepts or answers on it, so the menu stays loading
        // until it is left, and leaving must dismiss the progress dialog.
        try (ServerSocket slow = new ServerSocket(0)) { // a server slow to answer: left while loading
            System.setProperty("ixvitia.server", "http://127.0.0.1:" + slow.getLocalPort() + "/");
            info.priceListButton.performClick();
            MenuPage loading = host.waitFor(MenuPage.class);
            host.back();
            host.waitFor(Main_Tab_Page.class);
            assertFalse(loading.progressDialog.isShowing());
        }
        // With the server stopped the request fails, and the menu page reports the connection
        // error.
        host.server.stop();
        info.priceListButton.performClick();
        host.untilShown(host.waitFor(MenuPage.class), "Internet connection problem");
    }

    @Test
    public void contactRefusesEmptyFieldsAndReportsTheServersAnswer() throws Exception {
        Browse.home(host);
        company("12").pollButton.performClick();
        CompanyContactsUs contact = host.waitFor(CompanyContactsUs.class);
        EditText title = contact.findViewById(R.id.etxttitle);
        EditText message = contact.findViewById(R.id.etxtMessage);
        contact.findViewById(R.id.sendBtn).performClick();
        // An empty title is refused with an error on the field, and nothing is sent.
        assertEquals("This field is required", title.getError().toString());
        assertEquals("", title.getText().toString());
        title.setText("Wi-Fi");
        contact.findViewById(R.id.sendBtn).performClick();
        contact.findViewById(R.id.sendBtn).performClick(); // a second tap is refused too
        // With a title but no message, the message check refuses the send.
        assertEquals("This field is required", message.getError().toString());
        assertEquals("", message.getText().toString());
        // Gives any request that slipped through time to be answered before checking that no
        // success message appeared.
        host.runFor(300);
        assertFalse(AppHost.describe(contact).contains("Message sent"));

        message.setText("The Wi-Fi was fast, thanks");
        contact.findViewById(R.id.sendBtn).performClick();
        host.untilShown(contact, "Message sent");
        // After a successful send both fields are cleared.
        assertEquals("", title.getText().toString());
        assertEquals("", message.getText().toString());

        title.setText("   "); // passes the app's check; the server refuses a blank title
        message.setText("Hello");
        contact.findViewById(R.id.sendBtn).performClick();
        host.untilShown(contact, "Message not sent");
        // After the server refuses, the message is kept for another try.
        assertEquals("Hello", message.getText().toString());
    }

    @Test
    public void aboutPageLoadsTheServersUrlOrSaysItFailed() throws Exception {
        Browse.home(host);
        Info_Company_Page info = company("11");
        info.aboutUsButton.performClick();
        final CompanyAboutUs about = host.waitFor(CompanyAboutUs.class);
        final WebView web = about.findViewById(R.id.aboutUs_webView);
        host.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The URL is built from the server's base, the company id and the locale.
        assertEquals(host.server.baseUrl() + "about/11?locale=en", shadowOf(web).getLastLoadedUrl());
        host.back();

        host.waitFor(Main_Tab_Page.class);
        // With the server stopped the about page must say so and load no URL.
        host.server.stop();
        info.aboutUsButton.performClick();
        CompanyAboutUs failed = host.waitFor(CompanyAboutUs.class);
        host.untilShown(failed, "Internet connection problem");
        assertEquals(null, shadowOf((WebView) failed.findViewById(R.id.aboutUs_webView)).getLastLoadedUrl());

        Intent fixed = new Intent(failed, CompanyAboutUs.class).putExtra("isIxvitia", "1").putExtra("compId", "11");
        // With isIxvitia set, the page shows built-in text even though the server is still
        // stopped.
        assertTrue(AppHost.describe(host.open(fixed)).contains("IxviTia is a free Wi-Fi network"));
    }
}
