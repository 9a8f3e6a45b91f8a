/*
 * Callback for list dialog results; subclasses override only the methods they need.
 */
package com.minerex.betstack.ui.common.bd_list_dialog;

public class BDListDialogResultListener {
    public void onSelect(BDListDialogItem item) {}
    public void onCancel() {}
}
