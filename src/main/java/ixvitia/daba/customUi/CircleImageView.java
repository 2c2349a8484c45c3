/*
 * Only the two-argument XML constructor exists, so the view can be inflated from layouts but not
 * created from a Context alone.
 */
package ixvitia.daba.customUi;

import android.content.Context;
import android.util.AttributeSet;

// Round image used in the layouts; all behaviour (setFillColorResource) comes from hdodenhof's view.
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
