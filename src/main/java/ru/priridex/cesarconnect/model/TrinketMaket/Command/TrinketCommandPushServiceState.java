/*
 * Handles a push notification that reports the outcome of a service-state command for a trinket.
 * proccesCommand looks up the stored TrinketState by the push ID. On a success push it reads the
 * start and end dates from the push and from its JSON command options, saves the enabled flag and
 * the dates, and acknowledges the push to the remote service. It then marks the matching history
 * entry OK, rebuilds its detail lines and broadcasts a success status. On a failure push it marks
 * the entry as an error and broadcasts a failure status. currentState and dateUntilString are set
 * during proccesCommand and read by the history, action-text and intent helpers, so those helpers
 * depend on proccesCommand having loaded the state first.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParserJacksonImpl;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.CmdOptionsFromPushBody;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;
import ru.priridex.cesarconnect.view.TitleManager;

@SuppressLint("SimpleDateFormat")
public class TrinketCommandPushServiceState implements TrinketCommand 
{

	protected PushBody  pushBody;
	protected Context   context;
	protected LocalService   localService = null;
	protected RemoteService   remoteService = null;
	protected PreferencesService   preferService = null;
	/**
	 * Local-time end date in "dd.MM.yyyy HH:mm:ss"; stays empty unless an end date was parsed, and
	 * updateHistory tests its length to decide whether to copy the end date.
	 */
	private String dateUntilString = "";
	/**
	 * Null until proccesCommand finds a stored state; while null, actionStringForHistoryItem and
	 * commandForOperation return null and the intents carry no trinket extras.
	 */
	protected TrinketState currentState = null;
	
	public TrinketCommandPushServiceState(PushBody pushbody)
	{
		
		this.pushBody = pushbody;
	
	}
	
	
	/**
	 * Keeps the latest context on every call, but builds the local and preference services only on
	 * the first call and reuses them afterwards.
	 */
	protected void setupLocalService(Context context)
	{
		this.context = context;
		
		if(localService == null)
		{	
			localService = DataProvider.getInstance().getLocalService(context);
		}
	
		if(preferService == null)
		{
			preferService = DataProvider.getInstance().getPreferenceHelper(context);		
		}
	
	}
	
	
	/**
	 * The context argument is not used; the remote service is fetched once and then reused.
	 */
	protected void setupRemoteService(Context context)
	{

		if(remoteService == null)
		{
			remoteService = DataProvider.getInstance().getRemoteService();
		}
	}


	
	
	/**
	 * Picks the text from the saved enabled flag, so it reflects the state as last set by
	 * proccesCommand; returns null before any state is loaded.
	 */
	public String actionStringForHistoryItem(Context context)
	{
		
		if(currentState != null)
		{
			if(currentState.isServiceStateEnabled())
			{				
				return context.getString(R.string.service_state);					
			}
			else
			{
				return context.getString(R.string.service_off); 
			}
		}
		
		return null;
	}
	
	
	public void proccesCommand(Context context)
	{

		setupLocalService(context);
				
			// When no state is stored for this ID, the method ends here: nothing is saved or
			// acknowledged, and no broadcast is sent.
			TrinketState ts = localService.getTrinketState(pushBody.getID());
		
			currentState = ts;
			
			if(null != ts)
			{
				// A true flag takes the success path that applies dates and the enabled flag;
				// otherwise the push is reported as a failed command and nothing is stored on the
				// state.
				if(pushBody.isState())
				{
					SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					String dateFromPush = pushBody.getCmdOptions();
					
					JsonParser parser = new JsonParserJacksonImpl();
					
					// The options JSON may hold its own end date and enabled flag; f may be null,
					// and every later use checks for that.
					CmdOptionsFromPushBody f =parser.getCmdOptionsFromPushBody(dateFromPush);
					
									
					SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
					format2.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					// a parse failure skips all remaining date fields
					try
					{
						if(f != null&&( f.getUntil()!= null)&&(f.getUntil().length()>0))
						{
							// The options' end date has no seconds field, unlike the push-level
							// dates below, and is read as UTC.
							Date untilDate = format2.parse(f.getUntil());
							
							SimpleDateFormat format3 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
							format3.setTimeZone(TimeZone.getTimeZone("UTC"));
							
							ts.setServiceStateUntil(untilDate);
							
							SimpleDateFormat format4 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
							// The stored Date is UTC-based, but the display string uses the
							// device's time zone.
							format4.setTimeZone(TimeZone.getDefault());
							dateUntilString = format4.format(untilDate);
									
						}
						
						if((pushBody.getFrom()!= null)&&(pushBody.getFrom().length()>0))
						{
							SimpleDateFormat format3 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
							format3.setTimeZone(TimeZone.getTimeZone("UTC"));
							
							Date from = format3.parse(pushBody.getFrom());
							ts.setServiceStateFrom(from);
						}
							
						// Runs after the options block, so a push-level end date replaces one
						// taken from the options, both on the state and in dateUntilString.
						if((pushBody.getUntil()!= null)&&(pushBody.getUntil().length()>0))
						{
							SimpleDateFormat format4 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
							format4.setTimeZone(TimeZone.getTimeZone("UTC"));
							
							Date until = format4.parse(pushBody.getUntil());							
							
							ts.setServiceStateUntil(until);
							SimpleDateFormat format5 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
							format5.setTimeZone(TimeZone.getDefault());
							dateUntilString = format5.format(until);
						}
						
					} 
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					catch (java.text.ParseException e)
					{
						e.printStackTrace();
					}
					
					
					// The push body's flag is applied first and then replaced by the options' flag
					// whenever the options parsed.
					ts.setServiceStateEnabled(pushBody.isServiceState());
					if(f != null)
					{
						ts.setServiceStateEnabled(f.isState());
					}
					
					// ts is the same object as currentState, so updateHistory below reads the
					// dates just set here.
					localService.updateTrinketState(ts);
											
					setupRemoteService(context);					
					this.remoteService.notifyPushOk(pushBody.getID(), pushBody.getCmdCode());

					HistoryItem item = updateHistory(pushBody);
					
					String comandStr = actionStringForHistoryItem(context);
					
					// "*c" in the template becomes the action text; in the error path "*e" also
					// becomes the lower-cased push message, or the unknown-error text when the
					// push has none.
					sendIntentOk(context, context.getString(R.string.cmd_ok).replace("*c", comandStr),
						item);
				}
				else 
				{
					String comandStr = actionStringForHistoryItem(context);
					// The state was not changed on this path, so the action text describes the
					// state as it was stored.
					HistoryItem item = updateHistoryForError(pushBody);
					String message= pushBody.getMessage();
					if(message == null)
					{
						message = context.getString(R.string.unknown_error);
					}
					
					sendIntentFalse(context,context.getString(R.string.cmd_error).replace("*c", comandStr).replace("*e", message.toLowerCase()),	item);
				}						
										
			}
	}


	/**
	 * Takes the first history entry whose trinket ID and command ID both match the push, reloads
	 * it by ID, marks it as an error stamped with the current time, and copies each date from
	 * currentState only when the push carries that date. It saves, reloads the entry by the
	 * returned ID, sets the push message as its description and saves again. With no match it
	 * returns null, and the failure intent then goes out without history extras.
	 */
	private HistoryItem updateHistoryForError(PushBody pushBody) {
		
		List<HistoryItem> historyItems = localService.getHistoryItems();
		
		for(HistoryItem item : historyItems )
		{
			if((item.getTrinketID() == pushBody.getID())
					&&(item.getCmdId()==pushBody.getCommandID() ))
			{
				HistoryItem changedItem = localService.getHistoryItem(item.getId());
				
				
				changedItem.setStatus(CommandFactory.ERROR_STATUS);
				
				Date now = new Date();
				changedItem.setDate(now.getTime());
				changedItem.setPushRecieved(true);
				
				if(( pushBody.getFrom()!= null)&&(pushBody.getFrom().length()>0))
				{
					changedItem.setServiceStateFrom(currentState.getServiceStateFrom());								
				}						
					
				if(( pushBody.getUntil()!= null)&&(pushBody.getUntil().length()>0))
				{							
					changedItem.setServiceStateUntil(currentState.getServiceStateUntil());
				}
				
				changedItem.setUpdated(true);				
				
				long hId  = localService.saveHistoryItem(changedItem);
				changedItem = localService.getHistoryItem(hId);
				changedItem.setOperationDescription(pushBody.getMessage());
				localService.saveHistoryItem(changedItem);
				
				
				return changedItem;

				
			}
		}

		
		
		return null;
	}


	/**
	 * Finds this command's own TrinketStateCommand inside the loaded state, using commandName as
	 * the key.
	 */
	public TrinketStateCommand commandForOperation()
	{
		if(currentState != null)
		{
			return currentState.commandForName(commandName());
		}
		
		return null;
	}
	
	
	 public String commandName ()
	 {
		 return "ServiceState";
		 
	 }

	  
	/**
	 * Broadcasts the status to this app only, because setPackage limits delivery to the app's own
	 * package. It also marks the state's command as active state 2, stamps it with the current
	 * time and links it to the history entry when there is one, then saves it. sendIntentFalse
	 * does the same with state 3 and a failed title status.
	 */
	public void sendIntentOk(Context context,String progressMsg, HistoryItem item)
	{
		
		String action = context.getApplicationContext().getPackageName();
		action += ":view.SHOW_STATUS_VIEW";
		
		Intent intent = new Intent(action);
		
		intent.putExtra("STATUS_TEXT", progressMsg);
		intent.putExtra("IS_STATUS_FOR_COMMAND", true) ;
		
		if(item != null)
		{
			intent.putExtra("HISTORY_ID", item.getId());	
			intent.putExtra("HISTORY_ITEM", item);
		}
		if(currentState !=null)
		{
			intent.putExtra("TRINKET_ID", currentState.getId());	
			intent.putExtra("TRINKET_ITEM", currentState);
		}
		
		TrinketStateCommand comm = commandForOperation();
		if(comm != null)
		{
			comm.setActiveState(2);
			comm.setUpdated(new Date());
			if(item  != null)
			{
				comm.setLastHistoryID(item.getId());
			}
			
			localService.updateTrinketStateConmmand(comm);
		}
		
		// commandName serves both as the lookup key in commandForOperation and as the command code
		// sent to receivers.
		intent.putExtra("TRINKET_CMD_CODE", commandName());
		
		
		intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
		
		intent.setPackage(context.getApplicationContext().getPackageName());
		context.sendBroadcast(intent);
		
	}
	
	
	public void sendIntentFalse(Context context,String progressMsg, HistoryItem item)
	{
		String action = context.getApplicationContext().getPackageName();
		action += ":view.SHOW_STATUS_VIEW";
		
		Intent intent = new Intent(action);
		
		intent.putExtra("STATUS_TEXT", progressMsg);
		intent.putExtra("IS_STATUS_FOR_COMMAND", true) ;
		
		if(item != null)
		{
			intent.putExtra("HISTORY_ID", item.getId());	
			intent.putExtra("HISTORY_ITEM", item);
		}
		if(currentState !=null)
		{
			intent.putExtra("TRINKET_ID", currentState.getId());	
			intent.putExtra("TRINKET_ITEM", currentState);
		}
		
		TrinketStateCommand comm = commandForOperation();
		if(comm != null)
		{
			comm.setActiveState(3);
			comm.setUpdated(new Date());
			if(item  != null)
			{
				comm.setLastHistoryID(item.getId());
			}
			
			localService.updateTrinketStateConmmand(comm);
		}
		
		intent.putExtra("TRINKET_CMD_CODE", commandName());
		
		
		intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
		
		intent.setPackage(context.getApplicationContext().getPackageName());
		context.sendBroadcast(intent);
		
	}
	

	public String statusTextForIntent(Context context)
	{
		
		return null;
	}


	/**
	 * Fixed answers with no work: everything for this push is done in proccesCommand.
	 */
	public boolean sendStartIntent(Context context)
	{
		return true;
	}


	public boolean sendResultIntent(Context context)
	{
		return false;
	}


	public void proccesToLocalStorage(Context context)
	{
		
		
	}
	
	
	public void proccesHistory(Context context)
	{	
	
	}

	

	/**
	 * The value is stored as the detail line's status text, and the line is linked to its history
	 * item before it is appended to the list.
	 */
	protected void addItem(HistoryItem item, List<DetailedHistoryItem> pushFiels, String name, String value){
		DetailedHistoryItem dhi = new DetailedHistoryItem();
		
		
		
		dhi.setName(name);
	
		dhi.setStatus(value);
		
		dhi.setHistoryItem(item);
		pushFiels.add(dhi);
		
	}


	/**
	 * Takes the first history entry whose command ID matches, without checking the trinket ID, and
	 * marks it OK with the current time. It saves the entry and reloads it by the returned ID
	 * before copying dates from currentState. It then sets the action text and lets
	 * updateHistoryItemForProgress replace the detail lines. Returns null when no entry matches.
	 */
	protected HistoryItem updateHistory(PushBody body)
	{
		List<HistoryItem> historyItems = localService.getHistoryItems();
		
		for(HistoryItem item : historyItems )
		{
			if(item.getCmdId() == body.getCommandID() )
			{
				HistoryItem changedItem = localService.getHistoryItem(item.getId());
				
				
				changedItem.setStatus(CommandFactory.OK_STATUS);
				
				Date now = new Date();
				changedItem.setDate(now.getTime());
				changedItem.setPushRecieved(true);
				changedItem.setUpdated(true);

				long hId  = localService.saveHistoryItem(changedItem);
				changedItem = localService.getHistoryItem(hId);
				
				if(( body.getFrom()!= null)&&(body.getFrom().length()>0))
				{
					changedItem.setServiceStateFrom(currentState.getServiceStateFrom());								
				}						
					
				// The end date may come in the push body or only in its command options; either
				// one has set dateUntilString.
				if((( body.getUntil()!= null)&&(body.getUntil().length()>0)) || dateUntilString.length() > 0)
				{							
					changedItem.setServiceStateUntil(currentState.getServiceStateUntil());
				}
				
				
				changedItem.setAction(this.actionStringForHistoryItem(context));
				updateHistoryItemForProgress(changedItem, currentState, context );

				localService.saveHistoryItem(changedItem);
				
				return changedItem;

				
			}
		}
		
		// history item not found
		
		return null;
	}
	
	
	/**
	 * Builds the duration text from Utils.getServiceTime, then a space, the "from" word, another
	 * space and the start time as "HH:mm dd.MM.yyyy"; from must be non-null because its time is
	 * read directly.
	 */
	private static String getServiceFromDateString(Context context, Date from, Date until)
	{
		String status = Utils.getServiceTime(from, until, true, context);
		
		
		status += " ";		
		status += context.getString(R.string.from);			
		
		status += " ";
		
		status += Utils.getFormatedDate("HH:mm dd.MM.yyyy", from.getTime());
		
		
		return status;
		
		
	}
	
	
	
	
    /**
     * Removes the entry's stored detail lines and writes exactly one new line, then saves the
     * entry.
     */
    public void updateHistoryItemForProgress(HistoryItem hi, TrinketState ts,Context context )
    {
    	setupLocalService(context);
    	
    	localService.removeDetailedHistory(hi.getId());
    	
		List<DetailedHistoryItem>  historyFields =  new ArrayList<DetailedHistoryItem>();
    	
		
		// For a disabled state the line gives the service period, from the entry's start date to
		// the state's end date.
		if(!ts.isServiceStateEnabled())
		{
			addItem(hi, historyFields, "", context.getString(R.string.was_in_service) + " " + this.getServiceFromDateString(context,hi.getServiceStateFrom(),ts.getServiceStateUntil()) );
			
			
			
		}
		else
		{
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");            
			format.setTimeZone(TimeZone.getDefault());
	        // For an enabled state the entry must have an end date to format; this overwrites
	        // dateUntilString with that date in local time.
	        dateUntilString = format.format(hi.getServiceStateUntil()); 
			
			addItem(hi, historyFields, "", context.getString(R.string.set_service_until) +" " + dateUntilString );
			
		}
		
		hi.setFields(historyFields);
    					
    					
    	localService.saveHistoryItem(hi);
    	
    	
    }


}
