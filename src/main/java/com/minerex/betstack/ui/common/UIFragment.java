package com.minerex.betstack.ui.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.minerex.betstack.ui.MainActivity;

/**
 * Base page of MainActivity. isVisible follows onShown and onHide, not the Fragment lifecycle.
 */
public abstract class UIFragment extends Fragment implements BackPressListener {
	/**
	 * The parent activity.
	 */
	protected MainActivity activity;

	/**
	 * Indicates if the fragment is visible or not.
	 */
	protected boolean isVisible;

	public UIFragment() {
		isVisible = false;
	}

	/**
	 * Runs after the fragment is shown.
	 */
	public void onShown(Object data) {
		// Subclasses overriding this should call super so isVisible stays accurate.
		isVisible = true;
	}

	public void onHide() {
		isVisible = false;
	}

	@Override
	public void backPressed(BackPressListener.IBackPressArgs args) {
		//This method should only be override if we want to consume the back event.
		args.processed = false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		//Grab the activity from the parent.
		activity = (MainActivity)getActivity();
	}

	public boolean hideToolbar() {
		return false;
	}
}
