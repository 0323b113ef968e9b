/*
 * Implements JsonParser with one shared Jackson ObjectMapper and sends most responses through two
 * private helpers: getObject for single objects, and getObjectsList for arrays read into list
 * wrapper types. Failures are logged under TAG and come back as null objects or empty lists rather
 * than as exceptions. The boolean responses skip Jackson and are read with Boolean.parseBoolean,
 * while the phone number is read with org.json.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import ru.priridex.cesarconnect.data.dataprovider.parser.list.AutoStartList;
import ru.priridex.cesarconnect.data.dataprovider.parser.list.VehicleCommandsList;
import ru.priridex.cesarconnect.data.dataprovider.parser.list.VehicleList;
import ru.priridex.cesarconnect.data.dataprovider.parser.list.VehicleStateList;
import ru.priridex.cesarconnect.model.CmdOptionsFromPushBody;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.model.response.AutoStartEngineScheduleResponse;
import ru.priridex.cesarconnect.model.response.EditScheduleOperationResult;
import ru.priridex.cesarconnect.model.response.LoginStatus;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.model.response.VehicleCommand;
import ru.priridex.cesarconnect.model.response.VehicleState;

public class JsonParserJacksonImpl implements JsonParser {

    private static final String TAG = "JsonParserJacksonImpl";
    /**
     * Created once in the constructor and reused by every parse, so its settings apply to all
     * responses and push messages.
     */
    private ObjectMapper objectMapper;

    public JsonParserJacksonImpl() {
        objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so responses that carry fields the model classes
        // lack still map instead of failing.
        objectMapper.configure(
                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
    }

    public LoginStatus parseLoginResponse(String response) {
        return getObject(LoginStatus.class,
                response);
    }

    public OperationResult parseRemindPasswordResponse(String response) {
        return getObject(OperationResult.class,
                response);
    }

    public boolean parseLogOutResponse(String response) {
        boolean result = false;
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case; "1", null or a
            // JSON body such as {"ok":true} all give false.
            result = Boolean.parseBoolean(response);
        } catch (Exception ex) {
        }
        return result;
    }

    public OperationResult parseChangePasswordResponse(String response) {
        return getObject(OperationResult.class,
                response);
    }

    public OperationResult parseSetPhoneNumberResponse(String response) {
        return getObject(OperationResult.class,
                response);
    }

    public String parseGetPhoneNumberResponse(String response) {
        String result = null;
        try {
            JSONObject phoneObj = new JSONObject(response);
            // A body that is not a JSON object, or that has no "Phone" key, makes the constructor
            // or getString throw, so null is returned.
            result = phoneObj.getString("Phone");
        } catch (Exception ex) {
        }
        return result;
    }

    public List<Vehicle> parseGetVehiclesResponse(String response) {
        // The wrapper class fixes the element type Jackson builds, and the cast to List<Vehicle>
        // only relabels the returned list.
        return (List<Vehicle>) getObjectsList(VehicleList.class,
                response);
    }

    public Vehicle parseGetVehicleResponse(String response) {
        return getObject(Vehicle.class, response);
    }

    public VehicleState parseGetVehicleStateResponse(String response) {
        return getObject(VehicleState.class, response);
    }

    public List<VehicleState> parseGetVehiclesStateResponse(String response) {
        return (List<VehicleState>) getObjectsList(
                VehicleStateList.class, response);
    }

    public List<VehicleCommand> parseGetVehicleCommands(String response) {
        return (List<VehicleCommand>) getObjectsList(
                VehicleCommandsList.class, response);
    }

    public OperationResult parseExecuteCommandResponse(String response) {
        return getObject(OperationResult.class,
                response);
    }

    public boolean parseNotifyPushOkResponse(String response) {
        boolean result = false;
        try {
            result = Boolean.parseBoolean(response);
        } catch (Exception ex) {
        }
        return result;
    }

    public List<AutoStartEngineScheduleResponse> parseGetAutoStartScheduleResponse(
            String response) {
        Log.v("get autostart", "autostart : " + response);
        // Schedule entries come back through the AutoStartList wrapper, or as an empty list when
        // the body cannot be read.
        return (List<AutoStartEngineScheduleResponse>) getObjectsList(
                AutoStartList.class, response);
    }

    public EditScheduleOperationResult parseEditAutoStartScheduleResponse(
            String response) {
        return getObject(
                EditScheduleOperationResult.class, response);
    }

    @Override
    public boolean parseFeedBackResponse(String response) {
        boolean result = false;
        try {
            result = Boolean.parseBoolean(response);
        } catch (Exception ex) {
        }
        return result;
    }

    private List<?> getObjectsList(Class<?> clazz, String jsonString) {
        JsonFactory factory;
        org.codehaus.jackson.JsonParser jp;
        // Starts as an empty list, so any failure returns an empty list rather than null; this
        // includes a result that is not a List failing the cast below.
        List<?> result = new ArrayList<Object>();
        try {
            factory = new JsonFactory();
            // A fresh JsonFactory and parser are made on each call; only the ObjectMapper and its
            // settings are shared.
            jp = factory.createJsonParser(jsonString);
            result = (List<?>) objectMapper.readValue(jp, clazz);
        } catch (Exception ex) {
            Log.e(TAG,
                    "Unable to parse objects list for " + clazz.getSimpleName());
            // The exception message is logged on its own line, and only when there is one.
            if (ex != null && ex.getMessage() != null) {
                Log.e(TAG, ex.getMessage());
            }
        }
        return result;
    }

    private <T> T getObject(Class<T> clazz, String jsonString) {
        JsonFactory factory;
        org.codehaus.jackson.JsonParser jp;
        // Unlike the list helper, this returns null on any failure, so callers of the
        // single-object methods must check for null.
        T result = null;
        try {
            factory = new JsonFactory();
            jp = factory.createJsonParser(jsonString);
            result = objectMapper.readValue(jp, clazz);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to parse object for " + clazz.getSimpleName());
            if (ex != null && ex.getMessage() != null) {
                Log.e(TAG, ex.getMessage());
            }
        }
        return result;
    }

    @Override
    public PushBody getPushBody(String pushMessage) {
        // Push payloads use the same mapper, so unknown fields in them are ignored too.
        return getObject(PushBody.class, pushMessage);
    }

    @Override
    public CmdOptionsFromPushBody getCmdOptionsFromPushBody(String pushMessage) {
        return getObject(
                CmdOptionsFromPushBody.class, pushMessage);
    }
}
