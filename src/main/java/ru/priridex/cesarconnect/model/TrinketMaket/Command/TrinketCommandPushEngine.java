/*
 * Handles a push reply to an engine command for one trinket. proccesCommand loads the trinket
 * state for the push ID and does nothing if none is stored. On a successful push it acknowledges
 * the push to the remote service, marks the matching history item OK, takes ignition from it,
 * saves the state and broadcasts a success status. On a failed push it marks the history item as
 * an error and broadcasts a failure status. The services and the context live in fields that
 * setupLocalService fills, so proccesCommand calls it first and the history helpers rely on it.
 * Both broadcasts also stamp the stored EngineStart command record.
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

public class TrinketCommandPushEngine implements TrinketCommand  {
    
	/**
	 * Each service is fetched lazily once per instance and then reused; every history and
	 * broadcast step needs localService.
	 */
	protected LocalService localService = null;
	protected RemoteService remoteService = null;
    protected PreferencesService preferService = null;

	/**
	 * Push payload given at construction. Its ID selects the trinket, and together with the
	 * command ID it selects the history item.
	 */
	private PushBody pushBody = null;
	/**
	 * Set by proccesCommand and null until then. While it is null, commandForOperation returns
	 * null and the broadcasts carry no trinket extras.
	 */
	private TrinketState currentState = null;
    /**
     * Last context passed to setupLocalService. updateHistory and updateHistoryForError read this
     * field, so setupLocalService must have run before them.
     */
    private Context context = null;
	
    public TrinketCommandPushEngine(PushBody pushbody) {
    	this.pushBody = pushbody;
    }

    /**
     * Stores the context on every call but creates a service only when its field is still null, so
     * repeated calls just refresh the context.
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
	 * Fixed hook answers: no result intent, yes to a start intent, and no status text. The real
	 * status text is built inside proccesCommand.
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
	 * true gives the start-engine label and false the stop-engine label. Callers pass either the
	 * stored ignition flag or a history item's final state.
	 */
	public String actionStringForHistoryItem(Context context, boolean finalState){
        if (finalState){
            return context.getString(R.string.start_engine);
        } else {
            return context.getString(R.string.stop_engine);
        }
	}

    /**
     * Entry point, and it must run before the broadcasts or commandForOperation can see a trinket,
     * because it sets currentState.
     */
    @SuppressLint("SimpleDateFormat")
    public void proccesCommand(Context context) {
        setupLocalService(context);
        
        // If no state is stored for the push ID, the push is dropped entirely: no acknowledgement,
        // no history update, no broadcast.
        currentState = localService.getTrinketState(this.pushBody.getID());
        if(currentState!=null){
            if(this.pushBody.isState()){
                setupRemoteService(context);
                // Only the success branch acknowledges the push; the error branch sends nothing to
                // the remote service.
                remoteService.notifyPushOk(this.pushBody.getID(), this.pushBody.getCmdCode());

                HistoryItem historyItem = updateHistory(this.pushBody);
                // Ignition comes from the history item's final state, and stays as stored when no
                // history item matches. It must be stored before the status text below is built,
                // because that text reads it back.
                if (historyItem != null)
                    currentState.setIgnitionEnabled(historyItem.isFinalState());
                localService.updateTrinketState(currentState);

                // The lookup and save run again after the state is stored, and this second item is
                // the one attached to the broadcast.
                historyItem = updateHistory(this.pushBody);
                String comandStr = actionStringForHistoryItem(context, currentState.isIgnitionEnabled());
                // In the success template, *c is replaced by the action label; with ignition true
                // that label is the start-engine string.
                String statusOK = context.getString(R.string.cmd_ok).replace("*c", comandStr);
                sendIntentOk(context, statusOK, historyItem);
            }
            else{
                HistoryItem historyItem = updateHistoryForError(this.pushBody);
                // Without a matching history item the label follows the stored ignition, as on
                // the success path.
                String comandStr = actionStringForHistoryItem(context, historyItem != null ? historyItem.isFinalState() : currentState.isIgnitionEnabled());
                // A null push message falls back to the unknown-error resource, so the toLowerCase
                // call below always has a string.
                String errorText = (this.pushBody.getMessage() != null) ? this.pushBody.getMessage() : context.getString(R.string.unknown_error);
                // Two substitutions: *c takes the label and *e takes the lower-cased error. With a
                // template of the form "*c: *e" and the message "Timeout", the text becomes
                // "<label>: timeout".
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
     * Finds the stored command record named by commandName. Returns null before a state is loaded
     * or when the state has no command of that name.
     */
    public TrinketStateCommand commandForOperation() {
        return currentState != null ? this.currentState.commandForName(commandName()) : null;
    }
    
    public String commandName() {
        return "EngineStart";
    }
    
    /**
     * Broadcasts the action "<package>:view.SHOW_STATUS_VIEW", limited to this app by setPackage.
     * History and trinket extras are added only when present, and the command record is saved
     * before the send.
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
            
            // Persist the stamped record so its state, update time and history link are stored
            // before receivers react.
            localService.updateTrinketStateConmmand(cmd);
        }
        
        intent.putExtra("TRINKET_CMD_CODE", this.commandName());
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }
    
    /**
     * Mirrors sendIntentOk, except that it marks the command as failed and sends the failed title
     * status.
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
     * Builds one detail row linked back to its history item and appends it to fields; nothing is
     * saved here.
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
     * Scans every history item and takes the first whose trinket ID and command ID both match the
     * push. Returns null when none matches.
     */
    private HistoryItem updateHistory(PushBody pushBody)
    {
        List<HistoryItem> list = localService.getHistoryItems();
        for(HistoryItem item : list){
            if(item.getTrinketID() == pushBody.getID() && item.getCmdId() == pushBody.getCommandID()){
                // The matched row is reloaded by its ID before it is edited.
                HistoryItem foundItem = localService.getHistoryItem(item.getId());
                foundItem.setStatus(CommandFactory.OK_STATUS);
                foundItem.setDate((new Date()).getTime());
                foundItem.setPushRecieved(true);
                foundItem.setUpdated(true);
                
                // saveHistoryItem returns the row ID, which is then used to read the stored item
                // back before detail rows are added.
                long itemID = localService.saveHistoryItem(foundItem);
                
                HistoryItem historyItem = localService.getHistoryItem(itemID);
                // Uses currentState and the context field, both set earlier in proccesCommand.
                updateHistoryItemForProgress(historyItem, currentState, context);
                
                localService.saveHistoryItem(historyItem);
                
                return historyItem;
            }
        }
        
        return null;
    }
    
    /**
     * Replaces the item's detail rows. The old rows are removed first so they don't pile up across
     * pushes. Then it adds a date row and, when a state is given, a position row, and saves the
     * item.
     */
    public void updateHistoryItemForProgress(HistoryItem hItem, TrinketState currentState1, Context context)
    {
        setupLocalService(context);
        
        localService.removeDetailedHistory(hItem.getId());
        
        List<DetailedHistoryItem> fields = new ArrayList<DetailedHistoryItem>();
        
        // The pattern puts hours:minutes on the first line and day.month.year on the second.
        addItem(hItem,fields,context.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", new Date().getTime()));
        
        if(null != currentState1){
            hItem.setLatitude((float)currentState1.getLatitude());
            hItem.setLongitude((float)currentState1.getLongitude());
            hItem.setAddressFromGeocoding(currentState1.getAddressFromGeocoding());
            
            String addrGeocoding = currentState1.getAddressFromGeocoding();
            
            // A null or empty geocoded address falls back to the raw coordinates, with latitude
            // and longitude on separate lines.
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
     * Matches the same way as updateHistory, but sets the error status and stores the push message
     * as the operation description. It rebuilds no detail rows.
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
    
}
