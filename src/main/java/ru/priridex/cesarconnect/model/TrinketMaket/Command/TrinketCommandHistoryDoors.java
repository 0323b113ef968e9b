/*
 * Sends the doors command for one trinket and records it in the local history. sendStartIntent
 * broadcasts an in-progress message, broadcasts an error when there is no network, and returns
 * whether a connection exists. proccesCommand then runs the command through the remote service and
 * writes it to history. It either broadcasts an error or arms the error timer under the name
 * Doors. updateHistoryItemForProgress rebuilds the item's detailed rows from the inherited current
 * state. Status messages come from string templates in which *c is replaced by the action label
 * and *e by the lowercased error description.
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

public class TrinketCommandHistoryDoors extends TrinketcommandHistoryBase
{
	public TrinketCommandHistoryDoors(long trinketID) {
		super();
		this.trinketID = trinketID;
	}

	@Override
	public String commandName(){
		return "Doors";
	}


	@Override
	public void proccesHistory(Context ct) {
	}

	@Override
	public void proccesToLocalStorage(Context ct) {

	}

	@Override
	public void updateHistoryItemForSuccess(HistoryItem hi, TrinketState newState, Context ct){
	}


    @Override
    public void updateHistoryItemForProgress(HistoryItem historyItem, TrinketState state, Context ct) {
        setupLocalService(ct);
        // Drops the item's earlier detailed rows before the new list is built and saved.
        this.localService.removeDetailedHistory(historyItem.getId());

        List<DetailedHistoryItem> items = new ArrayList<DetailedHistoryItem>();

        // The initial state comes from the inherited currentState doors flag, while the final
        // state is always recorded as true.
        historyItem.setInitialState(currentState.isDoorsOpened());
        historyItem.setFinalState(true);

        // The date row shows the time on the first line and day.month.year on the second.
        addItem(historyItem, items, ct.getString(R.string.date), Utils.getFormatedDate("HH:mm\ndd.MM.yyyy", (new Date()).getTime()));
        if(state!=null)
        {
            historyItem.setLatitude((float) state.getLatitude());
            historyItem.setLongitude((float) state.getLongitude());
            String addres = state.getAddressFromGeocoding();
            // The position row shows the geocoded address when it is non-empty; otherwise it shows
            // latitude and longitude on two lines.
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
    public boolean sendStartIntent(Context ct) {
        sendIntentSetInProgress(ct,
                ct.getString(R.string.cmd_sent).replace("*c", ct.getString(R.string.open_doors)));

        Boolean isInternetConnectionOn = Utils.isNetworkConnection(ct);
        if(!isInternetConnectionOn)
        {
            op_result = new OperationResult(false);
            op_result.setDescription(ct.getString(R.string.connection_error_lowercase));

            sendIntentError(ct,
                    ct.getString(R.string.cmd_error).replace("*c", ct.getString(R.string.open_doors))
                            .replace("*e", op_result.getDescription().toLowerCase()));
        }

        return isInternetConnectionOn;
    }

    @Override
	public boolean sendResultIntent(Context ct) {
		return false;
	}

    @Override
    public void proccesCommand(Context ct) {
        setupRemoteService(ct);
        op_result = remoteService.executeCommand(ct, CommandFactory.doors(trinketID));

        setCommandToHistory();

        boolean isSucces = true;
        // A null result counts as a failure only when the network is down. With a connection,
        // isSucces stays true and the timer is still armed.
        if(op_result == null){
            Boolean isInternetConnectionOn = Utils.isNetworkConnection(ct);
            if(!isInternetConnectionOn)
            {
                op_result = new OperationResult(false);
                op_result.setDescription(ct.getString(R.string.connection_error_lowercase));

                sendIntentError(ct,
                                ct.getString(R.string.cmd_error).replace("*c", actionStringForStatusIntent(ct))
                                        .replace("*e", op_result.getDescription().toLowerCase()));

                isSucces = false;
            }
        }
        else
        {
            if (!op_result.isState()) {//command execution failed
                // A failed result without a description gets the connection-error text, so the *e
                // substitution below has text to lowercase.
                if(op_result.getDescription() == null){
                    op_result.setDescription(ct.getString(R.string.connection_error_lowercase));
                }

                sendIntentError(ct,
                        ct.getString(R.string.cmd_error).replace("*c", ct.getString(R.string.open_doors))
                                .replace("*e", op_result.getDescription(ct, true).toLowerCase()));

                isSucces = false;
            }
        }

        // The timer is keyed by commandName. It is armed only for commands that were accepted, or
        // that returned null while the network was up.
        if(isSucces)
            setupTimerForError(commandName(), ct);
    }


    @Override
	public String statusTextForIntent(Context ct)
	{
		return null;
	}

	@Override
    public TrinketStateCommand commandForOperation() {
        // Returns null until a current state is loaded; otherwise returns the state's command
        // entry named Doors.
        return currentState!=null ? currentState.commandForName(commandName()) : null;
    }

    @Override
    public String actionStringForStatusIntent(Context ct)
    {
        return ct.getString(R.string.open_doors);
    }

	@Override
	public String actionStringForHistoryItem(Context ct)
	{
		return ct.getString(R.string.open_doors);
	}
}
