/*
 * Lists text labels, one row each, with an icon beside each label chosen by mode: a flag for the
 * label's language in mode 1, a wifi icon in mode 2, and the layout's own image otherwise.
 * getFlagImage matches a label against localized language names.
 */
package ixvitia.daba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdaptorSelectLan extends BaseAdapter {
    Context context;
    String[] labels;

    int mode;
    String logTag = "AdaptorSelectLan";

    public AdaptorSelectLan() {
    }

    public AdaptorSelectLan(Context context, String[] labelArray, int mode) {
        this.context = context;
        this.labels = labelArray;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than the label.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on each call, ignoring the passed-in view.
        view = inflater.inflate(R.layout.select_lan_item, null);
        TextView tv = (TextView) view.findViewById(R.id.txtvLan);
        // Mode 1 shows language flags, mode 2 shows a wifi icon
        if (mode == 1) {
            ImageView flagImgv = (ImageView) view.findViewById(R.id.imgvFlag);

            flagImgv.setImageResource(getFlagImage(labels[i], context));
        } else {
            if (mode == 2) {
                ImageView flagImgv = (ImageView) view.findViewById(R.id.imgvFlag);

                flagImgv.setImageResource(R.drawable.wifilog);

            }

        }
        tv.setText(labels[i]);
        return view;
    }

    public int getFlagImage(String text, Context context) {
        // Starts at the Farsi flag, so the Italian, Malaysian and Spanish branches return it as
        // well.
        int flagResId = R.drawable.flag_fa;

        // The comparison ignores case and uses the names from the current locale's resources, so a
        // label must match one of them; for example, the english string resource picks flag_en.
        if (text.equalsIgnoreCase(context.getString(R.string.farsi))) {
            flagResId = R.drawable.flag_fa;

        } else if (text.equalsIgnoreCase(context.getString(R.string.english))) {
            flagResId = R.drawable.flag_en;
        } else if (text.equalsIgnoreCase(context.getString(R.string.france))) {
            flagResId = R.drawable.flag_fr;
        } else if (text.equalsIgnoreCase(context.getString(R.string.deutsch))) {
            flagResId = R.drawable.flag_de;
        } else if (text.equalsIgnoreCase(context.getString(R.string.italian))) {
            // no own flag, keeps the default
        } else if (text.equalsIgnoreCase(context.getString(R.string.malaysia))) {
            // no own flag, keeps the default
        } else if (text.equalsIgnoreCase(context.getString(R.string.alarabie))) {
            flagResId = R.drawable.flag_sa;
        } else if (text.equalsIgnoreCase(context.getString(R.string.espanol))) {
            // no own flag, keeps the default
        } else {
            // An unmatched label returns 0, which is not a drawable id.
            flagResId = 0;
        }
        return flagResId;
    }


}
