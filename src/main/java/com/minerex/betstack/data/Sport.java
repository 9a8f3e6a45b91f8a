/*
 * Lists the sports, each with a numeric id, a name string, an icon drawable and a color resource,
 * and builds list-dialog items from them. Lookup by id scans the constants, while All offers the
 * same mapping as a sparse array filled once at class load. The unknown entry carries no icon or
 * color and is left out of the dialog list.
 */
package com.minerex.betstack.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.minerex.betstack.R;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;

import java.util.ArrayList;

public enum Sport {
    unknown(0, R.string.not_set, 0, 0),
    soccer(1, R.string.soccer, R.drawable.soccer, R.color.soccer),
    basketball(2, R.string.basketball, R.drawable.basketball, R.color.basketball),
    tennis(3, R.string.tennis, R.drawable.tennis, R.color.tennis),
    baseball(4, R.string.baseball, R.drawable.baseball, R.color.baseball),
    volleyball(5, R.string.volleyball, R.drawable.volleyball, R.color.volleyball),
    handball(6, R.string.handball, R.drawable.handball, R.color.handball),
    football(7, R.string.football, R.drawable.football, R.color.football),
    other(8, R.string.other_sport, R.drawable.generic_sport, R.color.other_sport);

    public int id;
    public int nameResId;
    public int imageResId;
    public int colorResId;

    Sport(int id, int nameResId, int imageResId, int colorResId) {
        this.id = id;
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.colorResId = colorResId;
    }

    /**
     * Declared after the constants and filled in the following static block, so every constant
     * already exists when it is added.
     */
    public static SparseArray<Sport> All = new SparseArray<>();

    static {
        All.put(unknown.id, unknown);
        All.put(soccer.id, soccer);
        All.put(basketball.id, basketball);
        All.put(tennis.id, tennis);
        All.put(baseball.id, baseball);
        All.put(volleyball.id, volleyball);
        All.put(handball.id, handball);
        All.put(football.id, football);
        All.put(other.id, other);
    }

    /**
     * Scans values() rather than All; an id with no match returns null.
     */
    public static Sport getById(int id) {
        for (Sport sport : values()) {
            if (sport.id == id) {
                return sport;
            }
        }
        return null;
    }

    public BDListDialogItem toListDialogItem(Context c) {
        BDListDialogItem listItem = new BDListDialogItem();
        listItem.id = this.id;
        // Zero resource ids, as on unknown, are skipped so no lookup is made. The list item never
        // receives the color.
        if (this.nameResId > 0) {
            listItem.name = c.getResources().getString(this.nameResId);
        }
        if (this.imageResId > 0) {
            listItem.image = ContextCompat.getDrawable(c, this.imageResId);
        }

        return listItem;
    }

    public static ArrayList<BDListDialogItem> getAsListDialogItemsList(Context c) {
        ArrayList<BDListDialogItem> list = new ArrayList<>();

        for (Sport value : Sport.values()) {
            // Skipped so that unknown never appears as a choice, unlike the Currency list, which
            // keeps its unknown entry.
            if (value == Sport.unknown) {
                continue;
            }

            list.add(value.toListDialogItem(c));
        }

        return list;
    }
}
