/*
 * Hosts the main screen: a toolbar, a title view, a bottom navigation bar and a container in which
 * page fragments are swapped. Each show method logs an action statistic, creates its fragment on
 * first use, builds the request data that page needs and passes it to showFragment. showFragment
 * hides the current page, shows or adds the new one, records it as activePage, syncs the selected
 * tab and title, and hands the data to the page. Notification extras that arrive at launch or
 * through a new intent are held until onResume and then open My Bets on the bet they reference.
 * The back key goes to the active page first.
 */
package com.minerex.betstack.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.minerex.betstack.App;
import com.minerex.betstack.R;
import com.minerex.betstack.data.AppActions;
import com.minerex.betstack.data.Bookmaker;
import com.minerex.betstack.data.Tipster;
import com.minerex.betstack.ui.bet_wizard.BetActionData;
import com.minerex.betstack.ui.bet_wizard.BetWizardFragment;
import com.minerex.betstack.ui.bets.BetListActionData;
import com.minerex.betstack.ui.bets.history.BetsHistoryFragment;
import com.minerex.betstack.ui.bets.my_bets.MyBetsFragment;
import com.minerex.betstack.ui.bookmakers.BookmakersListFragment;
import com.minerex.betstack.ui.common.BackPressListener;
import com.minerex.betstack.ui.common.PageWithData;
import com.minerex.betstack.ui.common.UIFragment;
import com.minerex.betstack.ui.common.bd_about_dialog.BDAboutDialog;
import com.minerex.betstack.ui.home.HomeFragment;
import com.minerex.betstack.ui.settings.SettingsActivity;
import com.minerex.betstack.ui.statistics.StatisticsFragment;
import com.minerex.betstack.ui.tipsters.TipstersListFragment;
import com.minerex.betstack.utils.ActivityUtils;
import com.minerex.betstack.utils.BottomNavigationViewHelper;
import com.minerex.betstack.utils.TaskUtils;
import com.minerex.betstack.utils.Utils;

import org.joda.time.DateTime;

public class MainActivity
	extends AppCompatActivity
{
	private TextView mainTitle;
	private BottomNavigationView navigation;
	/**
	 * True only while showFragment selects a tab itself, so the navigation listener does not run a
	 * show method a second time.
	 */
	private boolean skipTabChangeInvoke;
	/**
	 * Null until the first showFragment succeeds, which the home tab selection in onCreate
	 * triggers. onBackPressed dereferences it.
	 */
	private PageWithData activePage;
	/**
	 * Pending notification extras. They are consumed at most once by checkForReceivedNotification
	 * and then set to null.
	 */
	private Bundle initialBundleForNotification;

	private App app = App.getInstance();
	/**
	 * Each page fragment is created lazily and then reused, so later visits show the same instance
	 * and it keeps its state.
	 */
	private HomeFragment homeFragment;
	private MyBetsFragment myBetsFragment;
	private BetsHistoryFragment betsHistoryFragment;
	private StatisticsFragment statisticsFragment;
	private BetWizardFragment betWizardFragment;
	private BookmakersListFragment bookmakersListFragment;
	private TipstersListFragment tipstersListFragment;

	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
		new BottomNavigationView.OnNavigationItemSelectedListener()
		{

			@SuppressWarnings("deprecation")
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item)
			{
				// Returning true still lets the bar mark the tab as selected while showFragment
				// drives the change.
				if (skipTabChangeInvoke) return true;

				switch (item.getItemId())
				{
					case R.id.nav_home:
						showHomePage();
						return true;
					case R.id.nav_statistics:
						showStatisticsPage();
						return true;
					case R.id.nav_bets:
						// A null bet id makes the list open as a plain list, with no bet
						// highlighted.
						showMyBetsPage(null, false);
						return true;
					case R.id.nav_history:
						showBetsHistoryPage(null, false);
						return true;
					case R.id.nav_new_bet:
						showNewBetWizardPage(BetActionData.InvocationType.myBets);
						return true;
				}
				// Unknown item ids return false, so the bar does not select that item.
				return false;
			}

		};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mainTitle = findViewById(R.id.main_title);
		navigation = findViewById(R.id.bottom_navigation);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		BottomNavigationViewHelper.disableShiftMode(navigation);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		Utils.forbidRotationIfNeeded(this);

		// Read here but acted on in onResume, after the first page is in place.
		initialBundleForNotification = getIntent().getExtras();

		// Selecting the home tab fires the listener, because skipTabChangeInvoke is false, and
		// that shows the home page as the first active page.
		navigation.setSelectedItemId(R.id.nav_home);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs after onNewIntent, so extras delivered to an already running activity
		// are handled here as well.
		checkForReceivedNotification();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// An intent without extras leaves any pending bundle in place instead of clearing it.
		if (bundle != null)
			initialBundleForNotification = bundle;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		// The menu is inflated straight into the toolbar, and its clicks are routed to
		// onOptionsItemSelected below. The app title comes from mainTitle, because the action bar
		// title is disabled in onCreate.
		toolbar.inflateMenu(R.menu.top_menu);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.about:
				App.getInstance().sendActionStatistics(AppActions.About);
				BDAboutDialog.showDialog(this);
				break;
			case R.id.settings:
				showSettings();
				break;
			case R.id.terms_and_conditions:
				showTermsAndConditions();
				break;
		}

		// Returns true for every item, including ids that match none of the cases.
		return true;
	}

	private void checkForReceivedNotification()
	{
		if (initialBundleForNotification == null) return;

		// The statistic is sent for any pending bundle, even one that turns out to carry no usable
		// id.
		App.getInstance().sendActionStatistics(AppActions.OpenNotification);

		Integer betId = Utils.parseIntegerSafely(initialBundleForNotification.get("id"));
		boolean isMultiBet = Utils.parseBooleanOrDefault(
			initialBundleForNotification.get("isMultiBet"));

		// Extras without a parsable id are discarded, so they are not checked again on the next
		// resume.
		if (betId == null)
		{
			initialBundleForNotification = null;
			return;
		}

		// For example, an id that parses to 42 opens My Bets with a blink request for bet 42. The
		// isMultiBet flag is taken from the extras and defaults when absent.
		showMyBetsPage(betId, isMultiBet);
		initialBundleForNotification = null;
	}

	@Override
	public void onBackPressed()
	{
		// The page sets args.processed when it consumes the back press itself, for example to step
		// back inside the page.
		BackPressListener.IBackPressArgs args = new BackPressListener.IBackPressArgs();
		activePage.fragment.backPressed(args);

		// Not handled by the page: go to the home screen instead of closing the activity
		if (!args.processed)
		{
			// Launching the home screen leaves this activity in its task instead of finishing it.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void showHomePage()
	{
		App.getInstance().sendActionStatistics(AppActions.Homepage);

		if (homeFragment == null)
			homeFragment = new HomeFragment();
		// Each page switch resets the requested orientation to unspecified, after the new page is
		// shown.
		showFragment(homeFragment, null, R.string.app_name, R.id.nav_home);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showBookmakersPage()
	{
		App.getInstance().sendActionStatistics(AppActions.Bookmakers);

		if (bookmakersListFragment == null)
			bookmakersListFragment = new BookmakersListFragment();
		// Bookmakers and Tipsters have no tab of their own, so they pass nav_home and the home tab
		// stays highlighted.
		showFragment(
			bookmakersListFragment, null, R.string.bookmakers, R.id.nav_home);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showTipstersPage()
	{
		App.getInstance().sendActionStatistics(AppActions.Tipsters);

		if (tipstersListFragment == null)
			tipstersListFragment = new TipstersListFragment();
		showFragment(tipstersListFragment, null, R.string.tipsters, R.id.nav_home);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showMyBetsPage(Integer betId, boolean isMultiBet)
	{
		App.getInstance().sendActionStatistics(AppActions.Bets);

		if (myBetsFragment == null)
			myBetsFragment = new MyBetsFragment();

		BetListActionData data = new BetListActionData();

		// With a bet id the page is asked to blink that bet. Without one it just shows the list.
		if (betId != null)
		{
			data.type = BetListActionData.Type.blink;
			data.betId = betId;
			data.isMultiBet = isMultiBet;
		}
		else
		{
			data.type = BetListActionData.Type.showList;
		}

		// If My Bets is already the active page, showFragment only passes this new data to it.
		showFragment(myBetsFragment, data, R.string.bets, R.id.nav_bets);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showSettings()
	{
		App.getInstance().sendActionStatistics(AppActions.Settings);

		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void showTermsAndConditions()
	{
		App.getInstance().sendActionStatistics(AppActions.TermsAndConditions);

		Intent intent = new Intent(this, TermsAndConditionsActivity.class);
		// Opens the terms the user last accepted, in read-only mode (false). The splash screen
		// passes true when acceptance is required.
		intent.putExtra(TermsAndConditionsActivity.TERMS_AND_CONDITIONS_ID_EXTRA,
			App.instance.preferences.getUserTermsAndConditionsId());
		intent.putExtra(TermsAndConditionsActivity.IS_IN_INTERACTION_MODE_EXTRA, false);

		startActivity(intent);
	}

	public void showStatisticsPage()
	{
		App.getInstance().sendActionStatistics(AppActions.Stats);

		if (statisticsFragment == null)
			statisticsFragment = new StatisticsFragment();
		showFragment(statisticsFragment, null, R.string.stats, R.id.nav_statistics);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showBetsHistoryPage(Integer betId, boolean isMultiBet)
	{
		App.getInstance().sendActionStatistics(AppActions.History);

		if (betsHistoryFragment == null)
			betsHistoryFragment = new BetsHistoryFragment();

		BetListActionData data = new BetListActionData();

		if (betId != null)
		{
			data.type = BetListActionData.Type.blink;
			data.betId = betId;
			data.isMultiBet = isMultiBet;
		}
		else
		{
			data.type = BetListActionData.Type.showList;
		}

		showFragment(betsHistoryFragment, data, R.string.history, R.id.nav_history);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showNewBetWizardPage(BetActionData.InvocationType invocationType)
	{
		App.getInstance().sendActionStatistics(AppActions.NewBet);

		if (betWizardFragment == null)
			betWizardFragment = new BetWizardFragment();
		BetActionData data = new BetActionData();
		data.invocationType = invocationType;
		// The three new-bet overloads differ only in the request type and in the bookmaker or
		// tipster they preset. All of them reuse the single wizard fragment.
		data.type = BetActionData.Type.createEmpty;
		showFragment(betWizardFragment, data, R.string.new_bet, R.id.nav_new_bet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showNewBetWizardPage(BetActionData.InvocationType invocationType, Bookmaker bookmaker)
	{
		App.getInstance().sendActionStatistics(AppActions.NewBet);

		if (betWizardFragment == null)
			betWizardFragment = new BetWizardFragment();
		BetActionData data = new BetActionData();
		data.invocationType = invocationType;
		data.type = BetActionData.Type.createWithBookmaker;
		data.bookmaker = bookmaker;
		showFragment(betWizardFragment, data, R.string.new_bet, R.id.nav_new_bet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showNewBetWizardPage(BetActionData.InvocationType invocationType, Tipster tipster)
	{
		App.getInstance().sendActionStatistics(AppActions.NewBet);

		if (betWizardFragment == null)
			betWizardFragment = new BetWizardFragment();
		BetActionData data = new BetActionData();
		data.invocationType = invocationType;
		data.type = BetActionData.Type.createWithTipster;
		data.tipster = tipster;
		showFragment(betWizardFragment, data, R.string.new_bet, R.id.nav_new_bet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showEditBetWizardPage(BetActionData.InvocationType invocationType, boolean isMultiBet, int betId)
	{
		App.getInstance().sendActionStatistics(AppActions.EditBet);

		if (betWizardFragment == null)
			betWizardFragment = new BetWizardFragment();
		BetActionData data = new BetActionData();
		data.invocationType = invocationType;
		data.type = BetActionData.Type.edit;
		data.isMultiBet = isMultiBet;
		data.id = betId;
		// Edit and copy also select the new-bet tab and pass the bet id and the multi-bet flag, so
		// the wizard can load the existing bet.
		showFragment(betWizardFragment, data, R.string.edit_bet, R.id.nav_new_bet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showCopyBetWizardPage(BetActionData.InvocationType invocationType, boolean isMultiBet, int betId)
	{
		App.getInstance().sendActionStatistics(AppActions.CopyBet);

		if (betWizardFragment == null)
			betWizardFragment = new BetWizardFragment();
		BetActionData data = new BetActionData();
		data.invocationType = invocationType;
		data.type = BetActionData.Type.copy;
		data.isMultiBet = isMultiBet;
		data.id = betId;
		showFragment(betWizardFragment, data, R.string.copy_bet, R.id.nav_new_bet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	private void showFragment(UIFragment fragment, Object data, int titleResourceId, int navItemId)
	{
		ActivityUtils.hideKeyboard(this);
		// Reached when PageWithData.equals matches the active page with the target. The page only
		// gets the new data through onShown; activePage, the title and the tab stay as they are.
		if (PageWithData.equals(activePage, fragment))
		{
			activePage.fragment.onShown(data);
			return;
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		try
		{
			// The previous page is told it is hidden before it is hidden, and only if it is still
			// attached to the manager.
			if (activePage != null && activePage.fragment.isAdded())
			{
				activePage.fragment.onHide();
				fragmentTransaction.hide(activePage.fragment);
			}

			// On its first visit a fragment is added to the container; on later visits it is only
			// shown again, so hidden pages stay attached.
			if (fragment.isAdded())
			{
				fragmentTransaction.show(fragment);
			}
			else
			{
				fragmentTransaction.add(R.id.fragments_container, fragment);
			}

			fragmentTransaction.commit();
			// Runs the commit at once, so the hide and show take effect before activePage and the
			// tab are updated.
			getSupportFragmentManager().executePendingTransactions();
			// activePage changes only after a successful commit; an exception above leaves the
			// previous page recorded.
			activePage = new PageWithData(fragment, data, titleResourceId, navItemId);

			// Select the tab without triggering the navigation listener again
			if (navigation.getSelectedItemId() != navItemId)
			{
				skipTabChangeInvoke = true;
				navigation.setSelectedItemId(navItemId);
				skipTabChangeInvoke = false;
			}

			mainTitle.setText(titleResourceId);
			// Unlike the early-return path, onShown is scheduled through TaskUtils.postOnMain
			// instead of being called inline.
			TaskUtils.postOnMain(() -> fragment.onShown(data));
		}
		catch (Exception e)
		{
			// Failures are printed and swallowed, so the screen stays in whatever state the
			// transaction reached.
			e.printStackTrace();
		}
	}

	public void showUserRateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.rate_message);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_stars);

		// Rate now and No thanks both record the app as rated. Later and cancelling the dialog
		// record it as unrated. Every choice stores the time of this attempt.
		builder.setPositiveButton(R.string.rate_now, (dialog, which) ->
		{
			App.instance.launchPlayStoreOnApp();
			markAsRated();
		});
		builder.setNeutralButton(R.string.later, (dialog, which) -> markAsUnrated());
		builder.setNegativeButton(R.string.no_thanks, (dialog,  which) -> markAsRated());
		builder.setOnCancelListener(dialog -> markAsUnrated());

		builder.show();
	}

	private void markAsUnrated()
	{
		// Current time in epoch milliseconds, taken from Joda-Time.
		long now = DateTime.now().getMillis();

		App.instance.preferences.setUserRatedApp(false);
		App.instance.preferences.setLastUserRateAttemptDateMillis(now);
	}

	private void markAsRated()
	{
		long now = DateTime.now().getMillis();

		App.instance.preferences.setUserRatedApp(true);
		App.instance.preferences.setLastUserRateAttemptDateMillis(now);
	}
}
