/*
 * Turns a menu JSON response into a list of menu items and shows them in a list view, one row per
 * item with name, description, price and an image that ImageLoader loads from the item's url. The
 * constructor parses the JSON once into menuItems, and getCount and getView then both read that
 * same list.
 */
package ixvitia.daba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ixvitia.daba.customUi.CircleImageView;
import ixvitia.daba.customUi.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPageAdaptor extends BaseAdapter {

	Context context;

	ArrayList<menuCompanyItem> menuItems ;
	public ImageLoader imageLoader;

	public MenuPageAdaptor(Context context, JSONObject menuJson) {
		this.context = context;
		try {
			 menuItems = getMenuJson(menuJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 imageLoader = new ImageLoader(context);
	}

	/**
	 * Returns a list only when the object has response.company_menu and every element has name,
	 * price, desc and url. A missing key or an element that is not an object is caught by the
	 * inner catch and the method returns null, so one bad entry drops the whole menu.
	 */
	private ArrayList<menuCompanyItem> getMenuJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			if (jsonObject.has("response")) {
				jsonObject = jsonObject.getJSONObject("response");
				if (jsonObject.has("company_menu")) {
					try {
						JSONArray jsonArray;
							jsonArray = jsonObject.getJSONArray("company_menu");

						menuCompanyItem menuItem;
						ArrayList<menuCompanyItem> menuItemList = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonChildNode;
							jsonChildNode = jsonArray.getJSONObject(i);
							menuItem = new menuCompanyItem();
							menuItem.setNameOfObj(jsonChildNode.getString("name"));
							menuItem.setPrice(jsonChildNode.getString("price"));
							menuItem.setDescription(jsonChildNode.getString("desc"));
							menuItem.setImageName(jsonChildNode.getString("url"));
							menuItemList.add(menuItem);
						}
						return menuItemList;
					} catch (Exception ignored) {
					}
				}
			}
		}
		return null;
	}


	@Override
	public int getCount() {
		// menuItems is null when parsing failed, so the count falls to 0 and getView is never
		// asked for a row.
		if (menuItems != null ) {
			return menuItems.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and the recycled itemView is not reused.
		View rowView = inflater.inflate(R.layout.menu_item, parent, false);
		
		

		TextView txtv_name = (TextView) rowView.findViewById(R.id.txtvName);

        TextView txtv_price = (TextView) rowView.findViewById(R.id.txtvFoodPrice);
		
		TextView txtv_detail = (TextView) rowView.findViewById(R.id.txtvDesc);

		CircleImageView imgv = (CircleImageView) rowView.findViewById(R.id.imgvfood);

		txtv_name.setText(menuItems.get(position).getNameOfObj());
		txtv_detail.setText(menuItems.get(position).getDescription());

		txtv_price.setText(menuItems.get(position).getPrice());
		
		imageLoader.DisplayImage(menuItems.get(position).getImageName(), imgv);

		return rowView;
	}

}
