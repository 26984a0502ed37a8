/*
 * Fills the project list's side drawer with string resource ids, each shown as its text, and maps
 * a tapped entry back to its id to run a list action or start a screen. Matching is by id, not by
 * position, so the array order sets only the display order.
 */
package com.ml.planik.android.activity.list;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.ShopActivity;
import com.ml.planik.android.activity.userlib.UserLibActivity;

import app.math.PurchaseManager;

import pl.planmieszkania.android.R;

/**
 * Entries of the project list's side drawer: each runs one of the list's own actions or opens a
 * screen.
 */
class ProjectDrawerAdapter extends ArrayAdapter<Integer> implements AdapterView.OnItemClickListener {

	/**
	 * Each id is both the row's label and the key that onItemClick tests, so a new entry needs a
	 * branch there too.
	 */
	private static final Integer[] ENTRIES = { R.string.drawer_sync, R.string.drawer_shop, R.string.drawer_coupon,
			R.string.user_library, R.string.drawer_share_backgrounds, R.string.command_show_settings, R.string.menu_help };

	private final ListActivity activity;

	ProjectDrawerAdapter(ListActivity activity) {
		super(activity, android.R.layout.simple_list_item_1, ENTRIES);
		this.activity = activity;
	}

	/** Called when the drawer opens. */
	void refresh() {
		// No entries change; redrawing lets getView run again for the visible rows.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView view = (TextView) super.getView(position, convertView, parent);
		// The item is an Integer resource id, so this picks the setText overload that loads the
		// string rather than showing the number.
		view.setText(getItem(position));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.closeDrawer();
		final int entry = getItem(position);
		if (entry == R.string.drawer_sync) {
			activity.sync(-1);
		} else if (entry == R.string.drawer_shop) {
			ShopActivity.start(activity, PurchaseManager.Product.FULL, -1);
		} else if (entry == R.string.drawer_coupon) {
			activity.showCouponDialog();
		} else if (entry == R.string.user_library) {
			activity.startActivity(new Intent(activity, UserLibActivity.class));
		} else if (entry == R.string.drawer_share_backgrounds) {
			activity.shareBackgrounds();
		} else if (entry == R.string.command_show_settings) {
			activity.startActivity(new Intent(activity, SettingsActivity.class));
		} else if (entry == R.string.menu_help) {
			activity.startActivity(new Intent(activity, HelpActivity.class).putExtra("page", "quickstart.html"));
		}
	}
}
