/*
 * Draws a pie chart. Adding or clearing slices asks for a redraw. onDraw sums the values, fits the
 * largest centred square inside the padding, and paints the slices in the order they were added as
 * adjoining wedges, each sized by its share of the total.
 */
package com.minerex.betstack.utils.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart view: each slice takes the share of the circle that its value has of all values.
 */
public class PieChart extends View {

    private final List<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float total = 0;
        for (PieSlice slice : slices)
            total += slice.getValue();
        // An empty list or a total of zero or less draws nothing, which also keeps the sweep
        // division from dividing by zero.
        if (total <= 0)
            return;

        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left, top, left + size, top + size);

        // drawArc measures angles clockwise from three o'clock, so starting at -90 puts the first
        // wedge at twelve o'clock.
        float start = -90;
        for (PieSlice slice : slices) {
            // For example, values 1 and 3 give a total of 4, so their sweeps are 90 and 270
            // degrees.
            float sweep = 360 * slice.getValue() / total;
            paint.setColor(slice.getColor());
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
    }
}
