package com.minerex.betstack.utils;

import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

public class ViewsUtils {

    public static void setTextDoubleValue(TextView textView, double value) {
        String textToSet = String.format(Locale.getDefault(), "%.2f", value);
        textView.setText(textToSet);
    }

    /**
     * %.0f rounds half up, e.g. 2.5 becomes "3".
     */
    public static void setTextDoubleAsIntValue(TextView textView, double value) {
        String textToSet = String.format(Locale.getDefault(), "%.0f", value);
        textView.setText(textToSet);
    }

    /**
     * desiredHeight is the per-row height in dp. For example, 4 rows of 50 dp give 200 dp before
     * dividers, whose height is already in pixels. A null adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(BaseAdapter adapter, ListView listView, int desiredHeight) {
        if (adapter == null) {
            return;
        }
        int totalHeight = desiredHeight * adapter.getCount();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int newHeight = (int) Utils.convertDpToPixel(totalHeight, listView.getContext()) + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        params.height = newHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
