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
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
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

import com.google.android.gms.common.AccountPicker;
import com.ml.planik.BillingState;
import com.ml.planik.Strings;
import com.ml.planik.io.PlanReader;
import com.ml.planik.android.AdBanner;
import com.ml.planik.android.AppInfo;
import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.LocalStore;
import com.ml.planik.android.LocalStore.ItemRecord;
import com.ml.planik.android.PermissionHelper;
import com.ml.planik.android.PlanikApplication;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.billing.AnalyticsHelper;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.model.PlanFormat;
import com.ml.planik.model.Plan;

import java.util.List;

import pl.planmieszkania.android.R;

/**
 * Project list activity.
 */
public class ListActivity extends AppCompatActivity implements OnItemClickListener, AnalyticsHelper.AnalyticsListener {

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
	private LocalStore projectManager;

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
	private AdBanner adBanner;

	/**
	 * In-app purchase helper.
	 */
	private AnalyticsHelper purchaseManager;

	/**
	 * True if a synchronization is running.
	 */
	private boolean syncInProgress = false;

	/**
	 * Sync broadcast receiver, created in {@link #onCreate(Bundle)}.
	 */
	private SyncReceiver syncReceiver;

	/**
	 * {@link Synchronize} service entry point. Available after service start,
	 * e.g. in within
	 * {@link ServiceConnection#onServiceConnected(android.content.ComponentName, IBinder)}
	 * .
	 */
	private Synchronize.SyncBinder syncBinder;

	/**
	 * Selected project for cloning, e-mailing, etc.
	 */
	private long selectedProjectId;

	private com.google.android.gms.a.i analyticsTracker;

	/**
	 * Service connection to the synchronization {@link Synchronize}. Gets the
	 * service handle on connection.
	 */
	private final ServiceConnection syncConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			syncBinder = (Synchronize.SyncBinder) service;
			// run initial "sync all"
			syncBinder.syncAll();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			syncBinder = null;
		}
	};

	/**
	 * Called on app start. Sets the contents and layout view.
	 */
	@Override
	public void onCreate(final Bundle state) {

		super.onCreate(state);

		// get information about current app version
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionCode = info == null ? -1 : info.versionCode;
		} catch (PackageManager.NameNotFoundException impossible) {
		}

		analyticsTracker = ((PlanikApplication) getApplication()).getTracker();

		// get selected project identifier, if any.
		// see onSaveInstanceState(Bundle).
		if (state != null) {
			selectedProjectId = state.getLong("listSelectedId");
		}

		setContentView(R.layout.list);

		projectList = (ListView) findViewById(R.id.projectList);
		registerForContextMenu(projectList);
		projectManager = LocalStore.open(this);

		{
			final ProjectDrawerAdapter projectDrawerAdapter = new ProjectDrawerAdapter(this);

			// create sidebar drawer
			drawerList = (ListView) findViewById(R.id.list_left_drawer);
			drawerList.setAdapter(projectDrawerAdapter);
			drawerList.setOnItemClickListener(projectDrawerAdapter);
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
				public void b(View drawerView) {
					super.b(drawerView);
					projectDrawerAdapter.refresh();
				}

			};

			drawerToggle.syncState();

			mDrawerLayout.a(drawerToggle);
			drawerLayout = mDrawerLayout;
		}

		{
			// ActionBar setup
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.a(true);
				actionBar.c(true);
			}
		}

		try {
			// create adapter
			listAdapter = new ProjectListAdapter(this, projectManager, getLayoutInflater());
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_sqlite, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		projectList.setAdapter(listAdapter);
		projectList.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				((ImageView) view.findViewById(R.id.preview)).setImageBitmap(null);
			}
		});
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final BillingState billing = BillingState.get(AppInfo.get(preferences));

		purchaseManager = new AnalyticsHelper(ListActivity.this, billing, true, analyticsTracker);

		// register sync broadcast receiver
		{
			final IntentFilter filter = new IntentFilter("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			syncReceiver = new SyncReceiver();
			registerReceiver(syncReceiver, filter);
		}
		// initialization after start
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// ad banner
				if (billing.isDonor()) {
					// Donate button
					final Button button = (Button) findViewById(R.id.buttonDonate);
					{
						final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button
								.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						button.setLayoutParams(params);
					}

					adBanner = new AdBanner(250, ListActivity.this, R.id.adList, "ca-app-pub-0000000000000000/0000000000",
							new AdBanner.AdListener() {
								@Override
								public void onAdLoaded() {
									button.setVisibility(View.VISIBLE);
								}

								@Override
								public int getHeight() {
									return 0;
								}
							});

					// show Remove Ads dialog
					button.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							analyticsTracker.a(new com.google.android.gms.a.f.a_2().a("iap").b("support").a());
							RemoveAdsDialog.show(ListActivity.this, billing, purchaseManager, analyticsTracker);
						}
					});
					button.setText(Html.fromHtml(getResources().getString(R.string.list_donate)));
				}
				// report project count to analytics
				analyticsTracker.a(new com.google.android.gms.a.f.a_2()
						.a(billing.getLicenseType() == 0 ? "free" : "paid").b("list")
						.c("projects").a(projectManager.reader().projectCount()).a());
				projectManager.save();
				// report display count
				int count = preferences.getInt("listDisplay", 0) + 1;
				{
					Editor edit = preferences.edit();
					edit.putInt("listDisplay", count);
					edit.apply();
				}
				analyticsTracker.a(new com.google.android.gms.a.f.a_2()
						.a(billing.getLicenseType() == 0 ? "free" : "paid").b("list")
						.c("display").a(count).a());

				ListSetup.init(ListActivity.this, preferences, projectManager);
				if (preferences.getBoolean("notifications", true)) {
					new StartupTask(ListActivity.this).execute();
				}
			}
		}, 500);

		handleSearchIntent(getIntent());
	}

	public void closeDrawer() {
		drawerLayout.i(drawerList);
	}

	public void reloadProjects() {
		listAdapter.reload();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleSearchIntent(intent);
	}

	/**
	 * Handles search intent, performs project list filtering.
	 */
	private void handleSearchIntent(Intent intent) {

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
		progress.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			progress.setIndeterminate(true);
		}
		syncInProgress = show;
	}

	@Override
	public void onSyncFinished(BillingState.BillingListener result, final String message) {
		if (result == BillingState.BillingListener.SYNC) {
			sync(-1);
		}
		updateDonateButton();
	}

	@Override
	public void showError(String title, String message) {
		// check if activity is not in background
		if (!isFinishing()) {
			AnalyticsHelper.showDialog(this, title, message);
		}
	}

	@Override
	public void updateDonateButton() {
		BillingState billing = BillingState.get(AppInfo.fromContext(this));
		if (!billing.isDonor()) {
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
		if (purchaseManager != null) {
			purchaseManager.release();
			purchaseManager = null;
		}
		// unregister as sync response receiver
		unregisterReceiver(syncReceiver);
		if (adBanner != null) {
			adBanner.destroy();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		listAdapter.reload();
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.android.gms.a.e.a((Context) this).a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.a.e.a((Context) this).c(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adBanner != null) {
			adBanner.resume();
		}

		projectList.setOnItemClickListener(this);

		// connect to synchronization service
		bindService(new Intent(this, Synchronize.class), syncConnection, Context.BIND_AUTO_CREATE);

		// sync project list
		if (syncBinder != null) {
			syncBinder.syncAll();
		}

		// auto-sync each 90 minutes
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ListActivity.this);
			if (preferences.getBoolean("syncAuto", true)) {
				long nowSeconds = System.currentTimeMillis();
				long lastSeconds = preferences.getLong("syncAutoLast", 0);
				// if system time manually set to values lower than
				// last sync, sync
				if (lastSeconds > nowSeconds || (nowSeconds - lastSeconds) / 1000. > 90 * 60) {
					// update last sync time
					{
						Editor edit = preferences.edit();
						edit.putLong("syncAutoLast", nowSeconds);
						edit.apply();
					}
					// sync if licensed, or in trial
					final String email = preferences.getString("syncEmail", null);
					final String pass = preferences.getString("syncPass", null);
					if (email == null || pass == null || email.trim().length() <= 0
							|| pass.length() <= 0)
						;
					else if (BillingState.get(AppInfo.get(preferences)).isLicensed()
							|| preferences.getInt("sync_trial", -1) == 0) {
						final Intent intent = new Intent(ListActivity.this, Synchronize.class);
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
			final BillingState billing = BillingState.get(AppInfo.get(preferences));
			if (!billing.isDonor()) {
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
					purchaseManager.purchaseProduct(action.substring(4), null);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adBanner != null) {
			adBanner.pause();
		}

		// disconnect from synchronization service
		if (syncBinder != null) {
			unbindService(syncConnection);
			syncBinder = null;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle state) {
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
		openProject(id);
	}

	/**
	 * Synchronizes projects.
	 * 
	 * @param projectId
	 *            project to sync, or a negative value to sync all projects
	 */
	public void sync(long projectId) {
		if (syncInProgress)
			return;
		final android.content.SharedPreferences preferencesState = PreferenceManager
				.getDefaultSharedPreferences(this);
		int trial = preferencesState.getInt("sync_trial", -1);
		// trial expires 72h after start
		if (trial == 0
				&& System.nanoTime() / 1000000000L - preferencesState.getLong("sync_trial_started", 0L) > 72 * 3600L) {
			// trial expired
			trial = 1;
		}
		final BillingState billing = BillingState.get(AppInfo.get(preferencesState));
		// check trial enabled or licensed
		if (trial == 0 || billing.isLicensed()) {
			// check for e-mail and password
			final String email = preferencesState.getString("syncEmail", null);
			final String pass = preferencesState.getString("syncPass", null);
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
				final Intent intent = new Intent(ListActivity.this, Synchronize.class);
				intent.putExtra("email", email);
				intent.putExtra("pass", pass);
				// if project provided, sync only that project
				if (projectId >= 0) {
					intent.putExtra("project", projectId);
				}
				startService(intent);
			}
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this)
					.setTitle(R.string.sync_buy_title).setMessage(R.string.sync_buy_message)
					.setPositiveButton(R.string.sync_buy_cart, new OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int sid) {
							purchaseManager.purchase(BillingState.BillingListener.SYNC, null);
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
		return ProgressDialog.show(this, null, getResources().getString(message), true);
	}

	/**
	 * Displays coupon (enter code) dialog.
	 */
	public void showCouponDialog() {
		final EditText edit = new EditText(this);
		final AlertDialog.Builder create = new com.ml.planik.android.activity.list.CouponDialogBuilder(this)
				.setTitle(R.string.list_create_coupon_head).setView(edit)
				.setNegativeButton(getResources().getString(android.R.string.cancel), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).setPositiveButton(R.string.list_create_coupon_use, new OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						if (edit.getText().toString().trim().length() == 0) {
							// empty code
							showToast(R.string.list_create_coupon_empty);
						} else {
							dialog.dismiss();
							new CouponTask().execute(edit.getText().toString());
						}
					}
				});
		if (Build.VERSION.SDK_INT >= 14) {
			create.setNeutralButton("E-mail", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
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
		if (syncInProgress) {
			// warning "sync in progress"
			Toast.makeText(ListActivity.this, R.string.settings_sync_inprogress, Toast.LENGTH_LONG).show();
		}
		return syncInProgress;
	}

	/**
	 * Adds a new project. Immediately calls {@link #openProject(long)}.
	 */
	private void addProject(Plan plan) {
		if (!checkSyncInProgress()) {
			// add to (database) project list
			final long id = projectManager.writer().add(plan);
			projectManager.save();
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
			if (syncBinder != null)
				syncBinder.setProject(id);

			projectList.setOnItemClickListener(null);
			final Intent intent = new Intent(ListActivity.this, PlanMieszkaniaActivity.class)
					.putExtra("projectId", id);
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
			final ItemRecord projectInfo = projectManager.reader().record(info.id);
			projectManager.save();
			menu.setHeaderTitle(projectInfo.name);
			// add menu items (delete, rename)
			if (projectInfo.isDeletable()) {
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
		Plan plan = PlanReader.read(projectManager.reader().data(id));
		projectManager.save();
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
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		final ItemRecord saved = projectManager.reader().record(info.id);
		projectManager.save();
		final String projectName = saved.name;
		builder.setCancelable(false);
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		switch (item.getItemId()) {
		case 1: // delete
			if (!checkSyncInProgress() && !isProjectReadOnly(info.id)) {
				builder.setTitle(projectName)
						.setMessage(getResources().getString(R.string.list_delete_confirm))
						.setPositiveButton(getResources().getString(R.string.list_delete), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								projectManager.writer().delete(info.id);
								projectManager.save();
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
									projectManager.writer().rename(info.id, edit.getText().toString());
									projectManager.save();
								}
								listAdapter.reload();
							}
						}).show();
			}
			break;
		case 3: // report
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
							final String projectData = projectManager.reader().data(info.id);
							projectManager.save();
							int licenseType = BillingState.get(AppInfo.fromContext(ListActivity.this)).getLicenseType();
							new ReportTask(ListActivity.this).execute(edit.getText().toString(), projectData,
									"M" + licenseType);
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
		return true;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (PermissionHelper.handleResult(this, requestCode, grantResults)) {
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
		this.selectedProjectId = projectID;
		if(PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.SEND_VIA_EMAIL)) {
			// look up the project record
			final ItemRecord project = projectManager.reader().findRecord(projectID);
			projectManager.save();
			// send if found
			if (project != null) {
				new ProjectEmailTask(this, project).execute();
			}
		}
	}

	/**
	 * Clones the project.
	 */
	private void cloneProject(long projectId) {
		if (!checkSyncInProgress()) {
			// persist
			projectManager.writer().copy(projectId).save();
			// update view
			listAdapter.reload();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1042) {
			new LicenseTask().execute(data.getStringExtra("authAccount"));
		} else {
			if (purchaseManager == null || !purchaseManager.handleActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Background "coupon redeem" task.
	 */
	class CouponTask extends AsyncTask<String, Void, List<BillingState.BillingListener>> {
		private ProgressDialog progress;
		protected int error;
		int defaultError = R.string.list_create_coupon_error;

		@Override
		protected void onPreExecute() {
			progress = showProgressDialog(R.string.list_create_coupon_progress);
		}

		@Override
		protected List<BillingState.BillingListener> doInBackground(String... coupons) {
			return redeem(coupons);
		}

		protected List<BillingState.BillingListener> redeem(String... coupons) {
			final List<BillingState.BillingListener> result;
			try {
				if ("e51d8162495958d73f00139cfcaa527f44c13831".equals(Strings.sha1Hex(coupons[0]))) {
					analyticsTracker.a(new com.google.android.gms.a.f.a_2().a("ohs").b("enable").a());
					result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(
							BillingState.BillingListener.OHS.code, "-", true, false);
				} else if ("c7b4c3dd9b99bc2b329e3dc0516cf8d3fbda7e67".equals(Strings.sha1Hex(coupons[0]))) {
					result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(
							BillingState.BillingListener.RTK.code, "-", true, false);
				} else if ("1c704bc216616d6946617749060c5b100166f284".equals(Strings.sha1Hex(coupons[0]))) {
					result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(
							BillingState.BillingListener.GUYMIN.code, "-", true, false);
				} else if ("93b6ac1a12de546926c4cdc119cbcc17bb78c9fd".equals(Strings.sha1Hex(coupons[0]))) {
					result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(
							BillingState.BillingListener.SCREENSHOT.code, "-", true, false);
				} else if ("408a5771606748ff56935b5d1da14d2d738d90b8".equals(Strings.sha1Hex(coupons[0]))) {
						result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(
								BillingState.BillingListener.POLYGON.code, "-", true, false);
				} else if ("b1c5df9b4f0fba057a63120e51316a89a987dd10".equals(Strings.sha1Hex(coupons[0]))) {
					result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(
							BillingState.BillingListener.HELITECH.code, "-", true, false);
				} else {
					final ApiClient client = new ApiClient("coupon");
					client.setCode(coupons[0]);
					result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(client.send(),
							coupons[0], true, true);
				}
			} catch (Exception ex) {
				error = R.string.list_create_coupon_connection;
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<BillingState.BillingListener> items) {
			showResult(items);
		}

		protected void showResult(List<BillingState.BillingListener> items) {
			if (items != null && !items.isEmpty()) {
				// success
				final Resources resources = getResources();
				final StringBuilder result = new StringBuilder();
				for (BillingState.BillingListener item : items) {
					if (result.length() > 0) {
						result.append(", ");
					}
					result.append(resources.getString(item.nameRes));
				}
				// hide ads etc, if done
				if (!BillingState.get(AppInfo.fromContext(ListActivity.this)).isDonor()) {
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
			try {
				progress.dismiss();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	class LicenseTask extends CouponTask {

		@Override
		protected List<BillingState.BillingListener> doInBackground(String... params) {
			return redeem(params);
		}

		@Override
		protected List<BillingState.BillingListener> redeem(String... coupons) {
			defaultError = R.string.list_license_error;
			final List<BillingState.BillingListener> result;
			try {
				final ApiClient client = new ApiClient("license");
				client.setCode(coupons[0]);
				result = BillingState.get(AppInfo.fromContext(ListActivity.this)).activate(client.send(), coupons[0],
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
			final SearchView view = (SearchView) MenuItemCompat.a(menu.findItem(R.id.list_menu_search));
			if (manager != null && view != null) {
				view.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
				view.setOnCloseListener(new SearchView.OnCloseListener() {

					@Override
					public boolean onClose() {
						listAdapter.filter(null);
						return false;
					}
				});
			}
		}
		return true;
	}
	
	public static Plan createDefaultProject(Context context) {
		// create default project (defaults on project created)
		final SharedPreferences preferencesState = PreferenceManager.getDefaultSharedPreferences(context);
		PlanFormat.defaults.load();
		final Plan plan = new Plan(new PlanMieszkaniaActivity.SharedPreferenceStore(preferencesState));
		plan.setInteriorWallThickness(preferencesState.getFloat("interior_wall_thickness_default",
				Plan.Unit.fromKey(preferencesState.getString("units", Plan.Unit.CM.key)).metric ? 11.43f : 12f));
		return plan;
	}

	/**
	 * Called on options menu item selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {
		case R.id.list_menu_create:
			// create new project
			addProject(createDefaultProject(this));
			break;
		default:
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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
			if (intent.getStringExtra("icon") != null) {
				showProgress(intent.getBooleanExtra("iconState", false));
			}
			if (intent.getStringExtra("message") != null) {
				final String message = intent.getStringExtra("message");
				if ("NODB".equals(message)) {
					// database open error
					showToast(R.string.sync_error_nodb);
				} else if ("AUTH_FAIL".equals(message)) {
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
										purchaseManager.purchase(BillingState.BillingListener.SYNC, null);
									}
								}) //
								.setNegativeButton(android.R.string.cancel, null).show();
					}
				} else {
					// another message
					Toast.makeText(ListActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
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
		if(PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.SHARE_BACKGROUNDS)) {
			new BackgroundShareTask(this).execute(projectManager.reader().backgrounds());
			projectManager.save();
		}
	}

}
