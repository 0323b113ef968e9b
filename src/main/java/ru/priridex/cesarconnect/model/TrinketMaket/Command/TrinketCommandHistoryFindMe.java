/*
 * Turns the find-me signal on or off for one trinket, with the choice made beforehand through
 * findMeOn or findMeOff, and records the command in local history. sendStartIntent loads the state
 * and broadcasts an in-progress message built from the on or off label. When the network is down,
 * it broadcasts an error and returns false. proccesCommand passes the same flag to
 * CommandFactory.findMe, writes the command to history and, on success, arms the error timer under
 * HornLights. updateHistoryItemForProgress stores the date, the flag and the position on the
 * history item.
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

public class TrinketCommandHistoryFindMe extends TrinketcommandHistoryBase
{
	/**
	 * Defaults to false. Without a findMeOn() call, the command is sent with false and labelled
	 * find_me_off.
	 */
	private boolean findMeOn;
	public TrinketCommandHistoryFindMe(long trinketID) {
		super();
		this.trinketID = trinketID;
	}
	@Override
	public void proccesCommand(Context ct) {
        setupRemoteService(ct);
        getStateForID(ct, trinketID);
        // The label is computed before the call so the error messages below can name the action.
        // It is null when no state was loaded.
        String comandStr = actionStringForStatusIntent(ct);

        op_result = remoteService.executeCommand(ct, CommandFactory.findMe(trinketID, findMeOn));
        setCommandToHistory();

        boolean isSucces = true;
        // A null result counts as a failure only when there is no network; otherwise isSucces
        // stays true and the timer is armed.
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
        else {
            if (!op_result.isState()) {//command execution failed
                // A missing description falls back to the connection-error text before it is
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
		return "HornLights";
	}

	@Override
	public String actionStringForHistoryItem(Context ct) {
    	String actionStrinf = null;
    	// The if/else below is the body of this null check. Unlike the engine label, nothing is
    	// written back to the state.
    	if(currentState!=null)
    	if(findMeOn){
    		actionStrinf = ct.getString(R.string.find_me_on);
    	}else{
    		actionStrinf = ct.getString(R.string.find_me_off);
    	}
    	return actionStrinf;
	}


    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context ct) {
        setupLocalService(ct);
        this.localService.removeDetailedHistory(historyItem.getId());

        List<DetailedHistoryItem> items = new ArrayList<DetailedHistoryItem>();

        // The date row uses the current time at this update, not the time the command was sent.
        addItem(historyItem, items, ct.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", (new Date()).getTime()));
        // Initial and final are both fixed to true, and the on/off choice is stored separately
        // through setFindMeOn. A timed-out command's item (status 1 by now) keeps the choice it was
        // sent with: the timer names both as "HornLights".
        historyItem.setInitialState(true);
        historyItem.setFinalState(true);
        // For an item whose status equals CommandFactory.OK_STATUS, the item's stored flag is
        // copied into this command first. The setFindMeOn call below then writes back the same
        // value, and this command's field now follows the item.
        if (historyItem.getStatus() == CommandFactory.OK_STATUS)
            findMeOn = historyItem.isFindMeOn();
        historyItem.setFindMeOn(findMeOn);

        if(state!=null)
        {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            // Keeps the raw geocoded address on the item, in addition to the position row.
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
	 * Selects the on direction for both the label and the remote command.
	 */
	public void findMeOn() {
		findMeOn = true;
	}
    public void findMeOff() {
        findMeOn = false;
    }
}
