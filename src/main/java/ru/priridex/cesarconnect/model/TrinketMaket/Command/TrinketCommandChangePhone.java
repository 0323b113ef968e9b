/*
 * Changes the user's phone number on the remote service and, once the service reports success,
 * saves it in preferences. It reports each stage to the status view by broadcast. sendStartIntent
 * first shows a loading status and checks the network. proccesCommand makes the remote call and
 * leaves the reply in op_result. proccesToLocalStorage acts only on that op_result, so it depends
 * on proccesCommand having run. All three status broadcasts use the same action, built from the
 * app package name plus ":view.SHOW_STATUS_VIEW", and differ in the text and TitleStatus they
 * carry.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.TitleManager;

public class TrinketCommandChangePhone extends  TrinketCommandBase  {
    /**
     * A null or empty number makes proccesCommand do nothing: there is no remote call, no error
     * broadcast, and op_result is not touched.
     */
    private String phoneNumber = null;

    public TrinketCommandChangePhone(String userPhone) {
        phoneNumber = userPhone;
    }

    @Override
    public void proccesCommand(Context context) {
        // устанавливаем значение телефона
        if (phoneNumber != null && phoneNumber.length() >0) {

            // This has to come before the next line, because the next line calls remoteService.
            setupRemoteService(context);
            op_result = remoteService.setPhoneNumber(phoneNumber);

            // A null reply is replaced by a failed OperationResult. That way
            // proccesToLocalStorage, which checks isState, skips saving, and the user still gets
            // an error message.
            if (op_result == null) {
                // ответ не получен - отправить в статус ошибку
                Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
                op_result = new OperationResult(false);

                // The network state chooses the message. With no connection the description is
                // connection_error_lowercase; with a connection the blame goes to the server and
                // it is server_error_lowercase.
                if (!isInternetConnectionOn) {
                    // нет коннекта - подредактируем сообщение
                    op_result.setDescription(context.getString(R.string.connection_error_lowercase));
                } else {
                    // ошибка сервера - подредактируем сообщение
                    op_result.setDescription(context.getString(R.string.server_error_lowercase));
                }
                // In the cmd_error template, "*c" becomes the change_phone string from
                // statusTextForIntent and "*e" the chosen description in lower case. For example,
                // with the network up, the failure reads as the server error for the phone change.
                sendIntentError(context,context.getString(R.string.cmd_error).replace("*c",statusTextForIntent(context)).replace("*e",op_result.getDescription(context, true).toLowerCase()));
            }

        }


    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesToLocalStorage(Context context) {
        // Saving and the success broadcast need both a reply and a true state. A reply with a
        // false state ends here silently, with no broadcast.
        if (op_result != null && op_result.isState()) {
            setupLocalService(context);

           preferService.saveUserNumber(phoneNumber);

            sendIntentOk(context,context.getString(R.string.cmd_ok).replace("*c",statusTextForIntent(context)));

        }
    }

    @Override
    public String statusTextForIntent(Context context)    {
        return  context.getString(R.string.change_phone);
    }

    /**
     * All three senders put IS_STATUS_FOR_COMMAND=false in the intent and mark the stage with a
     * TitleStatus name: Loading here, Failed in sendIntentError and Succesed in sendIntentOk.
     */
    public void sendIntentSetInProgress(Context context, String progressMsg) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent statusIntent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", progressMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND",false);
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());

        context.sendBroadcast(statusIntent);

    }
    public void sendIntentError(Context context, String errorMsg)     {
        String packageName = context.getApplicationContext().getPackageName();
        Intent statusIntent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", errorMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND",false);
        // Only the error broadcast carries HISTORY_ID, taken from the inherited historyId.
        statusIntent.putExtra("HISTORY_ID",historyId);
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());

        context.sendBroadcast(statusIntent);

    }
    public void sendIntentOk(Context context, String progressMsg)        {
        String packageName = context.getApplicationContext().getPackageName();
        Intent statusIntent = new Intent(packageName + ":view.SHOW_STATUS_VIEW");
        statusIntent.putExtra("STATUS_TEXT", progressMsg);
        statusIntent.putExtra("IS_STATUS_FOR_COMMAND",false);
        statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());

        context.sendBroadcast(statusIntent);

    }
    /**
     * Returns whether a network connection exists. When it returns false, both the loading status
     * and a failed status have already been broadcast, and op_result holds a failed result with
     * the connection error text.
     */
    @Override
    public boolean sendStartIntent(Context context){
        // строим строчку со статусом
        sendIntentSetInProgress(context,context.getString(R.string.cmd_sent).replace("*c",statusTextForIntent(context)));

        Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);
        if (!isInternetConnectionOn) {

            op_result = new OperationResult(false);
            op_result.setDescription(context.getString(R.string.connection_error_lowercase));
            sendIntentError(context, context.getString(R.string.cmd_error).replace("*c", statusTextForIntent(context)).replace("*e", op_result.getDescription().toLowerCase()));

        }
        return isInternetConnectionOn;
    }
    @Override
    public boolean sendResultIntent(Context context)     {
        // Always true. The success or failure message is sent by proccesCommand or
        // proccesToLocalStorage, not here.
        return true;

    }
}
