/*
 * Handles GCM callbacks for the app. On a push it parses the "data" extra as JSON into a PushBody,
 * lets the "message" extra override its text, then hands the body to TrinketStateService and sends
 * an ordered broadcast within the app. Both error callbacks broadcast the GCM_REGISTER_INTENT
 * action with an error flag and the error id. Registration sends the same action with no extras,
 * and unregistration is only logged.
 */
package ru.priridex.cesarconnect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParserJacksonImpl;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.service.TrinketStateService;

/**
 * GCM - сервис.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/** Константа для намерения(интента). */
	public static final String GCM_REGISTER_INTENT = "ru.priridex.cesarconnect.push.GCMIntentService";
	/** Константа для намерения(интента). */
	public static final String GCM_ERROR = "GCM_ERROR";
	/** Константа для намерения(интента). */
	public static final String GCM_ERROR_MESSAGE = "GCM_ERROR_MESSAGE";
	/** Константа для намерения(интента). */
	public static final String HISTORY_ITEM_ID = "HISTORY_ITEM_ID";
	/** Тег для логов. */
	private static final String TAG = "GCMIntentService";

	/**
	 * Конструктор.
	 */
	public GCMIntentService() {
		// The base class registers with GCM for the sender id passed here.
		super(Constants.GCM_SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.v(TAG, "msg: " + intent.getExtras().toString());

		Intent intentService = new Intent(this, TrinketStateService.class);
		intentService.putExtra("INTENT_TYPE", "INTENT_TYPE_PUSH");

		JsonParser mJsonParser = new JsonParserJacksonImpl();
		PushBody pb = mJsonParser
				.getPushBody(intent
						.getStringExtra("data"));

		// If the data cannot be turned into a PushBody, nothing follows: no service start and no
		// broadcast.
		if (pb != null) {
			String messageText = intent.getStringExtra("message");
			// When the "message" extra is present it replaces the text parsed from the data.
			// Otherwise the parsed text stays.
			if (messageText != null) {
				pb.setMessage(messageText);
			}
			intentService.putExtra(Constants.PUSH_BODY_EXTRA, pb);
			startService(intentService);

			// This is an ordered broadcast, so receivers run one at a time by priority and any of
			// them can abort it for those after. setPackage limits its receivers to this app.
			Intent i1 = new Intent(Constants.BROADCAST_CS);
			i1.setPackage(getPackageName());
			// Receivers of this broadcast must read the "pushBody" key, not PUSH_BODY_EXTRA, which
			// only the service intent uses.
			i1.putExtra("pushBody", pb);
			sendOrderedBroadcast(i1, null);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		// The action matches GCM_REGISTER_INTENT, so listeners tell an error from a registration
		// by the GCM_ERROR extra.
		Intent i = new Intent("ru.priridex.cesarconnect.push.GCMIntentService");
		i.putExtra("GCM_ERROR", true);
		i.putExtra("GCM_ERROR_MESSAGE", errorId);
		sendBroadcast(i);

		Log.e(TAG, "error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.e(TAG, "error: " + errorId);

		Intent i = new Intent("ru.priridex.cesarconnect.push.GCMIntentService");
		i.putExtra("GCM_ERROR", true);
		i.putExtra("GCM_ERROR_MESSAGE", errorId);
		sendBroadcast(i);

		// The base class result decides whether the GCM library retries.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.v(TAG, "regid: " + regId);

		// Success is signalled by the lack of a GCM_ERROR extra. The registration id is only
		// logged and is not put into the broadcast.
		Intent i = new Intent("ru.priridex.cesarconnect.push.GCMIntentService");
		sendBroadcast(i);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

		Log.v(TAG, "Unregistred!!!!!!!");
	}

}
