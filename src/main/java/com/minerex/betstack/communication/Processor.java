/*
 * Sends each request over HttpURLConnection on a new thread. The address is built from SERVICE and
 * an endpoint name chosen by request.type, which also picks the HTTP verb and the response class
 * to fill. sendRequest hands its callbacks to TaskUtils.postOnMain, while sendRequestInBackground
 * calls them directly on the worker thread. No network gives NETWORK_CONNECTION_LOST, an HTTP
 * error gives its status and the body text, and any exception gives code 0 with its message. The
 * last methods build the request for each message type and pass it to sendRequest.
 */
package com.minerex.betstack.communication;

import android.content.Context;

import com.minerex.betstack.communication.methods.ActionStatisticsMethod;
import com.minerex.betstack.communication.methods.TermsAndConditionsMethod;
import com.minerex.betstack.communication.methods.UserTermsAndConditionsMethod;
import com.minerex.betstack.utils.NetworkUtils;
import com.minerex.betstack.utils.TaskUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

public class Processor {

    /**
     * The system property "betstack.service" points the app at another server, such as the
     * stand-in in stubs/ on this machine.
     */
    private static final String SERVICE = System.getProperty("betstack.service", "https://service.example");
    private final Context context;

    /**
     * -2 keeps offline apart from code 0 for exceptions and from HTTP status codes.
     */
    public static final int NETWORK_CONNECTION_LOST = -2;

    public Processor(Context context) {
        this.context = context;
    }

    public <TRQ extends BDRequest, TRS extends BDResponse> void sendRequest(final TRQ request,
                                                                            final IMessageReceived<TRS> callback) {
        // One new thread per call, with no pool, no cancellation and no ordering between requests.
        Thread requestThread = new Thread(() -> {
            final String methodName = getMethodName(request);
            try {
                if(!NetworkUtils.isNetworkConnected(this.context)) {
                    // Callbacks go through TaskUtils.postOnMain instead of running on this worker
                    // thread.
                    TaskUtils.postOnMain(() -> callback.onError(NETWORK_CONNECTION_LOST,
                            new BDResponse.Error(methodName, "No internet connection.")));
                    return;
                }
                TRS response = sendRequestInternal(request);
                // A 2xx reply with an empty body yields null, which passes this check and reaches
                // onMessageReceived as null.
                if(response != null && response.hasError()) {
                    TaskUtils.postOnMain(() -> callback.onError(response.statusCode, response.error));
                    return;
                }
                TaskUtils.postOnMain(() -> callback.onMessageReceived(response));
            } catch (Exception exception) {
                // Timeouts, parse failures and other exceptions all end here as code 0; the
                // message can be null.
                TaskUtils.postOnMain(() -> callback.onError(0, new BDResponse.Error(methodName, exception.getMessage())));
            }
        });
        requestThread.start();
    }

    public <TRQ extends BDRequest, TRS extends BDResponse> void sendRequestInBackground(final TRQ request,
                                                                                        final IMessageReceived<TRS> callback) {
        // Same flow as sendRequest, but callbacks run on this worker thread, so they must not
        // touch the UI directly.
        Thread requestThread = new Thread(() -> {
            final String methodName = getMethodName(request);
            try {
                if(!NetworkUtils.isNetworkConnected(this.context)) {
                    callback.onError(NETWORK_CONNECTION_LOST, new BDResponse.Error(methodName, "No internet connection."));
                    return;
                }
                TRS response = sendRequestInternal(request);
                if(response != null && response.hasError()) {
                    callback.onError(response.statusCode, response.error);
                    return;
                }
                callback.onMessageReceived(response);
            } catch (Exception exception) {
                // If onMessageReceived itself throws, this catch reports onError as well, so both
                // callbacks can run.
                callback.onError(0, new BDResponse.Error(methodName, exception.getMessage()));
            }
        });
        requestThread.start();
    }

    @SuppressWarnings("unchecked")
    private <TRQ extends BDRequest, TRS extends BDResponse> TRS sendRequestInternal(TRQ request) throws IOException, IllegalAccessException, InstantiationException, JSONException {
        // For AppActionStatistics this gives SERVICE + "/action_statistics.php"; an unknown type
        // gives SERVICE + "/".
        String fullUrl = String.format("%s/%s", SERVICE, getMethodName(request));

        String params = request.serializeParams();
        // Params are appended as returned, so serializeParams must already URL-encode them.
        if(params != null && params.length() > 0)
            fullUrl = String.format("%s?%s", fullUrl, params);

        URL url = new URL(fullUrl);
        URLConnection urlConnection = url.openConnection();

        urlConnection.setRequestProperty("Content-Type", "application/json");

        // The response class needs an accessible no-argument constructor. For an unknown type the
        // class is null and this line throws, which the caller reports as code 0.
        TRS response = (TRS) getResponseInstance(request).newInstance();

        HttpRequestType httpRequestType = getHttpRequestType(request);
        HttpURLConnection httpURLConnection = (HttpURLConnection)urlConnection;

        // Other values leave HttpURLConnection's default method, GET.
        switch (httpRequestType) {
            case GET:
                httpURLConnection.setRequestMethod("GET");
                break;
            case POST:
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                break;
        }

        // Allows 20 s each for connecting and for reading.
        httpURLConnection.setConnectTimeout(20000);
        httpURLConnection.setReadTimeout(20000);

        // The body must be written before getResponseCode below, which sends the request and waits
        // for the reply.
        String body = request.serializeBody();
        if(body != null) {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    httpURLConnection.getOutputStream(),
                    "UTF-8");
            outputStreamWriter.write(body);
            outputStreamWriter.flush();
            outputStreamWriter.close();
        }

        int statusCode = httpURLConnection.getResponseCode();

        InputStream inputStream;
        // 2xx and 3xx count as success, matching BDResponse.hasError.
        if (statusCode >= 200 && statusCode < 400) {
            inputStream = httpURLConnection.getInputStream();
        } else {
            inputStream = httpURLConnection.getErrorStream();
        }

        // An error status with no body has no error stream, and reads as an empty body.
        BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(
                inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0])));

        String nextLine;
        StringBuilder builder = new StringBuilder();
        // readLine drops line breaks, so a multi-line body is joined with no separators; JSON
        // still parses.
        while ((nextLine = bufferedReader.readLine()) != null) {
            builder.append(nextLine);
        }
        // Set before branching, so hasError sees the status on error replies.
        response.statusCode = statusCode;

        if (statusCode >= 200 && statusCode < 400) {
            // An empty success body returns null instead of a response object.
            if(builder.length() == 0)
                return null;
            response.deserialize(builder.toString());
        } else {
            response.error = new BDResponse.Error();
            response.error.methodName = getMethodName(request);
            // The raw body text, possibly empty, becomes the error message.
            response.error.message = builder.toString();
        }

        return response;
    }

    private HttpRequestType getHttpRequestType(BDRequest request) {
        switch (request.type) {
            case MessageType.TermsAndConditions:
                return HttpRequestType.GET;
            case MessageType.AppActionStatistics:
            case MessageType.UserTermsAndConditions:
                return HttpRequestType.POST;
            default:
                return HttpRequestType.UNKNOWN;
        }
    }

    private String getMethodName(BDRequest request) {
        switch (request.type) {
            case MessageType.AppActionStatistics:
                return "action_statistics.php";
            case MessageType.TermsAndConditions:
                return "terms_and_conditions.php";
            case MessageType.UserTermsAndConditions:
                return "user_terms_and_conditions.php";
        }
        return "";
    }

    private Class getResponseInstance(BDRequest request) {
        switch (request.type) {
            case MessageType.AppActionStatistics:
                return ActionStatisticsMethod.Response.class;
            case MessageType.TermsAndConditions:
                return TermsAndConditionsMethod.Response.class;
            case MessageType.UserTermsAndConditions:
                return UserTermsAndConditionsMethod.Response.class;
        }
        return null;
    }

    /**
     * The callback is delivered through sendRequest, which uses TaskUtils.postOnMain.
     */
    public void termsAndConditions(final IMessageReceived<TermsAndConditionsMethod.Response> messageReceived) {
        TermsAndConditionsMethod.Request request = new TermsAndConditionsMethod.Request();
        sendRequest(request, messageReceived);
    }

    public void actionStatistics(String deviceUUID, DateTime dateTime,
                                 DateTimeZone timeZone, int actionId, int appVersion) {

        ActionStatisticsMethod.Request request = new ActionStatisticsMethod.Request();
        request.deviceUUID = deviceUUID;
        request.dateTime = dateTime;
        request.timeZone = timeZone;
        request.action = actionId;
        request.appVersion = appVersion;

        // The outcome is ignored, and statistics are sent once with no retry.
        sendRequest(request, new IMessageReceived<BDResponse>() {
            @Override
            public void onMessageReceived(BDResponse response) {}

            @Override
            public void onError(int errorCode, BDResponse.Error error) {}
        });
    }

    public void userTermsAndConditions(String deviceUUID, DateTime dateTime,
                                       DateTimeZone timeZone, int id,
                                       IMessageReceived<UserTermsAndConditionsMethod.Response>
                                               messageReceived) {

        // deviceUUID, time and zone are passed as given, and the callback goes through
        // sendRequest.
        UserTermsAndConditionsMethod.Request request = new UserTermsAndConditionsMethod.Request();
        request.deviceUUID = deviceUUID;
        request.dateTime = dateTime;
        request.timeZone = timeZone;
        request.termsAndConditionsId = id;
        sendRequest(request, messageReceived);
    }
}
