package ru.priridex.cesarconnect.model.response;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One engine auto-start rule as the server lists it (GetScheduleEngineStart).
 */
public class AutoStartEngineScheduleResponse {
    @JsonProperty("unitId")
    private String unitId;

    /**
     * Start time "HH:mm" in UTC.
     */
    @JsonProperty("time")
    private String time;

    /**
     * Seven 0/1 flags, one per day.
     */
    @JsonProperty("days")
    private List<Integer> days;

    @JsonProperty("active")
    private boolean active;

    public String getUnitId() {
        return unitId;
    }

    public String getTime() {
        return time;
    }

    /**
     * The flags as list text, e.g. "[1, 0, 1, 0, 0, 0, 0]"; AutoStartRecord strips the brackets
     * and commas and keeps the flags split by single spaces.
     */
    public String getDays() {
        return String.valueOf(days);
    }

    public boolean isActive() {
        return active;
    }
}
