/*
 * Declares the history side of a trinket command: creating a history item and updating it for
 * progress, success or failure, building action labels, checking whether a command is in progress
 * for a trinket, and broadcasting error or in-progress messages.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;

import ru.priridex.cesarconnect.model.HistoryItem;

public interface TrinketCommandHistory
{

	void createHistoryItem(Context ct);
	void updateHistoryItemForSuccess(HistoryItem hi, TrinketState newState, Context ct);
	void updateHistoryItemForProgress(HistoryItem hi, TrinketState newState, Context ct);
	void updateHistoryItemForFail(HistoryItem hi, TrinketState newState, Context ct);
	String actionStringForHistoryItem(Context ct);
	String actionStringForStatusIntent(Context ct);
	public String commandName();
	public boolean isCommandInProgress(long trinketID, Context ct);
	void processErrorMessage(String errorMessage,long trinketID, Context ct);
	void sendIntentError(Context ct, String msg);
	void sendIntentSetInProgress(Context ct, String msg);
	TrinketStateCommand commandForOperation();
}
