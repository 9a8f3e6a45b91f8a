/*
 * Shows a focusable white popup with edit and delete entries inflated from a layout. The public
 * constructor stores the context and the caller's listener before init() runs. init() inflates the
 * layout with that context and wires both entries to an inner listener, which forwards each click
 * and then dismisses the popup.
 */
package com.minerex.betstack.ui.tipsters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.minerex.betstack.R;

public class TipstersActionMenu extends PopupWindow {
    private Context context;
    private View.OnClickListener menuItemClickListener;

    public TipstersActionMenu(Context context, View.OnClickListener menuItemClickListener) {
        this(context);
        this.context = context;
        this.menuItemClickListener = menuItemClickListener;
        // Must run after both fields are set: init() inflates with the context, and the stored
        // listener is read on every click.
        init();
    }

    private TipstersActionMenu(Context context) {
        super(context);
    }

    private void init() {
        View layout = LayoutInflater.from(context).inflate(R.layout.action_menu_tipsters, null, false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setElevation(10.0f);

        View editAction = layout.findViewById(R.id.action_edit);
        View deleteAction = layout.findViewById(R.id.action_delete);
        editAction.setOnClickListener(onItemClickListener);
        deleteAction.setOnClickListener(onItemClickListener);

        setContentView(layout);
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuItemClickListener.onClick(view);
            dismiss();
        }
    };
}
