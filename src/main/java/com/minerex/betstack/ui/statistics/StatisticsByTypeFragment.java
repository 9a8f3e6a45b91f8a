/*
 * Shows the statistics for one grouping as a row list and a pie chart. onAttach reads the type
 * from the arguments. onCreateView builds the list, sets the title texts, and prepares the
 * sport-name map and the combo label. Data loads only when the host pager calls onResumeFragment.
 * That call rebuilds the snapshot, refills the list the adapter reads, redraws the chart, sends an
 * analytics action for the type, and scrolls the page back to the top.
 */
package com.minerex.betstack.ui.statistics;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.data.AppActions;
import com.minerex.betstack.data.Sport;
import com.minerex.betstack.data.StatisticsRow;
import com.minerex.betstack.utils.TaskUtils;
import com.minerex.betstack.utils.chart.PieChart;
import com.minerex.betstack.utils.chart.PieSlice;

import java.util.ArrayList;
import java.util.List;

public class StatisticsByTypeFragment extends Fragment implements IViewPagerFragment {

    private StatisticsType type;

    /**
     * Set in onAttach and cleared in onDetach. When it is null, collectAndPopulateData treats the
     * fragment as detached and does nothing.
     */
    private Context context;
    private RecyclerView recyclerView;
    private PieChart chart;

    private StatisticsRecyclerAdapter adapter;
    private StatisticsByType statisticsByType;

    private View chartPreview;

    /**
     * One list instance serves the fragment's whole life. The adapter holds this same reference,
     * so the list is cleared and refilled in place and never reassigned.
     */
    private List<StatisticsRow> data = new ArrayList<>();
    /**
     * Maps each sport id to its localized name and is handed to the collector for the sports
     * grouping.
     */
    private SparseArray<String> sportNames;
    private String comboBetLabel;
    private ScrollView scrollView;

    /**
     * The type is also kept in the arguments, so a fragment recreated by the system has it again.
     */
    public static StatisticsByTypeFragment newInstance(StatisticsType type) {
        StatisticsByTypeFragment fragment = new StatisticsByTypeFragment();
        fragment.type = type;
        Bundle arguments = new Bundle();
        arguments.putSerializable("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // This relies on newInstance having set the arguments. With no arguments, getArguments()
        // returns null and this line throws.
        this.type = (StatisticsType) getArguments().getSerializable("type");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_by_type, container, false);

        this.scrollView = view.findViewById(R.id.scroll_view);

        // The list itself never scrolls vertically, so the page scrolls as a whole inside
        // scrollView. That is why onResumeFragment resets scrollView rather than the list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);

        this.adapter = new StatisticsRecyclerAdapter(this.data);
        recyclerView.setAdapter(adapter);

        chart = view.findViewById(R.id.chart);
        chartPreview = view.findViewById(R.id.chart_preview);

        TextView title = view.findViewById(R.id.title);
        TextView dataNameLabel = view.findViewById(R.id.data_name_label);

        // If type is null, the title and label keep their layout defaults.
        if (type != null) {
            switch (type) {
                case sports:
                    title.setText(R.string.stats_by_sports);
                    dataNameLabel.setText(R.string.sports);
                    break;
                case leagues:
                    title.setText(R.string.stats_by_leagues);
                    dataNameLabel.setText(R.string.leagues);
                    break;
                case stakes:
                    title.setText(R.string.stats_by_stakes);
                    dataNameLabel.setText(R.string.stakes);
                    break;
                case bookmakers:
                    title.setText(R.string.stats_by_bookmakers);
                    dataNameLabel.setText(R.string.bookmakers);
                    break;
                case odds:
                    title.setText(R.string.stats_by_odds);
                    dataNameLabel.setText(R.string.odds);
                    break;
                case months:
                    title.setText(R.string.stats_by_months);
                    dataNameLabel.setText(R.string.months);
                    break;
                case tipsters:
                    title.setText(R.string.stats_by_tipsters);
                    dataNameLabel.setText(R.string.tipsters);
                    break;
            }
        }

        // This is rebuilt on every view creation from Sport.All. A later entry with the same id
        // overwrites an earlier one.
        this.sportNames = new SparseArray<>();
        Sport sport;

        for (int i = 0; i < Sport.All.size(); i++) {
            sport = Sport.All.valueAt(i);
            sportNames.put(sport.id, getString(sport.nameResId));
        }

        // This label is passed to the collector with the sport names for the sports and leagues
        // groupings.
        comboBetLabel = getString(R.string.combo_bet);

        return view;
    }

    /**
     * Called from the posted task in onResumeFragment. The context check matters because
     * calculatePieChart resolves preview colors through context.
     */
    private void collectAndPopulateData() {
        if (context == null)
            return;

        // The collector is queried again on every resume, so the page reflects the history as it
        // stands at that moment.
        this.statisticsByType = StatisticsByType.createByType(type, sportNames, comboBetLabel);

        this.data.clear();
        this.data.addAll(statisticsByType.data);

        // A full refresh is needed because both the number of rows and their contents can change
        // between loads.
        adapter.notifyDataSetChanged();
        calculatePieChart();
    }

    /**
     * Draws a fixed placeholder pie when there are no rows. Otherwise it draws one slice per row,
     * sized by that row's share of all bets.
     */
    private void calculatePieChart() {
        // The preview is hidden first so an earlier empty state does not linger once rows exist.
        chartPreview.setVisibility(View.GONE);

        // Old slices are removed so that repeated resumes do not stack new slices on top of them.
        chart.removeSlices();

        // With no rows, three preview slices of 60, 30 and 10 are drawn in the preview colors and
        // chartPreview is made visible.
        if (statisticsByType.data.size() == 0) {
            chartPreview.setVisibility(View.VISIBLE);

            // slice 1
            PieSlice slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(context, R.color.chart_preview_color_1));
            slice.setValue(60);
            chart.addSlice(slice);

            // slice 2
            slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(context, R.color.chart_preview_color_2));
            slice.setValue(30);
            chart.addSlice(slice);

            // slice 3
            slice = new PieSlice();
            slice.setColor(ContextCompat.getColor(context, R.color.chart_preview_color_3));
            slice.setValue(10);
            chart.addSlice(slice);

            return;
        }

        int percentage;
        PieSlice slice;

        for (StatisticsRow row : statisticsByType.data) {
            // Integer division truncates, so 7 bets out of 30 gives 700 / 30 = 23. Slices
            // therefore need not add up to 100.
            percentage = row.betsCount * 100 / statisticsByType.allBetsCount;

            slice = new PieSlice();
            slice.setColor(row.color);
            slice.setValue(percentage);

            chart.addSlice(slice);
        }
    }

    @Override
    public void onResumeFragment() {
        // Each resume reloads the data, then sends one analytics action matching the type, using
        // the same cases as the title switch in onCreateView.
        TaskUtils.postOnMain(() -> {
            collectAndPopulateData();

            switch (type) {
                case sports:
                    App.getInstance().sendActionStatistics(AppActions.StatsBySport);
                    break;
                case leagues:
                    App.getInstance().sendActionStatistics(AppActions.StatsByLeagues);
                    break;
                case stakes:
                    App.getInstance().sendActionStatistics(AppActions.StatsByStakes);
                    break;
                case bookmakers:
                    App.getInstance().sendActionStatistics(AppActions.StatsByBookmakers);
                    break;
                case odds:
                    App.getInstance().sendActionStatistics(AppActions.StatsByOdds);
                    break;
                case months:
                    App.getInstance().sendActionStatistics(AppActions.StatsByMonths);
                    break;
                case tipsters:
                    App.getInstance().sendActionStatistics(AppActions.StatsByTipsters);
                    break;
            }

            // After the delay given to postOnMainAfter, the page scrolls to its top. The null
            // check skips this when no view was created.
            TaskUtils.postOnMainAfter(100, () -> {
                if (scrollView != null)
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
            });
        });
    }

    /**
     * There is nothing to release when the page is left, because data is reloaded on the next
     * resume.
     */
    @Override
    public void onPauseFragment() {
    }

}
