/*
 * Builds the project settings screen from the preference XML and the default shared preferences.
 * The stored "units" key is reduced to one of two modes, feet or centimetres, which then fixes how
 * every length field is shown and read. Lengths are kept as float centimetres: formatLength and
 * formatWithUnit turn them into text, parseLengthOr reads typed text back, and the change
 * listeners check the input, store it and refresh the field. A banner ad exists only for the free
 * tier, and onPause, onResume and onDestroy pass their lifecycle calls to it.
 */
package com.ml.planik.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import app.collision.Project;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.planmieszkania.android.R;

public class ProjectPrefActivity extends PreferenceActivity {
	/**
	 * Group 1 lazily takes feet before an optional apostrophe and group 2 takes inches before an
	 * optional double quote. For "5' 6\"" the groups are "5" and "6"; for a lone "6" group 1 stays
	 * empty and group 2 is "6", so one bare number counts as inches.
	 */
	private static final Pattern	feetInchesPattern	= Pattern.compile("^\\s*(\\d*?[.,]?\\d*?)\\s*'?\\s*(\\d*[.,]?\\d*)\\s*\"?\\s*$");
	/**
	 * Takes only the leading number, so a trailing unit such as "cm" is ignored; the caller
	 * removes all whitespace first.
	 */
	private static final Pattern	numberPattern		= Pattern.compile("^(\\d*[.,]?\\d*).*?$");
	/**
	 * Rejects empty groups; commas are already turned into dots before this check runs.
	 */
	private static final Pattern	digitsPattern		= Pattern.compile("[0-9.]+");
	private static final NumberFormat decimalFormat = new DecimalFormat("#.#");

	/**
	 * Stays null unless the user is on the free tier, which is why each lifecycle method checks
	 * for null.
	 */
	private BannerAdManager adView;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolbarHelper.createToolbar(this, false, 0);
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.projectpref);

		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

		// units
		Project.LayoutMode units;
		{
			// Any stored unit key is narrowed here, so every imperial choice displays as FEET and
			// every other choice as CM.
			Project.LayoutMode chosen = Project.LayoutMode.fromKey(p.getString("units", "m"), false);
			if (chosen.imperial)
				units = Project.LayoutMode.FEET;
			else
				units = Project.LayoutMode.CM;
		}

		// wall width
		{
			// The editor's default thickness of exterior walls (see WallDrawTool).
			final double value = p.getFloat(WallThicknessChangeListener.KEY, units.imperial ? 16.51f : 37.f);
			final EditTextPreference text = (EditTextPreference) findPreference("wall_thickness_text");
			text.setText(formatLength(value, units));
			text.setSummary(formatWithUnit(value, units));
			// The listener keeps the units fixed at creation, so typed text is parsed in that same
			// mode.
			text.setOnPreferenceChangeListener(new WallThicknessChangeListener(this, units, text, p));
		}
		
		// interior wall thickness
		{
			// The editor's default thickness of single walls (see WallTracer).
			final double value = p.getFloat(InteriorWallThicknessChangeListener.KEY, 12.f);
			final EditTextPreference text = (EditTextPreference) findPreference("interior_wall_thickness_text");
			text.setText(formatLength(value, units));
			text.setSummary(formatWithUnit(value, units));
			text.setOnPreferenceChangeListener(new InteriorWallThicknessChangeListener(this, units, text, p));
		}

		// project title
		{
			final EditTextPreference text = (EditTextPreference) findPreference("project_title");
			text.setSummary(p.getString("project_title", ""));
			text.setOnPreferenceChangeListener(new ProjectTitleChangeListener(this, text));
		}
		
		// ads
		if (PurchaseManager.getInstance(PrefsStore.fromPreferences(p)).isFreeTier()) {
			// Created only when PurchaseManager reports the free tier.
			adView = new BannerAdManager(this, R.id.adList, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", -1);
		}
	}

	/**
	 * Summary text: imperial values go to formatFraction, and metric values get one decimal at
	 * most plus the unit, so 37 gives "37 cm".
	 */
	static String formatWithUnit(final double value, final Project.LayoutMode units) {
		if (units.imperial)
			return units.formatFraction(value);
		else
			return decimalFormat.format(value) + " cm";
	}

	/**
	 * Editable text with no unit in metric mode. In imperial mode the centimetres are rounded to
	 * whole inches and split into feet and inches: 182.88 cm is 72 in, giving "6'"; 16.51 cm is
	 * 6.5 in, rounded to "7\""; 0 gives "0\"".
	 */
	public static String formatLength(final double value, final Project.LayoutMode units) {
		String out;
		if (!units.imperial)
			out = decimalFormat.format(value);
		else {
			final StringBuilder sb = new StringBuilder();
			// imperial
			final double in = (int) Math.round(value / 2.54);
			final int ft = (int) in / 12;
			final double inch = in - ft * 12;
			if (ft > 0) {
				sb.append(ft).append("'");
			}
			if (inch > 0 || ft == 0) {
				sb.append(decimalFormat.format(inch)).append("\"");
			}
			out = sb.toString();
		}
		return out;
	}

	public static double parseLength(final String str, final boolean metric) {
		return parseLengthOr(str, metric, 0.);
	}

	/**
	 * Returns centimetres. Any exception, such as a null string or a number that cannot be parsed,
	 * leaves defaultValue in place. Text containing 'm' takes the metric branch even in imperial
	 * mode, so "30 cm" reads as 30 whatever the setting.
	 */
	public static double parseLengthOr(final String str, final boolean metric, final double defaultValue) {
		double d = defaultValue;
		try {
			if (metric || str.indexOf('m') != -1) {
				// metric
				final Matcher matcher = numberPattern.matcher(str.replaceAll("\\s*", ""));
				if (matcher.matches()) {
					final String first = matcher.group(1);
					if (first != null && first.length() != 0) {
						d = Double.valueOf(first.replace(',', '.'));
					}
				}
			} else {
				// imperial
				final Matcher matcher = feetInchesPattern.matcher(str);
				if (matcher.matches()) {
					if (metric) {
						d = Double.valueOf(matcher.group(1));
					} else {
						String feet = matcher.group(1);
						feet = feet.replace(',', '.');
						String inch = matcher.group(2);
						inch = inch.replace(',', '.');
						// An empty group fails this check and adds nothing; "5'" gives 5 × 30.48 =
						// 152.4 cm.
						if (!digitsPattern.matcher(feet).matches()) {
							feet = null;
						}
						if (!digitsPattern.matcher(inch).matches()) {
							inch = null;
						}
						// When both groups are unusable, as with blank text, the default is kept.
						if (feet != null || inch != null) {
							d = (feet != null ? Double.valueOf(feet) * 30.48 : 0) + (inch != null ? Double.valueOf(inch) * 2.54 : 0);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return d;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the activity start and stop to Google Analytics.
		com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		// The home button, the toolbar's up arrow, closes the screen; every other item goes to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null)
			adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the purchase state again on each resume and passes it to the ad manager.
		if (adView != null)
			adView.resume(PurchaseManager.getInstance(PrefsStore.getInstance(this)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
	}

	/**
	 * Reads a typed length (centimetres, or feet and inches for imperial units), stores it as a
	 * float under key and shows it normalized; a text that gives no positive length is refused.
	 */
	private static class LengthChangeListener implements Preference.OnPreferenceChangeListener {
		private final Context context;
		private final Project.LayoutMode units;
		private final EditTextPreference text;
		private final SharedPreferences preferences;
		private final String key;

		LengthChangeListener(Context context, Project.LayoutMode units, EditTextPreference text, SharedPreferences preferences, String key) {
			this.context = context;
			this.units = units;
			this.text = text;
			this.preferences = preferences;
			this.key = key;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The default is -1, so text that cannot be read fails the check below just as zero
			// does.
			final double value = parseLengthOr(String.valueOf(newValue), !units.imperial, -1);
			if (value <= 0) {
				Toast.makeText(context, R.string.input_invalid, Toast.LENGTH_LONG).show();
				return false;
			}
			// apply writes in the background; the field then shows the normalized value even when
			// the user typed it in another form.
			preferences.edit().putFloat(key, (float) value).apply();
			text.setText(formatLength(value, units));
			text.setSummary(formatWithUnit(value, units));
			// The text itself is not stored; the value lives under key.
			return false;
		}
	}

	/** Default thickness of exterior walls, read by the editor's wall tools. */
	private static class WallThicknessChangeListener extends LengthChangeListener {
		/**
		 * The same key supplies the starting value in onCreate.
		 */
		static final String KEY = "exteriorWallThickness";

		WallThicknessChangeListener(Context context, Project.LayoutMode units, EditTextPreference text, SharedPreferences preferences) {
			super(context, units, text, preferences, KEY);
		}
	}

	/** Default thickness of single (interior) walls, read by the editor's wall tools. */
	private static class InteriorWallThicknessChangeListener extends LengthChangeListener {
		static final String KEY = "wallThickness";

		InteriorWallThicknessChangeListener(Context context, Project.LayoutMode units, EditTextPreference text, SharedPreferences preferences) {
			super(context, units, text, preferences, KEY);
		}
	}

	/** Shows the default title of new projects as the summary; the preference stores it. */
	private static class ProjectTitleChangeListener implements Preference.OnPreferenceChangeListener {
		private final EditTextPreference text;

		ProjectTitleChangeListener(Context context, EditTextPreference text) {
			this.text = text;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// A null value shows an empty summary. Returning true lets the preference store the
			// untrimmed text.
			text.setSummary(newValue == null ? "" : newValue.toString().trim());
			return true;
		}
	}

}
