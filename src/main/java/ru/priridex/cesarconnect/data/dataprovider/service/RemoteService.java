package ru.priridex.cesarconnect.data.dataprovider.service;

import android.content.Context;

import java.util.List;

import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.FeedBack;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.RssNewsItem;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;
import ru.priridex.cesarconnect.model.request.UserInfo;
import ru.priridex.cesarconnect.model.response.AutoStartEngineScheduleResponse;
import ru.priridex.cesarconnect.model.response.EditScheduleOperationResult;
import ru.priridex.cesarconnect.model.response.LoginStatus;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.model.response.VehicleCommand;
import ru.priridex.cesarconnect.model.response.VehicleState;
import ru.priridex.cesarconnect.view.custom.map.Polyline;

/**
 * Provide methods to get and set data using remote HTTP-calls
 * Warning: this methods are synchronize.
 */
public interface RemoteService {
    /**
     * Method that allows to login in the service
     * Uses: type of login
     * @param credential
     * @return LoginStatus
     */
    LoginStatus login(Credential credential);

    /**
     * Method that allows to request a reminder of the password for this service
     * Uses: email
     * @param userInfo
     * @return OperationResult
     */
    OperationResult remindPassword(UserInfo userInfo);

    /**
     * Method that allows to log out of the service
     * Uses: nothing
     * @return true if the exit was successful
     */
    boolean logOut();

    /**
     * Method that allows to change the password of the service
     * Uses: old password, new password
     * @param cpi
     * @return OperationResult
     */
    OperationResult changePassword(ChangePasswordInfo cpi);

    /**
     * Method that allows you to set a default GSM phone number for sending SMS commands and receiving calls.
     * @param phoneNumber
     * @return OperationResult
     */
    OperationResult setPhoneNumber(String phoneNumber);

    /**
     * Method that allows to get the default GSM phone number for sending SMS commands and receiving calls.
     * @return phone number
     */
    String getPhoneNumber();

    /**
     * Method that allows to get vehicles list
     * @return List of vehicles
     */
    List<Vehicle> getVehicles(Context context);

    /**
     * Method that returns a report containing state of a vehicle
     * @param id - The id of the vehicle for which a report is requested
     * @return VehicleState
     */
    VehicleState getVehicleState(long id);

    /**
     * Method that returns a report containing states of all vehicles
     * @return List of vehiclesState
     */
    List<VehicleState> getVehiclesState();

    /**
     * Method that returns a list of commands accessible for given vehicle
     * @param id - The id of the vehicle for which list of commands is requested
     * @return List of VehicleCommand
     */
    List<VehicleCommand> getVehicleCommands(int id);

    /**
     * Method that allows to send commands for execution.
     * @param commandInfo
     * @return OperationResult
     */
    OperationResult executeCommand(Context context, ExecuteCommandInfo commandInfo);

    /**
     * Signalling that a push message sent by server was received successfully
     * @param objectId The ID of the vehicle
     * @param cmdCode Code of the command
     * @return done / not done
     */
    boolean notifyPushOk(long objectId, String cmdCode);

    /**
     * Method that allows to send business feedBack for application
     * @param feedBack
     * @return done / not done
     */
    boolean sendFeedBack(FeedBack feedBack);



    /**
     * Method that allows to parse and get news from RSS channel
     * @return List of news
     */
    List<RssNewsItem> getNews();



    /**
     * Method that allows to parse and get offices from RSS channel
     * @return List of offices
     */
    List<OfficeItem> getOffices();

    /**
     * Get coordinates of route from calculating on server
     * @param fromLat - latitude of start point
     * @param fromLon - longitude of start point
     * @param toLat - latitude of end point
     * @param toLon - longitude of end point
     * @return - Polyline
     */
    List<Polyline> getRoutePoints(double fromLat, double fromLon, double toLat, double toLon);

    /**
     * Get address of place by coordinates
     * @param latitude
     * @param longitude
     * @param language - language code
     * @return address
     */
    String getPlaceAddress(double latitude, double longitude, String language);

    /**
     * Get Auto Start Schedule
     * @param trinketId - id of trinket
     * @return List of Engine Schedule
     */
    List<AutoStartEngineScheduleResponse> getAutoStartSchedule(String trinketId);

    /**
     * Remove Auto Start Schedule
     * @param trinketId - id of trinket
     * @param record - auto start record which should be removed
     * @return EditScheduleOperationResult
     */
    EditScheduleOperationResult removeAutoStartSchedule(String trinketId, AutoStartRecord record);

    /**
     * Updating Auto Start Schedule
     * @param trinketId - id of trinket
     * @param oldRecord - an auto start record which will be change
     * @param newRecord - an auto start record with new info
     * @return EditScheduleOperationResult
     */
    EditScheduleOperationResult editAutoStartSchedule(String trinketId, AutoStartRecord oldRecord, AutoStartRecord newRecord);

    /**
     * Adding Auto Start Schedule
     * @param trinketId - id of trinket
     * @param newRecord - an auto start record with new info
     * @return EditScheduleOperationResult
     */
    EditScheduleOperationResult addAutoStartSchedule(String trinketId, AutoStartRecord newRecord);

    /**
     * Update activity of AutoStart schedule
     * @param trinketId - id of trinket
     * @param oldRecord - auto start record which state should be change
     * @param state - new state of an AutoStartRecord
     * @return - EditScheduleOperationResult
     */
    EditScheduleOperationResult updateAutoStartActiveState(String trinketId, AutoStartRecord oldRecord, boolean state);
}
