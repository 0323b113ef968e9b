/*
 * Opens or closes the doors of one trinket, in the direction chosen beforehand through openDoors
 * or closeDoors, and records the command in local history. sendStartIntent and proccesCommand both
 * load the trinket's state and build the action label. As a side effect, building the label writes
 * the chosen direction into the cached state's doors flag. proccesCommand then reads that flag to
 * pick the close or open command and runs it through the remote service. On failure it broadcasts
 * an error; otherwise it arms the error timer under DoorsOpenClose. updateHistoryItemForProgress
 * records the flag as the initial state and its opposite as the final state.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;

public class TrinketCommandHistoryDoorsOpenClose extends TrinketcommandHistoryBase
{
	/**
	 * Set only by openDoors (false) and closeDoors (true); defaults to false.
	 */
	private boolean openDoor;
    public TrinketCommandHistoryDoorsOpenClose(long trinketID) {
        super();
        this.trinketID = trinketID;
    }

    @Override
    public void proccesCommand(Context ct) {
        setupRemoteService(ct);
        getStateForID(ct, trinketID);
        // Must run before the check below, because building the label overwrites currentState's
        // doors flag from openDoor. After closeDoors(), openDoor is true, the flag becomes true
        // and closeDoors is sent. After openDoors(), the flag becomes false and openDoors is sent.
        String comandStr = actionStringForStatusIntent(ct);

        ExecuteCommandInfo cmd;
        if(currentState.isDoorsOpened())
            cmd = CommandFactory.closeDoors(trinketID);
        else
            cmd = CommandFactory.openDoors(trinketID);

        op_result = remoteService.executeCommand(ct, cmd);
        setCommandToHistory();
        boolean isSucces = true;
        // A null result counts as a failure only when no network is found; otherwise the timer is
        // still armed below.
        if(op_result == null)
        {
            Boolean isInternetConnectionOn = Utils.isNetworkConnection(ct);
            if(!isInternetConnectionOn)
            {
                op_result = new OperationResult(false);
                op_result.setDescription(ct.getString(R.string.connection_error_lowercase));

                sendIntentError(ct,
                                ct.getString(R.string.cmd_error).replace("*c", comandStr)
                                        .replace("*e", op_result.getDescription().toLowerCase()));

                isSucces = false;
            }
        }
        else
        {
            if (!op_result.isState()) {//command execution failed
                // Fills a missing description with the connection-error text before it is
                // lowercased into the message.
                if(op_result.getDescription() == null){
                    op_result.setDescription(ct.getString(R.string.connection_error_lowercase));
                }

                sendIntentError(ct,
                        ct.getString(R.string.cmd_error).replace("*c", comandStr)
                                .replace("*e", op_result.getDescription(ct, true).toLowerCase()));

                isSucces = false;
            }
        }

        if(isSucces)
            setupTimerForError(commandName(), ct);
    }

    @Override
    public boolean sendStartIntent(Context ct)
    {
        getStateForID(ct, trinketID);
        String comandStr = actionStringForStatusIntent(ct);
        sendIntentSetInProgress(ct,
                ct.getString(R.string.cmd_sent).replace("*c", comandStr));

        Boolean isInternetConnectionOn = Utils.isNetworkConnection(ct);
        if(!isInternetConnectionOn)
        {
            op_result = new OperationResult(false);
            op_result.setDescription(ct.getString(R.string.connection_error_lowercase));

            sendIntentError(ct,
                    ct.getString(R.string.cmd_error).replace("*c", comandStr)
                            .replace("*e", op_result.getDescription().toLowerCase()));
        }

        return isInternetConnectionOn;
    }

    @Override
    public boolean sendResultIntent(Context ct) {
        return false;
    }

    @Override
    public void proccesHistory(Context ct) {
    }

    @Override
    public void proccesToLocalStorage(Context ct) {
    }


    @Override
    public String statusTextForIntent(Context ct) {
        return null;
    }

    @Override
    public String commandName(){
        return "DoorsOpenClose";
    }

    @Override
    public String actionStringForHistoryItem(Context ct) {
        String actionString = null;
        getStateForID(ct, trinketID);
        // The if/else below is the body of this null check. With no loaded state, the label stays
        // null and the state is left unchanged.
        if(currentState!=null)
    	if(openDoor){
            currentState.setDoorsOpened(true);
    		actionString = ct.getString(R.string.close_doors);
    	}else{
            currentState.setDoorsOpened(false);
    		actionString = ct.getString(R.string.open_doors);
    	}
    	return actionString;
    }

    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context ct) {
        setupLocalService(ct);

        this.localService.removeDetailedHistory(historyItem.getId());

        List<DetailedHistoryItem> items = new ArrayList<DetailedHistoryItem>();

        // The label step has already set the flag. So closeDoors() gives initial true and final
        // false, and openDoors() gives initial false and final true.
        historyItem.setInitialState(currentState.isDoorsOpened());
        historyItem.setFinalState(!currentState.isDoorsOpened());

        addItem(historyItem, items, ct.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", (new Date()).getTime()));
        if(state!=null)
        {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            // Stores the raw geocoded address on the item, as well as in the position row built
            // below.
            historyItem.setAddressFromGeocoding(state.getAddressFromGeocoding());
            String addres = state.getAddressFromGeocoding();
            if(addres != null && addres.length()>0){
                addItem(historyItem, items, ct.getString(R.string.position), addres);
            }else{
                addItem(historyItem, items, ct.getString(R.string.position), state.getLatitude()+"\n"+state.getLongitude());
            }
        }

        historyItem.setFields(items);
        localService.saveHistoryItem(historyItem);
    }

    @Override
    public void updateHistoryItemForSuccess(HistoryItem hi, TrinketState newState, Context ct) {
    }



	@Override
	public String actionStringForStatusIntent(Context ct)
	{
		return actionStringForHistoryItem(ct);
	}

	/**
	 * Clears openDoor, so the label becomes open_doors and the cached doors flag becomes false.
	 */
	public void openDoors() {
        openDoor=false;
	}

    public void closeDoors() {
        openDoor=true;
    }

}
