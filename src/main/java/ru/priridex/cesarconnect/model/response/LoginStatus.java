/*
 * Jackson reads a login reply from IsLoginOk and IsTarifPlanOk, and the result can be passed
 * between Android components as a Parcelable.
 */
package ru.priridex.cesarconnect.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Login status answer received from server
 */
public class LoginStatus implements Parcelable {
    @JsonProperty("IsLoginOk")
    private boolean loginOk;

    @JsonProperty("IsTarifPlanOk")
    private boolean tarifPlanOk;

    @Override
    public int describeContents() {
        return 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (loginOk ? 1 : 0));
        dest.writeByte((byte) (tarifPlanOk ? 1 : 0));
    }

    public static final Parcelable.Creator<LoginStatus> CREATOR = new Parcelable.Creator<LoginStatus>() {
        @Override
        public LoginStatus createFromParcel(Parcel source) {
            return new LoginStatus(source);
        }

        @Override
        public LoginStatus[] newArray(int size) {
            return new LoginStatus[size];
        }
    };

    public LoginStatus(){

    }

    public LoginStatus(Parcel parcel){
        // Only a byte equal to 1 counts as true, so reading back writeToParcel's 1/0 encoding
        // restores the original values.
        loginOk = parcel.readByte() == 1;
        tarifPlanOk = parcel.readByte() == 1;
    }

    public boolean isLoginOk() {
        return loginOk;
    }

    public void setLoginOk(boolean loginOk) {
        this.loginOk = loginOk;
    }

    public boolean isTarifPlanOk() {
        return tarifPlanOk;
    }

    public void setTarifPlanOk(boolean tarifPlanOk) {
        this.tarifPlanOk = tarifPlanOk;
    }
}
