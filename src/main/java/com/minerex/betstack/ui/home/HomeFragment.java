/*
 * Shows the home dashboard: bookmaker, tipster and pick counts, overall yield and profit, and a
 * pie chart of bet outcomes. onCreateView looks up the views once and wires the navigation
 * buttons. Each time the fragment is shown, onShown re-reads counts and sums from the data
 * classes, colours each figure by its sign and rebuilds the chart. After a short delay it scrolls
 * back to the top and may ask the user to rate the app.
 */
package com.minerex.betstack.ui.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minerex.betstack.App;
import com.minerex.betstack.BDPreferences;
import com.minerex.betstack.R;
import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.BetStatus;
import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.data.Multibet;
import com.minerex.betstack.data.Tipster;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.utils.TaskUtils;
import com.minerex.betstack.utils.chart.PieChart;
import com.minerex.betstack.utils.chart.PieSlice;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class HomeFragment extends UIFragment {

    private TextView picksCount;
    private TextView yieldPercent;
    private TextView profitRate;
    private TextView yieldPercentLabel;
    private TextView profitRateLabel;
    private TextView win;
    private TextView lost;
    private View chartPreview;
    private TextView bookmakersCount;
    private TextView tipstersCount;
    private View wonContainer;
    private View lostContainer;
    private PieChart chart;
    private ScrollView scrollView;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        picksCount = view.findViewById(R.id.picks_count);
        yieldPercent = view.findViewById(R.id.yield_percent);
        profitRate = view.findViewById(R.id.profit_rate);
        yieldPercentLabel = view.findViewById(R.id.yield_label);
        profitRateLabel = view.findViewById(R.id.profit_label);
        win = view.findViewById(R.id.win);
        lost = view.findViewById(R.id.lost);
        chartPreview = view.findViewById(R.id.chart_preview);
        bookmakersCount = view.findViewById(R.id.bookmaker_count);
        tipstersCount = view.findViewById(R.id.tipster_count);
        wonContainer = view.findViewById(R.id.won_container);
        lostContainer = view.findViewById(R.id.lost_container);
        chart = view.findViewById(R.id.chart);
        scrollView = view.findViewById(R.id.scroll_view);

        // These buttons hand navigation to the inherited activity field rather than switching
        // pages here.
        view.findViewById(R.id.bookmakers_button).setOnClickListener(v -> activity.showBookmakersPage());
        view.findViewById(R.id.tipsters_button).setOnClickListener(v -> activity.showTipstersPage());
        view.findViewById(R.id.stats_button).setOnClickListener(v -> activity.showStatisticsPage());

        return view;
    }

    @Override
    public boolean hideToolbar() {
        return false;
    }

    @Override
    public void onShown(Object arguments) {
        super.onShown(arguments);

        // Data is reloaded on every show rather than once in onCreateView, so the figures are
        // rebuilt each time the page appears.
        collectAndPopulateData();

        // The scroll reset and rating check run on the main thread 100 ms after the data has been
        // filled in.
        TaskUtils.postOnMainAfter(100, () -> {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            checkForUserRate();
        });
    }

    /**
     * Returns early once the user has rated. Otherwise it shows the rating dialog only when at
     * least 5 whole days separate the stored last attempt from now. Days.daysBetween counts only
     * complete days, so a gap of 4 days 23 hours gives 4 and no dialog.
     */
    private void checkForUserRate() {
        BDPreferences preferences = App.instance.preferences;
        boolean userRatedApp = preferences.getUserRatedApp();

        if (userRatedApp) {
            return;
        }

        DateTime today = DateTime.now();
        DateTime lastAttempt = new DateTime(preferences.getLastUserRateAttemptDateMillis());
        int daysBetween = Days.daysBetween(lastAttempt, today).getDays();

        if (daysBetween >= 5) {
            ((MainActivity) getActivity()).showUserRateDialog();
        }
    }

    private void collectAndPopulateData() {

        int bookmakerCount = Bookmaker.getCountAll("bookmaker");
        bookmakersCount.setText(String.valueOf(bookmakerCount));

        int tipsterCount = Tipster.getCountAll("tipster");
        tipstersCount.setText(String.valueOf(tipsterCount));

        // Picks add single and multi bet history counts, and stakes and profits are likewise
        // summed across both kinds. For example, a total profit of 30 on a total stake of 200
        // gives a yield of 15, shown as +15%.
        int pickCount = Bet.getBetsHistoryCount() + Multibet.getMultiBetsHistoryCount();
        double tmpProfitSingleBets =  Bet.getProfit();
        double tmpProfitMultiBets =  Multibet.getProfit();
        double yieldValue;
        double profit;
        double allStaked =  Bet.getAllStaked() + Multibet.getAllStaked();

        // A zero total stake would divide by zero, so the yield is set to 0 and then shows as +0%.
        if(allStaked!=0){
            yieldValue = 100 * ((tmpProfitSingleBets + tmpProfitMultiBets) / allStaked);
        } else{
            yieldValue = 0;
        }
        profit = tmpProfitSingleBets + tmpProfitMultiBets;

        picksCount.setText(String.valueOf(pickCount));

        // Zero counts as non-negative and gets a plus sign and the primary colour. %.0f rounds to
        // whole numbers, so -0.4 falls in the else branch and shows as -0%.
        if(yieldValue>=0){
            yieldPercent.setText(String.format(Locale.getDefault(),"+%.0f%c", yieldValue, '%'));
            yieldPercent.setTextColor(getResources().getColor(R.color.primary));
            yieldPercentLabel.setTextColor(getResources().getColor(R.color.primary));
        }else{
            yieldPercent.setText(String.format(Locale.getDefault(),"%.0f%c", yieldValue, '%'));
            yieldPercent.setTextColor(getResources().getColor(R.color.bd_red_color));
            yieldPercentLabel.setTextColor(getResources().getColor(R.color.bd_red_color));
        }

        // Profit follows the same sign and colour rule but is shown in whole units with no percent
        // sign.
        if(profit>=0){
            profitRate.setText(String.format(Locale.getDefault(),"+%.0f", profit));
            profitRate.setTextColor(getResources().getColor(R.color.primary));
            profitRateLabel.setTextColor(getResources().getColor(R.color.primary));
        }else{
            profitRate.setText(String.format(Locale.getDefault(),"%.0f", profit));
            profitRate.setTextColor(getResources().getColor(R.color.bd_red_color));
            profitRateLabel.setTextColor(getResources().getColor(R.color.bd_red_color));
        }

        calculatePieChart(pickCount);
    }

    /**
     * Counts single bets by status. Won includes half wins, lost includes half losses, and the
     * third slice counts VOID bets. When all three counts are zero, the chart shows a fixed
     * 60/30/10 placeholder and hides the won and lost labels. Otherwise each slice is a share of
     * pickCount.
     */
    private void calculatePieChart(int pickCount) {
        int wonSingle = Bet.getCountByStates(BetStatus.HALF_WIN, BetStatus.WIN);
        int lostSingle = Bet.getCountByStates(BetStatus.HALF_LOSS, BetStatus.LOSS);
        int pending = Bet.getCountByStates(BetStatus.VOID);

        // Slices from the previous show are cleared first, because onShown rebuilds the chart
        // every time.
        chart.removeSlices();

        if (wonSingle == 0 && lostSingle == 0 && pending == 0) {
            chartPreview.setVisibility(View.VISIBLE);
            wonContainer.setVisibility(View.INVISIBLE);
            lostContainer.setVisibility(View.INVISIBLE);

            PieSlice slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(activity, R.color.chart_preview_color_1));
            slice.setValue(60);
            chart.addSlice(slice);

            slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(activity, R.color.chart_preview_color_2));
            slice.setValue(30);
            chart.addSlice(slice);

            slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(activity, R.color.chart_preview_color_3));
            slice.setValue(10);
            chart.addSlice(slice);
        } else {
            wonContainer.setVisibility(View.VISIBLE);
            lostContainer.setVisibility(View.VISIBLE);
            chartPreview.setVisibility(View.GONE);

            float percentPending = 0;
            float percentLost = 0;
            float percentWon = 0;

            // pickCount is checked for zero before dividing. The division is done on ints before
            // widening to float, so fractions are dropped: 1 won out of 3 picks gives 33, not
            // 33.33.
            if (pickCount > 0) {
                percentWon = wonSingle * 100 / pickCount;
                percentLost = lostSingle * 100 / pickCount;
                percentPending = pending * 100 / pickCount;
            }

            // Slices are added in the order lost, VOID, won. pickCount also counts multibets while
            // these counts cover single bets only, so the three values can sum to less than 100.
            PieSlice slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(getActivity(), R.color.bd_pink_color));
            slice.setValue(percentLost);
            chart.addSlice(slice);
            slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(getActivity(), R.color.bd_blue_color));
            slice.setValue(percentPending);
            chart.addSlice(slice);
            slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(getActivity(), R.color.primary));
            slice.setValue(percentWon);
            chart.addSlice(slice);

            // Won gets a leading plus and lost a leading minus, both shown as whole percentages.
            win.setText(String.format(Locale.getDefault(),"+%.0f%c", percentWon, '%'));
            lost.setText(String.format(Locale.getDefault(),"-%.0f%c", percentLost, '%'));
        }
    }
}
