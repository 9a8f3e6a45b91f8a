/*
 * Dialog with a single name field for adding or renaming a bookmaker. showDialog replaces any
 * dialog under the "bd_bookmaker_dialog" tag and builds the fragment through newInstance;
 * onViewCreated reloads the bookmaker from its id when needed, pre-fills the name and wires the
 * buttons. OK with a non-empty name saves the bookmaker through DbRecord, records a statistics
 * action and passes it to the listener; Cancel only notifies. Both dismiss, and the dismiss and
 * cancel hooks hide the keyboard.
 */
package com.minerex.betstack.ui.common.bd_bookmakers_dialog;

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
import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.utils.ActivityUtils;
import com.minerex.betstack.utils.StringUtils;

/**
 * Creates or renames a bookmaker. The bookmaker's id is kept in the arguments, so a fragment
 * recreated by the system renames the same one; the listener lives only in a field, so such a
 * fragment has none.
 */
public class BDBookmakersDialog extends DialogFragment {

    private BDBookmakerDialogResultListener resultListener;
    private Bookmaker editBookmaker;
    private EditText name;

    public BDBookmakersDialog() {
    }

    /**
     * A null bookmaker means a new one is created on OK.
     */
    public static BDBookmakersDialog newInstance(Bookmaker bookmaker, BDBookmakerDialogResultListener listener) {
        BDBookmakersDialog bookmakersDialog = new BDBookmakersDialog();

        bookmakersDialog.resultListener = listener;
        bookmakersDialog.editBookmaker = bookmaker;
        Bundle arguments = new Bundle();
        // A new bookmaker stores no id, so a recreated dialog has nothing to reload and starts
        // with an empty name.
        if (bookmaker != null)
            arguments.putInt("bookmaker_id", bookmaker.id);
        bookmakersDialog.setArguments(arguments);

        return bookmakersDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_bd_bookmaker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View cancelButton = view.findViewById(R.id.cancel_button);
        View okButton = view.findViewById(R.id.ok_button);
        name = view.findViewById(R.id.name);

        // The editing field is empty after the system recreates the fragment, so the stored id
        // reloads the same bookmaker row.
        if (editBookmaker == null && getArguments().containsKey("bookmaker_id")) {
            editBookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", getArguments().getInt("bookmaker_id"));
        }

        if (editBookmaker != null) {
            name.setText(editBookmaker.name);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null)
                    resultListener.onCancel();
                BDBookmakersDialog.this.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameText = name.getText().toString();

                // An empty name saves nothing and skips onOk, but the dialog still closes below.
                if (!StringUtils.isNullOrEmpty(nameText)) {
                    if (editBookmaker == null){
                        editBookmaker = new Bookmaker();
                    }

                    editBookmaker.name = nameText;

                    DbRecord.saveOrUpdate(editBookmaker);

                    // The same action is sent for a rename as for a new bookmaker.
                    App.getInstance().sendActionStatistics(AppActions.CreateBookmaker);

                    if (resultListener != null)
                        resultListener.onOk(editBookmaker);
                }

                BDBookmakersDialog.this.dismiss();
            }
        });

        // Focus goes straight to the name field; the dismiss and cancel hooks hide any keyboard
        // this brings up.
        name.requestFocus();
    }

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

    public static void showDialog(
            final AppCompatActivity activity,
            BDBookmakerDialogResultListener listener) {

        showDialog(activity, null, listener);
    }

    public static void showDialog(
            final AppCompatActivity activity,
            Bookmaker bookmaker,
            BDBookmakerDialogResultListener listener) {

        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("bd_bookmaker_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Removing the old dialog and showing the new one happen in one transaction, kept on the
        // back stack.
        ft.addToBackStack(null);
        BDBookmakersDialog bookmakersDialog = newInstance(bookmaker, listener);

        bookmakersDialog.show(ft, "bd_bookmaker_dialog");
    }
}
