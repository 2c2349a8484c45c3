/*
 * Looks up a typeface by name in a static map shared by all callers, reading it under the map's
 * lock, and returns null when the name is absent.
 */
package ixvitia.daba.materialdatetimepicker.date;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceHelperEn {
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<String, Typeface>();

    public static Typeface get(Context c, String name) {
        synchronized (cache) {
            return cache.get(name);
        }
    }
}
