package ru.priridex.cesarconnect.service;

import android.app.IntentService;
import android.content.Intent;

import ru.priridex.cesarconnect.view.Updater;

/**
 * Started by NetworkStateReceiver when the network is back. It asks the main screen to reload,
 * through the Updater broadcast.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Updater.update(getApplicationContext());
    }
}
