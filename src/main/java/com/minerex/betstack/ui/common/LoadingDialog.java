/*
 * Shows a progress dialog that cannot be cancelled and draws a custom layout on a transparent
 * window with a fixed width. The static show() builds and displays the dialog in one call. The
 * title text can be replaced while the dialog is on screen.
 */
package com.minerex.betstack.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.minerex.betstack.R;

public class LoadingDialog extends ProgressDialog {

	private String title;
	private TextView progressTitle;

	public LoadingDialog(Context context, String title) {
		super(context);
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops the back button and outside taps from closing the dialog, so the caller must
		// dismiss it.
		this.setCancelable(false);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_progress_dialog, null);
		progressTitle = view.findViewById(R.id.title);
		progressTitle.setText(title);

		// A transparent window background leaves only the custom layout visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(view);

		//Change window size
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current window attributes so that only the width changes when they are set
		// again.
		lp.copyFrom(getWindow().getAttributes());
		lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.progress_bar_dialog_width);
		getWindow().setAttributes(lp);
	}

	public void updateTitle(String title) {
		this.title = title;
		// progressTitle is only assigned in onCreate, which runs on the first show, so calling
		// this before show() fails on a null view.
		progressTitle.setText(title);
	}

	public static LoadingDialog show(Context context, String title) {
		LoadingDialog loadingDialog = new LoadingDialog(context, title);
		// Showing the dialog triggers onCreate, which builds the layout with the title passed in.
		loadingDialog.show();
		return loadingDialog;
	}
}
