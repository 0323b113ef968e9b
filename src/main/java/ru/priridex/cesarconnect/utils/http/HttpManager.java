/*
 * Sends GET and POST requests through one shared static HttpClient, taken from CustomHttpClient
 * when the class loads, and returns response bodies as strings. Each public method pairs a private
 * request builder with getResponseString. The builders swallow exceptions, so a failed call
 * surfaces as a null string. The JSON path differs: it substitutes an HttpResponseWithError, whose
 * message postRequestWithJsonStringWithHttpError returns instead of a body.
 */
package ru.priridex.cesarconnect.utils.http;

import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpManager {

    private static HttpClient httpClient = null;

    static {
        // If getInstance throws, the assignment never happens and httpClient stays null for the
        // life of the process. Every later execute call then throws, and the catch blocks in the
        // request methods absorb it.
        try {
            httpClient = CustomHttpClient.getInstance();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            httpClient = null;
            e.printStackTrace();
        } catch (KeyStoreException e) {
            httpClient = null;
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            httpClient = null;
            e.printStackTrace();
        } catch (CertificateException e) {
            httpClient = null;
            e.printStackTrace();
        } catch (IOException e) {
            httpClient = null;
            e.printStackTrace();
        }
    }

    private HttpManager() {} ;

    public static String simpleGetRequestString(String url) {
        HttpResponse response = simpleGetRequest(url, null);
        return getResponseString(response);
    }
    public static String simpleGetRequestString(String url, List<NameValuePair> params) {
        HttpResponse response = simpleGetRequest(url, params);
        return getResponseString(response);
    }

    public static String simplePostRequestString(String url) {
        HttpResponse response = simplePostRequest(url, null);
        return getResponseString(response);
    }

    public static String simplePostRequestStringWithParameters(String url, List<NameValuePair> params) {
        HttpResponse response = simplePostRequest(url, params);
        return getResponseString(response);
    }

    public static String postRequestWithJsonString(String url, String json) {
        HttpResponse response = postRequestWithJson(url, json);
        return getResponseString(response);
    }

    /**
     * Returns the connection error message instead of a body when the JSON post failed; otherwise
     * it returns the body, as postRequestWithJsonString does.
     */
    public static String postRequestWithJsonStringWithHttpError(String url, String json) {
        HttpResponse response = postRequestWithJson(url, json);
        if(response instanceof HttpResponseWithError){
            return ((HttpResponseWithError) response).getErrorMessage();
        }
        return getResponseString(response);
    }

    /**
     * Запрос gets.
     *
     * @param url         адрес запроса
     * @param nameValuePair параметры запроса
     * @return ответ в методе HttpResponse
     */
    private static HttpResponse simpleGetRequest(String url, List<NameValuePair> nameValuePair){
        HttpResponse response = null;
        try {
            HttpGet request;
            // Parameters are URL-encoded as UTF-8 and appended as a query string; a null or empty
            // list sends the bare url.
            if(nameValuePair != null && nameValuePair.size() > 0){
                request = new HttpGet(url + "?" + URLEncodedUtils.format(nameValuePair, "UTF-8" ));
            }
            else {
                request  = new HttpGet(url);
            }
            HttpParams params = request.getParams();
            // Both the connect and the read timeouts are 300000 ms, that is five minutes.
            HttpConnectionParams.setConnectionTimeout(params, 300000);
            HttpConnectionParams.setSoTimeout(params, 300000);
            request.setParams(params);

            // Any exception, including one caused by a null client, leaves response null, and
            // getResponseString then turns that into a null string.
            response = httpClient.execute(request);
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * Запрос posts.
     *
     * @param url           адрес запроса
     * @param nameValuePair параметры запроса
     * @return ответ в методе HttpResponse
     */
    private static HttpResponse simplePostRequest(String url, List<NameValuePair> nameValuePair) {
        HttpPost request;
        if(nameValuePair != null && nameValuePair.size() > 0){
        // Parameters travel in the query string, not the request body. Unlike the other builders,
        // this one sets no timeouts, so the client's own settings apply.
        request = new HttpPost(url + "?" + URLEncodedUtils.format(nameValuePair, "UTF-8" ));
        }
        else {
            request  = new HttpPost(url);
        }
        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (Exception e) {

        }
        return response;
    }
    /**
     * отправляет на сервер  json-строку
     *
     * @return HttpResponse
     */
    private static HttpResponse postRequestWithJson(String url, String jsonBody) {
        HttpPost request = new HttpPost(url);
        HttpResponse response = null;
        try {
            // The body is encoded as UTF-8, and the charset is also named in the Content-Type
            // header.
            StringEntity se = new StringEntity(jsonBody, "UTF-8");
            se.setContentType("application/json");
            request.setHeader("Content-Type", "application/json;charset=UTF-8");
            request.setEntity(se);

            HttpParams params = request.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 300000);
            HttpConnectionParams.setSoTimeout(params, 300000);
            request.setParams(params);

            response = httpClient.execute(request);
        } catch(IOException io_e){
            Log.v("IOException", io_e.toString());
            // I/O failures and every other exception both become an HttpResponseWithError carrying
            // cantConnectToHost, so callers never get null from this method.
            response = new HttpResponseWithError();
            ((HttpResponseWithError)response).setErrorMessage(HttpResponseWithError.cantConnectToHost);
        } catch (Exception e) {
            Log.v("Exception", e.toString());
            response = new HttpResponseWithError();
            ((HttpResponseWithError)response).setErrorMessage(HttpResponseWithError.cantConnectToHost);
        }
        return response;
    }

    private static String getResponseString(HttpResponse response){
        String result = null;
        try {
            // UTF-8 is only the fallback when the entity declares no charset; a null response or
            // entity ends in the catch and yields null.
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {

        }
        return result;
    }


}
