/*
 * Fields are set once, by the constructor or from a parcel, and read through getters.
 * writeToParcel and the Parcel constructor mirror each other, and CREATOR is what Android calls to
 * rebuild single items or arrays.
 */
package dorriZo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One company category: its id, its name in Farsi and English and the URL of its image.
 * Parcelable so a list of them can be kept in an activity's saved state.
 */
public class CategoryItem implements Parcelable {
    /**
     * Package-private, so code in dorriZo can read and change them without the getters.
     */
    String id;
    String description_fa;
    String description_en;
    String imageUrl;

    public CategoryItem(String id, String description_fa, String description_en, String imageUrl) {
        this.id = id;
        this.description_fa = description_fa;
        this.description_en = description_en;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getDescription_fa() {
        return description_fa;
    }

    public String getDescription_en() {
        return description_en;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Android looks up a public static field with exactly this name to unparcel the class.
     */
    public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CategoryItem(Parcel in) {
        id = in.readString();
        description_fa = in.readString();
        description_en = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in CategoryItem(Parcel), or every
        // later string is shifted.
        dest.writeString(id);
        dest.writeString(description_fa);
        dest.writeString(description_en);
        dest.writeString(imageUrl);
    }
}
