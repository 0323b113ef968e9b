/*
 * Checks connectivity through Utils.isNetworkConnection whenever a broadcast arrives, and either
 * starts UpdateService or announces that the network is gone.
 */
package ru.priridex.cesarconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.service.UpdateService;
import ru.priridex.cesarconnect.utils.Utils;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String NETWORK_STATE_DISABLED = "NetworkStateReceiver_DISABLED";
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean haveNetwork = Utils.isNetworkConnection(context);
        if (haveNetwork) {
             Intent updateService = new Intent(context, UpdateService.class);
             context.startService(updateService);
        } else {
             // With no connection, a broadcast with the NETWORK_STATE_DISABLED action and no
             // target package is sent, and components listening for that action handle the offline
             // state.
             Intent disableIntent = new Intent(NETWORK_STATE_DISABLED);
             context.sendBroadcast(disableIntent);
        }
    }
}
