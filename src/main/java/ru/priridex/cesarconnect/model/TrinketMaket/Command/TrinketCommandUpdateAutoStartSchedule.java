/*
 * Applies one change to a car's auto-start schedule: add, edit, delete, or switching a record on
 * or off. For add and edit, proccesCommand first checks the local schedule for another record of
 * the same trinket at the same time. When it finds one, it stores a failed result with a message
 * in op_result and returns without calling the server. Otherwise it calls the remote method that
 * matches the action and keeps the reply in opResult. proccesToLocalStorage copies a successful
 * remote change into local storage. sendResultIntent broadcasts the old and new records, the
 * action and the error flags to this app.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.response.EditScheduleOperationResult;
import ru.priridex.cesarconnect.model.response.OperationResult;

public class TrinketCommandUpdateAutoStartSchedule extends TrinketCommandBase
{


	private AutoStartRecord.EDIT_ACTION action = AutoStartRecord.EDIT_ACTION.AutoStartRecordAdd ;
	



    /**
     * Stays null when the duplicate check stops processing early, which makes the broadcast report
     * an error.
     */
    EditScheduleOperationResult opResult = null;

    
    private AutoStartRecord oldStart; 
	private AutoStartRecord newStart;
	private String trinketId;
	
	// update only local data . 
	 private boolean onlyLocalData = false;
	 
		/**
		 * The trinket ID comes from oldStart when it is given, otherwise from newStart; delete
		 * needs oldStart, add needs newStart, and edit and active-state use both.
		 */
		public TrinketCommandUpdateAutoStartSchedule(AutoStartRecord oldStart, AutoStartRecord newStart, AutoStartRecord.EDIT_ACTION action)
		{
	        if(oldStart != null)
	        {
	            this.trinketId = Long.toString(oldStart.getTrinketId());
	        }
	        else if(newStart != null)
	        {
	            this.trinketId = Long.toString(newStart.getTrinketId());
	        }
	        this.action = action;
	        this.oldStart = oldStart;
	        this.newStart = newStart;
		}	
		
	
	
	@Override
	public void proccesCommand(Context context)
	{
	
		this.setupRemoteService(context);			
		this.setupLocalService(context);	
		
		// Add and Edit need newStart, because its time is compared with every stored record of its car.
		if(action == AutoStartRecord.EDIT_ACTION.AutoStartRecordAdd || action == AutoStartRecord.EDIT_ACTION.AutoStartRecordEdit)
		{
			List<AutoStartRecord> schedule = localService.getAutoStartSchedule();
			for (AutoStartRecord autoStartRecord : schedule)
			{
				// another record already starts at the same time
				if(autoStartRecord.getTime().equals(newStart.getTime()) && (autoStartRecord.getId() != newStart.getId()) && autoStartRecord.getTrinketId() == newStart.getTrinketId())
				{
					op_result = new OperationResult(false);
                    op_result.setDescription(context.getString(R.string.AlreadyHasSuchAutostart));
					return;
				}
			}

		}
		
		switch (action) {
			case AutoStartRecordAdd:
				opResult = remoteService.addAutoStartSchedule(trinketId,newStart);
				break;
			case AutoStartRecordDelete:
				opResult = remoteService.removeAutoStartSchedule(trinketId,oldStart);
				break;
			case AutoStartRecordEdit:
				opResult = remoteService.editAutoStartSchedule(trinketId,oldStart,newStart);
				break;
			case AutoStartRecordActiveState:
				// Only newStart's enabled flag is sent here, along with oldStart as the record to
				// change.
				opResult = remoteService.updateAutoStartActiveState(trinketId,oldStart, newStart.isEnabled());
				break;
		}
		

		if(op_result == null)
		{
		}
		
		return;
		
	}


	@Override
	public String statusTextForIntent(Context context)
	{
		
		return null;
	}

	@Override
	public boolean sendStartIntent(Context context)
	{
		return !onlyLocalData;
	}

	@Override
	public boolean sendResultIntent(Context context)
	{
		// Delivery is limited to this app's own package, even though the action name is a fixed
		// string.
		Intent intent = new Intent("ru.priridex.cesarconnect.subaruconnect:UPDATE_AUTOSTART_RECORD");
		setupLocalService(context);
		if(this.oldStart!= null)
		{
			intent.putExtra("OLD_RECORD", oldStart);
		}
		if(this.newStart != null)
		{
			intent.putExtra("NEW_RECORD", newStart);
		}
		if (op_result != null && !op_result.isState()) {
			intent.putExtra("ERROR_MESSAGE", op_result.getDescription());
		}
		// ERROR is true when the server was never called or its reply reports failure, so a
		// duplicate rejection sets both ERROR and ERROR_MESSAGE.
		intent.putExtra("ERROR",( opResult == null || !opResult.isStatus() ));
		intent.putExtra("ACTION", action);
		intent.setPackage(context.getApplicationContext().getPackageName());
		context.sendBroadcast(intent);
		return true;
	}

	@Override
	public void proccesToLocalStorage(Context context)
	{
		setupLocalService(context);
		
		// Local data changes only after the server has accepted the change.
		if(opResult != null&&opResult.isStatus() )
		{
			switch (action) {
			case AutoStartRecordAdd:
				// The record keeps the ID the local store assigns, so later edits or deletes can
				// refer to it.
				newStart.setId(localService.crateNewAutoStartRecord(newStart));
				break;
				
			case AutoStartRecordDelete:
				localService.deleteAutoStartRecord(oldStart.getId());
				break;
				
			case AutoStartRecordEdit:
				localService.updateAutoStartRecord(newStart);
				break;
				
			case AutoStartRecordActiveState:
				localService.updateAutoStartRecord(newStart);
				break;
			}			
		}
		
	}


	@Override
	public void proccesHistory(Context context)
	{
		
		
	}

	


}
