/*
 * Binds a mixed list of bets to two row layouts, chosen by each bet's type. Single-bet rows show
 * date, sport, bookmaker, title, stake, pick and odd. Multibet rows show totals plus an expandable
 * container with one inflated view per sub-bet. Every row's actions button opens MyBetsActionMenu,
 * and the chosen entry goes to the shared listener together with the bet the row currently shows.
 * A highlight set through setHighlightedItemId is used up by the first bound row whose id and kind
 * match, and that row blinks once. The list is the caller's own object, so the caller must notify
 * after changing it.
 */
package com.minerex.betstack.ui.bets.my_bets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minerex.betstack.R;
import com.minerex.betstack.data.IBet;
import com.minerex.betstack.data.UIBet;
import com.minerex.betstack.data.UIMultibet;
import com.minerex.betstack.ui.bets.IBetActionExtendedListener;

import java.util.List;
import java.util.Locale;

public class MyBetsRecyclerAdapter extends RecyclerView.Adapter<MyBetsRecyclerAdapter.ViewHolder> {
    private final Context context;
    private List<IBet> dataSet;
    private final IBetActionExtendedListener betListActionListener;
    /**
     * Null means no highlight is pending. The binding code sets it back to null once a row has
     * blinked.
     */
    private Integer highlightedItemId;
    /**
     * Decides which holder kind may use the pending highlight: multibet rows when true, single-bet
     * rows when false.
     */
    private boolean isHighlightedMultiBet;

    /**
     * Only records the request. Rows pick it up the next time they bind, so the caller has to
     * trigger a refresh.
     */
    public void setHighlightedItemId(int id, boolean isMultiBet) {
        highlightedItemId = id;
        isHighlightedMultiBet = isMultiBet;
    }

    public MyBetsRecyclerAdapter(Context context, List<IBet> dataSet, IBetActionExtendedListener betListActionListener) {
        this.context = context;
        this.dataSet = dataSet;
        this.betListActionListener = betListActionListener;
    }

    @Override
    public MyBetsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view; a single bet gets its own layout, anything else the multibet one
        ViewHolder vH;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the value of bet.getType(). Any value other than Bet gets the multibet layout,
        // and bindToData then casts to UIMultibet, so each type must match its layout.
        if (viewType == IBet.Type.Bet) {
            View parentView = inflater.inflate(R.layout.recycler_view_item_bet, parent, false);
            vH = new SingleBetViewHolder(parentView, viewType);
        } else {
            View multiBetView = inflater.inflate(R.layout.recycler_view_item_multibet, parent, false);
            vH = new MultiBetViewHolder(multiBetView, viewType);
        }
        return vH;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IBet bet = dataSet.get(position);
        holder.bindToData(bet);
    }

    @Override
    public int getItemViewType(int position) {
        IBet bet = dataSet.get(position);
        // The bet's type doubles as the view type, which onCreateViewHolder uses to pick the
        // layout.
        return bet.getType();
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by each subclass's bindToData, so the menu and the settle button act on the bet the
         * holder shows at the moment of the tap, even after recycling.
         */
        protected IBet bet;
        protected View.OnClickListener onActionsButtonClickListener = this::showActionsMenu;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing here. Each subclass fills its own views.
         */
        public void bindToData(IBet iBet) {
        }

        protected void showActionsMenu(View anchor) {
            ViewHolder self = this;
            MyBetsActionMenu menu = new MyBetsActionMenu(context, menuClickedItem -> {
                // The bet is read when a menu entry is tapped, not when the menu opens. Ids other
                // than the four entries are ignored.
                switch (menuClickedItem.getId()) {
                    case R.id.action_share:
                        betListActionListener.onBetShare(self.bet);
                        break;

                    case R.id.action_edit:
                        betListActionListener.onBetEdit(self.bet);
                        break;

                    case R.id.action_copy:
                        betListActionListener.onBetCopy(self.bet);
                        break;

                    case R.id.action_delete:
                        betListActionListener.onBetDelete(self.bet);
                        break;
                }
            });
            final int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Places the popup's top-left corner one anchor-width to the left of the anchor and
            // just below it. For example, a 48×48 anchor at screen (900, 400) puts the popup at
            // (852, 448).
            menu.showAtLocation(anchor.getRootView(), Gravity.TOP | Gravity.LEFT, location[0] - anchor.getWidth(), location[1] + anchor.getHeight());
        }
    }

    public class SingleBetViewHolder extends ViewHolder {

        private ImageView sportIcon;
        private TextView sport;
        private TextView bookmaker;
        private TextView title;
        private TextView stake;
        private TextView pick;
        private TextView odd;
        private TextView date;
        private TextView month;
        private TextView time;
        private View settleBetButton;
        private View actionsButton;

        public SingleBetViewHolder(View itemView, int type) {
            super(itemView);

            sportIcon = itemView.findViewById(R.id.sport_icon);
            sport = itemView.findViewById(R.id.sport);
            bookmaker = itemView.findViewById(R.id.bookmaker);
            title = itemView.findViewById(R.id.title);
            stake = itemView.findViewById(R.id.stake);
            pick = itemView.findViewById(R.id.pick);
            odd = itemView.findViewById(R.id.odd);
            date = itemView.findViewById(R.id.date);
            month = itemView.findViewById(R.id.month);
            time = itemView.findViewById(R.id.time);
            settleBetButton = itemView.findViewById(R.id.settle_bet_button);
            actionsButton = itemView.findViewById(R.id.actions_button);
        }

        @Override
        public void bindToData(IBet iBet) {
            bet = iBet;
            // The view type guarantees this holder only receives single bets.
            UIBet uiBet = (UIBet) iBet;
            date.setText(uiBet.data.date.toString("dd"));
            month.setText(uiBet.data.date.toString("MMM"));
            time.setText(uiBet.data.date.toString("HH:mm"));
            sportIcon.setImageResource(uiBet.sport.imageResId);

            String sportName = context.getString(uiBet.sport.nameResId);
            // Without a league only the sport name is shown. Otherwise the two are joined, e.g.
            // "Tennis" and "Cup A" become "Tennis/Cup A".
            String displaySport = uiBet.league != null ? sportName + "/" + uiBet.league.name : sportName;
            sport.setText(displaySport);

            bookmaker.setText(uiBet.bookmaker.name);

            String betTitle = uiBet.getName();
            title.setText(betTitle);

            // Three decimals in the device locale, e.g. a stake of 2.5 shows as "2.500", or
            // "2,500" where a comma is the decimal sign.
            stake.setText(String.format(Locale.getDefault(), "%.3f", uiBet.data.stake));
            odd.setText(String.format(Locale.getDefault(), "%.3f", uiBet.data.odd));
            // Without a pick the text is cleared, so a recycled holder drops the previous bet's pick.
            pick.setText(uiBet.pick != null ? uiBet.pick.value : "");
            // The same listener objects are attached on each bind. They read the bet field when
            // tapped, so no new listener is needed per bet.
            settleBetButton.setOnClickListener(onSettleBetButtonClickListener);
            actionsButton.setOnClickListener(onActionsButtonClickListener);

            // Most binds stop here. A match needs both the id and the single-bet kind, and
            // clearing the id first makes the blink happen only once, even if the row binds again
            // later.
            if (highlightedItemId == null) return;
            if (bet.getId() == highlightedItemId && !isHighlightedMultiBet) {
                highlightedItemId = null;
                Animation blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink_animation);
                itemView.startAnimation(blinkAnimation);
            }
        }

        /**
         * Reads the bet at click time, so a recycled row settles the bet it currently shows.
         */
        private OnClickListener onSettleBetButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                betListActionListener.onBetSettle(bet);
            }
        };
    }

    public class MultiBetViewHolder extends ViewHolder {

        /**
         * Per holder and false at first. It is flipped only by onExpandButtonClickListener, which
         * also keeps the arrow icon and the container's visibility in step with it.
         */
        private boolean isExpanded;
        private TextView bookmaker;
        private TextView title;
        private TextView stake;
        private TextView odd;
        private ImageButton expandButton;
        private LinearLayout subBetsContainer;
        private View settleBetButton;
        private View actionsButton;

        public MultiBetViewHolder(View itemView, int type) {
            super(itemView);
            bookmaker = itemView.findViewById(R.id.bookmaker);
            title = itemView.findViewById(R.id.title);
            stake = itemView.findViewById(R.id.stake);
            odd = itemView.findViewById(R.id.odd);
            expandButton = itemView.findViewById(R.id.expand_button);
            subBetsContainer = itemView.findViewById(R.id.sub_bets_container);
            settleBetButton = itemView.findViewById(R.id.settle_bet_button);
            actionsButton = itemView.findViewById(R.id.actions_button);
        }

        @Override
        public void bindToData(IBet iBet) {
            bet = iBet;
            // The view type guarantees this holder only receives non-single bets.
            UIMultibet multibet = (UIMultibet) iBet;

            bookmaker.setText(multibet.bookmaker.name);

            String betTitle = multibet.getName();
            title.setText(betTitle);

            // The stake is shown with no decimals and the odd with three, e.g. 12.6 and 3.1416
            // show as "13" and "3.142".
            stake.setText(String.format(Locale.getDefault(), "%.0f", multibet.getStake()));
            odd.setText(String.format(Locale.getDefault(), "%.3f", multibet.getOdd()));
            settleBetButton.setOnClickListener(onSettleBetButtonClickListener);
            expandButton.setOnClickListener(onExpandButtonClickListener);
            actionsButton.setOnClickListener(onActionsButtonClickListener);
            // A recycled holder starts collapsed, whatever the multibet bound before showed.
            if (isExpanded)
                onExpandButtonClickListener.onClick(expandButton);

            // Emptied first, otherwise the sub-bet views from every earlier bind of this holder
            // would pile up. The views are inflated anew on each bind.
            subBetsContainer.removeAllViews();
            for (UIBet subBet : multibet.subBets) {
                View subBetView = getAndFillViewForSubBet(subBet);
                subBetsContainer.addView(subBetView);
            }

            // Same single-use rule as for single bets, but the match needs the multibet kind.
            if (highlightedItemId == null) return;
            if (bet.getId() == highlightedItemId && isHighlightedMultiBet) {
                highlightedItemId = null;
                Animation blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink_animation);
                itemView.startAnimation(blinkAnimation);
            }
        }

        private OnClickListener onSettleBetButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                betListActionListener.onBetSettle(bet);
            }
        };

        private OnClickListener onExpandButtonClickListener = new OnClickListener() {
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

        /**
         * Inflated without a parent, so the layout's root parameters are not applied. They are set
         * here instead: full width, height wrapping the content.
         */
        public View getAndFillViewForSubBet(UIBet subBet) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View parentView = inflater.inflate(R.layout.list_item_sub_bet, null, false);
            parentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            ImageView sportIcon = parentView.findViewById(R.id.sport_icon);
            TextView sport = parentView.findViewById(R.id.sport);
            TextView line1 = parentView.findViewById(R.id.line_1);
            TextView line2 = parentView.findViewById(R.id.line_2);
            TextView line3 = parentView.findViewById(R.id.line_3);
            TextView date = parentView.findViewById(R.id.date);
            TextView month = parentView.findViewById(R.id.month);
            TextView time = parentView.findViewById(R.id.time);

            date.setText(subBet.data.date.toString("dd"));
            month.setText(subBet.data.date.toString("MMM"));
            time.setText(subBet.data.date.toString("HH:mm"));
            sportIcon.setImageDrawable(context.getResources().getDrawable(subBet.sport.imageResId));

            String sportName = context.getString(subBet.sport.nameResId);
            String displaySport = subBet.league != null ? sportName + "/" + subBet.league.name : sportName;
            sport.setText(displaySport);

            line1.setText(subBet.getName());

            // Without a pick the text starts with the odd, e.g. " @1.85". With pick "Home" and odd
            // 1.85 it reads "Home @1.85".
            String pick = subBet.pick != null ? subBet.pick.value : "";
            line2.setText(String.format(Locale.getDefault(), "%s @%.2f", pick, subBet.data.odd));
            // The stake is rounded to a whole number and shown out of ten, followed by a tab and
            // the bookmaker's name, e.g. a stake of 3 reads "3/10" then the name.
            line3.setText(String.format(Locale.getDefault(), "%.0f/10\t%s", subBet.data.stake, subBet.bookmaker.name));

            return parentView;
        }
    }
}
