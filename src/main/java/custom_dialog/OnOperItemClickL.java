/*
 * Callback type for a click on one item in a dialog operation list.
 */
package custom_dialog;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
