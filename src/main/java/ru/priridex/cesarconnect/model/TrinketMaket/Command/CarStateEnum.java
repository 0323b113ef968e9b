/*
 * Lists the display states of a command control and converts them to and from int codes 0 to 7.
 * getInt and getStateFromInt are inverses for all eight constants, and getStateFromInt maps any
 * int outside 1 to 7 to DISABLED_STATE.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

public enum CarStateEnum {

    DISABLED_STATE,
    LOADING_STATE,
    ERROR_STATE,
    SUCCES_STATE,
    ENABLED_STATE,
    SUCCES_FROM_ENABLED_STATE,
    LOADING_FROM_ENABLED_STATE,
    ERROR_FROM_ENABLED_STATE;

    /**
     * The codes differ from ordinal order (ERROR_STATE has ordinal 2 but code 3), so ordinal()
     * cannot stand in for this.
     */
    public int getInt (){
        switch (this) {
            case LOADING_STATE: return 1;
            case SUCCES_STATE: return 2;
            case ERROR_STATE: return 3;
            case ENABLED_STATE: return 4;
            case LOADING_FROM_ENABLED_STATE: return 5;
            case SUCCES_FROM_ENABLED_STATE: return 6;
            case ERROR_FROM_ENABLED_STATE: return 7;
            default: return 0;
        }
    }

    public static CarStateEnum getStateFromInt(int state){
        switch (state){
            case 1: return LOADING_STATE;
            case 2: return SUCCES_STATE;
            case 3: return ERROR_STATE;
            case 4: return ENABLED_STATE;
            case 5: return LOADING_FROM_ENABLED_STATE;
            case 6: return SUCCES_FROM_ENABLED_STATE;
            case 7: return ERROR_FROM_ENABLED_STATE;
            default: return DISABLED_STATE;
        }
    }
}
