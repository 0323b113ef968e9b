/*
 * A command still pending on a vehicle, read by Jackson from cmdCode and cmdOptions and kept by
 * ORMLite in VehicleIncompleteCommands under its VehicleState. Its ordering puts door and
 * engine-start commands first.
 */
package ru.priridex.cesarconnect.model.response;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.priridex.cesarconnect.data.dataprovider.dao.Node;
import ru.priridex.cesarconnect.model.Identifiable;

@DatabaseTable(tableName = "VehicleIncompleteCommands")
public class VehicleIncompleteCommand implements Identifiable, Node<Object>, Comparable<VehicleIncompleteCommand> {
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private VehicleState vehicleState;
    @DatabaseField
    @JsonProperty("cmdCode")
    private String code;
    @DatabaseField
    @JsonProperty("cmdOptions")
    private String commandOptions;

    @Override
    public void setParent(Object parent) {
        if (parent instanceof VehicleState) {
            vehicleState = (VehicleState) parent;
        }
    }

    @Override
    public int compareTo(VehicleIncompleteCommand vehicleIncompleteCommand) {
        return getPriority(vehicleIncompleteCommand.getCode()) > getPriority(code) ? 1 : getPriority(vehicleIncompleteCommand.getCode()) < getPriority(code) ? -1 : 0;
    }

    /**
     * "DoorsOpenClose", "Doors" and "EngineStart" rank 2; every other code ranks 1.
     */
    private int getPriority(String cmdCode) {
        if (cmdCode.equals("DoorsOpenClose") || cmdCode.equals("Doors") || cmdCode.equals("EngineStart")) {
            return 2;
        }

        return 1;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public VehicleState getVehicleState() {
        return vehicleState;
    }

    public void setVehicleState(VehicleState vehicleState) {
        this.vehicleState = vehicleState;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCommandOptions() {
        return commandOptions;
    }

    public void setCommandOptions(String commandOptions) {
        this.commandOptions = commandOptions;
    }
}
