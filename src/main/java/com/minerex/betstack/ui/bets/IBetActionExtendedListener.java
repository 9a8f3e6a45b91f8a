/*
 * Bet action callbacks widened with an edit action for one bet.
 */
package com.minerex.betstack.ui.bets;

import com.minerex.betstack.data.IBet;

public interface IBetActionExtendedListener extends IBetActionListener{
    void onBetEdit(IBet bet);
}
