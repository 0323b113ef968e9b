/*
 * Executable that asks TrinketStateService to send a callback for one trinket. execute starts the
 * service with a command intent carrying the trinket id, the simple send-callback command type and
 * the alarm flag given at construction. Extra pairs are ignored.
 */
package ru.priridex.cesarconnect.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.service.TrinketStateService;

public class CallBackAction implements Executable {

	private long id;
	private boolean alarm;

	private Activity activity;

	public CallBackAction(Activity activity, long trinketID, boolean isAlarm) {
		this.activity = activity;
		this.id = trinketID;
		this.alarm = isAlarm;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(activity, TrinketStateService.class);
		intent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_COMMAND");
		intent.putExtra("TRINKET_ID", id);
		intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_SEND_CALLBACK.toString());
		intent.putExtra("TRINKET_CMD_IS_ALARM", alarm);
		activity.startService(intent);
	}

	@Override
	public void additionalExtra(HashMap<String, String> keyValueExtras) {

	}

}
