/*
 * Handles a push reply to a find-me command for one trinket. proccesCommand loads the trinket
 * state for the push ID and ignores the push when none is stored. On success it writes the state
 * back, acknowledges the push to the remote service, marks the matching history item OK with fresh
 * date and position rows, and broadcasts a success status. On failure it marks the history item as
 * an error and broadcasts a failure status. The on/off label comes from the findeMeOn flag, so
 * findMeOn or findMeOff must be called before proccesCommand. Both broadcasts also stamp the
 * stored HornLights command record.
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

public class TrinketCommandPushFindMe implements TrinketCommand  {
    
	/**
	 * Each service is fetched lazily once per instance and reused by the history and broadcast
	 * steps.
	 */
	protected LocalService localService = null;
	protected RemoteService remoteService = null;
    protected PreferencesService preferService = null;
    /**
     * Chooses the label only; it defaults to false, which gives the find-me-off string. Nothing
     * else in this class reads it.
     */
    protected boolean findeMeOn = false;

	/**
	 * Push payload given at construction. Its ID picks the trinket, and together with the command
	 * ID it picks the history item.
	 */
	private PushBody pushBody = null;
	/**
	 * Filled by proccesCommand. Until then, commandForOperation returns null and the broadcasts
	 * omit the trinket extras.
	 */
	private TrinketState currentState = null;
    /**
     * Last context given to setupLocalService. The history helpers read this field rather than
     * taking a parameter.
     */
    private Context context = null;
	
    public TrinketCommandPushFindMe(PushBody pushbody) {
    	this.pushBody = pushbody;
    }

    /**
     * The context is overwritten on each call, while each service is created only while its field
     * is null.
     */
    protected void setupLocalService(Context context) {
    	this.context = context;
    	if(localService==null){
			localService = DataProvider.getInstance().getLocalService(context);
		}
        if(preferService==null){
            preferService = DataProvider.getInstance().getPreferenceHelper(context);
        }
    }
    
    protected void setupRemoteService(Context context) {
    	if(remoteService==null){
			remoteService = DataProvider.getInstance().getRemoteService();
		}
    }

	/**
	 * Fixed hook answers: no result intent, yes to a start intent, no status text. The status text
	 * is composed in proccesCommand.
	 */
	public boolean sendResultIntent(Context context) {
		return false;
	}

	public boolean sendStartIntent(Context context) {
		return true;
	}

	public String statusTextForIntent(Context context) {
		return null;
	}

	/**
	 * Label depends only on findeMeOn, e.g. after findMeOn() it is the find-me-on string.
	 */
	public String actionStringForHistoryItem(Context context){
        return findeMeOn ? context.getString(R.string.find_me_on) : context.getString(R.string.find_me_off);
	}

    /**
     * Must run before commandForOperation or either broadcast can see a trinket, because it loads
     * currentState.
     */
    @SuppressLint("SimpleDateFormat")
    public void proccesCommand(Context context) {
        setupLocalService(context);
        
        // A push whose ID has no stored state is dropped with no acknowledgement, history change
        // or broadcast.
        currentState = localService.getTrinketState(this.pushBody.getID());
        if(currentState!=null){
            if(this.pushBody.isState()){
                // The loaded state is saved back as is; this branch changes no field of it.
                localService.updateTrinketState(currentState);
                
                setupRemoteService(context);
                // The acknowledgement goes out only on the success branch.
                remoteService.notifyPushOk(this.pushBody.getID(), this.pushBody.getCmdCode());

                HistoryItem historyItem = updateHistory(this.pushBody);
                String comandStr = actionStringForHistoryItem(context);
                // *c in the success template is replaced by the on/off label.
                String statusOK = context.getString(R.string.cmd_ok).replace("*c", comandStr);
                sendIntentOk(context, statusOK, historyItem);
            }
            else
            {
                // The label is computed before the history update; neither step changes findeMeOn,
                // so the order doesn't alter it.
                String comandStr = actionStringForHistoryItem(context);
                HistoryItem historyItem = updateHistoryForError(this.pushBody);
                // Falls back to the unknown-error resource when the push carries no message, so
                // toLowerCase is called on a string.
                String errorText = (this.pushBody.getMessage() != null) ? this.pushBody.getMessage() : context.getString(R.string.unknown_error);
                // *c takes the label and *e the lower-cased error. A template of the form "*c: *e"
                // with the message "Denied" gives "<label>: denied".
                String statusError = context.getString(R.string.cmd_error).replace("*c", comandStr).replace("*e", errorText.toLowerCase());
                sendIntentFalse(context, statusError, historyItem);
            }
        }
    }

    public void proccesToLocalStorage(Context context) {
                    
    }

	public void proccesHistory(Context context) {
    }
    
    /**
     * Returns the stored command record named HornLights, or null if no state is loaded or the
     * state lacks that command.
     */
    public TrinketStateCommand commandForOperation() {
        return currentState != null ? this.currentState.commandForName(commandName()) : null;
    }
    
    public String commandName() {
        return "HornLights";
    }
    
    /**
     * Sends "<package>:view.SHOW_STATUS_VIEW" only within this app. History and trinket extras are
     * added when available, and the command record is updated and saved first.
     */
    public void sendIntentOk(Context context, String progressMsg, HistoryItem historyItem) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        
        intent.putExtra("STATUS_TEXT", progressMsg);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        
        if(historyItem!=null){
            intent.putExtra("HISTORY_ID", historyItem.getId());
            intent.putExtra("HISTORY_ITEM", historyItem);
        }
        
        if(this.currentState!=null){
            intent.putExtra("TRINKET_ID", this.currentState.getId());
            intent.putExtra("TRINKET_ITEM", this.currentState);
        }
        
        TrinketStateCommand cmd = commandForOperation();
        if(cmd!=null){
            // 2 marks the command as succeeded
            cmd.setActiveState(2);
            cmd.setUpdated(new Date());
            
            if(historyItem!=null){
                cmd.setLastHistoryID(historyItem.getId());
            }
            
            // Saving here keeps the record's state, update time and history link in storage, not
            // just in the in-memory state.
            localService.updateTrinketStateConmmand(cmd);
        }
        
        intent.putExtra("TRINKET_CMD_CODE", this.commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }
    
    /**
     * Same as sendIntentOk, but it marks the command failed and sends the failed title status.
     */
    public void sendIntentFalse(Context context, String progressMsg, HistoryItem historyItem) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        
        intent.putExtra("STATUS_TEXT", progressMsg);
        intent.putExtra("IS_STATUS_FOR_COMMAND", true);
        
        if(historyItem!=null){
            intent.putExtra("HISTORY_ID", historyItem.getId());
            intent.putExtra("HISTORY_ITEM", historyItem);
        }
        
        if(this.currentState!=null){
            intent.putExtra("TRINKET_ID", this.currentState.getId());
            intent.putExtra("TRINKET_ITEM", this.currentState);
        }
        
        TrinketStateCommand cmd = commandForOperation();
        if(cmd!=null){
            // 3 marks the command as failed
            cmd.setActiveState(3);
            cmd.setUpdated(new Date());
            
            if(historyItem!=null){
                cmd.setLastHistoryID(historyItem.getId());
            }
            
            localService.updateTrinketStateConmmand(cmd);
        }
        
        intent.putExtra("TRINKET_CMD_CODE", this.commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }
    
    /**
     * Creates one detail row tied to the history item and appends it to fields without saving.
     */
    protected void addItem(HistoryItem hItem, List<DetailedHistoryItem> fields, String name, String status)
    {
        DetailedHistoryItem dItem = new DetailedHistoryItem();
        
        dItem.setName(name);
        dItem.setStatus(status);
        dItem.setHistoryItem(hItem);
        
        fields.add(dItem);
    }
    
    /**
     * Takes the first history item whose trinket ID and command ID match the push, or returns
     * null. The scan reads every stored item.
     */
    private HistoryItem updateHistory(PushBody pushBody)
    {
        List<HistoryItem> list = localService.getHistoryItems();
        for(HistoryItem item : list){
            if(item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()){
                // Reload the matched row by ID before changing it.
                HistoryItem foundItem = localService.getHistoryItem(item.getId());
                foundItem.setStatus(CommandFactory.OK_STATUS);
                foundItem.setDate((new Date()).getTime());
                foundItem.setPushRecieved(true);
                foundItem.setUpdated(true);
                
                // The ID returned by the save is used to reload the item before its detail rows
                // are rebuilt.
                long itemID = localService.saveHistoryItem(foundItem);
                
                HistoryItem historyItem = localService.getHistoryItem(itemID);
                // Needs currentState and the context field, which proccesCommand has already set.
                updateHistoryItemForProgress(historyItem, currentState, context);
                
                localService.saveHistoryItem(historyItem);
                
                return historyItem;
            }
        }
        
        return null;
    }
    
    /**
     * Deletes the item's old detail rows before building new ones, so repeated pushes leave one
     * date row and at most one position row. It also copies the coordinates and address onto the
     * item and saves it.
     */
    public void updateHistoryItemForProgress(HistoryItem hItem, TrinketState currentState1, Context context)
    {
        setupLocalService(context);
        
        localService.removeDetailedHistory(hItem.getId());
        
        List<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();
        
        // Date row: hours:minutes on one line and day.month.year on the next.
        addItem(hItem,fields,context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        
        if(null != currentState1){
            hItem.setLatitude((float)currentState1.getLatitude());
            hItem.setLongitude((float)currentState1.getLongitude());
            hItem.setAddressFromGeocoding(currentState1.getAddressFromGeocoding());
            
            String addrGeocoding = currentState1.getAddressFromGeocoding();
            
            // With no geocoded address, the position row shows latitude and longitude on two lines
            // instead.
            if(null != addrGeocoding && addrGeocoding.length() > 0){
                addItem(hItem,fields,context.getString(R.string.position),addrGeocoding);
                
            } else {
                addItem(hItem,fields,context.getString(R.string.position),currentState1.getLatitude() + "\n" + currentState1.getLongitude());
            }
        }
        
        hItem.setFields(fields);
        
        localService.saveHistoryItem(hItem);
    }
    
    /**
     * Same match rule as updateHistory, but it stores the error status and the push message as the
     * description, with no detail rows.
     */
    private HistoryItem updateHistoryForError(PushBody pushBody)
    {
        setupLocalService(context);
        
        List<HistoryItem> list = localService.getHistoryItems();
        for(HistoryItem item : list){
            if(item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()){
                HistoryItem foundItem = localService.getHistoryItem(item.getId());
                foundItem.setStatus(CommandFactory.ERROR_STATUS);
                foundItem.setDate((new Date()).getTime());
                foundItem.setPushRecieved(true);
                foundItem.setUpdated(true);
                
                long itemID = localService.saveHistoryItem(foundItem);
                
                HistoryItem historyItem = localService.getHistoryItem(itemID);
                historyItem.setOperationDescription(pushBody.getMessage());
                localService.saveHistoryItem(historyItem);
                
                return historyItem;
            }
        }
        
        return null;
    }

    /**
     * Sets the flag read by actionStringForHistoryItem; call before proccesCommand for the label
     * to reflect it.
     */
    public void findMeOn() {
        findeMeOn = true;
    }
    
    public void findMeOff() {
        findeMeOn = false;
    }
    
}
