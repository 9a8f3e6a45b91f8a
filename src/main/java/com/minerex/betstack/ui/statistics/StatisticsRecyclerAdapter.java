/*
 * Binds each StatisticsRow to a list item showing name, bet count, win rate, profit, yield,
 * average odds and average stake. It also shows a color bar in the same color as the row's pie
 * slice. The adapter reads the caller's list directly, so the caller must call a notify method
 * after changing that list.
 */
package com.minerex.betstack.ui.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.betstack.R;
import com.minerex.betstack.data.StatisticsRow;

import java.util.List;
import java.util.Locale;

public class StatisticsRecyclerAdapter extends RecyclerView.Adapter<StatisticsRecyclerAdapter.ViewHolder> {

    /**
     * This is the list object passed in, not a copy, so the owner's refills show up on the next
     * bind.
     */
    private List<StatisticsRow> dataSet;

    public StatisticsRecyclerAdapter(List<StatisticsRow> dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Finds the eight child views once, when the item is inflated, so binding does not search for
     * them again.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {

        View colorIndicator;
        TextView dataName;
        TextView betsCount;
        TextView winRate;
        TextView profit;
        TextView yield;
        TextView oddsAverage;
        TextView stakeAverage;

        public ViewHolder(View view) {
            super(view);

            colorIndicator = view.findViewById(R.id.color_indicator);
            dataName = view.findViewById(R.id.data_name);
            betsCount = view.findViewById(R.id.bets_count);
            winRate = view.findViewById(R.id.win_rate);
            profit = view.findViewById(R.id.profit);
            yield = view.findViewById(R.id.yield);
            oddsAverage = view.findViewById(R.id.odds_average);
            stakeAverage = view.findViewById(R.id.stake_average);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item_statistics, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StatisticsRow row = dataSet.get(position);

        holder.dataName.setText(row.dataName);
        holder.betsCount.setText(String.valueOf(row.betsCount));
        // Win rate is rounded to a whole number and '%' is appended through %c. For example, 55.6
        // shows as 56%.
        holder.winRate.setText(String.format(Locale.getDefault(), "%.0f%c", row.winRate, '%'));

        // Zero and gains get a plus sign and the primary color. Losses keep the minus sign from
        // formatting and turn red. For example, 12.4 shows +12 and -3.6 shows -4.
        if (row.profit >= 0) {
            holder.profit.setText(String.format(Locale.getDefault(), "+%.0f", row.profit));
            holder.profit.setTextColor(holder.profit.getResources().getColor(R.color.primary));
        } else {
            holder.profit.setText(String.format(Locale.getDefault(), "%.0f", row.profit));
            holder.profit.setTextColor(holder.profit.getResources().getColor(R.color.bd_red_color));
        }

        // Uses the same sign and color rule as profit, with a percent sign appended.
        if (row.yield >= 0) {
            holder.yield.setText(String.format(Locale.getDefault(), "+%.0f%c", row.yield, '%'));
            holder.yield.setTextColor(holder.yield.getResources().getColor(R.color.primary));
        } else {
            holder.yield.setText(String.format(Locale.getDefault(), "%.0f%c", row.yield, '%'));
            holder.yield.setTextColor(holder.yield.getResources().getColor(R.color.bd_red_color));
        }

        // Odds get three decimals and stakes two, using the device locale's decimal separator. For
        // example, 1.8756 shows as 1.876 in an English locale.
        holder.oddsAverage.setText(String.format(Locale.getDefault(), "%.3f", row.oddsAverage));
        holder.stakeAverage.setText(String.format(Locale.getDefault(), "%.2f", row.stakeAverage));

        holder.colorIndicator.setBackgroundColor(row.color);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

}
