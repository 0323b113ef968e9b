package ru.priridex.cesarconnect.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Login and password of the user. Jackson writes it as the body of the LogOn request, and it is
 * passed between components as a Parcelable.
 */
public class Credential implements Parcelable {
    @JsonProperty("Login")
    private String login;

    @JsonProperty("Password")
    private String password;

    /**
     * Push registration id of the device, empty when the device is not registered.
     */
    @JsonProperty("DeviceToken")
    private String deviceToken;

    public static final Parcelable.Creator<Credential> CREATOR = new Parcelable.Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel source) {
            return new Credential(source);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    public Credential() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: login, password, deviceToken.
     */
    public Credential(Parcel source) {
        login = source.readString();
        password = source.readString();
        deviceToken = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(password);
        dest.writeString(deviceToken);
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
