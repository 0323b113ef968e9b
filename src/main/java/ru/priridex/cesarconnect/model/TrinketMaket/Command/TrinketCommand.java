/*
 * Declares the steps of a trinket command: start broadcast, execution, local saving, history,
 * result broadcast, and the command's display name.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;

public interface TrinketCommand {

    boolean sendStartIntent(Context context);
    void proccesCommand(Context context);
    void proccesToLocalStorage (Context context);
    void proccesHistory(Context context);
    boolean sendResultIntent(Context context);

    String statusTextForIntent(Context context);

}
