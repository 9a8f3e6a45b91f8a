/*
 * Screen that lists the single bets and multibets returned by the history queries, narrowed by
 * optional sport, bookmaker, from date and to date filters. When the fragment is shown with a
 * request, and after any filter pick, confirmed delete or status change, collectAndPopulateData
 * reads the four filter fields, reloads the matching rows into the data list, refreshes the
 * adapter and rewrites the four filter labels. Row actions reach the fragment through
 * betListActionListener, which opens confirmation, copy wizard, share or status dialogs. A blink
 * request also scrolls to and highlights one bet, and the reload must come first because the row
 * search reads the refreshed list.
 */
package com.minerex.betstack.ui.bets.history;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.data.AppActions;
import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.data.IBet;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.Sport;
import com.minerex.betstack.data.UIBet;
import com.minerex.betstack.data.UIMultibet;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.bet_wizard.BetActionData;
import com.minerex.betstack.ui.bets.BetListActionData;
import com.minerex.betstack.ui.bets.IBetActionListener;
import com.minerex.betstack.ui.common.BackPressListener;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.ui.common.bd_date_time_picker_dialog.BDDateTimePickerDialogFragment;
import com.minerex.betstack.ui.common.bd_date_time_picker_dialog.IBDDateTimePickerDialogResultListener;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogFragment;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogResultListener;
import com.minerex.betstack.ui.common.bd_user_alert_dialog.BDUserAlertDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.BDUserConfirmationDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.IBDUserConfirmationDialogResultListener;
import com.minerex.betstack.utils.DateUtils;
import com.minerex.betstack.utils.ShareUtils;
import com.minerex.betstack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class BetsHistoryFragment extends UIFragment {
    private BetsHistoryRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    private TextView sportFilterPreview;
    private TextView bookmakerFilterPreview;
    private TextView fromDatePreview;
    private TextView toDateFilterPreview;

    /**
     * Current filter values; null means that filter is off, and every reload reads all four.
     */
    private Sport filterSport;
    private Bookmaker filterBookmaker;
    private DateTime filterFromDate;
    private DateTime filterToDate;

    /**
     * Rows shown by the adapter; this same list object is cleared and refilled on each reload,
     * never replaced.
     */
    private ArrayList<IBet> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bets_history, container, false);

        //Init fragment layout
        recyclerView = view.findViewById(R.id.bets_recycler_view);
        // Recycler layout set from the activity's current configuration; onConfigurationChanged
        // repeats this call.
        Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);
        adapter = new BetsHistoryRecyclerAdapter(getActivity(), data, betListActionListener);
        recyclerView.setAdapter(adapter);

        //Init filter layout
        View sportFilterButton = view.findViewById(R.id.sport_filter_button);
        View bookmakerFilterButton = view.findViewById(R.id.bookmaker_filter_button);
        View fromDateFilterButton = view.findViewById(R.id.from_date_filter_button);
        View toDateFilterButton = view.findViewById(R.id.to_date_filter_button);

        sportFilterPreview = view.findViewById(R.id.sport_filter_preview);
        bookmakerFilterPreview = view.findViewById(R.id.bookmaker_filter_preview);
        fromDatePreview = view.findViewById(R.id.from_date_filter_preview);
        toDateFilterPreview = view.findViewById(R.id.to_date_filter_preview);

        sportFilterButton.setOnClickListener(onSportFilterButtonClickListener);
        bookmakerFilterButton.setOnClickListener(onBookmakerFilterButtonClickListener);
        fromDateFilterButton.setOnClickListener(onFromDateFilterButtonClickListener);
        toDateFilterButton.setOnClickListener(onToDateFilterButtonClickListener);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);
    }

    @Override
    public void onShown(Object actionData) {
        super.onShown(actionData);
        // actionData must be a BetListActionData or null; null leaves the list as it is, and any
        // other type fails the cast.
        BetListActionData data = (BetListActionData) actionData;
        if (data != null) {
            switch (data.type) {
                case showList:
                    collectAndPopulateData();
                    break;
                // Reload first: highlightBet searches data, so it must see the fresh rows or it
                // may find a stale index or none.
                case blink:
                    collectAndPopulateData();
                    highlightBet(data.betId, data.isMultiBet);
                    break;
            }
        }
    }

    @Override
    public void backPressed(BackPressListener.IBackPressArgs args) {
        // Marks the press handled and goes to the home page rather than the default back step.
        args.processed = true;
        activity.showHomePage();
    }

    private void collectAndPopulateData() {
        // An unset filter passes a null id; the two dates are passed as they are, null included.
        Integer bookmakerId = filterBookmaker != null ? filterBookmaker.id : null;
        Integer sportId = filterSport != null ? filterSport.id : null;
        List<IBet> dataFromDb = collectDataFromDb(bookmakerId, sportId, filterFromDate, filterToDate);
        data.clear();
        data.addAll(dataFromDb);
        // One full redraw, since rows may have been added, removed or reordered anywhere.
        adapter.notifyDataSetChanged();

        // Each label shows the chosen value or, when that filter is off, its default caption.
        if (filterBookmaker != null)
            bookmakerFilterPreview.setText(filterBookmaker.name);
        else
            bookmakerFilterPreview.setText(R.string.bookmaker);
        if (filterSport != null)
            sportFilterPreview.setText(filterSport.nameResId);
        else
            sportFilterPreview.setText(R.string.sport);

        if (filterFromDate != null)
            fromDatePreview.setText(DateUtils.getOSFormattedDate(filterFromDate));
        else
            fromDatePreview.setText(R.string.from_date);

        if (filterToDate != null)
            toDateFilterPreview.setText(DateUtils.getOSFormattedDate(filterToDate));
        else
            toDateFilterPreview.setText(R.string.to_date);
    }

    /**
     * Singles come first, then multibets, each in the order its id query returns; a single and a
     * multibet may share an id, so callers match on type too. Being protected, it can be
     * overridden by a subclass to supply other rows.
     */
    protected List<IBet> collectDataFromDb(Integer idBookmaker, Integer idSport, DateTime fromDate, DateTime toDate) {
        List<IBet> data = new ArrayList<>();

        ArrayList<IBet> singleBets = new ArrayList<>();
        ArrayList<IBet> multiBets = new ArrayList<>();

        // Both queries take the same four filters; each returned id is then loaded into its UI
        // object one at a time.
        List<Integer> betsSingleIdsToShow = Bet.getBetsSingleHistory(idBookmaker, idSport, fromDate, toDate);
        List<Integer> betsMultiIdsToShow = Multibet.getBetsMultiHistory(idBookmaker, idSport, fromDate, toDate);

        //Collect single bets
        for (Integer betId : betsSingleIdsToShow) {
            UIBet uiBet = UIBet.getById(betId);
            singleBets.add(uiBet);
        }

        //Collect multibets
        for (Integer multibetId : betsMultiIdsToShow) {
            UIMultibet uiBet = UIMultibet.getById(multibetId);
            multiBets.add(uiBet);
        }


        data.addAll(singleBets);
        data.addAll(multiBets);

        return data;
    }

    private IBetActionListener betListActionListener = new IBetActionListener() {
        @Override
        public void onBetDelete(final IBet bet) {
            // Nothing is deleted until the user confirms.
            BDUserConfirmationDialog.show(getActivity(), R.string.delete_bet, R.string.delete_bet_message, new IBDUserConfirmationDialogResultListener() {
                @Override
                public void onOk() {
                    int deletedCount = bet.delete();

                    //Send statistics
                    App.getInstance().sendActionStatistics(AppActions.DeleteBet);

                    // The statistic is sent whether or not the delete worked; a count of zero or
                    // less shows an error and leaves the list untouched, otherwise the list
                    // reloads with the current filters.
                    if (deletedCount <= 0) {
                        BDUserAlertDialog.show(getActivity(), R.string.error, R.string.an_error_occurred_while_deleting_bet);
                    } else {
                        collectAndPopulateData();
                    }
                }
            });
        }

        @Override
        public void onBetCopy(final IBet bet) {
            // An id alone does not tell a single bet from a multibet, so the type flag goes along
            // with it.
            boolean isMultiBet = bet.getType() == IBet.Type.Multibet;
            activity.showCopyBetWizardPage(BetActionData.InvocationType.betsHistory, isMultiBet, bet.getId());
        }

        @Override
        public void onBetShare(IBet bet) {
            ShareUtils.shareBet(getActivity(), bet);
        }

        @Override
        public void onBetSettle(final IBet bet) {
            //Send statistics
            App.getInstance().sendActionStatistics(AppActions.ChangeSettledBetStatus);

            // The statistic is sent when the dialog opens, even if the user then cancels; the
            // bet's current status is preselected.
            ArrayList<BDListDialogItem> items = BetStatus.getAsListDialogItemsList(getActivity());
            BDListDialogItem selectedItem = BetStatus.toListDialogItem(getActivity(), bet.getStatus());
            BDListDialogFragment.showDialog((MainActivity) getActivity(), R.string.change_status, selectedItem, items, new BDListDialogResultListener() {
                @Override
                public void onSelect(BDListDialogItem item) {
                    // The chosen item's id becomes the new status, and the reload redraws the list
                    // so it shows.
                    bet.updateStatus(item.id);
                    collectAndPopulateData();
                }
            });

        }

    };


    /**
     * Scrolls to the first row with this id and marks it highlighted. For a multibet the row must
     * also be a multibet, so a single bet with the same id is skipped. If no row matches, nothing
     * changes.
     */
    public void highlightBet(int betId, boolean isMultiBet) {
        // Stays -1 when no row matches, which makes the method return early without scrolling.
        int betIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == betId) {
                // Example: data holds a single with id 5 at index 0 and a multibet with id 5 at
                // index 1; highlightBet(5, true) skips index 0 and picks 1, while highlightBet(5,
                // false) picks 0.
                if (isMultiBet) {
                    if (data.get(i).getType() == IBet.Type.Multibet) {
                        betIndex = i;
                        break;
                    }
                } else {
                    betIndex = i;
                    break;
                }
            }
        }

        if (betIndex < 0)
            return;

        recyclerView.scrollToPosition(betIndex);

        // The adapter is given the bet id and type rather than the row index; the full notify then
        // redraws the rows so the mark appears.
        adapter.setHighlightedItemId(betId, isMultiBet);
        adapter.notifyDataSetChanged();
    }


    //region Filter listeners

    private View.OnClickListener onSportFilterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Send statistics
            App.getInstance().sendActionStatistics(AppActions.FilterSport);

            // With no sport filter the unknown sport is preselected, whereas the bookmaker dialog
            // preselects nothing.
            ArrayList<BDListDialogItem> items = Sport.getAsListDialogItemsList(getActivity());
            BDListDialogItem selectedItem = filterSport != null ? filterSport.toListDialogItem(getActivity()) :
                    Sport.getById(Sport.unknown.id).toListDialogItem(getActivity());
            BDListDialogFragment.showDialog(activity, R.string.select_sport, selectedItem, items, true, new BDListDialogResultListener() {
                @Override
                public void onSelect(BDListDialogItem item) {
                    // A null item turns the filter off; any other item is looked up by its id.
                    if (item == null) {
                        filterSport = null;
                    } else {
                        filterSport = Sport.getById(item.id);
                    }
                    collectAndPopulateData();
                }

                // Cancelling keeps the current filter and skips the reload.
                @Override
                public void onCancel() {

                }
            });
        }
    };

    private View.OnClickListener onBookmakerFilterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Send statistics
            App.getInstance().sendActionStatistics(AppActions.FilterBookmakers);

            ArrayList<BDListDialogItem> items = Bookmaker.getAsListDialogItemsList();
            // No bookmaker filter means no preselected item.
            BDListDialogItem selectedItem = filterBookmaker != null ? filterBookmaker.toListDialogItem() : null;
            BDListDialogFragment.showDialog((MainActivity) getActivity(), R.string.select_bookmaker, selectedItem, items, true, new BDListDialogResultListener() {
                @Override
                public void onSelect(BDListDialogItem item) {
                    if (item == null) {
                        filterBookmaker = null;
                    } else {
                        filterBookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", item.id);
                    }
                    collectAndPopulateData();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    };

    private View.OnClickListener onFromDateFilterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Send statistics
            App.getInstance().sendActionStatistics(AppActions.FilterFromDate);

            // The current from date, possibly null, is passed as the picker's start value.
            BDDateTimePickerDialogFragment.showDialog((MainActivity) getActivity(), getString(R.string.select_from_date), filterFromDate, true, false, new IBDDateTimePickerDialogResultListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSelect(DateTime dateTime) {
                    // Stored as picked, so the range starts at the returned time, and a null
                    // clears the filter.
                    filterFromDate = dateTime;
                    collectAndPopulateData();
                }
            });
        }
    };

    private View.OnClickListener onToDateFilterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Send statistics
            App.getInstance().sendActionStatistics(AppActions.FilterToDate);

            BDDateTimePickerDialogFragment.showDialog((MainActivity) getActivity(), getString(R.string.select_to_date), filterToDate, true, false, new IBDDateTimePickerDialogResultListener() {
                @Override
                public void onCancel() {

                }

                // Example: a pick of midnight on a day becomes 23:59:59.999 of that same day, and
                // a null clears the to filter.
                @Override
                public void onSelect(DateTime dateTime) {
                    // The picker gives midnight; the to date takes in the whole chosen day.
                    filterToDate = dateTime != null ? dateTime.millisOfDay().withMaximumValue() : null;
                    collectAndPopulateData();
                }
            });
        }
    };

    //endregion

}
