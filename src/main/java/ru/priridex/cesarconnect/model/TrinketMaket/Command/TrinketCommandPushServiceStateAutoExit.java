/*
 * Handles a push reporting that a trinket left service mode without a matching sent command. It
 * reuses the parent's push handling but forces the service flag off. Instead of finding an
 * existing history entry, it creates and stores a new one the first time updateHistory runs.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import java.util.Date;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.view.CommandFactory;

public class TrinketCommandPushServiceStateAutoExit extends TrinketCommandPushServiceState
{

	
	public TrinketCommandPushServiceStateAutoExit(PushBody pushbody)
	{
		super(pushbody);
		
		// Forces the disabled flag before processing; the parent can still replace it with the
		// state flag from the push's command options.
		pushBody.setServiceState(false);
		
	}


	/**
	 * Caches the created entry so later updateHistory calls return it without storing a duplicate.
	 */
	private HistoryItem newHistoryItem = null;
	
	
	
	@Override
	protected HistoryItem updateHistory(PushBody body)
	{
		
		if(newHistoryItem != null)
		{
			return newHistoryItem;
					
		}
		
		// The entry copies its dates from currentState, so this must run after proccesCommand has
		// loaded the state.
		setupLocalService(context);
				
		newHistoryItem = new HistoryItem();
		newHistoryItem.setCmdId(-1L);
		newHistoryItem.setCommandCode(commandName());
		
		newHistoryItem.setAction(context.getString(R.string.service_off));
		newHistoryItem.setTrinketID(body.getID());
		newHistoryItem.setServiceStateFrom(currentState.getServiceStateFrom());
		newHistoryItem.setServiceStateUntil(currentState.getServiceStateUntil());
		
		newHistoryItem.setStatus(CommandFactory.OK_STATUS);
		
		
		
		Date now = new Date();
		newHistoryItem.setDate(now.getTime());
		newHistoryItem.setLastUpdate(newHistoryItem.getDate());
		
		
		// Saves and then reloads by the returned ID, so the entry used below carries its stored
		// ID.
		long tempId  = localService.saveHistoryItem(newHistoryItem);
		newHistoryItem = localService.getHistoryItem(tempId);
		
		// The command is linked to the saved entry, whose ID is known only now.
		if (null != currentState)
		{
			TrinketStateCommand command = currentState.commandForName(this.commandName());
			if(null != command)
			{
				command.setLastHistoryID( newHistoryItem.getId());
				localService.updateTrinketState(currentState);
			}
		}
		
		// Writes the single detail line and saves; the save after it stores the entry once more.
		this.updateHistoryItemForProgress(newHistoryItem,currentState,context);
		
		localService.saveHistoryItem(newHistoryItem);
				
		
		
		return newHistoryItem;		
	}
	
	
}
