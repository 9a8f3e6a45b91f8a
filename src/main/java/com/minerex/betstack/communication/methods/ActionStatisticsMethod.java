/*
 * Builds the request that reports one app action to the server as a JSON body, and the reply type
 * for it. The caller fills the public fields of Request before serializeBody runs, and Response
 * reads nothing from the reply.
 */
package com.minerex.betstack.communication.methods;

import com.minerex.betstack.communication.BDRequest;
import com.minerex.betstack.communication.BDResponse;
import com.minerex.betstack.communication.MessageType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionStatisticsMethod {

    public static class Request extends BDRequest {

        public String deviceUUID;
        public DateTime dateTime;
        public DateTimeZone timeZone;
        public int action;
        public int appVersion;

        public Request() {
            this.type = MessageType.AppActionStatistics;
        }

        @Override
        public String serializeParams() {
            return null;
        }

        @Override
        public String serializeBody() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_uuid", this.deviceUUID);
            // The pattern carries no offset, so the wall-clock time is printed in the DateTime's
            // own zone, and the zone goes separately in time_zone.
            jsonObject.put("date_time", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(this.dateTime));
            // Throws NullPointerException if timeZone was not set.
            jsonObject.put("time_zone", this.timeZone.toString());
            jsonObject.put("action", this.action);
            jsonObject.put("app_version", this.appVersion);

            return jsonObject.toString();
        }
    }

    public static class Response extends BDResponse {
        @Override
        public void deserialize(Object body) {

        }
    }
}
