/*
 * Dialog result callbacks with empty defaults, so subclasses override only what they need.
 */
package com.minerex.betstack.ui.common.bd_user_confirmation_dialog;

public class IBDUserConfirmationDialogResultListener {
  public void onOk() {
    //empty implementation
  }

  public void onCancel() {
    //empty implementation
  }
}
