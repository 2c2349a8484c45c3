/*
 * Fills a list with category rows, each showing a description in the language saved in settings
 * and an image loaded from the category's URL. The language is read once in the constructor, so a
 * later change needs a new adapter. Images go through the shared Universal Image Loader with one
 * set of options: the loading drawable for loading, empty and failed URLs, memory and disk
 * caching, RGB_565 bitmaps. getView inflates a fresh row on every call rather than reusing
 * convertView.
 */
package ixvitia.daba;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dorriZo.CategoryItem;

import java.util.ArrayList;

import ixvitia.daba.settingPage.SettingPageProfile;

public  class SearchCategoryAdaptor extends ArrayAdapter<CategoryItem> {
    ArrayList<CategoryItem> categories;
    Context context;
    String language = "";
    /**
     * Holds a row's views only while binding; it isn't attached to the row.
     */
    private static class ViewHolder {
        public TextView categoryName;
        public ImageView imageOfCategory;
    }
    private DisplayImageOptions option;
    String logTag="SearchCategoryAdaptor";
    ImageLoader imageLoader = ImageLoader.getInstance();
    public SearchCategoryAdaptor(Context context, ArrayList<CategoryItem> categories) {
        super(context, R.layout.search_category_item, categories);
        this.categories = categories;
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences(SettingPageProfile.languagePrefsName, Context.MODE_PRIVATE);
        language = preferences.getString(SettingPageProfile.languageKey, "en");

        // RGB_565 stores two bytes per pixel instead of four, with no alpha.
        option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the category's id passed through Long.valueOf.
        return Long.valueOf(categories.get(position).getId());
    }

    /**
     * If inflating fails it returns convertView unchanged, which may be null. Any exception while
     * binding is swallowed and the row is returned as far as it got; for a language other than
     * "fa" or "en" no name is set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        View itemView;
        try {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(
                    R.layout.search_category_item, null);
        }catch (Exception e){
            return convertView;
        }

        try {
            ViewHolder holder = new ViewHolder();

            holder.categoryName = (TextView) itemView.findViewById(R.id.txtVCategorySearch);
            holder.imageOfCategory = ((ImageView) itemView.findViewById(R.id.imgVCategorySearch));
            if (language.equals("fa")) {
                holder.categoryName.setText(categories.get(position).getDescription_fa());
            } else if (language.equals("en")) {
                holder.categoryName.setText(categories.get(position).getDescription_en());
            }
            ImageLoader.getInstance().displayImage(categories.get(position).getImageUrl(), holder.imageOfCategory, option);
        } catch (Exception ignored) {
        }
        return itemView;

    }
}
