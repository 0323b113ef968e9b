/*
 * Base for trinket commands. It holds the last OperationResult, a history id, and service handles
 * that are fetched from DataProvider on first need and then reused. It also supplies default start
 * and result broadcasts. Each broadcast goes to action "<package>:view.SHOW_STATUS_VIEW" with
 * STATUS_TEXT, IS_STATUS_FOR_COMMAND and STATUS_FOR_COMMAND extras. sendResultIntent reads
 * op_result, so it only reports what earlier steps stored there.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.TitleManager;

public abstract class TrinketCommandBase implements TrinketCommand {

    protected OperationResult op_result;
    protected long historyId;
    protected LocalService localService;
    protected RemoteService remoteService;
    protected PreferencesService preferService;

    /**
     * Five minutes is 300000 ms; the two long constants are 60000 ms each.
     */
    public static final int LOADING_STATE_TIMER_TIME = 5 * 60 * 1000;
    public static final long ERROR_STATE_TIMER_TIME = (60) * 1000;
    public static final long OK_STATE_TIMER_TIME = (60) * 1000;

    public TrinketCommandBase (){
        op_result = null;
        historyId = 0;
        localService = null;
        remoteService = null;
        preferService = null;
    }

    /**
     * Fills the local and preferences services together, each only while still null, so repeated
     * calls reuse the same instances.
     */
    protected void setupLocalService(Context context) {
        if (localService == null)localService = DataProvider.getInstance().getLocalService(context);
        if (preferService == null)preferService = DataProvider.getInstance().getPreferenceHelper(context);
    }

    protected void setupRemoteService(Context context) {
        if (remoteService == null)remoteService = DataProvider.getInstance().getRemoteService();
    }

    /**
     * Doubles are compared exactly, so any coordinate change triggers a geocoding request in the
     * app's language resource. The returned address is stored on newTS, not on the old values.
     */
    protected void updateAddress(Context context, double oldLat, double oldLon, String oldAddress, TrinketState newTS){
        // обновляем адрес, если координаты изменились или адреса ещё нет
        if ((newTS.getLatitude() != oldLat)
                || (newTS.getLongitude() != oldLon)
                || (oldAddress == null)
                || (oldAddress.length() == 0))
        {
            setupRemoteService(context);
            final String adress = remoteService.getPlaceAddress(newTS.getLatitude(), newTS.getLongitude(),
                    context.getString(R.string.language));
            newTS.setAddressFromGeocoding(adress);
        }
    }

    /**
     * Broadcasts only when offline: a loading status, plus a failed op_result with a connection
     * error description that a later result step can report. It returns true with or without a
     * network.
     */
    @Override
    public boolean sendStartIntent (Context context){
        Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
        if (!isInternetConnectionOn) { // no net connection
            final String pack = context.getApplicationContext().getPackageName();
            Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
            intent.putExtra("STATUS_TEXT", statusTextForIntent(context));
            intent.putExtra("IS_STATUS_FOR_COMMAND", true);
            intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            context.sendBroadcast(intent);
        }
        return true;
    }

    /**
     * Broadcasts only on failure; a successful op_result sends nothing from here. STATUS_TEXT is
     * first the command name and is then overwritten by the result description, or by the generic
     * server error text when op_result is null. It always returns true.
     */
    @Override
    public boolean sendResultIntent (Context context){
        boolean succ = false;
        final String pack = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", statusTextForIntent(context));
        intent.putExtra("IS_STATUS_FOR_COMMAND", false);
        if (op_result != null) succ = op_result.isState();
        if (!succ) {
            intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
            if (op_result != null)
                intent.putExtra("STATUS_TEXT", op_result.getDescription());
            else intent.putExtra("STATUS_TEXT", context.getString(R.string.server_error_lowercase));
            context.sendBroadcast(intent);
        }
        return true;
    }
}
