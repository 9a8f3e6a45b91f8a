/*
 * Callbacks a bet list raises when the user deletes, copies, shares or settles a bet.
 */
package com.minerex.betstack.ui.bets;

import com.minerex.betstack.data.IBet;

public interface IBetActionListener {
    void onBetDelete(IBet bet);
    void onBetCopy(IBet bet);
    void onBetShare(IBet bet);
    void onBetSettle(IBet uiBet);
}
