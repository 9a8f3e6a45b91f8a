/*
 * Callback for tipster dialog results, with empty defaults to override.
 */
package com.minerex.betstack.ui.common.bd_tipsters_dialog;

import com.minerex.betstack.data.Tipster;

public class BDTipsterDialogResultListener {
    public void onOk(Tipster tipster) {}
    public void onCancel() {}
}
