package ru.priridex.cesarconnect.model.response;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Result of adding, editing, removing or switching an auto-start rule on the server.
 */
public class EditScheduleOperationResult {
    @JsonProperty("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
