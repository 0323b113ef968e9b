/*
 * Asks the remote service to place a call back, or an alarm call back, for one trinket and reports
 * each stage by broadcast. sendStartIntent reports sent or failed and returns whether a network is
 * available. proccesCommand runs the command chosen by isAlarm and reports success or failure with
 * HISTORY_ID and TRINKET_ID. The local storage and history steps do nothing, and sendResultIntent
 * sends nothing, so proccesCommand's broadcast is the final report.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;
import ru.priridex.cesarconnect.view.TitleManager;

public class TrinketCommandCallBack extends TrinketCommandBase {
    private long trinketId;
    private boolean isAlarm;
    public static final String TRINKET_CMD_IS_ALARM = "TRINKET_CMD_IS_ALARM";

    public TrinketCommandCallBack(long trinket_id, boolean flag){
        trinketId = trinket_id;
        isAlarm = flag;
    }

    @Override
    public void proccesCommand(Context context) {
        // This local variable hides the inherited remoteService field, which this method leaves
        // unset.
        RemoteService remoteService = DataProvider.getInstance().getRemoteService();
        if (isAlarm) {
            op_result = remoteService.executeCommand(context, CommandFactory.alarmCallBack(trinketId));
        }
        else {
            op_result = remoteService.executeCommand(context, CommandFactory.callBack(trinketId));
        }

        // A null reply counts as a connection failure, so the isState check below never sees null.
        if (op_result == null) {
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
        }
        if (!op_result.isState()) {
            final String pack = context.getApplicationContext().getPackageName();
            Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
            // String.replace swaps every *c in the template for this command's name and every *e
            // for the lowercased error description.
            intent.putExtra("STATUS_TEXT",context.getString(R.string.cmd_error)
                    .replace("*c", statusTextForIntent(context))
                    .replace("*e", op_result.getDescription(context, true).toLowerCase()));
            intent.putExtra("IS_STATUS_FOR_COMMAND", false);
            // historyId is not assigned in this class, so it carries the base constructor's 0
            // unless set elsewhere.
            intent.putExtra("HISTORY_ID", historyId);
            intent.putExtra("TRINKET_ID", trinketId);
            intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
            context.sendBroadcast(intent);
        } else {
            final String pack = context.getApplicationContext().getPackageName();
            Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
            intent.putExtra("STATUS_TEXT",context.getString(R.string.cmd_ok)
                    .replace("*c", statusTextForIntent(context)));
            intent.putExtra("IS_STATUS_FOR_COMMAND", false);
            intent.putExtra("HISTORY_ID", historyId);
            intent.putExtra("TRINKET_ID", trinketId);
            intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());

            context.sendBroadcast(intent);
        }
    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public String statusTextForIntent(Context context) {
        return context.getString(R.string.call_back_request);
    }

    @Override
    public boolean sendStartIntent(Context context) {
        Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
        if (!isInternetConnectionOn) { // no net connection
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            final String pack = context.getApplicationContext().getPackageName();
            Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
            intent.putExtra("STATUS_TEXT",context.getString(R.string.cmd_error)
                    .replace("*c",statusTextForIntent(context))
                    .replace("*e", op_result.getDescription(context, true).toLowerCase()));
            intent.putExtra("IS_STATUS_FOR_COMMAND", false);
            intent.putExtra("HISTORY_ID", historyId);
            intent.putExtra("TRINKET_ID", trinketId);
            intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());

            context.sendBroadcast(intent);
        } else {
            final String pack = context.getApplicationContext().getPackageName();
            Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
            intent.putExtra("STATUS_TEXT",context.getString(R.string.cmd_sent)
                    .replace("*c",statusTextForIntent(context)));
            intent.putExtra("IS_STATUS_FOR_COMMAND", false);
            intent.putExtra("HISTORY_ID", historyId);
            intent.putExtra("TRINKET_ID", trinketId);
            intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());

            context.sendBroadcast(intent);
        }
        // False means no network, and a failed op_result has already been stored.
        return isInternetConnectionOn;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        return false;
    }

    public long getTrinketId() {
        return trinketId;
    }

    public void setTrinketId(long trinketId) {
        this.trinketId = trinketId;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean alarm) {
        this.isAlarm = alarm;
    }
}
