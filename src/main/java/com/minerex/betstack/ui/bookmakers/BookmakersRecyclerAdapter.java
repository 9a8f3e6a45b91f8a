package com.minerex.betstack.ui.bookmakers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.betstack.R;
import com.minerex.betstack.data.Bookmaker;

import java.util.List;

/**
 * Adapter over a list owned by the caller. It keeps the reference, so the caller must notify it
 * after changing the list.
 */
public class BookmakersRecyclerAdapter extends RecyclerView.Adapter<BookmakersRecyclerAdapter.ViewHolder> {

	private List<Bookmaker> dataSet;

	private Context context;

	private IBookmakerActionListener bookmakerActionListener;

	public BookmakersRecyclerAdapter(Context context, List<Bookmaker> dataSet, IBookmakerActionListener bookmakerActionListener) {
		this.context = context;
		this.dataSet = dataSet;
		this.bookmakerActionListener = bookmakerActionListener;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.recycler_view_item_bookmaker, parent, false);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.bindToData(dataSet.get(position));
	}

	// Return the size of your data set (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return dataSet.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gets type 1, all others type 0. onCreateViewHolder ignores the type, so both
		// use the same layout, but holders are never reused across the two types.
		if(position == 0) {
			return 1; //is the first item
		} else {
			return 0; //is a normal item
		}
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public View actionButton;

		public Bookmaker bookmaker;

		public ViewHolder(View v) {
			super(v);

			name = v.findViewById(R.id.name);
			actionButton = v.findViewById(R.id.actions_button);
		}

		/**
		 * Bind the view with the actual data.
		 */
		public void bindToData(Bookmaker bookmaker) {
			// The click listeners read this field when clicked, so after recycling they act on the
			// newly bound bookmaker.
			this.bookmaker = bookmaker;

			name.setText(bookmaker.name);

			//Set the on click events
			actionButton.setOnClickListener(onActionsButtonClickListener);
			// Listeners are fields of the holder, reused on every bind.
			itemView.setOnClickListener(onBookmakerClickListener);
		}

		private View.OnClickListener onBookmakerClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bookmakerActionListener.onBookmakerClick(bookmaker);
			}
		};

		private View.OnClickListener onActionsButtonClickListener = (view) ->
			showActionsMenu(view);

		/**
		 * Shows the options menu for the current item.
		 */
		private void showActionsMenu(View v) {
			// A new popup is built on each tap. It dismisses itself after an item is chosen.
			BookmakersActionMenu popupWindow = new BookmakersActionMenu(context, (view) -> {
				switch(view.getId()) {
					case R.id.action_edit:
						bookmakerActionListener.onBookmakerEdit(bookmaker);
						break;

					case R.id.action_delete:
						bookmakerActionListener.onBookmakerDelete(bookmaker);
						break;
				}
			});

			int[] location = new int[2];

			// Get the x, y location and store it in the location[] array
			// location[0] = x, location[1] = y.
			v.getLocationOnScreen(location);

			// Using location, the PopupWindow will be displayed right under anchorView
			popupWindow.showAtLocation(v.getRootView(), Gravity.TOP | Gravity.LEFT,
				location[0] - v.getWidth(), location[1] + v.getHeight());
		}
	}
}
