package com.ml.planik.android.activity.userlib;

import app.catalog.BaseItem;
import app.catalog.DataSetTarget;
import app.catalog.ItemProvider;
import app.catalog.PreferenceItem;
import app.catalog.TextItem;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.collision.XmlNode;
import app.furniture.Furniture;
import app.furniture.SymbolLibrary;
import app.helpers.PlanDatabase;
import app.label.StyledLabel;
import app.tools.FloorplanLoader;
import app.tools.PlanController;

import com.ml.planik.android.DialogHelper;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.PlanThumbnail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalog's user library category (Resources2.userLibrary): "add the selected item", the
 * entries of the library table in the order UserLibActivity shows them (each a TextItem that
 * pastes its model where the user taps) and "manage" (opens UserLibActivity).
 */
public final class UserLibraryItems implements ItemProvider {
	/** Request code of UserLibActivity; RESULT_OK means the library changed (call invalidate). */
	public static final int REQUEST_MANAGE = 1201;

	private final List<BaseItem> items = new ArrayList<>();
	private Activity activity;
	private DataSetTarget target;

	private final BaseItem addItem = new PreferenceItem(null, R.string.userlib_add_selection) {
		@Override
		public int getIndex() {
			return R.drawable.baseline_add;
		}

		@Override
		public int getLabelRes() {
			return R.string.userlib_add_selection;
		}

		@Override
		public boolean onSelect(PlanController controller) {
			addSelection(controller);
			return true;
		}
	};

	private final BaseItem manageItem = new PreferenceItem(null, R.string.user_library) {
		@Override
		public int getIndex() {
			return R.drawable.settings;
		}

		@Override
		public int getLabelRes() {
			return R.string.user_library;
		}

		@Override
		public boolean onSelect(PlanController controller) {
			if (activity != null) {
				activity.startActivityForResult(new Intent(activity, UserLibActivity.class), REQUEST_MANAGE);
			}
			return true;
		}
	};

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reads the library again for the given target.
	 */
	public void load(DataSetTarget target) {
		this.target = target;
		reload();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BaseItem getItem(int index) {
		return items.get(index);
	}

	@Override
	public void invalidate() {
		reload();
		if (target != null) {
			target.notifyDataSetChanged();
		}
	}

	private void reload() {
		items.clear();
		items.add(addItem);
		if (activity != null) {
			PlanDatabase database = PlanDatabase.getInstance().open(activity);
			Cursor c = database.queryUserLibrary();
			try {
				while (c.moveToNext()) {
					// _id, model, title, image
					items.add(new TextItem(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
				}
			} finally {
				c.close();
				database.close();
			}
		}
		items.add(manageItem);
	}

	/**
	 * Asks for a title and stores the selected symbol or label as a new entry; with the free slots
	 * used up it shows the purchase prompt instead.
	 */
	/** The item's name as the symbol list shows it (its own name, else its symbol's). */
	private String nameOf(Furniture item) {
		String name = SymbolLibrary.displayNames.get(item.getCommand());
		if (name == null) {
			int id = activity.getResources().getIdentifier(("command_stuff_" + item.getCommonName()).replace('.', '_'),
					"string", activity.getPackageName());
			name = id > 0 ? activity.getString(id) : item.getCommonName();
		}
		return name;
	}

	private void addSelection(PlanController controller) {
		if (activity == null) {
			return;
		}
		Selectable selected = controller.getView().getCanvas().getSelectedItem();
		final XmlNode node = selected instanceof Furniture || selected instanceof StyledLabel ? (XmlNode) selected : null;
		if (node == null) {
			Toast.makeText(activity, R.string.userlib_no_selection, Toast.LENGTH_LONG).show();
			return;
		}
		if (UserLibActivity.getFreeSlots(activity) <= 0) {
			UserLibActivity.showPurchasePrompt(activity);
			return;
		}
		final EditText input = new EditText(activity);
		input.setText(node instanceof Furniture ? nameOf((Furniture) node) : ((StyledLabel) node).getText());
		input.selectAll();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.userlib_add_selection)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							add(activity, node, input.getText().toString());
							Toast.makeText(activity, R.string.userlib_added, Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							Toast.makeText(activity, R.string.unexpected_error, Toast.LENGTH_LONG).show();
						}
						invalidate();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		DialogHelper.showKeyboardDelayed(activity, input);
	}

	/**
	 * Stores the node (as the project file writes it) with its thumbnail as a new library entry.
	 */
	public static void add(Context context, XmlNode node, String title) throws IOException {
		StringWriter text = new StringWriter();
		BufferedWriter writer = new BufferedWriter(text);
		node.writeXml(writer);
		writer.flush();
		String model = text.toString();
		// the thumbnail is drawn from the entry as it reads back, on a level of its own
		Project project = new Project();
		project.addLevel(new Level(0, "", project, project.defaultLevelHeight), true);
		if (FloorplanLoader.loadLevel(new ByteArrayInputStream(model.getBytes()), project, new Bounds()) == null) {
			throw new IOException("Unreadable library entry");
		}
		String thumbnail = PlanThumbnail.encode(project, context);
		PlanDatabase database = PlanDatabase.getInstance().open(context);
		database.addUserLibrary(model, title, thumbnail);
		database.close();
	}
}
