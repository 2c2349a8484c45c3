/*
 * Supplies one row per NotificationItem to a list view, showing the company name, a description
 * and an image loaded into a round view. The row count is the size of the list given at
 * construction. Each getView call rebinds a recycled or newly inflated row from the item at that
 * index.
 */
package ixvitia.daba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dorriZo.NotificationItem;

import java.util.ArrayList;

import ixvitia.daba.customUi.CircleImageView;
import ixvitia.daba.customUi.ImageLoader;

public class notificationAdaptor extends BaseAdapter {
    public ImageLoader imageLoader;
    String tag = "notificationAdaptor";
    Context context;
    ArrayList<NotificationItem> items;
    LayoutInflater inflater;

    /**
     * The list is stored as given, not copied, so later changes to it show after the list is
     * redrawn. One ImageLoader is created per adapter and shared by all rows.
     */
    public notificationAdaptor(Context context, ArrayList<NotificationItem> items) {
        this.items = items;
        this.context = context;
        imageLoader = new ImageLoader(context);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a row only when there is no recycled view. The lookups and assignments below run
     * every time, because a recycled row still shows the previous item's data.
     */
    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.notifacation_detail, viewGroup, false);
        }
            TextView txtvCompany = (TextView) view.findViewById(R.id.txtvCompanyName);
            TextView txtvDesc = (TextView) view.findViewById(R.id.txtvDesc);
            CircleImageView imgv = (CircleImageView) view.findViewById(R.id.imgvCompany);
            txtvCompany.setText(items.get(index).getCompany_name());
            txtvDesc.setText(items.get(index).getCompany_desc());
            // The image is requested each time a row is bound, so a recycled row gets the image
            // for its new item.
            imageLoader.DisplayImage(items.get(index).getUrlImage(), imgv);
        return view;
    }
}
