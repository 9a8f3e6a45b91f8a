/*
 * Request type ids; Processor switches on them to pick endpoint, verb and response class.
 */
package com.minerex.betstack.communication;

public class MessageType {
    public static final int AppActionStatistics = 1;
    public static final int TermsAndConditions = 2;
    public static final int UserTermsAndConditions = 3;
}
