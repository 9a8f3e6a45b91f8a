/*
 * Maps a row of the tipster table, its id and name, to a DbRecord, and converts tipsters into
 * BDListDialogItem entries. getAsListDialogItemsList loads every row through getAllByDb and copies
 * each one's id and name through toListDialogItem. It keeps the order in which the rows come back.
 */
package com.minerex.betstack.data;

import android.content.ContentValues;

import com.minerex.betstack.database.DbCursor;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;

import java.util.ArrayList;

public class Tipster extends DbRecord {

    public int id;
    public String name;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void byDb(DbCursor cursor) {
        id = cursor.intForColumn("id");
        name = cursor.stringForColumn("name");
    }

    @Override
    public ContentValues getContentValues() {
        // Only name is written; id is not among these values.
        ContentValues res = new ContentValues();
        res.put("name", name);

        return res;
    }

    public BDListDialogItem toListDialogItem() {
        BDListDialogItem tipster = new BDListDialogItem();
        tipster.id = id;
        tipster.name = name;

        return tipster;
    }

    public static ArrayList<BDListDialogItem> getAsListDialogItemsList() {
        ArrayList<Tipster> tipsters = getAllByDb(Tipster.class, "tipster");

        ArrayList<BDListDialogItem> dialogTipsters = new ArrayList<>();

        for (Tipster tipster : tipsters) {
            dialogTipsters.add(tipster.toListDialogItem());
        }

        return dialogTipsters;
    }

    @Override
    public String getIdWhereStatement() {
        return "id = ?";
    }

    @Override
    public String getTableName() {
        return "tipster";
    }
}
