// Stand-in for the GCM client library (com.google.android.gcm, GCMRegistrar), which no registry serves.
// A plain stand-in for the push service: written from the app's callers
// (controller/LoginScreenController.java, model/TrinketMaket/Command/TrinketCommandGetAllObjects.java).
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registration with the (stand-in) push service. register() makes a registration id, keeps it in the
 * app's SharedPreferences and hands it to the app's GCMIntentService as the push service would
 * (action REGISTRATION, extra registration_id).
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device of the stand-in can take pushes. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in does not inspect the manifest. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, "" before registration; never null. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/**
	 * Makes a registration id, stores it and starts the app's service
	 * &lt;package&gt;.GCMIntentService with action REGISTRATION and extra registration_id.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "stub-" + UUID.randomUUID().toString().replace("-", "");
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

		String packageName = context.getPackageName();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setComponent(new ComponentName(packageName, packageName + ".GCMIntentService"));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
