/*
 * One command button of a vehicle, filled by Jackson from BtnNo, CmdCode and ActivState. ORMLite
 * stores it in the VehicleCommands table, linked to its parent Vehicle.
 */
package ru.priridex.cesarconnect.model.response;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.priridex.cesarconnect.data.dataprovider.dao.Node;
import ru.priridex.cesarconnect.model.Identifiable;

@DatabaseTable(tableName = "VehicleCommands")
public class VehicleCommand implements Identifiable, Node<Object> {
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Foreign key to the owning Vehicle. foreignAutoRefresh makes ORMLite load that vehicle's
     * fields whenever this command is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Vehicle vehicle;

    @DatabaseField
    @JsonProperty("BtnNo")
    private int buttonNumber;

    @DatabaseField
    @JsonProperty("CmdCode")
    private String commandCode;

    @DatabaseField
    private boolean activeState;

    /**
     * Jackson routes ActivState through this overload. Only the exact text "Activ" gives true, so
     * "activ" or any other value gives false. The value must be non-null.
     */
    @JsonProperty("ActivState")
    public void setActiveState(String state){
        this.activeState = state.equals("Activ");
    }

    @Override
    public void setParent(Object vehicle1) {
        if (vehicle1 instanceof  Vehicle)
            this.vehicle = (Vehicle) vehicle1;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getButtonNumber() {
        return buttonNumber;
    }

    public void setButtonNumber(int buttonNumber) {
        this.buttonNumber = buttonNumber;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public boolean isActiveState() {
        return activeState;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }
}
