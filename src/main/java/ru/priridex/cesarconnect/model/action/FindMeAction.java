/*
 * Executable that starts TrinketStateService with a find-me command intent for one trinket.
 * additionalExtra keeps a reference to the map, so it must be called before execute, and later
 * changes to the map reach the next execute. Each pair is copied into the intent after the fixed
 * extras, so a pair with the same key overrides them.
 */
package ru.priridex.cesarconnect.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.service.TrinketStateService;

public class FindMeAction implements Executable {

	private long id;
	private HashMap<String, String> extras;

	private Activity activity;

	public FindMeAction(Activity activity, long trinketID) {
		this.activity = activity;
		this.id = trinketID;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(activity, TrinketStateService.class);
		intent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_COMMAND");
		intent.putExtra("TRINKET_ID", id);
		intent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_FINDME.toString());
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
