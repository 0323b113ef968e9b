/*
 * Implements the local store on one DatabaseCreator shared by eleven DAOs, one per entity type,
 * and mostly forwards each call to the matching DAO. The heavier methods coordinate several DAOs.
 * saveVehicle writes a vehicle, then writes its pending commands against the stored state.
 * saveOffices rebuilds the office table while keeping the chosen contact center pointing at the
 * same office. History removal deletes detail rows before their parent. Preferences are reached
 * through DataProvider, using the Context kept at construction.
 */
package ru.priridex.cesarconnect.data.dataprovider.service;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.dao.ObjectDao;
import ru.priridex.cesarconnect.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.AutoStartRecordDaoImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.DetailedHistoryDaoOrmImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.HistoryDaoImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.OfficesDaoOrmImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.TrinketStateCommandDaoImp;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.TrinketStateDaoOrmImp;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.VehicleCommandDaoOrmImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.VehicleDaoOrmImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.VehicleIncompleteCommandDaoOrmImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.VehicleInfoDaoOrmImpl;
import ru.priridex.cesarconnect.data.dataprovider.dao.impl.VehicleStateDaoOrmImpl;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.model.VehicleInfo;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.model.response.VehicleIncompleteCommand;
import ru.priridex.cesarconnect.model.response.VehicleState;

public class LocalServiceImpl implements LocalService {
    static final public String DATAREQUEST_INTENT_RESPONSE = "ru.priridex.cesarconnect.subaruconnect.datarequest.response";
    static final public String DATAREQUEST_INTENT_RESPONSE_PHONENUMBER = "ru.priridex.cesarconnect.subaruconnect.datarequest.response.userphone";
    public static final String LAST_VIEWED = "last_viewed";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String PHONENUMBER_EXTRA = "PHONENUMBER_EXTRA";
    public static final String USER_NUMBER = "user_number";
    public static final String EMPTY_ANSWER = "EMPTY_ANSWER";
    public static final String CONTACT_CENTER = "contact_center";
    public static final String ALL_CONTACTS = "all_contacts";
    public static final String FEEDBACK = "feedback";
    private ObjectDao<VehicleIncompleteCommand> vehicleIncompleteCommandDao;
    private ObjectDao<VehicleState> vehicleStateDao;
    /**
     * Declared with a wildcard type because this class only calls deleteAll on it.
     */
    private ObjectDao<?> vehicleCommandDao;
    private ObjectDao<Vehicle> vehicleDao;
    private ObjectDao<VehicleInfo> vehicleInfoDao;
    private ObjectDao<OfficeItem> officesDao;
    private ObjectDao<AutoStartRecord> autoStartRecordDao;
    private ObjectDao<DetailedHistoryItem> detailedHistoryDao;
    private ObjectDao<HistoryItem> historyDao;
    private ObjectDao<TrinketState> trinketStateDao;
    private ObjectDao<TrinketStateCommand> trinketStateCommandDao;
    private Context context;

    /**
     * Log tag used by every error message in this class.
     */
    private static String tag = "LocalServiceImpl";

    /**
     * Every DAO receives the same DatabaseCreator, so they all share one database helper; the
     * Context is kept so saveOffices can fetch preferences.
     */
    public LocalServiceImpl(Context context) {
        DatabaseCreator databaseCreator = new DatabaseCreator(context);
        this.context = context;
        vehicleIncompleteCommandDao = new VehicleIncompleteCommandDaoOrmImpl(databaseCreator);
        vehicleStateDao = new VehicleStateDaoOrmImpl(databaseCreator);
        vehicleCommandDao = new VehicleCommandDaoOrmImpl(databaseCreator);
        vehicleDao = new VehicleDaoOrmImpl(databaseCreator);
        vehicleInfoDao = new VehicleInfoDaoOrmImpl(databaseCreator);
        officesDao = new OfficesDaoOrmImpl(databaseCreator);
        autoStartRecordDao = new AutoStartRecordDaoImpl(databaseCreator);
        detailedHistoryDao = new DetailedHistoryDaoOrmImpl(databaseCreator);
        historyDao = new HistoryDaoImpl(databaseCreator);
        trinketStateDao = new TrinketStateDaoOrmImp(databaseCreator);
        trinketStateCommandDao = new TrinketStateCommandDaoImp(databaseCreator);
    }

    public List<Vehicle> getVehicles() {
        return vehicleDao.getAll();
    }

    public List<TrinketState> getTrinketStates() {
        return trinketStateDao.getAll();
    }

    public Vehicle getVehicle(int tdId) {
        // Widens the int id to long, the key type the DAO's get takes.
        return vehicleDao.get((long)tdId);
    }

    @Override
    public void deleteTrinketSates(List<TrinketState> states) {
        // Null or empty lists are ignored; each state is deleted by id through trinketStateDao
        // only, and nothing here touches the state's commands.
        if (states != null && states.size() > 0) {
            for (TrinketState trinketState : states) {
                trinketStateDao.delete(trinketState.getId());
            }
        }
    }

    @Override
    public void deleteTrinektCommandsFromState(List<TrinketStateCommand> commands, TrinketState state) {
        // Returns at once on a null or empty list, leaving both the state and the stored commands
        // untouched.
        if (commands==null||commands.size()==0) return;

        // removeAll drops commands that compare equal; the loop below also drops any remaining
        // command sharing a command code with one being deleted.
        state.getCommands().removeAll(commands);
        if (state != null && commands != null) {
            for (TrinketStateCommand cmd : commands) {
                for (TrinketStateCommand oldCmd : state.getCommands()) {
                    if (oldCmd.getCmdCode().equals(cmd.getCmdCode()))
                        state.getCommands().remove(oldCmd);
                }
                // Each passed command's row is deleted by its own id, whether or not a match was
                // found in the state.
                trinketStateCommandDao.delete(cmd.getId());
            }
        }
    }

    @Override
    public void createNewTrinketState(TrinketState state) {
        trinketStateDao.create(state);
    }

    @Override
    public void updateTrinketState(TrinketState trinketState) {
        // Updates the state row, then each command still in its collection; rows for commands
        // outside the collection are not touched.
        trinketStateDao.update(trinketState);
        for (TrinketStateCommand cmd : trinketState.getCommands()) {
            trinketStateCommandDao.update(cmd);
        }
    }

    @Override
    public void updateTrinketStateConmmand(TrinketStateCommand command) {
        trinketStateCommandDao.update(command);
    }

    @Override
    public void deleteTrinketSate(long tdId) {
        trinketStateDao.delete(tdId);
    }

    public TrinketState getTrinketState(long tdId) {
        return trinketStateDao.get(tdId);
    }

    public void saveVehicle(Vehicle vehicle) {
        // Requires vehicle.getState() to be non-null. The pending commands are detached before
        // create so the vehicle and state are written without them, then saved separately once a
        // stored state exists to act as their parent.
        Collection<VehicleIncompleteCommand> incompleteCommands = vehicle.getState().getIncompleteCommands();
        vehicle.getState().setIncompleteCommands(null);

        long id = vehicleDao.create(vehicle);
        // Re-reads by the id create returned to get the persisted vehicle, whose state becomes the
        // commands' parent.
        Vehicle vehicle1 = vehicleDao.get(id);

        if (incompleteCommands != null) {
            for (VehicleIncompleteCommand incompleteCommand : incompleteCommands) {
                // A null command, or a missing stored vehicle or state, is logged and skipped
                // rather than aborting the rest of the save.
                if (incompleteCommand != null && vehicleIncompleteCommandDao != null && vehicle1 != null && vehicle1.getState() != null) {
                    incompleteCommand.setParent(vehicle1.getState());
                    vehicleIncompleteCommandDao.create(incompleteCommand);
                } else {
                    android.util.Log.e(tag, "error saving state for incomplete command");
                }
            }
            // Runs only when the incoming vehicle carried a non-null command collection. The
            // stored state then takes location, ignition, security, doors, attention, service
            // window and address from the incoming state, gets the command list back, and is
            // updated; for example, two pending commands are both created under it first.
            if (vehicle1 != null && vehicle1.getState() != null) {
                VehicleState to = vehicle1.getState();
                VehicleState from = vehicle.getState();
                to.setLatitude(from.getLatitude());
                to.setLongitude(from.getLongitude());
                to.setIgnitionEnabled2(from.isIgnitionEnabled());
                to.setSecurityEnabled2(from.isSecurityEnabled());
                to.setDoorsOpened2(from.isDoorsOpened());
                to.setAttention(from.getAttention());
                to.setServiceState(from.isServiceState());
                to.setServiceStateFrom2(from.getServiceStateFrom());
                to.setServiceStateUntil2(from.getServiceStateUntil());
                to.setAddressString(from.getAddressString());
                to.setIncompleteCommands(incompleteCommands);
                vehicleStateDao.update(to);
            } else {
                android.util.Log.e(tag, "error saving incomplete commands for vehicle");
            }
        }
        // The final vehicle update runs whether or not commands were present; a failed re-read is
        // only logged.
        if (vehicleDao != null && vehicle1 != null) {
            vehicleDao.update(vehicle1);
        } else {
            android.util.Log.e(tag, "error saving vehicle");
        }
    }

    public void saveVehicles(List<Vehicle> vehicles) {
        // Saves vehicles one at a time in list order; a null list throws NullPointerException.
        for (Vehicle vehicle : vehicles) {
            saveVehicle(vehicle);
        }
    }

    public void removeCache() {
        // Clears only the four vehicle-related tables; vehicle info, offices, history, trinket and
        // auto-start data remain.
        vehicleDao.deleteAll();
        vehicleCommandDao.deleteAll();
        vehicleStateDao.deleteAll();
        vehicleIncompleteCommandDao.deleteAll();
    }

    public void setVehicleInfo(VehicleInfo vehicleInfo) {
        // Errors from create are logged and swallowed, so callers get no signal when the row is
        // not written.
        try {
            vehicleInfoDao.create(vehicleInfo);
        } catch (Exception e) {
            android.util.Log.e(tag, "setVehicleInfo error: " + e.toString());
        }
    }

    public VehicleInfo getVehicleInfo(int tdId) {
        VehicleInfo result = null;

        try {
            result = vehicleInfoDao.get((long)tdId);
            // When no info row exists, builds a VehicleInfo from the stored vehicle, with the same
            // tdId as id and the plate as name; this object is returned but not saved. Returns
            // null when neither row exists or a lookup throws.
            if (result == null) {
                Vehicle vehicle = vehicleDao.get((long)tdId);
                if (vehicle == null) {
                    result = null;
                } else {
                    VehicleInfo vi = new VehicleInfo();
                    vi.setId(tdId);
                    vi.setName(vehicle.getPlate());
                    result = vi;
                }
            }
        } catch (Exception e) {
            android.util.Log.e(tag, "getVehicleInfo error: " + e.toString());
        }

        return result;
    }

    public void saveOffices(List<OfficeItem> officeItems) {
        // The selection is remembered by address plus title because deleteAll followed by create
        // gives offices new ids. E.g. selected id 5 with address "Main St 1" and title "HQ" yields
        // ident "Main St 1HQ"; if the new office with that pair is stored as id 12, the preference
        // becomes 12.
        PreferencesService preferences = DataProvider.getInstance().getPreferenceHelper(context);
        long selectedId = preferences.getSelectedContactCenter();
        String ident = "";
        // -1 means nothing is selected; a selection pointing at an office that no longer exists is
        // reset to -1.
        if (selectedId == -1)
            ident = "";
        else
            if (getOffice(selectedId) != null)
                ident = getOffice(selectedId).getAddress() + getOffice(selectedId).getTitle();
            else {
                ident = "";
                preferences.setContactCenter(-1);
            }

        officesDao.deleteAll();
        // If no new office matches the ident, the preference keeps its previous id; a null list
        // throws here, after the table has been cleared.
        for (OfficeItem officeItem : officeItems) {
            long id = officesDao.create(officeItem);
            // if in newest office selected to contact is contained - store it
            if (!ident.equals("") && ident.equals(officeItem.getAddress() + officeItem.getTitle()))
                preferences.setContactCenter(id);
        }
    }

    public List<OfficeItem> getOffices() {
        return officesDao.getAll();
    }

    public OfficeItem getOffice(long officeId) {
        return officesDao.get(officeId);
    }

    public void clearTempData() {
        // Has the same effect as removeCache.
        removeCache();
    }

    public long saveHistoryItem(HistoryItem item) {
        // Detail rows are updated before the parent entry is created; the return value is
        // historyDao.create's result.
        if (item.getFields() != null) {
            for (DetailedHistoryItem detItem : item.getFields()) {
                detailedHistoryDao.update(detItem);
            }
        }
        return historyDao.create(item);
    }


    public List<HistoryItem> getHistoryItems() {
        // Asks historyDao.getLast for the last 10 items by the "date" field.
        return historyDao.getLast("date", 10);
    }

    public HistoryItem getHistoryItem(long id) {
        return historyDao.get(id);
    }


    public void removeDetailedHistory(long id) {
        // Loads every detail row and deletes those whose parent history id equals id, skipping
        // rows that have no parent; the cost grows with the whole detail table.
        List<DetailedHistoryItem> items = detailedHistoryDao.getAll();
        if (items != null) {
            for (DetailedHistoryItem item : items) {
                if (item.getHistoryItem() != null && item.getHistoryItem().getId() == id)
                    detailedHistoryDao.delete(item.getId());
            }
        }
    }

    public void removeHistoryItem(long historyID) {
        // Details are removed first, so none are left referring to a deleted entry.
        removeDetailedHistory(historyID);
        historyDao.delete(historyID);
    }

    @Override
    public List<AutoStartRecord> getAutoStartSchedule() {
        return autoStartRecordDao.getAll();
    }

    @Override
    public List<AutoStartRecord> getAutoStartSchedule(String tdId) {
        // Matches the "trinketId" field against the string exactly as given.
        return autoStartRecordDao.getAll("trinketId", tdId);

    }

    @Override
    public AutoStartRecord getAutoStartRecord(long tdId) {
        return autoStartRecordDao.get(tdId);
    }


    @Override
    public void deleteAutoStartRecord(long tdId) {
        autoStartRecordDao.delete(tdId);
    }

    @Override
    public void deleteAutoStartRecords(List<AutoStartRecord> autoStartSchedule) {
        // Deletes records one at a time by their ids; a null list throws NullPointerException.
        for (AutoStartRecord autoStartRecord : autoStartSchedule) {
            autoStartRecordDao.delete(autoStartRecord.getId());
        }
    }

    @Override
    public long crateNewAutoStartRecord(AutoStartRecord autoStartRecord) {
        return autoStartRecordDao.create(autoStartRecord);
    }

    @Override
    public void updateAutoStartRecord(AutoStartRecord record) {
        autoStartRecordDao.update(record);
    }

    public enum DataRequestType {
        DATAREQUEST_CONTACTS,
        DATAREQUEST_CREDENTIALS,
        DATAREQUEST_USERPHONE,
        DATAREQUEST_DEFAULTOFFICE,
        DATAREQUEST_HISTORY,
        DATAREQUEST_TRINKETS
    }

}
