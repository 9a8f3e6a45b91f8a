/*
 * Shows a yes/no alert dialog from string resource ids and passes the tapped button to the given
 * listener.
 */
package com.minerex.betstack.ui.common.bd_user_confirmation_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.minerex.betstack.R;

public class BDUserConfirmationDialog {
  public static void show(Context baseContext, int title, int message, IBDUserConfirmationDialogResultListener listener) {
    // A single click listener serves both buttons, and the which code picks onOk or onCancel.
    // Closing the dialog without a button, such as by pressing back, calls neither.
    DialogInterface.OnClickListener clickListener = (dialog, which) -> {
      switch (which){
        case DialogInterface.BUTTON_POSITIVE:
          listener.onOk();
          break;

        case DialogInterface.BUTTON_NEGATIVE:
          listener.onCancel();
          break;
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
    builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.yes, clickListener)
            .setNegativeButton(R.string.no, clickListener)
            .show();
  }
}
