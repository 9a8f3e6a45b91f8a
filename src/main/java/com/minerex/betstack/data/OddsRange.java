/*
 * Names five odds bands by bucket number for display, from 1.01 - 1.49 up to 5+.
 */
package com.minerex.betstack.data;

public class OddsRange {
    public static final int firstRange = 1;
    public static final int secondRange = 2;
    public static final int thirdRange = 3;
    public static final int fourthRange = 4;
    public static final int fifthRange = 5;

    public static String getName(int range) {
        switch (range) {
            case firstRange:
                return "1.01 - 1.49";
            case secondRange:
                return "1.50 - 1.99";
            case thirdRange:
                return "2.00 - 2.99";
            case fourthRange:
                return "3.00 - 4.99";
            case fifthRange:
                return "5+";
        }

        // A number outside 1 to 5, including 0, gets an empty name rather than null.
        return "";
    }
}
