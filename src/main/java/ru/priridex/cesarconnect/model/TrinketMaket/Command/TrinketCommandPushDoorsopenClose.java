/*
 * Handles a push that reports the result of an open/close doors command for one trinket. It works
 * like the plain doors command: it loads the stored TrinketState by the push ID, and on success
 * sets or toggles the doors flag, saves it, notifies the remote service, updates the matching
 * history entry and broadcasts a success status. The action label follows the resulting flag, and
 * on failure it comes from the matched history item. Both broadcasts update the command record
 * named "DoorsOpenClose". The services and context are cached in fields, and setupLocalService
 * must run before anything that uses localService.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;
import ru.priridex.cesarconnect.view.TitleManager;

public class TrinketCommandPushDoorsopenClose implements TrinketCommand {

    /**
     * Filled lazily from DataProvider by the setup methods and kept afterwards.
     */
    protected LocalService localService = null;
    protected RemoteService remoteService = null;
    protected PreferencesService preferService = null;

    /**
     * Null until proccesCommand finds a stored state; while null, the label is null and no command
     * record is updated.
     */
    private TrinketState currentState = null;
    private PushBody pushBody;
    /**
     * Set by setupLocalService; the status text builders in proccesCommand read it after setup has
     * run.
     */
    private Context context;

    public TrinketCommandPushDoorsopenClose(PushBody pushbody) {
        pushBody = pushbody;
    }

    /**
     * Rebinds the context on every call but fetches each service only once, while its field is
     * still null.
     */
    protected void setupLocalService(Context contextPar) {
        context = contextPar;
        if (localService == null) {
            localService = DataProvider.getInstance().getLocalService(contextPar);
        }
        if (preferService == null) {
            preferService = DataProvider.getInstance().getPreferenceHelper(contextPar);
        }
    }

    protected void setupRemoteService(Context contextPar) {
        if (remoteService == null) {

            remoteService = DataProvider.getInstance().getRemoteService();
        }
    }

    @Override
    public boolean sendStartIntent(Context contextPar) {
        return true;
    }

    @Override
    public String statusTextForIntent(Context contextPar) {
        return null;
    }

    /**
     * Chooses the label from the current flag: the open label when the doors are marked opened,
     * the close label otherwise. It returns null when no state is loaded.
     */
    public String actionStringForHistoryItem(Context contextPar){
        if (currentState != null) {
            if (currentState.isDoorsOpened())
                return contextPar.getString(R.string.open_doors);
            else
                return contextPar.getString(R.string.close_doors);
        }
        return null;
    }

    @Override
    public void proccesHistory(Context contextPar) {

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void proccesCommand(Context contextPar) {

        setupLocalService(contextPar);

        // Unknown trinket ID: the push is dropped with no history, notification or broadcast.
        currentState = localService.getTrinketState(pushBody.getID());

        if (currentState != null) {
            if (pushBody.isState()) {

                // Only "close" clears the flag; any other non-empty option sets it, and an empty
                // or missing option inverts it below.
                String cmdOptions = pushBody.getDoors();

                // an explicit option sets the state, otherwise it is toggled
                if (cmdOptions != null && cmdOptions.length() > 0) {
                    if (cmdOptions.equals("close")) {
                        currentState.setDoorsOpened(false);
                    }
                    else {
                        currentState.setDoorsOpened(true);
                    }
                }
                else {
                    if (currentState.isDoorsOpened()) currentState.setDoorsOpened(false);
                    else currentState.setDoorsOpened(true);
                }

                // The flag is saved before the label is read, so the success text describes the
                // resulting state.
                localService.updateTrinketState(currentState);

                setupRemoteService(contextPar);

                remoteService.notifyPushOk(pushBody.getID(), pushBody.getCmdCode());

                HistoryItem historyItem = updateHistory(pushBody);

                // Read after the update: a stored false with no option is toggled to true, so the
                // open label is used.
                String comandStr = actionStringForHistoryItem(contextPar);

                sendIntentOk(contextPar,context.getString(R.string.cmd_ok).replace("*c", comandStr), historyItem);

            }
            else {

                // A failure push leaves the stored door flag unchanged and only marks the history
                // entry and broadcasts.
                HistoryItem historyItem = updateHistoryForError(pushBody);

                // Without a matching history item the label follows the stored door flag.
                String comandStr = historyItem != null ? historyItem.getAction(contextPar) : actionStringForHistoryItem(contextPar);

                // A missing message falls back to the unknown_error text, and it is lower-cased
                // before it replaces "*e".
                String errorStr = pushBody.getMessage() != null ? pushBody.getMessage() : contextPar.getString(R.string.unknown_error);

                sendIntentFalse(contextPar, context.getString(R.string.cmd_error).replace("*c", comandStr).replace("*e", errorStr.toLowerCase()), historyItem);
            }
        }
    }

    @Override
    public boolean sendResultIntent(Context contextPar) {
        return false;
    }

    @Override
    public void proccesToLocalStorage(Context contextPar) {

    }

    /**
     * Finds this command's record in the loaded state by commandName; null without a state.
     */
    public TrinketStateCommand commandForOperation() {
        if (currentState != null) {
            return currentState.commandForName(commandName());
        }
        return null;
    }

    /**
     * Key for the command record and the TRINKET_CMD_CODE extra, kept separate from the plain
     * doors command.
     */
    public String commandName() {
        return "DoorsOpenClose";
    }

    /**
     * Sends the success status to this app only. It sets the command record's active state to 2
     * (the failure path uses 3), records the time and the history id, and saves the record.
     */
    public void sendIntentOk(Context context, String statusText, HistoryItem historyItem) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusText);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        if (historyItem != null) {
            intent.putExtra("HISTORY_ID", historyItem.getId());
            intent.putExtra("HISTORY_ITEM", historyItem);
        }
        if (currentState != null) {
            intent.putExtra("TRINKET_ID", currentState.getId());
            intent.putExtra("TRINKET_ITEM", currentState);
        }
        // update command state
        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null) {
            cmd.setActiveState(2);
            cmd.setUpdated(new Date());
            if (historyItem != null) {
                cmd.setLastHistoryID(historyItem.getId());
            }
            localService.updateTrinketStateConmmand(cmd);
        }
        intent.putExtra("TRINKET_CMD_CODE", commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Failure counterpart: the active state is set to 3 and the status extra is the failed title
     * status.
     */
    public void sendIntentFalse(Context context, String statusText, HistoryItem historyItem) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusText);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        if (historyItem != null) {
            intent.putExtra("HISTORY_ID", historyItem.getId());
            intent.putExtra("HISTORY_ITEM", historyItem);
        }
        if (currentState != null) {
            intent.putExtra("TRINKET_ID", currentState.getId());
            intent.putExtra("TRINKET_ITEM", currentState);
        }

        // update command state
        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null) {
            cmd.setActiveState(3);
            cmd.setUpdated(new Date());
            if (historyItem != null) {
                cmd.setLastHistoryID(historyItem.getId());
            }
            localService.updateTrinketStateConmmand(cmd);
        }
        intent.putExtra("TRINKET_CMD_CODE", commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Appends one name/value detail row tied to its parent history item.
     */
    protected void addItem(HistoryItem mHistoryItem, List<DetailedHistoryItem> listData, String name, String value) {
        DetailedHistoryItem item = new DetailedHistoryItem();
        item.setName(name);
        item.setStatus(value);
        item.setHistoryItem(mHistoryItem);
        listData.add(item);
    }


    /**
     * Sets up the services itself, then marks the first history item with matching trinket and
     * command IDs as OK, received and updated. It returns null when nothing matches.
     */
    private HistoryItem updateHistory(PushBody pushBody) {
        setupLocalService(context);

        HistoryItem mHistoryItem = null;

        List<HistoryItem> listItems = localService.getHistoryItems();

        for(HistoryItem item : listItems) {
            if (item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()) {
                mHistoryItem = localService.getHistoryItem(item.getId());
                mHistoryItem.setStatus(CommandFactory.OK_STATUS);
                mHistoryItem.setDate(new java.util.Date().getTime());
                mHistoryItem.setPushRecieved(true);
                mHistoryItem.setUpdated(true);
                // Save, then reload by the returned id, so the detail rows are attached to the
                // stored record.
                long id = localService.saveHistoryItem(mHistoryItem);
                mHistoryItem = localService.getHistoryItem(id);

                updateHistoryItemForProgress(mHistoryItem, currentState, context);

                localService.saveHistoryItem(mHistoryItem);
                break;
            }
        }
        return mHistoryItem;
    }

    /**
     * Uses localService without setting it up, so it depends on proccesCommand having called
     * setupLocalService first. It marks the first match as an error and keeps the push message,
     * which may be null.
     */
    private HistoryItem updateHistoryForError(PushBody pushBody) {
        List<HistoryItem> listItems = localService.getHistoryItems();

        HistoryItem mHistoryItem = null;

        for(HistoryItem item : listItems) {
            if (item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()) {
                mHistoryItem = localService.getHistoryItem(item.getId());
                mHistoryItem.setStatus(CommandFactory.ERROR_STATUS);
                mHistoryItem.setDate(new java.util.Date().getTime());
                mHistoryItem.setPushRecieved(true);
                mHistoryItem.setUpdated(true);
                long id = localService.saveHistoryItem(mHistoryItem);
                mHistoryItem = localService.getHistoryItem(id);

                mHistoryItem.setOperationDescription(pushBody.getMessage());
                localService.saveHistoryItem(mHistoryItem);
                break;
            }
        }
        return mHistoryItem;
    }

    /**
     * Clears the old detail rows for the item, then adds a date row and, when a state is given, a
     * position row, and saves the item.
     */
    public void updateHistoryItemForProgress(HistoryItem mHistoryItem, TrinketState currentState, Context context) {

        setupLocalService(context);
        localService.removeDetailedHistory(mHistoryItem.getId());

        List<DetailedHistoryItem> listItems = new ArrayList<DetailedHistoryItem>();
        addItem(mHistoryItem, listItems, context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", new java.util.Date().getTime()));
        if (currentState != null) {
            // Coordinates are narrowed to float when copied onto the history item.
            mHistoryItem.setLatitude((float) currentState.getLatitude());
            mHistoryItem.setLongitude((float) currentState.getLongitude());
            mHistoryItem.setAddressFromGeocoding(currentState.getAddressFromGeocoding());
            String address = currentState.getAddressFromGeocoding();
            // The geocoded address wins when it is non-empty; otherwise the row holds latitude and
            // longitude on two lines.
            if (address != null && address.length() > 0) {
                addItem(mHistoryItem, listItems, context.getString(R.string.position), address);
            } else {
                addItem(mHistoryItem, listItems, context.getString(R.string.position), currentState.getLatitude() + "\n" + currentState.getLongitude());
            }
        }
        mHistoryItem.setFields(listItems);

        localService.saveHistoryItem(mHistoryItem);
    }

}
