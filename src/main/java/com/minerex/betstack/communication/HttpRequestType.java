/*
 * Verbs Processor picks per request type; only GET and POST are applied.
 */
package com.minerex.betstack.communication;

public enum HttpRequestType {
    UNKNOWN,
    GET,
    POST,
    PULL,
    DELETE
}
