/*
 * Executable that places a phone call to a fixed number through Utils.call from the given
 * activity. It logs creation and each execution at verbose level and ignores extra key-value
 * pairs.
 */
package ru.priridex.cesarconnect.model.action;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import ru.priridex.cesarconnect.utils.Utils;

public class CallAction implements Executable {

	private String phone;
	private Activity activity;
	private String tag = "CallAction";
	
	public CallAction(Activity activity, String phone) {
		Log.v(tag, "create object " + this.toString() + " with phone:" + phone);
		this.activity = activity;
		this.phone = phone;
	}
	
	@Override
	public void execute() {
		Log.v(tag, "call object " + this.toString() + " with phone:" + phone);
		Utils.call(activity, phone);
	}

	@Override
	public void additionalExtra(HashMap<String, String> keyValueExtras) {}

}
