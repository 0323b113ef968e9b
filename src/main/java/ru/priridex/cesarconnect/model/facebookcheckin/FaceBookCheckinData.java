/*
 * Carries a check-in payload (two coordinates, an address and a car name) between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must agree on field order,
 * and Android rebuilds instances through CREATOR.
 */
package ru.priridex.cesarconnect.model.facebookcheckin;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceBookCheckinData implements Parcelable {
    /**
     * Public string constants; nothing in this class reads them.
     */
    public static  final  String FACEBOOK_CHECKIN = "ru.priridex.cesarconnect.subaruconnect.view.FACEBOOK_CHECKIN";
    public static  final  String DATA = "DATA";
    private double lattitude;
    private double longitude;
    private String address;
    private String carName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lattitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(carName);
    }

    /**
     * Android looks up this static field by name when unparceling. createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<FaceBookCheckinData> CREATOR =  new Parcelable.Creator<FaceBookCheckinData>() {
        @Override
        public FaceBookCheckinData createFromParcel(Parcel source) {
            return new FaceBookCheckinData(source);
        }

        @Override
        public FaceBookCheckinData[] newArray(int size) {
            return new FaceBookCheckinData[size];
        }
    };

    public FaceBookCheckinData(Parcel source) {
        lattitude = source.readDouble();
        longitude = source.readDouble();
        address = source.readString();
        carName = source.readString();
    }

    public FaceBookCheckinData() {

    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public double getLattitude() {
        return lattitude;
    }

    public void setLattitude(double lattitude) {
        this.lattitude = lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


}
