/*
 * Holds the fields of one company entry (ids, names, image, category, favourite flag, url, rate
 * and location data) as plain mutable fields with getters and setters. Each constructor fills only
 * its own subset, leaving the rest null or 0 until a setter runs.
 */
package ixvitia.daba;

import android.os.Parcel;

import dorriZo.location_set_get;

import java.util.ArrayList;

public class SetGetForIxvitia {

    String categoryId;
    String companyId;
    String companyName;
    String companyNameEn;
    String imageName;
    String lat;
    String lon;
    String path;
    String url;
    int fav;
    int rate;
    ArrayList<location_set_get> locations;





    /**
     * Reads seven values in a fixed order, companyId, companyName, imageName, categoryId, fav,
     * url, rate, so whatever writes the Parcel must write them in this same order; companyNameEn,
     * lat, lon, locations and path are left unset.
     */
    public  SetGetForIxvitia(Parcel data) {

        this.companyId = data.readString();
        this.companyName = data.readString();
        this.imageName = data.readString();
        this.categoryId = data.readString();
        this.fav = data.readInt();
        this.url = data.readString();
        this.rate=data.readInt();

    }

    /**
     * Takes the name before the id, the reverse of the other constructors, which take companyId
     * first.
     */
    public  SetGetForIxvitia(String name, String comapanyId, String imageName){
        this.companyName = name;
        this.companyId = comapanyId;
        this.imageName = imageName;
    }

    public SetGetForIxvitia(String companyId,String name, String companyNameEn, String imageName, String categoryId, int fav, String url, int rate){

        this.companyName = name;
        this.companyNameEn=companyNameEn;
        this.imageName = imageName;
        this.categoryId = categoryId;
        this.fav = fav;
        this.url=url;
        this.rate=rate;
        this.companyId=companyId;
    }
    /**
     * Same as the eight-argument form plus lat and lon, kept as strings exactly as passed.
     */
    public SetGetForIxvitia(String companyId,String name, String companyNameEn, String imageName, String categoryId, int fav, String url, int rate,String lat,String lon){

        this.companyName = name;
        this.companyNameEn=companyNameEn;
        this.imageName = imageName;
        this.categoryId = categoryId;
        this.lat=lat;
        this.lon=lon;
        this.fav = fav;
        this.url=url;
        this.rate=rate;
        this.companyId=companyId;
    }


    /**
     * Keeps the given list reference itself, so later changes to that list show through
     * getLocations.
     */
    public SetGetForIxvitia(String companyId,String name, String companyNameEn, String imageName, String categoryId, int fav, String url, int rate,ArrayList<location_set_get> locations){

        this.companyName = name;
        this.companyNameEn=companyNameEn;
        this.imageName = imageName;
        this.categoryId = categoryId;
        this.fav = fav;
        this.url=url;
        this.rate=rate;
        this.companyId=companyId;
        this.locations=locations;
    }


    public String getCategoryId() {
        return categoryId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyName_en() {
        return companyNameEn;
    }

    public int getFav() {
        return fav;
    }

    public String getImageName() {
        return imageName;
    }

    public String getLat() {
        return lat;
    }

    /**
     * Null unless set by the nine-argument constructor or setLocations.
     */
    public ArrayList<location_set_get> getLocations() {
        return locations;
    }

    public String getLon() {
        return lon;
    }

    public String getPath() {
        return path;
    }

    public int getRate() {
        return rate;
    }

    public String getUrl() {
        return url;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLocations(ArrayList<location_set_get> locations) {
        this.locations = locations;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
