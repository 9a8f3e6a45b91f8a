/*
 * Lists every stored bookmaker in a RecyclerView and handles opening, adding, editing and deleting
 * them. The fragment owns one list instance that it gives to the adapter, and each refresh empties
 * and refills that same list from the database. A refresh runs each time the page is shown and
 * after every successful add, edit or delete dialog. Back press is consumed and always returns to
 * the home page.
 */
package com.minerex.betstack.ui.bookmakers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minerex.betstack.R;
import com.minerex.betstack.data.Bet;
import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.ui.MainActivity;
import com.minerex.betstack.ui.bet_wizard.BetActionData;
import com.minerex.betstack.ui.common.BackPressListener;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.ui.common.bd_bookmakers_dialog.BDBookmakerDialogResultListener;
import com.minerex.betstack.ui.common.bd_bookmakers_dialog.BDBookmakersDialog;
import com.minerex.betstack.ui.common.bd_user_alert_dialog.BDUserAlertDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.BDUserConfirmationDialog;
import com.minerex.betstack.ui.common.bd_user_confirmation_dialog.IBDUserConfirmationDialogResultListener;
import com.minerex.betstack.utils.ActivityUtils;
import com.minerex.betstack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the Bookmakers list page.
 */
public class BookmakersListFragment extends UIFragment {

	/**
	 * Created once in the constructor and shared with the adapter, so it must be changed in place
	 * and never reassigned.
	 */
	private ArrayList<Bookmaker> data;
	private BookmakersRecyclerAdapter adapter;
	private RecyclerView recyclerView;

	public BookmakersListFragment() {
		data = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookmakers_list, container, false);

		recyclerView = view.findViewById(R.id.recycler_view);
		Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);

		// The field initializer for bookmakerActionListener has already run when the fragment was
		// constructed, so the adapter never receives null here.
		adapter = new BookmakersRecyclerAdapter(getActivity(), data, bookmakerActionListener);
		recyclerView.setAdapter(adapter);

		view.findViewById(R.id.add_button).setOnClickListener(v -> {
			this.showAddBookmakerDialog();
		});

		return view;
	}

	private IBookmakerActionListener bookmakerActionListener = new IBookmakerActionListener() {
		/**
		 * Opens the new bet wizard for the clicked bookmaker.
		 */
		@Override
		public void onBookmakerClick(Bookmaker bookmaker) {
			// Uses the activity field that UIFragment sets in onAttach.
			activity.showNewBetWizardPage(BetActionData.InvocationType.home, bookmaker);
		}

		/**
		 * The user press the edit bookmaker button.
		 */
		@Override
		public void onBookmakerEdit(Bookmaker bookmaker) {
			showEditBookmakerDialog(bookmaker);
		}

		/**
		 * The user press the delete bookmaker button.
		 */
		@Override
		public void onBookmakerDelete(Bookmaker bookmaker) {
			BDUserConfirmationDialog.show(getActivity(),
				R.string.delete_bookmaker,
				R.string.delete_bookmaker_message,
				new IBDUserConfirmationDialogResultListener() {
					@Override
					public void onOk() {
						// A result of zero or less counts as a failed delete, and the bookmaker's
						// bets are then kept.
						if(bookmaker.delete() <= 0) {
							BDUserAlertDialog.show(getActivity(),
								R.string.error,
								R.string.an_error_occurred_while_deleting_bet);
						} else {
							// Bets are removed only after the bookmaker itself is deleted, and the
							// list is reloaded afterwards.
							Bet.deleteByBookmaker(bookmaker.id);
							collectAndPopulateData();
						}
					}
				});
		}
	};

	private void showAddBookmakerDialog() {
		BDBookmakersDialog.showDialog((MainActivity)getActivity(), new BDBookmakerDialogResultListener() {
			@Override
			public void onOk(Bookmaker bookmaker) {
				// The base handler runs first, then the list is reloaded so the new bookmaker
				// appears.
				super.onOk(bookmaker);

				collectAndPopulateData();
			}
		});
	}

	public void showEditBookmakerDialog(Bookmaker bookmaker) {
		BDBookmakersDialog.showDialog((MainActivity)getActivity(), bookmaker, new BDBookmakerDialogResultListener() {
			@Override
			public void onOk(Bookmaker bookmaker) {
				// Same refresh as for adding, so the edited name shows in its row.
				super.onOk(bookmaker);

				collectAndPopulateData();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-applies the responsive layout because orientation or screen size may have changed.
		Utils.updateResponsiveRecyclerView(getActivity(), recyclerView);
	}

	@Override
	public void onShown(Object data) {
		super.onShown(data);

		collectAndPopulateData();
	}

	@Override
	public void backPressed(BackPressListener.IBackPressArgs args) {
		// Marking the event processed stops the default back handling, since this page navigates
		// home itself.
		args.processed = true;

		((MainActivity)getActivity()).showHomePage();
	}

	private void collectAndPopulateData() {
		ActivityUtils.hideKeyboard(getActivity());

		List<Bookmaker> records = collectDataFromDb();

		// Clearing and refilling the shared list, instead of assigning a new one, keeps the
		// adapter pointing at current data; notifyDataSetChanged then rebinds every row.
		data.clear();

		data.addAll(records);
		adapter.notifyDataSetChanged();

		recyclerView.requestFocus();
	}

	/**
	 * Protected, so a subclass can change where the records come from; the string "bookmaker" is
	 * passed through unchanged.
	 */
	protected List<Bookmaker> collectDataFromDb() {
		return Bookmaker.getAllByDb(Bookmaker.class, "bookmaker");
	}
}
