/*
 * Reacts to any broadcast it receives by starting TrinketStateService with the
 * UPDATE_HISTORY_LOCATION type, so stored history and trinket addresses are geocoded again in the
 * current language.
 */
package ru.priridex.cesarconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.service.TrinketStateService;

public class LocaleChangedReciever extends BroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentService = new Intent(context, TrinketStateService.class);
        intentService.putExtra(TrinketStateService.INTENT_TYPE, TrinketStateService.UPDATE_HISTORY_LOCATION);
        context.startService(intentService);
    }
}
