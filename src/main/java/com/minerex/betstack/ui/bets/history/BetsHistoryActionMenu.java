/*
 * Popup menu with share, copy and delete items for a bet history row. The public constructor
 * stores the context and the caller's click listener, then inflates the menu layout and wires all
 * three items to one internal listener. That listener passes the clicked view on to the caller and
 * then closes the popup, so the caller tells the items apart by the view's id and the menu never
 * stays open after a choice.
 */
package com.minerex.betstack.ui.bets.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.minerex.betstack.R;

public class BetsHistoryActionMenu extends PopupWindow {

    private View.OnClickListener menuItemClickListener;
    private Context context;

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuItemClickListener.onClick(v);
            dismiss();
        }
    };

    public BetsHistoryActionMenu(Context context, View.OnClickListener menuItemClickListener) {
        // init reads context, so both fields are set before it runs.
        this(context);
        this.context = context;
        this.menuItemClickListener = menuItemClickListener;
        init();
    }

    private BetsHistoryActionMenu(Context context) {
        super(context);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.action_menu_bet_history, null, false);

        this.setFocusable(true);

        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.setElevation(10);

        View action_share = view.findViewById(R.id.action_share);
        View action_copy = view.findViewById(R.id.action_copy);
        View action_delete = view.findViewById(R.id.action_delete);

        action_share.setOnClickListener(onItemClickListener);
        action_copy.setOnClickListener(onItemClickListener);
        action_delete.setOnClickListener(onItemClickListener);

        setContentView(view);
    }
}
