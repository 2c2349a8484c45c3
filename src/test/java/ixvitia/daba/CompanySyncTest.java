/*
 * Checks the company sync on app start against the host's test server: the first start downloads
 * the whole list and every logo the server has, and a later start applies added, deleted and
 * renamed companies. companies reads the local store back through Company_Info and formats each
 * company as id, English name and a place count when it has more than one, so a whole list can be
 * compared as one string.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dorriZo.Company_Info;

/** The services Getting_List_Companyname and Getting_Image_list. */
@RunWith(RobolectricTestRunner.class)
public class CompanySyncTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    static List<String> companies(LogIn login) {
        List<String> names = new ArrayList<>();
        for (SetGetForIxvitia company : new Company_Info(login).get_company_info("")) {
            names.add(company.getCompanyId() + " " + company.getCompanyName_en()
                    + (company.getLocations().size() > 1 ? " (" + company.getLocations().size() + " places)" : ""));
        }
        return names;
    }

    @Test
    public void fullThenIncrementalSync() throws Exception {
        host.withServer().start();
        final LogIn login = host.waitFor(LogIn.class);
        final String path = login.getSharedPreferences("NetworkInfo", 0).getString("Path", "");
        host.until(() -> new File(path, "11.png").exists() && new File(path, "12.png").exists()
                && new File(path, "14.png").exists());
        // A company without a logo on the server gets no file at all.
        assertFalse(new File(path, "13.png").exists()); // the server has no logo for 13
        assertEquals("[11 Cafe Baran (2 places), 12 Golestan Restaurant, 13 Ketab Book House, 14 Sepid Coffee]",
                companies(login).toString());

        host.server.addCompany(new JSONObject("{'comp_id':'15','cat_id':'1','name':'Nane Cafe','name_persian':'x',"
                + "'url':'','rate':3,'locations':[{'location_lat':35.71,'location_long':51.42,"
                + "'nasname':'10.5.15.1','address':'Azadi St','phone':'021'}]}"));
        host.server.deleteCompany("14");
        host.server.renameCompany("12", "Golestan Grill", "y");
        // A second start on the same host runs the sync again, which must pick up only the
        // changes.
        host.start(); // the next start syncs the changes
        host.until(() -> companies(login).toString()
                .equals("[11 Cafe Baran (2 places), 12 Golestan Grill, 13 Ketab Book House, 15 Nane Cafe]"));
        // The deleted company's logo file is removed as well, perhaps after the list changes, so
        // it is polled on its own.
        host.until(() -> !new File(path, "14.png").exists());
    }
}
