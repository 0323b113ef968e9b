/*
 * Dispatches incoming intents by their INTENT_TYPE extra to trinket command handling, data
 * requests or re-geocoding of stored addresses. TrinketCommandFactory builds commands from command
 * or push intents, and CommandTask runs them on an AsyncTask thread, so onHandleIntent returns
 * without waiting for them. A data request either broadcasts the locally stored history or applies
 * an error message to a command still in progress, and an unrecognised request type falls back to
 * command handling. A location update clears and refetches addresses through LocalService and
 * RemoteService, then broadcasts the refreshed lists.
 */
package ru.priridex.cesarconnect.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketCommand;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketCommandFactory;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketCommandHistory;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;

public class TrinketStateService extends IntentService {

    public static final String SERVICE_INTENT = "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService";
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final String INTENT_TYPE_COMMAND = "INTENT_TYPE_COMMAND";
    public static final String INTENT_TYPE_PUSH = "INTENT_TYPE_PUSH";
    public static final String CLEAR_STATES = "CLEAR_STATES";
    public static final String USER_NAME = "USER_NAME";
    public static final String UPDATE_HISTORY_LOCATION = "UPDATE_HISTORY_LOCATION";
    public static final String DATAREQUEST_TYPE = "DATAREQUEST_TYPE";
    public static final String INTENT_TYPE_DATAREQUEST = "INTENT_TYPE_DATAREQUEST";
    public static final String DATAREQUEST_SET_FAIL_COMMAND = "DATAREQUEST_SET_FAIL_COMMAND";
    public static final String DATAREQUEST_SET_CHECK_FAIL_COMMAND = "DATAREQUEST_SET_CHECK_FAIL_COMMAND";

    /**
     * Wraps a Runnable so that it runs in doInBackground. The String passed to execute is ignored,
     * and the pre and post hooks only call super.
     */
    private class CommandTask extends AsyncTask<String, Void, Void> {
        private Runnable action;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            action.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        public CommandTask(Runnable r) {
            action = r;
        }
    }

    /**
     * Runs the command's steps on a background thread. Processing and local storage happen only if
     * sendStartIntent returns true. History is recorded whenever sendResultIntent returns true,
     * even if the start step was skipped. A null command does nothing.
     */
    private void executeCommand(final TrinketCommand command) {
        new CommandTask(new Runnable() {
            public void run() {
                Context context = getApplicationContext();

                if (command != null) {

                    if (command.sendStartIntent(context)) {
                        command.proccesCommand(context);

                        command.proccesToLocalStorage(context);
                    }
                    if (command.sendResultIntent(context)) {
                        command.proccesHistory(context);
                    }
                }
            }
        }).execute("");
    }

    /**
     * If the factory returns null for this intent, executeCommand simply does nothing.
     */
    private void handleCommandIntent(Intent intent) {
        TrinketCommand command = TrinketCommandFactory.commandFromIntent(intent);

        executeCommand(command);
    }

    /**
     * Unlike plain commands, push intents are converted with this service passed to the factory as
     * context.
     */
    private void handlePushIntent(Intent intent) {
        TrinketCommand command = TrinketCommandFactory.commandFromPushIntent(intent, TrinketStateService.this);

        executeCommand(command);
    }

    /**
     * Reads all history items from local storage and broadcasts them, limited to this package,
     * under the ALL_HISTORY_EXTRA key.
     */
    private void getAllHistory() {

        DataProvider dataProvider = DataProvider.getInstance();
        LocalService localService = dataProvider.getLocalService(this);

        List<HistoryItem> historyItems = localService.getHistoryItems();

        // When storage returns null or an empty list, no broadcast is sent, so receivers get
        // nothing rather than an empty list.
        if (historyItems != null && historyItems.size() > 0) {
            ArrayList<HistoryItem> itemList = new ArrayList<HistoryItem>(historyItems);

            Intent i = new Intent("ru.priridex.cesarconnect.subaruconnect.dataprovider.getallhistory");
            i.setPackage(getPackageName());
            i.putParcelableArrayListExtra("ALL_HISTORY_EXTRA", itemList);

            sendBroadcast(i);
        }
    }

    /**
     * Wraps a history item with a name and a status, and appends it in place to the list the
     * caller passes in.
     */
    protected void addItem(HistoryItem item, List<DetailedHistoryItem> list, String name, String status) {
        DetailedHistoryItem jsd = new DetailedHistoryItem();

        jsd.setName(name);
        jsd.setStatus(status);
        jsd.setHistoryItem(item);

        list.add(jsd);
    }

    /**
     * Returns true only for a recognised request type, which tells onHandleIntent not to treat the
     * intent as a command.
     */
    private boolean handleDataRequestIntent(Intent intent) {

        String dataRequestType = intent.getStringExtra(DATAREQUEST_TYPE);
        // Stays false for a null type and for any other type, including
        // DATAREQUEST_SET_FAIL_COMMAND, so those intents go to command handling.
        boolean result = false;

        if (dataRequestType != null) {

            if (dataRequestType.equals("ALL_HISTORY_EXTRA")) {
                getAllHistory();
                result = true;
            } else if (dataRequestType.equals(DATAREQUEST_SET_CHECK_FAIL_COMMAND)) {

                // The error is recorded only if the command for this trinket is still in progress.
                // A missing TRINKET_ID reads as -1.
                TrinketCommandHistory command = TrinketCommandFactory.commandForErrorIntent(intent);

                long trinketId = intent.getLongExtra("TRINKET_ID", -1);

                String errorMessage = intent.getStringExtra("TRINKET_CMD_ERROR_REASON");

                if (command.isCommandInProgress(trinketId, getApplicationContext())) {
                    command.processErrorMessage(errorMessage, trinketId, getApplicationContext());
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Works in two passes. The first clears every non-empty geocoded address and saves the item.
     * The list is then reloaded, and every item gets a fresh address from RemoteService in the
     * R.string.language language and is saved one by one.
     */
    private void updateHistoryLocaion() {
        DataProvider dataProvider = DataProvider.getInstance();
        LocalService localeService = dataProvider.getLocalService(this);

        List<HistoryItem> list = localeService.getHistoryItems();
        if (list != null && list.size() > 0) {

            RemoteService remoteService = DataProvider.getInstance().getRemoteService();
    /*
   * DROP ADDRESS FROM LOCATION
   */
            for (HistoryItem historyItem : list) {
                if (historyItem.getAddressFromGeocoding() != null && historyItem.getAddressFromGeocoding().length() > 0) {
                    historyItem.setAddressFromGeocoding(null);
                    localeService.saveHistoryItem(historyItem);
                }
            }


            list = localeService.getHistoryItems();

            for (HistoryItem historyItem : list) {
                // This makes one remote lookup per stored item, and whatever it returns is stored
                // without checks.
                String address = remoteService.getPlaceAddress(historyItem.getLatitude(), historyItem.getLongitude(), getString(R.string.language));

                historyItem.setAddressFromGeocoding(address);
                localeService.saveHistoryItem(historyItem);
            }

            // The refreshed list goes out on the same action and key that getAllHistory uses, so
            // the same receivers pick it up.
            ArrayList<HistoryItem> itemList = new ArrayList<HistoryItem>(list);

            Intent i = new Intent("ru.priridex.cesarconnect.subaruconnect.dataprovider.getallhistory");
            i.setPackage(getPackageName());
            i.putParcelableArrayListExtra("ALL_HISTORY_EXTRA", itemList);

            sendBroadcast(i);
        }
    }

    /**
     * Takes a name for the worker thread. The system starts the service through the no-argument
     * constructor below.
     */
    public TrinketStateService(String name) {
        super(name);
    }

    public TrinketStateService() {
        super("TrinketStateService");
        // setThreadPriority without a thread id changes the calling thread, that is, the thread
        // that constructs this service.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
    }

    /**
     * Runs the same clear-then-refetch passes as updateHistoryLocaion, but on trinket states saved
     * through updateTrinketState, and broadcasts the result on a different action.
     */
    private void updateTrinketLocation() {
        DataProvider dataProvider = DataProvider.getInstance();
        LocalService localeService = dataProvider.getLocalService(this);
        List<TrinketState> list = localeService.getTrinketStates();
        if (list != null && list.size() > 0) {

            RemoteService remoteService = DataProvider.getInstance().getRemoteService();
    /*
   * DROP ADDRESS FROM LOCATION
   */
            for (TrinketState trinketState : list) {
                if (trinketState.getAddressFromGeocoding() != null && trinketState.getAddressFromGeocoding().length() > 0) {
                    trinketState.setAddressFromGeocoding(null);
                    localeService.updateTrinketState(trinketState);
                }
            }


            list = localeService.getTrinketStates();

            for (TrinketState trinketState : list) {
                String address = remoteService.getPlaceAddress(trinketState.getLatitude(), trinketState.getLongitude(), getString(R.string.language));

                trinketState.setAddressFromGeocoding(address);
                localeService.updateTrinketState(trinketState);
            }

            ArrayList<TrinketState> itemList = new ArrayList<TrinketState>(list);

            String packageName = getApplicationContext().getPackageName();
            // The action is built from the package name, unlike the fixed history action, and
            // setPackage keeps the broadcast inside this app.
            Intent i = new Intent(packageName + ":dataprovider.getobjects");
            i.setPackage(packageName);

            i.putExtra("TRINKETS_IS_LOCAL_EXTRA", false);
            i.putExtra("TRINKETS_DOWNLOADING_FROM_LOGIN", false);
            i.putParcelableArrayListExtra("TRINKETS_EXTRA", itemList);
            sendBroadcast(i);
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The four type constants
     * differ, so each intent takes at most one branch. A null INTENT_TYPE is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String extra = intent.getStringExtra(INTENT_TYPE);
        if (extra != null) {
            if (extra.equals(INTENT_TYPE_COMMAND)) {
                handleCommandIntent(intent);
            }

            if (extra.equals(INTENT_TYPE_PUSH)) {
                handlePushIntent(intent);
            }
            if (extra.equals(INTENT_TYPE_DATAREQUEST)) {
                boolean result = handleDataRequestIntent(intent);
                // An unrecognised data request is handed to command handling, where the factory
                // decides which command, if any, it produces.
                if (!result) {
                    handleCommandIntent(intent);
                }
            }

            // History is refreshed before trinket states, and each step makes one remote lookup
            // per stored item.
            if (extra.equals(UPDATE_HISTORY_LOCATION)) {
                updateHistoryLocaion();
                updateTrinketLocation();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
