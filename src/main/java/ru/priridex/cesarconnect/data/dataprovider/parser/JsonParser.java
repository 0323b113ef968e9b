/*
 * Declares one method per server response or push message, and each turns the raw body text into a
 * model object, a list or a flag. JsonParserJacksonImpl is the implementation in this package; in
 * it, object parsers give null on failure and list parsers give an empty list.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import java.util.List;

import ru.priridex.cesarconnect.model.CmdOptionsFromPushBody;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.model.response.AutoStartEngineScheduleResponse;
import ru.priridex.cesarconnect.model.response.EditScheduleOperationResult;
import ru.priridex.cesarconnect.model.response.LoginStatus;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.model.response.VehicleCommand;
import ru.priridex.cesarconnect.model.response.VehicleState;

public interface JsonParser {

    LoginStatus parseLoginResponse(String response);

    OperationResult parseRemindPasswordResponse(String response);

    /**
     * In the Jackson implementation the three boolean methods read the body as a plain boolean
     * word, not as JSON, so only "true" in any letter case gives true.
     */
    boolean parseLogOutResponse(String response);

    OperationResult parseChangePasswordResponse(String response);

    OperationResult parseSetPhoneNumberResponse(String response);

    String parseGetPhoneNumberResponse(String response);

    List<Vehicle> parseGetVehiclesResponse(String response);

    Vehicle parseGetVehicleResponse(String response);

    VehicleState parseGetVehicleStateResponse(String response);

    List<VehicleState> parseGetVehiclesStateResponse(String response);

    List<VehicleCommand> parseGetVehicleCommands(String response);

    OperationResult parseExecuteCommandResponse(String response);

    boolean parseNotifyPushOkResponse(String response);

    /**
     * Push messages go through the same object mapping as server responses.
     */
    PushBody getPushBody(String pushMessage);

    CmdOptionsFromPushBody getCmdOptionsFromPushBody(String pushMessage);

    List<AutoStartEngineScheduleResponse> parseGetAutoStartScheduleResponse(String response);

    EditScheduleOperationResult parseEditAutoStartScheduleResponse(String response);

    boolean parseFeedBackResponse(String response);
}
