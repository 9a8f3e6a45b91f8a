package com.minerex.betstack.ui.common;

public class PageWithData {
	/**
	 * The fragment associated with the current class.
	 */
	public UIFragment fragment;

	/**
	 * The data that the fragment will use.
	 */
	public Object data;

	/**
	 * The resource id that will be used for the title.
	 */
	public int titleResId;

	/**
	 * id of the associated navigation item.
	 */
	private int navItemId;

	public PageWithData(UIFragment fragment, Object data, int titleResId, int navItemId) {
		this.fragment = fragment;
		this.data = data;
		this.titleResId = titleResId;
		this.navItemId = navItemId;
	}

	/**
	 * Checks if the given page with data is associated with the given fragment.
	 *
	 * @param pageWithData the page to check.
	 * @param fragment the fragment to check.
	 * @return true if both are null or the page holds the given fragment.
	 */
	public static boolean equals(PageWithData pageWithData, UIFragment fragment) {
		// The fragment is compared by reference. A null page matches only a null fragment, and a
		// page holding a null fragment also matches null.
		return (pageWithData == null && fragment == null)
			|| (pageWithData != null && pageWithData.fragment == fragment);
	}
}
