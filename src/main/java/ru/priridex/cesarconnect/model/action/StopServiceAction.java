/*
 * Executable that starts TrinketStateService with a command intent for one trinket, carrying its
 * id and the service command type from the data provider. Unlike the engine or find-me actions, it
 * ignores extra key-value pairs.
 */
package ru.priridex.cesarconnect.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.service.TrinketStateService;

public class StopServiceAction implements Executable {

	private long id;

	private Activity activity;

	public StopServiceAction(Activity activity, long trinketID) {
		this.activity = activity;
		this.id = trinketID;
	}

	public void execute() {
		Intent intent = new Intent(activity, TrinketStateService.class);
		intent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_COMMAND");
		intent.putExtra("TRINKET_ID", id);
		intent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_SERVICE.toString());
		activity.startService(intent);
	}

	@Override
	public void additionalExtra(HashMap<String, String> keyValueExtras) {
		
	}
}
