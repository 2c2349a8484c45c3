/*
 * Turns a list of set_get_addresslist entries into rows that show only each entry's address text.
 * The adapter keeps the caller's list rather than a copy, so its count follows that list.
 */
package ixvitia.daba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ixvitia.daba.customUi.ImageLoader;

//TODO: Fix View Holder Pattern On This Adapter
public class address_adapter extends BaseAdapter {

    Context context;
    ArrayList<set_get_addresslist> items;
    public ImageLoader imageLoader;

    public address_adapter(Context context, ArrayList<set_get_addresslist> addresses) {

        this.context = context;
        this.items = addresses;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so callers must read
        // the list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new address_list_item row is inflated on every call.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.address_list_item, parent, false);

        TextView addressView=(TextView)convertView.findViewById(R.id.address_view);
        addressView.setText(items.get(position).get_address());

        return convertView;
    }

}
