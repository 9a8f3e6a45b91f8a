/*
 * Integer codes that choose which kind of data an auto-complete view suggests; BDAutoCompleteView
 * has branches only for LEAGUE, TEAM and PICK.
 */
package com.minerex.betstack.ui.common.bd_auto_complete_view;

public class BDAutoCompleteType {
    public static final int UNKNOWN = 0;
    public static final int LEAGUE = 1;
    public static final int TEAM = 2;
    public static final int CONFIGURATION = 3;
    public static final int PICK = 4;
    public static final int RESULT = 5;
    public static final int MARKET = 6;
}
