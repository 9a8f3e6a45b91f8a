/*
 * Binds a list of tipsters to rows that show each name and an actions button. Tapping a row sends
 * its tipster to onTipsterClick. Tapping the button opens a TipstersActionMenu below it, whose
 * edit and delete entries call onTipsterEdit or onTipsterDelete. Each ViewHolder keeps the tipster
 * it last bound, and its click listeners read that field when clicked, so a recycled row acts on
 * its current tipster.
 */
package com.minerex.betstack.ui.tipsters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.betstack.R;
import com.minerex.betstack.data.Tipster;

import java.util.List;

public class TipstersRecyclerAdapter extends RecyclerView.Adapter<TipstersRecyclerAdapter.ViewHolder> {
    private Context context;

    /**
     * The list is stored as given, not copied, so the caller can change it and call
     * notifyDataSetChanged to refresh the rows.
     */
    public TipstersRecyclerAdapter(Context context, List<Tipster> dataSet, ITipsterActionListener tipsterActionListener) {
        this.context = context;
        this.dataSet = dataSet;
        this.tipsterActionListener = tipsterActionListener;
    }

    private List<Tipster> dataSet;
    private ITipsterActionListener tipsterActionListener;

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item_tipster, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Tipster data = dataSet.get(position);
        holder.bindToData(data);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }

        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public View actionButton;

        public Tipster tipster;

        public ViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.name);
            actionButton = v.findViewById(R.id.actions_button);
        }


        /**
         * Records the tipster before setting the listeners; both listeners look up this field at
         * click time rather than capturing the argument.
         */
        public void bindToData(Tipster tipster) {
            this.tipster = tipster;
            name.setText(tipster.name);
            actionButton.setOnClickListener(onActionsButtonClickListener);
            itemView.setOnClickListener(this.onTipsterClickListener);
        }

        private View.OnClickListener onActionsButtonClickListener = (view) -> showActionsMenu(view);

        private View.OnClickListener onTipsterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsterActionListener.onTipsterClick(tipster);
            }
        };


        private void showActionsMenu(View view) {
            // Alias for the holder, because inside the anonymous listener this means the listener,
            // and the outer field named context is the adapter's Context.
            final ViewHolder context = this;
            TipstersActionMenu actionMenu = new TipstersActionMenu(TipstersRecyclerAdapter.this.context,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Other ids match no case and do nothing; the menu dismisses itself
                            // after forwarding.
                            int id = view.getId();
                            switch (id) {
                                case R.id.action_edit:
                                    tipsterActionListener.onTipsterEdit(context.tipster);
                                    break;

                                case R.id.action_delete:
                                    tipsterActionListener.onTipsterDelete(context.tipster);
                                    break;

                            }

                        }
                    });

            // Places the popup's top-left corner one button width left of the button and just
            // below it; for a 48x48 button at screen point (900, 400), that is (852, 448).
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            actionMenu.showAtLocation(view.getRootView(), Gravity.TOP | Gravity.LEFT, location[0] - view.getWidth(), location[1] + view.getHeight());

        }
    }
}
