/*
 * Models one office: a title, city, country, address, phone text and a coordinate pair. The object
 * moves between an ORMLite row, a feed handler that fills it through the setters, and Android
 * Parcels. The Parcel constructor and writeToParcel carry the id, the five strings and then the
 * two floats, in that sequence. String fields start as empty strings rather than null, so an
 * office built by the no-argument constructor has text in every field until a setter or the
 * database replaces it. The coordinates start at 0.
 */
package ru.priridex.cesarconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Office of the contact centre read from the offices RSS feed. Stored by ORMLite in table "Offices"
 * and passed between components as a Parcelable.
 */
@DatabaseTable(tableName = "Offices")
public class OfficeItem implements Identifiable, LocationItem, Parcelable {
    /**
     * With generatedId, ORMLite assigns the id when the row is created, so an office that has not
     * been stored yet reads 0 here.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String title = "";
    @DatabaseField
    private String city = "";
    @DatabaseField
    private String country = "";
    @DatabaseField
    private String address = "";
    /**
     * One or more numbers separated by commas or semicolons.
     */
    @DatabaseField
    private String phone = "";
    /**
     * Stored as a float, which keeps about seven significant decimal digits, so a feed value such
     * as 55.740109 may come back slightly rounded.
     */
    @DatabaseField
    private float latitude;
    @DatabaseField
    private float longitude;

    /**
     * Android calls this CREATOR to rebuild offices, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<OfficeItem> CREATOR = new Parcelable.Creator<OfficeItem>() {
        @Override
        public OfficeItem createFromParcel(Parcel source) {
            return new OfficeItem(source);
        }

        @Override
        public OfficeItem[] newArray(int size) {
            return new OfficeItem[size];
        }
    };

    /**
     * ORMLite builds each row object through a no-argument constructor and then fills its fields,
     * so this constructor must stay.
     */
    public OfficeItem() {
    }

    /**
     * Must read the fields in the order writeToParcel writes them.
     */
    public OfficeItem(Parcel source) {
        id = source.readLong();
        title = source.readString();
        city = source.readString();
        country = source.readString();
        address = source.readString();
        phone = source.readString();
        latitude = source.readFloat();
        longitude = source.readFloat();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Overrides LocationItem, so the office's coordinates are reachable through that interface as
     * well as through this class.
     */
    @Override
    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
