/*
 * Sends a position request for one trinket and records the outcome in the shared command history.
 * sendStartIntent broadcasts the in-progress status and returns whether a network connection
 * exists, broadcasting an error when it does not. proccesCommand runs the remote position command
 * and keeps the result in the inherited op_result. It then either broadcasts an error or arms the
 * base class error timer. updateHistoryItemForProgress rebuilds a history item's detail rows from
 * a TrinketState snapshot. trinketID, op_result, localService, remoteService and preferService
 * come from TrinketcommandHistoryBase and are shared by all these methods.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;

public class TrinketCommandHistoryPosition  extends TrinketcommandHistoryBase{
    
    /**
     * Stores the inherited trinketID, which proccesCommand passes to
     * CommandFactory.getPositionCommand.
     */
    public TrinketCommandHistoryPosition(long trinketID){
        this.trinketID = trinketID;
    }
    
    @Override
    public String commandName() {
        // This identifier is passed to setupTimerForError, so it names this command for the error
        // timer.
        return "Position";
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        return context.getString(R.string.position_cmd);
    }
    
    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context context) {
        setupLocalService(context);
        
        // Deletes the detail rows already stored for this history id before building new ones, so
        // calling this again replaces the rows rather than adding to them.
        localService.removeDetailedHistory(historyItem.getId());
        List<DetailedHistoryItem> items = new ArrayList<>();
        
        // Both flags are set to true whatever the snapshot holds.
        historyItem.setInitialState(true);
        historyItem.setFinalState(true);
        
        //time of command execution
        addItem(historyItem, items, context.getString(R.string.time_updates), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        
        //security status
        addItem(historyItem, items, context.getString(R.string.security), state.isSecurityEnabled() ? context.getString(R.string.security_on_status) : context.getString(R.string.security_off_status));
        
        //service status
        addItem(historyItem, items, context.getString(R.string.service), state.isServiceStateEnabled() ? context.getString(R.string.service_on_status) : context.getString(R.string.service_off_status));
        
        //ignition status
        addItem(historyItem, items, context.getString(R.string.ignition), state.isIgnitionEnabled() ? context.getString(R.string.ignition_on_status) : context.getString(R.string.ignition_off_status));
        
        //doors status
        addItem(historyItem, items, context.getString(R.string.doors), state.isDoorsOpened() ? context.getString(R.string.doors_opened_status) : context.getString(R.string.doors_closed_status));
        
        //speed
        addItem(historyItem, items, context.getString(R.string.speed), state.getSpeed() + " " + context.getString(R.string.speed_measurement));
            
        if (state != null) {
            // Coordinates are narrowed to float for the history item, while the fallback position
            // row below uses the unnarrowed values.
            historyItem.setLatitude((float)state.getLatitude());
            historyItem.setLongitude((float)state.getLongitude());
            historyItem.setAddressFromGeocoding(state.getAddressFromGeocoding());
            
            //address
            String address = state.getAddressFromGeocoding();
            // A non-empty geocoded address is preferred; otherwise the row shows latitude and
            // longitude on two lines, e.g. 55.75 and 37.61 give "55.75\n37.61".
            if (address != null && address.length() > 0) {
                addItem(historyItem, items, context.getString(R.string.position), address);
            } else {
                addItem(historyItem, items, context.getString(R.string.position), state.getLatitude() + "\n" + state.getLongitude());
            }
        }
        
        //save items to history item
        historyItem.setFields(items);
        // Persists the item together with the freshly built field list.
        localService.saveHistoryItem(historyItem);
    }

    /**
     * Adds nothing on success, so the rows written during progress stay as they are.
     */
    @Override
    public void updateHistoryItemForSuccess(HistoryItem historyItem, TrinketState state, Context context) {
    }

    @Override
    public boolean sendStartIntent(Context context) {
        
        // The cmd_sent template has its "*c" placeholder replaced with the localized command name.
        sendIntentSetInProgress(context, context.getString(R.string.cmd_sent).
                replace("*c", context.getString(R.string.position_cmd)));
        
        Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
        
        // When offline, a failed OperationResult carrying the connection error text is stored, and
        // "*c" and "*e" in cmd_error are filled with the command name and lowercased description.
        // The method then returns false.
        if (!isInternetConnectionOn) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context, context.getString(R.string.cmd_error).
                    replace("*c", context.getString(R.string.position_cmd)).
                    replace("*e", op_result.getDescription().toLowerCase()));
        }
        return isInternetConnectionOn;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        // Sends no result broadcast and returns false.
        return false;
    }

    @Override
    public void proccesCommand(Context context) {

        setupRemoteService(context);
        
        // executeCommand can yield null, and setCommandToHistory runs before that case is checked,
        // so it records whatever op_result holds.
        op_result = remoteService.executeCommand(
                context,
                CommandFactory.getPositionCommand(
                        trinketID));
        
        //set op_result state parametrs to history position
        setCommandToHistory();
        boolean isSucces = true;
        
        // A null result while the network is up leaves isSucces true, so the error timer still
        // starts. Only a null result while offline is reported as an error here.
        if (op_result == null) {
            Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
            
            if (!isInternetConnectionOn) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                sendIntentError(context, context.getString(
                        R.string.cmd_error).replace(
                                "*c", actionStringForStatusIntent(context)).
                        replace("*e", op_result.getDescription().toLowerCase()));
                isSucces = false;
            }
        } else {
            // A rejected command without a description falls back to the connection error text.
            // The message uses the position label and getDescription(context, true).
            if (!op_result.isState()) {
                if(op_result.getDescription() == null)
                    op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                sendIntentError(context, 
                        context.getString(R.string.cmd_error).replace(
                                "*c", context.getString(R.string.position)).
                        replace("*e", op_result.getDescription(context, true).toLowerCase()));
                isSucces = false;
            } else {
                // On acceptance, the current time is saved as this trinket's last location update
                // and the recently-updated flag is cleared.
                setupLocalService(context);
                //save last update time
                preferService.saveLastLocationUpdate(trinketID, new Date().getTime());
                preferService.setRecentlyUpdated(false);
            }
        }
        
        //no error intent was sent, so set up the error timer
        if (isSucces) {
            // The timer is armed only when no error broadcast was sent above.
            setupTimerForError(commandName(), context);
        }
    }

    @Override
    public void proccesHistory(Context context) {
    }

    @Override
    public void proccesToLocalStorage(Context context) {
    }

    @Override
    public String statusTextForIntent(Context context) {        
        // No status text is supplied for this command.
        return null;
    }

    @Override
    public String actionStringForStatusIntent(Context context) {
        return context.getString(R.string.position_cmd);
    }

}
