/*
 * Callback that receives a BetViewHolder whose bet row should be removed.
 */
package com.minerex.betstack.ui.bet_wizard;

public interface IBetWizardActionListener {
    void onBetRemove(BetViewHolder betViewHolder);
}
