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
import android.support.v4.app.p;
import android.support.v4.app.u;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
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

import com.ml.planik.a.PlanController;
import com.ml.planik.a.PlanReader;
import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.LocalStore;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.activity.list.Synchronize;
import com.ml.planik.android.activity.plan.DrawView;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.c.Floor;
import com.ml.planik.c.Plan;
import com.ml.planik.c.PlanFormat;
import com.ml.planik.view.Bounds;
import com.ml.planik.view.CanvasMode;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.planmieszkania.android.R;

public class CollisionResolverActivity extends e {

	private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	
	/**
	 * Shared conflict list handed over before the activity starts; when it is null the activity
	 * finishes at once.
	 */
	public static List<LocalStore.SaveResult> conflicts;
	private ViewPager pager;
	private int position;
	private List<LocalStore.SaveResult> items;
	private LocalStore store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().a(true);
		if (conflicts == null) {
			finish();
		} else {
			items = conflicts;
			position = 0;
			setContentView(R.layout.collision_resolver);
			store = LocalStore.getInstance(this);
			// The notification that led here is cancelled when its id is passed; -1 means none was
			// given.
			int notifId = getIntent().getIntExtra("notifiId", -1);
			if (notifId != -1) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (nm != null) {
					nm.cancel(notifId);
				}
			}
			pager = (ViewPager) findViewById(R.id.collision_pager);
			pager.setAdapter(new CollisionPagerAdapter(getSupportFragmentManager()));
			pager.a(new ViewPager.f() {
				@Override
				public void b(int state) {}
				
				@Override
				public void a(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void a(int page) {
					// Pages are looked up by the Integer tag each fragment sets to its page index;
					// a page not yet built gives null, which updateButton ignores.
					updateButton(pager.findViewWithTag(0), page == 0, true);
					updateButton(pager.findViewWithTag(1), page == 1, false);
					// the selected page is the version chosen for the current conflict
					items.get(CollisionResolverActivity.this.position).setChoice(page);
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
					// Only the button press on the last conflict applies and commits the
					// resolutions, then starts a new sync with the stored credentials and the same
					// project id.
					if (position >= items.size() - 1) {
						store.getSyncData().applyResolutions(items);
						store.commit();

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CollisionResolverActivity.this);
						String email = prefs.getString("syncEmail", null);
						String pass = prefs.getString("syncPass", null);
						Intent sync = new Intent(CollisionResolverActivity.this, Synchronize.class);
						sync.putExtra("email", email);
						sync.putExtra("pass", pass);
						sync.putExtra("project", getIntent().getLongExtra("project", -1));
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
	
	/**
	 * With shouldUpdate false only the buttons and status text change; the two pages keep their
	 * loaded plans.
	 */
	private void updateNavigation(boolean shouldUpdate) {
		findViewById(R.id.collision_prev).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		((TextView) findViewById(R.id.collision_next)).setText(position == items.size() - 1 ? R.string.collision_button_done : R.string.collision_button_next);
		((TextView) findViewById(R.id.collision_status)).setText("Resolving " + (position + 1) + " of " + items.size());
		if (shouldUpdate) {
			updatePage(pager.findViewWithTag(0), 0, true);
			updatePage(pager.findViewWithTag(1), 1, true);
		}
		LocalStore.SaveResult result = items.get(position);
		pager.a(result.getChoice(store), false);
	}
	
	// page 0 shows the local version, page 1 the remote one
	private void updatePage(View view, final int position, boolean init) {
		// this.position is the conflict index, while the position parameter is the page index: 0
		// for local, 1 for remote.
		LocalStore.SaveResult result = items.get(this.position);
		final CanvasMode canvas = ((DrawView) view.findViewById(R.id.collision_plan)).getCanvas();
		String data = null;
		if (position == 0) {
			((TextView) view.findViewById(R.id.collision_item_head)).setText(result.getLocalName(store));
			((TextView) view.findViewById(R.id.collision_item_head2)).setText(dateFormat.format(new Date(result.getLocalDate(store))));
			if (!result.isLocalDeleted(store)) {
				data = result.getLocalData(store);
			}
		} else if (position == 1) {
			((TextView) view.findViewById(R.id.collision_item_head)).setText(result.getRemoteName());
			((TextView) view.findViewById(R.id.collision_item_head2)).setText(dateFormat.format(new Date(result.getRemoteDate())));
			if (!result.isRemoteDeleted()) {
				data = result.getRemoteData();
			}
		}

		// A deleted side leaves data null, so nothing is read and the plan view is hidden behind
		// the deleted notice.
		if (data != null) {
			// The stored plan is Base64 text, decoded to bytes before being read into this page's
			// own plan.
			PlanReader.read(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)), canvas.plan, new PlanFormat());
		}
		view.findViewById(R.id.collision_plan).setVisibility(data == null ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.collision_plan_deleted).setVisibility(data == null ? View.VISIBLE : View.GONE);
		Spinner levelChooser = (Spinner) view.findViewById(R.id.collision_item_level);
		// The level chooser appears only for plans with more than one floor.
		levelChooser.setVisibility(canvas.plan.getFloorCount() > 1 ? View.VISIBLE : View.GONE);
		if (canvas.plan.getFloorCount() > 1) {
			List<String> list = new ArrayList<String>();
			for (Floor f : canvas.plan) {
				list.add(f.getName());
			}
			levelChooser.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list));
			levelChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
					// The spinner index follows the order of getFloors(), the same order the names
					// were added in.
					canvas.setFloor(canvas.plan.getFloor((long) canvas.plan.getFloors().get(index).getId()), false);
					canvas.setRenderMode(CanvasMode.CanvasModeType.QUICK);
					canvas.refresh(true);
					canvas.setRenderMode(CanvasMode.CanvasModeType.CACHE);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		// Only with init set is the view reset and centred on the active floor; a floor with no
		// bounds is left uncentred.
		if (init) {
			canvas.resetView();
			Bounds bounds = canvas.plan.getActiveFloor().getBounds();
			if (bounds != null) {
				canvas.centerOn(bounds.getCenterX(), bounds.getCenterY());
				canvas.refresh(true);
			}
		}
		// The footer and highlight show whether this page is the stored choice for the current
		// conflict.
		updateButton(view, result.getChoice(store) == position, position == 0);
	}
	
	/**
	 * View is null when the pager has not created that page yet.
	 */
	private void updateButton(final View view, boolean use, boolean local) {
		if (view != null) {
			TextView tv = (TextView) view.findViewById(R.id.collision_item_footer);
			final LocalStore.SaveResult result = items.get(position);
			String remote = local ? "LOCAL" : "REMOTE";
			// A deleted side gets wording about keeping or ignoring the deletion instead of using
			// or discarding a version.
			if (local ? result.isLocalDeleted(store) : result.isRemoteDeleted()) {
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
		return true;
	}

	@Override
	public void onBackPressed() {
		// Leaving this way never applies the resolutions; only finishing the last conflict does.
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
			startActivity(new Intent(this, HelpActivity.class).putExtra("page", "sync.html#conflict"));
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (conflicts == null) {
			finish();
		}
		items = conflicts;
		// Keeps the index inside the list if it got shorter while the activity was in the
		// background.
		if (position > items.size() - 1) {
			position = items.size() - 1;
		}
		updateNavigation(false);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		configurePlan(pager.findViewWithTag(0), prefs);
		configurePlan(pager.findViewWithTag(1), prefs);

		// The help dialog appears on every resume until the user ticks its checkbox, which stores
		// collision_dialog_hidden.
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
		com.google.android.gms.a.e.a((Context) this).a(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.a.e.a((Context) this).c(this);
	}
	
	/**
	 * Static so the fragment can apply the unit and lower-floor visibility preferences before the
	 * activity fills the page.
	 */
	private static void configurePlan(View view, final SharedPreferences prefs) {
		if (view != null) {
			DrawView plan = (DrawView) view.findViewById(R.id.collision_plan);
			PlanMieszkaniaActivity.applyPreferences(plan, prefs);
			plan.getCanvas().setUnit(Plan.Unit.fromKey(prefs.getString("units", Plan.Unit.CM.key)), false);
			plan.getCanvas().plan.setLowerVisible(prefs.getBoolean("lowerVisible", true));
			plan.getCanvas().refresh(true);
		}
	}

	public class CollisionPagerAdapter extends android.support.v4.app.x {
		public CollisionPagerAdapter(u fm) {
			super(fm);
		}
		
		@Override
		public int b() {
			// Always two pages: the local version and the remote one.
			return 2;
		}
		
		@Override
		public p a(int position) {
			CollisionItemFragment f = new CollisionItemFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			f.g(bundle);
			return f;
		}

		@Override
		public float c(int pos) {
			return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.9f : 0.8f;
		}
	}
	
	public static class CollisionItemFragment extends p {

		@Override
		public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.collision_item, container, false);
			Plan plan = new Plan();
			DrawView view = (DrawView) v.findViewById(R.id.collision_plan);
			view.loadPlan(new PlanController(null, plan, view, null, null), plan);
			view.getCanvas().setPreview(true);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(h());
            configurePlan(view, prefs);
			((CollisionResolverActivity) h()).updatePage(v, g().getInt("position"), false);
			v.setTag(g().getInt("position"));
			
			return v;
		}
		
	}
}
