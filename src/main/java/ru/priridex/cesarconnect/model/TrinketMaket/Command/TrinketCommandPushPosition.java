/*
 * Handles a push carrying a trinket's position. It loads the stored trinket state for the push's
 * ID. On a successful push it writes the new coordinates, geocoded address and parsed timestamps,
 * persists them, calls notifyPushOk, marks the matching history entry as OK with a rebuilt detail
 * list, and broadcasts a success status. On a failed push it marks the history entry as an error
 * and broadcasts a failure status. proccesCommand must run first, because it sets the context and
 * currentState fields that the history and broadcast methods read.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;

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

public class TrinketCommandPushPosition implements TrinketCommand {
    protected LocalService localService = null;
    protected RemoteService remoteService = null;
    protected PreferencesService preferService = null;
    private PushBody pushBody;
    private TrinketState currentState = null;
    private Context context; // Kept by setupLocalService for the history updates

    public TrinketCommandPushPosition(PushBody pushbody) {
        pushBody = pushbody;
    }

    /**
     * Stores the context for later history updates and fetches the local and preferences services
     * from DataProvider only when they are still null. Repeated calls keep the existing service
     * instances but overwrite the stored context.
     */
    protected void setupLocalService(Context context) {
        this.context = context;
        if (localService == null) {
            this.localService = DataProvider.getInstance().getLocalService(context);
        }
        if (this.preferService == null) {
            this.preferService = DataProvider.getInstance().getPreferenceHelper(context);
        }
    }

    /**
     * The remote service needs no context and is fetched only on the first call; later calls reuse
     * it.
     */
    protected void setupRemoteService(Context context) {
        if (this.remoteService == null) {
            this.remoteService = DataProvider.getInstance().getRemoteService();
        }
    }

    /**
     * Reports that a start intent is wanted but no result intent or status text, since this
     * command broadcasts its own status from proccesCommand.
     */
    @Override
    public boolean sendStartIntent(Context context) {
        return true;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        return false;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

    /**
     * This label replaces the "*c" placeholder in both the success and error status messages.
     */
    public String actionStringForHistoryItem(Context context) {
        return context.getString(R.string.position_cmd);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void proccesCommand(Context context) {
        setupLocalService(context);
        // If no state is stored for the push's trinket ID, the method ends here: no history
        // change, no acknowledgement and no broadcast.
        currentState = localService.getTrinketState(pushBody.getID());
        HistoryItem historyItem;
        if (currentState != null) {
            // isState() selects the success branch; otherwise the push is handled as a failed
            // command.
            if (pushBody.isState()) {
                currentState.setLatitude(pushBody.getLat());
                currentState.setLongitude(pushBody.getLon());
                setupRemoteService(context);
                // The address lookup uses the language string from resources, and its result is
                // stored on the state before the state is persisted below.
                currentState.setAddressFromGeocoding(remoteService.getPlaceAddress(pushBody.getLat(), pushBody.getLon(), context.getString(R.string.language)));
                String updatedStr = pushBody.getUpdated();
                String updatedCoordinateStr = pushBody.getUpdateCoordinate();
                // Timestamps are read as month/day/year with 24-hour time and interpreted as UTC,
                // not local time.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Both strings must be non-empty or neither date is touched. If the first parses
                // and the second fails, only the updated date changes.
                if ((updatedStr != null) && (updatedStr.length() > 0) && (updatedCoordinateStr != null) && (updatedCoordinateStr.length() > 0)) {
                    try {
                        Date udpateDate = format.parse(updatedStr);
                        currentState.setUpdated(udpateDate);
                        Date udpateDateCoordinate = format.parse(updatedCoordinateStr);
                        currentState.setUpdatedCoordinate(udpateDateCoordinate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Records the current wall-clock time keyed by the trinket ID as a string, not the
                // time taken from the push.
                preferService.saveLastUpdateTime(new Date().getTime(), Long.toString(currentState.getId()));
                localService.updateTrinketState(currentState);
                setupRemoteService(context);
                remoteService.notifyPushOk(pushBody.getID(), pushBody.getCmdCode());
                // Returns null when no history entry matches; the broadcast methods then omit the
                // history extras.
                historyItem = updateHistory(pushBody);
                String comandStr = actionStringForHistoryItem(context);
                preferService.saveLastLocationUpdate(currentState.getId(),new Date().getTime());
                preferService.setRecentlyUpdated(true);
                sendIntentOk(context, context.getString(R.string.cmd_ok).replace("*c", comandStr), historyItem);
            } else {
                String comandStr = actionStringForHistoryItem(context);
                historyItem = updateHistoryForError(pushBody);
                // Falls back to the generic error text when the push has no message; the text is
                // lowercased before replacing "*e".
                String s = pushBody.getMessage() != null ? pushBody.getMessage() : context.getString(R.string.unknown_error);
                sendIntentFalse(context,context.getString(R.string.cmd_error).replace("*c", comandStr).replace("*e", s.toLowerCase() ),historyItem);
            }
        }
    }

    /**
     * No-op; all history work happens inside proccesCommand.
     */
    @Override
    public void proccesHistory(Context context) {

    }

    /**
     * No-op; local storage is updated inside proccesCommand.
     */
    @Override
    public void proccesToLocalStorage(Context context) {

    }

    /**
     * Returns null until proccesCommand has found a state; otherwise it looks up the state's
     * command entry by the name "Position".
     */
    public TrinketStateCommand commandForOperation() {
        TrinketStateCommand stateCommand = null;
        if (currentState != null)
            stateCommand = currentState.commandForName(commandName());
        return stateCommand;
    }

    public String commandName() {
        return ("Position");
    }

    /**
     * Builds the status broadcast and, when a command entry exists, stamps it with active-state
     * code 2, the current time and the history ID, then saves it. sendIntentFalse differs only in
     * using code 3 and the failed title status.
     */
    public void sendIntentOk(Context context, String progressMsg, HistoryItem historyItem) {
        String appPackageName = context.getApplicationContext().getPackageName();
        Intent statusIntent = new Intent(appPackageName + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", progressMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);
        if (historyItem != null) {
            statusIntent.putExtra("HISTORY_ID", historyItem.getId());
            statusIntent.putExtra("HISTORY_ITEM", historyItem);
        }
        if (currentState != null) {
            statusIntent.putExtra("TRINKET_ID", currentState.getId());
            statusIntent.putExtra("TRINKET_ITEM", currentState);
        }
        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null) {
            cmd.setActiveState(2);
            cmd.setUpdated(new Date());
            if (historyItem != null)
                cmd.setLastHistoryID(historyItem.getId());
            this.localService.updateTrinketStateConmmand(cmd);
        }
        statusIntent.putExtra("TRINKET_CMD_CODE", commandName());
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        // Restricting the intent to this app's package keeps the broadcast from being delivered to
        // other apps.
        statusIntent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(statusIntent);
    }

    /**
     * Mirrors sendIntentOk but marks the command entry with code 3 and sends TitleStatusFailed.
     */
    public void sendIntentFalse(Context context, String progressMsg, HistoryItem historyItem) {
        String appPackageName = context.getApplicationContext().getPackageName();
        Intent statusIntent = new Intent(appPackageName + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", progressMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);
        if (historyItem != null) {
            statusIntent.putExtra("HISTORY_ID", historyItem.getId());
            statusIntent.putExtra("HISTORY_ITEM", historyItem);
        }
        if (currentState != null) {
            statusIntent.putExtra("TRINKET_ID", currentState.getId());
            statusIntent.putExtra("TRINKET_ITEM", currentState);
        }
        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null) {
            cmd.setActiveState(3);
            cmd.setUpdated(new Date());
            if (historyItem != null)
                cmd.setLastHistoryID(historyItem.getId());
            this.localService.updateTrinketStateConmmand(cmd);
        }
        statusIntent.putExtra("TRINKET_CMD_CODE", commandName());
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        statusIntent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(statusIntent);
    }

    /**
     * Each detail row holds a back-reference to its history item; rows are only collected here and
     * are saved later through setFields.
     */
    protected void addItem(HistoryItem historyItem, List<DetailedHistoryItem> items, String name, String status) {
        DetailedHistoryItem detailedHistoryItem = new DetailedHistoryItem();
        detailedHistoryItem.setName(name);
        detailedHistoryItem.setStatus(status);
        detailedHistoryItem.setHistoryItem(historyItem);
        items.add(detailedHistoryItem);
    }

    /**
     * Scans every stored history item and takes the first one whose trinket ID and command ID both
     * match the push. It saves the entry and reloads it by the ID that saveHistoryItem returns,
     * rebuilds its detail rows, then saves again.
     */
    private HistoryItem updateHistory(PushBody pushBody) {
        List<HistoryItem> historyItems = localService.getHistoryItems();
        HistoryItem historyItem;
        for (HistoryItem item : historyItems) {
            if (item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()) {
                historyItem = localService.getHistoryItem(item.getId());
                historyItem.setStatus(CommandFactory.OK_STATUS);
                historyItem.setDate(new Date().getTime());
                historyItem.setPushRecieved(true);
                historyItem.setUpdated(true);
                long historyId = localService.saveHistoryItem(historyItem);
                historyItem = localService.getHistoryItem(historyId);
                // Uses the context field set by setupLocalService, so this depends on
                // proccesCommand having run first.
                updateHistoryItemForProgress(historyItem, currentState, this.context);
                localService.saveHistoryItem(historyItem);
                return historyItem;
            }
        }
        return null;
    }

    /**
     * Same matching as updateHistory, but it sets ERROR_STATUS and stores the push message as the
     * operation description instead of rebuilding detail rows.
     */
    private HistoryItem updateHistoryForError(PushBody pushBody) {
        // Relies on the context field stored by the earlier setupLocalService call in
        // proccesCommand.
        setupLocalService(context);
        List<HistoryItem> historyItems = localService.getHistoryItems();
        HistoryItem historyItem;
        for (HistoryItem item : historyItems) {
            if (item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()) {
                historyItem = localService.getHistoryItem(item.getId());
                historyItem.setStatus(CommandFactory.ERROR_STATUS);
                historyItem.setDate(new Date().getTime());
                historyItem.setPushRecieved(true);
                historyItem.setUpdated(true);
                long historyId = localService.saveHistoryItem(historyItem);
                historyItem = localService.getHistoryItem(historyId);
                historyItem.setOperationDescription(pushBody.getMessage());
                localService.saveHistoryItem(historyItem);
                return historyItem;
            }
        }
        return null;
    }
    /**
     * Deletes the existing detail rows for this history ID and then rebuilds them in a fixed
     * order: date, security, service, ignition, doors, speed, and position.
     */
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context context) {
        setupLocalService(context);
        localService.removeDetailedHistory(historyItem.getId());
        List<DetailedHistoryItem> items = new ArrayList<>();
        // The date row shows the time of processing, formatted as hours:minutes, a newline, then
        // day.month.year.
        addItem(historyItem, items, context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy",new Date().getTime()));

        addItem(historyItem, items, context.getString(R.string.security), state.isSecurityEnabled() ? context.getString(R.string.security_on_status) : context.getString(R.string.security_off_status));

        addItem(historyItem, items, context.getString(R.string.service), state.isServiceStateEnabled() ? context.getString(R.string.service_on_status) : context.getString(R.string.service_off_status));

        addItem(historyItem, items, context.getString(R.string.ignition), state.isIgnitionEnabled() ? context.getString(R.string.ignition_on_status) : context.getString(R.string.ignition_off_status));

        addItem(historyItem, items, context.getString(R.string.doors), state.isDoorsOpened() ? context.getString(R.string.doors_opened_status) : context.getString(R.string.doors_closed_status));

        // Speed is shown as the raw number followed by the unit string, for example "40 " plus the
        // unit text.
        addItem(historyItem, items, context.getString(R.string.speed), state.getSpeed() + " " + context.getString(R.string.speed_measurement));

        if (state != null) {
            // Coordinates are narrowed from double to float on the history item, so they can lose
            // precision compared with the state.
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            historyItem.setAddressFromGeocoding(state.getAddressFromGeocoding());
            String address = state.getAddressFromGeocoding();
            // Prefers the geocoded address. When it is empty the row shows raw coordinates, for
            // example "12.5\n45.25".
            if ((address != null) && (address.length() > 0)) {
                addItem(historyItem, items, context.getString(R.string.position), address);
            } else {
                addItem(historyItem, items, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());
            }
        }
        // The rebuilt rows are attached and saved here; updateHistory then saves the same item
        // once more.
        historyItem.setFields(items);
        localService.saveHistoryItem(historyItem);
    }
}
