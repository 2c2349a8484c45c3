/*
 * Shows the message in a long-duration design-library Snackbar attached to the given
 * CoordinatorLayout.
 */
package ixvitia.daba.customUi;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;

// Shows a message at the bottom of the given layout.
public class Snackbar {

    public void snackerBar(Context context, String message, CoordinatorLayout coordinatorLayout) {
        android.support.design.widget.Snackbar.make(coordinatorLayout, message,
                android.support.design.widget.Snackbar.LENGTH_LONG).show();
    }
}
