/*
 * Tests push messages that arrive as the Google Cloud Messaging RECEIVE broadcast, and the list of
 * stored notifications. An Adv push is stored in the dorriZo.Notification table and shown under
 * notification id 5; a repeated notifId is not stored twice, and other types are dropped. Opening
 * the notification starts Notification_Activity, which loads the push's webUrl and removes its
 * stored row, even when the load fails. In the list, a swipe deletes a row and a tap opens its
 * page.
 */
package ixvitia.daba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import services.Notification_Activity;

/** Push messages (services.Receiver, Push_Notification_Service, Notification_Activity) and the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    AppHost host = new AppHost();
    /**
     * app and manager are set again in setUp before every test.
     */
    Application app;
    NotificationManager manager;

    @After
    public void stopServer() {
        host.stop();
    }

    /** The broadcast Google Play services delivers for a push, with the extras the app reads. */
    void push(String type, String notifId, String title) {
        // Content is title plus " offer" and webUrl ends in notifId, so the shown text and the
        // loaded URL can be traced back to one push.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("ixvitia.daba")
                .putExtra("type", type).putExtra("notifId", notifId).putExtra("title", title)
                .putExtra("Content", title + " offer").putExtra("webUrl", "http://www.ixvitia.example/ads/" + notifId)
                .putExtra("ImageUrl", "http://www.ixvitia.example/logos/11.png"));
    }

    /** The title of the push notification shown now, or null. */
    CharSequence shownTitle() {
        // Both tests read id 5, and a later push's title replaces the earlier one there.
        Notification shown = shadowOf(manager).getNotification(5);
        return shown == null ? null : shadowOf(shown).getContentTitle();
    }

    int stored() {
        return new dorriZo.Notification(app).fetchnotification().size();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the declared webView field by reflection so its shadow can report the last URL loaded.
     */
    static WebView webView(Notification_Activity page) throws Exception {
        Field field = Notification_Activity.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(page);
    }

    /**
     * Starts the app as a returning logged-in user and returns the home screen.
     */
    base_navgtion_page home() throws Exception {
        host.withServer().start();
        HotspotTest.loggedInUser(host);
        host.start();
        return host.waitFor(base_navgtion_page.class);
    }

    @Test
    public void pushIsStoredShownOnceAndOpensItsPage() throws Exception {
        home();
        push("Adv", "301", "Cafe Baran");
        host.until(() -> "Cafe Baran".equals(shownTitle()));
        // The repeat with notifId 301 is not stored again, so two rows remain after 302 arrives.
        push("Adv", "301", "Cafe Baran"); // the same message again
        push("Adv", "302", "Sepid Coffee"); // the service handles them in order
        host.until(() -> "Sepid Coffee".equals(shownTitle()));
        assertEquals(2, stored());
        Notification shown = shadowOf(manager).getNotification(5);
        assertEquals("Sepid Coffee offer", shadowOf(shown).getContentText());

        // Sending the content intent acts as a tap on the shown notification.
        shown.contentIntent.send();
        final Notification_Activity page = host.waitFor(Notification_Activity.class);
        final WebView web = webView(page);
        host.until(() -> "http://www.ixvitia.example/ads/302".equals(shadowOf(web).getLastLoadedUrl()));
        // Opening push 302 removed its row, leaving only the Cafe Baran row from 301.
        assertEquals(1, stored());
        assertEquals("Cafe Baran", new dorriZo.Notification(app).fetchnotification().get(0).getCompany_name());
    }

    @Test
    public void otherTypesAreDroppedAndNoServerGivesTheConnectionMessage() throws Exception {
        home();
        // The Info push is neither stored nor shown; only the Adv push counts.
        push("Info", "401", "Golestan Restaurant");
        push("Adv", "402", "Cafe Baran");
        host.until(() -> "Cafe Baran".equals(shownTitle()));
        assertEquals(1, stored());
        assertEquals("Cafe Baran", new dorriZo.Notification(app).fetchnotification().get(0).getCompany_name());

        host.server.stop();
        shadowOf(manager).getNotification(5).contentIntent.send();
        final Notification_Activity page = host.waitFor(Notification_Activity.class);
        host.until(() -> page.getString(R.string.internet_connection_dont_right).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(webView(page)).getLastLoadedUrl());
        // The row is removed even though the page loaded nothing.
        assertEquals(0, stored());
    }

    /**
     * Sends one touch event with meta state 0 straight to the list.
     */
    void touch(ListView list, int action, float x, float y, long downTime, long time) {
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    @Test
    public void listShowsStoredNotificationsSwipeDeletesTapOpens() throws Exception {
        host.withServer().start();
        HotspotTest.loggedInUser(host);
        new dorriZo.Notification(app).Insert_notification("Cafe Baran", "Tea half price", "", "http://www.ixvitia.example/ads/1");
        new dorriZo.Notification(app).Insert_notification("Sepid Coffee", "Free latte", "", "http://www.ixvitia.example/ads/2");
        host.start();
        base_navgtion_page home = host.waitFor(base_navgtion_page.class);
        ((View) HotspotTest.withText(home.getWindow().getDecorView(), home.getString(R.string.notification_list)).getParent()).performClick();
        final NotificationListPage page = host.waitFor(NotificationListPage.class);
        host.step();
        assertTrue(AppHost.describe(page).contains("Tea half price"));
        assertTrue(AppHost.describe(page).contains("Free latte"));

        ListView list = (ListView) page.findViewById(R.id.lstvNotification);
        // y is the vertical middle of the first row.
        float y = list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 10, y, t, t);
        // Four moves, each one fifth of the width further and 20 ms apart, then up at 100 ms: a
        // rightward drag from x 10 to 10 plus 4/5 of the width.
        for (int i = 1; i <= 4; i++) {
            touch(list, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 5f, y, t, t + i * 20);
        }
        touch(list, MotionEvent.ACTION_UP, 10 + 4 * list.getWidth() / 5f, y, t, t + 100);
        host.step();
        assertFalse(AppHost.describe(page).contains("Cafe Baran"));
        assertTrue(AppHost.describe(page).contains("Sepid Coffee"));
        assertEquals(1, stored());

        t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart is a tap on the first row, now Sepid Coffee,
        // whose page gets the ads/2 URL extra.
        touch(list, MotionEvent.ACTION_DOWN, 10, y, t, t);
        touch(list, MotionEvent.ACTION_UP, 10, y, t, t + 50);
        Notification_Activity opened = host.waitFor(Notification_Activity.class);
        assertEquals("http://www.ixvitia.example/ads/2", opened.getIntent().getStringExtra("URL"));
    }
}
