/*
 * Handles a push message that reports the result of a doors command for one trinket.
 * proccesCommand loads the stored TrinketState for the push ID and does nothing if none exists. On
 * a success push it sets or toggles the doors flag, saves the state and notifies the remote
 * service. It then marks the matching history entry OK with date and position rows and broadcasts
 * a success status. On a failure push it marks the history entry as an error with the push message
 * and broadcasts a failed status; both broadcasts also update the command record named by
 * commandName.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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

public class TrinketCommandPushDoors implements TrinketCommand {

    /**
     * Filled lazily from DataProvider by the setup methods and then kept for the life of this
     * object; any method that uses localService needs setupLocalService to have run first.
     */
    protected LocalService localService = null;
    protected RemoteService remoteService = null;
    protected PreferencesService preferService = null;

    /**
     * Loaded in proccesCommand; stays null when no state is stored for the push ID, and then
     * commandForOperation returns null and the broadcasts carry no trinket extras.
     */
    private TrinketState currentState = null;
    private PushBody pushBody;
    /**
     * Set on every setupLocalService call; updateHistory and the success status text read it, so
     * proccesCommand calls setup before them.
     */
    private Context context;

    public TrinketCommandPushDoors(PushBody pushbody) {
        pushBody = pushbody;
    }

    /**
     * The context is overwritten on every call, but each service is fetched only the first time,
     * while its field is still null.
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

    /**
     * Fixed answers for the TrinketCommand contract: a start intent is wanted, and no start status
     * text is supplied.
     */
    @Override
    public boolean sendStartIntent(Context contextPar) {
        return true;
    }

    @Override
    public String statusTextForIntent(Context contextPar) {
        return null;
    }

    /**
     * Label put in place of "*c" in the status texts; here it is always the open-doors label,
     * whatever flag value the push leaves.
     */
    public String actionStringForHistoryItem(Context contextPar){
        return contextPar.getString(R.string.open_doors);
    }

    @Override
    public void proccesHistory(Context contextPar) {

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void proccesCommand(Context contextPar) {

        setupLocalService(contextPar);

        // With no stored state for this trinket ID the whole push is skipped: no history change,
        // no notification and no broadcast.
        currentState = localService.getTrinketState(pushBody.getID());

        if (currentState != null) {
            // isState separates a success push, handled first, from a failure push handled in the
            // else branch.
            if (pushBody.isState()) {

                String updatedStr = pushBody.getUpdated();

                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                formatter.setTimeZone( TimeZone.getTimeZone("UTC"));
                if (updatedStr != null && updatedStr.length() > 0) {
                }

                // Only the exact string "close" clears the flag; any other non-empty value sets it
                // to opened.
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
                    // No option given: the flag is inverted, so a stored true becomes false and a
                    // stored false becomes true.
                    if (currentState.isDoorsOpened()) currentState.setDoorsOpened(false);
                    else currentState.setDoorsOpened(true);
                }

                // The new flag is persisted before the remote notification, the history update and
                // the broadcast that sends currentState.
                localService.updateTrinketState(currentState);

                setupRemoteService(contextPar);

                remoteService.notifyPushOk(pushBody.getID(), pushBody.getCmdCode());

                HistoryItem historyItem = updateHistory(pushBody);

                String comandStr = actionStringForHistoryItem(contextPar);

                // The "*c" placeholder in the success template is replaced by the action label.
                sendIntentOk(contextPar,context.getString(R.string.cmd_ok).replace("*c", comandStr), historyItem);

            }
            else {

                String comandStr = actionStringForHistoryItem(contextPar);

                HistoryItem historyItem = updateHistoryForError(pushBody);

                // A missing push message falls back to the unknown_error text; either one is
                // lower-cased before it replaces "*e".
                String errorStr = pushBody.getMessage() != null ? pushBody.getMessage() : contextPar.getString(R.string.unknown_error);

                sendIntentFalse(contextPar,contextPar.getString(R.string.cmd_error).replace("*c", comandStr).replace("*e", errorStr.toLowerCase()), historyItem);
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
     * Looks up this command's record in the loaded state by the name from commandName; null when
     * no state was loaded.
     */
    public TrinketStateCommand commandForOperation() {
        if (currentState != null) {
            return currentState.commandForName(commandName());
        }
        return null;
    }

    /**
     * "Doors" is the key that links this class to its command record in TrinketState and is sent
     * as TRINKET_CMD_CODE.
     */
    public String commandName() {
        return "Doors";
    }

    /**
     * Broadcasts the status to this app only, through setPackage, with history and trinket extras
     * when present. It also sets the command record's active state to 2 (sendIntentFalse uses 3),
     * stamps the time and saves it.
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
     * Mirror of sendIntentOk for a failed push: the active state is set to 3 and the status extra
     * is the failed title status.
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
     * Builds one name/value detail row linked to its parent history item and appends it to the
     * given list.
     */
    protected void addItem(HistoryItem mHistoryItem, List<DetailedHistoryItem> listData, String name, String value) {
        DetailedHistoryItem item = new DetailedHistoryItem();
        item.setName(name);
        item.setStatus(value);
        item.setHistoryItem(mHistoryItem);
        listData.add(item);
    }


    /**
     * Scans all history items for the first with the same trinket ID and command ID and stops
     * there. It returns null when none matches, and the broadcast then omits the history extras.
     */
    private HistoryItem updateHistory(PushBody pushBody) {
        HistoryItem mHistoryItem = null;

        List<HistoryItem> listItems = localService.getHistoryItems();

        for(HistoryItem item : listItems) {
            if (item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()) {
                mHistoryItem = localService.getHistoryItem(item.getId());
                mHistoryItem.setStatus(CommandFactory.OK_STATUS);
                mHistoryItem.setDate(new java.util.Date().getTime());
                mHistoryItem.setPushRecieved(true);
                mHistoryItem.setUpdated(true);
                // Saving returns the stored id, and the item is reloaded by it so the detail rows
                // below attach to the stored record.
                long id = localService.saveHistoryItem(mHistoryItem);
                mHistoryItem = localService.getHistoryItem(id);

                // updateHistoryItemForProgress already saves the item; the save after it stores it
                // once more.
                updateHistoryItemForProgress(mHistoryItem, currentState, context);

                localService.saveHistoryItem(mHistoryItem);
                break;
            }
        }
        return mHistoryItem;
    }

    /**
     * Failure variant of updateHistory: same matching rule, but it sets the error status and keeps
     * the push message instead of adding detail rows.
     */
    private HistoryItem updateHistoryForError(PushBody pushBody) {
        setupLocalService(context);

        HistoryItem mHistoryItem = null;

        List<HistoryItem> listItems = localService.getHistoryItems();

        for(HistoryItem item : listItems) {
            if (item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()) {
                mHistoryItem = localService.getHistoryItem(item.getId());
                mHistoryItem.setStatus(CommandFactory.ERROR_STATUS);
                mHistoryItem.setDate(new java.util.Date().getTime());
                mHistoryItem.setPushRecieved(true);
                mHistoryItem.setUpdated(true);
                long id = localService.saveHistoryItem(mHistoryItem);
                mHistoryItem = localService.getHistoryItem(id);

                // The message is stored as it is, even when null, while the broadcast text uses
                // the unknown_error fallback.
                mHistoryItem.setOperationDescription(pushBody.getMessage());
                localService.saveHistoryItem(mHistoryItem);
                break;
            }
        }
        return mHistoryItem;
    }

    /**
     * Rebuilds the detail rows of a history item: old rows for its id are removed first, so
     * repeated pushes do not pile up duplicates. A date row is added, and a position row when a
     * state is given.
     */
    public void updateHistoryItemForProgress(HistoryItem mHistoryItem, TrinketState currentState, Context context) {

        setupLocalService(context);
        localService.removeDetailedHistory(mHistoryItem.getId());

        List<DetailedHistoryItem> listItems = new ArrayList<DetailedHistoryItem>();
        // The date row shows the time on its first line and the day, month and year on the second.
        addItem(mHistoryItem, listItems, context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", new java.util.Date().getTime()));
        if (currentState != null) {
            // Coordinates are copied from the state and cast to float, so the history item keeps
            // only float precision.
            mHistoryItem.setLatitude((float) currentState.getLatitude());
            mHistoryItem.setLongitude((float) currentState.getLongitude());
            mHistoryItem.setAddressFromGeocoding(currentState.getAddressFromGeocoding());
            String address = currentState.getAddressFromGeocoding();
            // A non-empty geocoded address is shown; otherwise the position row is latitude and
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
