/*
 * Callback class with empty defaults; onSelect receives null when the clear button is pressed.
 */
package com.minerex.betstack.ui.common.bd_date_time_picker_dialog;

import org.joda.time.DateTime;

public class IBDDateTimePickerDialogResultListener {

    public void onSelect(DateTime dateTime) {

    }

    public void onCancel() {

    }
}
