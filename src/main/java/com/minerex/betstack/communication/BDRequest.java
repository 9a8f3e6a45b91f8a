/*
 * Base request: type selects the endpoint, verb and response class in Processor.
 */
package com.minerex.betstack.communication;

import org.json.JSONException;

public abstract class BDRequest {

    public int type;

    public abstract String serializeBody() throws JSONException;
    public abstract String serializeParams();

}
