/*
 * Binds a list of bets to list rows, picking each row's layout from the item's type code and
 * filling its views from the bet's fields. Each holder remembers the bet it last bound, so its
 * buttons report that bet to the shared action listener: settle directly, and share, copy or
 * delete through a popup menu. Multibet rows build one child view per sub-bet inside a section
 * that a button opens and closes. A caller can mark one item for highlighting, and the next bind
 * of the matching row blinks it once and clears the mark.
 */
package com.minerex.betstack.ui.bets.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minerex.betstack.R;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.IBet;
import com.minerex.betstack.data.UIBet;
import com.minerex.betstack.data.UIMultibet;
import com.minerex.betstack.ui.bets.IBetActionListener;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the bet history list. Rows of single bets use the single-bet layout and every other
 * type uses the multibet layout.
 */
public class BetsHistoryRecyclerAdapter extends RecyclerView.Adapter<BetsHistoryRecyclerAdapter.ViewHolder> {

    /**
     * Used for string and colour lookups, inflating sub-bet views, loading the blink animation and
     * building the popup menu.
     */
    private final Context context;
    /**
     * Receives every user action from every row: settle, share, copy and delete.
     */
    private final IBetActionListener betListActionListener;
    /**
     * Holds the caller's list itself, not a copy, so item count and positions follow whatever that
     * list holds when the list asks for them.
     */
    private List<IBet> dataSet;
    /**
     * Null means nothing is pending; a value is consumed by the first matching bind, which sets it
     * back to null so the blink plays only once.
     */
    private Integer highlightedItemId;
    private boolean isHighlightedMultiBet;

    /**
     * Only stores the mark and does not refresh anything, so the blink appears when the matching
     * row is next bound. The flag decides which holder kind may match: a single-bet row ignores a
     * mark whose flag is true, and a multibet row ignores one whose flag is false.
     */
    public void setHighlightedItemId(int itemId, boolean isMultiBet) {
        this.highlightedItemId = itemId;
        this.isHighlightedMultiBet = isMultiBet;
    }

    public BetsHistoryRecyclerAdapter(Context context, List<IBet> dataSet, IBetActionListener listActionListener) {
        this.context = context;
        this.dataSet = dataSet;
        this.betListActionListener = listActionListener;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // Only a single bet is matched here. Any other value from getType() falls through to
            // the multibet holder below.
            case IBet.Type.Bet:
                itemView = inflater.inflate(R.layout.recycler_view_item_bet_history, parent, false);
                return new SingleBetViewHolder(itemView, viewType);
        }

        itemView = inflater.inflate(R.layout.recycler_view_item_multibet_history, parent, false);
        return new MultiBetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Each holder casts the item to its own concrete class, so the item at this position must
        // match the layout chosen from its type code.
        holder.bindToData(dataSet.get(i));
    }

    @Override
    public int getItemViewType(int position) {
        // The raw type code becomes the view type, which is how onCreateViewHolder picks the
        // layout.
        return dataSet.get(position).getType();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected IBet bet;
        /**
         * Built once per holder; because it reads the bet field at click time, a recycled holder's
         * menu acts on the bet bound most recently.
         */
        protected View.OnClickListener onActionsButtonClickListener = this::showActionsMenu;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Left empty on purpose; onCreateViewHolder only ever creates the two subclasses, and both
         * override it.
         */
        public void bindToData(IBet bet) {
        }

        protected void showActionsMenu(View anchor) {
            // Menu ids other than share, copy and delete are ignored.
            BetsHistoryActionMenu menu = new BetsHistoryActionMenu(context, (item) -> {
                switch (item.getId()) {
                    case R.id.action_share:
                        betListActionListener.onBetShare(bet);
                        break;
                    case R.id.action_copy:
                        betListActionListener.onBetCopy(bet);
                        break;
                    case R.id.action_delete:
                        betListActionListener.onBetDelete(bet);
                        break;
                }
            });

            // getLocationOnScreen fills the array with the anchor's top-left x and y in screen
            // pixels.
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // The menu is placed one anchor width left of the anchor and just below it; for an
            // anchor at (900, 400) that is 48 by 48, the menu opens at (852, 448).
            menu.showAtLocation(anchor.getRootView(), Gravity.TOP | Gravity.LEFT, (location[0] - anchor.getWidth()), (location[1] + anchor.getHeight()));
        }
    }

    public class SingleBetViewHolder extends ViewHolder {

        /**
         * Reads bet when clicked, so it reports whichever bet this holder shows at that time.
         */
        private View.OnClickListener onChangeStatusButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betListActionListener.onBetSettle(bet);
            }
        };

        TextView date, time, sport, bookmaker, title, stake, odd, month, pick, status;
        ImageView sportIcon;
        View changeStatusButton;
        View actionsButton;

        public SingleBetViewHolder(View itemView, int viewType) {
            super(itemView);
            sportIcon = itemView.findViewById(R.id.sport_icon);
            sport = itemView.findViewById(R.id.sport);
            bookmaker = itemView.findViewById(R.id.bookmaker);
            title = itemView.findViewById(R.id.title);
            stake = itemView.findViewById(R.id.stake);
            pick = itemView.findViewById(R.id.pick);
            odd = itemView.findViewById(R.id.odd);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
            month = itemView.findViewById(R.id.month);
            time = itemView.findViewById(R.id.time);
            changeStatusButton = itemView.findViewById(R.id.change_status_button);
            actionsButton = itemView.findViewById(R.id.actions_button);
        }

        @Override
        public void bindToData(IBet bet) {
            this.bet = bet;
            // Assumes every single-bet item is a UIBet. Any other item fails here with a
            // ClassCastException.
            UIBet singleBet = (UIBet) bet;

            // Splits the date into a two-digit day, a short month name and a 24-hour "HH:mm" time,
            // one per text view.
            date.setText(singleBet.data.date.toString("dd"));
            month.setText(singleBet.data.date.toString("MMM"));
            time.setText(singleBet.data.date.toString("HH:mm"));

            sportIcon.setImageResource(singleBet.sport.imageResId);
            String sportName = context.getString(singleBet.sport.nameResId);
            // With a league the label reads "<sport name>/<league name>"; without one it is the
            // sport name alone.
            if (singleBet.league != null)
                sportName += "/" + singleBet.league.name;
            sport.setText(sportName);

            bookmaker.setText(singleBet.bookmaker.name);
            String name = singleBet.getName();
            title.setText(name);
            // Stake is rounded to whole units, so 12.5 shows as "13"; odds keep three decimals, so
            // 1.85 shows as "1.850". Both use the device locale, so the decimal separator can be a
            // comma.
            stake.setText(String.format(Locale.getDefault(), "%.0f", singleBet.data.stake));
            odd.setText(String.format(Locale.getDefault(), "%.3f", singleBet.data.odd));

            // The empty text is needed because holders are reused: without it a bet with no pick
            // would show the previous bet's pick.
            if (singleBet.pick != null)
                pick.setText(singleBet.pick.value);
            else
                pick.setText("");

            // The same listener objects are set again on every bind; they need no rebinding
            // because they read the bet field at click time.
            changeStatusButton.setOnClickListener(onChangeStatusButtonClickListener);
            actionsButton.setOnClickListener(onActionsButtonClickListener);

            int betStatus = singleBet.getStatus();
            // Void, then half win or win, get their own colours. Every other code, including
            // unknown ones, is shown in red.
            switch (betStatus) {
                case BetStatus.VOID:
                    status.setTextColor(context.getResources().getColor(R.color.bd_blue_color));
                    break;
                case BetStatus.HALF_WIN:
                case BetStatus.WIN:
                    status.setTextColor(context.getResources().getColor(R.color.primary));
                    break;
                default:
                    status.setTextColor(context.getResources().getColor(R.color.bd_red_color));
                    break;
            }

            status.setText(BetStatus.getName(context, betStatus));

            // Needs all three checks: a mark must exist, the id must match, and the flag must say
            // single bet.
            if (highlightedItemId != null && bet.getId() == highlightedItemId && !isHighlightedMultiBet) {
                highlightedItemId = null;
                Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.blink_animation);
                itemView.startAnimation(animation1);
            }
        }
    }

    /**
     * Holds a multibet summary row with a collapsible list of sub-bet views that is rebuilt on
     * each bind.
     */
    public class MultiBetViewHolder extends ViewHolder {

        private View.OnClickListener onSettleBetButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betListActionListener.onBetSettle(bet);
            }
        };

        /**
         * Kept on the holder, not the bet. bindToData collapses the holder, so a recycled holder
         * does not show another multibet expanded.
         */
        private boolean isExpanded;

        TextView title, bookmaker, stake, odd, status;
        ImageButton expandButton;
        View settleBetButton;
        LinearLayout subBetsContainer;
        View actionsButton;

        /**
         * Each click flips the arrow icon, the container's visibility and isExpanded together, so
         * the three never disagree.
         */
        private View.OnClickListener onExpandButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    expandButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                    subBetsContainer.setVisibility(View.GONE);
                    isExpanded = false;
                } else {
                    expandButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    subBetsContainer.setVisibility(View.VISIBLE);
                    isExpanded = true;
                }
            }
        };

        public MultiBetViewHolder(View itemView) {
            super(itemView);
            bookmaker = itemView.findViewById(R.id.bookmaker);
            title = itemView.findViewById(R.id.title);
            stake = itemView.findViewById(R.id.stake);
            odd = itemView.findViewById(R.id.odd);
            expandButton = itemView.findViewById(R.id.expand_button);
            subBetsContainer = itemView.findViewById(R.id.sub_bets_container);
            status = itemView.findViewById(R.id.status);
            settleBetButton = itemView.findViewById(R.id.settle_bet_button);
            actionsButton = itemView.findViewById(R.id.actions_button);
        }

        @Override
        public void bindToData(IBet bet) {
            this.bet = bet;
            // Assumes every non-single item is a UIMultibet; any other class fails here with a
            // ClassCastException.
            UIMultibet multiplebet = (UIMultibet) bet;
            bookmaker.setText(multiplebet.bookmaker.name);
            String name = multiplebet.getName();
            title.setText(name);
            stake.setText(String.format(Locale.getDefault(), "%.0f", multiplebet.getStake()));
            odd.setText(String.format(Locale.getDefault(), "%.3f", multiplebet.getOdd()));

            // An unsettled multibet hides the label entirely. Other codes use the same colour rules
            // as single bets.
            if (multiplebet.getStatus() != BetStatus.UNSETTLED) {
                switch (multiplebet.getStatus()) {
                    case BetStatus.VOID:
                        status.setTextColor(context.getResources().getColor(R.color.bd_blue_color));
                        break;
                    case BetStatus.HALF_WIN:
                    case BetStatus.WIN:
                        status.setTextColor(context.getResources().getColor(R.color.primary));
                        break;
                    default:
                        status.setTextColor(context.getResources().getColor(R.color.bd_red_color));
                        break;
                }
                status.setText(BetStatus.getName(context, multiplebet.getStatus()));
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }

            // Here settling reports the multibet as a whole, not one of its sub-bets.
            settleBetButton.setOnClickListener(onSettleBetButtonClickListener);
            expandButton.setOnClickListener(onExpandButtonClickListener);
            actionsButton.setOnClickListener(onActionsButtonClickListener);
            // Collapses by reusing the toggle listener rather than setting the views directly, so
            // the icon and visibility change the same way as a user click.
            if (isExpanded)
                onExpandButtonClickListener.onClick(expandButton);
            // Clearing first matters: a reused holder still holds the previous bet's sub-bet
            // views, and adding without removing would stack them.
            subBetsContainer.removeAllViews();

            // An empty sub-bet list leaves the container empty, yet it can still be opened and
            // closed.
            for (UIBet subBet : multiplebet.subBets) {
                View subBetItem = getAndFillViewForSubBet(subBet);
                subBetsContainer.addView(subBetItem);
            }

            // Matches only when the mark's flag says multibet, so a single bet sharing this id
            // does not trigger it.
            if (highlightedItemId != null && bet.getId() == highlightedItemId && isHighlightedMultiBet) {
                highlightedItemId = null;
                Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.blink_animation);
                itemView.startAnimation(animation1);
            }
        }

        /**
         * Inflates and fills one standalone sub-bet row; the caller adds it to the container.
         */
        public View getAndFillViewForSubBet(UIBet bet) {
            View subBetItemView = LayoutInflater.from(context).inflate(R.layout.list_item_sub_bet, null, false);
            // The view is inflated without a parent, so it has no layout params of its own; these
            // make it span the container's width and wrap its content's height.
            subBetItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView sportIcon = subBetItemView.findViewById(R.id.sport_icon);
            TextView sport = subBetItemView.findViewById(R.id.sport);
            TextView line1 = subBetItemView.findViewById(R.id.line_1);
            TextView line2 = subBetItemView.findViewById(R.id.line_2);
            TextView line3 = subBetItemView.findViewById(R.id.line_3);
            TextView date = subBetItemView.findViewById(R.id.date);
            TextView month = subBetItemView.findViewById(R.id.month);
            TextView time = subBetItemView.findViewById(R.id.time);
            date.setText(bet.data.date.toString("dd"));
            month.setText(bet.data.date.toString("MMM"));
            time.setText(bet.data.date.toString("HH:mm"));
            sportIcon.setImageDrawable(context.getResources().getDrawable(bet.sport.imageResId));
            String sportName = context.getString(bet.sport.nameResId);
            // Uses the same "<sport name>/<league name>" rule as a single-bet row.
            sport.setText(bet.league != null ? sportName + "/" + bet.league.name : sportName);
            line1.setText(bet.getName());
            String pick = bet.pick != null ? bet.pick.value : "";
            // Sub-bet odds use two decimals, unlike the three on a full row: pick "1" at odds
            // 1.857 shows "1 @1.86", and a missing pick leaves just " @1.86".
            line2.setText(String.format(Locale.getDefault(), "%s @%.2f", pick, bet.data.odd));
            // Stake is rounded to a whole number and followed by "/10", a tab and the bookmaker
            // name, so a stake of 3.0 shows "3/10" then the name.
            line3.setText(String.format(Locale.getDefault(), "%.0f/10\t%s", bet.data.stake, bet.bookmaker.name));
            return subBetItemView;
        }
    }
}
