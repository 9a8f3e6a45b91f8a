/*
 * Wraps a stored multibet row together with UI wrappers for each of its sub-bets and answers the
 * IBet queries from them. Stake, id and status come from the multibet row, while the combined odd
 * is the product of the sub-bets' odds. getById loads the row, its sub-bets and its bookmaker in
 * one call.
 */
package com.minerex.betstack.data;

import java.util.ArrayList;
import java.util.List;

public class UIMultibet implements IBet {
    public Multibet multiBet;
    public ArrayList<UIBet> subBets;
    private Double odd;

    public UIMultibet() {

    }

    public UIMultibet(Multibet multiBet, ArrayList<UIBet> subBets) {
        this.multiBet = multiBet;
        this.subBets = subBets;
    }

    public Bookmaker bookmaker;

    @Override
    public double getOdd() {
        // The odd is computed on the first call and cached, so sub-bets changed afterwards do not
        // alter it. For example, odds 1.5 and 2.0 give 3.0, and an empty list gives 1.0.
        if(odd != null) {
            return odd;
        }

        odd = 1.0;

        for (UIBet subBet : subBets) {
            odd *= subBet.data.odd;
        }

        return odd;
    }

    @Override
    public double getStake() {
        return multiBet.stake;
    }

    @Override
    public int getId() {
        return multiBet.id;
    }

    @Override
    public int getStatus() {
        return multiBet.status;
    }

    @Override
    public void updateStatus(int status) {
        multiBet.updateStatus(status);
    }

    @Override
    public int delete() {
        // Sub-bets are deleted before the multibet row. The first sub-bet delete that returns zero
        // or less stops the loop with -1, which leaves the multibet row and the remaining sub-bets
        // in place.
        for(UIBet subBet : subBets) {
            int deleteResult = subBet.delete();

            if(deleteResult <= 0)
                return -1;
        }
        return multiBet.delete();
    }

    public static UIMultibet getById(Integer multibetId) {
        if(multibetId == null)
            return null;

        Multibet multiBet = Multibet.getById(Multibet.class, "multibet", "id", multibetId);

        if(multiBet == null)
            return null;

        List<Bet> subBets = Bet.getSubBetsByMultibetId(multiBet.id);

        ArrayList<UIBet> uiSubBets = new ArrayList<>();

        for(Bet b : subBets)
            uiSubBets.add(UIBet.getById(b.id));

        UIMultibet result = new UIMultibet(multiBet, uiSubBets);
        result.bookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", multiBet.bookmakerId);
        return result;
    }

    @Override
    public String getName() {
        return "Combo bet";
    }

    @Override
    public int getType() {
        return IBet.Type.Multibet;
    }
}
