package com.ml.planik.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.ml.planik.model.LengthUnit;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.planmieszkania.android.R;

public class ProjectPrefActivity extends PreferenceActivity {
	private static final Pattern	feetInchesPattern	= Pattern.compile("^\\s*(\\d*?[.,]?\\d*?)\\s*'?\\s*(\\d*[.,]?\\d*)\\s*\"?\\s*$");
	private static final Pattern	numberPattern		= Pattern.compile("^(\\d*[.,]?\\d*).*?$");
	private static final Pattern	digitsPattern		= Pattern.compile("[0-9.]+");
	/**
	 * At most one decimal place: 12.34 becomes "12.3".
	 */
	private static final NumberFormat decimalFormat = new DecimalFormat("#.#");

	private com.google.android.gms.ads.h adView;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeApplier.apply(this, false);
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.projectpref);

		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

		// units
		LengthUnit units;
		{
			// Any imperial choice edits in fractional feet and inches; every other unit edits in
			// centimetres.
			LengthUnit chosen = LengthUnit.fromString(p.getString("units", "m"));
			if (chosen.imperial)
				units = LengthUnit.IMPERIAL_FRACT;
			else
				units = LengthUnit.CM;
		}

		// wall width
		{
			final double value = p.getFloat("project_wall_width", 1.f);
			final EditTextPreference text = (EditTextPreference) findPreference("wall_thickness_text");
			text.setText(formatLength(value, units));
			text.setSummary(formatWithUnit(value, units));
			text.setOnPreferenceChangeListener(new WallThicknessChangeListener(this, units, text, p));
		}
		
		// interior wall thickness
		{
			final double value = p.getFloat("interior_wall_thickness", 1.f);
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
		if (AdPolicy.from(p, DeviceInfo.get(this, getResources())).showAds()) {
			// adView stays null when ads are not shown.
			adView = AdManager.setUp(this, R.id.adList, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdLoadListener(this));
		}
	}

	static String formatWithUnit(final double value, final LengthUnit units) {
		if (units.imperial)
			return units.format(value, true);
		else
			return decimalFormat.format(value) + " cm";
	}

	public static String formatLength(final double value, final LengthUnit units) {
		String out;
		if (!units.imperial)
			out = decimalFormat.format(value);
		else {
			// Stored lengths are centimetres; imperial display rounds to whole inches, so 33 cm
			// becomes 13 in, shown as 1'1".
			final StringBuilder sb = new StringBuilder();
			// imperial
			final double in = (int) Math.round(value / 2.54);
			final int ft = (int) in / 12;
			final double inch = in - ft * 12;
			if (ft > 0) {
				sb.append(ft).append("'");
			}
			// Inches are also printed when there are no feet, so zero shows as 0" rather than an
			// empty string.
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

	public static double parseLengthOr(final String str, final boolean metric, final double defaultValue) {
		double d = defaultValue;
		try {
			// Any 'm' in the text, as in "30 cm", forces metric parsing even when imperial units
			// are selected.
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
				// A bare number lands in the inch group, so "12" means 12 inches; "5'6\"" gives
				// 5*30.48 + 6*2.54 = 167.64 cm.
				if (matcher.matches()) {
					if (metric) {
						d = Double.valueOf(matcher.group(1));
					} else {
						String feet = matcher.group(1);
						feet = feet.replace(',', '.');
						String inch = matcher.group(2);
						inch = inch.replace(',', '.');
						// Empty groups fail this pattern and count as absent; if both are absent
						// the default is kept.
						if (!digitsPattern.matcher(feet).matches()) {
							feet = null;
						}
						if (!digitsPattern.matcher(inch).matches()) {
							inch = null;
						}
						if (feet != null || inch != null) {
							d = (feet != null ? Double.valueOf(feet) * 30.48 : 0) + (inch != null ? Double.valueOf(inch) * 2.54 : 0);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Unparsable or null input ends in the caught exception, so the default is returned.
		return d;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the matching call in onStop.
		com.google.android.gms.analytics.l.a((Context) this).a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.analytics.l.a((Context) this).c(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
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
		AdManager.pause(adView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.resume(adView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdManager.destroy(adView);
	}

}
