/*
 * Shows a white, raised popup with share, edit, copy and delete entries. A tap on any of them
 * passes the tapped view to the listener given to the constructor and then closes the popup, so
 * the caller tells the actions apart by the view's id.
 */
package com.minerex.betstack.ui.bets.my_bets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.minerex.betstack.R;

public class MyBetsActionMenu extends PopupWindow {

    private Context context;
    private View.OnClickListener menuItemClickListener;

    /**
     * Stores the context and listener before init() runs, because init() inflates with that
     * context and wires taps that end in that listener.
     */
    public MyBetsActionMenu(Context context, View.OnClickListener menuItemClickListener) {
        this(context);
        this.context = context;
        this.menuItemClickListener = menuItemClickListener;
        init();
    }

    /**
     * Only reached through the public constructor. Field initializers such as onItemClickListener
     * run here right after super(context), so they are already set when init() attaches them.
     */
    private MyBetsActionMenu(Context context) {
        super(context);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.action_menu_my_bets, null, false);

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setElevation(10);

        View shareButton = contentView.findViewById(R.id.action_share);
        View editButton = contentView.findViewById(R.id.action_edit);
        View copyButton = contentView.findViewById(R.id.action_copy);
        View deleteButton = contentView.findViewById(R.id.action_delete);

        shareButton.setOnClickListener(onItemClickListener);
        editButton.setOnClickListener(onItemClickListener);
        copyButton.setOnClickListener(onItemClickListener);
        deleteButton.setOnClickListener(onItemClickListener);

        setContentView(contentView);
    }

    /**
     * Forwards the tap first and dismisses afterwards, so the caller's handler runs before the
     * popup closes.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuItemClickListener.onClick(v);
            dismiss();
        }
    };
}
