/*
 * Message telling the bets list to reload, or to reload and highlight one bet.
 */
package com.minerex.betstack.ui.bets;

public class BetListActionData {
    public enum Type {
        showList, blink
    }

    public Type type;
    public int betId;
    public boolean isMultiBet;
}
