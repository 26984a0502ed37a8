package app.collision;

import annotation.AppSettings;
import app.dimension.Dimension;
import app.math.MathUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The whole plan: its levels in order, the current level, and the settings saved with it. It is
 * written as the "model" element of a project file, with the levels as children.
 */
public class Project extends XmlNode implements Iterable<Level>, Toggleable {
	/**
	 * Format version this code writes.
	 */
	private static final int FORMAT = 132;

	/**
	 * Format version of the file being read; older files get their values migrated.
	 */
	public static int version = FORMAT;

	/**
	 * Squared radius, in plan units, within which a point counts as hit or snapped. The canvas
	 * sets it from the zoom on every paint.
	 */
	public static double pickRadiusSquared = 16;
	/**
	 * Squared distance, in plan units, within which the bounds of two items count as near.
	 */
	public static double nearDistanceSquared = 25;
	/**
	 * Pointer travel, in model units, below which a press is not yet a drag (the pick radius).
	 */
	public static double touchTolerance = 4;

	private final List<Level> levels = new ArrayList<>();
	private Level current;
	private Dimension[] activeDimensions;
	/**
	 * Named totals over all levels.
	 */
	public final Measurements.DocumentTotals totals = new Measurements.DocumentTotals();

	/**
	 * True until a file has been read into the project.
	 */
	public boolean isNew = true;
	public double defaultLevelHeight = 250;
	public int dimensionTextSize = 25;
	public boolean onlyWalls;
	public boolean ignoreStructure;

	private String title;
	private String address;
	private String note;
	private boolean readOnly;
	private boolean hideBack;
	private boolean hideHeatmap;
	private boolean hideHeatmapMarker;
	private int wallFill = -1;
	private double interiorSnap = 12;
	private boolean snapEnabled = true;
	private boolean details;
	private long revision;
	private String labelText;

	public Project() {
		this(0);
	}

	public Project(int id) {
		super(id);
	}

	/**
	 * Wall thickness kept within 5 to 300.
	 */
	public static double clampThickness(double thickness) {
		return thickness < 5 ? 5 : (thickness > 300 ? 300 : thickness);
	}

	/**
	 * Snap distance rounded to a tenth and kept within 0 to 300.
	 */
	public static double clampDistance(double distance) {
		double rounded = Math.round(distance * 10) / 10.0;
		return rounded < 0 ? 0 : (rounded > 300 ? 300 : rounded);
	}

	// ----- levels -----

	/**
	 * The levels from the lowest up.
	 */
	public List<Level> getLevels() {
		return levels;
	}

	@Override
	public Iterator<Level> iterator() {
		return levels.iterator();
	}

	public int getLevelCount() {
		return levels.size();
	}

	/**
	 * The level edited and shown, or null when there are no levels.
	 */
	public Level getCurrentLevel() {
		return current;
	}

	public boolean hasCurrentLevel() {
		return current != null;
	}

	/**
	 * The level at the given position from the bottom, or null.
	 */
	public Level getLevel(int index) {
		return index >= 0 && index < levels.size() ? levels.get(index) : null;
	}

	/**
	 * The level with the given id, or null.
	 */
	public Level findLevel(long id) {
		for (Level level : levels)
			if (level.getId() == id)
				return level;
		return null;
	}

	/**
	 * Makes the level with the given id current and returns it; an unknown id changes nothing and
	 * gives null.
	 */
	public Level setCurrentLevel(long id) {
		Level level = findLevel(id);
		if (level != null)
			select(level);
		return level;
	}

	/**
	 * Makes the level at the given position current and returns it (null when out of range).
	 */
	public Level levelAt(int index) {
		Level level = getLevel(index);
		if (level != null)
			select(level);
		return level;
	}

	/**
	 * Makes the level above (next) or below the given position current and returns it; at either
	 * end the level at that position is kept.
	 */
	public Level levelAtIndex(int index, boolean next) {
		int target = next ? index + 1 : index - 1;
		if (target < 0 || target >= levels.size())
			target = index;
		return levelAt(target);
	}

	/**
	 * Makes the level current, adding it first when the project does not hold it yet, and returns
	 * it.
	 */
	public Level layerFor(Level level, boolean select) {
		if (!levels.contains(level))
			return addLevel(level, select);
		if (select)
			select(level);
		return level;
	}

	/**
	 * The level right below the current one, shown under it; null when the current level is the
	 * lowest.
	 */
	public Level getLowerLevel() {
		for (Level level : levels)
			if (level.isPrevious())
				return level;
		return null;
	}

	public boolean hasLowerLevel() {
		return getLowerLevel() != null;
	}

	/**
	 * Adds the level, keeping the levels ordered by index and numbered from 0, and returns it.
	 * It becomes current when asked, when it is marked current (as read from a file), or when it is
	 * the first level.
	 */
	public Level addLevel(Level level, boolean select) {
		levels.add(level);
		Collections.sort(levels, Level.INDEX_ORDER);
		for (int i = 0; i < levels.size(); i++)
			levels.get(i).setIndex(i);
		if (select || level.isCurrent() || current == null)
			select(level);
		else
			level.setSelected(false);
		notifyChanged();
		return level;
	}

	private void select(Level level) {
		current = level;
		int index = levels.indexOf(level);
		for (int i = 0; i < levels.size(); i++) {
			Level l = levels.get(i);
			if (l == level)
				l.setSelected(true);
			else if (i == index - 1)
				l.markPrevious();
			else
				l.setSelected(false);
		}
	}

	// ----- changes -----

	/**
	 * Heights or order of levels changed: the cached elevations are recomputed on next use.
	 */
	public void notifyChanged() {
		for (Level level : levels)
			level.absoluteHeight = Double.NaN;
		reset();
	}

	/**
	 * A level was renamed.
	 */
	public void notifyTitleChanged(Level level) {
		reset();
	}

	/**
	 * Texts depend on the unit system: every level lays out its labels and dimensions again.
	 */
	public void invalidateLayout() {
		for (Level level : levels)
			level.refreshObjects();
	}

	/**
	 * The dimensions the current tool shows; they are updated with the plan. May be null.
	 */
	public Dimension[] getActiveDimensions() {
		return activeDimensions;
	}

	public void setActiveDimensions(Dimension[] dimensions) {
		this.activeDimensions = dimensions;
	}

	/**
	 * Links the items read from a file that refer to each other by id (keyed by the ids the file
	 * gives them).
	 */
	public void registerShapes(Map shapesById) {
		for (Level level : levels)
			for (app.furniture.Furniture furniture : level.attachments)
				// only the items just read: after an import the plan's own items keep their links
				if (shapesById.containsValue(furniture))
					furniture.linkNeighbours(level, shapesById, false);
		if (current == null && !levels.isEmpty())
			select(levels.get(0));
	}

	// ----- settings -----

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * A read-only project cannot be edited.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isHideBack() {
		return hideBack;
	}

	public void setHideBack(boolean hideBack) {
		this.hideBack = hideBack;
	}

	public boolean isHideHeatmap() {
		return hideHeatmap;
	}

	public void setHideHeatmap(boolean hideHeatmap) {
		this.hideHeatmap = hideHeatmap;
	}

	public boolean isHideHeatmapMarker() {
		return hideHeatmapMarker;
	}

	public void setHideHeatmapMarker(boolean hideHeatmapMarker) {
		this.hideHeatmapMarker = hideHeatmapMarker;
	}

	/**
	 * Fill colour of the walls, -1 for the default.
	 */
	public int getWallFill() {
		return wallFill;
	}

	public void setWallFill(int wallFill) {
		this.wallFill = wallFill;
	}

	/**
	 * Thickness of interior walls: the gap kept between rooms when they are traced or snapped
	 * together, and the thickness of a wall read without one.
	 */
	public double getInteriorSnap() {
		return interiorSnap;
	}

	public void setInteriorSnap(double interiorSnap) {
		this.interiorSnap = interiorSnap;
	}

	/**
	 * The text of a label shown in the info panel ("show label text"); not saved.
	 */
	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	/**
	 * Whether dragged items snap to walls, corners, angles and other levels.
	 */
	public boolean isSnapEnabled() {
		return snapEnabled;
	}

	public void setSnapEnabled(boolean snapEnabled) {
		this.snapEnabled = snapEnabled;
	}

	/**
	 * Whether the editor draws its grid (the grid type setting is not "none").
	 */
	public boolean isGridVisible() {
		return AppSettings.mode != 0;
	}

	/**
	 * Whether the plan shows its details.
	 */
	public boolean isShowingDetails() {
		return details;
	}

	/**
	 * The details switch, for painting with it flipped.
	 */
	public Toggleable getSettings() {
		return this;
	}

	@Override
	public void toggle() {
		details = !details;
	}

	@Override
	public boolean isToggled() {
		return details;
	}

	/**
	 * Revision of the stored copy this project was read from.
	 */
	public void setRevision(long revision) {
		this.revision = revision;
	}

	// ----- file -----

	/**
	 * Empties the project, before a file is read into it in whole.
	 */
	public void clear() {
		levels.clear();
		current = null;
		activeDimensions = null;
	}

	/**
	 * Reads the attributes of the "model" element. A file read into a project that holds levels
	 * already (an import) only adds its levels: the project keeps its title and settings.
	 */
	public void applyAttributes(Map attributes) {
		String v = (String) attributes.get("version");
		version = MathUtil.isBlank(v) ? 0 : MathUtil.parseInt(v);
		if (!levels.isEmpty())
			return;
		title = (String) attributes.get("title");
		address = (String) attributes.get("address");
		note = (String) attributes.get("note");
		readOnly = "1".equals(attributes.get("readonly"));
		hideBack = "1".equals(attributes.get("hideBack"));
		hideHeatmap = "1".equals(attributes.get("hideHeatmap"));
		hideHeatmapMarker = "1".equals(attributes.get("hideHeatmapMarker"));
		wallFill = MathUtil.parseColor((String) attributes.get("wallFill"), -1);
		String snap = (String) attributes.get("interiorSnap");
		if (!MathUtil.isBlank(snap))
			interiorSnap = MathUtil.parseDouble(snap);
		double height = MathUtil.parseDouble((String) attributes.get("levelHeight"));
		if (height > 0)
			defaultLevelHeight = height;
		int textSize = MathUtil.parseInt((String) attributes.get("dimFont"));
		if (textSize > 0)
			dimensionTextSize = textSize;
		onlyWalls = "1".equals(attributes.get("onlyWalls"));
		ignoreStructure = "1".equals(attributes.get("ignoreStructure"));
	}

	@Override
	public void putAttributes(Map attributes) {
		attributes.put("name", "model");
		attributes.put("version", MathUtil.formatInt(FORMAT));
		attributes.put("title", title);
		attributes.put("address", address);
		attributes.put("note", note);
		attributes.put("readonly", readOnly ? "1" : "");
		attributes.put("hideBack", hideBack ? "1" : "");
		attributes.put("hideHeatmap", hideHeatmap ? "1" : "");
		attributes.put("hideHeatmapMarker", hideHeatmapMarker ? "1" : "");
		if (wallFill != -1)
			attributes.put("wallFill", MathUtil.formatColor(wallFill));
		attributes.put("interiorSnap", MathUtil.formatDouble(interiorSnap));
		attributes.put("levelHeight", MathUtil.formatDouble(defaultLevelHeight));
		attributes.put("dimFont", MathUtil.formatInt(dimensionTextSize));
		attributes.put("onlyWalls", onlyWalls ? "1" : "");
		attributes.put("ignoreStructure", ignoreStructure ? "1" : "");
	}

	@Override
	public void putChildren(Map children) {
		children.put("levels", levels);
	}

	/**
	 * Units in which lengths, areas and angles are shown and typed. Plan values are in
	 * centimetres.
	 */
	public enum LayoutMode {
		CM("cm", "cm", "cm", 1, 1, false),
		MM("mm", "mm", "mm", 0.1, 0, false),
		METERS("m", "m", "m", 100, 2, false),
		FEET("ft", "ft", "ft", 30.48, 2, true),
		ANGLE(null, "\u00b0", "\u00b0", 1, 1, false),
		RAW(null, "", "", 1, 2, false),
		EMPTY(null, "", "", 1, 2, false);

		/**
		 * Key stored in the "units" preference; null for units that cannot be chosen.
		 */
		public final String key;
		/**
		 * Text of the unit button.
		 */
		public final String label;
		/**
		 * Symbol of the length unit.
		 */
		public final String lengthUnit;
		/**
		 * Centimetres in one unit.
		 */
		public final double scale;
		/**
		 * Feet and inches instead of metric units.
		 */
		public final boolean imperial;
		/**
		 * Whether drawings are written in inches rather than centimetres (the DXF export).
		 */
		public final boolean detailed;
		private final int digits;

		LayoutMode(String key, String label, String lengthUnit, double scale, int digits, boolean imperial) {
			this.key = key;
			this.label = label;
			this.lengthUnit = lengthUnit;
			this.scale = scale;
			this.digits = digits;
			this.imperial = imperial;
			this.detailed = imperial;
		}

		/**
		 * The unit stored under the key; an unknown key gives feet and inches when imperial is
		 * set, centimetres otherwise.
		 */
		public static LayoutMode fromKey(String key, boolean imperial) {
			for (LayoutMode mode : values())
				if (mode.key != null && mode.key.equals(key))
					return mode;
			return imperial ? FEET : CM;
		}

		/**
		 * A number format with the given pattern and a dot as decimal separator.
		 */
		public static DecimalFormat createFormat(String pattern) {
			return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		}

		/**
		 * The length (centimetres) with its unit.
		 */
		public String format(double value) {
			return formatLength(value, true);
		}

		/**
		 * The length (centimetres), with or without the unit. Imperial lengths read as feet and
		 * inches, e.g. 5' 3.5".
		 */
		public String formatLength(double value, boolean withUnit) {
			if (this == EMPTY)
				return "";
			if (imperial) {
				double inches = Math.round(Math.abs(value) / 2.54 * 10) / 10.0;
				long feet = (long) Math.floor(inches / 12 + 1e-9);
				String rest = number(inches - feet * 12, 1);
				return (value < 0 ? "-" : "") + (feet != 0 ? feet + "' " : "") + rest + "\"";
			}
			String text = number(value / scale, digits);
			return withUnit && lengthUnit.length() > 0 ? text + (this == ANGLE ? "" : " ") + lengthUnit : text;
		}

		/**
		 * An imperial length with the inches as a fraction, to a sixteenth; other units as
		 * {@link #format(double)}.
		 */
		public String formatFraction(double value) {
			if (!imperial)
				return format(value);
			long sixteenths = Math.round(Math.abs(value) / 2.54 * 16);
			long feet = sixteenths / (12 * 16);
			long inches = sixteenths % (12 * 16) / 16;
			long part = sixteenths % 16;
			long denominator = 16;
			while (part != 0 && part % 2 == 0) {
				part /= 2;
				denominator /= 2;
			}
			StringBuilder text = new StringBuilder(value < 0 ? "-" : "");
			if (feet != 0)
				text.append(feet).append("' ");
			text.append(inches);
			if (part != 0)
				text.append(' ').append(part).append('/').append(denominator);
			return text.append('"').toString();
		}

		/**
		 * Symbol of the area unit: square feet for imperial units, square metres otherwise.
		 */
		public String areaUnit() {
			return imperial ? "ft\u00b2" : "m\u00b2";
		}

		/**
		 * An area given in square metres, in the area unit.
		 */
		public String formatArea(double value, boolean withUnit) {
			String text = imperial ? number(value * 10000 / (30.48 * 30.48), 2) : number(value, 2);
			return withUnit ? text + " " + areaUnit() : text;
		}

		public String formatArea(double value) {
			return formatArea(value, true);
		}

		private static String number(double value, int digits) {
			StringBuilder pattern = new StringBuilder("0");
			if (digits > 0)
				pattern.append('.');
			for (int i = 0; i < digits; i++)
				pattern.append('#');
			String text = createFormat(pattern.toString()).format(value);
			return "-0".equals(text) ? "0" : text;
		}
	}
}
