/*
 * Wraps a stored Bet with the records its ids point to, so other code can treat it as an IBet.
 * getById builds the wrapper with one lookup per related record: sport, bookmaker, league, both
 * teams and pick. The IBet getters read odd, stake, id and status straight from the wrapped Bet,
 * and updateStatus and delete act on that Bet.
 */
package com.minerex.betstack.data;

public class UIBet implements IBet {

    public Bet data;

    public Sport sport;
    public Bookmaker bookmaker;
    public League league;
    public Team awayTeam;
    public Team homeTeam;
    public Pick pick;

    public UIBet(Bet bet) {
        data = bet;
    }

    /**
     * Leaves every field null. data must be set before calling the IBet methods that read through
     * it.
     */
    public UIBet() {

    }

    @Override
    public String getName() {
        // homeTeam must be set. The away team is optional, so the result is either the home name
        // alone or "home - away".
        String result = homeTeam.name;

        if (awayTeam != null) {
            result += " - " + awayTeam.name;
        }

        return result;
    }

    @Override
    public double getOdd() {
        return data.odd;
    }

    @Override
    public double getStake() {
        return data.stake;
    }

    @Override
    public int getId() {
        return data.id;
    }

    @Override
    public int getStatus() {
        return data.status;
    }

    @Override
    public void updateStatus(int status) {
        data.updateStatus(status);
    }

    @Override
    public int delete() {
        return data.delete();
    }

    @Override
    public int getType() {
        return IBet.Type.Bet;
    }

    public static UIBet getById(Integer id) {
        // Returns null for a null id, or when no bet row has that id, before any related lookups
        // are made.
        if (id == null) {
            return null;
        }

        Bet bet = Bet.getById(Bet.class, "bet", "id", id);

        if (bet == null) {
            return null;
        }

        UIBet uiBet = new UIBet(bet);
        uiBet.sport = Sport.getById(bet.sport);

        uiBet.bookmaker = Bookmaker.getById(Bookmaker.class,
                "bookmaker", "id", bet.bookmakerId);

        uiBet.league = League.getById(League.class,
                "league", "id", bet.leagueId);

        uiBet.homeTeam = Team.getById(Team.class,
                "team", "id", bet.homeTeamId);

        uiBet.awayTeam = Team.getById(Team.class,
                "team", "id", bet.awayTeamId);

        uiBet.pick =  Pick.getById(Pick.class,
                "pick", "id", bet.pickId);

        return uiBet;
    }
}
