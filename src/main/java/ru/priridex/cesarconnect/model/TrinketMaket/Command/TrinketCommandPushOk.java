/*
 * Sends a push acknowledgement for one trinket ID and command code to the remote service;
 * proccesCommand is its only action, and the other hooks do nothing or return fixed values.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;

public class TrinketCommandPushOk implements TrinketCommand {

	private long trinketId = 0;
	private String cmdCode = "";

	public TrinketCommandPushOk(long id, String cmd) {
		trinketId = id;
		cmdCode = cmd;
	}

	public void proccesCommand(Context context) {
		// The remote service is fetched on every call, not cached; the ID and code come from the
		// constructor or setters.
		RemoteService remoteService = DataProvider.getInstance().getRemoteService();
		remoteService.notifyPushOk(trinketId, cmdCode);

	}

	public boolean sendStartIntent(Context context) {
		return true;
	}

	public String statusTextForIntent(Context context) {
		return "";
	}

	public boolean sendResultIntent(Context context) {
		return true;
	}

	public void proccesHistory(Context context) {

	}

	public void proccesToLocalStorage(Context context) {
	}

	public String getCmdCode() {
		return cmdCode;
	}

	public void setCmdCode(String cmdCode) {
		this.cmdCode = cmdCode;
	}

	public long getTrinketId() {
		return trinketId;
	}

	public void setTrinketId(long trinketId) {
		this.trinketId = trinketId;
	}
}
