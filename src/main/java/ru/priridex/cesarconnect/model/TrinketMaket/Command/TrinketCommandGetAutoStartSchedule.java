/*
 * Loads and refreshes the auto-start engine schedule of one trinket. sendStartIntent copies every
 * stored record into autoStartSchedule and broadcasts it. proccesCommand fetches this trinket's
 * schedule from the server and merges it into storage and that list. sendResultIntent then
 * broadcasts the merged list. Because the list is shared, merge sees stored records only when
 * sendStartIntent ran first.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.response.AutoStartEngineScheduleResponse;

public class TrinketCommandGetAutoStartSchedule extends TrinketCommandBase {

	private ArrayList<AutoStartRecord> autoStartSchedule = new ArrayList<AutoStartRecord>();
	private String trinketId;
	private boolean onlyLocalData = false;
	
	public TrinketCommandGetAutoStartSchedule(String trinketId) {
		this.trinketId = trinketId;
	}
	
	@Override
	public void proccesCommand(Context context) {
		setupRemoteService(context);
		setupLocalService(context);
		List<AutoStartEngineScheduleResponse> scheduleFromServer = remoteService.getAutoStartSchedule(trinketId);
		merge(scheduleFromServer);
	}

	@Override
	public void proccesHistory(Context context) {

	}

	@Override
	public void proccesToLocalStorage(Context context) {
	}

	@Override
	public boolean sendStartIntent(Context context) {
		Intent dataIntent = new Intent("ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");
		setupLocalService(context);
		List<AutoStartRecord> savedRecords =  localService.getAutoStartSchedule();
		if (savedRecords != null) {
			autoStartSchedule = new ArrayList<AutoStartRecord>(savedRecords);
		}
		
		// TRINKET_ID goes out as the raw string here but as a parsed long in sendResultIntent.
		dataIntent.putExtra("TRINKET_ID", trinketId);
		if (autoStartSchedule != null) {
			if (autoStartSchedule.size() > 0) {
				dataIntent.putParcelableArrayListExtra("AUTO_START_SCHEDULE", autoStartSchedule);
			}
		}
		dataIntent.setPackage(context.getApplicationContext().getPackageName());
		context.sendBroadcast(dataIntent);
		return !onlyLocalData;
	}

	@Override
	public boolean sendResultIntent(Context context) {
		Intent dataIntent = new Intent("ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");
		
		// Long.parseLong throws NumberFormatException when trinketId is not a decimal number.
		dataIntent.putExtra("TRINKET_ID", Long.parseLong(trinketId));
		if (autoStartSchedule != null) {
			dataIntent.putParcelableArrayListExtra("AUTO_START_SCHEDULE", autoStartSchedule);
		}
		dataIntent.setPackage(context.getApplicationContext().getPackageName());
		context.sendBroadcast(dataIntent);
		return true;
	}

	@Override
	public String statusTextForIntent(Context context) {
		return null;
	}
	
	// Replaces the locally stored records of this trinket with the ones received from the server
	private void merge(List<AutoStartEngineScheduleResponse> listFromServer) {
		// Only records whose trinket id equals this one are removed, so other trinkets' records
		// stay in the list and in storage.
		if ((autoStartSchedule != null) && (!autoStartSchedule.isEmpty())) {
			// Matches are collected first and removed afterwards, because removing from
			// autoStartSchedule while iterating over it would throw
			// ConcurrentModificationException.
			ArrayList<AutoStartRecord> needToDelete = new ArrayList<AutoStartRecord>();
			for (AutoStartRecord oldRecord : autoStartSchedule) {
				if (oldRecord.getTrinketId() == Long.parseLong(trinketId)) {
					needToDelete.add(oldRecord);
				}
			}
			for (AutoStartRecord oldRecord : needToDelete) {
				autoStartSchedule.remove(oldRecord);
				localService.deleteAutoStartRecord(oldRecord.getId());
			}
			
		}
		
		for (AutoStartEngineScheduleResponse autoStartEngineScheduleResponse : listFromServer) {
			AutoStartRecord newRecord = new AutoStartRecord(autoStartEngineScheduleResponse);
			// The id returned by storage is set on the record, so a later merge can delete it by
			// id.
			newRecord.setId(localService.crateNewAutoStartRecord(newRecord));
			autoStartSchedule.add(newRecord);
		}
	}
}
