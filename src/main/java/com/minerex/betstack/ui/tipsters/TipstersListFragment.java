/*
 * Lists the tipsters loaded with Tipster.getAllByDb in a RecyclerView, and lets the user add,
 * edit, open or delete them. The fragment owns one list that the adapter reads directly.
 * collectAndPopulateData() refills that list from the database and notifies the adapter. It runs
 * when the page is shown and after each add, edit or successful delete. Row actions reach the
 * fragment through the ITipsterActionListener it hands to the adapter.
 */
package com.minerex.betstack.ui.tipsters;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minerex.betstack.R;
import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.Tipster;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.bet_wizard.BetActionData;
import com.minerex.betstack.ui.common.BackPressListener;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.ui.common.bd_tipsters_dialog.BDTipsterDialogResultListener;
import com.minerex.betstack.ui.common.bd_tipsters_dialog.BDTipstersDialog;
import com.minerex.betstack.ui.common.bd_user_alert_dialog.BDUserAlertDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.BDUserConfirmationDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.IBDUserConfirmationDialogResultListener;
import com.minerex.betstack.utils.ActivityUtils;
import com.minerex.betstack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TipstersListFragment extends UIFragment {
    private ArrayList<Tipster> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private TipstersRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tipsters_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        // The same call is repeated in onConfigurationChanged, so the recycler view is set up
        // again whenever the configuration changes.
        Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);

        // The adapter gets the same data list, so refilling data and notifying the adapter is how
        // rows update; the list stays empty until onShown.
        adapter = new TipstersRecyclerAdapter(getActivity(), data, tipsterActionListener);

        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.add_button).setOnClickListener((view1) -> {
            showAddTipsterDialog();
        });

        return view;

    }

    private void showAddTipsterDialog() {
        MainActivity mainActivity = ((MainActivity) getActivity());
        BDTipstersDialog.showDialog(mainActivity, new BDTipsterDialogResultListener() {
            @Override
            public void onOk(Tipster tipster) {
                super.onOk(tipster);
                // Reload after the dialog reports OK so the new tipster appears.
                collectAndPopulateData();
            }
        });
    }

    public void showEditTipsterDialog(Tipster inTipster) {
        MainActivity mainActivity = ((MainActivity) getActivity());
        BDTipstersDialog.showDialog(mainActivity, inTipster, new BDTipsterDialogResultListener() {
            @Override
            public void onOk(Tipster tipster) {
                super.onOk(tipster);
                collectAndPopulateData();
            }
        });
    }

    private ITipsterActionListener tipsterActionListener = new ITipsterActionListener() {
        @Override
        public void onTipsterClick(Tipster tipster) {
            activity.showNewBetWizardPage(BetActionData.InvocationType.home, tipster);
        }

        @Override
        public void onTipsterEdit(Tipster tipster) {
            showEditTipsterDialog(tipster);
        }

        @Override
        public void onTipsterDelete(Tipster tipster) {
            BDUserConfirmationDialog.show(getActivity(), R.string.delete_tipster, R.string.delete_tipster_message, new IBDUserConfirmationDialogResultListener() {
                @Override
                public void onOk() {
                    // A delete() result of zero or less counts as failure; then only an alert is
                    // shown, and the tipster's bets and the list stay as they are.
                    long result = tipster.delete();
                    if (result <= 0) {
                        BDUserAlertDialog.show(getActivity(), R.string.error, R.string.an_error_occurred_while_deleting_bet);
                    } else {
                        // Bets are removed only after the tipster row itself was deleted, matched
                        // by its id.
                        Bet.deleteByTipster(tipster.id);
                        collectAndPopulateData();
                    }
                }
            });
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);
    }

    @Override
    public void onShown(Object arg) {
        super.onShown(arg);
        // Data is loaded each time the page is shown, not in onCreateView.
        collectAndPopulateData();
    }

    @Override
    public void backPressed(BackPressListener.IBackPressArgs args) {
        // Flags the back press as handled and goes to the home page instead.
        args.processed = true;
        ((MainActivity) getActivity()).showHomePage();
    }

    private void collectAndPopulateData() {
        ActivityUtils.hideKeyboard(getActivity());
        List<Tipster> newData = collectDataFromDb();
        // Clears and refills the same list instance the adapter holds; assigning a new list to the
        // field would leave the adapter showing the old one.
        data.clear();
        data.addAll(newData);
        adapter.notifyDataSetChanged();
        recyclerView.requestFocus();
    }

    /**
     * Protected so a subclass can supply a different set of tipsters.
     */
    protected List<Tipster> collectDataFromDb() {
        List<Tipster> tipsters = Tipster.getAllByDb(Tipster.class, "tipster");
        return tipsters;
    }
}
