/*
 * Adapts one of two lists to search result rows: companies with a rating and logo, or menu items
 * with a price, company name and image. isMenuMode, fixed by the constructor used, decides which
 * list getCount, getItemId and getView read. Names follow the language saved in the "lan"
 * preferences, and images load through the shared ImageLoader.
 */
package ixvitia.daba;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class AdapterSearchResult extends BaseAdapter {
    Context context;
    ArrayList<SetGetForIxvitia> netbands;
    ArrayList<menuCompanyItem> menuItems;
    ImageLoader imageLoader;
    Boolean isMenuMode = false;
    String logoPrefix;
    SharedPreferences preferences;
    String prefsName = "lan";
    String selectedLanKey = "lanselected";
    String language;
    String logTag = "base_navgtion_page";

    /**
     * Reads the saved language, defaulting to "en", and the logo URL prefix.
     */
    public AdapterSearchResult(Context context) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        logoPrefix = context.getString(R.string.COMPANY_LOG);
        language = preferences.getString(selectedLanKey, "en");
        imageLoader = ImageLoader.getInstance();

    }

    public AdapterSearchResult(Context context, ArrayList<SetGetForIxvitia> arrayList) {
        // Loads the language and logo prefix first; this and the menu constructor set this.context,
        // which getView needs.
        this(context);
        this.context = context;
        logoPrefix = context.getString(R.string.COMPANY_LOG);
        this.netbands = arrayList;
        imageLoader = ImageLoader.getInstance();

    }

    public AdapterSearchResult(Context context, ArrayList<menuCompanyItem> menuItems, int layoutId, boolean isMenuMode) {
        this(context);
        this.context = context;
        logoPrefix = context.getString(R.string.COMPANY_LOG);
        this.menuItems = menuItems;
        this.isMenuMode = isMenuMode;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {

        // Only the list for the current mode is consulted; the other one stays null.
        return isMenuMode ? menuItems.size() : netbands.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole list for the current mode, not the element at i.
        return isMenuMode ? menuItems : netbands;
    }

    @Override
    public long getItemId(int i) {

        // Ids are company ids parsed as long, so a non-numeric id throws NumberFormatException.
        return isMenuMode ? Long.parseLong(menuItems.get(i).getCompID()) : Long.parseLong(netbands.get(i).getCompanyId());
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each time; convertView is not reused.
        View view = inflater.inflate(R.layout.search_result_items, null);
        TextView txtvComapnyName = (TextView) view.findViewById(R.id.txtvCompanyName);
        TextView txtvMenuName = (TextView) view.findViewById(R.id.txtvMenuName);
        TextView TxtvRate = (TextView) view.findViewById(R.id.TxtvRate);
        TextView txtvPrice = (TextView) view.findViewById(R.id.txtvPrice);
        ImageView imgv = (ImageView) view.findViewById(R.id.Imgv);
        if (isMenuMode) {
            // Menu rows hide the rating and load the item's image name as given, without the logo
            // prefix.
            txtvMenuName.setText(menuItems.get(i).getNameOfObj());
            txtvPrice.setText(menuItems.get(i).getPrice());
            TxtvRate.setVisibility(View.INVISIBLE);
            txtvComapnyName.setText(menuItems.get(i).getCompName());
            ImageViewAware imageAware = new ImageViewAware(imgv, false);
            Log.d(logTag,"menuItems.get(position).getImageName(): "+menuItems.get(i).getImageName());
            imageLoader.displayImage(menuItems.get(i).getImageName(), imageAware);

        } else {
            // A rate of -1 means the company has no rating
            if (netbands.get(i).getRate() == -1)
                TxtvRate.setVisibility(View.INVISIBLE);
            else
                TxtvRate.setText(String.valueOf(netbands.get(i).getRate()));
            // Any language other than fa shows the English company name.
            if (language.equals("fa"))
                txtvComapnyName.setText(netbands.get(i).getCompanyName());
            else
                txtvComapnyName.setText(netbands.get(i).getCompanyName_en());

            ImageViewAware imageAware = new ImageViewAware(imgv, false);
            Log.d(logTag,"menuItems.get(position).getImageName(): "+logoPrefix + netbands.get(i).getCompanyId() + ".png");

            // Company logos are fetched by id as prefix + companyId + ".png"; for example, id 12
            // gives the prefix followed by "12.png".
            imageLoader.displayImage(logoPrefix + netbands.get(i).getCompanyId() + ".png", imageAware);

            // Company rows drop price and menu name with GONE, so those views take no space.
            txtvPrice.setVisibility(View.GONE);
            txtvMenuName.setVisibility(View.GONE);
        }
        return view;
    }
}
