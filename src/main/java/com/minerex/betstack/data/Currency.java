/*
 * Maps each supported currency to a numeric id, a three-letter code and a name string resource,
 * and turns the currencies into list-dialog items. Each label joins the resolved name with a
 * symbol looked up from the code, so unknown, whose code is null, shows only its name.
 */
package com.minerex.betstack.data;

import android.content.Context;

import com.minerex.betstack.R;
import com.minerex.betstack.helpers.CurrencyHelper;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;

import java.util.ArrayList;

public enum Currency {
    unknown(0, null, R.string.not_set),
    eur(1, "EUR", R.string.euro),
    usd(2, "USD", R.string.us_dollar),
    bgn(3, "BGN", R.string.bg_lev);

    /**
     * Numeric key that getById matches; it is also copied into the list item id.
     */
    public int id;
    public String code;
    public int nameResId;

    Currency(int id, String code, int nameResId) {
        this.id = id;
        this.code = code;
        this.nameResId = nameResId;
    }

    public String getCurrencySymbol() {
        if (this.code == null) {
            return null;
        }

        return CurrencyHelper.getCurrencySymbol(this.code);
    }

    /**
     * Linear scan over all constants; an id with no match, such as 9, yields null rather than
     * unknown.
     */
    public static Currency getById(int id) {
        for (Currency item : values()) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public BDListDialogItem toListDialogItem(Context context) {
        BDListDialogItem listItem = new BDListDialogItem();
        listItem.id = this.id;
        StringBuilder nameBuilder = new StringBuilder();
        // The space is appended even when no symbol follows, so the unknown label ends with a
        // trailing space.
        if (this.nameResId > 0) {
            nameBuilder.append(context.getResources().getString(this.nameResId));
            nameBuilder.append(" ");
        }

        String symbol = this.getCurrencySymbol();
        if (symbol != null) {
            nameBuilder.append("(");
            nameBuilder.append(symbol);
            nameBuilder.append(")");
        }

        listItem.name = nameBuilder.toString();

        return listItem;
    }

    public static ArrayList<BDListDialogItem> getAsListDialogItemsList(Context context) {
        ArrayList<BDListDialogItem> list = new ArrayList<>();

        for (Currency value : Currency.values()) {
            list.add(value.toListDialogItem(context));
        }

        return list;
    }
}
