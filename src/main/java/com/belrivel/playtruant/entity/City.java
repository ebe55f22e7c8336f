/*
 * Holds a province, a city and a district as plain strings and makes them Parcelable so a City can
 * travel in an Intent extra. writeToParcel and the private Parcel constructor must keep the same
 * three-field order.
 */
package com.belrivel.playtruant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place picked on the city screen: province, city and district.
 */
public class City implements Parcelable {

    private String province;
    private String city;
    private String district;

    public City() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so swapping either side would put
     * the city name into province and so on.
     */
    private City(Parcel in) {
        province = in.readString();
        city = in.readString();
        district = in.readString();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
    }

    /**
     * The platform looks this field up by the name CREATOR to rebuild a City from a parcel, so it
     * has to stay public static final.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {

        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
