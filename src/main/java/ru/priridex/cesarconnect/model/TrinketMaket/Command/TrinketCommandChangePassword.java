/*
 * Changes the account password through the remote service and, after success, saves the new
 * password into the stored credential. sendStartIntent broadcasts a loading status and, when
 * offline, a failure as well. proccesCommand stores the server reply in op_result and broadcasts
 * an error only when the reply is null. proccesToLocalStorage acts only on a successful op_result,
 * so it has to run after proccesCommand.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.TitleManager;

public class TrinketCommandChangePassword extends TrinketCommandBase {

    private ChangePasswordInfo passwordInfo;

    public TrinketCommandChangePassword (ChangePasswordInfo cpi) {
      passwordInfo = cpi;
    }

    @Override
    public void proccesCommand(Context context) {
        // With null passwordInfo nothing is sent, and op_result keeps whatever it held before.
        if (passwordInfo != null){
            setupRemoteService(context);
            op_result = remoteService.changePassword(passwordInfo);
            if (op_result == null) {
                // Нет ответа от сервера — сообщаем об ошибке
                Boolean internet = Utils.isNetworkConnection(context);
                op_result = new OperationResult(false);
                if (!internet) {
                    op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                } else {
                    op_result.setDescription(context.getString(R.string.server_error_lowercase));
                }
                sendIntentError(context, context.getString(R.string.cmd_error)
                        .replace("*c", statusTextForIntent(context))
                        .replace("*e", op_result.getDescription(context, true).toLowerCase()));
            }
        }
    }

    @Override
    public void proccesToLocalStorage(Context context) {
        // запишем новый пароль в файл параметров
        if ((op_result != null)
                && (op_result.isState())) {
            // A successful op_result can only come from changePassword, which runs only with
            // non-null passwordInfo, so getNewPassword here has an object to read. The credential
            // is loaded and re-saved, so its other fields are kept.
            setupLocalService(context);
            Credential cr = preferService.getCredential();
            cr.setPassword(passwordInfo.getNewPassword());
            preferService.saveCredential(cr);
            sendIntentOk(context,context.getString(R.string.cmd_ok)
                    .replace("*c", statusTextForIntent(context)));
        }
    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public String statusTextForIntent(Context context) {
        return context.getString(R.string.change_password);
    }

    /**
     * Three broadcast helpers share the status action and differ in status: loading, failed (which
     * also carries HISTORY_ID), and succeeded.
     */
    public void sendIntentSetInProgress(Context context, String status_text ) {
        final String pack = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", status_text);
        intent.putExtra("IS_STATUS_FOR_COMMAND", false);
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());
        context.sendBroadcast(intent);
    }
    public void sendIntentError(Context context,String status_text) {
        final String pack = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", status_text);
        intent.putExtra("IS_STATUS_FOR_COMMAND", false);
        intent.putExtra("HISTORY_ID", historyId);
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());
        context.sendBroadcast(intent);
    }
    public void sendIntentOk (Context context, String status_text) {
        final String pack = context.getApplicationContext().getPackageName();
        Intent intent = new Intent(pack + ":view.SHOW_STATUS_VIEW");
        intent.putExtra("STATUS_TEXT", status_text);
        intent.putExtra("IS_STATUS_FOR_COMMAND", false);
        intent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
        context.sendBroadcast(intent);
    }
    @Override
    public boolean sendStartIntent(Context context) {
        // The loading broadcast always goes first, so when offline, receivers get it before the
        // failure broadcast.
        sendIntentSetInProgress(context,context.getString(R.string.cmd_sent)
                .replace("*c",statusTextForIntent(context)));
        Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
        if (!isInternetConnectionOn) { // no net connection
            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context,context.getString(R.string.cmd_error)
                    .replace("*c",statusTextForIntent(context))
                    .replace("*e", op_result.getDescription(context, true).toLowerCase()));
        }
        return isInternetConnectionOn;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        return true;
    }
}
