/*
 * Defines the bet outcome codes stored in the status column and turns them into localized names
 * and dialog items for picking an outcome.
 */
package com.minerex.betstack.data;

import android.content.Context;

import com.minerex.betstack.R;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;

import java.util.ArrayList;

public class BetStatus {

    /**
     * 0 is an open bet; 1 to 5 run from full loss to full win, with the half outcomes in between.
     */
    public static final int UNSETTLED = 0;
    public static final int LOSS = 1;
    public static final int HALF_LOSS = 2;
    public static final int VOID = 3;
    public static final int HALF_WIN = 4;
    public static final int WIN = 5;

    /**
     * Returns the localized name for a code, or null for any code outside 0 to 5.
     */
    public static String getName(Context context, int betStatus) {
        switch (betStatus) {
            case UNSETTLED:
                return context.getResources().getString(R.string.unset);
            case LOSS:
                return context.getResources().getString(R.string.loss);
            case HALF_LOSS:
                return context.getResources().getString(R.string.half_loss);
            case VOID:
                return context.getResources().getString(R.string.void_string);
            case HALF_WIN:
                return context.getResources().getString(R.string.half_win);
            case WIN:
                return context.getResources().getString(R.string.win);
        }
        return null;
    }

    public static BDListDialogItem toListDialogItem(Context context, int betStatus) {
        BDListDialogItem item = new BDListDialogItem();
        // The item id is the status code itself, so a picked item gives back the status code
        // directly.
        item.id = betStatus;
        item.name = getName(context, betStatus);
        return item;
    }

    public static ArrayList<BDListDialogItem> getAsListDialogItemsList(Context context) {
        // UNSETTLED is left out, so the list offers only settled outcomes, ordered from LOSS to
        // WIN.
        ArrayList<BDListDialogItem> items = new ArrayList<>();
        items.add(toListDialogItem(context, BetStatus.LOSS));
        items.add(toListDialogItem(context, BetStatus.HALF_LOSS));
        items.add(toListDialogItem(context, BetStatus.VOID));
        items.add(toListDialogItem(context, BetStatus.HALF_WIN));
        items.add(toListDialogItem(context, BetStatus.WIN));
        return items;
    }

}
