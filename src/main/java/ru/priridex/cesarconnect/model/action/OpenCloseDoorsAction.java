/*
 * Executable that starts TrinketStateService with a doors open/close command intent for one
 * trinket. additionalExtra keeps a reference to the map and must come before execute. Each pair is
 * copied into the intent after the fixed extras, so a pair with a matching key replaces the
 * trinket id or command type.
 */
package ru.priridex.cesarconnect.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.service.TrinketStateService;

public class OpenCloseDoorsAction implements Executable {

	private long id;
	private HashMap<String, String> extras;

	private Activity activity;

	public OpenCloseDoorsAction(Activity activity, long id) {
		this.activity = activity;
		this.id = id;
	}

	public void execute() {
		Intent intent = new Intent(activity, TrinketStateService.class);
		intent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_COMMAND");
		intent.putExtra("TRINKET_ID", id);
		intent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_DOORSOPENCLOSE.toString());
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		activity.startService(intent);
	}

	@Override
	public void additionalExtra(HashMap<String, String> keyValueExtras) {
		extras = keyValueExtras;
	}

}
