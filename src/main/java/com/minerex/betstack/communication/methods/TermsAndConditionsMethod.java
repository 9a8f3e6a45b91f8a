/*
 * Asks the server for the current terms and conditions id. The request has neither params nor
 * body, and the reply body is parsed as that id.
 */
package com.minerex.betstack.communication.methods;

import com.minerex.betstack.communication.BDRequest;
import com.minerex.betstack.communication.BDResponse;
import com.minerex.betstack.communication.MessageType;

import org.json.JSONException;

public class TermsAndConditionsMethod {

    public static class Request extends BDRequest {
        public Request() {
            this.type = MessageType.TermsAndConditions;
        }

        @Override
        public String serializeParams() {
            return null;
        }

        @Override
        public String serializeBody() throws JSONException {
            return null;
        }
    }

    public static class Response extends BDResponse {

        public int termsAndConditionsId;

        @Override
        public void deserialize(Object body) {
            // The body must be a String of digits: "12" gives 12. Any other type throws
            // ClassCastException, and non-numeric text throws NumberFormatException.
            termsAndConditionsId = Integer.parseInt((String) body);
        }
    }
}
