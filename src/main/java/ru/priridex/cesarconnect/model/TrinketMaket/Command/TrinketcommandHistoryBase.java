/*
 * Keeps a local history record for each trinket command and moves it through its lifecycle using
 * the locally stored trinket state. sendIntentSetInProgress creates a waiting history entry,
 * copies the state into it, marks the matching command in the state as active and broadcasts a
 * loading status to the app's own package. A failure is reported either directly or later through
 * processErrorMessage, which matches the error to the waiting entry. It rewrites the entry with
 * error details, marks the command failed and broadcasts a failed status. currentState,
 * historyItem and the inherited op_result are shared across these calls, so the state has to be
 * loaded before the history and command methods that need it run.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;
import ru.priridex.cesarconnect.view.TitleManager;

/**
 * The value of commandName() picks the command entry in the state and the command code on history
 * entries that every method below works with.
 */
public abstract class TrinketcommandHistoryBase extends TrinketCommandBase implements TrinketCommandHistory
{
    /**
     * Trinket whose state and history this command works on; createHistoryItem reads it, so it has
     * to be assigned before that call.
     */
    protected long trinketID;
    /**
     * Cached state. getStateForID loads it only while it is null, whereas processErrorMessage and
     * isCommandInProgress always reload it.
     */
    protected TrinketState currentState;
    /**
     * History entry of the current run; createHistoryItem replaces it with the copy reloaded from
     * storage after saving.
     */
    protected HistoryItem  historyItem;

    protected void getStateForID(Context context,long trinketID)
    {
        // Once a non-null state is cached, later calls keep it even when a different trinketID is
        // passed.
        if(this.currentState==null)
        {
            setupLocalService(context);
            this.currentState=localService.getTrinketState(trinketID);
        }
    }

    /**
     * Appends one name/status detail row linked to its parent entry; the caller attaches the
     * finished list with setFields.
     */
    protected void addItem(HistoryItem item,List<DetailedHistoryItem> fields,String name,String value)
    {
        DetailedHistoryItem field = new DetailedHistoryItem();
        field.setName(name);
        field.setStatus(value);
        field.setHistoryItem(item);
        fields.add(field);
    }

    /**
     * Copies speed, ignition, doors, security and the service-period values from the state into
     * the entry and saves it; does nothing if either the entry or the state is missing.
     */
    protected void copyStateToHistoryItem()
    {
        if(this.historyItem!=null && this.currentState!=null)
        {
            historyItem.setSpeed(currentState.getSpeed());
            historyItem.setIgnitionEnabled(currentState.isIgnitionEnabled());
            historyItem.setDoorsOpened(currentState.isDoorsOpened());
            historyItem.setSecurityEnabled(currentState.isSecurityEnabled());
            historyItem.setServiceStateEnabled(currentState.isServiceStateEnabled());
            historyItem.setServiceStateFrom(currentState.getServiceStateFrom());
            historyItem.setServiceStateUntil(currentState.getServiceStateUntil());
            localService.saveHistoryItem(historyItem);
        }
    }

    /**
     * Stores the server-side command id on the entry only when a result with an id other than -1,
     * an entry and a state all exist.
     */
    protected void setCommandToHistory()
    {
        if(op_result!=null && op_result.getCmdId()!=-1 && historyItem!=null && currentState!=null)
        {
            historyItem.setCmdId(op_result.getCmdId());
            localService.saveHistoryItem(historyItem);
        }
    }

    /**
     * Builds and saves a new waiting entry, reloads it by the id the save returns so later steps
     * use the stored copy, then passes it to updateHistoryItemForProgress.
     */
    public void createHistoryItem(Context context)
    {
        setupLocalService(context);
        getStateForID(context,trinketID);
        historyItem = new HistoryItem();
        historyItem.setTrinketID(this.trinketID);
        // This id is read before saving; it is overwritten below with the id the save returns.
        this.historyId=historyItem.getId();
        if(currentState!=null)
        {
            // Links the state's entry for this command to the new record and persists the state.
            TrinketStateCommand command=currentState.commandForName(this.commandName());
            if(command!=null)
            {
                command.setLastHistoryID(historyItem.getId());
                localService.updateTrinketState(currentState);
            }
        }

        historyItem.setStatus(CommandFactory.WAIT_STATUS);
        historyItem.setDate(new Date().getTime());
        // The creation time also serves as the first last-update time.
        historyItem.setLastUpdate(historyItem.getDate());
        historyItem.setCommandCode(this.commandName());
        historyItem.setAction(this.actionStringForHistoryItem(context));
        if(currentState!=null)
            historyItem.setAddressFromGeocoding(currentState.getAddressFromGeocoding());
        this.historyId = localService.saveHistoryItem(historyItem);
        historyItem = localService.getHistoryItem(this.historyId);
        updateHistoryItemForProgress(historyItem, currentState, context);
    }

    /**
     * Falls back to the localized server error text when the description is null or empty;
     * otherwise returns it unchanged.
     */
    protected static String getServerErrorDescription(Context context, String description)
    {
        if(description==null || description.length()==0)
        {
            return context.getString(R.string.server_error);
        }
        return description;
    }

    /**
     * Marks the entry as failed and sets the command's active state to 3 with a fresh timestamp.
     * It then replaces the entry's detail rows with a single message row and saves again.
     */
    public  void updateHistoryItemForFail(HistoryItem item,TrinketState state,Context context)
    {
        setupLocalService(context);
        item.setStatus(CommandFactory.ERROR_STATUS);
        localService.saveHistoryItem(item);

        TrinketStateCommand command = commandForOperation();
        command.setActiveState(3);
        command.setUpdated(new Date());
        this.localService.updateTrinketStateConmmand(command);

        // Old detail rows are removed first so that a repeated failure leaves only one message
        // row.
        this.localService.removeDetailedHistory(item.getId());
        List<DetailedHistoryItem> fields = new ArrayList<>();
        // With no operation result, the message depends on connectivity: the server error text
        // with a network, the connection error text without one. Both cases record SERVER_ERROR as
        // the operation description.
        if(this.op_result==null)
        {
            if(Utils.isNetworkConnection(context))
            {
                this.addItem(item,fields,"",context.getString(R.string.server_error));
                item.setOperationDescription(OperationResult.SERVER_ERROR);
            }
            else
            {
                this.addItem(item,fields,"",context.getString(R.string.connection_error));
                item.setOperationDescription(OperationResult.SERVER_ERROR);
            }
        }
        else
        {
            // With a result, its own description is used, or the server error text when that
            // description is empty.
            this.addItem(item,fields,"",getServerErrorDescription(context,this.op_result.getDescription()));
        }
        item.setFields(fields);
        this.localService.saveHistoryItem(item);
    }

    /**
     * Creates and fills the history entry and marks the command active with state 1, the value
     * isCommandInProgress tests. It then broadcasts a loading status.
     */
    public void sendIntentSetInProgress(Context context,String statusMsg)
    {
        createHistoryItem(context);
        copyStateToHistoryItem();
        String packageName = context.getApplicationContext().getPackageName();
        // The action is prefixed with the package name, and setPackage below limits delivery to
        // this app's receivers.
        Intent statusIntent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", statusMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);
        statusIntent.putExtra("HISTORY_ID",this.historyItem.getId());
        statusIntent.putExtra("HISTORY_ITEM",this.historyItem);
        statusIntent.putExtra("TRINKET_ID",this.trinketID);
        TrinketStateCommand command = commandForOperation();
        if(command!=null)
        {

            command.setActiveState(1);
            command.setUpdated(new Date());
            if(this.historyItem!=null)
            {
                command.setLastHistoryID(this.historyItem.getId());
            }
            this.localService.updateTrinketStateConmmand(command);
            // The whole state is saved as well as the single command.
            this.localService.updateTrinketState(currentState);
        }
        statusIntent.putExtra("TRINKET_ITEM", currentState);
        statusIntent.putExtra("TRINKET_CMD_CODE", commandName());
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());
        statusIntent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(statusIntent);
    }

    /**
     * historyItem has to be set first, since updateHistoryItemForFail writes to it. The broadcast
     * carries the same extras as the loading status, but with historyId and the failed title
     * status.
     */
    public void sendIntentError(Context context,String statusMsg)
    {
        updateHistoryItemForFail(historyItem, currentState, context);
        String packageName = context.getApplicationContext().getPackageName();
        Intent statusIntent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", statusMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);
        statusIntent.putExtra("HISTORY_ID",this.historyId);
        statusIntent.putExtra("HISTORY_ITEM",this.historyItem);
        statusIntent.putExtra("TRINKET_ID",this.trinketID);
        statusIntent.putExtra("TRINKET_ITEM",currentState);
        statusIntent.putExtra("TRINKET_CMD_CODE",commandName());
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        statusIntent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(statusIntent);
    }

    /**
     * Returns the state's entry for this command's name, or null when no state is loaded or the
     * name has no entry.
     */
    public  TrinketStateCommand commandForOperation()
    {
        TrinketStateCommand command=null;
        if(currentState!=null)
        {
            command=currentState.commandForName(commandName());
        }
        return command;
    }

    /**
     * Scans all stored entries and takes the first one for this trinket that is still waiting with
     * this command code. Returns null when none matches.
     */
    private HistoryItem getHistoryItemForCommand(String cmdCode,long trinketID,Context context)
    {
        HistoryItem hItem = null;
        List<HistoryItem> allItems = this.localService.getHistoryItems();
        for(HistoryItem item:allItems)
        {
            if(item.getTrinketID()==trinketID)
            {
                if(item.getStatus()==CommandFactory.WAIT_STATUS)
                {
                    if(item.getCommandCode().equals(cmdCode))
                    {
                        hItem=item;
                        // The entry is reloaded, saved as OK with the current time, reloaded by
                        // the returned id, updated for progress and saved once more.
                        hItem = this.localService.getHistoryItem(hItem.getId());
                        hItem.setStatus(CommandFactory.OK_STATUS);
                        hItem.setDate(new Date().getTime());
                        long nID = this.localService.saveHistoryItem(hItem);
                        hItem = this.localService.getHistoryItem(nID);
                        updateHistoryItemForProgress(hItem, currentState, context);
                        localService.saveHistoryItem(hItem);
                        break;
                    }
                }
            }
        }
        return hItem;
    }

    /**
     * Handles an error message for this command. It reloads the state and resolves the waiting
     * entry, and acts only when no push was received for that entry.
     */
    public void processErrorMessage(String message,long trinketID,Context context)
    {
        setupLocalService(context);
        setupRemoteService(context);
        currentState=this.localService.getTrinketState(trinketID);
        if(currentState!=null)
        {
            TrinketStateCommand command = currentState.commandForName(commandName());
            if(command!=null)
            {
                historyItem = getHistoryItemForCommand(commandName(),trinketID,context);
                if(historyItem!=null)
                {
                    // The lookup has already saved the matched entry as OK; in this branch
                    // sendIntentError overwrites that with the error status.
                    if(!historyItem.isPushRecieved())
                    {
                        command.setActiveState(3);
                        command.setUpdated(new Date());
                        this.localService.updateTrinketStateConmmand(command);
                        localService.updateTrinketState(currentState);
                        historyId = historyItem.getId();
                        // A failed result built from the message becomes the detail text in
                        // updateHistoryItemForFail.
                        op_result = new OperationResult();
                        op_result.setState(false);
                        op_result.setDescription(message);
                        String statusMsg = context.getString(R.string.cmd_error);
                        // The *c and *e markers of the cmd_error template are replaced with the
                        // action text and the lowercased error description.
                        statusMsg = statusMsg.replace("*c", actionStringForStatusIntent(context));
                        statusMsg = statusMsg.replace("*e", op_result.getDescription(context, true).toLowerCase());
                        sendIntentError(context, statusMsg);
                    }
                }
            }
        }
    }

    /**
     * True only when the state and its entry for this command exist and that entry's active state
     * is 1.
     */
    public boolean isCommandInProgress(long trinketID,Context context)
    {
        setupLocalService(context);
        setupRemoteService(context);
        currentState=this.localService.getTrinketState(trinketID);
        if(currentState!=null)
        {
            TrinketStateCommand command = currentState.commandForName(commandName());
            if(command!=null)
            {
                if(command.getActiveState()==1)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins the decimal digits of the state id and the command number into one request code; for
     * example, state 12 and command number 3 give 123. With a null code, the state id alone is
     * parsed.
     */
    public static int codeForCommandTimer(long stateID,String cmdCode)
    {
        String codeString=""+stateID;
        if(cmdCode!=null)
        {
            int cnumber = CommandFactory.getCmdNumberByName(cmdCode);
            codeString+=cnumber;
        }
        return Integer.parseInt(codeString);
    }

    /**
     * Schedules TrinketStateService to run the fail check for this command; currentState and a
     * command with an update time must exist.
     */
    public void setupTimerForError(String cmdCode,Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        TrinketStateCommand command = currentState.commandForName(cmdCode);
        Intent intent = new Intent(context, TrinketStateService.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        intent.putExtra("DATAREQUEST_TYPE", "DATAREQUEST_SET_CHECK_FAIL_COMMAND");
        intent.putExtra("TRINKET_CMD_CODE", cmdCode);
        intent.putExtra("TRINKET_CMD_ERROR_REASON", OperationResult.SERVER_ERROR);
        intent.putExtra("TRINKET_ID", currentState.getId());
        // The request code keeps one pending intent per state and command, and FLAG_CANCEL_CURRENT
        // replaces an earlier one for the same pair.
        PendingIntent pintent = PendingIntent.getService(context, codeForCommandTimer(currentState.getId(), cmdCode), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Date date = new Date();
        // Time elapsed since the command was last updated.
        Long delta = date.getTime()-command.getUpdated().getTime();
        // fire the failure check five minutes after the command was last updated
        if(LOADING_STATE_TIMER_TIME-delta>0)
        {
            // Only the remaining time is added: with a 300000 ms timer and 120000 ms elapsed, the
            // alarm fires 180000 ms from now. Once the time is used up, no alarm is set.
            calendar.add(Calendar.MILLISECOND, (int)(LOADING_STATE_TIMER_TIME-delta));
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
        }
    }
}
