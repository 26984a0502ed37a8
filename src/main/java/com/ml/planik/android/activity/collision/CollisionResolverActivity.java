/*
 * Lets the user settle sync conflicts one at a time, reading them from the static pendingConflicts
 * list that other code fills before this screen starts. A two-page ViewPager shows the local
 * version of the current conflict on page 0 and the remote one on page 1. Each page fragment tags
 * its root view with its page index, so the activity finds it with findViewWithTag and refills it
 * through updatePage and updateButton. The chosen page, or the "keep both" menu item, is stored as
 * the state of the current SyncChange, and the prev and next buttons move the shared position
 * index. On the last conflict the next button applies all choices to the PlanDatabase, clears
 * pendingConflicts and starts SyncService again.
 */
package com.ml.planik.android.activity.collision;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.tools.PlanController;
import app.tools.FloorplanLoader;
import com.ml.planik.android.HelpActivity;
import app.helpers.PlanDatabase;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.sync.SyncService;
import com.ml.planik.android.activity.plan.DrawView;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import app.collision.Level;
import app.collision.Project;
import app.collision.Bounds;
import annotation.BoundingBox;
import annotation.PlanCanvas;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.planmieszkania.android.R;

public class CollisionResolverActivity extends AppCompatActivity {

	/**
	 * Short date and time format, created once for the default locale and used by both page
	 * headers.
	 */
	private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	/**
	 * Choice "keep both" of a conflict (besides the page indices 0 local, 1 remote): the remote
	 * version takes the synced plan and the local one stays as a new plan. Also the menu item id.
	 */
	private static final int KEEP_BOTH = 2;
	
	/**
	 * Conflicts handed over by other code before this activity starts. Null means there is nothing
	 * to resolve, and both onCreate and onResume then finish at once. The items field refers to
	 * this same list, so states set on its elements are seen through both.
	 */
	public static List<PlanDatabase.SyncChange> pendingConflicts;
	private ViewPager pager;
	/**
	 * Index into items of the conflict being shown, kept between 0 and items.size() - 1 by the
	 * prev and next handlers and by onResume.
	 */
	private int position;
	private List<PlanDatabase.SyncChange> items;
	private PlanDatabase store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Without pending conflicts, such as after they were applied, the screen closes before any
		// layout is set.
		if (pendingConflicts == null) {
			finish();
		} else {
			items = pendingConflicts;
			position = 0;
			setContentView(R.layout.collision_resolver);
			store = PlanDatabase.getInstance().open(this);
			// A start from a notification passes its id, so that notification is dismissed once
			// its conflicts are on screen; -1 means there is no notification.
			int notifId = getIntent().getIntExtra("notifiId", -1);
			if (notifId != -1) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (nm != null) {
					nm.cancel(notifId);
				}
			}
			pager = (ViewPager) findViewById(R.id.collision_pager);
			pager.setAdapter(new CollisionPagerAdapter(getSupportFragmentManager()));
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageSelected(int page) {
					// Pages are found by the tag each fragment sets on its root. Before a page
					// exists, findViewWithTag gives null, which updateButton ignores.
					updateButton(pager.findViewWithTag(0), page == 0, true);
					updateButton(pager.findViewWithTag(1), page == 1, false);
					// the selected page is the version chosen for the current conflict
					items.get(CollisionResolverActivity.this.position).setState(page);
				}
			});
			findViewById(R.id.collision_prev).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position > 0) {
						position--;
						updateNavigation(true);
					}
				}
			});
			findViewById(R.id.collision_next).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the last conflict this button reads done (see updateNavigation), and it
					// applies every choice instead of moving on.
					if (position >= items.size() - 1) {
						for (PlanDatabase.SyncChange change : items) {
							if (change.getState(CollisionResolverActivity.this) == KEEP_BOTH) {
								// a deleted side leaves only the other one to keep
								if (!change.isLocalDeleted(CollisionResolverActivity.this) && !change.isDeleted()) {
									// Keep both imports the local plan as a new plan with its
									// local modified time, so it stays after the remote version
									// takes the synced plan.
									store.importPlan(change.getLocalModel(CollisionResolverActivity.this),
											new Date(change.getLocalModified(CollisionResolverActivity.this)), new Bounds());
								}
								// After the import the choice becomes an ordinary one: remote (1)
								// when the remote side still exists, otherwise local (0). For
								// example, with the remote side deleted and the local side edited,
								// nothing is imported and state 0 keeps the local edit.
								change.setState(change.isDeleted() ? 0 : 1);
							}
						}
						store.applyChanges(items);
						// applied: a later start (e.g. from an old notification) has nothing to show
						pendingConflicts = null;

						// Sync starts again with the stored account plus the project and full
						// extras this screen was started with; these default to -1 and true when
						// absent.
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CollisionResolverActivity.this);
						String email = prefs.getString("syncEmail", null);
						String pass = prefs.getString("syncPass", null);
						Intent sync = new Intent(CollisionResolverActivity.this, SyncService.class);
						sync.putExtra("email", email);
						sync.putExtra("pass", pass);
						sync.putExtra("project", getIntent().getLongExtra("project", -1));
						sync.putExtra("full", getIntent().getBooleanExtra("full", true));
						startService(sync);
						finish();
					} else {
						position++;
						updateNavigation(true);
					}
				}
			});
		}
	}
	
	private void updateNavigation(boolean shouldUpdate) {
		// Prev is hidden on the first conflict and next becomes done on the last. For example,
		// with 3 conflicts at position 2 the status reads "Resolving 3 of 3".
		findViewById(R.id.collision_prev).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		((TextView) findViewById(R.id.collision_next)).setText(position == items.size() - 1 ? R.string.collision_button_done : R.string.collision_button_next);
		((TextView) findViewById(R.id.collision_status)).setText("Resolving " + (position + 1) + " of " + items.size());
		if (shouldUpdate) {
			// With shouldUpdate set, both pages are refilled for the conflict now at position and
			// recentred. onResume passes false, which leaves the pages as they were.
			updatePage(pager.findViewWithTag(0), 0, true);
			updatePage(pager.findViewWithTag(1), 1, true);
		}
		PlanDatabase.SyncChange result = items.get(position);
		// a page change would replace "keep both" with that page's version
		if (result.getState(this) != KEEP_BOTH)
			pager.setCurrentItem(result.getState(this), false);
	}
	
	// page 0 shows the local version, page 1 the remote one
	private void updatePage(View view, final int position, boolean init) {
		// The position parameter is the page (0 local, 1 remote) and this.position is the
		// conflict. Data stays null when that side is deleted, which shows the deleted placeholder
		// instead of the plan.
		PlanDatabase.SyncChange result = items.get(this.position);
		final DrawView planView = (DrawView) view.findViewById(R.id.collision_plan);
		String data = null;
		if (position == 0) {
			((TextView) view.findViewById(R.id.collision_item_head)).setText(result.getLocalTitle(this));
			((TextView) view.findViewById(R.id.collision_item_head2)).setText(dateFormat.format(new Date(result.getLocalModified(this))));
			if (!result.isLocalDeleted(this)) {
				data = result.getLocalModel(this);
			}
		} else if (position == 1) {
			((TextView) view.findViewById(R.id.collision_item_head)).setText(result.getTitle());
			((TextView) view.findViewById(R.id.collision_item_head2)).setText(dateFormat.format(new Date(result.getModified())));
			if (!result.isDeleted()) {
				data = result.getModel();
			}
		}

		if (data != null) {
			// The stored plan is Base64 text, decoded to bytes before being read into a new plan
			// that this page's view then shows.
			final Project plan = new Project();
			FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)), plan, new Bounds());
			planView.loadPlan(new PlanController(null, plan, planView, null, null), plan);
			configurePlan(view, PreferenceManager.getDefaultSharedPreferences(this));
		}
		final PlanCanvas canvas = planView.getCanvas();
		view.findViewById(R.id.collision_plan).setVisibility(data == null ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.collision_plan_deleted).setVisibility(data == null ? View.VISIBLE : View.GONE);
		Spinner levelChooser = (Spinner) view.findViewById(R.id.collision_item_level);
		// The level chooser appears only when the plan has more than one level; with one level, or
		// no plan, there is nothing to choose.
		levelChooser.setVisibility(canvas != null && canvas.model.getLevelCount() > 1 ? View.VISIBLE : View.GONE);
		if (canvas != null && canvas.model.getLevelCount() > 1) {
			List<String> list = new ArrayList<String>();
			for (Level f : canvas.model) {
				list.add(f.getDescription());
			}
			levelChooser.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list));
			levelChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
					// The spinner index follows the order of the levels, the same order the names
					// were added in.
					canvas.setLayer(canvas.model.getLevel(index), false);
					planView.refresh(true);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		// Only with init set is the view reset and centred on the active floor; a floor with no
		// bounds is left uncentred. A page that never had a plan to show (a deleted side) has no
		// canvas.
		if (init && canvas != null && canvas.model.hasCurrentLevel()) {
			canvas.markFitNeeded();
			BoundingBox bounds = canvas.model.getCurrentLevel().getBoundingArea();
			if (bounds != null) {
				canvas.centerOn(bounds.getCenterX(), bounds.getCenterY());
				planView.refresh(true);
			}
		}
		// The footer marks this page as used when it is the chosen page or when both versions are
		// kept.
		updateButton(view, result.getState(this) == position || result.getState(this) == KEEP_BOTH, position == 0);
	}
	
	/**
	 * Sets a page's footer text, its background and whether its plan takes input. The use flag
	 * means the page is used, and local means the page shows the local side. A null view, meaning
	 * a page not yet created, is skipped. For example, local true, use false and a local deletion
	 * give "IGNORE THIS LOCAL DELETION".
	 */
	private void updateButton(final View view, boolean use, boolean local) {
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.collision_item_footer);
			final PlanDatabase.SyncChange result = items.get(position);
			String remote = local ? "LOCAL" : "REMOTE";
			if (local ? result.isLocalDeleted(this) : result.isDeleted()) {
				tv.setText(use ? "KEEP THIS PLAN DELETED" : "IGNORE THIS " + remote + " DELETION");
			} else {
				tv.setText(use ? "USE THIS " + remote + " VERSION" : "DISCARD THIS " + remote + " VERSION");
			}
			view.findViewById(R.id.collision_item_layout).setBackgroundResource(use ? R.drawable.collision_use : R.drawable.collision_ignore);
            ((DrawView) view.findViewById(R.id.collision_plan)).setInputEnabled(use);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.collision_resolver, menu);
		// The keep-both item is added in code with KEEP_BOTH as its id, which
		// onOptionsItemSelected checks.
		menu.add(Menu.NONE, KEEP_BOTH, Menu.NONE, "Keep both");
		return true;
	}

	@Override
	public void onBackPressed() {
		// Leaving by back or up applies nothing. Because pendingConflicts is kept, a later start
		// shows the same conflicts again from the first one.
		Toast.makeText(this, R.string.collision_incomplete, Toast.LENGTH_LONG).show();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Toast.makeText(this, R.string.collision_incomplete, Toast.LENGTH_LONG).show();
			finish();
		} else if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (item.getItemId() == R.id.help) {
			// Opens help at the conflict section of the sync page.
			startActivity(new Intent(this, HelpActivity.class).putExtra("page", "sync.html#conflict"));
		} else if (item.getItemId() == KEEP_BOTH && items != null) {
			// both pages are marked as used until a page is chosen again
			items.get(position).setState(KEEP_BOTH);
			updateButton(pager.findViewWithTag(0), true, true);
			updateButton(pager.findViewWithTag(1), true, false);
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (pendingConflicts == null) {
			finish();
			return;
		}
		items = pendingConflicts;
		// The list is read again, since pendingConflicts may now hold a different list. For
		// example, position 4 with a list of 3 shows the last conflict, index 2.
		if (position > items.size() - 1) {
			position = items.size() - 1;
		}
		// Only the navigation and the page choice are set here; the pages are not reloaded. Plan
		// preferences are applied again, since the settings screen opened from the menu may have
		// changed them.
		updateNavigation(false);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		configurePlan(pager.findViewWithTag(0), prefs);
		configurePlan(pager.findViewWithTag(1), prefs);

		// The explanation dialog shows on every resume until the user ticks its checkbox and
		// presses OK.
		if (!prefs.getBoolean("collision_dialog_hidden", false)) {
			final View dialogView = getLayoutInflater().inflate(R.layout.collision_dialog, null);
			new AlertDialog.Builder(this)
				.setTitle(R.string.collision_head)
				.setView(dialogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (((CheckBox) dialogView.findViewById(R.id.collision_dialog_checkbox)).isChecked()) {
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("collision_dialog_hidden", true);
							edit.apply();
						}
					}
				})
				.show();
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen's start, and in onStop its stop, to Google Analytics.
		com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStop(this);
	}
	
	/**
	 * Applies the saved drawing preferences to a page's plan view and redraws it. The fragment
	 * passes the DrawView itself, which findViewById returns because the view matches its own id.
	 * A null view is skipped.
	 */
	private static void configurePlan(View view, final SharedPreferences prefs) {
		if (view != null) {
			DrawView plan = (DrawView) view.findViewById(R.id.collision_plan);
			PlanMieszkaniaActivity.applyPreferences(prefs, plan.getContext(), plan);
			plan.refresh(true);
		}
	}

	public class CollisionPagerAdapter extends FragmentPagerAdapter {
		public CollisionPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			// There are exactly two pages: the local version and the remote version of the current
			// conflict.
			return 2;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each fragment carries only its page index; the conflict it shows comes from the
			// activity's position when its view is created.
			CollisionItemFragment f = new CollisionItemFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			f.setArguments(bundle);
			return f;
		}

		@Override
		public float getPageWidth(int pos) {
			// Pages narrower than the pager let the neighbouring page show at the edge: 90% of the
			// width in portrait, 80% otherwise.
			return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.9f : 0.8f;
		}
	}
	
	/**
	 * Static so the system can recreate it. It must be hosted by CollisionResolverActivity,
	 * because it casts getActivity() to that class.
	 */
	public static class CollisionItemFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.collision_item, container, false);
			// The page's plan is loaded by updatePage: a view's canvas is bound to one plan.
			DrawView view = (DrawView) v.findViewById(R.id.collision_plan);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            configurePlan(view, prefs);
			((CollisionResolverActivity) getActivity()).updatePage(v, getArguments().getInt("position"), false);
			// The tag is set after updatePage, and from then on the activity finds this page by
			// its index.
			v.setTag(getArguments().getInt("position"));
			
			return v;
		}
		
	}
}
