/*
 * Lazily creates one process-wide object that hands out the data services. The remote service is
 * held in a field, so every caller shares it until it is replaced. Local and preference services
 * are built anew from a Context on each call. The class also holds the intent-extra key strings
 * and the enum of command types.
 */
package ru.priridex.cesarconnect.data.dataprovider;

import android.content.Context;

import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalServiceImpl;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesServiceImpl;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteServiceImpl;

public class DataProvider {
    /**
     * The field is volatile so that the double-checked locking in getInstance never lets another
     * thread see a half-built object.
     */
    private volatile static DataProvider instance;

    /**
     * Replaces the shared object, so later getInstance calls return the given one; passing null
     * makes the next getInstance build a fresh instance.
     */
    public static void setInstance(DataProvider instance) {
        DataProvider.instance = instance;
    }

    private DataProvider() {
    }

    public static DataProvider getInstance() {
        // The first null check skips the lock once the instance exists; the second check, inside
        // the lock, stops two threads that both saw null from each creating one.
        if(instance == null) {
            synchronized (DataProvider.class) {
                if(instance == null) {
                    instance = new DataProvider();
                }
            }
        }

        return instance;
    }

    /**
     * Created once per DataProvider, so all callers of getRemoteService get the same object until
     * setRemoteService swaps it.
     */
    private RemoteService remoteService = new RemoteServiceImpl();

    /**
     * Each call builds a new LocalServiceImpl for the given Context, so callers never share one
     * object through this method.
     */
    public LocalService getLocalService(Context context){
        return new LocalServiceImpl(context);
    }

    public PreferencesService getPreferenceHelper(Context context){
        return new PreferencesServiceImpl(context);
    }

    public RemoteService getRemoteService() {
        return remoteService;
    }

    public void setRemoteService(RemoteService remoteService) {
        this.remoteService = remoteService;
    }

    public static final String NEED_UPDATE_EXTRA = "NEED_UPDATE_EXTRA";
    public static final String TRINKET_CMD_TYPE = "TRINKET_CMD_TYPE";
    /**
     * Constants fall into three groups by prefix: SIMPLE, DATA and HISTORY.
     */
    public enum TrinketCommandType {
        TRINKET_CMD_SIMPLE_PUSH_OK,
        TRINKET_CMD_SIMPLE_REMIND_PASSWORD,
        TRINKET_CMD_SIMPLE_SEND_CALLBACK,

        TRINKET_CMD_DATA_LOGIN,
        TRINKET_CMD_DATA_CONTACTS,
        TRINKET_CMD_DATA_NEWS,
        TRINKET_CMD_DATA_GETPHONE,
        TRINKET_CMD_DATA_CHANGEPHONE,
        TRINKET_CMD_DATA_CHANGEPASSWORD,
        TRINKET_CMD_DATA_HISTORY,
        TRINKET_CMD_DATA_TRINKETS,
        TRINKET_CMD_HISTORY_POSITION,
        TRINKET_CMD_HISTORY_SERVICE,
        TRINKET_CMD_HISTORY_ENGINE,
        TRINKET_CMD_HISTORY_DOORS,
        TRINKET_CMD_HISTORY_DOORSOPENCLOSE,
        TRINKET_CMD_DATA_AUTOSTARTSCHEDULE,
        TRINKET_CMD_DATA_AUTOSTART_UPDATE,
        TRINKET_CMD_HISTORY_FINDME,
        TRINKET_CMD_DATA_UPDATE_TRINKET,
        TRINKET_CMD_DATA_FEEDBACK,
    }
}
