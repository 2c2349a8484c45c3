/*
 * Process-wide setup: registers ActivityLifeCycle once for all activities and holds one static
 * lock object shared across threads.
 */
package ixvitia.daba;

import android.app.Application;

public class IxviTiaApplication extends Application {
    // LogIn waits on this lock until Getting_List_Companyname has stored the company list.
    public static Object CheckDatabase = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifeCycle());
    }
}
