/*
 * Refreshes the locally stored state of one trinket from the remote vehicle state and broadcasts
 * the merged result. proccesCommand fetches a VehicleState by trinket id and records success or
 * failure in op_result. proccesToLocalStorage then loads the previous TrinketState, merges the
 * remote fields into it and saves it, and sendResultIntent broadcasts that merged state. The steps
 * share vehicleState, state and op_result through fields, so they rely on being called in that
 * order on the same instance.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.model.response.VehicleState;

public class TrinketCommandUpdateTrinketState
        extends TrinketCommandBase
{
    private long trinketId;
    /**
     * Filled by proccesCommand and read by proccesToLocalStorage.
     */
    private VehicleState vehicleState;
    /**
     * Merged state loaded and saved by proccesToLocalStorage; it is the object sent in the result
     * broadcast.
     */
    private TrinketState state;

    public TrinketCommandUpdateTrinketState(long trinketID)
    {
        trinketId = trinketID;
    }

    @Override
    public void proccesCommand(Context c)
    {
        setupRemoteService(c);
        setupLocalService(c);
        vehicleState = remoteService.getVehicleState(trinketId);
        if (vehicleState == null)
            op_result = new OperationResult(false);

        // Success is set only when nothing has set op_result yet, so the false recorded for a
        // missing vehicle state is kept.
        if (op_result == null)
            op_result = new OperationResult(true);
    }

    @Override
    public void proccesHistory(Context c) {
        // ничего не делаем
    }

    @Override
    public void proccesToLocalStorage(Context c)
    {
        setupLocalService(c);
        try
        {
            state = localService.getTrinketState(trinketId); // получим предыдущее состояние объекта
            // Unchanged coordinates end the update with a null result, so nothing is saved and
            // sendResultIntent sends no broadcast, even if other remote fields such as doors or
            // ignition differ.
            if (state.getLatitude() == vehicleState.getLatitude()
                    && state.getLongitude() == vehicleState.getLongitude() ) {
                // не изменились координаты - мы можем прервать ход выполнения команды
                op_result = null;
            } else {

                state.setAttention(vehicleState.getAttention());

                // Each flag is compared before it is overwritten, because the comparison needs the
                // old value. On a change, a command whose activeState is 1 moves to 2 and gets the
                // current time; other values and missing commands are left alone. Both door
                // commands get this check.
                if (state.isDoorsOpened() != vehicleState.isDoorsOpened()) { // изменилось состояние дверей
                    TrinketStateCommand cmd = state.commandForName("Doors");
                    if (cmd != null)
                        if (cmd.getActiveState() == 1) {
                            cmd.setActiveState(2);
                            cmd.setUpdated(new Date());
                        }

                    cmd = state.commandForName("DoorsOpenClose");
                    if (cmd != null)
                        if (cmd.getActiveState() == 1) {
                            cmd.setActiveState(2);
                            cmd.setUpdated(new Date());
                        }
                }
                state.setDoorsOpened(vehicleState.isDoorsOpened());

                // Same rule as for the doors, applied to the EngineStart command.
                if (state.isIgnitionEnabled() != vehicleState.isIgnitionEnabled()) { // изменилось состояние двигателя

                    TrinketStateCommand cmd = state.commandForName("EngineStart");
                    if (cmd != null)
                        if (cmd.getActiveState() == 1) {
                            cmd.setActiveState(2);
                            cmd.setUpdated(new Date());
                        }
                }
                state.setIgnitionEnabled(vehicleState.isIgnitionEnabled());

                state.setLatitude(vehicleState.getLatitude() );
                state.setLongitude(vehicleState.getLongitude());
                state.setSecurityEnabled(vehicleState.isSecurityEnabled());

                // Same rule again, applied to the ServiceState command.
                if (state.isServiceStateEnabled() != vehicleState.isServiceState()) { // изменилось состояние "сервис- режим"
                    TrinketStateCommand cmd = state.commandForName("ServiceState");
                    if (cmd != null)
                        if (cmd.getActiveState() == 1) {
                            cmd.setActiveState(2);
                            cmd.setUpdated(new Date());
                        }
                }
                state.setServiceStateEnabled(vehicleState.isServiceState());
                state.setServiceStateFrom(vehicleState.getServiceStateFrom());
                state.setServiceStateUntil(vehicleState.getServiceStateUntil());

                state.setSpeed(vehicleState.getSpeed());
                state.setUpdated(vehicleState.getUpdated());
                state.setUpdatedCoordinate(vehicleState.getUpdateCoordinate());

                // The address is looked up remotely only after the new coordinates are stored,
                // using the language string from resources. The merged state is then written back
                // in one update as the last step.
                state.setAddressFromGeocoding(remoteService.getPlaceAddress(state.getLatitude(), state.getLongitude(), c.getString(R.string.language)));
                localService.updateTrinketState(state);
            }
        } catch (Exception e) {
            // Any exception clears the result so no broadcast follows. This includes one from a
            // null vehicleState, a missing previous state or the address lookup. Since the save is
            // the last step, a failure earlier in the block leaves storage unchanged.
            op_result = null;
            Log.e("TrinketCommandUpdateTrinketState", "TrinketCommandUpdateTrinketState error: " + e.toString());
        }
    }

    @Override
    public String statusTextForIntent(Context c)
    {
        return null;
    }

    @Override
    public boolean sendStartIntent(Context c)
    {
        return true;
    }

    @Override
    public boolean sendResultIntent(Context c)
    {
        // A broadcast goes out only when the result exists and reports success. Unchanged
        // coordinates, failures and a missing vehicle state all send nothing.
        if (op_result != null && op_result.isState()) {
            String appPackageName = c.getApplicationContext().getPackageName();
            // The action is the app package name, a colon and UPDATE_TRINKET_STATE. setPackage
            // limits delivery to this app's package.
            Intent dataIntent = new Intent(appPackageName + ":" + TrinketState.UPDATE_TRINKET_STATE);
            dataIntent.setPackage(appPackageName);
            dataIntent.putExtra(TrinketState.TRINKET_ID, trinketId);
            dataIntent.putExtra(TrinketState.TRINKET_STATE, state);
            c.sendBroadcast(dataIntent);
        }
        // Returns true whether or not a broadcast was sent.
        return true;
    }
}
