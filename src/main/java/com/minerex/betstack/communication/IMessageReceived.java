/*
 * Outcome callback; onMessageReceived may receive null for an empty successful body.
 */
package com.minerex.betstack.communication;

public interface IMessageReceived<T extends BDResponse> {

    void onMessageReceived(T response);
    void onError(int errorCode, BDResponse.Error error);

}
