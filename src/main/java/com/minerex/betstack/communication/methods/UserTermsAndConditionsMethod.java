/*
 * Builds the request that records which terms and conditions id the device accepted and when, sent
 * as a JSON body; the reply body is ignored. The caller sets the public fields before
 * serializeBody runs.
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

public class UserTermsAndConditionsMethod {

    public static class Request extends BDRequest {

        public String deviceUUID;
        public int termsAndConditionsId;
        public DateTime dateTime;
        public DateTimeZone timeZone;

        public Request() {
            this.type = MessageType.UserTermsAndConditions;
        }

        @Override
        public String serializeParams() {
            return null;
        }

        @Override
        public String serializeBody() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_uuid", this.deviceUUID);
            // Printed without an offset, in the DateTime's own zone; time_zone carries the zone id
            // beside it.
            jsonObject.put("date_time", DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(this.dateTime));
            // A null timeZone throws NullPointerException here, before any JSON is returned.
            jsonObject.put("time_zone", this.timeZone.toString());
            jsonObject.put("terms_and_conditions_id", this.termsAndConditionsId);

            return jsonObject.toString();
        }
    }

    public static class Response extends BDResponse {

        @Override
        public void deserialize(Object body) {

        }
    }
}
