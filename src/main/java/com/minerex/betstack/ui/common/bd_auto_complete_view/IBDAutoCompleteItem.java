/*
 * Contract for suggestion items: a text value plus a usage counter that the view bumps on
 * selection.
 */
package com.minerex.betstack.ui.common.bd_auto_complete_view;

public interface IBDAutoCompleteItem {
    String getValue();
    void setValue(String value);
    void increaseUsesCount();
}
