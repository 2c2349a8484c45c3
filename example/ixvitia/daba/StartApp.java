/*
 * A smoke run rather than a check: the single test prints what the app shows and asserts nothing,
 * so it fails only when a step throws, and the printed lines are its whole result.
 */
package ixvitia.daba;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a new user would: the replacement server runs, the app is pointed at it and
 * launched at SplashScreenActivity under Robolectric, and each screen that opens is printed
 * (its activity and visible texts). Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        final AppHost host = new AppHost().withServer();
        System.out.println("replacement server at " + host.server.baseUrl());
        host.onScreen = new Runnable() {
            public void run() {
                System.out.println("screen: " + AppHost.describe(host.top()));
            }
        };
        host.start();
        host.runFor(8000);
        System.out.println("now on: " + AppHost.describe(host.top()));
        // Reached only if nothing above threw; there is no finally, so a failure ends the test
        // before stop().
        host.stop();
    }
}
