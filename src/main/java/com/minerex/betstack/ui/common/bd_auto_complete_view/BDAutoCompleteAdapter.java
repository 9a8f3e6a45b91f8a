package com.minerex.betstack.ui.common.bd_auto_complete_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

/**
 * Suggestion rows of BDAutoCompleteView. Each row shows the item's value and holds the item as its
 * tag, which the view's click listener reads.
 */
public class BDAutoCompleteAdapter extends ArrayAdapter<IBDAutoCompleteItem> {

    /**
     * BDAutoCompleteView's text watcher refills the rows for the typed text, so the filter keeps
     * them as they are and only reports their count, which decides whether the drop-down shows.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            results.count = getCount();
            notifyDataSetChanged();
        }
    };

    public BDAutoCompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        IBDAutoCompleteItem item = getItem(position);
        ((TextView) view).setText(item.getValue());
        view.setTag(item);
        return view;
    }
}
