/*
 * Turns a list of favourite companies into rows showing each name and logo. The logo file is
 * looked up in a folder whose path is stored under "Path" in the "NetworkInfo" preferences. When
 * no such file exists, the shared ImageLoader fetches the image from the base address in the
 * COMPANY_LOG string.
 */
package ixvitia.daba;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;

public class FavCompanyAdaptor extends BaseAdapter {

    ArrayList<SetGetForIxvitia> companies;
    Context context;
    String logoBaseUrl;
    String preferencesName = "NetworkInfo";
    SharedPreferences preferences;
    String path;
    ImageLoader imageLoader;


    public FavCompanyAdaptor(Context _context, ArrayList<SetGetForIxvitia> _listInfo) {

        companies = _listInfo;
        context = _context;
        logoBaseUrl = _context.getString(R.string.COMPANY_LOG);
        preferences = _context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Read once in the constructor, so a path change made later is not seen by this adapter.
        path = preferences.getString("Path", "");
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the SetGetForIxvitia entry, which FavCompanyActivity casts the clicked item to.
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row. Passing parent with false gives the row the parent's
        // layout params without attaching it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.fav_company_item, parent, false);
        TextView txt_title = (TextView) rowView.findViewById(R.id.txtvFavCompany);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imgFavCompany);
        txt_title.setText(companies.get(position).getCompanyName());
        // For example, path "/data/logos" and image "acme.png" give "/data/logos/acme.png". The
        // remote address below joins base and name with no separator added.
        File logo = new File(path + "/" + companies.get(position).getImageName());

        // use the locally stored logo if present, otherwise load it from the server
        if (logo.exists()) {

            Bitmap logoBitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
            imageView.setImageBitmap(logoBitmap);
        } else {

            ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
            imageLoader.displayImage(logoBaseUrl + companies.get(position).getImageName(), imageViewAware);
        }
        return rowView;
    }
}
