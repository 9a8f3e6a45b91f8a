/*
 * Shows a titled message with one neutral OK button; with a null listener, the button just closes
 * the dialog.
 */
package com.minerex.betstack.ui.common.bd_user_alert_dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.minerex.betstack.R;

public class BDUserAlertDialog {
    public static void show(Context context, int titleResource, int textResource) {
        new AlertDialog.Builder(context)
                .setTitle(titleResource)
                .setMessage(textResource)
                .setNeutralButton(R.string.ok, null).show();
    }
}
