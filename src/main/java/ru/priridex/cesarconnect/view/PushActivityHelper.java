/*
 * Intercepts the app's push broadcast while the activity is in the foreground. onResume registers
 * a priority-2 receiver and onPause removes it, so the two calls must come in pairs, since
 * unregistering a receiver that is not registered throws.
 */
package ru.priridex.cesarconnect.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

@SuppressLint("SimpleDateFormat")
public class PushActivityHelper {
	private Activity activity;
	
	public PushActivityHelper(Activity activiryParam){
		activity = activiryParam;
	}
	
	public void onResume() {
		IntentFilter intentFilter = new IntentFilter("ru.priridex.cesarconnect.push.BROADCAST");
		intentFilter.setPriority(2);
		activity.registerReceiver(onNotice, intentFilter);
	}
	public void onPause() {
		activity.unregisterReceiver(onNotice);
	}
	
	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent i) {			
			// abortBroadcast stops an ordered broadcast from reaching lower-priority receivers;
			// the intent itself is never read.
			abortBroadcast();
		}
	};
}
