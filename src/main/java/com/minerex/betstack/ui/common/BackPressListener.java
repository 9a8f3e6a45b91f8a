package com.minerex.betstack.ui.common;

/**
 * This interface describes a listener for back allowing navigation back and stopping it if need.
 */
public interface BackPressListener {

	void backPressed(IBackPressArgs args);

	/**
	 * Set processed to true to consume the back press. UIFragment sets it to false by default.
	 */
	class IBackPressArgs {
		public boolean processed;
	}
}
