/*
 * Builds ExecuteCommandInfo requests for a vehicle, each pairing the vehicle id with a command
 * name from the constants here and a parameter string that is empty, a plain word, or a small JSON
 * object. getCmdNumberByName maps a command name back to a small integer code. All members are
 * static and share no mutable state.
 */
package ru.priridex.cesarconnect.view;

import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;

public class CommandFactory {

    //Команды
    public static final int OK_STATUS = 1;
    public static final int ERROR_STATUS = 2;
    public static final int WAIT_STATUS = 0;
    public static final String ALERT = "Alert";
    /* Позиция */
    public static final String POSITION = "Position";
    /* состояние сервиса
    {
    "State": true
    "Until": "",
    "TimeZone": 0,      //часовой пояс
    }
    */
    public static final String SERVICE_STATE = "ServiceState";
    /* перезвонить:
    {
    "IsAlarm": false // является ли звонок вызовом при аварии
    }
    */
    public static final String CALL_BACK = "CallBack";
    public static final String DOORS_OPEN = "DoorsOpen";
    public static final String DOORS_CLOSE = "DoorsClose";
    public static final String DOORS_OPEN_CLOSE = "DoorsOpenClose";
    public static final String DOORS = "Doors";
    public static final String DOORS_TYPE = "DoorsType";
    public static final String ENGINE_START = "EngineStart";
    public static final String ENGINE_STOP = "EngineStop";
    public static final String ENGINE_TYPE = "EngineType";
    /**
     * FIND_ME and FIND_ME_ON hold the same string, so a name equal to either one matches the
     * FIND_ME branch in getCmdNumberByName.
     */
    public static final String FIND_ME = "HornLights";
    public static final String FIND_ME_ON = "HornLights";
    public static final String FIND_ME_OFF = "HornLightsOff";
    public static final String FIND_ME_TYPE = "HornLightsType";
    public static final String EMPTY = "Empty";

    /**
     * Compares the name against seven constants in order and returns the first match's code, 1 to
     * 7; null or any other name, such as DoorsOpen or Position, yields 0. For example
     * "HornLightsOff" fails the first five tests and returns 6.
     */
    public static int getCmdNumberByName(String cmdName) {

        int num = 0;
        if (cmdName != null) {
            if (cmdName.equals(CommandFactory.DOORS)) {
                num = 1;
            } else if (cmdName.equals(CommandFactory.DOORS_OPEN_CLOSE)) {
                num = 2;
            } else if (cmdName.equals(CommandFactory.ENGINE_START)) {
                num = 3;
            } else if (cmdName.equals(CommandFactory.SERVICE_STATE)) {
                num = 4;
            } else if (cmdName.equals(CommandFactory.FIND_ME)) {
                num = 5;
            } else if (cmdName.equals(CommandFactory.FIND_ME_OFF)) {
                num = 6;
            } else if (cmdName.equals(CommandFactory.ENGINE_STOP)) {
                num = 7;
            }
        }
        return num;
    }

    public static ExecuteCommandInfo getPositionCommand(long vehicleID) {
        // Position needs no parameters, so the third argument is an empty string.
        return new ExecuteCommandInfo(vehicleID, CommandFactory.POSITION, "");
    }

    public static ExecuteCommandInfo toServiceState(long vehicleID, String until) {
        // until is spliced into the JSON text between quotes exactly as given, with State true and
        // TimeZone fixed at 0, so the caller must pass it already formatted.
        return new ExecuteCommandInfo(vehicleID, CommandFactory.SERVICE_STATE,
                "{\"State\":true, \"Until\": \"" + until + "\", \"TimeZone\":0 }");
    }

    public static ExecuteCommandInfo fromServiceState(long vehicleID) {
        // Switching the service off sends State false with an empty Until, in the same JSON shape
        // as toServiceState.
        return new ExecuteCommandInfo(vehicleID, CommandFactory.SERVICE_STATE,
                "{\"State\":false, \"Until\": \"\", \"TimeZone\":0 }");
    }

    public static ExecuteCommandInfo openDoors(long vehicleID) {
        // Opening and closing share DoorsOpenClose; only the parameter word open or close tells
        // them apart.
        return new ExecuteCommandInfo(vehicleID, CommandFactory.DOORS_OPEN_CLOSE, "open");
    }

    public static ExecuteCommandInfo closeDoors(long vehicleID) {
        return new ExecuteCommandInfo(vehicleID, CommandFactory.DOORS_OPEN_CLOSE, "close");
    }


    public static ExecuteCommandInfo doors(long vehicleID) {
        return new ExecuteCommandInfo(vehicleID, CommandFactory.DOORS, "");
    }


    public static ExecuteCommandInfo startEngine(long vehicleID, boolean start) {
        // Start and stop are separate command names with no parameter, mapping to codes 3 and 7 in
        // getCmdNumberByName.
        if (start)
            return new ExecuteCommandInfo(vehicleID, CommandFactory.ENGINE_START, "");
        else
            return new ExecuteCommandInfo(vehicleID, CommandFactory.ENGINE_STOP, "");
    }

    public static ExecuteCommandInfo findMe(long vehicleID, boolean onOff) {
        // onOff true sends HornLights, code 5, and false sends HornLightsOff, code 6.
        ExecuteCommandInfo eci = null;
        if (onOff) {
            eci = new ExecuteCommandInfo(vehicleID, CommandFactory.FIND_ME, "");
        } else {
            eci = new ExecuteCommandInfo(vehicleID, CommandFactory.FIND_ME_OFF, "");
        }
        return eci;
    }

    public static ExecuteCommandInfo callBack(long vehicleID) {
        // Both callback variants use CallBack and differ only in the IsAlarm flag of the JSON
        // parameter, which alarmCallBack sets to true.
        return new ExecuteCommandInfo(vehicleID, CommandFactory.CALL_BACK, "{\"IsAlarm\":false}");
    }

    public static ExecuteCommandInfo alarmCallBack(long vehicleID) {
        return new ExecuteCommandInfo(vehicleID, CommandFactory.CALL_BACK, "{\"IsAlarm\":true}");
    }

}
