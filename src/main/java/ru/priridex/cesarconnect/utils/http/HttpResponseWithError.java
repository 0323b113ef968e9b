package ru.priridex.cesarconnect.utils.http;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Response put in place of a real one when the request could not be made. It has no entity; the
 * reason is in the error message.
 */
public class HttpResponseWithError extends BasicHttpResponse {
    /**
     * The server could not be reached (same text as OperationResult.SERVER_ERROR).
     */
    public static final String cantConnectToHost = "SERVER_CONNECTION_ERROR";
    /**
     * The device has no network connection (same text as OperationResult.INTERNET_ERROR).
     */
    public static final String problemWithNetwork = "INTERNET_CONNECTION_ERROR";

    private String errorMessage;

    public HttpResponseWithError() {
        super(new BasicStatusLine(HttpVersion.HTTP_1_1, 0, null));
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
