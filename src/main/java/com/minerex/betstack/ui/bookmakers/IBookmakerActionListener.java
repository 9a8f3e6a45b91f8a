package com.minerex.betstack.ui.bookmakers;

import com.minerex.betstack.data.Bookmaker;

public interface IBookmakerActionListener {

	/**
	 * Called when the row itself is tapped, not its actions button.
	 */
	void onBookmakerClick(Bookmaker bookmaker);

	/**
	 * The user press the edit bookmaker button on one of the bookmaker items.
	 */
	void onBookmakerEdit(Bookmaker bookmaker);

	/**
	 * The user press the delete bookmaker button on one of the bookmaker items.
	 */
	void onBookmakerDelete(Bookmaker bookmaker);
}
