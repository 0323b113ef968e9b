/*
 * Toggles service mode for one trinket. When the stored state shows service mode on, it sends the
 * command to leave it; otherwise it sends the command to enter it until dateUntil. getStateForID
 * loads that state into the inherited currentState, and the same flag chooses the label used in
 * messages and history. The overridden sendIntentSetInProgress creates the history item, stamps
 * the parsed end date on it and broadcasts a loading status carrying the item and trinket state.
 * proccesCommand then executes the command, saves state and history, and either broadcasts an
 * error or arms the error timer.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;
import ru.priridex.cesarconnect.view.TitleManager;

public class TrinketCommandHistoryService extends TrinketcommandHistoryBase {
    
    /**
     * Parsed as "MM/dd/yyyy HH:mm" in UTC in two places, and passed unparsed to toServiceState.
     * Null skips all date handling, while a string that does not parse is only logged.
     */
    private String dateUntil = "";
    /**
     * Ready-made display text, appended to the set_service_until history row.
     */
    private String dateUnString = "";

    public TrinketCommandHistoryService(long trinketID, String dateUntill, String dateUnString) {
        super();
        this.trinketID = trinketID;
        dateUntil = dateUntill;
        this.dateUnString = dateUnString;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void proccesCommand(Context context) {
        
        setupRemoteService(context);
        
        boolean isSucces = true;
        ExecuteCommandInfo cmd;
        // Refreshes currentState before anything else, because both the command chosen below and
        // the label depend on its service flag.
        getStateForID(context, trinketID);
        String comandStr = actionStringForStatusIntent(context);
        // Service mode on selects fromServiceState, which takes no date. Service mode off selects
        // toServiceState with dateUntil.
        if (currentState.isServiceStateEnabled()) {
            cmd = CommandFactory.fromServiceState(trinketID);
        } else {
            cmd = CommandFactory.toServiceState(trinketID, dateUntil);
        }
        
        op_result = remoteService.executeCommand(
                context, cmd);
        
        if (dateUntil != null) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // The stored state takes the new end date only when the server accepted the
                // command.
                if (op_result != null && op_result.isState())
                    currentState.setServiceStateUntil(format.parse(dateUntil));
                // Unlike the stored state, the history item gets the end date whether or not the
                // server accepted the command.
                historyItem.setServiceStateUntil(format.parse(dateUntil));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // State and history are saved even when parsing failed, keeping whatever values they
            // already held.
            localService.updateTrinketState(currentState);
            localService.saveHistoryItem(historyItem);
        }
        
        //set op_result state parametrs to history position
        setCommandToHistory();
        
        // A null result counts as an error only when the network is also down; otherwise the error
        // timer is armed below.
        if (op_result == null) {
            Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
            
            if (!isInternetConnectionOn) {
                op_result = new OperationResult(false);
                op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                sendIntentError(context, context.getString(R.string.cmd_error).
                        replace("*c", comandStr).
                        replace("*e", op_result.getDescription().toLowerCase()));
                isSucces = false;
            }
        } else {
            if (!op_result.isState()) {
                // A rejection without a description falls back to the connection error text before
                // it is inserted as "*e".
                if(op_result.getDescription() == null)
                    op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                sendIntentError(context,
                         context.getString(R.string.cmd_error).
                         replace("*c", comandStr).
                         replace("*e", op_result.getDescription(context, true).toLowerCase()));
                
                isSucces = false;
            }
        }
        //no error intent was sent, so set up the error timer
        if (isSucces) {
            setupTimerForError(commandName(), context);
        }
    }

    @Override
    public boolean sendStartIntent(Context context) {
        
        // Loads the state first so the label placed into "*c" matches the current service flag.
        // The overridden sendIntentSetInProgress then creates the history item.
        getStateForID(context, trinketID);
        String comandStr = actionStringForStatusIntent(context);
        
        sendIntentSetInProgress(context, context.getString(R.string.cmd_sent).
                replace("*c", comandStr));
        
        Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
        
        if (!isInternetConnectionOn) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context, context.getString(R.string.cmd_error).
                    replace("*c", comandStr).
                    replace("*e", op_result.getDescription().toLowerCase()));
        }
        // Returns false when offline, after the error broadcast above.
        return isInternetConnectionOn;
    }

    @Override
    public boolean sendResultIntent(Context context) {
      // No result broadcast is sent for this command.
      return false;    
    }

    @Override
    public void proccesHistory(Context context) {
        
    }

    @Override
    public void proccesToLocalStorage(Context context) {
        
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

    @Override
    public String commandName() {
        // Passed to setupTimerForError and sent as TRINKET_CMD_CODE in the status broadcast.
        return "ServiceState";
    }

    @Override
    public String actionStringForHistoryItem(Context context) {
        // Returns service_off while service mode is on and service_state while it is off, matching
        // the command chosen in proccesCommand. Returns null when no state is available.
        getStateForID(context, trinketID);
        return currentState != null ? (currentState.isServiceStateEnabled() ? context.getString(R.string.service_off)
                : context.getString(R.string.service_state)) : null;
    }
    
    /**
     * Produces the service duration from Utils.getServiceTime, then the from label, then the start
     * time as "HH:mm dd.MM.yyyy". It relies on a non-null start date.
     */
    private static String getServiceFromDateString(Context context, TrinketState state) {
        return Utils.getServiceTime(state.getServiceStateFrom(), true, context) + " " + context.getString(R.string.from)+ " " + 
                Utils.getFormatedDate("HH:mm dd.MM.yyyy", state.getServiceStateFrom().getTime());
    }

    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context context) {
        setupLocalService(context);
        
        localService.removeDetailedHistory(historyItem.getId());
        List<DetailedHistoryItem> items = new ArrayList<>();
        // The direction comes from currentState, while the start date in the row comes from the
        // state argument. Initial and final flags are always opposite.
        historyItem.setInitialState(currentState.isServiceStateEnabled());
        historyItem.setFinalState(!currentState.isServiceStateEnabled());
        //if trinket was in the servicemode
        if (currentState.isServiceStateEnabled()) {
            // Detail rows here carry an empty title and put the whole sentence in the value.
            addItem(historyItem, items, "", context.getString(R.string.was_in_service) + " " + getServiceFromDateString(context, state));
        } else {
            addItem(historyItem, items, "", context.getString(R.string.set_service_until) + " " + dateUnString);
        }
        //save items to history item
        historyItem.setFields(items);
        localService.saveHistoryItem(historyItem);
        
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem historyItem, TrinketState state, Context context) {
        
    }

    @Override
    public String actionStringForStatusIntent(Context context) {
        return actionStringForHistoryItem(context);
    }
    
    @Override
    @SuppressLint("SimpleDateFormat")
    public void sendIntentSetInProgress(Context context, String progressMsg) {
        
        // The history item is created and filled from the state before the end date is stamped, so
        // the saved item includes that date.
        createHistoryItem(context);
        copyStateToHistoryItem();
        
        if (dateUntil != null) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                historyItem.setServiceStateUntil(format.parse(dateUntil));
                localService.saveHistoryItem(historyItem);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        // The action is the app's package name followed by ":view.SHOW_STATUS_VIEW". setPackage
        // below limits delivery to this app.
        String appPackageName = context.getApplicationContext().getPackageName();
        
        Intent statusIntent = new Intent(appPackageName + ":view.SHOW_STATUS_VIEW");
        
        statusIntent.putExtra("STATUS_TEXT", progressMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);
        statusIntent.putExtra("HISTORY_ID", historyItem.getId());
        statusIntent.putExtra("HISTORY_ITEM", historyItem);
        statusIntent.putExtra("TRINKET_ID", trinketID);
        // When a command record exists for this operation, it is marked active with 1, timestamped
        // and linked to the history id. It is then saved together with the current state.
        TrinketStateCommand cmd = commandForOperation();
        if (cmd != null){
            cmd.setActiveState(1);
            cmd.setUpdated(new Date());
            if (historyItem != null)
                cmd.setLastHistoryID(historyItem.getId());
            localService.updateTrinketStateConmmand(cmd);
            localService.updateTrinketState(currentState);
        }
        statusIntent.putExtra("TRINKET_ITEM", currentState);
        statusIntent.putExtra("TRINKET_CMD_CODE", commandName());
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());
        
        statusIntent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(statusIntent);
    }
}
