package ru.priridex.cesarconnect.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Old and new password. Jackson writes it as the body of the ChangePassword request, and it is
 * passed to the command service as a Parcelable.
 */
public class ChangePasswordInfo implements Parcelable {
    @JsonProperty("OldPassword")
    private String oldPassword;

    @JsonProperty("NewPassword")
    private String newPassword;

    public static final Parcelable.Creator<ChangePasswordInfo> CREATOR = new Parcelable.Creator<ChangePasswordInfo>() {
        @Override
        public ChangePasswordInfo createFromParcel(Parcel source) {
            return new ChangePasswordInfo(source);
        }

        @Override
        public ChangePasswordInfo[] newArray(int size) {
            return new ChangePasswordInfo[size];
        }
    };

    public ChangePasswordInfo() {
    }

    /**
     * Reads the old password first, then the new one, as writeToParcel writes them.
     */
    public ChangePasswordInfo(Parcel source) {
        oldPassword = source.readString();
        newPassword = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oldPassword);
        dest.writeString(newPassword);
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
