/*
 * Drives the screen for creating, copying or editing either a single bet or a multibet, a group of
 * bets saved with one shared bookmaker, tipster and stake. onShown receives a BetActionData whose
 * type decides how the form is filled: empty, empty with a preset bookmaker or tipster, loaded
 * from the database for editing, or loaded and copied. Each bet row is a BetViewHolder, kept in
 * betsViewHolders and, through its itemView, in betsContainer, and both are changed together. Save
 * validates the form, then writes one Bet or a Multibet with its bets, and on success opens the my
 * bets page on the saved id. selectedBookmaker, selectedTipster and actionData are shared state:
 * population and the pickers set them and save reads them, so onShown must run before save or
 * cancel is used.
 */
package com.minerex.betstack.ui.bet_wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.data.AppActions;
import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.Tipster;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.common.BackPressListener;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.ui.common.bd_bookmakers_dialog.BDBookmakerDialogResultListener;
import com.minerex.betstack.ui.common.bd_bookmakers_dialog.BDBookmakersDialog;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogFragment;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogResultListener;
import com.minerex.betstack.ui.common.bd_tipsters_dialog.BDTipsterDialogResultListener;
import com.minerex.betstack.ui.common.bd_tipsters_dialog.BDTipstersDialog;
import com.minerex.betstack.utils.StringUtils;
import com.minerex.betstack.utils.TaskUtils;
import com.minerex.betstack.utils.Utils;
import com.minerex.betstack.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class BetWizardFragment extends UIFragment {

    /**
     * Set by the bookmaker picker, the new-bookmaker dialog or form population; null means none is
     * chosen, which validation rejects.
     */
    private Bookmaker selectedBookmaker;
    /**
     * Optional: when null, the saved bets and multibet keep whatever tipsterId they already had.
     */
    private Tipster selectedTipster;
    private TextView bookmakerPreview;
    private TextView tipsterPreview;
    private EditText stake;
    private ScrollView scrollView;
    /**
     * Set in collectAndPopulateData; cancel reads invocationType to choose where to go back to,
     * and save reads type, isMultiBet and id.
     */
    private BetActionData actionData;

    private LinearLayout betsContainer;
    /**
     * Holds the rows in the same order as their views in betsContainer; when saving a single bet,
     * only index 0 is used.
     */
    private ArrayList<BetViewHolder> betsViewHolders = new ArrayList<>();
    /**
     * Handed to every BetViewHolder, so a removal request from a row drops it from both the list
     * and the container.
     */
    private IBetWizardActionListener betWizardActionListener = holder -> removeBetFromList(holder);

    /**
     * With no stored bookmakers the list would be empty, so the creation dialog opens instead;
     * otherwise the list dialog opens with the current choice, or null, as its selected item.
     */
    private View.OnClickListener onBookmakerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<BDListDialogItem> bookmakersList = Bookmaker.getAsListDialogItemsList();
            if(bookmakersList.size() == 0) {
                showNewBookmakerDialog();
            } else {
                BDListDialogItem currentSelectedBookmakerListItem = (selectedBookmaker != null ? selectedBookmaker.toListDialogItem() : null);
                BDListDialogResultListener listDialogResultListener = new BDListDialogResultListener() {
                    @Override
                    public void onSelect(BDListDialogItem selectedItem) {
                        // Loads the full Bookmaker by the chosen item's id; the preview shows the
                        // item's name.
                        selectedBookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", selectedItem.id);
                        bookmakerPreview.setText(selectedItem.name);
                    }
                };
                BDListDialogFragment.showDialog((MainActivity)getActivity(), R.string.select_bookmaker, currentSelectedBookmakerListItem, bookmakersList, listDialogResultListener);
            }
        }
    };

    /**
     * Same flow as the bookmaker button, against the stored tipsters.
     */
    private View.OnClickListener onTipsterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayList<BDListDialogItem> tipstersList = Tipster.getAsListDialogItemsList();
            if(tipstersList.size() == 0) {
                showNewTipsterDialog();
            } else {
                BDListDialogItem currentSelectedTipsterListItem = (selectedTipster != null ? selectedTipster.toListDialogItem() : null);
                BDListDialogResultListener listDialogResultListener = new BDListDialogResultListener() {
                    @Override
                    public void onSelect(BDListDialogItem selectedItem) {
                        selectedTipster = Tipster.getById(Tipster.class, "tipster", "id", selectedItem.id);
                        tipsterPreview.setText(selectedItem.name);
                    }
                };
                BDListDialogFragment.showDialog((MainActivity)getActivity(), R.string.select_tipster, currentSelectedTipsterListItem, tipstersList, listDialogResultListener);
            }
        }
    };

    /**
     * Appends an empty bet row; in create mode, a second row makes the save produce a multibet.
     */
    private View.OnClickListener onAddButtonClickListener = view -> addBetToList(new Bet());

    /**
     * Goes back to the page named by actionData.invocationType; any other invocation type leaves
     * the wizard open.
     */
    private View.OnClickListener onCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (actionData.invocationType) {
                case home:
                    ((MainActivity)getActivity()).showHomePage();
                    break;
                case myBets:
                    ((MainActivity)getActivity()).showMyBetsPage(null, false);
                    break;
                case betsHistory:
                    ((MainActivity)getActivity()).showBetsHistoryPage(null, false);
                    break;
            }
        }
    };

    private View.OnClickListener onSaveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Validation has already shown its errors.
            if(!isBetDataValid()) return;

            boolean fromMultiBet = false;
            // Stays -1 on failure; only a positive id counts as a successful save.
            int savedBetId = -1;
            // In edit mode the stored kind decides the path, not the row count: a single bet being
            // edited is saved from row 0 only, even if more rows were added.
            if(actionData.type == BetActionData.Type.edit) {
                // Updating existing
                if(actionData.isMultiBet) {
                    Multibet existingMultiBet = Multibet.getById(Multibet.class, "multibet", "id", actionData.id);
                    savedBetId = saveOrUpdateAsMultiBet(existingMultiBet);
                    fromMultiBet = true;
                } else {
                    savedBetId = saveOrUpdateAsSingleBet();
                }
            } else {
                // Creating new
                if(betsViewHolders.size() > 1) {
                    // Multi bet
                    Multibet multibet = new Multibet();
                    savedBetId = saveOrUpdateAsMultiBet(multibet);
                    fromMultiBet = true;

                    App.getInstance().sendActionStatistics(AppActions.CreateMultibet);
                } else {
                    // Single bet
                    savedBetId = saveOrUpdateAsSingleBet();

                    App.getInstance().sendActionStatistics(AppActions.CreateBet);
                }
            }

            // The saved id and the multibet flag are passed on to the my bets page.
            if(savedBetId > 0) {
                Toast.makeText(getActivity(), R.string.your_bet_was_successfully_saved, Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).showMyBetsPage(savedBetId, fromMultiBet);
            } else {
                Toast.makeText(getActivity(), R.string.an_error_occurred_while_saving_bet_try_again_later, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bet_wizard, container, false);

        scrollView = rootView.findViewById(R.id.scroll_view);
        View bookmakerButton = rootView.findViewById(R.id.bookmaker_button);
        bookmakerPreview = rootView.findViewById(R.id.bookmaker_preview);
        bookmakerButton.setOnClickListener(onBookmakerButtonClickListener);
        View tipsterButton = rootView.findViewById(R.id.tipster_button);
        tipsterPreview = rootView.findViewById(R.id.tipster_preview);
        tipsterButton.setOnClickListener(onTipsterButtonClickListener);
        stake = rootView.findViewById(R.id.stake);
        this.betsContainer = rootView.findViewById(R.id.bets_container);

        View cancelButton = rootView.findViewById(R.id.cancel_button);
        View saveButton = rootView.findViewById(R.id.save_button);
        View addButton = rootView.findViewById(R.id.add_button);
        cancelButton.setOnClickListener(onCancelButtonClickListener);
        saveButton.setOnClickListener(onSaveButtonClickListener);
        addButton.setOnClickListener(onAddButtonClickListener);

        // Each field gets its own BetFieldErrorRemoveListener, bound to that view.
        bookmakerPreview.addTextChangedListener(new BetFieldErrorRemoveListener(bookmakerPreview));
        tipsterPreview.addTextChangedListener(new BetFieldErrorRemoveListener(tipsterPreview));
        stake.addTextChangedListener(new BetFieldErrorRemoveListener(stake));

        return rootView;
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);

        // The data passed to this screen must be a BetActionData, or the cast fails.
        collectAndPopulateData((BetActionData)data);

        // This is posted after the scroll-down requests that addBetToList queues during
        // population, with the same 100 ms delay, so the form ends up at the top with the stake
        // field unfocused.
        TaskUtils.postOnMainAfter(100, () -> {
            stake.clearFocus();
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        });
    }

    @Override
    public void backPressed(BackPressListener.IBackPressArgs args) {
        // Back always leads to the home page, whatever the invocation type, and marks the press as
        // handled.
        args.processed = true;
        ((MainActivity)getActivity()).showHomePage();
    }

    private void collectAndPopulateData(BetActionData betActionData) {
        this.actionData = betActionData;

        // createWithBookmaker and createWithTipster first reset the form, then apply their preset;
        // every type not listed here is handled as a copy.
        switch (betActionData.type) {
            case createEmpty:
                populateEmptyForBet();
                break;
            case createWithBookmaker:
                populateEmptyForBet();
                populateDataWithBookmaker(betActionData);
                break;
            case createWithTipster:
                populateEmptyForBet();
                populateDataWithTipster(betActionData);
                break;
            case edit:
                populateFullDataForBetEdit();
                break;
            default:
                populateFullDataForBetCopy();
                break;
        }
    }

    /**
     * Clears both selections, puts the placeholder texts back in the previews, and leaves exactly
     * one empty bet row.
     */
    private void populateEmptyForBet() {
        selectedBookmaker = null;
        selectedTipster = null;

        bookmakerPreview.setText(R.string.bookmaker);
        stake.setText("");
        tipsterPreview.setText(R.string.tipster);

        clearBetsList();

        Bet emptyBet = new Bet();
        addBetToList(emptyBet);
    }

    /**
     * Runs after populateEmptyForBet and overrides only the bookmaker; the preset must be non-null
     * because its name is read.
     */
    private void populateDataWithBookmaker(BetActionData betActionData) {
        selectedBookmaker = betActionData.bookmaker;
        bookmakerPreview.setText(selectedBookmaker.name);
    }

    /**
     * Same as populateDataWithBookmaker, for the tipster.
     */
    private void populateDataWithTipster(BetActionData betActionData) {
        selectedTipster = betActionData.tipster;
        tipsterPreview.setText(selectedTipster.name);
    }

    private void populateFullDataForBetEdit() {
        if(actionData.isMultiBet) {
            populateFullDataForMultiBetEdit();
        } else {
            populateFullDataForSingleBetEdit();
        }
    }

    /**
     * If no bet has actionData.id, the method returns and changes nothing, so the form keeps what
     * an earlier showing left in it.
     */
    private void populateFullDataForSingleBetEdit() {
        Bet bet = Bet.getById(Bet.class, "bet", "id", actionData.id);
        if(bet == null) return;

        // The bookmaker's name is read directly, so the stored bookmakerId must resolve; a missing
        // tipster falls back to the placeholder text.
        selectedBookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", bet.bookmakerId);
        bookmakerPreview.setText(selectedBookmaker.name);
        selectedTipster = Tipster.getById(Tipster.class, "tipster", "id", bet.tipsterId);
        if(selectedTipster != null) tipsterPreview.setText(selectedTipster.name);
        else tipsterPreview.setText(R.string.tipster);

        ViewsUtils.setTextDoubleValue(stake, bet.stake);

        clearBetsList();
        addBetToList(bet);
    }

    /**
     * Collapses every existing row so that only the new one is expanded, then scrolls to the
     * bottom after 100 ms to show it.
     */
    private void addBetToList(Bet bet) {
        for(BetViewHolder betViewHolder : betsViewHolders) {
            betViewHolder.collapseInfoView();
        }

        BetViewHolder betViewHolder = new BetViewHolder(getActivity(), bet, betWizardActionListener);
        betViewHolder.expandInfoView();
        betsViewHolders.add(betViewHolder);
        betsContainer.addView(betViewHolder.itemView);

        TaskUtils.postOnMainAfter(100, () -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    /**
     * Removes the holder and its view together, so the list and the container stay in step.
     */
    private void removeBetFromList(BetViewHolder betViewHolder) {
        betsViewHolders.remove(betViewHolder);
        betsContainer.removeView(betViewHolder.itemView);
    }

    private void clearBetsList() {
        betsViewHolders.clear();
        betsContainer.removeAllViews();
    }

    /**
     * Child bets are added in the order getAllForMultiBet returns them; each add collapses the
     * earlier rows, so only the last row ends up expanded.
     */
    private void populateFullDataForMultiBetEdit() {
        Multibet multibet = Multibet.getById(Multibet.class, "multibet", "id", actionData.id);
        if(multibet == null) return;

        selectedBookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", multibet.bookmakerId);
        bookmakerPreview.setText(selectedBookmaker.name);
        selectedTipster = Tipster.getById(Tipster.class, "tipster", "id", multibet.tipsterId);
        if(selectedTipster != null) tipsterPreview.setText(selectedTipster.name);
        else tipsterPreview.setText(R.string.tipster);

        ViewsUtils.setTextDoubleValue(stake, multibet.stake);

        ArrayList<Bet> bets = Bet.getAllForMultiBet(multibet.id);

        clearBetsList();
        for(Bet bet : bets) {
            addBetToList(bet);
        }
    }

    private void populateFullDataForBetCopy() {
        if(actionData.isMultiBet) {
            populateFullDataForMultiBetCopy();
        } else {
            populateFullDataForSingleBetCopy();
        }
    }

    /**
     * Works like the single-bet edit, but the row holds a new Bet filled by copyFrom from the
     * stored one.
     */
    private void populateFullDataForSingleBetCopy() {
        Bet bet = Bet.getById(Bet.class, "bet", "id", actionData.id);
        if(bet == null) return;

        Bet newBet = new Bet();
        newBet.copyFrom(bet);

        selectedBookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", newBet.bookmakerId);
        bookmakerPreview.setText(selectedBookmaker.name);
        selectedTipster = Tipster.getById(Tipster.class, "tipster", "id", newBet.tipsterId);
        if(selectedTipster != null) tipsterPreview.setText(selectedTipster.name);
        else tipsterPreview.setText(R.string.tipster);

        ViewsUtils.setTextDoubleValue(stake, newBet.stake);

        clearBetsList();
        addBetToList(newBet);
    }

    /**
     * Rows get new Bets copied from the stored children, which are still looked up by the original
     * multibet's id.
     */
    private void populateFullDataForMultiBetCopy() {
        Multibet multibet = Multibet.getById(Multibet.class, "multibet", "id", actionData.id);
        if(multibet == null) return;

        Multibet newMultiBet = new Multibet();
        newMultiBet.copyFrom(multibet);

        selectedBookmaker = Bookmaker.getById(Bookmaker.class, "bookmaker", "id", newMultiBet.bookmakerId);
        bookmakerPreview.setText(selectedBookmaker.name);
        selectedTipster = Tipster.getById(Tipster.class, "tipster", "id", newMultiBet.tipsterId);
        if(selectedTipster != null) tipsterPreview.setText(selectedTipster.name);
        else tipsterPreview.setText(R.string.tipster);

        ViewsUtils.setTextDoubleValue(stake, newMultiBet.stake);

        ArrayList<Bet> bets = Bet.getAllForMultiBet(multibet.id);

        clearBetsList();
        for(Bet bet : bets) {
            Bet newBet = new Bet();
            newBet.copyFrom(bet);
            addBetToList(newBet);
        }
    }

    /**
     * The created bookmaker becomes the current selection right away.
     */
    private void showNewBookmakerDialog() {
        BDBookmakerDialogResultListener bookmakerDialogResultListener = new BDBookmakerDialogResultListener() {
            @Override
            public void onOk(Bookmaker bookmaker) {
                selectedBookmaker = bookmaker;
                bookmakerPreview.setText(selectedBookmaker.name);
            }
        };
        BDBookmakersDialog.showDialog((MainActivity) getActivity(), bookmakerDialogResultListener);
    }

    /**
     * The created tipster becomes the current selection right away.
     */
    private void showNewTipsterDialog() {
        BDTipsterDialogResultListener tipsterDialogResultListener = new BDTipsterDialogResultListener() {
            @Override
            public void onOk(Tipster newTipster) {
                selectedTipster = newTipster;
                tipsterPreview.setText(selectedTipster.name);
            }
        };
        BDTipstersDialog.showDialog((MainActivity) getActivity(), tipsterDialogResultListener);
    }

    /**
     * An empty row list fails at once; otherwise every check runs, so all invalid fields show
     * their errors together. The stake check scrolls last, so it wins over the bookmaker's scroll
     * position, and invalid rows are expanded. The tipster is optional.
     */
    private boolean isBetDataValid() {
        // Bets
        if(betsViewHolders.size() == 0) {
            Toast.makeText(getActivity(), R.string.please_add_bets, Toast.LENGTH_LONG).show();
            return false;
        }

        boolean validData = true;
        // Bookmaker
        if(selectedBookmaker == null) {
            bookmakerPreview.setError(getResources().getString(R.string.please_enter_value));
            scrollView.scrollTo(0, bookmakerPreview.getTop());
            validData = false;
        }

        // Stake
        if(StringUtils.isNullOrEmpty(stake.getText().toString())) {
            stake.setError(getResources().getString(R.string.please_enter_value));
            scrollView.scrollTo(0, stake.getTop());
            validData = false;
        }

        for(BetViewHolder betViewHolder : betsViewHolders) {
            boolean isBetInfoDataValid = betViewHolder.isBetDataValid();
            if(!isBetInfoDataValid) betViewHolder.expandInfoView();
            // Once any row fails, validData stays false.
            validData &= isBetInfoDataValid;
        }

        return validData;
    }

    /**
     * For an existing multibet (id > 0), the ids of its stored bets are gathered first; each row's
     * bet id is struck from that set, and the ids left over belong to removed rows and are
     * deleted. Example: stored {5, 6, 7}, rows holding 5, 7 and a new bet, so 6 is deleted.
     * Returns the multibet id, or -1.
     */
    private int saveOrUpdateAsMultiBet(Multibet multibet) {
        HashSet<Integer> betIdsFromDatabase = new HashSet<>();
        if(multibet.id > 0) {
            betIdsFromDatabase = new HashSet<>(Bet.getAllIdsForMultiBet(multibet.id));
        }

        multibet.bookmakerId = selectedBookmaker.id;
        if(selectedTipster != null)
            multibet.tipsterId = selectedTipster.id;
        // An unparseable stake returns -1 before anything is written.
        Double stakeValue = Utils.parseDoubleSafely(stake.getText().toString());
        if(stakeValue == null) return -1;
        else multibet.stake = stakeValue;

        // Timestamps are set before the save so they are stored with it.
        multibet.applyCreatedAtUpdatedAt();
        boolean multibetResult = DbRecord.saveOrUpdate(multibet);
        if(!multibetResult) return -1;

        boolean betsResult = true;
        for(BetViewHolder betViewHolder : betsViewHolders) {
            Bet bet = betViewHolder.collectDataFromView();
            if(betIdsFromDatabase.contains(bet.id)) betIdsFromDatabase.remove(bet.id);
            // Each bet takes the multibet's id, bookmaker, tipster and stake, so the rows cannot
            // differ on these.
            bet.multibetId = multibet.id;
            bet.bookmakerId = multibet.bookmakerId;
            if(multibet.tipsterId != null)
                bet.tipsterId = multibet.tipsterId;
            bet.stake = multibet.stake;
            // After the first failed save the remaining bets are not saved
            boolean betResult = betsResult && DbRecord.saveOrUpdate(bet);
            betsResult &= betResult;
        }

        // Bets from removed rows are deleted even when saving a row failed.
        if(betIdsFromDatabase.size() > 0) {
            Bet.deleteByIds(betIdsFromDatabase.toArray(new Integer[betIdsFromDatabase.size()]));
        }

        // multibetResult is always true here, so only the bets decide the result.
        if(multibetResult && betsResult) return multibet.id;
        else return -1;
    }

    /**
     * Saves row 0 as a standalone bet: multibetId is set to null, and the bookmaker, tipster and
     * stake come from the form. Returns the bet's id as read after the save, or -1 if the stake
     * does not parse or the save fails.
     */
    private int saveOrUpdateAsSingleBet() {
        int betId = -1;

        Double stakeValue = Utils.parseDoubleSafely(stake.getText().toString());
        if(stakeValue == null) return -1;

        Bet bet = betsViewHolders.get(0).collectDataFromView();
        bet.multibetId = null;
        bet.bookmakerId = selectedBookmaker.id;
        if(selectedTipster != null)
            bet.tipsterId = selectedTipster.id;
        bet.stake = stakeValue;
        boolean betResult = DbRecord.saveOrUpdate(bet);

        if(betResult) betId = bet.id;
        else return -1;

        return betId;
    }
}
