/*
 * Integer codes naming user actions in the app, grouped by hundreds per screen or area.
 */
package com.minerex.betstack.data;

public class AppActions {

    /**
     * The 1xx codes cover app launch and opening a notification.
     */
    public final static int AppStart = 101;
    public final static int OpenNotification = 102;

    /**
     * Each later group's round number (200, 300 up to 700) stands for the screen, and higher codes
     * in that hundred are actions within it; for example, 505 changes a settled bet's status
     * within History (500).
     */
    public final static int Homepage = 200;
    public final static int Bookmakers = 201;

    public final static int CreateBookmaker = 202;
    public final static int Tipsters = 205;
    public final static int CreateTipster = 206;

    public final static int Bets = 300;
    public final static int SettleActiveBet = 301;
    public final static int ShareBet = 302;
    public final static int EditBet = 303;
    public final static int CopyBet = 304;
    public final static int DeleteBet = 305;

    public final static int NewBet = 400;
    public final static int CreateBet = 401;
    public final static int CreateMultibet = 402;

    public final static int History = 500;
    public final static int FilterBookmakers = 501;
    public final static int FilterSport = 502;
    public final static int FilterFromDate = 503;
    public final static int FilterToDate = 504;
    public final static int ChangeSettledBetStatus = 505;

    /**
     * The 600 group has one code per statistics breakdown, from 601 to 607.
     */
    public final static int Stats = 600;
    public final static int StatsBySport = 601;
    public final static int StatsByLeagues = 602;
    public final static int StatsByStakes = 603;
    public final static int StatsByBookmakers = 604;
    public final static int StatsByOdds = 605;
    public final static int StatsByMonths = 606;
    public final static int StatsByTipsters = 607;

    public final static int Settings = 700;
    public final static int About = 701;
    public final static int TermsAndConditions = 702;
}
