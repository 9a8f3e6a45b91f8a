/*
 * Lists the user's single bets and multibets in one RecyclerView and routes each row action to the
 * right place: edit and copy go to wizard pages, delete and settle go through dialogs, and share
 * is handed to ShareUtils. The data list is shared by reference with the adapter, so every reload
 * refills it in place and then notifies the adapter. onShown decides what happens when the page
 * appears: it reloads, and for a blink request it also scrolls to one bet and flags it for a
 * one-time animation. onCreateView must have run before onShown, since both the reload and the
 * highlight use the adapter and the RecyclerView.
 */
package com.minerex.betstack.ui.bets.my_bets;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.data.AppActions;
import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.IBet;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.UIBet;
import com.minerex.betstack.data.UIMultibet;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.bet_wizard.BetActionData;
import com.minerex.betstack.ui.bets.BetListActionData;
import com.minerex.betstack.ui.bets.IBetActionExtendedListener;
import com.minerex.betstack.ui.common.BackPressListener;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogFragment;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogResultListener;
import com.minerex.betstack.ui.common.bd_user_alert_dialog.BDUserAlertDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.BDUserConfirmationDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.IBDUserConfirmationDialogResultListener;
import com.minerex.betstack.utils.ShareUtils;
import com.minerex.betstack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyBetsFragment extends UIFragment {

    private ArrayList<IBet> data = new ArrayList<>();
    private MyBetsRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_bets, container, false);
        recyclerView = view.findViewById(R.id.bets_recycler_view);
        Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);

        // The adapter keeps this same list object. collectAndPopulateData only clears and refills
        // it, so reassigning the field would leave the adapter showing a stale list.
        adapter = new MyBetsRecyclerAdapter(getActivity(), data, betListActionListener);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list's layout depends on the configuration, so it is recomputed whenever the
        // configuration changes.
        Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);
    }

    @Override
    public void onShown(Object args) {
        super.onShown(args);
        // A null argument leaves the current rows untouched. Any argument of another type fails
        // this cast.
        BetListActionData actionData = (BetListActionData) args;
        if (actionData == null) return;

        switch (actionData.type) {
            case showList: {
                collectAndPopulateData();
                break;
            }

            case blink: {
                // Reloads before searching, so highlightBet looks through the current rows rather
                // than the ones from the last visit.
                collectAndPopulateData();
                int betId = actionData.betId;
                boolean isMultiBet = actionData.isMultiBet;
                highlightBet(betId, isMultiBet);
                break;
            }
        }
    }

    @Override
    public void backPressed(BackPressListener.IBackPressArgs args) {
        // Marks the press as handled so it goes no further, then leaves for the home page instead
        // of stepping back.
        args.processed = true;
        activity.showHomePage();
    }

    private void collectAndPopulateData() {
        // The new list is built before the old one is cleared, so a query that throws leaves the
        // shown rows as they were.
        List<IBet> tempData = collectDataFromDb();
        data.clear();
        data.addAll(tempData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Single bets always come first and multibets after them. Each raw row is reloaded by id as
     * its UI form, one lookup per bet.
     */
    protected List<IBet> collectDataFromDb() {
        List<IBet> finalData = new ArrayList<>();
        List<UIBet> singleBets = new ArrayList<>();
        List<UIMultibet> multiBets = new ArrayList<>();
        List<Bet> rawSingleBets = Bet.getMySingleBets();
        List<Multibet> rawMultiBets = Multibet.getMyMultiBets();

        for (Bet rawSingleBet : rawSingleBets) {
            UIBet uiBet = UIBet.getById(rawSingleBet.id);
            singleBets.add(uiBet);
        }

        for (Multibet rawMultiBet : rawMultiBets) {
            UIMultibet uiMultibet = UIMultibet.getById(rawMultiBet.id);
            multiBets.add(uiMultibet);
        }

        finalData.addAll(singleBets);
        finalData.addAll(multiBets);

        return finalData;
    }

    /**
     * Handed to the adapter, which calls it with the bet of the tapped row.
     */
    private IBetActionExtendedListener betListActionListener = new IBetActionExtendedListener() {
        @Override
        public void onBetEdit(IBet bet) {
            // The wizard gets the type along with the id, because a single bet and a multibet can
            // share an id.
            boolean isMultiBet = bet.getType() == IBet.Type.Multibet;
            activity.showEditBetWizardPage(BetActionData.InvocationType.myBets, isMultiBet, bet.getId());
        }

        @Override
        public void onBetCopy(IBet bet) {
            boolean isMultiBet = bet.getType() == IBet.Type.Multibet;
            activity.showCopyBetWizardPage(BetActionData.InvocationType.myBets, isMultiBet, bet.getId());
        }

        @Override
        public void onBetDelete(IBet bet) {
            BDUserConfirmationDialog.show(getActivity(), R.string.delete_bet, R.string.delete_bet_message, new IBDUserConfirmationDialogResultListener() {
                @Override
                public void onOk() {
                    // A count of zero or less means nothing was removed. In that case an error is
                    // shown and the list is not reloaded. The statistics event is sent whatever
                    // the outcome.
                    int deleteCount = bet.delete();
                    App.getInstance().sendActionStatistics(AppActions.DeleteBet);
                    if (deleteCount <= 0) {
                        BDUserAlertDialog.show(getActivity(), R.string.error, R.string.an_error_occurred_while_deleting_bet);
                    } else {
                        collectAndPopulateData();
                    }
                }
            });
        }

        @Override
        public void onBetShare(IBet bet) {
            ShareUtils.shareBet(getActivity(), bet);
        }

        @Override
        public void onBetSettle(final IBet bet) {
            // Offers every bet status as a list item. The chosen item's id is stored as the bet's
            // new status, and the list is reloaded so the row reflects it.
            ArrayList<BDListDialogItem> betStatusItems = BetStatus.getAsListDialogItemsList(getActivity());
            BDListDialogFragment.showDialog((MainActivity) getActivity(), R.string.settle_bet, null, betStatusItems, new BDListDialogResultListener() {
                @Override
                public void onSelect(BDListDialogItem selectedItem) {
                    App.getInstance().sendActionStatistics(AppActions.SettleActiveBet);
                    bet.updateStatus(selectedItem.id);
                    collectAndPopulateData();
                }
            });
        }
    };

    /**
     * Takes the first row with a matching id. When a single bet is asked for, the row's type is
     * not checked. For example, with rows [single 7, multibet 7] and a request for multibet 7, row
     * 0 is skipped and row 1 is chosen.
     */
    public void highlightBet(int betId, boolean isMultiBet) {

        int itemPositionToHighlight = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == betId) {
                // An id alone does not tell a single bet from a multibet in this mixed list. So
                // when a multibet is asked for, rows that share the id but are not multibets are
                // skipped.
                if (isMultiBet && data.get(i).getType() != IBet.Type.Multibet) continue;
                itemPositionToHighlight = i;
                break;
            }
        }

        // If the bet is not in the list, nothing is scrolled or flagged.
        if (itemPositionToHighlight < 0) return;

        recyclerView.scrollToPosition(itemPositionToHighlight);
        // The flag stays pending in the adapter until a bound row of the same id and kind uses it.
        // The full refresh makes the visible rows bind again so that can happen.
        adapter.setHighlightedItemId(betId, isMultiBet);
        adapter.notifyDataSetChanged();
    }
}
