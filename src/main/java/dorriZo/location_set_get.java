/*
 * Holds one map point as latitude and longitude strings, optionally with company id, names, phone
 * and address, and lets it pass between Android components as a Parcelable. The parcel carries
 * only lat, lon, compId and compName, so phone, address and com_name_en come back null after
 * unparceling.
 */
package dorriZo;

import android.os.Parcel;
import android.os.Parcelable;

public class location_set_get implements Parcelable {
    String lat;
    String lon;
    String compId;
    String com_name_en;
    public String getCom_name_en() {
        return com_name_en;
    }

    public void setCom_name_en(String com_name_en) {
        this.com_name_en = com_name_en;
    }

    String compName;


    public void setComId(String compId) {
        this.compId = compId;
    }

    String phone;
    String address;

    public String getCompId() {
        return compId;
    }

    public String getAddress() {
        return address;
    }

    public String getCompName() {
        return compName;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Leaves all company fields null; only the coordinates are set.
     */
    public location_set_get(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public location_set_get(String lat, String lon, String phone, String address) {
        this.lat = lat;
        this.lon = lon;
        this.phone = phone;
        this.address = address;

    }

    public location_set_get(String lat, String lon, String compId, String compName, String compNameEn, String phone, String address) {
        this.lat = lat;
        this.lon = lon;
        this.compId = compId;
        this.compName = compName;
        this.phone = phone;
        this.address = address;
        this.com_name_en = compNameEn;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor below.
     */
    public static final Parcelable.Creator<location_set_get> CREATOR = new Parcelable.Creator<location_set_get>() {
        @Override
        public location_set_get createFromParcel(Parcel in) {
            return new location_set_get(in);
        }

        @Override
        public location_set_get[] newArray(int size) {
            return new location_set_get[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    public location_set_get(Parcel in) {
        lat = in.readString();
        lon = in.readString();
        compId = in.readString();
        compName = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lat);
        dest.writeString(lon);


        dest.writeString(compId);
        dest.writeString(compName);
    }
};
