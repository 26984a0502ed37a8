/*
 * Shows the saved projects in a list and handles what the user does with them: opening, creating,
 * renaming, deleting, cloning, reporting and e-mailing projects, redeeming coupons and licenses,
 * and cloud sync. onCreate connects the list to a ProjectListAdapter over the PlanDatabase
 * singleton, builds the side drawer and action bar, starts billing and registers SyncReceiver for
 * local broadcasts. Ads, analytics and startup checks are put off by half a second. onResume binds
 * to SyncService and may start an automatic sync, and SyncReceiver turns the service's broadcasts
 * into progress, toasts, dialogs and list reloads. The syncInProgress flag is set by sync and by
 * showProgress, and while it is true checkSyncInProgress blocks edits; database calls made here
 * are followed by close on the shared helper.
 */
package com.ml.planik.android.activity.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.AccountPicker;
import com.ml.planik.android.BannerAdManager;
import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.PermissionHelper;
import com.ml.planik.android.PlanikApplication;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.android.sync.SyncService;

import app.backup.BackgroundExportTask;
import app.backup.ConfirmDialogBuilder;
import app.backup.ExportTask;
import app.backup.ServerConnection;
import app.backup.ShareProjectTask;
import app.collision.Level;
import app.collision.Project;
import app.helpers.PlanDatabase;
import app.helpers.PlanDatabase.PlanRecord;
import app.helpers.PrefsStore;
import app.math.MathUtil;
import app.math.PurchaseManager;
import app.purchase.BillingManager;
import app.purchase.PurchaseListener;
import app.tools.FloorplanLoader;

import java.util.List;

import pl.planmieszkania.android.R;

/**
 * Project list activity.
 */
public class ListActivity extends AppCompatActivity implements OnItemClickListener, PurchaseListener.PurchaseView {

	/**
	 * Version code set in onCreate.
	 */
	public static int appVersionCode;

	/**
	 * Listview (project list).
	 */
	private ListView projectList;
	/**
	 * Project Adapter (bound to LocalStore) for projectList.
	 */
	private ProjectListAdapter listAdapter;
	/**
	 * Persistence manager for project list.
	 */
	private PlanDatabase projectManager;

	/**
	 * Side drawer for project list.
	 */
	private DrawerLayout drawerLayout;
	/**
	 * Drawer event listener.
	 */
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * List view for side drawer.
	 */
	private ListView drawerList;

	/**
	 * Ad banner view.
	 */
	private BannerAdManager adBanner;

	/**
	 * In-app purchase helper.
	 */
	private BillingManager purchaseManager;

	/**
	 * True if a synchronization is running.
	 */
	private boolean syncInProgress = false;

	/**
	 * Sync broadcast receiver, created in {@link #onCreate(Bundle)}.
	 */
	private SyncReceiver syncReceiver;

	/**
	 * {@link SyncService} service entry point. Available after service start,
	 * e.g. in within
	 * {@link ServiceConnection#onServiceConnected(android.content.ComponentName, IBinder)}
	 * .
	 */
	private SyncService.SyncBinder syncBinder;

	/**
	 * Selected project for cloning, e-mailing, etc.
	 */
	private long selectedProjectId;

	/**
	 * Application-wide analytics tracker, taken from PlanikApplication in onCreate. It records
	 * purchase, list-display and coupon events, so it must be set before the delayed startup
	 * runnable or a CouponTask can run.
	 */
	private Tracker analyticsTracker;

	/**
	 * Service connection to the synchronization {@link SyncService}. Gets the
	 * service handle on connection.
	 */
	private final ServiceConnection syncConnection = new ServiceConnection() {
		// Keeps the binder once the bindService call in onResume connects. Code elsewhere calls
		// the binder only after checking that it is non-null.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Right after connecting, any running sync is cancelled through the binder, the same
			// call onResume makes when the binder is already there.
			syncBinder = (SyncService.SyncBinder) service;
			// run initial "sync all"
			syncBinder.cancelSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so that onResume and openProject skip binder calls once the service is gone.
			syncBinder = null;
		}
	};

	/**
	 * Called on app start. Sets the contents and layout view.
	 */
	@Override
	public void onCreate(final Bundle state) {

		// The setup order matters here: the list view and the database come before the adapter,
		// the adapter must exist before handleSearchIntent filters it at the end, and the receiver
		// is registered before any sync broadcast can arrive.
		super.onCreate(state);

		// get information about current app version
		try {
			// Flag 0 asks for no extra package data, because only versionCode is read.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// A null PackageInfo stores -1. If NameNotFoundException is thrown, the static keeps
			// its previous value, which is 0 on the first start.
			appVersionCode = info == null ? -1 : info.versionCode;
		} catch (PackageManager.NameNotFoundException impossible) {
		}

		analyticsTracker = ((PlanikApplication) getApplication()).getTracker();

		// get selected project identifier, if any.
		// see onSaveInstanceState(Bundle).
		if (state != null) {
			// Brings back the project remembered for a pending e-mail share, so a permission
			// result that arrives after the activity is recreated still knows which project to
			// send.
			selectedProjectId = state.getLong("listSelectedId");
		}

		setContentView(R.layout.list);

		projectList = (ListView) findViewById(R.id.projectList);
		// A long press on a list row opens the menu built in onCreateContextMenu.
		registerForContextMenu(projectList);
		// Opens the shared database helper. Later calls close it again after each use.
		projectManager = PlanDatabase.getInstance().open(this);

		{
			// One adapter instance both fills the drawer rows and handles clicks on them.
			final ProjectDrawerAdapter projectDrawerAdapter = new ProjectDrawerAdapter(this);

			// create sidebar drawer
			drawerList = (ListView) findViewById(R.id.list_left_drawer);
			drawerList.setAdapter(projectDrawerAdapter);
			drawerList.setOnItemClickListener(projectDrawerAdapter);
			// Drawer rows get no long-press handling; only the project list has a context menu.
			drawerList.setLongClickable(false);

			final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.list_drawer_layout);
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			drawerToggle = new ActionBarDrawerToggle(this, // host Activity
					mDrawerLayout, // DrawerLayout object
					R.string.drawer_open, // "open drawer" description
					R.string.drawer_close // "close drawer" description
			) {

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					// The drawer content is refreshed each time the drawer opens, so it shows
					// changes made since it was last visible.
					projectDrawerAdapter.refresh();
				}

			};

			// syncState is called again in onPostCreate, after any restored drawer state has been
			// applied.
			drawerToggle.syncState();

			mDrawerLayout.addDrawerListener(drawerToggle);
			drawerLayout = mDrawerLayout;
		}

		{
			// ActionBar setup
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// Shows the home indicator. Presses on it reach onOptionsItemSelected, where
				// drawerToggle handles them before anything else.
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}
		}

		// If the adapter cannot be built, a SQLite error toast is shown and the activity finishes
		// and returns. None of the setup below runs in that case, and listAdapter stays null.
		try {
			// create adapter
			listAdapter = new ProjectListAdapter(this, projectManager, getLayoutInflater());
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_sqlite, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		projectList.setAdapter(listAdapter);
		// When a row view is recycled, its preview bitmap is cleared so the old image is not held
		// while the view waits to be reused for another project.
		projectList.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				((ImageView) view.findViewById(R.id.preview)).setImageBitmap(null);
			}
		});
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Purchase state comes from the PurchaseManager singleton over PrefsStore. The delayed
		// runnable below reads its tier and plan level.
		final PurchaseManager billing = PurchaseManager.getInstance(PrefsStore.getInstance(this));

		purchaseManager = new BillingManager(getApplication(), billing);
		// The activity is passed in as the PurchaseView, so purchase and restore results come back
		// through showPurchased and showRestored.
		purchaseManager.loadPurchases(this, true);

		// register sync broadcast receiver
		{
			// Only local broadcasts with this action and the default category reach SyncReceiver.
			// The receiver is unregistered in onDestroy.
			final IntentFilter filter = new IntentFilter("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			syncReceiver = new SyncReceiver();
			LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
		}
		// initialization after start
		new Handler().postDelayed(new Runnable() {
			// Deferred setup that runs on the main thread 500 ms after onCreate. Ads and the
			// donate button are set up only for the free tier, while analytics and startup checks
			// run for every tier.
			@Override
			public void run() {
				// ad banner
				if (billing.isFreeTier()) {
					// Donate button
					final Button button = (Button) findViewById(R.id.buttonDonate);
					{
						// Pins the donate button to the right edge of its RelativeLayout parent.
						// It becomes visible in onAdLoaded.
						final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button
								.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						button.setLayoutParams(params);
					}

					// Banner ad placed in the adList container. Once an ad loads, the donate
					// button next to it is shown.
					adBanner = new BannerAdManager(ListActivity.this, R.id.adList, "ca-app-pub-0000000000000000/0000000000", 250,
							new BannerAdManager.AdListener() {
								@Override
								public void onAdLoaded() {
									button.setVisibility(View.VISIBLE);
								}

								@Override
								public int getHeight() {
									// The listener reports a height of 0 to the banner manager.
									return 0;
								}
							});

					// show Remove Ads dialog
					button.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Logs the tap on the support button before the remove-ads dialog
							// opens.
							analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("iap").setAction("support").build());
							RemoveAdsDialog.show(ListActivity.this, billing, purchaseManager, analyticsTracker);
						}
					});
					// The string resource can hold HTML markup, which Html.fromHtml turns into
					// styled text.
					button.setText(Html.fromHtml(getResources().getString(R.string.list_donate)));
				}
				// report project count to analytics
				analyticsTracker.send(new HitBuilders.EventBuilder()
						.setCategory(billing.getPlanLevel() == 0 ? "free" : "paid").setAction("list")
						.setLabel("projects").setValue(projectManager.countActivePlans()).build());
				// Closes the database right after the count, following the open, use, close
				// pattern of this class.
				projectManager.close();
				// report display count
				int count = preferences.getInt("listDisplay", 0) + 1;
				{
					// The display counter in the default preferences goes up by one each time this
					// runnable runs, that is once per activity creation. For example, a stored 4
					// becomes 5 and 5 is sent as the event value.
					Editor edit = preferences.edit();
					edit.putInt("listDisplay", count);
					edit.apply();
				}
				analyticsTracker.send(new HitBuilders.EventBuilder()
						.setCategory(billing.getPlanLevel() == 0 ? "free" : "paid").setAction("list")
						.setLabel("display").setValue(count).build());

				// ListSetup.init gets the preferences and the database after the analytics work is
				// done.
				ListSetup.init(ListActivity.this, preferences, projectManager);
				// StartupTask runs unless the notifications preference is false. A missing key
				// counts as true.
				if (preferences.getBoolean("notifications", true)) {
					new StartupTask(ListActivity.this).execute();
				}
			}
		}, 500);

		handleSearchIntent(getIntent());
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Public way to re-read the project list, the same reload done after the list is edited.
	 */
	public void reloadProjects() {
		listAdapter.reload();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A search intent handed to the running activity is filtered here, just as one given at
		// creation is filtered in onCreate.
		handleSearchIntent(intent);
	}

	/**
	 * Handles search intent, performs project list filtering.
	 */
	private void handleSearchIntent(Intent intent) {

		// Any other action, or a null intent, leaves the current filter as it is. The query is
		// passed on unchanged, even when it is null.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String query = intent.getStringExtra(SearchManager.QUERY);
			listAdapter.filter(query);
		}
	}

	/**
	 * Shows/hides the progress bar and marks the sync as running or not.
	 * 
	 * @param show
	 *            true to show the progress bar
	 */
	private void showProgress(boolean show) {
		final ProgressBar progress = (ProgressBar) findViewById(R.id.list_progress);
		// syncInProgress follows the bar's visibility, so hiding the bar when a sync ends also
		// allows edits again through checkSyncInProgress.
		progress.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			// Showing the bar always sets it to indeterminate. SyncReceiver switches it to
			// determinate when it gets a progress value of 0 or more.
			progress.setIndeterminate(true);
		}
		syncInProgress = show;
	}

	/**
	 * Purchase-view callbacks for loading and prices do nothing, because this activity shows no
	 * product list.
	 */
	@Override
	public void showLoading() {
	}

	@Override
	public void showProducts(List prices) {
	}

	@Override
	public void showPurchased() {
		// After a purchase or a restore, the donate button and the ads are hidden if the tier is
		// no longer free.
		updateDonateButton();
	}

	@Override
	public void showRestored(List<String> products, String receipt) {
		updateDonateButton();
	}

	public void updateDonateButton() {
		// Reads the tier fresh from the PurchaseManager singleton. On the free tier nothing
		// changes. adBanner can be null when the delayed setup has not run yet or found a paid
		// tier.
		PurchaseManager billing = PurchaseManager.getInstance(PrefsStore.getInstance(this));
		if (!billing.isFreeTier()) {
			View button = findViewById(R.id.buttonDonate);
			if (button != null) {
				button.setVisibility(View.GONE);
			}
			if (adBanner != null) {
				adBanner.hide();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// purchaseManager is set to null after release so it cannot be released twice. The sync
		// receiver is unregistered and the banner destroyed in the same pass.
		if (purchaseManager != null) {
			purchaseManager.release();
			purchaseManager = null;
		}
		// unregister as sync response receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		if (adBanner != null) {
			adBanner.destroy();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the list when the activity comes back from being stopped, so titles and
		// previews are current.
		listAdapter.reload();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop of the activity are reported to Google Analytics in pairs, in onStart and
		// onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adBanner != null) {
			adBanner.resume(PurchaseManager.getInstance(PrefsStore.getInstance(this)));
		}

		// Puts back the click listener that openProject removes, so a second tap cannot start
		// another editor while the first one is opening.
		projectList.setOnItemClickListener(this);

		// connect to synchronization service
		bindService(new Intent(this, SyncService.class), syncConnection, Context.BIND_AUTO_CREATE);

		// sync project list
		if (syncBinder != null) {
			syncBinder.cancelSync();
		}

		// auto-sync each 90 minutes
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ListActivity.this);
			if (preferences.getBoolean("syncAuto", true)) {
				// Both values are milliseconds from currentTimeMillis. Their difference is divided
				// by 1000 and compared with 5400 seconds; for example, last 1,000,000 and now
				// 6,500,000 give 5500 s, which is over 5400, so the branch runs.
				long nowSeconds = System.currentTimeMillis();
				long lastSeconds = preferences.getLong("syncAutoLast", 0);
				// if system time manually set to values lower than
				// last sync, sync
				if (lastSeconds > nowSeconds || (nowSeconds - lastSeconds) / 1000. > 90 * 60) {
					// update last sync time
					{
						// The timestamp is stored before the credentials are checked, so even
						// without credentials the next automatic attempt waits another 90 minutes.
						Editor edit = preferences.edit();
						edit.putLong("syncAutoLast", nowSeconds);
						edit.apply();
					}
					// sync if licensed, or in trial
					final String email = preferences.getString("syncEmail", null);
					final String pass = preferences.getString("syncPass", null);
					// A missing or blank e-mail, or an empty password, starts nothing. Otherwise
					// the service starts only when the pro flag is set or sync_trial is 0.
					if (email == null || pass == null || email.trim().length() <= 0
							|| pass.length() <= 0)
						;
					else if (preferences.getBoolean("pro", false)
							|| preferences.getInt("sync_trial", -1) == 0) {
						// This intent carries only the credentials, with no project or full extra,
						// unlike the one built in sync(long).
						final Intent intent = new Intent(ListActivity.this, SyncService.class);
						intent.putExtra("email", email);
						intent.putExtra("pass", pass);
						startService(intent);
					}
				}
			}
		}
		// donate button
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ListActivity.this);
			final PurchaseManager billing = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this));
			// Same tier check as updateDonateButton, repeated on each resume so that a purchase
			// made elsewhere hides the ads when the user comes back.
			if (!billing.isFreeTier()) {
				View button = findViewById(R.id.buttonDonate);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
				if (adBanner != null) {
					adBanner.hide();
				}
			}
		}
		// check for extra action (i.e. purchase), triggered from notification
		{
			// The extra is removed before it is acted on, so a later resume with the same intent
			// does not run it again. A "url:" prefix opens the rest as a link, and a "buy:" prefix
			// starts a purchase of the key after it; substring(4) drops the four-character prefix.
			final String action = getIntent().getStringExtra("notificationAction");
			if (action != null) {
				getIntent().removeExtra("notificationAction");
				if (action.startsWith("url:")) {
					// open URL
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(action.substring(4)));
					startActivity(intent);
				} else if (action.startsWith("buy:")) {
					// in-app purchase
					purchaseManager.purchaseProduct(action.substring(4));
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adBanner != null) {
			// The banner is paused here and resumed in onResume.
			adBanner.pause();
		}

		// disconnect from synchronization service
		unbindService(syncConnection);
		syncBinder = null;
	}

	@Override
	protected void onSaveInstanceState(final Bundle state) {
		// Besides the selected project, application-wide state is saved through PlanikApplication.
		// onRestoreInstanceState restores both.
		super.onSaveInstanceState(state);
		((PlanikApplication) getApplication()).saveState(this);
		// store selected project
		state.putLong("listSelectedId", selectedProjectId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		((PlanikApplication) getApplication()).restoreState(this);
		if (state != null) {
			selectedProjectId = state.getLong("listSelectedId");
		}
	}

	/**
	 * Called on project selection. Starts
	 * {@link PlanMieszkaniaActivity PlanMieszkaniaActivity}.
	 */
	@Override
	public void onItemClick(final AdapterView<?> av, final View v, final int position, final long id) {
		// The action pick_project turns the list into a picker: the tapped row's id goes back as
		// the "id" extra with RESULT_OK and the activity finishes instead of opening the editor.
		if ("pick_project".equals(getIntent().getAction())) {
			// picked for an API caller: answer with the project's id
			setResult(RESULT_OK, new Intent().putExtra("id", id));
			finish();
		} else {
			openProject(id);
		}
	}

	/**
	 * Synchronizes projects.
	 * 
	 * @param projectId
	 *            project to sync, or a negative value to sync all projects
	 */
	public void sync(long projectId) {
		// A call made while a sync is running is ignored. The flag is set further down before the
		// service starts and is cleared by showProgress(false).
		if (syncInProgress)
			return;
		final android.content.SharedPreferences preferencesState = PreferenceManager
				.getDefaultSharedPreferences(this);
		// sync_trial is -1 when the trial has not started, 0 while it runs and 1 once it has
		// expired. A missing key reads as -1.
		int trial = preferencesState.getInt("sync_trial", -1);
		// trial expires 72h after start
		if (trial == 0
				&& System.nanoTime() / 1000000000L - preferencesState.getLong("sync_trial_started", 0L) > 72 * 3600L) {
			// trial expired
			trial = 1;
		}
		// check trial enabled or licensed
		if (trial == 0 || preferencesState.getBoolean("pro", false)) {
			// check for e-mail and password
			final String email = preferencesState.getString("syncEmail", null);
			final String pass = preferencesState.getString("syncPass", null);
			// Unlike the automatic sync in onResume, a missing login here shows a dialog that
			// offers to open the settings screen.
			if (email == null || pass == null || email.trim().length() == 0 || pass.length() == 0) {
				new AlertDialog.Builder(ListActivity.this).setTitle(R.string.sync_mailpass_title)
						.setMessage(R.string.sync_mailpass_message)
						.setPositiveButton(R.string.sync_mailpass_goto_settings, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(ListActivity.this, SettingsActivity.class));
							}
						}) //
						.setNegativeButton(android.R.string.cancel, null).show();
			} else {
				// mark sync as running
				syncInProgress = true;
				final Intent intent = new Intent(ListActivity.this, SyncService.class);
				intent.putExtra("email", email);
				intent.putExtra("pass", pass);
				// "full" is false for syncs started by the user. A projectId of 0 or more limits
				// the sync to that project, while sync(-1) syncs all of them.
				intent.putExtra("full", false);
				// if project provided, sync only that project
				if (projectId >= 0) {
					intent.putExtra("project", projectId);
				}
				startService(intent);
			}
		} else {
			// With no trial and no pro flag, the dialog offers to buy the FULL product and a help
			// page. The third button is either start-trial, when sync_trial is -1, or cancel.
			final AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this)
					.setTitle(R.string.sync_buy_title).setMessage(R.string.sync_buy_message)
					.setPositiveButton(R.string.sync_buy_cart, new OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int sid) {
							purchaseManager.purchaseProduct(PurchaseManager.Product.FULL.key);
						}
					}).setNeutralButton(R.string.sync_buy_help, new OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							ListActivity.this.startActivity(new Intent(ListActivity.this,
									HelpActivity.class).putExtra("page", "sync.html"));
						}
					});
			if (trial == -1) {
				// if trial did not start yet, show start button
				builder.setNegativeButton(R.string.sync_buy_trial,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int sid) {
								// Starting the trial stores state 0 and the start second. The OK
								// button of the info dialog then calls sync(-1) again, which now
								// takes the trial branch.
								Editor edit = preferencesState.edit();
								edit.putInt("sync_trial", 0);
								edit.putLong("sync_trial_started", System.nanoTime() / 1000000000L);
								edit.commit();
								// show dialog
								new AlertDialog.Builder(ListActivity.this)
										.setTitle(R.string.sync_buy_trial)
										.setMessage(R.string.sync_buy_trial_info)
										.setPositiveButton(android.R.string.ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface di, int id) {
														// sync (retry)
														sync(-1);
													}
												}).show();
							}
						});
			} else {
				// cancel button
				builder.setNegativeButton(android.R.string.cancel, null);
			}
			builder.show();
		}
	}

	/**
	 * Displays a message with {@link Toast}.
	 */
	public void showToast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a progress dialog with given message.
	 */
	private ProgressDialog showProgressDialog(int message) {
		// Shows an untitled, indeterminate progress dialog and returns it so the caller can
		// dismiss it later, as CouponTask does.
		return ProgressDialog.show(this, null, getResources().getString(message), true);
	}

	/**
	 * Displays coupon (enter code) dialog.
	 */
	public void showCouponDialog() {
		final EditText edit = new EditText(this);
		final AlertDialog.Builder create = new ConfirmDialogBuilder(this)
				.setTitle(R.string.list_create_coupon_head).setView(edit)
				.setNegativeButton(getResources().getString(android.R.string.cancel), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).setPositiveButton(R.string.list_create_coupon_use, new OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// A blank code only shows a toast. Otherwise the text goes to CouponTask
						// exactly as typed, without trimming.
						if (edit.getText().toString().trim().length() == 0) {
							// empty code
							showToast(R.string.list_create_coupon_empty);
						} else {
							dialog.dismiss();
							new CouponTask().execute(edit.getText().toString());
						}
					}
				});
		// The e-mail button is added only on API 14 and above. It opens the account picker with
		// request code 1042, and onActivityResult hands that result to LicenseTask.
		if (Build.VERSION.SDK_INT >= 14) {
			create.setNeutralButton("E-mail", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						// No preselected account, account filters or other options are passed to
						// the picker.
						Intent pickAccount = AccountPicker.newChooseAccountIntent(
								null,
								null, null,
								false,
								null,
								null,
								null,
								null);
						startActivityForResult(pickAccount, 1042);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ListActivity.this, "Cannot start AccountPicker",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		create.show();
		// The keyboard is requested after a 100 ms delay rather than at once, when the dialog's
		// EditText is already on screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (manager != null)
					manager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	/**
	 * Checks if sync is running.
	 * 
	 * @return true if sync is running.
	 */
	private boolean checkSyncInProgress() {
		// Guards adding, opening, deleting, renaming and cloning. Shows a toast as a side effect
		// whenever it returns true.
		if (syncInProgress) {
			// warning "sync in progress"
			Toast.makeText(ListActivity.this, R.string.settings_sync_inprogress, Toast.LENGTH_LONG).show();
		}
		return syncInProgress;
	}

	/**
	 * Adds a new project. Immediately calls {@link #openProject(long)}.
	 */
	private void addProject(Project plan) {
		if (!checkSyncInProgress()) {
			// add to (database) project list
			final long id = projectManager.insertNewPlan(plan);
			projectManager.close();
			openProject(id);
		}
	}

	/**
	 * Opens an existing project.
	 * 
	 * @param id
	 *            Project identifier.
	 */
	private void openProject(long id) {
		if (!checkSyncInProgress()) {
			// Tells the connected sync service which project is being opened.
			if (syncBinder != null)
				syncBinder.setProgress(id);

			// The click listener stays removed until onResume sets it again, so repeated taps
			// cannot stack editors.
			projectList.setOnItemClickListener(null);
			final Intent intent = new Intent(ListActivity.this, PlanMieszkaniaActivity.class)
					.putExtra("projectId", id);
			// CLEAR_TOP closes any activities above an existing editor instance in the task
			// instead of stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// if the long click is on the project list
		if (v.getId() == R.id.projectList && menuInfo != null) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// set header to project name
			final PlanRecord projectInfo = projectManager.findPlanSummary(info.id);
			projectManager.close();
			menu.setHeaderTitle(projectInfo.title);
			// add menu items (delete, rename)
			if (projectInfo.isValid()) {
				menu.add(0, 1, 1, R.string.list_delete);
			}
			menu.add(0, 2, 2, R.string.list_rename);
			menu.add(0, 5, 3, R.string.list_clone);
			menu.add(0, 3, 4, R.string.list_report);
			menu.add(0, 6, 5, R.string.list_email);
		}
	}

	/**
	 * Checks project for read-only, displays toast if needed.
	 *
	 * @return true if project is read-only
	 */
	private boolean isProjectReadOnly(long id) {
		// check if project to delete/rename is not read-only
		Project plan = FloorplanLoader.parseEncodedModel(projectManager.getModel(id));
		// The stored model string is parsed into a Project only to read its read-only flag. The
		// database is closed right after the read.
		projectManager.close();
		if (plan.isReadOnly()) {
			// display error message
			Toast.makeText(this, R.string.project_settings_readonly_error,
					Toast.LENGTH_SHORT).show();
		}
		return plan.isReadOnly();
	}

	/**
	 * Called on context menu selection. Deletes/renames the project, displays
	 * dialogs.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// get selected menu information
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// One builder with a cancel button is shared by all branches. setCancelable(false) means
		// only its buttons close the dialog. The clone and e-mail branches never show it.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		final PlanRecord saved = projectManager.findPlanSummary(info.id);
		projectManager.close();
		final String projectName = saved.title;
		builder.setCancelable(false);
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		switch (item.getItemId()) {
		case 1: // delete
			// Delete and rename are refused while a sync runs or when the project is read-only.
			// Each case shows its own toast.
			if (!checkSyncInProgress() && !isProjectReadOnly(info.id)) {
				builder.setTitle(projectName)
						.setMessage(getResources().getString(R.string.list_delete_confirm))
						.setPositiveButton(getResources().getString(R.string.list_delete), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// After the delete, reload re-reads the list from the database.
								projectManager.deletePlan(info.id);
								projectManager.close();
								listAdapter.reload();
							}
						}).show();
			}
			break;
		case 2: // rename
			if (!checkSyncInProgress() && !isProjectReadOnly(info.id)) {
				final EditText edit = new EditText(this);
				edit.setText(projectName);
				builder.setView(edit)
						.setPositiveButton(R.string.list_rename, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								{
									// The text is saved as the project's new title. The list is
									// reloaded afterwards so the row shows it.
									projectManager.savePlan(info.id, edit.getText().toString());
									projectManager.close();
								}
								listAdapter.reload();
							}
						}).show();
			}
			break;
		case 3: // report
			// Report has no sync or read-only check. It sends the user's note and the whole stored
			// model through PlanikApplication.reportLog, tagged with the plan level, for example
			// "REPORT M1: note" followed by the model.
			final EditText edit = new EditText(this);
			final TextView text = new TextView(this);
			text.setText(R.string.list_report_message);
			final LinearLayout reportView = new LinearLayout(this);
			reportView.setOrientation(LinearLayout.VERTICAL);
			reportView.addView(text);
			reportView.addView(edit);

			builder.setView(reportView)
					.setTitle(projectName)
					.setPositiveButton(R.string.list_report, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							final String projectData = projectManager.getModel(info.id);
							projectManager.close();
							int licenseType = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).getPlanLevel();
							PlanikApplication.reportLog("REPORT M" + licenseType + ": " + edit.getText() + "\n" + projectData,
									ListActivity.this, licenseType);
						}
					}).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (manager != null)
						manager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 100);
			break;

		case 5: // clone
			cloneProject(info.id);
			break;
		case 6: // e-mail
			sendProjectByEmail(info.id);
			break;

		}
		// Every item, including an unknown id, is reported as handled.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// PermissionHelper maps the grant result to the action that asked for it. E-mail runs
		// again with the remembered selectedProjectId, which is then reset to 0.
		switch (PermissionHelper.handleResult(this, projectList, requestCode, grantResults)) {
			case SEND_VIA_EMAIL:
				sendProjectByEmail(selectedProjectId);
				selectedProjectId = 0;
				break;
			case SHARE_BACKGROUNDS:
				shareBackgrounds();
				break;
		}
	}

	/**
	 * Sends a project file by e-mail. Checks for the required permission first.
	 * @param projectID Project identifier
	 */
	private void sendProjectByEmail(long projectID) {
		// The id is stored first so that, if permission has to be requested,
		// onRequestPermissionsResult can try again with it. If no record is found, nothing is
		// sent.
		this.selectedProjectId = projectID;
		if(PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.SEND_VIA_EMAIL)) {
			// look up the project record
			final PlanRecord project = projectManager.findPlanById(projectID);
			projectManager.close();
			// send if found
			if (project != null) {
				new ShareProjectTask(this, project).execute(new Void[0]);
			}
		}
	}

	/**
	 * Clones the project.
	 */
	private void cloneProject(long projectId) {
		// Cloning is refused while a sync runs. close is chained on the value duplicatePlan
		// returns, and the reload then shows the copy.
		if (!checkSyncInProgress()) {
			// persist
			projectManager.duplicatePlan(projectId).close();
			// update view
			listAdapter.reload();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 1042 is the account picker from showCouponDialog, and the picked account name
		// from "authAccount" goes to LicenseTask. Request 1046 returns a file Uri for
		// BackgroundExportTask. Every other result goes to the superclass.
		if (resultCode == RESULT_OK && requestCode == 1042) {
			new LicenseTask().execute(data.getStringExtra("authAccount"));
		} else if (resultCode == RESULT_OK && requestCode == 1046 && data != null) {
			// the file picked for the backgrounds that shareBackgrounds (ExportTask) asked for
			new BackgroundExportTask(this, data.getData(), 0.0f, 1.0f).execute(new Void[0]);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Background "coupon redeem" task.
	 */
	class CouponTask extends AsyncTask<String, Void, List<String>> {
		/**
		 * Runs redeem off the main thread and shows the result on it. error stays 0 unless an
		 * exception sets the connection message, which then takes the place of defaultError.
		 */
		private ProgressDialog progress;
		protected int error;
		int defaultError = R.string.list_create_coupon_error;

		@Override
		protected void onPreExecute() {
			progress = showProgressDialog(R.string.list_create_coupon_progress);
		}

		@Override
		protected List<String> doInBackground(String... coupons) {
			return redeem(coupons);
		}

		protected List<String> redeem(String... coupons) {
			final List<String> result;
			try {
				// Compares the SHA-1 hex of the code against fixed digests, so a matching code
				// unlocks its product locally with "-" as the code and no server call.
				if ("e51d8162495958d73f00139cfcaa527f44c13831".equals(MathUtil.sha1Hex(coupons[0]))) {
					analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("ohs").setAction("enable").build());
					result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(
							PurchaseManager.Product.OHS.key, "-", true, false);
				} else if ("c7b4c3dd9b99bc2b329e3dc0516cf8d3fbda7e67".equals(MathUtil.sha1Hex(coupons[0]))) {
					result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(
							PurchaseManager.Product.RTK.key, "-", true, false);
				} else if ("1c704bc216616d6946617749060c5b100166f284".equals(MathUtil.sha1Hex(coupons[0]))) {
					result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(
							PurchaseManager.Product.GUYMIN.key, "-", true, false);
				} else if ("93b6ac1a12de546926c4cdc119cbcc17bb78c9fd".equals(MathUtil.sha1Hex(coupons[0]))) {
					result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(
							PurchaseManager.Product.SCREENSHOT.key, "-", true, false);
				} else if ("408a5771606748ff56935b5d1da14d2d738d90b8".equals(MathUtil.sha1Hex(coupons[0]))) {
						result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(
							PurchaseManager.Product.POLYGON.key, "-", true, false);
				} else if ("b1c5df9b4f0fba057a63120e51316a89a987dd10".equals(MathUtil.sha1Hex(coupons[0]))) {
					result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(
							PurchaseManager.Product.HELITECH.key, "-", true, false);
				} else {
					// Any other code is sent to the server's "coupon" endpoint. The response and
					// the code are handed to redeemCoupons.
					final ServerConnection client = new ServerConnection("coupon", ListActivity.this);
					client.writeString(coupons[0]);
					result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(client.readResponse(),
							coupons[0], true, true);
				}
			} catch (Exception ex) {
				// Any exception, network or other, returns null with the connection message, and
				// showResult then shows that message.
				error = R.string.list_create_coupon_connection;
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<String> items) {
			showResult(items);
		}

		protected void showResult(List<String> items) {
			// A null or empty result counts as failure. For example, items [A, B] give the toast
			// text summary + " A, B.".
			if (items != null && !items.isEmpty()) {
				// success
				final Resources resources = getResources();
				final StringBuilder result = new StringBuilder();
				for (String item : items) {
					if (result.length() > 0) {
						result.append(", ");
					}
					result.append(item);
				}
				// hide ads etc, if done
				if (!PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).isFreeTier()) {
					if (adBanner != null) {
						adBanner.hide();
					}
					View button = findViewById(R.id.buttonDonate);
					if (button != null) {
						button.setVisibility(View.GONE);
					}
				}
				Toast.makeText(
						ListActivity.this,
						resources.getString(R.string.feature_coupon_summary) + " " + result.toString() + ".",
						Toast.LENGTH_LONG).show();
			} else {
				// error
				showToast((error == 0) ? defaultError : error);
			}
			// Errors from dismissing the progress dialog are ignored, so a dialog that is already
			// gone does not crash the result path.
			try {
				progress.dismiss();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Same flow as CouponTask, but sends the picked account name to the "license" endpoint.
	 * defaultError is changed inside redeem, on the background thread, before showResult reads it.
	 */
	class LicenseTask extends CouponTask {

		@Override
		protected List<String> doInBackground(String... params) {
			return redeem(params);
		}

		@Override
		protected List<String> redeem(String... coupons) {
			defaultError = R.string.list_license_error;
			final List<String> result;
			try {
				final ServerConnection client = new ServerConnection("license", ListActivity.this);
				client.writeString(coupons[0]);
				result = PurchaseManager.getInstance(PrefsStore.getInstance(ListActivity.this)).redeemCoupons(client.readResponse(), coupons[0],
						true, true);
			} catch (Exception ex) {
				error = R.string.list_create_coupon_connection;
				return null;
			}
			return result;
		}
	}

	/**
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		{
			final SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			// The search view is bound to this activity's searchable configuration, so a submitted
			// query comes back as an ACTION_SEARCH intent.
			final SearchView view = (SearchView) menu.findItem(R.id.list_menu_search).getActionView();
			if (manager != null && view != null) {
				view.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
				view.setOnCloseListener(new SearchView.OnCloseListener() {

					@Override
					public boolean onClose() {
						// Closing the search passes null to listAdapter.filter. Returning false
						// keeps the default close behaviour of SearchView.
						listAdapter.filter(null);
						return false;
					}
				});
			}
		}
		return true;
	}
	
	/**
	 * A new project with the defaults of the preferences; a level height of 0 takes the preferred one.
	 */
	public static Project createProject(Context context, int levelHeight) {
		// create default project (defaults on project created)
		final SharedPreferences preferencesState = PreferenceManager.getDefaultSharedPreferences(context);
		// For example, levelHeight 0 with a stored defLevelHeight of 262.4 rounds to 262. When
		// interior_wall_thickness_default is not stored, the interior snap is 11.43 for imperial
		// units and 12 otherwise; units default to the CM key.
		final Project plan = createEmptyProject(context,
				levelHeight > 0 ? levelHeight : Math.round(preferencesState.getFloat("defLevelHeight", 250)));
		plan.setInteriorSnap(preferencesState.getFloat("interior_wall_thickness_default",
				Project.LayoutMode.fromKey(preferencesState.getString("units", Project.LayoutMode.CM.key), false).imperial ? 11.43f : 12f));
		return plan;
	}

	/**
	 * A new project holding one empty level of the given height.
	 */
	public static Project createEmptyProject(Context context, int levelHeight) {
		// The project starts with one level, number 0, at the given height. The title and the
		// level name come from string resources.
		final Project plan = new Project();
		plan.defaultLevelHeight = levelHeight;
		plan.setTitle(context.getString(R.string.list_new_project));
		plan.addLevel(new Level(0, context.getString(R.string.list_new_level), plan, levelHeight), true);
		return plan;
	}

	/**
	 * Called on options menu item selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle sees the item first, so the home icon opens or closes the drawer.
		// Every item returns true, even one that is not handled.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {
		case R.id.list_menu_create:
			// create new project
			addProject(createProject(this, 0));
			break;
		default:
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the drawer indicator in step after configuration changes and, in onPostCreate,
		// after state is restored.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	/**
	 * Handles sync broadcast notification
	 * 
	 */
	public class SyncReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// One broadcast can carry several extras. Each block below checks its own extra, and
			// the blocks do not exclude one another. "icon" shows or hides the bar, and with it
			// sets or clears syncInProgress.
			if (intent.getStringExtra("icon") != null) {
				showProgress(intent.getBooleanExtra("iconState", false));
			}
			if (intent.getStringExtra("message") != null) {
				final String message = intent.getStringExtra("message");
				// NODB, AUTH_FAIL, APK_VERSION and TRIAL_EXPIRED are codes with their own
				// handling. Any other message text is shown as it is.
				if ("NODB".equals(message)) {
					// database open error
					showToast(R.string.sync_error_nodb);
				} else if ("AUTH_FAIL".equals(message)) {
					// Dialogs are skipped while the activity is finishing, because such an
					// activity can no longer show them.
					if (!isFinishing()) {
						// check if activity not in background
						// auth-failed message
						new AlertDialog.Builder(ListActivity.this)
								.setTitle(R.string.sync_error_auth_title)
								.setMessage(R.string.sync_error_auth_message)
								.setPositiveButton(R.string.sync_mailpass_goto_settings, new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(ListActivity.this, SettingsActivity.class));
									}
								})
								.setNeutralButton(R.string.sync_error_auth_newpass, new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										final SharedPreferences preferences = PreferenceManager
												.getDefaultSharedPreferences(ListActivity.this);
										// AuthRetryTask gets the stored sync e-mail, which can be
										// null.
										new AuthRetryTask(ListActivity.this).execute(preferences.getString(
												"syncEmail", null));
									}
								}) //
								.setNegativeButton(android.R.string.cancel, null).show();
					}
				} else if ("APK_VERSION".equals(message)) {
					if (!isFinishing()) {
						// check if activity not in background
						// apk version message
						new AlertDialog.Builder(ListActivity.this)
								.setTitle(R.string.sync_error_apkversion_title)
								.setMessage(R.string.sync_error_apkversion_message)
								.setPositiveButton(android.R.string.ok, null).show();
					}
				} else if ("TRIAL_EXPIRED".equals(message)) {
					{
						// mark trial as expired
						final SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(ListActivity.this);
						Editor edit = preferences.edit();
						// Storing 1 makes sync(long) show the purchase dialog with a cancel button
						// from now on, instead of the trial button.
						edit.putInt("sync_trial", 1);
						edit.apply();
					}
					// displays "trial expired" message
					if (!isFinishing()) {
						new AlertDialog.Builder(ListActivity.this) //
								.setMessage(R.string.sync_buy_trial_expired) //
								.setPositiveButton(R.string.sync_buy_cart, new OnClickListener() {
									@Override
									public void onClick(DialogInterface di, int sid) {
										purchaseManager.purchaseProduct(PurchaseManager.Product.FULL.key);
									}
								}) //
								.setNegativeButton(android.R.string.cancel, null).show();
					}
				} else {
					// another message
					Toast.makeText(ListActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
			// -1 marks a missing value, so the resource id has to be sent as an int extra.
			if (intent.getIntExtra("messageResource", -1) != -1) {
				Toast.makeText(ListActivity.this, intent.getIntExtra("messageResource", -1),
						Toast.LENGTH_LONG).show();
			}
			if (intent.getStringExtra("reload") != null) {
				// refresh project list
				listAdapter.reload();
			}
			// display background present download dialog
			if (intent.getIntExtra("bgPresent", 0) == 1) {
				// bgPresent 1 shows a dialog. If its checkbox is ticked, pressing OK or help
				// stores bgPresentMessage as true.
				final View presentView = getLayoutInflater().inflate(R.layout.bg_present_dialog, null);
				final Runnable onClick = new Runnable() {

					@Override
					public void run() {
						final CheckBox checkBox = (CheckBox) presentView.findViewById(R.id.bg_present_dialog_checkbox);
						if (checkBox.isChecked()) {
							final Editor edit = PreferenceManager.getDefaultSharedPreferences(ListActivity.this).edit();
							edit.putBoolean("bgPresentMessage", true);
							edit.commit();
						}

					}
				};
				new AlertDialog.Builder(ListActivity.this)
					.setTitle(R.string.bg_present_head)
					.setView(presentView)
					.setPositiveButton(android.R.string.ok, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onClick.run();
						}
					})
					.setNeutralButton(R.string.bg_present_help, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onClick.run();
							startActivity(new Intent(ListActivity.this, HelpActivity.class).putExtra("page",
									"background.html#sync"));
						}
					}).show();
			}

			// handle sync-in-progress progress bar
			final int progress = intent.getIntExtra("progress", -1000);
			// A progress of -1 sets the bar to indeterminate, and 0 or more sets a determinate
			// value. The default -1000 and any other negative value leave the bar unchanged.
			if (progress == -1) {
				((ProgressBar) findViewById(R.id.list_progress)).setIndeterminate(true);
			} else if (progress >= 0) {
				final ProgressBar progressBar = (ProgressBar) findViewById(R.id.list_progress);
				progressBar.setIndeterminate(false);
				progressBar.setProgress(progress);
			}
		}

	}

	/**
	 * Shares project background images. Checks for the required permission first.
	 */
	public void shareBackgrounds() {
		// If the permission check fails, nothing runs now. onRequestPermissionsResult calls this
		// method again when the helper reports SHARE_BACKGROUNDS.
		if(PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.SHARE_BACKGROUNDS)) {
			new ExportTask(this).execute(new Void[0]);
		}
	}

}
