/*
 * Executable that starts TrinketStateService with a command intent for one trinket, carrying its
 * id and the doors command type. That type differs from the open/close type the other door actions
 * use. Extra pairs are ignored.
 */
package ru.priridex.cesarconnect.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.service.TrinketStateService;

public class DoorsAction implements Executable {

	private long id;

	private Activity activity;

	public DoorsAction(Activity activity, long id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(activity, TrinketStateService.class);
		intent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_COMMAND");
		intent.putExtra("TRINKET_ID", id);
		intent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_DOORS.toString());
		activity.startService(intent);
	}

	@Override
	public void additionalExtra(HashMap<String, String> keyValueExtras) {

	}

}
