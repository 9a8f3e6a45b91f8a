/*
 * Shows a small white popup with edit and delete entries for one bookmaker row. Both entries share
 * one click handler, which passes the clicked view to the caller's listener and then closes the
 * popup, so the caller tells the entries apart by view id. The public constructor chains to the
 * private one for the base popup setup, then stores the context and listener before building the
 * content.
 */
package com.minerex.betstack.ui.bookmakers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.minerex.betstack.R;

public class BookmakersActionMenu extends PopupWindow {

	private Context context;

	private View.OnClickListener menuItemClickListener;

	/**
	 * Reads menuItemClickListener at click time, so it only needs to be set before the first tap;
	 * dismiss() runs after the callback, so every choice closes the menu.
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			menuItemClickListener.onClick(view);

			dismiss();
		}
	};

	public BookmakersActionMenu(Context context, View.OnClickListener menuItemClickListener) {
		this(context);

		this.context = context;
		this.menuItemClickListener = menuItemClickListener;

		// Must run after the fields above are assigned, because init() inflates with the stored
		// context.
		init();
	}

	private BookmakersActionMenu(Context context) {
		super(context);
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_menu_bookmakers, null, false);

		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		// Elevation is given in pixels, not dp, so the shadow looks smaller on denser screens.
		setElevation(10);

		View actionEdit = view.findViewById(R.id.action_edit);
		View actionDelete = view.findViewById(R.id.action_delete);

		actionEdit.setOnClickListener(onItemClickListener);
		actionDelete.setOnClickListener(onItemClickListener);

		setContentView(view);
	}
}
