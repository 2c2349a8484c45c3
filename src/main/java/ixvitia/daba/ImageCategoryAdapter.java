/*
 * RecyclerView adapter over a list of CategoryItem. The constructor fixes the language and image
 * options once. Each bind then picks the name, starts the image load into the row's ImageView and
 * attaches a click listener that reports the bound item.
 */
package ixvitia.daba;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import dorriZo.CategoryItem;
import ixvitia.daba.settingPage.SettingPageProfile;

/**
 * The category strip: each item shows the category's image, loaded by Universal Image Loader,
 * and its name in the language read at construction ("fa" gives the Farsi name, anything else
 * the English one). A tap hands the category to the listener's sortCategory.
 */
public class ImageCategoryAdapter extends RecyclerView.Adapter<ImageCategoryAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so the caller's later changes to the list show after the
     * adapter is notified.
     */
    private ArrayList<CategoryItem> categories;
    private Context context;
    private IAdapterCategory listener;
    /**
     * Read once: a language change takes effect only in a new adapter.
     */
    private String language;
    private DisplayImageOptions option;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageOfCategory;
        TextView categoryName;

        ViewHolder(View itemView) {
            super(itemView);
            imageOfCategory = (ImageView) itemView.findViewById(R.id.imageVCategory);
            categoryName = (TextView) itemView.findViewById(R.id.txtvCategoryName);
        }
    }

    public ImageCategoryAdapter(Context context, ArrayList<CategoryItem> categories, IAdapterCategory listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        SharedPreferences preferences = context.getSharedPreferences(SettingPageProfile.languagePrefsName, Context.MODE_PRIVATE);
        language = preferences.getString(SettingPageProfile.languageKey, "en");

        // The strip can be filled before the company list has set up the loader; a second init
        // only logs a warning.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        // Built once and shared by every bind. The loading drawable stands in while loading, for a
        // missing URL and on failure; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.image_category_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryItem item = categories.get(position);
        // Exact match only: "fa" gives Farsi, while "FA" or "fa-IR" gives English.
        if (language.equals("fa")) {
            holder.categoryName.setText(item.getDescription_fa());
        } else {
            holder.categoryName.setText(item.getDescription_en());
        }
        // Called on each bind; once an image has loaded, it comes from the memory or disk cache
        // enabled above.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.imageOfCategory, option);
        // Set on every bind, so a recycled row reports the item it now shows rather than the one
        // it was created for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sortCategory(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
