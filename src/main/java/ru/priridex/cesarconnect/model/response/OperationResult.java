/*
 * Holds a server operation outcome read by Jackson from State, Description and cmdId. It can map
 * the description to user-facing text from the app's string resources.
 */
package ru.priridex.cesarconnect.model.response;

import android.content.Context;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.priridex.cesarconnect.R;

/**
 * Represents result of some operation performed on the server
 */
public class OperationResult {
    public static String SERVER_ERROR = "SERVER_CONNECTION_ERROR";
    public static String INTERNET_ERROR = "INTERNET_CONNECTION_ERROR";
    @JsonProperty("State")
    private boolean state;
    @JsonProperty("Description")
    private String description;
    @JsonProperty("cmdId")
    private long cmdId = -1;

    public OperationResult(){

    }

    public OperationResult(boolean state){
        this.state = state;
    }
    /**
     * A null Context returns the raw description; otherwise the static mapping below applies.
     */
    public String getDescription(Context context,  boolean lowerCase){
        return context != null ?  getDescription(context, description, lowerCase) : description;
    }

    /**
     * With a Context, a null, empty or SERVER_ERROR description becomes the server error text, and
     * INTERNET_ERROR becomes the connection error text. Each uses its lowercase variant when
     * lowerCase is set. Any other description is returned as given.
     */
    public static String getDescription(Context context, String description, boolean lowerCase){
        if (context != null){
            if(description == null || description.length() == 0 || description.equals(SERVER_ERROR)) {
                return lowerCase ? context.getString(R.string.server_error_lowercase) : context.getString(R.string.server_error);
            }
            if (description.equals(INTERNET_ERROR))
                return lowerCase ? context.getString(R.string.connection_error_lowercase) : context.getString(R.string.connection_error);
        }
        return description;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCmdId() {
        return cmdId;
    }

    public void setCmdId(long cmdId) {
        this.cmdId = cmdId;
    }
}
