/*
 * Edits one measurement point whose state lives in a single JSON object: point settings (material,
 * free-text material, method, place, depth, height) and an array "m" of readings. The constructor
 * takes that JSON and the point's name from incoming widgets. refresh rebuilds the page for the
 * current mode (0 overview, 1 add, 2 edit), and onAction and onFinish change the mode and write
 * changes back. Two static tables drive the forms: materialMethods limits the methods offered per
 * material, and fieldSpecs, keyed "material-method", gives each reading's input fields and table
 * columns. Because refresh rebuilds every widget from data, readFields must copy the page's
 * settings into data before any mode change.
 */
package app.form;

import app.strings.StringConstants;

import app.math.MathUtil;

import com.google.android.datatransport.cct.Toj.bJSJdoakwmce;
import com.google.android.datatransport.cct.Toj.yxVz;
import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;
import com.ml.planik.android.activity.plan.strings.PlanStrings;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.collision.Project;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.report.Calc.AppStrings;

import app.report.DewPointCalculator;

import app.drawing.GameListener;

import app.drawing.Resources2;

/**
 * Implements Binder2 so a Page can call refresh, onAction and onFinish. setValue and getValue
 * forward to whichever page the last refresh stored, so they need refresh to have run first.
 */
public class MeasurementPoint implements Binder2 {
	/** Maps material to its applicable methods. */
	private static final Map<String, Formula.IndexedLabels> materialMethods = new HashMap<>();
	/** Lists required and calculated fields per material/method combination. */
	public static final Map<String, MaterialSpec> fieldSpecs = new HashMap<>();
	
	/**
	 * Page passed to the most recent refresh; null until refresh runs.
	 */
	private Page view;
	
	/**
	 * All persistent state of the point; never null once the constructor returns. Readings in "m"
	 * hold "date" (epoch milliseconds), "sign", "note" and the keys of their spec, plus "ah" and
	 * "dewTemp" when rh and temp were both entered.
	 */
	private JSONObject data;
	/** Name of the measurement point. */
	private String title;
	/** Index of the selected measurement, -1 when adding a new one. */
	private int selectedIndex;
	/** 0: overview, 1: add, 2: edit */
	private int mode = 0;
	
	static {
		// Label ids and stored keys are given in the same order and count. The chosen key is
		// stored as "method" and, joined to the material with "-", forms the fieldSpecs key, so
		// each pair listed here needs a matching fieldSpecs entry.
		materialMethods.put("concrete", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann, R.string.methodAquaboy, R.string.methodRH, R.string.methodOther},
				new String[]{"carbid", "gann", "aquaboy", "rhtemp", "other"}));
		materialMethods.put("air", new Formula.IndexedLabels(
				new int[]{R.string.methodRH, R.string.methodOther},
				new String[]{"rhtemp", "other"}));
		materialMethods.put("insulation", new Formula.IndexedLabels(
				new int[]{R.string.methodRH, R.string.methodAirSpeed, R.string.methodOther},
				new String[]{"rhtemp", "airspeed", "other"}));
		materialMethods.put("chloride", new Formula.IndexedLabels(
				new int[]{R.string.methodCl, R.string.methodOther},
				new String[]{"hcl", "other"}));
		materialMethods.put("wood", new Formula.IndexedLabels(
				new int[]{R.string.methodBollman, R.string.methodProtimeter, R.string.methodOther},
				new String[]{"bollman", "protimeter", "other"}));
		materialMethods.put("cementscreed", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		materialMethods.put("anhydritefloor", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		materialMethods.put("aeratedconcrete", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		materialMethods.put("giboblock", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		materialMethods.put("masonrystone", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		materialMethods.put("gypsum", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		materialMethods.put("plaster", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		materialMethods.put("linoleum", new Formula.IndexedLabels(
				new int[]{R.string.methodGann},
				new String[]{"gann"}));
		materialMethods.put("marmoleum", new Formula.IndexedLabels(
				new int[]{R.string.methodGann},
				new String[]{"gann"}));
		materialMethods.put("castfloor", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann},
				new String[]{"carbid", "gann"}));
		// "other" offers every method, so fieldSpecs has an "other-" entry per method.
		materialMethods.put("other", new Formula.IndexedLabels(
				new int[]{R.string.methodCarbid, R.string.methodGann, R.string.methodAquaboy, R.string.methodRH, R.string.methodAirSpeed, R.string.methodCl, R.string.methodBollman, R.string.methodProtimeter, R.string.methodOther},
				new String[]{"carbid", "gann", "aquaboy", "rhtemp", "airspeed", yxVz.EFrKIrtLXZNndCr, "bollman", "protimeter", "other"}));

		// Arguments are input keys, column label ids and column keys. Label ids and column keys
		// must have equal length and order, because measurementTable sizes headers from one and
		// rows from the other.
		MaterialSpec cm = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		// Key is taken from a constant rather than a literal; the spec is the same one-input "cm"
		// layout used for the other carbid entries.
		fieldSpecs.put(GrQSrpWLMxzMGW.ZpFxTjAHz, cm);

		MaterialSpec digit = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("concrete-gann", digit);

		digit = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("concrete-aquaboy", digit);

		// rh and temp are the only inputs, but four columns are shown; "ah" and "dewTemp" are
		// filled in by writeValues when the reading is saved.
		MaterialSpec spec = new MaterialSpec(new String[]{"rh", "temp"}, new int[]{
				R.string.valueRH, R.string.valueTemperature, R.string.valueAH, R.string.valueDewTemp}, new String[]{"rh", "temp", "ah", "dewTemp"});
		fieldSpecs.put("concrete-rhtemp", spec);

		// Every "-other" method stores a free number plus a free unit text.
		spec = new MaterialSpec(new String[]{"value", "unit"}, new int[]{
				R.string.valueCustom, R.string.valueUnit}, new String[]{"value", "unit"});
		fieldSpecs.put("concrete-other", spec);

		spec = new MaterialSpec(new String[]{"rh", "temp"}, new int[]{
				R.string.valueRH, R.string.valueTemperature, R.string.valueAH, R.string.valueDewTemp}, new String[]{"rh", "temp", "ah", "dewTemp"});
		fieldSpecs.put("air-rhtemp", spec);

		spec = new MaterialSpec(new String[]{"value", "unit"}, new int[]{
				R.string.valueCustom, R.string.valueUnit}, new String[]{"value", "unit"});
		fieldSpecs.put("air-other", spec);

		spec = new MaterialSpec(new String[]{"rh", "temp"}, new int[]{
				R.string.valueRH, R.string.valueTemperature, R.string.valueAH, R.string.valueDewTemp}, new String[]{"rh", "temp", "ah", "dewTemp"});
		fieldSpecs.put("insulation-rhtemp", spec);

		spec = new MaterialSpec(new String[]{"speed"}, new int[]{
				R.string.valueAirSpeed}, new String[]{"speed"});
		fieldSpecs.put("insulation-airspeed", spec);

		spec = new MaterialSpec(new String[]{"value", "unit"}, new int[]{
				R.string.valueCustom, R.string.valueUnit}, new String[]{"value", "unit"});
		fieldSpecs.put("insulation-other", spec);

		spec = new MaterialSpec(new String[]{"hcl"}, new int[]{
				R.string.valueCl}, new String[]{"hcl"});
		fieldSpecs.put("chloride-hcl", spec);

		spec = new MaterialSpec(new String[]{"value", "unit"}, new int[]{
				R.string.valueCustom, R.string.valueUnit}, new String[]{"value", "unit"});
		fieldSpecs.put("chloride-other", spec);

		spec = new MaterialSpec(new String[]{"wme"}, new int[]{
				R.string.valueWME}, new String[]{"wme"});
		fieldSpecs.put("wood-bollman", spec);

		spec = new MaterialSpec(new String[]{"wme"}, new int[]{
				R.string.valueWME}, new String[]{"wme"});
		fieldSpecs.put("wood-protimeter", spec);

		spec = new MaterialSpec(new String[]{"value", "unit"}, new int[]{
				R.string.valueCustom, R.string.valueUnit}, new String[]{"value", "unit"});
		fieldSpecs.put("wood-other", spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("cementscreed-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("cementscreed-gann", spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("anhydritefloor-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("anhydritefloor-gann", spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("aeratedconcrete-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put(StringConstants.fieldSpecKey, spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("giboblock-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("giboblock-gann", spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("masonrystone-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("masonrystone-gann", spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("gypsum-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put(AppStrings.fieldSpecKey, spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("plaster-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("plaster-gann", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("linoleum-gann", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("marmoleum-gann", spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("castfloor-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("castfloor-gann", spec);

		spec = new MaterialSpec(new String[]{"cm"}, new int[]{R.string.valueCM}, new String[]{"cm"});
		fieldSpecs.put("other-carbid", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("other-gann", spec);

		spec = new MaterialSpec(new String[]{"digit"}, new int[]{R.string.valueDigit}, new String[]{"digit"});
		fieldSpecs.put("other-aquaboy", spec);

		spec = new MaterialSpec(new String[]{"rh", "temp"}, new int[]{
				R.string.valueRH, R.string.valueTemperature, R.string.valueAH, R.string.valueDewTemp}, new String[]{"rh", "temp", "ah", "dewTemp"});
		fieldSpecs.put("other-rhtemp", spec);

		spec = new MaterialSpec(new String[]{"speed"}, new int[]{
				R.string.valueAirSpeed}, new String[]{"speed"});
		fieldSpecs.put(bJSJdoakwmce.wQjbxtbwYjNYVB, spec);

		spec = new MaterialSpec(new String[]{"hcl"}, new int[]{
				R.string.valueCl}, new String[]{"hcl"});
		fieldSpecs.put("other-hcl", spec);

		spec = new MaterialSpec(new String[]{"wme"}, new int[]{
				R.string.valueWME}, new String[]{"wme"});
		fieldSpecs.put("other-bollman", spec);

		spec = new MaterialSpec(new String[]{"wme"}, new int[]{
				R.string.valueWME}, new String[]{"wme"});
		fieldSpecs.put("other-protimeter", spec);

		spec = new MaterialSpec(new String[]{"value", "unit"}, new int[]{
				R.string.valueCustom, R.string.valueUnit}, new String[]{"value", "unit"});
		fieldSpecs.put("other-other", spec);
	}

	/**
	 * Reads the "data" widget as JSON text and the "n" widget as the point's name; other widgets
	 * are ignored. A blank data string gives an empty object, malformed JSON surfaces as a
	 * RuntimeException, and mode and selectedIndex start at 0.
	 */
	MeasurementPoint(ArrayList<Widget> measurements) {
		for (Widget widget : measurements) {
			if ("data".equals(widget.title)) {
				String str = (String) widget.value;
				try {
					data = MathUtil.isBlank(str) ? new JSONObject() : new JSONObject(str);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			} else if ("n".equals(widget.title))
				title = (String) widget.value;
		}
		// Covers input with no "data" widget at all.
		if (data == null)
			data = new JSONObject();
	}
	
	/**
	 * Builds the add/edit form. In edit mode it loads reading selectedIndex from "m"; in add mode
	 * it uses an empty object, so every field shows its default. Spec inputs come first, then
	 * date, sign and note.
	 */
	private void addEditFields(List<Widget> fields) {
		JSONObject mValue = null;
		try {
			if (selectedIndex != -1) {
				JSONArray measurements = data.getJSONArray("m");
				mValue = measurements.getJSONObject(selectedIndex);
			} else {
				mValue = new JSONObject();
			}
		} catch (JSONException ignore) { }
		
		// Depends on the material and method already in data, so settings must be read from the
		// page first; onAction "add" and the table's row handler do this before switching mode.
		String[] valueKeys = currentSpec().keys;
		addFields(fields, mValue, valueKeys);

		PropertyType yn;
		// A new reading defaults to the current time in milliseconds.
		fields.add(new Widget(PropertyType.DATE, "date", mValue.optLong("date", new Date().getTime()), R.string.methodDate, new Formula.Identity()));
		fields.add(new Widget(yn = PropertyType.TEXT, "sign", mValue.optString("sign"), R.string.methodSign, new Formula.Identity()));
		fields.add(new Widget(yn, "note", mValue.optString("note"), R.string.note, new Formula.Identity()));
	}

	/**
	 * Mode 1 appends a fresh object and mode 2 overwrites reading selectedIndex in place. The
	 * array is then rebuilt newest first, so selectedIndex may no longer point at the same reading
	 * afterwards; callers return to mode 0 straight after.
	 */
	private void saveMeasurement(final Page page) {
		JSONArray ms = data.optJSONArray("m");
		if (ms == null)
			ms = new JSONArray();
		try {
			// Get the existing entry or a new one in adding mode.
			JSONObject mValue = mode == 1 ? new JSONObject() : ms.getJSONObject(selectedIndex);
			// Write values into the entry.
			writeValues(mValue, page.getFields());
			if (mode == 1)
				ms.put(mValue);

			// Only two or more readings need ordering.
			if (ms.length() > 1) {
				// Sort measurements by date, newest first.
				List<JSONObject> sortedMs = new ArrayList<>();
				for (int i = 0; i < ms.length(); i++)
					sortedMs.add(ms.getJSONObject(i));
				// Sorts descending by date, with a missing date treated as 0 so it sorts last. For
				// dates 100 and 200, compare returns 1, putting 200 first. Collections.sort is
				// stable, so readings with equal dates keep their earlier order.
				Collections.sort(sortedMs, new Comparator<JSONObject>() {
					public int compareByDate(JSONObject o1, JSONObject o2) {
						long o1date = o1.optLong("date", 0L);
						long o2date = o2.optLong("date", 0L);
						return o1date < o2date ? 1 : o1date > o2date ? -1 : 0;
					}

					@Override
					public int compare(JSONObject o1, JSONObject o2) {
						return compareByDate(o1, o2);
					}
				});

				// Put in order of date
				ms = new JSONArray();
				// A fresh array replaces the old one instead of reordering it.
				for (JSONObject json : sortedMs)
					ms.put(json);
			}

			// Store modified measurements.
			data.put("m", ms);
		} catch (JSONException ignore) { }
	}

	/**
	 * Adds one input widget per spec key, in spec order. A key missing from the reading defaults
	 * to 0, except rh and temp, which default to 20. Any key not handled here throws
	 * IllegalStateException, so every key used in fieldSpecs inputs must appear in this switch.
	 * "ah" and "dewTemp" are never inputs.
	 */
	private void addFields(List<Widget> fields, JSONObject mValue, String[] valueKeys) {
		for (String valueKey : valueKeys) {
			switch (valueKey) {
			case "digit":
				fields.add(new Widget(PropertyType.NUMBER, "digit", mValue.optDouble("digit", 0), R.string.valueDigit, new Formula.FormattedRange(true, "#")));
				break;
			case "hcl":
				fields.add(new Widget(PropertyType.NUMBER, "hcl", mValue.optDouble("hcl", 0), R.string.valueCl, new Formula.FormattedRange(false, "#.#'µg/cm²'")));
				break;
			case "cm":
				fields.add(new Widget(PropertyType.NUMBER, "cm", mValue.optDouble("cm", 0), R.string.valueCM, Formula.FormattedRange.percent(0, 100)));
				break;
			case "wme":
				fields.add(new Widget(PropertyType.NUMBER, "wme", mValue.optDouble("wme", 0), R.string.valueWME, new Formula.FormattedRange("#.#'%'", 0, 100)));
				break;
			case "rh":
				fields.add(new Widget(PropertyType.NUMBER, "rh", mValue.optDouble("rh", 20), R.string.valueRH, new Formula.FormattedRange("#.#'%'", 0, 100)));
				break;
			case "temp":
				// Temperature input is limited to -100 through 373 °C.
				fields.add(new Widget(PropertyType.NUMBER, "temp", mValue.optDouble("temp", 20), R.string.valueTemperature, new Formula.FormattedRange("#.#'°C'", -100.0, 373.0)));
				break;
			case "speed":
				fields.add(new Widget(PropertyType.NUMBER, "speed", mValue.optDouble("speed", 0), R.string.valueAirSpeed, new Formula.FormattedRange(false, "#.#'m/s'")));
				break;
			case "value":
				fields.add(new Widget(PropertyType.NUMBER, "value", mValue.optDouble("value", 0), R.string.valueCustom, new Formula.FormattedRange(true, "#.###")));
				break;
			case "unit":
				fields.add(new Widget(PropertyType.TEXT, "unit", mValue.optString("unit"), R.string.valueUnit, new Formula.Identity()));
				break;
			default:
				throw new IllegalStateException();
			}
		}
	}
	
	/**
	 * Turns a stored value into table cell text using a per-key pattern. Example: "rh" 55.26 gives
	 * "55.3%", and "ah" 8.6543 gives "8.654g/m³". "cm" shares the percent pattern. For any other
	 * key the text is plain toString, or "" for null.
	 */
	private static String formatValue(String valueKey, Object value) {
		switch (valueKey) {
		case "hcl":
			return new DecimalFormat("#.#'µg/cm²'").format(value);
		case "cm":
		case "rh":
		case "wme":
			return new DecimalFormat("#.#'%'").format(value);
		case "temp":
		case "dewTemp":
			return new DecimalFormat("#.##'°C'").format(value);
		case "speed":
			return new DecimalFormat("#.#'m/s'").format(value);
		case "ah":
			return new DecimalFormat("#.###'g/m³'").format(value);
		case "value":
			return new DecimalFormat("#.####").format(value);
		default:
			// This one key is shown as a whole number.
			if (valueKey.equals(PlanStrings.formatKey))
				return new DecimalFormat("#").format(value);
			return value == null ? "" : value.toString();
		}
	}

	/** Returns the spec for the currently selected material/method combination. */
	private MaterialSpec currentSpec() {
		// Returns null for a material-method pair that has no entry.
		return fieldSpecs.get(getMaterial() + "-" + getMethod());
	}
	private String getMaterial() {
		// Defaults (concrete, rhtemp) form "concrete-rhtemp", which has a spec, so a fresh point
		// has a usable form.
		return data.optString("material", "concrete");
	}

	private String getMaterialOther() {
		return data.optString("materialOther", "");
	}

	/**
	 * The callback gets the new and previous material. When neither is "other", it only swaps the
	 * method choices via setMethod; data's material is updated later by readFields. Switching to
	 * or from "other" saves the settings, stores the material and rebuilds the page, so the
	 * materialOther text field appears or disappears.
	 */
	private Widget materialField(String material, final Page page) {
		return new Widget(PropertyType.CHOICE, "material", material, R.string.material,
				new Formula.Choice(R.array.materials, R.array.materialsOther, null, (value, previous) -> {
					if (!"other".equals(value) && !"other".equals(previous)) {
						setMethod(page, value);
					} else {
						readFields(page.getFields());
						setMaterial(value);
						refresh(page);
					}
				}));
	}

	private Widget materialOtherField(String value) {
		return new Widget(PropertyType.TEXT, "materialOther", value, R.string.material, new Formula.Identity());
	}

	private String getMethod() {
		return data.optString("method", "rhtemp");
	}

	private String getPlace() {
		return data.optString("place", "floor");
	}

	/**
	 * Headers are date, sign, spec labels, note. For rhtemp that is 4 labels plus 3, so 7 headers,
	 * and each row has 7 cells.
	 */
	private Formula.LookupTable measurementTable(JSONArray measurements, final Page page) {
		MaterialSpec spec = currentSpec();

		// Compose column headers: date, sign, the columns configured for the material/method and note.
		int[] headers = new int[spec.labelIds.length + 3];
		headers[0] = R.string.methodDate;
		headers[1] = R.string.methodSign;
		int pos = 2;
		for (int label : spec.labelIds)
			headers[pos++] = label;
		headers[pos] = R.string.note;

		// Create table rows from existing measurements.
		String[][] rows = new String[measurements.length()][];
		// A new formatter per call, using the default time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			for (int i = 0; i < measurements.length(); ++i) {
				// date, sign, values, note
				rows[i] = new String[spec.columns.length + 3];
				JSONObject m = measurements.getJSONObject(i);
				// getLong needs "date"; saved readings always have one, because the form always
				// includes a date field.
				rows[i][0] = df.format(new Date(m.getLong("date")));
				rows[i][1] = m.optString("sign");
				pos = 2;
				for (String value : spec.columns)
					rows[i][pos++] = formatValue(value, m.get(value));
				rows[i][pos] = m.optString("note");
			}
		} catch (JSONException ignore) { }

		// Rows are built in array order, so the tapped index is the reading's position in "m".
		// Tapping saves the settings, enters edit mode for that reading and rebuilds the page.
		return new Formula.LookupTable(headers, rows, index -> {
			readFields(page.getFields());
			mode = 2;
			selectedIndex = index;
			refresh(page);
		});
	}

	/**
	 * Copies only the point-setting widgets back into data; reading inputs, the table and any
	 * other widget are skipped.
	 */
	private void readFields(List<Widget> fields) {
		try {
			for (Widget field : fields) {
				if ("material".equals(field.title))
					data.put("material", field.value);
				else if ("materialOther".equals(field.title))
					data.put("materialOther", field.value);
				else if ("method".equals(field.title))
					data.put("method", field.value);
				else if ("place".equals(field.title))
					data.put("place", field.value);
				else if ("depth".equals(field.title))
					data.put("depth", field.value);
				else if ("height".equals(field.title))
					data.put("height", field.value);
			}
		} catch (JSONException ignore) { }
	}

	/**
	 * Writes the field values into the value JSON and adds absolute humidity and dew point
	 * when both rh and temp are given.
	 * @param mValue value JSON
	 * @param fields fields to write into the JSON
	 */
	private void writeValues(JSONObject mValue, List<Widget> fields) {
		// Double.MAX_VALUE means "not entered", so derived values appear only for specs that have
		// both rh and temp.
		double temp = Double.MAX_VALUE;
		double rh = Double.MAX_VALUE;
		try {
			for (Widget field : fields) {
				// Every field, including date, sign, note and unit, is written under its title; rh
				// and temp widgets are expected to hold Double values for these casts.
				mValue.put(field.title, field.value);
				if ("rh".equals(field.title))
					rh = (Double) field.value;
				else if ("temp".equals(field.title))
					temp = (Double) field.value;
			}
			if (rh != Double.MAX_VALUE && temp != Double.MAX_VALUE) {
				// Absolute humidity and dew point are stored with the reading, so the table shows
				// them without recomputing.
				DewPointCalculator calc = new DewPointCalculator(rh, temp);
				mValue.put("ah", calc.absoluteHumidity);
				mValue.put("dewTemp", calc.dewPoint);
			}
		} catch (JSONException ignore) { }
	}
	
	private void setMaterial(String value) {
		try {
			data.put("material", value);
		} catch (JSONException ignore) { }
	}

	/**
	 * The value is a material; the method widget's choices become that material's entry in
	 * materialMethods.
	 */
	private void setMethod(Page page, String value) {
		page.setFormula("method", materialMethods.get(value));
	}
	
	@Override
	public void setValue(String name, Object value) {
		// Both accessors go straight to the page from the last refresh.
		view.setValue(name, value);
	}

	@Override
	public Object getValue(String name) {
		return view.getValue(name);
	}

	@Override
	public void onFinish(Page page) {
		// In add or edit mode, finishing returns to the overview without storing the reading,
		// which only the "save" action does. In overview it reads the settings and submits the
		// whole JSON as one "data" widget, the same title the constructor reads back.
		switch (mode) {
		case 1:
		case 2:
			mode = 0;
			refresh(page);
			break;
		case 0:
			readFields(page.getFields());
			List<Widget> widgets = new ArrayList<>();
			widgets.add(new Widget(PropertyType.TEXT, "data", data.toString(), 0, new Formula.Identity()));
			page.submit(widgets);
		}
	}

	@Override
	public void onAction(String name, final Page page) {
		// "add" saves the settings first, because the add form's fields come from the material and
		// method in data.
		if ("add".equals(name)) {
			// Start add mode
			readFields(page.getFields());
			mode = 1;
			selectedIndex = -1;
			refresh(page);
		} else if ("save".equals(name)) {
			// Confirm measurement data and leave add/edit mode
			saveMeasurement(page);
			mode = 0;
			refresh(page);
		} else if ("delete".equals(name)) {
			// refresh offers "delete" only in edit mode, but in add mode it simply leaves without
			// saving.
			if (mode == 1) {
				// Leave add mode
				mode = 0;
				refresh(page);
			} else if (mode == 2) {
				// Delete value
				Resources2.dialogs.showConfirm(
					R.string.valueDelete, R.string.valueDeleteMessage, R.string.buttonDelete,
					new GameListener.Callback() {
						// Cancelling keeps edit mode unchanged.
						@Override public void onCancel() { }
						@Override public void onResult(Object result) { confirmDelete((Boolean) result); }
						public void confirmDelete(Boolean result) {
							// A false result leaves the reading and mode as they were.
							if (!result) return;

							// Delete the entry at selectedIndex.
							try {
								// Builds a new array without entry selectedIndex, then replaces
								// "m" with it.
								JSONArray measurements = data.getJSONArray("m");
								JSONArray ms = new JSONArray();
								for (int i = 0; i < measurements.length(); i++)
									if (i != selectedIndex)
										ms.put(measurements.getJSONObject(i));
								data.put("m", ms);
							} catch (JSONException ignore) { }
							mode = 0;
							refresh(page);
						}
					}
				);
			}
		}
	}
	
	@Override
	public void refresh(Page page) {
		// Stored so setValue and getValue reach the current page.
		view = page;
		List<Widget> fields = new ArrayList<>();
		List<Page.Entry> commands = new ArrayList<>();
		switch (mode) {
		case 0:
			// Overview of measurement point.
			page.setTitle("Measurement point " + this.title);
			
			// Material and method are the primary settings to decide what other fields are applicable.
			JSONArray m = data.optJSONArray("m");
			// Once any reading exists the settings are locked (see setEnabled below), since stored
			// readings hold fields chosen by material and method.
			boolean withoutMeasurements = m == null || m.length() == 0;
			String material = getMaterial();
			String other = getMaterialOther();
			// True when the material is the free-text "other" choice.
			boolean materialNotInList = "other".equals(getMaterial());
			if (withoutMeasurements) {
				// Without measurements the material can still be chosen.
				fields.add(materialField(material, page));
				if (materialNotInList)
					fields.add(materialOtherField(other));
			} else {
				// With readings, a point whose material is "other" with text shows that text
				// instead of the material choice.
				if (materialNotInList && !MathUtil.isBlank(other))
					// With measurements, show the entered free-text material if there is one.
					fields.add(materialOtherField(other));
				else
					fields.add(materialField(material, page));
			}
			// Method choices follow the material; a material not in materialMethods gets null.
			fields.add(new Widget(PropertyType.CHOICE, "method", getMethod(), R.string.method, materialMethods.get(material)));
			fields.add(new Widget(PropertyType.CHOICE, "place", getPlace(), R.string.place, new Formula.Choice(R.array.places, R.array.placesVisibility, null)));
			fields.add(new Widget(PropertyType.LENGTH, "depth", data.optDouble("depth", 0), R.string.depth, new Formula.Identity()));
			fields.add(new Widget(PropertyType.LENGTH, "height", data.optDouble("height", 0), R.string.height, new Formula.Identity()));
			if (!withoutMeasurements)
				fields.add(new Widget(PropertyType.TABLE, null, null, 0, measurementTable(m, page)));
			page.setFields(fields);
			// Disabled widgets stay in the list, so readFields in onFinish writes their current
			// values back unchanged.
			page.setEnabled("material", withoutMeasurements);
			page.setEnabled("materialOther", withoutMeasurements);
			page.setEnabled("method", withoutMeasurements);
			page.setEnabled("place", withoutMeasurements);
			page.setEnabled("depth", withoutMeasurements);
			page.setEnabled("height", withoutMeasurements);
			commands.add(new Page.Entry("add", R.string.buttonAdd, R.drawable.baseline_add));
			// The layout mode is set only for the overview.
			page.setLayoutMode(Project.LayoutMode.CM);
			break;

		case 1:
			// Adding measurement
			page.setTitle("Add measurement");
			addEditFields(fields);
			page.setFields(fields);
			commands.add(new Page.Entry("save", R.string.save, R.drawable.ic_save));
			break;
			
		case 2:
			// Editing measurement
			page.setTitle("Edit measurement");
			addEditFields(fields);
			page.setFields(fields);
			// Edit mode offers delete as well as save; add mode offers only save.
			commands.add(new Page.Entry("delete", R.string.delete, R.drawable.ic_delete));
			commands.add(new Page.Entry("save", R.string.save, R.drawable.ic_save));
			break;
		}
		// The command list is replaced on every refresh, matching the current mode.
		page.setCommands(commands);
	}

	/** Specifies which measurement fields are applicable for a certain material/method combination. */
	public static final class MaterialSpec {
		/** Keys of the input fields. */
		private final String[] keys;
		/** String resource ids of the table column labels. */
		private final int[] labelIds;
		/** Keys of the values shown as table columns. */
		public final String[] columns;

		/**
		 * Keeps the given arrays as they are, without copying them.
		 */
		private MaterialSpec(String[] keys, int[] labels, String[] columns) {
			this.keys = keys;
			this.labelIds = labels;
			this.columns = columns;
		}
	}
}
