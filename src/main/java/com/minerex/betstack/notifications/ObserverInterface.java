/*
 * Callback that Observable invokes with the sender and the value, on its notification thread.
 */
package com.minerex.betstack.notifications;

public interface ObserverInterface<M>
{
	void update(Object sender, M value);
}
