// Stand-in for Google Play services (gcm): registration gives a token made on this device, with no network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private static String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    // The same token for every sender id and every call while the process lives.
    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            if (registrationId == null) {
                // This never throws, unlike the library, whose register throws IOException when
                // the network call fails.
                registrationId = "local-" + UUID.randomUUID();
            }
            return registrationId;
        }
    }
}
