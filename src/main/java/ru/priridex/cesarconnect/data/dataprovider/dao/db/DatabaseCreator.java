/*
 * Opens the SQLite database for ORMLite under a fixed file name and schema version. On first open
 * it creates one table per listed model class. On any version change it drops all of those tables
 * and creates them again, which discards every stored row.
 */
package ru.priridex.cesarconnect.data.dataprovider.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.model.response.VehicleCommand;
import ru.priridex.cesarconnect.model.response.VehicleIncompleteCommand;
import ru.priridex.cesarconnect.model.response.VehicleState;

public class DatabaseCreator extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseCreator";
    private static final String DATABASE_NAME = "cesarconnect.db";
    /**
     * Changing this number runs onUpgrade on the next open, and that clears all tables.
     */
    private static final int DATABASE_VERSION = 7;

    public DatabaseCreator(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Errors are only logged, so the database can still open with some tables missing.
            createTables(connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to create databases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // This runs for any version difference, for example 6 to 7, and drops everything and
            // recreates it rather than migrating.
            dropTables(connectionSource);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
        }
    }

    /**
     * Each drop ignores errors, so a table that does not exist does not stop the rest; this list
     * has to match the classes in createTables.
     */
    private void dropTables(ConnectionSource connectionSource) throws SQLException{
        TableUtils.dropTable(connectionSource, VehicleIncompleteCommand.class, true);
        TableUtils.dropTable(connectionSource, VehicleState.class, true);

        TableUtils.dropTable(connectionSource, VehicleCommand.class, true);
        TableUtils.dropTable(connectionSource, Vehicle.class, true);

        TableUtils.dropTable(connectionSource, OfficeItem.class, true);

        TableUtils.dropTable(connectionSource, AutoStartRecord.class, true);

        TableUtils.dropTable(connectionSource, DetailedHistoryItem.class, true);
        TableUtils.dropTable(connectionSource, HistoryItem.class, true);

        TableUtils.dropTable(connectionSource, TrinketState.class, true);
        TableUtils.dropTable(connectionSource, TrinketStateCommand.class, true);
    }

    /**
     * createTable throws if a table already exists, and an exception here skips every table after
     * it.
     */
    private void createTables(ConnectionSource connectionSource) throws SQLException{
        TableUtils.createTable(connectionSource, VehicleIncompleteCommand.class);
        TableUtils.createTable(connectionSource, VehicleState.class);

        TableUtils.createTable(connectionSource, VehicleCommand.class);
        TableUtils.createTable(connectionSource, Vehicle.class);

        TableUtils.createTable(connectionSource, OfficeItem.class);

        TableUtils.createTable(connectionSource, AutoStartRecord.class);

        TableUtils.createTable(connectionSource, DetailedHistoryItem.class);
        TableUtils.createTable(connectionSource, HistoryItem.class);

        TableUtils.createTable(connectionSource, TrinketState.class);
        TableUtils.createTable(connectionSource, TrinketStateCommand.class);
    }
}
