/*
 * Plain holder for one list row: id, optional image and label.
 */
package com.minerex.betstack.ui.common.bd_list_dialog;

import android.graphics.drawable.Drawable;

public class BDListDialogItem {
    public int id;
    public Drawable image;
    public String name;
}
