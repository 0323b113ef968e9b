/*
 * Carries out each remote call on the caller's thread, and most methods follow one path: take an
 * endpoint URL from ApiUrlGenerator or a Google Maps constant, build either a JSON body with the
 * Jackson-based generator or a list of query pairs, make one blocking HttpManager request, and
 * hand the raw response string to a parser. The four parser and generator fields are built once in
 * the constructor and shared by every call. executeCommand is the only method with a follow-up:
 * after a command result is parsed, it starts ReservePushRunnable on a new thread. That thread
 * polls the reserve-push endpoint and passes the push body on to TrinketStateService and to an
 * ordered broadcast. changePassword and setPhoneNumber turn HttpManager's error strings into
 * failed OperationResults instead of parsing them.
 */
package ru.priridex.cesarconnect.data.dataprovider.service;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ru.priridex.cesarconnect.Constants;
import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.generator.ApiUrlGenerator;
import ru.priridex.cesarconnect.data.dataprovider.generator.JsonGenerator;
import ru.priridex.cesarconnect.data.dataprovider.generator.JsonGeneratorJacksonImpl;
import ru.priridex.cesarconnect.data.dataprovider.parser.AddressParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.DirectionParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParserJacksonImpl;
import ru.priridex.cesarconnect.data.dataprovider.parser.rss.NewsRssParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.rss.NewsRssSaxParserImpl;
import ru.priridex.cesarconnect.data.dataprovider.parser.rss.OfficesRssParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.rss.OfficesRssSaxParserImpl;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.FeedBack;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.model.RssNewsItem;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;
import ru.priridex.cesarconnect.model.request.UserInfo;
import ru.priridex.cesarconnect.model.response.AutoStartEngineScheduleResponse;
import ru.priridex.cesarconnect.model.response.EditScheduleOperationResult;
import ru.priridex.cesarconnect.model.response.LoginStatus;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.model.response.VehicleCommand;
import ru.priridex.cesarconnect.model.response.VehicleState;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.utils.http.HttpManager;
import ru.priridex.cesarconnect.utils.http.HttpResponseWithError;
import ru.priridex.cesarconnect.view.custom.map.Polyline;

/**
 * Provide methods to get and set data using remote HTTP-calls
 * Warning: this methods are synchronize
 */
public class RemoteServiceImpl implements RemoteService {
    /**
     * Turns request objects into JSON bodies for the POST endpoints; assigned only in the
     * constructor.
     */
    private JsonGenerator jsonGenerator;
    /**
     * Turns response strings into model objects for every ApiUrlGenerator endpoint; the Google
     * Maps calls use the static DirectionParser and AddressParser instead.
     */
    private JsonParser jsonParser;
    private NewsRssParser rssParser;
    private OfficesRssParser officesParser;

    /**
     * Picks the concrete Jackson and SAX implementations; no other code in the class reassigns
     * these fields.
     */
    public RemoteServiceImpl() {
        jsonGenerator = new JsonGeneratorJacksonImpl();
        jsonParser = new JsonParserJacksonImpl();
        rssParser = new NewsRssSaxParserImpl();
        officesParser = new OfficesRssSaxParserImpl();
    }

    /**
     * Method that allows to send business feedBack for application
     * @param feedBack
     * @return done / not done
     */
    public boolean sendFeedBack(FeedBack feedBack) {
        // Feedback is posted as a JSON body, and the returned boolean is whatever the parser makes
        // of the raw response; no error strings are checked here.
        String url = ApiUrlGenerator.getFeedBackUrl();

        String json = jsonGenerator.generateFeedBackRequest(feedBack);

        String jsonResponse = HttpManager.postRequestWithJsonString(url, json);

        return jsonParser.parseFeedBackResponse(jsonResponse);
    }

    /**
     * Method that call another one service method which
     * make sure server receive push message sent by server
     * @param objectId The ID of the vehicle
     * @param cmdCode Code of the command
     */
    public void reservePush(Context context, String objectId, String cmdCode, long cmdId) {
        // A separate thread lets executeCommand return at once while the runnable sleeps for
        // minutes between polls. The catch only covers a failure of start() itself, not errors
        // thrown later inside run().
        Runnable runnable = new ReservePushRunnable(context, objectId, cmdCode, cmdId);
        Thread thread = new Thread(runnable);
        try {
            thread.start();
        } catch(Exception e) {

        }
    }

    /**
     * Same POST-then-parse path as sendFeedBack; unlike changePassword, any error string from
     * HttpManager reaches the parser unchanged.
     */
    public LoginStatus login(Credential credential) {
        String url = ApiUrlGenerator.getLoginUrl();

        String json =  jsonGenerator.generateLoginRequest(credential);

        String jsonResponse = HttpManager.postRequestWithJsonString(url, json);

        return jsonParser.parseLoginResponse(jsonResponse);
    }

    public OperationResult remindPassword(UserInfo userInfo) {
        String url = ApiUrlGenerator.getRemindPasswordUrl();

        String json =  jsonGenerator.generateRemindPasswordRequest(userInfo);

        String jsonResponse = HttpManager.postRequestWithJsonString(url, json);

        return jsonParser.parseRemindPasswordResponse(jsonResponse);
    }

    /**
     * Posts with no body, because logging out needs no request data.
     */
    public boolean logOut() {
        String url = ApiUrlGenerator.getLogOutUrl();

        String jsonResponse = HttpManager.simplePostRequestString(url);

        return jsonParser.parseLogOutResponse(jsonResponse);
    }

    public OperationResult changePassword(ChangePasswordInfo cpi) {
        String url = ApiUrlGenerator.getChangePasswordUrl();

        String json =  jsonGenerator.generateChangePasswordRequest(cpi);

        // The WithHttpError variant can return the sentinel strings cantConnectToHost or
        // problemWithNetwork instead of a body, so these must be caught before parsing.
        String jsonResponse = HttpManager.postRequestWithJsonStringWithHttpError(url, json);

        OperationResult temp;

        // The null test comes first so that equals is never called on null; a null response is
        // reported the same way as a failed connection.
        if (jsonResponse == null || jsonResponse.equals(HttpResponseWithError.cantConnectToHost)) {
            temp = new OperationResult();
            temp.setState(false);
            temp.setDescription(HttpResponseWithError.cantConnectToHost);
        } else {
            if (jsonResponse.equals(HttpResponseWithError.problemWithNetwork)) {
                temp = new OperationResult();
                temp.setState(false);
                temp.setDescription(HttpResponseWithError.problemWithNetwork);
            } else {
                // Only a response that matches neither sentinel is treated as JSON.
                temp = jsonParser.parseChangePasswordResponse(jsonResponse);
            }
        }
        return temp;
    }

    public OperationResult setPhoneNumber(String phoneNumber) {
        String url = ApiUrlGenerator.getSetPhoneNumberUrl();

        String json =  jsonGenerator.generateSetPhoneNumberRequest(phoneNumber);

        // Uses the same sentinel handling as changePassword: null or cantConnectToHost and
        // problemWithNetwork each become a failed result whose description is that sentinel.
        String jsonResponse = HttpManager.postRequestWithJsonStringWithHttpError(url, json);

        OperationResult temp;

        if (jsonResponse == null || jsonResponse.equals(HttpResponseWithError.cantConnectToHost)) {
            temp = new OperationResult();
            temp.setState(false);
            temp.setDescription(HttpResponseWithError.cantConnectToHost);
        } else {
            if (jsonResponse.equals(HttpResponseWithError.problemWithNetwork)) {
                temp = new OperationResult();
                temp.setState(false);
                temp.setDescription(HttpResponseWithError.problemWithNetwork);
            } else {
                temp = jsonParser.parseSetPhoneNumberResponse(jsonResponse);
            }
        }
        return temp;
    }

    public String getPhoneNumber() {
        String url = ApiUrlGenerator.getPhoneNumberUrl();

        // A plain GET with no parameters; the parser alone decides what a null or empty response
        // yields.
        String jsonResponse = HttpManager.simpleGetRequestString(url);

        return jsonParser.parseGetPhoneNumberResponse(jsonResponse);
    }

    public List<Vehicle> getVehicles(Context context) {
        String url = ApiUrlGenerator.getVehiclesUrl();

        // The context argument plays no part in the request; the vehicle list comes only from this
        // GET.
        String jsonResponse = HttpManager.simpleGetRequestString(url);

        return jsonParser.parseGetVehiclesResponse(jsonResponse);
    }

    public VehicleState getVehicleState(long id) {
        String url = ApiUrlGenerator.getVehicleStateUrl();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The long id becomes a decimal string by concatenation, so id 42 is sent as objectId=42.
        params.add(new BasicNameValuePair("objectId", id + ""));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return jsonParser.parseGetVehicleStateResponse(jsonResponse);
    }

    public List<VehicleState> getVehiclesState() {
        String url = ApiUrlGenerator.getVehiclesStateUrl();

        String jsonResponse = HttpManager.simpleGetRequestString(url);

        return jsonParser.parseGetVehiclesStateResponse(jsonResponse);
    }

    public List<VehicleCommand> getVehicleCommands(int id) {
        String url = ApiUrlGenerator.getVehicleCommands();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Uses the same objectId query key as getVehicleState, here built from an int id.
        params.add(new BasicNameValuePair("objectId", id + ""));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return jsonParser.parseGetVehicleCommands(jsonResponse);
    }

    public OperationResult executeCommand(Context context, ExecuteCommandInfo commandInfo) {
        String url = ApiUrlGenerator.getExecuteCommandUrl();

        String json = jsonGenerator.generateExecuteCommandRequest(commandInfo);

        String jsonResponse = HttpManager.postRequestWithJsonString(url, json);

        OperationResult result = jsonParser.parseExecuteCommandResponse(jsonResponse);

        // Push polling starts only when both the request and the parsed result exist. The vehicle
        // id is passed as the runnable's objectId, and result.getCmdId() ties the poll to this
        // command.
        if (commandInfo != null && result != null) {
            reservePush(context, commandInfo.getVehicleId(), commandInfo.getCommandCode(), result.getCmdId());
        }

        return result;
    }

    public boolean notifyPushOk(long objectId, String cmdCode) {
        String url = ApiUrlGenerator.getNotifyPushOkUrl();

        // The object id and command code go into a JSON body, which confirms to the server that
        // the push for that command arrived.
        String json =  jsonGenerator.generateNotifyPushOkRequest(objectId, cmdCode);

        String jsonResponse = HttpManager.postRequestWithJsonString(url, json);

        return jsonParser.parseNotifyPushOkResponse(jsonResponse);
    }

    /**
     * Implementation for parsing of RSS news
     */
    public List<RssNewsItem> getNews() {
        List<RssNewsItem> result = null;
        try {
            // Any exception from the SAX parser, such as a network or XML error, gives an empty
            // list rather than being passed on to the caller.
            result = rssParser.parseNews(Constants.RSS_URL);
        } catch (Exception e) {
            result = new ArrayList<RssNewsItem>();
        }
        return result;
    }


    /**
     * Implementation for parsing of RSS offices
     */
    public List<OfficeItem> getOffices() {
        List<OfficeItem> result = null;
        try {
            // Same rule as getNews: a failed fetch or parse gives an empty list.
            result = officesParser.parseOffices(Constants.RSS_OFFICES_URL);
        } catch (Exception e) {
            result = new ArrayList<OfficeItem>();
        }
        return result;
    }

    /**
     * Implementation compatible with google maps
     */
    public List<Polyline> getRoutePoints(double fromLat, double fromLon, double toLat, double toLon) {
        String url = Constants.GOOGLE_DIRECTION_URL;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Coordinates are joined as "lat,lon" through Double.toString, so 55.75 and 37.61 give
        // "55.75,37.61"; values with magnitude under 0.001 come out in E notation, for example
        // 1.0E-4.
        params.add(new BasicNameValuePair("origin", fromLat + "," + fromLon));
        params.add(new BasicNameValuePair("destination", toLat + "," + toLon));
        params.add(new BasicNameValuePair("sensor", "false"));

        // The same query list is sent as GET parameters to the Google directions URL, and
        // DirectionParser turns the JSON into polylines.
        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return DirectionParser.parsePointsFromResponse(jsonResponse);
    }

    /**
     * Implementation compatible with google maps
     */
    public String getPlaceAddress(double latitude, double longitude, String language) {
        String url = Constants.GEOCODE_URL;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Uses the same "lat,lon" string format as getRoutePoints; the language code is passed
        // through as given.
        params.add(new BasicNameValuePair("latlng", latitude + "," + longitude));
        params.add(new BasicNameValuePair("sensor", "true"));
        params.add(new BasicNameValuePair("language", language));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return AddressParser.parseAddress(jsonResponse);
    }

    public List<AutoStartEngineScheduleResponse> getAutoStartSchedule(String trinketId) {
        String url = ApiUrlGenerator.getAutoStartScheduleUrl();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The trinket id is sent under the server's unitId key, which all the schedule calls
        // share.
        params.add(new BasicNameValuePair("unitId", trinketId));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return jsonParser.parseGetAutoStartScheduleResponse(jsonResponse);
    }

    public EditScheduleOperationResult removeAutoStartSchedule(String trinketId, AutoStartRecord record) {
        String url = ApiUrlGenerator.getRemoveAutoStartScheduleUrl();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("unitId", trinketId));
        // A schedule entry is identified only by its time string, so record must be non-null. The
        // removal is sent as a GET with query parameters.
        params.add(new BasicNameValuePair("time", record.getTime()));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return jsonParser.parseEditAutoStartScheduleResponse(jsonResponse);
    }

    public EditScheduleOperationResult editAutoStartSchedule(String trinketId, AutoStartRecord oldRecord, AutoStartRecord newRecord) {
        String url = ApiUrlGenerator.getUpdateAutoStartSchedule();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("unitId", trinketId));
        // oldTime finds the existing entry; the time, days and active pairs that follow describe
        // what it becomes.
        params.add(new BasicNameValuePair("oldTime", oldRecord.getTime()));

        params.add(new BasicNameValuePair("time", newRecord.getTime()));
        // getNumberOfDays must return a non-null array with no null elements, because each element
        // is compared with "0".
        String[] array = newRecord.getNumberOfDays();
        for (String day: array) {
            // A "0" entry marks a day that is not chosen and is left out. Every other entry adds
            // another pair under the repeated "days" key, so {"1","0","3"} sends days=1&days=3.
            if (!day.equals("0"))
                params.add(new BasicNameValuePair("days", day));
        }
        // The boolean is sent as the literal text "true" or "false".
        params.add(new BasicNameValuePair("active", newRecord.isEnabled() ? "true" : "false"));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return jsonParser.parseEditAutoStartScheduleResponse(jsonResponse);
    }

    public EditScheduleOperationResult addAutoStartSchedule(String trinketId, AutoStartRecord newRecord) {
        String url = ApiUrlGenerator.getAddAutoStartScheduleUrl();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("unitId", trinketId));

        params.add(new BasicNameValuePair("time", newRecord.getTime()));
        // Builds the days in the same way as editAutoStartSchedule, but there is no oldTime, so
        // the server adds an entry rather than replacing one.
        String[] array = newRecord.getNumberOfDays();
        for (String day: array) {
            if (!day.equals("0"))
                params.add(new BasicNameValuePair("days", day));
        }
        params.add(new BasicNameValuePair("active", newRecord.isEnabled() ? "true" : "false"));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return jsonParser.parseEditAutoStartScheduleResponse(jsonResponse);
    }

    public EditScheduleOperationResult updateAutoStartActiveState(String trinketId, AutoStartRecord oldRecord, boolean state) {
        String url = ApiUrlGenerator.getChangeAutoStartScheduleActiveState();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("unitId", trinketId));
        // Only the old record's time and the new flag are sent; the entry's days and time stay as
        // the server has them.
        params.add(new BasicNameValuePair("time", oldRecord.getTime()));
        params.add(new BasicNameValuePair("active", state ? "true" : "false"));

        String jsonResponse = HttpManager.simpleGetRequestString(url, params);

        return jsonParser.parseEditAutoStartScheduleResponse(jsonResponse);
    }

    /**
     * An inner class, so each instance also holds a reference to the RemoteServiceImpl that
     * created it. isResponse and response are written through setResponse and read when polling
     * ends.
     */
    public class ReservePushRunnable implements Runnable {
        private volatile boolean isResponse = false;
        private volatile String response;
        private volatile long totalTime = 0;
        private Context context;
        private String objectId;
        private String cmdCode;
        private long cmdId;

        public ReservePushRunnable(Context context, String objectId, String cmdCode, long cmdId) {
            this.context = context;
            this.objectId = objectId;
            this.cmdCode = cmdCode;
            this.cmdId = cmdId;
        }

        public void run() {
            // The poll interval in milliseconds.
            long minute = 60000;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("objectId", objectId));
            params.add(new BasicNameValuePair("cmdCode", cmdCode));
            params.add(new BasicNameValuePair("cmdId", Long.toString(cmdId)));

            // Poll once a minute for up to five minutes until the push arrives
            while (!isResponse && totalTime <= minute * 5) {
                try {
                    Thread.sleep(minute);
                    // totalTime is advanced only after a full sleep. An interrupt skips both this
                    // line and the poll, so interrupting the thread does not end the loop.
                    totalTime += minute;

                    // A response is kept only if setResponse accepts it; rejected answers leave
                    // isResponse false, and polling goes on.
                    setResponse(HttpManager.simpleGetRequestString(ApiUrlGenerator.getReservePushUrl(), params));
                } catch (InterruptedException e) {
                }
            }

            Intent intent = new Intent(context.getApplicationContext(), TrinketStateService.class);
            intent.putExtra("INTENT_TYPE", "INTENT_TYPE_PUSH");
            JsonParser parser = new JsonParserJacksonImpl();
            // The response that stopped polling is the one parsed. When the window ran out without
            // a push, the endpoint is queried once more and that answer is dispatched.
            PushBody pushBody = parser.getPushBody(isResponse ? response : HttpManager.simpleGetRequestString(ApiUrlGenerator.getReservePushUrl(), params));
            // If the response cannot be turned into a push body, nothing is dispatched.
            if (pushBody != null) {
                // The command code sent with the command replaces whatever code the push body
                // carried.
                pushBody.setCmdCode(cmdCode);

                // A "No push for such" answer can only arrive through the final fallback request,
                // because setResponse rejects it while polling. It is replaced with the app's
                // localized server_error text.
                if (pushBody.getMessage() != null && pushBody.getMessage().contains("No push for such")) {
                    pushBody.setMessage(context.getString(R.string.server_error));
                }

                intent.putExtra("PUSH_BODY_EXTRA", pushBody);
                // The service is started before the broadcast is sent; both go through the
                // application context.
                context.getApplicationContext().startService(intent);
                Intent pushIntent = new Intent("ru.priridex.cesarconnect.push.BROADCAST");
                // setPackage limits the ordered broadcast to receivers in this app's own package.
                pushIntent.setPackage(context.getApplicationContext().getPackageName());
                pushIntent.putExtra("pushBody", pushBody);
                context.getApplicationContext().sendOrderedBroadcast(pushIntent, null);
            }
        }

        /**
         * The first non-null response that lacks the "No push for such" marker is stored and stops
         * the polling loop; null or marker responses leave the state unchanged.
         */
        public void setResponse(String response) {
            if (response != null && !response.contains("No push for such")) {
                this.response = response;
                isResponse = true;
            }
        }
    }

}
