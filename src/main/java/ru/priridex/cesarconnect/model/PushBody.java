/*
 * Carries one push message about a tracked object: command code and id, coordinates, timestamps,
 * door and service flags, and a from/until window. Jackson fills it from JSON, with explicit
 * @JsonProperty names on some fields. It moves between Android components as a Parcelable.
 * isValide checks that the fields a given command code needs are present and well formed.
 * writeToParcel and readFromParcel must handle the fields in the same order.
 */
package ru.priridex.cesarconnect.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class PushBody implements Parcelable {
    /**
     * Parcelable requires this creator; createFromParcel goes through the Parcel constructor,
     * which calls readFromParcel.
     */
    public static final Parcelable.Creator<PushBody> CREATOR = new Parcelable.Creator<PushBody>() {
        @Override
        public PushBody createFromParcel(Parcel source) {
            return new PushBody(source);
        }

        @Override
        public PushBody[] newArray(int size) {
            return new PushBody[size];
        }
    };
    @JsonProperty("state")
    private boolean state;
    private String message;
    private String cmdCode;
    private float lat;
    private float lon;
    private String updated;
    private String updateCoordinate;
    private String cmdOptions;
    private String from;
    private String until;
    /**
     * The JSON key is capitalised to match the field; the flag stays false when the key is absent.
     */
    @JsonProperty("ServiceState")
    private boolean ServiceState = false;
    @JsonProperty("autoExit")
    private boolean autoExit = false;
    @JsonProperty("objectId")
    private String objectId;
    @JsonProperty("cmdId")
    private String cmdId;

    @JsonProperty("doors")
    private String doors;

    public PushBody() {
    }

    public PushBody(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: readFromParcel must read the same types in the same
        // sequence, so a new field goes into both methods at the same position. Booleans are
        // written as int 1 or 0.
        dest.writeString(message);
        dest.writeString(cmdCode);
        dest.writeFloat(lat);
        dest.writeFloat(lon);
        dest.writeString(updated);
        dest.writeString(updateCoordinate);
        dest.writeInt(autoExit?1:0);
        dest.writeString(cmdOptions);
        dest.writeString(from);
        dest.writeString(until);
        dest.writeString(objectId);
        dest.writeString(cmdId);
        dest.writeInt(ServiceState?1:0);
        dest.writeString(doors);
        dest.writeInt(state?1:0);
    }

    public void readFromParcel(Parcel in){
        message = in.readString();
        cmdCode = in.readString();
        lat = in.readFloat();
        lon = in.readFloat();
        updated = in.readString();
        updateCoordinate = in.readString();
        // Any int other than 1 reads back as false.
        autoExit = in.readInt() == 1;
        cmdOptions = in.readString();
        from = in.readString();
        until = in.readString();
        objectId = in.readString();
        cmdId = in.readString();
        ServiceState = in.readInt() == 1;
        doors = in.readString();
        state = in.readInt() == 1;
    }

    /**
     * A null objectId gives 0. Any other text goes to Integer.parseInt, so an empty or non-numeric
     * id throws NumberFormatException.
     */
    public int getID (){
        if (this.objectId == null) return 0;
        return Integer.parseInt(this.objectId);
    }

    /**
     * A null cmdId gives -5. Otherwise the text is parsed as an int and widened, so it must fit
     * int range.
     */
    public long getCommandID (){
        if (this.cmdId == null) return -5;
        return Integer.parseInt(this.cmdId);
    }
    @SuppressLint("SimpleDateFormat")
    private boolean validateUTCDateString(String s) {
        String format = "MM/dd/yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date;
        try {
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if (!sdf.format(date).equals(s)) {
            return false;
        }
        return true;
    }

    /**
     * Checks fields against the commandCode argument, not the cmdCode field. objectId is always
     * required. A missing or empty required field returns false at once, while a badly formatted
     * date only clears isValid, so checking goes on.
     */
    public boolean isValide(String commandCode) {
        // Accumulated with &=, so one failed date or door check makes the result false even if
        // later checks pass.
        boolean isValid = true;

        if ((objectId == null)
                ||(objectId.length() ==0)) return false;

        // With autoExit set, both from and until must be valid dates and commandCode is not looked
        // at, so it may be null here.
        if (autoExit) {
            if ((from == null) || (from.length() ==0)) return false;
            isValid &=  validateUTCDateString(from);

            if ((until == null) || (until.length() ==0)) return false;
            isValid &=  validateUTCDateString(until);
        }
        else {
            if ((commandCode == null) || (commandCode.length() ==0)) return false;
            if ((cmdId == null) || (cmdId.length() ==0)) return false;

            if (commandCode.equals("ServiceState")) {
                // The flag chooses which bound is checked: true needs a valid from, false needs a
                // valid until.
                if (ServiceState) {
                    if ((from == null) || (from.length() ==0)) return false;
                    isValid &=  validateUTCDateString(from);
                }
                else {
                    if ((until == null) || (until.length() ==0)) return false;
                    isValid &=  validateUTCDateString(until);
                }
            }
            else if (commandCode.equals("Position")) {
                if ((updated == null) || (updated.length() == 0)) return false;
                isValid &=  validateUTCDateString(updated);
            }
            else if (   (commandCode.equals("Doors")
                      || (commandCode.equals("DoorsOpenClose")))) {
                if ((doors == null) || (doors.length() == 0)) return false;
                // Only these four exact, case-sensitive strings pass.
                isValid &= ((doors.equals("open")) || (doors.equals("close")) ||
                        (doors.equals("true")) || (doors.equals("false")));
            }
            else if ((!commandCode.equals("EngineStart"))
                    && (!commandCode.equals("EngineStop"))
                    && (!commandCode.equals("HornLights"))
                    && (!commandCode.equals("HornLightsOff"))) {
                return false;
            }
        }
        return isValid;
    }

    public String getDoors() {
        return doors;
    }

    public void setDoors(String doors) {
        this.doors = doors;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(String cmdCode) {
        this.cmdCode = cmdCode;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUpdateCoordinate() {
        return updateCoordinate;
    }

    public void setUpdateCoordinate(String updateCoordinate) {
        this.updateCoordinate = updateCoordinate;
    }

    public String getCmdOptions() {
        return cmdOptions;
    }

    public void setCmdOptions(String cmdOptions) {
        this.cmdOptions = cmdOptions;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUntil() {
        return until;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public boolean isServiceState() {
        return ServiceState;
    }

    public void setServiceState(boolean sstate) {
        this.ServiceState = sstate;
    }

    public boolean isAutoExit() {
        return autoExit;
    }

    public void setAutoExit(boolean autoExit) {
        this.autoExit = autoExit;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
