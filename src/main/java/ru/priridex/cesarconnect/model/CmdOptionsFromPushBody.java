/*
 * Maps a push message's command options to a Java object through Jackson 1 annotations, matching
 * the JSON keys "State", "TimeZone" and "Until" to the fields.
 */
package ru.priridex.cesarconnect.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class CmdOptionsFromPushBody {

    @JsonProperty("State")
    private boolean State;
    /**
     * A JSON value that is not an integer cannot be bound to this int field.
     */
    @JsonProperty("TimeZone")
    private int timeZone;
    @JsonProperty("Until")
    private String Until;

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isState() {
        return State;
    }

    public void setState(boolean aState) {
        this.State = aState;
    }

    public String getUntil() {
        return Until;
    }

    public void setUntil(String aUntil) {
        this.Until = aUntil;
    }


}
