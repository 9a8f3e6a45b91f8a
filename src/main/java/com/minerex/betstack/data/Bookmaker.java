/*
 * Maps rows of the bookmaker table to objects with an id, a name and an int currency code, and
 * turns them into dialog items for choosing a bookmaker.
 */
package com.minerex.betstack.data;

import android.content.ContentValues;

import com.minerex.betstack.database.DbCursor;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;

import java.util.ArrayList;

public class Bookmaker extends DbRecord {
    public int id;
    public String name;
    public int currency;

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getIdWhereStatement() {
        return "id = ?";
    }

    @Override
    public String getTableName() {
        return "bookmaker";
    }

    @Override
    public void byDb(DbCursor cursor) {
        this.id = cursor.intForColumn("id");
        this.name = cursor.stringForColumn("name");
        this.currency = cursor.intForColumn("currency");
    }

    @Override
    public ContentValues getContentValues() {
        // id is left out, so only name and currency are written.
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("currency", currency);

        return cv;
    }

    public BDListDialogItem toListDialogItem() {
        // Only id and name go into the item; currency is dropped.
        BDListDialogItem item = new BDListDialogItem();
        item.id = this.id;
        item.name = this.name;
        return item;
    }

    public static ArrayList<BDListDialogItem> getAsListDialogItemsList() {
        // Loads the bookmaker rows through DbRecord.getAllByDb, then maps each one to a dialog
        // item, keeping their order.
        ArrayList<Bookmaker> bookmakers = getAllByDb(Bookmaker.class, "bookmaker");
        ArrayList<BDListDialogItem> items = new ArrayList<>();
        for (Bookmaker bookmaker : bookmakers) {
            items.add(bookmaker.toListDialogItem());
        }

        return items;
    }

}
