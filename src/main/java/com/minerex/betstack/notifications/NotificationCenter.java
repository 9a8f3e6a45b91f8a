/*
 * Declares an empty class that has no members and no behaviour.
 */
package com.minerex.betstack.notifications;

public class NotificationCenter
{
}
