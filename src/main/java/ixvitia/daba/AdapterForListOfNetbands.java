/*
 * Fills a list of companies, each row showing a name in the chosen language and a logo, and
 * filters that list by category id. The constructor keeps two copies of the input: originalList,
 * which filtering always reads from, and itemArrayList, which getView reads and which each filter
 * result replaces. A filter run also copies its result back into the ArrayAdapter's own list and
 * writes the item count into the TextView passed in.
 */
package ixvitia.daba;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;

public class AdapterForListOfNetbands extends ArrayAdapter<SetGetForIxvitia> {
    private final Context context;
    private ArrayList<SetGetForIxvitia> itemArrayList;
    /**
     * Never changed after construction; every filter result is drawn from it.
     */
    ArrayList<SetGetForIxvitia> originalList;
    filterCompany companyFilter;
    ImageLoader imageLoader;
    TextView countView;
    String language;
String logTag="AdapterForListOfNetbands";
    SharedPreferences preferences;
    String prefsName="NetworkInfo";
    String savedPath;
    SetGetForIxvitia currentCompany;


    String logoPrefix;


    public AdapterForListOfNetbands(Context context, ArrayList<SetGetForIxvitia> itemArrayList, String lang, TextView view){
        // The base adapter gets its own copy, so clearing it in publishResults leaves the caller's
        // list untouched.
        super(context, R.layout.netbandslistitem, new ArrayList<SetGetForIxvitia>(itemArrayList));
        this.context = context;
        this.itemArrayList = new ArrayList<SetGetForIxvitia>();

        this.itemArrayList.addAll(itemArrayList);

        this.originalList = new ArrayList<SetGetForIxvitia>();
        this.originalList.addAll(itemArrayList);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        language = lang;
        countView = view;
        countView.setText(String.valueOf(itemArrayList.size()));


        preferences=context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Folder holding downloaded logos; it defaults to an empty string, which makes getView
        // look for the logo at "/" plus the image name.
        savedPath=preferences.getString("Path","");

        logoPrefix=context.getString(R.string.COMPANY_LOG);



    }
    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so repeated filter calls share one filter object.
        if (companyFilter == null){
            companyFilter = new filterCompany();}

        return companyFilter;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        View rowView;
        try {
              LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call, and convertView is only returned when
            // inflating throws.
            rowView = vi.inflate(R.layout.netbandslistitem, null);
        }
        catch (Exception ex){
            rowView=convertView;
            return rowView;

        }



        try{

            holder = new ViewHolder();
            holder.companyName = (TextView) rowView.findViewById(R.id.CompantyName);
            holder.Distance = (TextView) rowView.findViewById(R.id.Distance);
            holder.imageOfCompanyList=(ImageView) rowView.findViewById(R.id.imageOfCompanyList);
            // Stored in a field, so it always refers to the row drawn last.
            currentCompany = itemArrayList.get(position);

            // For a language other than fa or en the name keeps the layout's default text.
            if (language.equals("fa")) {
                holder.companyName.setText( currentCompany.getCompanyName());
            } else {
                if (language.equals("en")) {
                    holder.companyName.setText(currentCompany.getCompanyName_en());
                }
            }

            Log.e("dataa", "name : " + holder.companyName.getText().toString());

            // Use the locally stored logo if present, otherwise load it from the server
            File imgFile = new File(savedPath + "/" + currentCompany.getImageName());
            if (imgFile.exists()) {
                Bitmap imgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                holder.imageOfCompanyList.setImageBitmap(imgBitmap);
            } else {
                ImageViewAware listViewDownloadImage = new ImageViewAware(holder.imageOfCompanyList, false);
                imageLoader.displayImage(logoPrefix+currentCompany.getImageName(), listViewDownloadImage);
            }
        }
        catch (Exception ex){
            // After a failure here the inflated row is still returned, partly filled.
            Log.e(logTag, "row " + position + " not filled: " + ex);
        }

        return rowView;
    }
    /**
     * Groups the row's views; a new one is built for every row and is not stored on the view.
     */
    private static class ViewHolder {
        public TextView companyName;
        public TextView Distance;
        public ImageView imageOfCompanyList;
    }




    private class filterCompany extends
            android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // The constraint is lowercased and compared as a string with each category id, so "3"
            // keeps companies whose getCategoryId() turns into "3".
            constraint = constraint.toString().toLowerCase();
            if (constraint != null && constraint.toString().length() > 0) {
                int filterCount = 0;
                ArrayList<SetGetForIxvitia> filterItem = new ArrayList<SetGetForIxvitia>();
                // "0" selects every category
                if (constraint.equals("0")) {
                    int count = originalList.size();
                    for (int i = 0; i < count; i++) {
                        SetGetForIxvitia companyObject = originalList.get(i);
                        filterItem.add(companyObject);
                        filterCount++;
                    }
                } else {
                    int count = originalList.size();
                    for (int i = 0; i < count; i++) {
                        SetGetForIxvitia companyObject = originalList.get(i);
                        if (String.valueOf(originalList.get(i).getCategoryId()).equals(constraint)) {
                            filterItem.add(companyObject);
                            filterCount++;
                        }
                    }
                }
                result.count = filterCount;
                result.values = filterItem;
            } else {
                // An empty constraint returns originalList itself rather than a copy, so
                // itemArrayList and originalList become the same object.
                synchronized (this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Replacing itemArrayList switches what getView reads; the clear and add loop then
            // rebuilds the base adapter's list so getCount matches the new result.
            itemArrayList = (ArrayList<SetGetForIxvitia>) results.values;
            countView.setText(String.valueOf(itemArrayList.size()));
            notifyDataSetChanged();
            clear();
            int count = itemArrayList.size();
            for (int i = 0; i < count; i++) {
                add(itemArrayList.get(i));
            }
            notifyDataSetInvalidated();
        }
    }

}
