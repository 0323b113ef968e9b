/*
 * Maps a vehicle id to a display name, stored as one ORMLite row per vehicle.
 */
package ru.priridex.cesarconnect.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Name shown for a vehicle, keyed by the vehicle id.
 */
@DatabaseTable(tableName = "VehicleInfo")
public class VehicleInfo implements Identifiable {
    /**
     * With id = true the key is not generated, so it must be set through setId before the row is
     * stored.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String name;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
