/*
 * Binds each stored plan from a database cursor to a list row with its title, date and preview
 * bitmap. The filter text is kept so that every reload re-queries with it and swaps the cursor in.
 * Previews come from a bitmap cache in the store, then its stored image, then a fresh render of
 * the plan model, and whatever is found is cached by plan id.
 */
package com.ml.planik.android.activity.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.Date;

import app.collision.Bounds;
import app.collision.Project;
import app.helpers.PlanDatabase;
import app.tools.FloorplanLoader;

import pl.planmieszkania.android.R;

/**
 * Rows of the project list: preview, title and modification date of each stored plan, filtered by
 * title.
 */
class ProjectListAdapter extends CursorAdapter {

	private final PlanDatabase store;
	private final LayoutInflater inflater;
	private final DateFormat dateFormat;
	private String filter;

	ProjectListAdapter(Context context, PlanDatabase store, LayoutInflater inflater) {
		// The first cursor is unfiltered; filter and reload replace it through changeCursor, which
		// closes the old one.
		super(context, store.queryPlans(null, context), false);
		this.store = store;
		this.inflater = inflater;
		this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
	}

	/** Shows only the plans whose title contains the text; null shows all. */
	void filter(String query) {
		filter = query;
		reload();
	}

	void reload() {
		changeCursor(store.queryPlans(filter, mContext));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.list_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Columns are read by position: 0 the plan id, 1 the title, 2 the time in milliseconds.
		final long id = cursor.getLong(0);
		((TextView) view.findViewById(R.id.title)).setText(cursor.getString(1));
		((TextView) view.findViewById(R.id.filedate)).setText(dateFormat.format(new Date(cursor.getLong(2))));
		((ImageView) view.findViewById(R.id.preview)).setImageBitmap(preview(id, context));
	}

	/** The cached preview, else the stored image, else a newly rendered one (which is then stored). */
	private Bitmap preview(long id, Context context) {
		Bitmap bitmap = (Bitmap) store.m_Bitmaps.get(id);
		if (bitmap == null) {
			final String image = store.getPlanImage(id);
			if (image != null) {
				final byte[] data = Base64.decode(image, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else {
				final String model = store.getModel(id);
				// A plan with neither a stored image nor a model gets no preview and nothing is
				// cached, so the lookup repeats on the next bind.
				if (model == null) {
					return null;
				}
				final Project project = new Project();
				FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(model, Base64.DEFAULT)), project, new Bounds());
				bitmap = store.renderPreview(project, id, context.getResources().getDimensionPixelSize(R.dimen.list_preview_size), context);
			}
			// A null result is not cached, so it is tried again on the next bind.
			if (bitmap != null) {
				store.m_Bitmaps.put(id, bitmap);
			}
		}
		return bitmap;
	}
}
