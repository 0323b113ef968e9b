/*
 * Starts or stops the engine of one trinket, in the direction chosen through startEngine or
 * stopEngine before the command runs, and records it in local history. sendStartIntent loads the
 * state and broadcasts an in-progress message. It reports an error if the network is down.
 * proccesCommand loads the state again, passes the startEngine flag to the remote command, and on
 * success arms the error timer under EngineStart. Building the label also writes the cached
 * state's ignition flag, which updateHistoryItemForProgress later reads as the initial state.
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

public class TrinketCommandHistoryEngine extends TrinketcommandHistoryBase
{	
	/**
	 * False by default. Without a prior startEngine() call, the command is labelled stop_engine
	 * and passes false to CommandFactory.startEngine.
	 */
	private boolean startEngine = false;

	public TrinketCommandHistoryEngine(long trinketID) {
		super();
		this.trinketID = trinketID;
	}
	@Override
	public void proccesCommand(Context ct) {
        setupRemoteService(ct);
        getStateForID(ct, trinketID);
        // Computed before the remote call so that the label, and the ignition flag it sets on
        // currentState, are ready for the error messages and the later history update.
        String comandStr = actionStringForStatusIntent(ct);

        op_result = remoteService.executeCommand(ct, CommandFactory.startEngine(trinketID, this.startEngine));
        setCommandToHistory();

        boolean isSucces = true;
        // A null result with the network up keeps isSucces true, so the error timer is still
        // armed.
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
                // A missing description is replaced with the connection-error text so the
                // lowercase call below has text to work on.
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
		return "EngineStart";
	}

	@Override
	public String actionStringForHistoryItem(Context ct) {
		String actionString = null;
    	// Reads currentState without a null check, so getStateForID must have loaded a state
    	// first. With startEngine true, the ignition flag is set false and the label is
    	// start_engine. Otherwise the flag is set true and the label is stop_engine.
    	if(startEngine){
            currentState.setIgnitionEnabled(false);
    		actionString = ct.getString(R.string.start_engine);
    	}else{
            currentState.setIgnitionEnabled(true);
    		actionString = ct.getString(R.string.stop_engine);
    	}
    	return actionString;
	}


    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context ct) {
        setupLocalService(ct);
        this.localService.removeDetailedHistory(historyItem.getId());

        List<DetailedHistoryItem> items = new ArrayList<DetailedHistoryItem>();

        addItem(historyItem, items, ct.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", (new Date()).getTime()));
        // After startEngine(), the label step left ignition false, so the item records initial
        // false and final true. After stopEngine(), it records true and then false.
        historyItem.setInitialState(currentState.isIgnitionEnabled());
        historyItem.setFinalState(!currentState.isIgnitionEnabled());

        if(state!=null)
        {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            // Keeps the raw geocoded address on the item, besides the position row.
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

	public void startEngine() {
        startEngine = true;

    }

    public void stopEngine() {
        startEngine = false;
    }
}
