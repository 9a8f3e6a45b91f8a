/*
 * Clears the error marker on a TextView whenever BDTextWatcher reports a new value, so a
 * validation error disappears as soon as the user edits the field.
 */
package com.minerex.betstack.ui.bet_wizard;

import android.widget.TextView;

import com.minerex.betstack.ui.common.bd_text_watcher.BDTextWatcher;

public class BetFieldErrorRemoveListener extends BDTextWatcher {

    //region - Constructors

    public BetFieldErrorRemoveListener(TextView view) {
        super(view);
    }

    //endregion

    //region - BDTextWatcher Members

    @Override
    public void onEditTextValueChanged(TextView editText, String newValue) {
        editText.setError(null);
    }

    //endregion
}
