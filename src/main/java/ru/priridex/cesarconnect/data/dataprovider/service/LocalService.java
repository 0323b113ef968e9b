/*
 * Defines the app's on-device store for vehicles, vehicle info, trinket states and their commands,
 * offices, history entries and auto-start records. Callers read lists or single rows by id, save
 * or update objects, and delete rows one by one or in bulk. The history and auto-start create
 * methods return the result of the DAO's create, which serves as the new row's id. removeCache and
 * clearTempData drop cached vehicle data.
 */
package ru.priridex.cesarconnect.data.dataprovider.service;

import java.util.List;

import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.model.VehicleInfo;
import ru.priridex.cesarconnect.model.response.Vehicle;

/**
 * contains interaction logic between dao and cache
 *
 */
public interface LocalService {

    List<Vehicle> getVehicles();

    List<TrinketState> getTrinketStates();

    /**
     * Takes an int id; the implementation widens it to long for the lookup.
     */
    Vehicle getVehicle(int tdId);

    void deleteTrinketSates(List<TrinketState> states);

    void deleteTrinektCommandsFromState(List<TrinketStateCommand> commands, TrinketState state);

    void createNewTrinketState(TrinketState state);

    void updateTrinketState(TrinketState trinketState);

    void updateTrinketStateConmmand(TrinketStateCommand command);

    void deleteTrinketSate(long tdId);

    TrinketState getTrinketState(long tdId);

    void saveVehicle(Vehicle vehicle);

    void saveVehicles(List<Vehicle> vehicles);

    void removeCache();

    void setVehicleInfo(VehicleInfo vehicleInfo);

    VehicleInfo getVehicleInfo(int tdId);

    void saveOffices(List<OfficeItem> officeItems);

    List<OfficeItem> getOffices();

    OfficeItem getOffice(long officeId);

    void clearTempData();

    long saveHistoryItem(HistoryItem item);

    List<HistoryItem> getHistoryItems();

    HistoryItem getHistoryItem(long id);

    /**
     * Removes only the detail rows that belong to this history entry; removeHistoryItem removes
     * them and then the entry itself.
     */
    void removeDetailedHistory(long id);

    void removeHistoryItem(long historyID);

    List<AutoStartRecord> getAutoStartSchedule();

    /**
     * Filters auto-start records on the trinket id, passed as a string.
     */
    List<AutoStartRecord> getAutoStartSchedule(String tdId);

    AutoStartRecord getAutoStartRecord(long tdId);

    void deleteAutoStartRecord(long tdId);

    void deleteAutoStartRecords(List<AutoStartRecord> autoStartSchedule);

    long crateNewAutoStartRecord(AutoStartRecord autoStartRecord);

    void updateAutoStartRecord(AutoStartRecord autoStartRecord);
}
