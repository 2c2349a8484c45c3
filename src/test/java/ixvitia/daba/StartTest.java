/*
 * A fresh start with the test server lands on LogIn with Next enabled and syncs the company list.
 * The test waits until company 11's image exists under the Path stored in the NetworkInfo
 * preferences, then expects four companies from Company_Info.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dorriZo.Company_Info;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppHost host = new AppHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void freshStartSyncsCompaniesAndOpensLogin() throws Exception {
        host.withServer().start();
        final LogIn login = host.waitFor(LogIn.class);
        assertTrue(login.findViewById(R.id.Next).isEnabled());
        final String path = login.getSharedPreferences("NetworkInfo", 0).getString("Path", "");
        host.until(() -> new File(path, "11.png").exists());
        assertEquals(4, new Company_Info(login).get_company_info("").size());
    }
}
