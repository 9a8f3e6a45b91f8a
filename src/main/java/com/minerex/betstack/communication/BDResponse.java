/*
 * Base response filled by Processor, with subclasses parsing the body. hasError counts any status
 * below 200 or from 400 up, or any set error, as a failure.
 */
package com.minerex.betstack.communication;

import org.json.JSONException;

public abstract class BDResponse {

    public int statusCode;
    public Error error;

    public abstract void deserialize(Object body) throws JSONException;

    public boolean hasError() {
        return statusCode < 200 || statusCode >= 400 || error != null;
    }

    public static class Error {
        public String methodName;
        public String message;

        public Error(){}

        public Error(String methodName, String message) {
            this.methodName = methodName;
            this.message = message;
        }
    }
}
