package ru.priridex.cesarconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.priridex.cesarconnect.data.dataprovider.dao.Node;

/**
 * One detail row (label and value) of a history item. Stored by ORMLite in table "DetailedHistory"
 * as an element of HistoryItem.fields and parcelled inside HistoryItem.
 */
@DatabaseTable(tableName = "DetailedHistory")
public class DetailedHistoryItem implements Identifiable, Node<HistoryItem>, Parcelable {
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * The parent row; HistoryItem.fields is collected through this column.
     */
    @DatabaseField(foreign = true)
    private HistoryItem historyItem;

    @DatabaseField
    private String name;

    @DatabaseField
    private String status;

    public static final Parcelable.Creator<DetailedHistoryItem> CREATOR = new Parcelable.Creator<DetailedHistoryItem>() {
        @Override
        public DetailedHistoryItem createFromParcel(Parcel source) {
            return new DetailedHistoryItem(source);
        }

        @Override
        public DetailedHistoryItem[] newArray(int size) {
            return new DetailedHistoryItem[size];
        }
    };

    public DetailedHistoryItem() {
    }

    /**
     * The parent is not parcelled; the HistoryItem being read sets itself through setParent.
     */
    public DetailedHistoryItem(Parcel source) {
        id = source.readLong();
        name = source.readString();
        status = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(status);
    }

    @Override
    public void setParent(HistoryItem parent) {
        this.historyItem = parent;
    }

    @Override
    public long getId() {
        return id;
    }

    public HistoryItem getHistoryItem() {
        return historyItem;
    }

    public void setHistoryItem(HistoryItem historyItem) {
        this.historyItem = historyItem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
