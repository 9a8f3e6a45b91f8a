/*
 * A TextWatcher that forwards only the finished text, as a String along with the watched view, to
 * one abstract method; the view is null when the no-argument constructor was used.
 */
package com.minerex.betstack.ui.common.bd_text_watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class BDTextWatcher implements TextWatcher {

    private TextView invoker;

    public BDTextWatcher() {}
    public BDTextWatcher(TextView invoker) {
        this.invoker = invoker;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        onEditTextValueChanged(invoker, s.toString());
    }

    public abstract void onEditTextValueChanged(TextView view, String value);
}
