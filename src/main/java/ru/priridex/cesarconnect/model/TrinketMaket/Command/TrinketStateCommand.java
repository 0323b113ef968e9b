/*
 * Holds one command button attached to a trinket state, both as an ORMLite row in table
 * TrinketStateCommands and as a Parcelable for passing between Android components. Each row links
 * to its TrinketState through a foreign key and carries a command code, the last history id, a
 * highlight level, an activation flag, an update time and a button number. Parcel reading and
 * writing must keep the same field order, and neither the owning state nor the cached history item
 * is parceled.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.Identifiable;

@DatabaseTable(tableName = "TrinketStateCommands")
public class
    TrinketStateCommand
    implements Parcelable, Identifiable
{
    /**
     * Stays 0 until ORMLite generates the id on insert.
     */
    @DatabaseField(generatedId = true)
    private long id = 0;

    public void setState(TrinketState state)
    {
        this.state = state;
    }

    /**
     * foreignAutoRefresh makes ORMLite load the whole TrinketState when this row is read, not just
     * its id.
     */
    @DatabaseField( foreign = true, foreignAutoRefresh = true )
    private TrinketState state;

    @DatabaseField
    private String cmdCode = "";
    /**
     * The default of -1 means no history record is linked yet.
     */
    @DatabaseField
    private long lastHistoryID = -1; // идентификатор историчной записи для данной команды (нужно для определения, пришел ли ответ на команду с сервера)
    /**
     * TrinketCommandUpdateTrinketState moves this from 1 to 2 when the matching vehicle flag
     * changes.
     */
    @DatabaseField
    private int activeState = 0; // надо ли ее подсветить или нет
    @DatabaseField
    private boolean isActivated = true; // команда активирована или нет
    @DatabaseField
    private Date updated = null;
    @DatabaseField
    private int buttonNumber;

    /**
     * This field is neither a database column nor parceled, so it is empty after loading or
     * unparceling until its setter is called.
     */
    private HistoryItem lastHistoryItem;

    public TrinketStateCommand()
    {
    }

    /**
     * Android uses this creator to rebuild single objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TrinketStateCommand> CREATOR
            = new Parcelable.Creator<TrinketStateCommand>() {
        public TrinketStateCommand createFromParcel(Parcel in) {
            return new TrinketStateCommand(in);
        }

        public TrinketStateCommand[] newArray(int size) {
            return new TrinketStateCommand[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them; state and lastHistoryItem
     * stay null.
     */
    public TrinketStateCommand(Parcel source)
    {
        id = source.readLong();
        cmdCode = source.readString();
        lastHistoryID = source.readLong();
        activeState = source.readInt();
        buttonNumber = source.readInt();
        // Byte 1 means true; any other byte reads as false.
        isActivated = (source.readByte() == 1);
        long time = source.readLong();
        // A stored time of 0 stands for no date and leaves updated null.
        if ( time != 0 )
            updated = new Date(time);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeString(cmdCode);
        dest.writeLong(lastHistoryID);
        dest.writeInt(activeState);
        dest.writeInt(buttonNumber);
        dest.writeByte((byte) (isActivated ? 1 : 0));
        // A null date is written as 0, so a Date at time 0 would also come back as null.
        if ( updated != null )
            dest.writeLong(updated.getTime());
        else
            dest.writeLong(0);
    }

    public String getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(String cmdCode) {
        this.cmdCode = cmdCode;
    }

    public TrinketState getState() {
        return state;
    }

    public boolean isActivated() {
        return isActivated;
    }

    /**
     * setActivated and setIsActivated both write the same field.
     */
    public void setActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLastHistoryID() {
        return lastHistoryID;
    }

    public void setLastHistoryID(long lastHistoryID) {
        this.lastHistoryID = lastHistoryID;
    }

    public int getActiveState() {
        return activeState;
    }

    public void setActiveState(int activeState) {
        this.activeState = activeState;
    }

    public void setIsActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public int getButtonNumber() {
        return buttonNumber;
    }

    public void setButtonNumber(int buttonNumber) {
        this.buttonNumber = buttonNumber;
    }

    public HistoryItem getLastHistoryItem() {
        return lastHistoryItem;
    }

    public void setLastHistoryItem(HistoryItem lastHistoryItem) {
        this.lastHistoryItem = lastHistoryItem;
    }
}
