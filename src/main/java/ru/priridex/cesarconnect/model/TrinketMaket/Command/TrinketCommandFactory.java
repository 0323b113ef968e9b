/*
 * Turns intents into command objects. commandFromIntent maps the TRINKET_CMD_TYPE extra to a
 * command built from the intent's other extras. commandForErrorIntent maps a TRINKET_CMD_CODE
 * string to a history command. commandFromPushIntent matches an incoming push against the locally
 * stored history items and picks a push command. Each method returns null when nothing matches.
 * The type checks in commandFromIntent and commandForErrorIntent are separate ifs rather than
 * else-if, so when two conditions hold the later assignment is what gets returned.
 * commandFromPushIntent instead returns as soon as it finds a valid match.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.service.TrinketStateService;

public class TrinketCommandFactory {


    /**
     * Returns null when TRINKET_CMD_TYPE is missing or matches no branch. The REMIND_PASSWORD
     * branch assigns nothing, so that type also yields null.
     */
    public static TrinketCommand commandFromIntent(Intent intent) {

        TrinketCommand command = null;

        String commandType = intent.getStringExtra("TRINKET_CMD_TYPE");
        if (commandType != null) {
            // исходя из типа команды сделать команду из пакета
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_PUSH_OK.toString()))
            {
                // TRINKET_ID defaults to 0 when absent here and in most branches below.
                // UPDATE_TRINKET is the exception and defaults to -1.
                command = new TrinketCommandPushOk(intent.getLongExtra("TRINKET_ID",0), intent.getStringExtra("TRINKET_CMD_CODE"));


            }
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_SEND_CALLBACK.toString()))
            {
                // команда обратного звонка
                command = new TrinketCommandCallBack(intent.getLongExtra("TRINKET_ID",0), intent.getBooleanExtra("TRINKET_CMD_IS_ALARM",false));
            }
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_REMIND_PASSWORD.toString()))
            {
            }


            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_LOGIN.toString())) {
                // The login command gets the parcelled Credential, a NEED_UPDATE_EXTRA flag
                // defaulting to false, and the UUID_EXTRA string, which may be null.
                Credential creds = intent.getParcelableExtra("CREDENTIAL_EXTRA");
                command = new TrinketCommandLogin(creds, intent.getBooleanExtra("NEED_UPDATE_EXTRA",false), intent.getStringExtra("UUID_EXTRA"));
            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPASSWORD.toString())) {
                ChangePasswordInfo passw_info = intent.getParcelableExtra("CHANGE_PASSWORD_INFO_EXTRA");
                command = new TrinketCommandChangePassword(passw_info);
            }
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CONTACTS.toString())) {
                command = new TrinketCommandGetContacts(intent.getBooleanExtra("NEED_UPDATE_EXTRA",false));
            }
            // The history and news commands are built from no extras at all.
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_HISTORY.toString())) {
                //  если трэбится всё то получим всю историю
               command = new TrinketCommandGetAllHistory();

            }
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_GETPHONE.toString())) {
                // если требуется телефон
                command = new TrinketCommandGetPhone(intent.getBooleanExtra("NEED_UPDATE_EXTRA",false));

            }
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_NEWS.toString())) {
                // новости
                command = new TrinketCommandGetNews();

            }
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPHONE.toString())) {
                // изм телефона пользователя
                String phoneNumber= intent.getStringExtra("user_number");

                command = new TrinketCommandChangePhone( phoneNumber);

            }

            // Both flags default to false when the extras are missing.
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString())) {
                // если нужно всё с вебсервиса
                command = new TrinketCommandGetAllObjects(intent.getBooleanExtra("NEED_UPDATE_EXTRA",false),intent.getBooleanExtra("TRINKETS_DOWNLOADING_FROM_LOGIN",false));

            }
            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_UPDATE_TRINKET.toString())) {
                // если нужно обновить состояние конкретного трэкера
                command = new TrinketCommandUpdateTrinketState(intent.getLongExtra("TRINKET_ID",-1));

            }



            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_DOORS.toString())) {
               command = new TrinketCommandHistoryDoors(intent.getLongExtra("TRINKET_ID",0));

            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_DOORSOPENCLOSE.toString())) {
                command = new TrinketCommandHistoryDoorsOpenClose(intent.getLongExtra("TRINKET_ID",0));
                // Only the exact values "DoorsOpen" and "DoorsClose" set a direction. Any other
                // value leaves the command as the constructor built it.
                if ( intent.getStringExtra("DoorsType").equals("DoorsOpen")){
                    ((TrinketCommandHistoryDoorsOpenClose)command).openDoors();
                }else if( intent.getStringExtra("DoorsType").equals("DoorsClose")){
                    ((TrinketCommandHistoryDoorsOpenClose)command).closeDoors();
                }

            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_ENGINE.toString())) {
                    command = new TrinketCommandHistoryEngine(intent.getLongExtra("TRINKET_ID",0));
                // Only "EngineStart" or "EngineStop" calls startEngine or stopEngine. Other values
                // leave the command unconfigured.
                if ( intent.getStringExtra("EngineType").equals("EngineStart")){
                    ((TrinketCommandHistoryEngine)command).startEngine();
                }else if( intent.getStringExtra("EngineType").equals("EngineStop")){
                    ((TrinketCommandHistoryEngine)command).stopEngine();
                }

            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_FINDME.toString())) {
                command = new TrinketCommandHistoryFindMe(intent.getLongExtra("TRINKET_ID",0));
                // "HornLights" turns find-me on and "HornLightsOff" turns it off. Any other value
                // calls neither.
                if ( intent.getStringExtra("HornLightsType").equals("HornLights")){
                    ((TrinketCommandHistoryFindMe)command).findMeOn();
                }else if( intent.getStringExtra("HornLightsType").equals("HornLightsOff")){
                    ((TrinketCommandHistoryFindMe)command).findMeOff();
                }

            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_POSITION.toString())) {
                command = new TrinketCommandHistoryPosition(intent.getLongExtra("TRINKET_ID",0));


            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_SERVICE.toString())) {
                // The service-until date and message are passed on as raw strings.
                command = new TrinketCommandHistoryService(intent.getLongExtra("TRINKET_ID",0),intent.getStringExtra("TRINKET_SERVICE_UNTIL"),intent.getStringExtra("TRINKET_SERVICE_UNTIL_MSG"));


            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_AUTOSTART_UPDATE.toString())) {
                // The ACTION extra is read as a Serializable and cast to
                // AutoStartRecord.EDIT_ACTION. Both records are cast from parcelable extras.
                command = new TrinketCommandUpdateAutoStartSchedule((AutoStartRecord)intent.getParcelableExtra("OLD_RECORD"), (AutoStartRecord)intent.getParcelableExtra("NEW_RECORD"), (AutoStartRecord.EDIT_ACTION)intent.getSerializableExtra("ACTION"));


            }

            if (commandType.equals(DataProvider.TrinketCommandType.TRINKET_CMD_DATA_FEEDBACK.toString())) {
                command = new TrinketCommandFeedBack(intent.getStringExtra("feedback"));


            }

        }
        return command;
    }

    /**
     * Maps a stored command code back to a history command. Both "HornLights" and "HornLightsOff"
     * give a FindMe command. "EngineStart" is the only engine code listed, and any unlisted code
     * returns null.
     */
    public static TrinketCommandHistory commandForErrorIntent(Intent intent) {
        TrinketCommandHistory command = null;

        String commandCode = intent.getStringExtra("TRINKET_CMD_CODE");
        if (commandCode != null) {
            if (commandCode.equals("Doors"))
            { command = new TrinketCommandHistoryDoors(intent.getLongExtra("TRINKET_ID",0));}
            if (commandCode.equals("DoorsOpenClose"))
            { command = new TrinketCommandHistoryDoorsOpenClose(intent.getLongExtra("TRINKET_ID",0));}
            if (commandCode.equals("EngineStart"))
            { command = new TrinketCommandHistoryEngine(intent.getLongExtra("TRINKET_ID",0));}
            if (commandCode.equals("HornLights") || commandCode.equals("HornLightsOff"))
            { command = new TrinketCommandHistoryFindMe(intent.getLongExtra("TRINKET_ID",0));}
            if (commandCode.equals("Position"))
            { command = new TrinketCommandHistoryPosition(intent.getLongExtra("TRINKET_ID",0));}
            if (commandCode.equals("ServiceState"))
            { command = new TrinketCommandHistoryService(intent.getLongExtra("TRINKET_ID",0),intent.getStringExtra("TRINKET_SERVICE_UNTIL"),intent.getStringExtra("TRINKET_SERVICE_UNTIL_MSG"));}
        }
        return command;
    }

    /**
     * Takes the PushBody from PUSH_BODY_EXTRA. It returns a push command only when the push
     * answers a history item that is not yet updated and passes isValide. If no item matches, it
     * may still return an auto-exit command.
     */
    public  static  TrinketCommand commandFromPushIntent(Intent intent, Context context){
        TrinketCommand command = null;

        //Извлекаем из интента объект PushBody
        PushBody pushBody = intent.getParcelableExtra("PUSH_BODY_EXTRA");

        if (pushBody != null){
            //Проверяем, что для данной команды еще небыло ответа
            LocalService localService = DataProvider.getInstance().getLocalService(context);
            // Every stored history item is scanned. An item matches when its cmdId equals the
            // push's commandID and isUpdated is false, so a push for an already answered command
            // is ignored.
            List<HistoryItem> mHistoryItems = localService.getHistoryItems();
            for (HistoryItem historyItem : mHistoryItems) {
                if (historyItem.getCmdId() == pushBody.getCommandID() && !historyItem.isUpdated()){
                    //Определяем команду
                    String commandCode = historyItem.getCommandCode();

                    //Для каждой команды прверяем isValide
                    if (commandCode.equals("EngineStart")){
                        // If isValide fails, no command is built and the loop goes on to the
                        // remaining history items.
                        if (pushBody.isValide(commandCode)) {
                            command = new TrinketCommandPushEngine(pushBody);
                            return command;
                        }
                    }
                    if (commandCode.equals("HornLights")){
                        if (pushBody.isValide(commandCode)){
                            TrinketCommandPushFindMe cMessage = new TrinketCommandPushFindMe(pushBody);
                            if (pushBody.getMessage() != null) {
                                String message = pushBody.getMessage();
                                // A message containing the upper-case marker ВЫКЛЮЧЕН turns
                                // find-me off. Any other message, or no message at all, turns it
                                // on.
                                if (message.contains("ВЫКЛЮЧЕН")) {
                                    cMessage.findMeOff();
                                } else {
                                    cMessage.findMeOn();
                                }
                            } else {
  
                                // без сообщения считаем включённым
                                cMessage.findMeOn();
                            }
                            command = cMessage;
                            return command;
                        }
                    }
                    if (commandCode.equals("Position")){
                        if (pushBody.isValide(commandCode)){
                            //запрашиваем с сервака данные по всем трекерам

                            Intent mIntent = new Intent(context,  TrinketStateService.class);
                            // Alongside the position command, this starts TrinketStateService with
                            // extras shaped like a TRINKET_CMD_DATA_TRINKETS request with
                            // NEED_UPDATE_EXTRA=true. This is the same set of extras
                            // commandFromIntent reads for that type.
                            mIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
                            mIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
                            mIntent.putExtra("NEED_UPDATE_EXTRA",true);
                            context.startService(mIntent);

                            command = new TrinketCommandPushPosition(pushBody);
                            return command;

                        }
                    }
                    if (commandCode.equals("Doors")){
                        if (pushBody.isValide(commandCode)){
                            command = new TrinketCommandPushDoors(pushBody);
                            return command;
                        }
                    }
                    if (commandCode.equals("DoorsOpenClose")){
                        if (pushBody.isValide(commandCode)){
                            command = new TrinketCommandPushDoorsopenClose(pushBody);
                            return command;
                        }
                    }
                    if (commandCode.equals("ServiceState")){
                        if (pushBody.isValide(commandCode)){
                            command = new TrinketCommandPushServiceState(pushBody);
                            return command;
                        }
                    }
                }
            }
            //Если PushBody хранит в себе сообщение об автовыходе
            if (pushBody.isAutoExit()){
                // This auto-exit check runs only when the loop has returned nothing. Validity is
                // checked with a null command code.
                if (pushBody.isValide(null)) {
                    command = new TrinketCommandPushServiceStateAutoExit(pushBody);
                }
            }
        }
        // Null when there is no PushBody, no valid matching history item, and no valid auto-exit
        // push.
        return command;
    }
}
