/*
 * Request body for running a vehicle command. Jackson maps the three annotated fields to ObjectId,
 * CmdCode and CmdOptions, and the vehicle id is kept as text.
 */
package ru.priridex.cesarconnect.model.request;

import org.codehaus.jackson.annotate.JsonProperty;

public class ExecuteCommandInfo {
    @JsonProperty("ObjectId")
    private String vehicleId;

    @JsonProperty("CmdCode")
    private String commandCode;

    @JsonProperty("CmdOptions")
    private String commandOptions;

    /**
     * Has no JsonProperty annotation, unlike the other three fields.
     */
    private String address;

    public ExecuteCommandInfo(){

    }

    /**
     * The numeric id becomes its decimal text, so 42 is stored as "42". setVehicleId(long) does
     * the same conversion.
     */
    public ExecuteCommandInfo(long vehicleId, String commandCode, String commandOptions) {
        this.vehicleId = "" + vehicleId;
        this.commandCode = commandCode;
        this.commandOptions = commandOptions;
    }

    public void setVehicleId(long id){
        this.vehicleId = "" + id;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public String getCommandOptions() {
        return commandOptions;
    }

    public void setCommandOptions(String commandOptions) {
        this.commandOptions = commandOptions;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
