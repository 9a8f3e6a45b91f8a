/*
 * Callback for the three things a tipster row can ask for: open, edit and delete.
 */
package com.minerex.betstack.ui.tipsters;

import com.minerex.betstack.data.Tipster;

public interface ITipsterActionListener {
    void onTipsterClick(Tipster tipster);

    void onTipsterEdit(Tipster tipster);

    void onTipsterDelete(Tipster tipster);
}
