/*
 * Builds and manages one bet's editable block in the bet wizard. It inflates the layout, fills it
 * from the Bet, and wires up error-clearing watchers, the sport and date pickers, and the delete
 * button. Date and sport are written into the bet as soon as a dialog returns. League, teams, pick
 * and odd stay in the views until collectDataFromView saves the selected records and copies their
 * ids into the bet. isBetDataValid marks missing fields with errors, and tapping the header
 * switches between the full form and a short caption summary.
 */
package com.minerex.betstack.ui.bet_wizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.betstack.R;
import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.League;
import com.minerex.betstack.data.Pick;
import com.minerex.betstack.data.Sport;
import com.minerex.betstack.data.Team;
import com.minerex.betstack.database.DbRecord;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.common.bd_auto_complete_view.BDAutoCompleteType;
import com.minerex.betstack.ui.common.bd_auto_complete_view.BDAutoCompleteView;
import com.minerex.betstack.ui.common.bd_date_time_picker_dialog.BDDateTimePickerDialogFragment;
import com.minerex.betstack.ui.common.bd_date_time_picker_dialog.IBDDateTimePickerDialogResultListener;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogFragment;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogItem;
import com.minerex.betstack.ui.common.bd_list_dialog.BDListDialogResultListener;
import com.minerex.betstack.utils.DateUtils;
import com.minerex.betstack.utils.StringUtils;
import com.minerex.betstack.utils.Utils;
import com.minerex.betstack.utils.ViewsUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;

public class BetViewHolder {

    //region - Fields

    private Bet bet;
    private Context context;
    private final IBetWizardActionListener betWizardActionListener;

    /**
     * Each holder gets its own random id, and equals and hashCode use only this id. Two holders
     * for identical bets therefore stay distinct, for example when the wizard removes one from a
     * list.
     */
    private final String uniqueIdentifier;

    //region - Views

    public View itemView;
    private View infoContainer;

    /** In caption there will be home-away team and pick, when item collapsed */
    private TextView caption;
    private View dateTimeButton;
    private View sportButton;
    private TextView dateTimePreview;
    private TextView sportPreview;
    private BDAutoCompleteView league;
    private BDAutoCompleteView homeTeam;
    private BDAutoCompleteView awayTeam;
    private BDAutoCompleteView pick;
    private EditText odd;
    private View deleteButton;

    //endregion

    //endregion

    //region - Constructors

    public BetViewHolder(Context context, Bet bet, IBetWizardActionListener betWizardActionListener) {
        this.context = context;
        this.bet = bet;
        this.betWizardActionListener = betWizardActionListener;
        this.uniqueIdentifier = UUID.randomUUID().toString();

        // The view is built right away, so itemView can be used as soon as construction returns.
        createView();
    }

    //endregion

    //region - Public Methods

    public void createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the root's layout params are not applied until the caller adds
        // itemView to a container.
        itemView = inflater.inflate(R.layout.list_view_item_bet_wizard, null, false);

        View headerContainer = itemView.findViewById(R.id.header_container);

        infoContainer = itemView.findViewById(R.id.info_container);
        caption = itemView.findViewById(R.id.caption);
        dateTimeButton = itemView.findViewById(R.id.date_time_button);
        sportButton = itemView.findViewById(R.id.sport_button);
        dateTimePreview = itemView.findViewById(R.id.date_time_preview);
        sportPreview = itemView.findViewById(R.id.sport_preview);
        league = itemView.findViewById(R.id.league);
        homeTeam = itemView.findViewById(R.id.home_team);
        awayTeam = itemView.findViewById(R.id.away_team);
        pick = itemView.findViewById(R.id.pick);
        odd = itemView.findViewById(R.id.odd);
        deleteButton = itemView.findViewById(R.id.delete_button);

        // Completion types are set before fillData writes text into these fields.
        league.setupWithCompletionType(BDAutoCompleteType.LEAGUE);
        homeTeam.setupWithCompletionType(BDAutoCompleteType.TEAM);
        awayTeam.setupWithCompletionType(BDAutoCompleteType.TEAM);
        pick.setupWithCompletionType(BDAutoCompleteType.PICK);

        headerContainer.setOnClickListener(onHeaderClickListener);

        fillData();
    }

    //endregion

    //region - Private Methods

    private void fillData() {
        if (bet.date != null) {
            dateTimePreview.setText(
                DateUtils.getOSFormattedDateTime(context, bet.date)
            );
        } else {
            dateTimePreview.setText(R.string.select_date_time);
        }

        // A missing sport and the unknown sport are handled the same way: both show the select
        // prompt.
        Sport sport = Sport.getById(bet.sport);
        if (sport != null && sport.id != Sport.unknown.id) {
            sportPreview.setText(sport.nameResId);
        } else {
            sportPreview.setText(R.string.select_sport);
        }

        // Each record is looked up by the id stored on the bet; if there is no match, the field is
        // left empty.
        League league = League.getById(
            League.class, "league",
            "id", bet.leagueId
        );

        Team homeTeam = Team.getById(
            Team.class, "team",
            "id", bet.homeTeamId
        );

        Team awayTeam = Team.getById(
            Team.class, "team",
            "id", bet.awayTeamId
        );

        Pick betPick = Pick.getById(
            Pick.class, "pick",
            "id", bet.pickId
        );

        if (league != null) {
            this.league.setText(league.getValue());
        } else {
            this.league.setText("");
        }

        if (homeTeam != null) {
            this.homeTeam.setText(homeTeam.getValue());
        } else {
            this.homeTeam.setText("");
        }

        if (awayTeam != null) {
            this.awayTeam.setText(awayTeam.getValue());
        } else {
            this.awayTeam.setText("");
        }

        if (betPick != null) {
            this.pick.setText(betPick.getValue());
        } else {
            this.pick.setText("");
        }

        // An odd of 0 or below shows an empty field, so a new bet with odd 0.0 shows a blank box
        // instead of "0".
        if (bet.odd > 0) {
            ViewsUtils.setTextDoubleValue(this.odd, bet.odd);
        } else {
            this.odd.setText("");
        }

        // Watchers are added after the initial text is set, so filling the form does not fire
        // them; later edits clear that field's error.
        dateTimePreview.addTextChangedListener(
            new BetFieldErrorRemoveListener(dateTimePreview)
        );

        sportPreview.addTextChangedListener(
            new BetFieldErrorRemoveListener(sportPreview)
        );

        this.league.addTextChangedListener(
            new BetFieldErrorRemoveListener(this.league)
        );

        this.homeTeam.addTextChangedListener(
            new BetFieldErrorRemoveListener(this.homeTeam)
        );

        this.awayTeam.addTextChangedListener(
            new BetFieldErrorRemoveListener(this.awayTeam)
        );

        this.pick.addTextChangedListener(
            new BetFieldErrorRemoveListener(this.pick)
        );

        this.odd.addTextChangedListener(
            new BetFieldErrorRemoveListener(this.odd)
        );

        this.dateTimeButton.setOnClickListener(onDateTimeButtonClickListener);
        this.sportButton.setOnClickListener(onSportButtonClickListener);

        // Delete only informs the listener with this holder; removing itemView from the screen is
        // left to the listener.
        this.deleteButton.setOnClickListener(onDeleteButtonClickListener);
    }

    //endregion

    //region - Public Methods

    public void expandInfoView() {
        caption.setText(R.string.collapse);
        infoContainer.setVisibility(View.VISIBLE);
    }

    public void collapseInfoView() {
        // The summary uses the selected items, not the typed text. For example, home A, away B,
        // pick 1 and odd text 1.85 give "A - B", then a line break, then "1 @1.85". With only an
        // away team selected it gives " - B".
        StringBuilder stringBuilder = new StringBuilder();

        if (this.homeTeam.getSelectedItem() != null) {
            stringBuilder.append(this.homeTeam.getSelectedItem().getValue());
        }

        if (this.awayTeam.getSelectedItem() != null) {
            stringBuilder.append(" - ");
            stringBuilder.append(this.awayTeam.getSelectedItem().getValue());
        }

        if (this.pick.getSelectedItem() != null) {
            stringBuilder.append("\n");
            stringBuilder.append(this.pick.getSelectedItem().getValue());
        }

        // The odd is added only if its text parses as a double, and it is added exactly as typed,
        // without reformatting.
        if (this.odd.getText() != null &&
            Utils.parseDoubleSafely(this.odd.getText().toString()) != null)
        {
            stringBuilder.append(" @");
            stringBuilder.append(this.odd.getText());
        }

        if (stringBuilder.length() > 0) {
            caption.setText(stringBuilder.toString());
        } else {
            caption.setText(R.string.open_to_enter_info);
        }

        infoContainer.setVisibility(View.GONE);
    }

    //endregion

    //region - Public Methods

    /**
     * This method will collect data from view and make it ready for save
     */
    public Bet collectDataFromView() {
        // The casts assume each auto-complete field returns the record type that matches the
        // completion type set in createView.
        League league = (League) this.league.getSelectedItem();
        Team homeTeam = (Team) this.homeTeam.getSelectedItem();
        Team awayTeam = (Team) this.awayTeam.getSelectedItem();
        Pick pick = (Pick) this.pick.getSelectedItem();

        DbRecord.saveOrUpdate(league);
        DbRecord.saveOrUpdate(homeTeam);

        if (awayTeam != null) {
            DbRecord.saveOrUpdate(awayTeam);
        }

        if (pick != null) {
            DbRecord.saveOrUpdate(pick);
        }

        // Unselected fields leave the bet's earlier league, away-team and pick ids unchanged.
        if (league != null) {
            bet.leagueId = league.id;
        }

        // Requires a selected home team, because its id is read without a null check.
        bet.homeTeamId = homeTeam.id;

        if (awayTeam != null) {
            bet.awayTeamId = awayTeam.id;
        }

        if (pick != null) {
            bet.pickId = pick.id;
        }

        bet.odd = Utils.parseDoubleOrDefault(odd.getText().toString());

        // The same Bet passed to the constructor is changed in place and returned, with its
        // timestamps set.
        bet.applyCreatedAtUpdatedAt();

        return bet;
    }

    /**
     * This method will validate all data of bet items and mark views with errors
     */
    public boolean isBetDataValid() {
        // Every check runs with no early return, so all invalid fields are marked in one pass.
        boolean result = true;

        if (bet.date == null) {
            dateTimePreview.setError(context.getResources().getString(R.string.please_enter_value));
            result = false;
        }

        if (bet.sport == Sport.unknown.id) {
            sportPreview.setError(context.getResources().getString(R.string.please_enter_value));
            result = false;
        }

        // Home team and odd are checked only for non-empty text; date and sport are checked on the
        // bet, where the dialogs store them.
        if (StringUtils.isNullOrEmpty(this.homeTeam.getText().toString())) {
            this.homeTeam.setError(context.getResources().getString(R.string.please_enter_value));
            result = false;
        }

        if (StringUtils.isNullOrEmpty(this.odd.getText().toString())) {
            this.odd.setError(context.getResources().getString(R.string.please_enter_value));
            result = false;
        }

        return result;
    }

    //endregion

    //region - Object Members

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BetViewHolder that = (BetViewHolder) o;

        return uniqueIdentifier.equals(that.uniqueIdentifier);
    }

    @Override
    public int hashCode() {
        return uniqueIdentifier.hashCode();
    }

    //endregion

    //region - Callbacks

    private View.OnClickListener onHeaderClickListener = view -> {
        // The panel's current visibility decides the toggle: visible means collapse and build the
        // summary, hidden means expand.
        if (infoContainer.getVisibility() == View.VISIBLE) {
            collapseInfoView();
        } else {
            expandInfoView();
        }
    };

    private View.OnClickListener onDeleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            betWizardActionListener.onBetRemove(BetViewHolder.this);
        }
    };

    private View.OnClickListener onSportButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog preselects the bet's current sport, or the unknown item when no real
            // sport is set yet.
            ArrayList<BDListDialogItem> dialogItems = Sport.getAsListDialogItemsList(context);
            Sport sportToEdit = Sport.getById(bet.sport);
            BDListDialogItem sportToShowInDialog;

            if (sportToEdit != null && sportToEdit.id != Sport.unknown.id) {
                sportToShowInDialog = sportToEdit.toListDialogItem(context);
            } else {
                sportToShowInDialog = Sport.getById(Sport.unknown.id).toListDialogItem(context);
            }

            // Casting context to MainActivity means this holder only works inside that activity.
            BDListDialogFragment.showDialog(
                (MainActivity) context, R.string.select_sport,
                sportToShowInDialog, dialogItems,
                new BDListDialogResultListener() {
                    @Override
                    public void onSelect(BDListDialogItem selectedSport) {
                        // The choice goes straight into the bet. The new preview text also fires
                        // that field's watcher, which clears any sport error.
                        bet.sport = selectedSport.id;
                        sportPreview.setText(selectedSport.name);
                    }

                    @Override
                    public void onCancel() {

                    }
                }
            );
        }
    };

    private View.OnClickListener onDateTimeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BDDateTimePickerDialogFragment.showDialog(
                (MainActivity) context,
                context.getResources().getString(R.string.select_date_time),
                bet.date,
                new IBDDateTimePickerDialogResultListener() {
                    @Override
                    public void onSelect(DateTime dateTime) {
                        // The date is stored on the bet at once, and updating the preview clears
                        // any date error through its watcher.
                        bet.date = dateTime;
                        dateTimePreview.setText(
                            DateUtils.getOSFormattedDateTime(
                                context, dateTime
                            )
                        );
                    }
                }
            );
       }
    };

    //endregion
}
