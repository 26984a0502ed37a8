/*
 * A Preference that shows a header row and clickable data rows in a TableLayout inside a
 * horizontal scroll view. onCreateView builds the empty table and keeps it in table. setData,
 * called through PreferenceFactory's TableBinder, stores the headers, rows and listener.
 * onBindView then rebuilds every row from those fields, so setData must run before the view is
 * bound.
 */
package com.ml.planik.android.properties;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ml.planik.android.R;

import app.drawing.ChoicePicker.RowListener;

/**
 * Display resources as rows with cells in table.
 */
public class TablePreference extends Preference {

	private final Context context;

	/**
	 * String resource ids shown as header labels; its length also sets how many columns are made
	 * stretchable.
	 */
	private int[] cw;

	private String[][] rows;

	private RowListener cl;

	private TableLayout table;

	public TablePreference(Context context) {
		super(context, null);
		this.context = context;
	}

	void setData(int[] columnWiths, String[][] rows, RowListener cl) {
		this.cw = columnWiths;
		this.rows = rows;
		this.cl = cl;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		OnClickListener oc = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the row's zero-based index in rows.
				cl.onRow(((Integer) v.getTag()));
			}
		};

		// Rebinding starts from an empty table so rows are not added twice.
		table.removeAllViews();
		// Cell padding is one tenth of R.dimen.padding in pixels.
		final int padding = context.getResources().getDimensionPixelSize(R.dimen.padding) / 10;
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 2-pixel right margin leaves a gap between cells; every cell shares this one params
		// object.
		lp.setMargins(0, 0, 2, 0);
		TableRow tr = new TableRow(context);
		for (int header : cw) {
			LinearLayout c = new LinearLayout(context);
			c.setBackgroundColor(0xffb2ebf2);
			c.setLayoutParams(lp);
			TextView cell = new TextView(context);
			cell.setText(header);
			cell.setPadding(padding, padding, padding, padding);
			c.addView(cell);
			tr.addView(c);
		}
		table.addView(tr);
		int i = 0;
		for (String[] row : rows) {
			tr = new TableRow(context);
			// i is read and then incremented, so the first data row gets the first colour and i -
			// 1 below is this row's index, e.g. first row: i goes 0 to 1 and the tag is 0.
			tr.setBackgroundColor(i++ % 2 == 0 ? 0xffeceff1 : 0xffcfd8dc);
			for (String cell : row) {
				LinearLayout c = new LinearLayout(context);
				c.setLayoutParams(lp);
				TextView t = new TextView(context);
				t.setText(cell);
				t.setPadding(padding, padding, padding, padding);
				c.addView(t);
				tr.addView(c);
			}
			table.addView(tr);
			tr.setTag(i - 1);
			tr.setOnClickListener(oc);
		}
		for (int j = 0; j < cw.length; ++j) {
			table.setColumnStretchable(j, true);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The view built by the superclass is discarded and the scroll view takes its place.
		super.onCreateView(parent);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.setFillViewport(true);
		table = new TableLayout(context);
		scroll.addView(table);
		return scroll;
	}
}
