/*
 * Stores one remote command sent to a vehicle, with the state reported for it: the command code, a
 * status, position, speed, door, ignition, security and service flags, and service dates. ORMLite
 * maps it to the History table, and Parcelable lets it be passed between Android components. For
 * display, getAction turns commandCode into a localized label. getFields builds a fresh list of
 * name/value rows chosen by commandCode and status, using addItem, getServerErrorDescription and
 * the service-date formatters. The Parcel constructor must read values in exactly the order
 * writeToParcel writes them, so any field added or moved has to change in both places.
 */
package ru.priridex.cesarconnect.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;

@DatabaseTable(tableName = "History")
public class HistoryItem implements Identifiable, Parcelable {
    
    /**
     * Intent action string and extra keys under which history data are passed between components;
     * senders and receivers must use these exact strings.
     */
    public static final String GET_HISTORY_INTENT = "ru.priridex.cesarconnect.subaruconnect.dataprovider.getallhistory";
    public static final String HISTORY_ID_EXTRA = "HISTORY_ID_EXTRA";
    public static final String ALL_HISTORY_EXTRA = "ALL_HISTORY_EXTRA";
    public static final String HISTORY_ITEM_EXTRA = "HISTORY_ITEM_EXTRA";
    
    /**
     * Passes true, so a "Position" command gets the history wording rather than the plain command
     * wording.
     */
    public String getAction(Context context) {
        return getAction(context, true);
    }
    
    /**
     * Maps commandCode to a localized action label. Returns null for a null context, a null code
     * or an unlisted code. flag only matters for "Position", where true picks the history wording.
     */
    public String getAction(Context context, boolean flag) {
        String returnString = null;
        if (commandCode != null && context != null) {
            if (commandCode.equals("Alert")) {
                returnString = context.getString(R.string.alert);
            } else if (commandCode.equals("Position")) {
                if (flag) {
                    returnString = context.getString(R.string.position_cmd_history);
                } else {
                    returnString = context.getString(R.string.position_cmd);
                }
                
            } else if (commandCode.equals("Doors")) {
                // For "Doors" a true finalState selects the open label and false the close label;
                // "DoorsOpenClose" below uses the same mapping.
                if (isFinalState()) {
                    returnString = context.getString(R.string.open_doors);
                } else {
                    returnString = context.getString(R.string.close_doors);
                }
            } else if (commandCode.equals("DoorsOpenClose")) {
                if (isFinalState()) {
                    returnString = context.getString(R.string.open_doors);
                } else {
                    returnString = context.getString(R.string.close_doors);
                }
            } else if (commandCode.equals("ServiceState")) {
                if (isFinalState()) {
                    returnString = context.getString(R.string.service_on);
                } else {
                    returnString = context.getString(R.string.service_off);
                }
            } else if (commandCode.equals("HornLights")) {
                // HornLights is decided by findMeOn, not finalState, unlike the door, service and
                // engine cases.
                if (isFindMeOn()) {
                    returnString = context.getString(R.string.find_me_history);
                } else {
                    returnString = context.getString(R.string.find_me_off_history);
                }
            } else if (commandCode.equals("HornLightsOff")) {
                // HornLightsOff always gets the off label, whatever the stored flags say.
                returnString = context.getString(R.string.find_me_off_history);
            } else if (commandCode.equals("EngineStart")) {
                if (isFinalState()) {
                    returnString = context.getString(R.string.start_engine);
                } else {
                    returnString = context.getString(R.string.stop_engine);
                }
            }
        }
        return returnString;
    }
    
    /**
     * Creates one name/status row, links it back to the given item and appends it to the list,
     * which must be non-null and mutable; every caller here passes this as the item.
     */
    protected void addItem(HistoryItem item, List<DetailedHistoryItem> list, String key, String value) {
        DetailedHistoryItem field = new DetailedHistoryItem();
        field.setName(key);
        field.setStatus(value);
        field.setHistoryItem(item);
        list.add(field);
    }
    
    /**
     * With no commandCode, returns the raw description unchanged. Otherwise it fills the cmd_error
     * template: each "*c" becomes the non-history action label from getAction(context, false), and
     * each "*e" becomes the localized description from OperationResult, lowercased.
     */
    protected String getServerErrorDescription(Context context, String operationDescription) {
        String returnString = operationDescription;
        if (getCommandCode() != null) {
            String originalString = OperationResult.getDescription(context, operationDescription, true);
            String replacedString = context.getString(R.string.cmd_error);
            replacedString = replacedString.replace("*c", getAction(context, false));
            replacedString = replacedString.replace("*e", originalString.toLowerCase());
            returnString = replacedString;
        }
        return returnString;
    }
    
    /**
     * Used for a ServiceState command still waiting. It calls the single-date overload of
     * Utils.getServiceTime with serviceStateFrom, then appends " from " and that start time as
     * "HH:mm dd.MM.yyyy". serviceStateFrom must be non-null, because getTime is called on it.
     */
    protected String getServiceFromDateStringUntillNow(Context context) {
        String returnString = "";
        returnString += Utils.getServiceTime(getServiceStateFrom(), true, context);
        returnString += " ";
        returnString += context.getString(R.string.from);
        returnString += " ";
        returnString += Utils.getFormatedDate("HH:mm dd.MM.yyyy", getServiceStateFrom().getTime());
        return returnString;
    }
    
    /**
     * Used for a completed ServiceState command. It passes both serviceStateFrom and
     * serviceStateUntil to the two-date Utils.getServiceTime, then appends the start time.
     * serviceStateFrom must be non-null.
     */
    protected String getServiceFromDateString(Context context) {
        String returnString = "";
        returnString += Utils.getServiceTime(serviceStateFrom, serviceStateUntil, true, context);
        returnString += " ";
        returnString += context.getString(R.string.from);
        returnString += " ";
        returnString += Utils.getFormatedDate("HH:mm dd.MM.yyyy", serviceStateFrom.getTime());

        return returnString;
    }
    
    /**
     * The lint suppression covers the SimpleDateFormat instances below, which use the default
     * locale.
     */
    @SuppressLint("SimpleDateFormat")
    public List<DetailedHistoryItem> getFields(Context context) {
        // Builds a new list on each call and neither reads nor changes the persisted fields
        // collection. A null context, a null commandCode or an unlisted code gives an empty list.
        List<DetailedHistoryItem> returnList = new ArrayList<DetailedHistoryItem>();
        if (commandCode != null && context != null) {
            if (commandCode.equals("Alert")) {
                // An Alert adds one unnamed row holding the raw operationDescription, whatever the
                // status.
                addItem(this, returnList, "", operationDescription);
            }
            if (commandCode.equals("Position")) {
                // Only the three CommandFactory status constants produce rows; any other status
                // value leaves the list empty for this command.
                switch (status) {
                    case CommandFactory.WAIT_STATUS:
                    case CommandFactory.OK_STATUS:
                        // The "\n" in the pattern puts the time and the date on separate lines.
                        // new Date(getDate()).getTime() gives back the same millisecond value as
                        // date.
                        addItem(this, returnList, context.getString(R.string.time_updates), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", new Date(getDate()).getTime()));
                        addItem(this, returnList, context.getString(R.string.security), isSecurityEnabled() ? context.getString(R.string.security_on_status) : context.getString(R.string.security_off_status));
                        addItem(this, returnList, context.getString(R.string.service), isServiceStateEnabled() ? context.getString(R.string.service_on_status) : context.getString(R.string.service_off_status));
                        addItem(this, returnList, context.getString(R.string.ignition), isIgnitionEnabled() ? context.getString(R.string.ignition_on_status) : context.getString(R.string.ignition_off_status));
                        addItem(this, returnList, context.getString(R.string.doors), isDoorsOpened() ? context.getString(R.string.doors_opened_status) : context.getString(R.string.doors_closed_status));
                        // The speed is a double, so it prints with a decimal part, for example
                        // 60.0 followed by the unit string.
                        addItem(this, returnList, context.getString(R.string.speed), getSpeed() + " " + context.getString(R.string.speed_measurement));
                        // A geocoded address is preferred. A null or empty address falls back to
                        // latitude and longitude on two lines.
                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, returnList, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, returnList, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }
                        break;
                    case CommandFactory.ERROR_STATUS:
                        // After adding the error row, control falls through to default, which only
                        // breaks, so nothing else is added.
                        addItem(this, returnList, "", getServerErrorDescription(context, operationDescription));
                    default:
                        break;
                }
            }
            if (commandCode.equals("Doors")) {
                switch (status) {
                    case CommandFactory.WAIT_STATUS:
                    case CommandFactory.OK_STATUS:
                        // Door commands show only the command time and the position, not the full
                        // state that Position shows.
                        addItem(this, returnList, context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", date));
                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, returnList, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, returnList, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }
                        break;
                    case CommandFactory.ERROR_STATUS:
                        addItem(this, returnList, "", getServerErrorDescription(context, operationDescription));
                    default:
                        break;
                }
            }
            if (commandCode.equals("DoorsOpenClose")) {
                switch (status) {
                    case CommandFactory.WAIT_STATUS:
                    case CommandFactory.OK_STATUS:
                        addItem(this, returnList, context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", date));
                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, returnList, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, returnList, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }
                        break;
                    case CommandFactory.ERROR_STATUS:
                        addItem(this, returnList, "", getServerErrorDescription(context, operationDescription));
                    default:
                        break;
                }
            }
            // For ServiceState, finalState tells a service period being set apart from one being
            // ended. A set period shows its end date; an ended one shows elapsed time, measured to
            // the end date once OK or by the single-date form while waiting.
            if (commandCode.equals("ServiceState")) {
                switch (status) {
                    case CommandFactory.WAIT_STATUS:
                        if (finalState) {
                            // This uses a different pattern, "MM/dd/yyyy HH:mm", from the other
                            // rows. serviceStateUntil must be non-null for format to succeed.
                            SimpleDateFormat format = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
                            String dateUnString = format.format(getServiceStateUntil());
                            addItem(this, returnList, "", context.getString(R.string.set_service_until) + " " + dateUnString);
                        } else {
                            // While waiting there is no confirmed end date, so the single-date
                            // form of the service time is used.
                            addItem(this, returnList, "", context.getString(R.string.was_in_service) + " " + getServiceFromDateStringUntillNow(context));
                        }
                        break;
                    case CommandFactory.OK_STATUS:
                        if (finalState) {
                            SimpleDateFormat format = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
                            String dateUnString = format.format(getServiceStateUntil());
                            addItem(this, returnList, "", context.getString(R.string.set_service_until) + " " + dateUnString);
                        } else {
                            // Once OK, both service dates are set, so the two-date form is used.
                            addItem(this, returnList, "", context.getString(R.string.was_in_service) + " " + getServiceFromDateString(context));
                        }
                        break;
                    case CommandFactory.ERROR_STATUS:
                        addItem(this, returnList, "", getServerErrorDescription(context,operationDescription));
                    default:
                        break;
                }
            }
            // HornLights and HornLightsOff share the same rows; the difference between them shows
            // only in getAction.
            if (commandCode.equals("HornLights") || commandCode.equals("HornLightsOff")) {
                switch (status) {
                    case CommandFactory.WAIT_STATUS:
                    case CommandFactory.OK_STATUS:
                        addItem(this, returnList, context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", date));
                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, returnList, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, returnList, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }
                        break;
                    case CommandFactory.ERROR_STATUS:
                        addItem(this, returnList, "", getServerErrorDescription(context, operationDescription));
                    default:
                        break;
                }
            }
            // EngineStart shows the same date and position rows as the door and horn commands.
            if (commandCode.equals("EngineStart")) {
                switch (status) {
                    case CommandFactory.WAIT_STATUS:
                    case CommandFactory.OK_STATUS:
                        addItem(this, returnList, context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", date));
                        if (addressFromGeocoding != null && addressFromGeocoding.length() > 0) {
                            addItem(this, returnList, context.getString(R.string.position), addressFromGeocoding);
                        } else {
                            addItem(this, returnList, context.getString(R.string.position), getLatitude() + "\n" + getLongitude());
                        }
                        break;
                    case CommandFactory.ERROR_STATUS:
                        addItem(this, returnList, "", getServerErrorDescription(context, operationDescription));
                    default:
                        break;
                }
            }
        }
        return returnList;
    }
    
    /**
     * The database assigns this value when the row is created; it is also what getId returns for
     * Identifiable.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private long trinketID;
    @DatabaseField
    private long cmdId;
    @DatabaseField
    private String action;
    /**
     * Epoch milliseconds, formatted into the "date" and "time_updates" rows by getFields.
     */
    @DatabaseField
    private long date;
    @DatabaseField
    private long lastUpdate;
    /**
     * Compared with the CommandFactory WAIT, OK and ERROR constants to choose which rows getFields
     * produces.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private boolean findMeOn;
    @DatabaseField
    private double speed;
    @DatabaseField
    private boolean ignitionEnabled;
    @DatabaseField
    private boolean updated = false;
    @DatabaseField
    private boolean doorsOpened = false;
    @DatabaseField
    private boolean securityEnabled = false;
    @DatabaseField
    private boolean serviceStateEnabled = false;
    /**
     * Both service dates may be null; they are parceled as 0 when null and restored as null from
     * 0.
     */
    @DatabaseField
    private Date serviceStateFrom = null;
    @DatabaseField
    private Date serviceStateUntil = null;
    /**
     * ORMLite fills this from DetailedHistoryItem rows that reference this item. With eager=false
     * it is a lazy collection that queries the database when iterated. After unparceling it
     * becomes a plain ArrayList instead.
     */
    @ForeignCollectionField(eager = false)
    private Collection<DetailedHistoryItem> fields = null;
    /**
     * Matched case-sensitively against fixed strings in getAction and getFields; an unlisted value
     * yields a null label and no rows.
     */
    @DatabaseField
    private String commandCode;
    @DatabaseField
    private float latitude;
    @DatabaseField
    private float longitude;
    /**
     * When non-empty, shown instead of the raw coordinates in the position row.
     */
    @DatabaseField
    private String addressFromGeocoding;
    @DatabaseField
    private boolean initialState;
    @DatabaseField
    private boolean finalState;
    /**
     * Either shown raw for an Alert or passed through getServerErrorDescription for an ERROR
     * status.
     */
    @DatabaseField
    private String operationDescription;
    @DatabaseField
    private boolean pushRecieved = false;
    
    @Override
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public long getTrinketID() {
        return trinketID;
    }
    
    public void setTrinketID(long trinketID) {
        this.trinketID = trinketID;
    }
    
    public long getCmdId() {
        return cmdId;
    }
    
    public void setCmdId(long cmdId) {
        this.cmdId = cmdId;
    }
    
    public String getAction() {
        return action;
    }
    
    public void setAction(String action) {
        this.action = action;
    }
    
    public long getDate() {
        return date;
    }
    
    public void setDate(long date) {
        this.date = date;
    }
    
    public long getLastUpdate() {
        return lastUpdate;
    }
    
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    public double getSpeed() {
        return speed;
    }
    
    public void setSpeed(double speed) {
        this.speed = speed;
    }
    
    public boolean isIgnitionEnabled() {
        return ignitionEnabled;
    }
    
    public void setIgnitionEnabled(boolean ignitionEnabled) {
        this.ignitionEnabled = ignitionEnabled;
    }
    
    public boolean isUpdated() {
        return updated;
    }
    
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
    
    public boolean isDoorsOpened() {
        return doorsOpened;
    }
    
    public void setDoorsOpened(boolean doorsOpened) {
        this.doorsOpened = doorsOpened;
    }
    
    public boolean isSecurityEnabled() {
        return securityEnabled;
    }
    
    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }
    
    public boolean isServiceStateEnabled() {
        return serviceStateEnabled;
    }
    
    public void setServiceStateEnabled(boolean serviceStateEnabled) {
        this.serviceStateEnabled = serviceStateEnabled;
    }
    
    public Date getServiceStateFrom() {
        return serviceStateFrom;
    }
    
    public void setServiceStateFrom(Date serviceStateFrom) {
        this.serviceStateFrom = serviceStateFrom;
    }
    
    public Date getServiceStateUntil() {
        return serviceStateUntil;
    }
    
    public void setServiceStateUntil(Date serviceStateUntil) {
        this.serviceStateUntil = serviceStateUntil;
    }
    
    public Collection<DetailedHistoryItem> getFields() {
        return fields;
    }
    
    public void setFields(Collection<DetailedHistoryItem> fields) {
        this.fields = fields;
    }
    
    public String getCommandCode() {
        return commandCode;
    }
    
    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }
    
    public float getLatitude() {
        return latitude;
    }
    
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }
    
    public float getLongitude() {
        return longitude;
    }
    
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
    
    public String getAddressFromGeocoding() {
        return addressFromGeocoding;
    }
    
    public void setAddressFromGeocoding(String addressFromGeocoding) {
        this.addressFromGeocoding = addressFromGeocoding;
    }
    
    public boolean isInitialState() {
        return initialState;
    }
    
    public void setInitialState(boolean initialState) {
        this.initialState = initialState;
    }
    
    public boolean isFinalState() {
        return finalState;
    }
    
    public void setFinalState(boolean finalState) {
        this.finalState = finalState;
    }
    
    public String getOperationDescription() {
        return operationDescription;
    }
    
    public void setOperationDescription(String operationDescription) {
        this.operationDescription = operationDescription;
    }
    
    public boolean isPushRecieved() {
        return pushRecieved;
    }
    
    public void setPushRecieved(boolean pushRecieved) {
        this.pushRecieved = pushRecieved;
    }
    
    /**
     * ORMLite needs a no-argument constructor to build objects from query results.
     */
    public HistoryItem() {
    }
    
    public boolean isFindMeOn() {
        return findMeOn;
    }

    public void setFindMeOn(boolean findMeOn) {
        this.findMeOn = findMeOn;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Booleans come back from bytes,
     * where 1 means true. A stored 0 for either service date becomes null, so a date exactly at
     * epoch 0 also comes back as null.
     */
    public HistoryItem(Parcel source) {
        id = source.readLong();
        trinketID = source.readLong();
        cmdId = source.readLong();
        action = source.readString();
        date = source.readLong();
        lastUpdate = source.readLong();
        status = source.readInt();
        speed = source.readDouble();
        ignitionEnabled = source.readByte() == 1;
        findMeOn = source.readByte() == 1;
        doorsOpened = source.readByte() == 1;
        updated = source.readByte() == 1;
        securityEnabled = source.readByte() == 1;
        serviceStateEnabled = source.readByte() == 1;
        long dateLong = source.readLong();
        serviceStateFrom = dateLong != 0 ? new Date(dateLong) : null;
        long secondDateLong = source.readLong();
        serviceStateUntil = secondDateLong != 0 ? new Date(secondDateLong) : null;
        // readList appends into the list it is given, so an empty ArrayList is supplied first; the
        // DetailedHistoryItem class loader is needed to rebuild its elements.
        fields = new ArrayList<DetailedHistoryItem>();
        source.readList((List) fields, DetailedHistoryItem.class.getClassLoader());
        if (fields != null && fields.size() > 0) {
            Iterator i = fields.iterator();
            // Each restored detail row is pointed back at this new instance through setParent.
            while (i.hasNext()) {
                ((DetailedHistoryItem) i.next()).setParent(this);
            }
        }
        commandCode = source.readString();
        latitude = source.readFloat();
        longitude = source.readFloat();
        addressFromGeocoding = source.readString();
        initialState = source.readByte() == 1;
        finalState = source.readByte() == 1;
        operationDescription = source.readString();
        pushRecieved = source.readByte() == 1;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(trinketID);
        dest.writeLong(cmdId);
        dest.writeString(action);
        dest.writeLong(date);
        dest.writeLong(lastUpdate);
        dest.writeInt(status);
        dest.writeDouble(speed);
        dest.writeByte((byte) (ignitionEnabled ? 1 : 0));
        dest.writeByte((byte) (findMeOn ? 1 : 0));
        dest.writeByte((byte) (doorsOpened ? 1 : 0));
        dest.writeByte((byte) (updated ? 1 : 0));
        dest.writeByte((byte) (securityEnabled ? 1 : 0));
        dest.writeByte((byte) (serviceStateEnabled ? 1 : 0));
        // A null date is encoded as 0, which the reading side turns back into null.
        long dateLong = serviceStateFrom != null ? serviceStateFrom.getTime() : 0;
        dest.writeLong(dateLong);
        long secondDateLong = serviceStateUntil != null ? serviceStateUntil.getTime() : 0;
        dest.writeLong(secondDateLong);
        // A non-List collection is copied into an ArrayList before writeList, and copying iterates
        // the whole collection. Null (an item never loaded from the database) is written as null
        // and read back as an empty list.
        List<DetailedHistoryItem> list = (fields == null || fields instanceof List) ? (List)fields : new ArrayList<DetailedHistoryItem>(fields);
        dest.writeList(list);
        dest.writeString(commandCode);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(addressFromGeocoding);
        dest.writeByte((byte) (initialState ? 1 : 0));
        dest.writeByte((byte) (finalState ? 1 : 0));
        dest.writeString(operationDescription);
        dest.writeByte((byte) (pushRecieved ? 1 : 0));
    }
    
    /**
     * Android uses this creator to rebuild items from a Parcel, for example when they travel in an
     * Intent extra; newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
        
        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }
        
        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
