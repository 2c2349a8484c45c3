/*
 * Shows a toast with the message from any context; the boolean picks the platform's long or short
 * duration.
 */
package ixvitia.daba.customUi;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    // longDuration picks Toast.LENGTH_LONG, otherwise LENGTH_SHORT.
    public static void show(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
