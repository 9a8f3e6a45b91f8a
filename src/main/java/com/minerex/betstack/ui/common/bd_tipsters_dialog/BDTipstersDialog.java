/*
 * Dialog for entering a tipster name, either to create a new tipster or to rename an existing one.
 * newInstance keeps the tipster and the listener in fields and also stores the tipster id in the
 * arguments, so onViewCreated can load the tipster by id when the field is empty. OK saves a
 * non-empty name and reports it to the listener, and Cancel notifies the listener; both then
 * dismiss. Every dismiss or cancel hides the keyboard.
 */
package com.minerex.betstack.ui.common.bd_tipsters_dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.data.AppActions;
import com.minerex.betstack.data.Tipster;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.utils.ActivityUtils;
import com.minerex.betstack.utils.StringUtils;

public class BDTipstersDialog extends DialogFragment {

    /**
     * Null when creating a new tipster; the OK handler then creates one.
     */
    private Tipster editTipster;
    private EditText name;
    private BDTipsterDialogResultListener resultListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_bd_tipster, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View cancelButton = view.findViewById(R.id.cancel_button);
        View okButton = view.findViewById(R.id.ok_button);
        name = view.findViewById(R.id.name);

        // A dialog recreated by the system has only its arguments, so the tipster is read again.
        if (editTipster == null && getArguments().containsKey("tipster_id")) {
            editTipster = Tipster.getById(Tipster.class, "tipster", "id", getArguments().getInt("tipster_id"));
        }

        if (editTipster != null) {
            name.setText(editTipster.name);
        }

        cancelButton.setOnClickListener(v -> {
            // A dialog recreated by the system has no listener.
            if (resultListener != null)
                resultListener.onCancel();
            dismiss();
        });

        okButton.setOnClickListener(v -> {
            String value = name.getText().toString();
            // An empty name closes the dialog without saving and without calling either listener
            // method.
            if (!StringUtils.isNullOrEmpty(value)) {
                if (editTipster == null) {
                    editTipster = new Tipster();
                }
                editTipster.name = value;
                // saveOrUpdate runs before the listener is called, so the listener receives the
                // tipster after it has been saved.
                DbRecord.saveOrUpdate(editTipster);
                App.getInstance().sendActionStatistics(AppActions.CreateTipster);
                if (resultListener != null)
                    resultListener.onOk(editTipster);
            }
            dismiss();
        });

        // Focus starts in the name field so typing can begin at once.
        name.requestFocus();
    }

    /**
     * Both closing paths hide the keyboard: onDismiss after the buttons call dismiss, and onCancel
     * when the dialog is cancelled.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ActivityUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ActivityUtils.hideKeyboard(getActivity());
    }

    public static BDTipstersDialog newInstance(Tipster editTipster, BDTipsterDialogResultListener resultListener) {
        BDTipstersDialog fragment = new BDTipstersDialog();
        fragment.resultListener = resultListener;
        fragment.editTipster = editTipster;
        Bundle arguments = new Bundle();
        // A new tipster has no id yet, so the arguments stay empty and no lookup happens in
        // onViewCreated.
        if (editTipster != null)
            arguments.putInt("tipster_id", editTipster.id);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Opens the dialog for creating a new tipster.
     */
    public static void showDialog(AppCompatActivity activity, BDTipsterDialogResultListener resultListener) {
        BDTipstersDialog.showDialog(activity, null, resultListener);
    }

    public static void showDialog(AppCompatActivity activity, Tipster editTipster, BDTipsterDialogResultListener resultListener) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replaces any dialog under the same tag so that only one is shown.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("bd_tipster_dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        DialogFragment fragment = newInstance(editTipster, resultListener);
        fragment.show(transaction, "bd_tipster_dialog");
    }
}
