/*
 * Implements ChoicePicker by returning plain objects that the Android properties screen applies
 * later. These are LengthPreference behaviors that decide how a length is shown, edited, reset and
 * bounded; TableBinder objects that hand rows to a TablePreference; and ListPreferenceConfigurer
 * objects that fill a ListPreference. Each factory only captures its arguments in an anonymous
 * class, so nothing touches a preference until bind or configure runs. All list configurers share
 * summaryListener, which puts the label of the chosen value into the summary. Each configurer also
 * calls it once at the end, so the summary matches the stored value before the user changes
 * anything.
 */
package com.ml.planik.android.properties;

import app.math.MathUtil;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.ml.planik.android.LengthPreference;
import com.ml.planik.android.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.collision.Project;

import app.furniture.Cabinet;

import app.drawing.ChoicePicker;
import app.drawing.Resources2;

/**
 * Creates properties views.
 */
public class PreferenceFactory implements ChoicePicker {

	/**
	 * Listener updating summary based on value.
	 */
	private final OnPreferenceChangeListener summaryListener = new OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference list = (ListPreference) preference;
			// findIndexOfValue returns -1 for a value that is not among the entry values, and the
			// summary is then cleared rather than indexed out of range; returning true lets the
			// change be stored.
			int index = list.findIndexOfValue((String) newValue);
			preference.setSummary(index < 0 ? null : list.getEntries()[index]);
			return true;
		}
	};

	/**
	 * Keeps the order of the resource ids, so label i describes values[i] in createIndexedList.
	 */
	private CharSequence[] labelsFor(final int[] labels) {
		CharSequence[] r = new CharSequence[labels.length];
		for (int i = 0; i < labels.length; ++i)
			r[i] = Resources2.strings.format(labels[i]);
		return r;
	}

	@Override
	public Object createFormattedLength(final String pattern, final String default_, final double min, final double max) {
		return new LengthPreference.Behavior() {

			final NumberFormat format = new DecimalFormat(pattern);

			@Override
			public int getIcon() {
				return 0;
			}

			@Override
			public boolean isCustom(double length) {
				return false;
			}

			@Override
			public double toEditValue(double length) {
				return length;
			}

			@Override
			public String format(double length, Project.LayoutMode mode, Context context) {
				return format.format(length);
			}

			@Override
			public boolean reset(LengthPreference p) {
				// No reset button
				return false;
			}

			@Override
			public int getLayoutResource() {
				return 0;
			}

			@Override
			public boolean allowsZero() {
				if (min <= 0 && max >= 0)
					return true;
				return false;
			}

			@Override
			public boolean allowsNegative() {
				if (min < 0)
					return true;
				return false;
			}
		};
	}

	@Override
	public Object createTableBinder(final int[] columnCounts, final String[][] rows, final RowListener clickHandler) {
		return new TableBinder() {

			@Override
			public void bind(TablePreference preference) {
				preference.setData(columnCounts, rows, clickHandler);
			}
		};
	}

	@Override
	public Object createUnsetLength(final double default_) {
		return new LengthPreference.Behavior() {

			@Override
			public boolean isCustom(double length) {
				return !MathUtil.isZero(length);
			}

			@Override
			public double toEditValue(double length) {
				return MathUtil.isZero(length) ? default_ : length;
			}

			@Override
			public String format(double length, Project.LayoutMode mode, Context context) {
				// The default label is built in both branches because both strings show it, alone
				// or after the custom length.
				String dLabel = mode.formatLength(default_, true);
				return MathUtil.isZero(length) ? context.getResources().getString(
						R.string.text_default_length, dLabel) : context
						.getResources().getString(R.string.text_length_default,
						mode.formatLength(length, true), dLabel);
			}

			@Override
			public boolean reset(LengthPreference p) {
				// Stores the zero unset marker; true is the opposite of createFormattedLength's
				// "no reset button" false.
				p.setLength(0.0);
				return true;
			}

			@Override
			public int getLayoutResource() {
				return R.layout.pref_length_with_default;
			}

			@Override
			public int getIcon() {
				return R.drawable.ic_length;
			}

			@Override
			public boolean allowsZero() {
				return false;
			}

			@Override
			public boolean allowsNegative() {
				return false;
			}
		};
	}

	@Override
	public Object createRangeLength(final double min, final double max) {
		return new LengthPreference.DefaultBehavior() {

			@Override
			public boolean allowsZero() {
				if (min <= 0 && max >= 0)
					return true;
				return false;
			}

			@Override
			public boolean allowsNegative() {
				if (min < 0)
					return true;
				return false;
			}

		};
	}

	@Override
	public Object createDefaultLength() {
		return new LengthPreference.DefaultBehavior();
	}

	@Override
	public Object createSelectList(final int entries, final int entryValues, final String[] values, final ChoiceListener listener) {
		return new ListPreferenceConfigurer() {

			@Override
			public void configure(ListPreference list) {
				if (values == null || values.length <= 0) {
					if (entries > 0)
						list.setEntries(entries);
					if (entryValues > 0)
						list.setEntryValues(entryValues);
				} else {
					Set<String> fv = new HashSet<String>(values.length);
					Collections.addAll(fv, values);
					String[] le = Resources2.strings.lookup(entries);
					String[] lev = Resources2.strings.lookup(entryValues);
					// A first pass counts matches so the arrays can be sized exactly; the second
					// fills them with a separate write index j.
					int count = 0;
					for (String v : lev)
						if (fv.contains(v)) {
							++count;
						}
					String[] e = new String[count];
					String[] ev = new String[count];
					for (int i = 0, j = 0; i < lev.length; ++i)
						if (fv.contains(lev[i])) {
							e[j] = le[i];
							ev[j] = lev[i];
							++j;
						}

					list.setEntries(e);
					list.setEntryValues(ev);
				}
				// The wrapping listener passes the new value and list.getValue(), which at this
				// point still holds the old value because the change listener runs before the list
				// stores the new one.
				if (listener == null)
					list.setOnPreferenceChangeListener(summaryListener);
				else {
					list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							listener.onChoice((String) newValue,
									list.getValue());

							return summaryListener.onPreferenceChange(
									preference, newValue);
						}
					});
				}

				// Sets the summary directly rather than through the list's listener, so
				// listener.onChoice is not fired for the initial value; a null value gives a null
				// summary.
				summaryListener.onPreferenceChange(list, list.getValue());
			}
		};
	}

	@Override
	public Object createDoorList(String[] values) {
		return new ListPreferenceConfigurer() {

			@Override
			public void configure(ListPreference list) {
				String le[] = new String[values.length];
				{
					int i = 0;
					for (String v : values) {
						if ("door".equals(v))
							v = Resources2.strings.format(R.string.option_door_overwrite);
						else if ("door2".equals(v))
							v = Resources2.strings.format(R.string.option_door_2dir);
						else if (v.startsWith("dr")) {
							if (v.endsWith("_100")) {
								v = Resources2.strings.format(R.string.option_door_1dir);
							} else {
								StringBuilder e = new StringBuilder();
								double[] doors = Cabinet.parseRatios(v, 100.0);
								for (int j = doors.length - 1; j >= 0; --j) {
									if (e.length() > 0)
										e.append("-");
									e.append((int) doors[j]);
								}
								v = Resources2.strings.format(R.string.option_door, e.toString());
							}
						}
						le[i++] = v;
					}
				}
				list.setEntries(le);
				list.setEntryValues(values);
				// The stored value is kept only if it is non-blank and equals one of values;
				// otherwise the first code is selected, so values must hold at least one.
				boolean valid = false;
				if (!MathUtil.isBlank(list.getValue())) {
					for (String v : values) {
						valid = list.getValue().equals(v);
						if (valid)
							break;
					}
				}
				if (!valid)
					list.setValueIndex(0);
				list.setOnPreferenceChangeListener(summaryListener);

				summaryListener.onPreferenceChange(list, list.getValue());
			}
		};
	}

	@Override
	public Object createIndexedList(final int[] labels, final String[] values) {
		return new ListPreferenceConfigurer() {

			@Override
			public void configure(ListPreference list) {
				list.setEntries(labelsFor(labels));
				list.setEntryValues(values);
				boolean valid = false;
				if (!MathUtil.isBlank(list.getValue())) {
					for (String v : values) {
						valid = list.getValue().equals(v);
						if (valid)
							break;
					}
				}
				if (!valid)
					list.setValueIndex(0);
				list.setOnPreferenceChangeListener(summaryListener);

				summaryListener.onPreferenceChange(list, list.getValue());
			}
		};
	}

	@Override
	public Object createNone(int entries, int entryValues) {
		return null;
	}

	@Override
	public Object createMinusOneLength() {
		return new LengthPreference.Behavior() {

			@Override
			public int getIcon() {
				return R.drawable.ic_length;
			}

			@Override
			public boolean isCustom(double length) {
				return length != -1;
			}

			@Override
			public double toEditValue(double length) {
				return (length < 0) ? 1 : length;
			}

			@Override
			public String format(double length, Project.LayoutMode mode, Context context) {
				return length == -1 ? context.getResources().getString(
						R.string.text_length_auto) : Integer
						.toString((int) length);
			}

			@Override
			public boolean reset(LengthPreference p) {
				p.setLength(-1.0);
				return true;
			}

			@Override
			public int getLayoutResource() {
				return R.layout.pref_length_with_default;
			}

			@Override
			public boolean allowsZero() {
				return true;
			}

			@Override
			public boolean allowsNegative() {
				return false;
			}
		};
	}

	@Override
	public Object createZeroOrMoreLength() {
		return new LengthPreference.DefaultBehavior() {

			@Override
			public String format(double length, Project.LayoutMode mode, Context context) {
				return length > 0 ? super.format(length, mode, context) : context
						.getResources().getString(R.string.pref_door4_0);
			}
		};
	}

	/**
	 * Binds table view.
	 */
	public interface TableBinder {
		/**
		 * Binds table to given preference.
		 */
		void bind(TablePreference preference);
	}

	/**
	 * Configures list preference before showing.
	 */
	public interface ListPreferenceConfigurer {
		/**
		 * Configure list preference.
		 */
		void configure(ListPreference list);
	}
}
