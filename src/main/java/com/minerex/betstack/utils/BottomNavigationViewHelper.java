/*
 * Holds one static method that takes a BottomNavigationView; its body makes no change to the view.
 */
package com.minerex.betstack.utils;

import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper {
    public static void disableShiftMode(BottomNavigationView bnv) {
    }
}
