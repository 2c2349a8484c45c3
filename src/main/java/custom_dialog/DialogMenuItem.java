package custom_dialog;

/**
 * One menu entry: the text shown and the resource id of its image.
 */
public class DialogMenuItem {

    /**
     * display operation name
     */
    public String mOperName;

    /**
     * display image resource id
     */
    public int mResId;

    /**
     * param constructor
     * 
     * @param operName display operation name
     * @param resId display image resource id
     */
    public DialogMenuItem(String operName, int resId) {
        mOperName = operName;
        mResId = resId;
    }
}
