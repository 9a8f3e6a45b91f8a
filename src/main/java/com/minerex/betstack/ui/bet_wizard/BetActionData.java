/*
 * Plain holder for the bet wizard's parameters: what the wizard should do, which screen opened it,
 * and an optional bet id, tipster and bookmaker.
 */
package com.minerex.betstack.ui.bet_wizard;

import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.data.Tipster;

public class BetActionData {

    public enum Type {
        createEmpty,
        createWithBookmaker,
        createWithTipster,
        edit,
        copy
    }

    public enum InvocationType {
        home,
        myBets,
        betsHistory
    }

    public Type type;
    public InvocationType invocationType;

    public boolean isMultiBet;
    public int id;
    public Tipster tipster;
    public Bookmaker bookmaker;

}
