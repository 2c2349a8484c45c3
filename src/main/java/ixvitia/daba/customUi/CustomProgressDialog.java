/*
 * Which constructor runs fixes the mode: holder mode leaves dialog null and dialog mode leaves
 * holder null. show, isShowing and dismiss each check holder first, so the null one is never
 * touched.
 */
package ixvitia.daba.customUi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner. With a holder layout it is shown inside that layout (the splash
 * screen), otherwise in its own untitled, transparent dialog window.
 */
public class CustomProgressDialog {
    private final ProgressBar progressBar;
    private LinearLayout holder;
    private Dialog dialog;

    public CustomProgressDialog(Context context) {
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background leaves only the spinner visible, with no dialog frame around
        // it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(progressBar);
    }

    public CustomProgressDialog(Context context, LinearLayout holder) {
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        this.holder = holder;
    }

    public void show() {
        if (holder != null) {
            // A view can have only one parent, so a second show() without a dismiss() skips the
            // add instead of adding the spinner twice.
            if (progressBar.getParent() == null) {
                // Centres all of the holder's children, not only the spinner.
                holder.setGravity(Gravity.CENTER);
                holder.addView(progressBar);
            }
        } else {
            dialog.show();
        }
    }

    public boolean isShowing() {
        if (holder != null) {
            // In holder mode, showing means the spinner is attached to some parent.
            return progressBar.getParent() != null;
        }
        return dialog.isShowing();
    }

    // Callers dismiss from onPostExecute, sometimes after their activity has finished, so a
    // dialog that is not showing (or whose window is already gone) is left alone.
    public void dismiss() {
        if (holder != null) {
            holder.removeView(progressBar);
        } else if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window went away with its activity
            }
        }
    }

    public void cancel() {
        // Same as dismiss; no cancel listener is involved.
        dismiss();
    }
}
