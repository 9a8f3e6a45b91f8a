/*
 * Declares the accessors, status update and delete shared by bet records, with type constants
 * separating single bets from multibets.
 */
package com.minerex.betstack.data;

public interface IBet {
    int getId();

    int getType();

    String getName();

    double getOdd();

    double getStake();

    int getStatus();

    void updateStatus(int status);

    int delete();

    class Type {
        public static final int Bet = 1;
        public static final int Multibet = 2;
    }
}
