/*
 * Callback class with empty defaults; subclasses override only the bookmaker dialog outcomes they
 * need.
 */
package com.minerex.betstack.ui.common.bd_bookmakers_dialog;

import com.minerex.betstack.data.Bookmaker;

public class BDBookmakerDialogResultListener {

    public void onCancel() {

    }

    public void onOk(Bookmaker bookmaker) {

    }
}
