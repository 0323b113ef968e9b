/*
 * Turns each trinket action into a broadcast Intent sent within the app itself. Every method
 * builds an Intent with the same TrinketStateService action string, stores the command kind as the
 * TrinketCommandType name under TRINKET_CMD_TYPE, adds its own extras, then limits delivery to the
 * calling activity's package and broadcasts it. No state is kept between calls, so the methods can
 * be called in any order, and the receiver reads the extras back by key and type. A null activity
 * means nothing is sent and no error is raised.
 */
package ru.priridex.cesarconnect.view;

import android.app.Activity;
import android.content.Intent;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider.TrinketCommandType;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;

public enum CommandExecutor2 {
    INSTANCE;

    /**
     * TRINKET_ID goes as an int here and in callBack, while the history commands below send it as
     * a long, so a receiver must read it with the getter matching the command type.
     */
    public void pushOK(Activity activity, int trinketID, String pushOK_CMDCode) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_SIMPLE_PUSH_OK.toString());
        intent.putExtra("TRINKET_ID", trinketID);
        intent.putExtra("TRINKET_CMD_CODE", pushOK_CMDCode);
        // setPackage makes the broadcast reach only receivers in this app's package; when activity
        // is null the send is skipped silently rather than failing.
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * isEmergencyCall travels as the boolean TRINKET_CMD_IS_ALARM, so one command type covers both
     * ordinary and emergency callbacks.
     */
    public void callBack(Activity activity, int trinketID, boolean isEmergencyCall) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_SIMPLE_SEND_CALLBACK.toString());
        intent.putExtra("TRINKET_ID", trinketID);
        intent.putExtra("TRINKET_CMD_IS_ALARM", isEmergencyCall);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * The whole ChangePasswordInfo object rides in a single extra rather than as separate fields.
     */
    public void changePassword(Activity activity, ChangePasswordInfo cpi) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_DATA_CHANGEPASSWORD.toString());
        intent.putExtra("CHANGE_PASSWORD_INFO_EXTRA", cpi);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * The number is stored under the lowercase key user_number, unlike the TRINKET_ prefixed keys
     * used by the other commands.
     */
    public void changePhone(Activity activity, String number) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_DATA_CHANGEPHONE.toString());
        intent.putExtra("user_number", number);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }


    /**
     * The parameter goes under the same TRINKET_ID key as the other commands, here as a long
     * extra.
     */
    public void doors(Activity activity, long trinketHistoryID) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_HISTORY_DOORS.toString());
        intent.putExtra("TRINKET_ID", trinketHistoryID);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * The opening flag travels as TRINKET_OPENINGDOORS, so one command type serves both
     * directions.
     */
    public void openCloseDoors(Activity activity, long trinketHistoryID,
                               boolean opening) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_HISTORY_DOORSOPENCLOSE.toString());
        intent.putExtra("TRINKET_ID", trinketHistoryID);
        intent.putExtra("TRINKET_OPENINGDOORS", opening);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Only the id and the command type are sent; no extra says whether the engine should start or
     * stop.
     */
    public void startEngine(Activity activity, long trinketHistoryID) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_HISTORY_ENGINE.toString());
        intent.putExtra("TRINKET_ID", trinketHistoryID);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Like startEngine, this carries just the id and the TRINKET_CMD_HISTORY_FINDME type.
     */
    public void startFindMe(Activity activity, long trinketHistoryID) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_HISTORY_FINDME.toString());
        intent.putExtra("TRINKET_ID", trinketHistoryID);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Requests the position with the id as a long extra and no other payload.
     */
    public void getPosition(Activity activity, long trinketHistoryID) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_HISTORY_POSITION.toString());
        intent.putExtra("TRINKET_ID", trinketHistoryID);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * untilDate is passed on unchanged as a string extra, and the service flag goes as
     * TRINKET_ENABLING_SERVICE alongside a long TRINKET_ID.
     */
    public void setService(Activity activity, long trinketID, String untilDate, boolean service) {

        Intent intent = new Intent(
                "ru.priridex.cesarconnect.subaruconnect.service.TrinketStateService");
        intent.putExtra("TRINKET_CMD_TYPE",
                TrinketCommandType.TRINKET_CMD_HISTORY_SERVICE.toString());
        intent.putExtra("TRINKET_ID", trinketID);
        intent.putExtra("TRINKET_ENABLING_SERVICE", service);
        intent.putExtra("TRINKET_SERVICE_UNTIL", untilDate);
        if (intent != null && activity != null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }
}
