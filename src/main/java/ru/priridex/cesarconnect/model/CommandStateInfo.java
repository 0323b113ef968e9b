package ru.priridex.cesarconnect.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored state of a command, the entity of CommandStateInfoImpl.
 */
@DatabaseTable(tableName = "CommandStateInfo")
public class CommandStateInfo implements Identifiable {
    @DatabaseField(generatedId = true)
    private long id;

    @Override
    public long getId() {
        return id;
    }
}
