package com.minerex.betstack.utils.chart;

/**
 * One slice of a PieChart: its colour and its value, drawn in proportion to the sum of all values.
 */
public class PieSlice {
    private int color;
    private float value;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
