package app.math;

import java.text.ParseException;
import java.util.Locale;

import units.UnitSettings;

/**
 * Reads a length sent as text by a meter: a number, with a point or a comma before its decimals, and an
 * optional unit after it (m, cm, mm, ft or ', in or "). The result is in centimetres.
 */
public final class MeasurementParser {
	private MeasurementParser() {
	}

	/** defaultUnit: the unit of a number that names none. */
	public static double parse(String text, UnitSettings.Unit defaultUnit) throws ParseException {
		if (text == null) {
			throw new ParseException("No reading", 0);
		}
		final String s = text.trim().toLowerCase(Locale.ENGLISH);
		int end = 0;
		if (end < s.length() && (s.charAt(end) == '+' || s.charAt(end) == '-')) {
			end++;
		}
		int digits = 0;
		while (end < s.length() && (Character.isDigit(s.charAt(end)) || s.charAt(end) == '.' || s.charAt(end) == ',')) {
			if (Character.isDigit(s.charAt(end))) {
				digits++;
			}
			end++;
		}
		if (digits == 0) {
			throw new ParseException("Not a number: " + text, 0);
		}
		final double value;
		try {
			value = Double.parseDouble(s.substring(0, end).replace(',', '.'));
		} catch (NumberFormatException e) {
			throw new ParseException("Not a number: " + text, 0);
		}
		final String unit = s.substring(end).trim();
		final double centimetres;
		if (unit.isEmpty()) {
			centimetres = defaultUnit.centimetres;
		} else if (unit.equals("m")) {
			centimetres = 100;
		} else if (unit.equals("cm")) {
			centimetres = 1;
		} else if (unit.equals("mm")) {
			centimetres = 0.1;
		} else if (unit.equals("ft") || unit.equals("'")) {
			centimetres = 30.48;
		} else if (unit.equals("in") || unit.equals("\"")) {
			centimetres = 2.54;
		} else {
			throw new ParseException("Unknown unit: " + text, end);
		}
		return value * centimetres;
	}
}
