/*
 * Places a numbered marker whose number is its zero-based slot in a named group, plus one, plus a
 * per-group value from the level settings, optionally wrapped in prefix and suffix text. A label
 * takes the next slot from the group counter when styled, cloned or moved to another group.
 * Deleting it shifts higher slots of the same group down and decrements the counter. A global flag
 * chooses whether the editor shows the raw data text or the group, offset, style, prefix and
 * suffix fields. The same six fields are persisted, loaded and copied together.
 */
package app.furniture;

import annotation.AppSettings;
import annotation.IconType;
import annotation.Painter;
import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.strings2.AppStrings;
import app.tools.PlanController;
import app.tools.PreferenceStore;
import com.google.android.material.snackbar.HBQ.rTxSbcxPv;
import com.google.android.material.stateful.Qj.EVOM;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NumberedLabel extends Furniture {

	private int index;
	private String data, group;
	private int style;
	private String prefix, suffix;
	/**
	 * Compares instead of subtracting, so no int overflow can flip the sign; equal indices give 0.
	 */
	public static final Comparator<NumberedLabel> INDEX_ORDER = new Comparator<NumberedLabel>() {
		@Override
		public int compare(NumberedLabel lhs, NumberedLabel rhs) {
			if (lhs.index < rhs.index)
				return -1;
			return lhs.index > rhs.index ? 1 : 0;
		}
	};

	NumberedLabel(int type) { super(type); }

	 public boolean isStackable() { return false; }
	@Override public int getPointCount() { return 1; }
	@Override public int getSortOrder(Project level) { return 2; }

	@Override public double getDefaultDepth() { return 0.0; }
	@Override public double computeBottom() { return 249.0; }
	@Override public double getDefaultHeight() { return 250.0; }
	/**
	 * Style 2 uses LABEL and every other style POLYGON_MARKING; this also picks the default color
	 * table searched when the style changes.
	 */
	@Override public IconType getPointType(int part) { return style == 2 ? IconType.LABEL : IconType.POLYGON_MARKING; }

	@Override
	protected void onWidthChanged(double value) {
		super.onWidthChanged(value); super.onDepthChanged(value);
	}

	@Override
	protected void onDepthChanged(double value) {
		super.onDepthChanged(value);
		super.onWidthChanged(value);
	}

	@Override
	public void loadStyle(PreferenceStore store, Level level) {
		// Claims the next slot of the group's counter on this level; the color defaults to the
		// first POLYGON_MARKING color.
		index = level.settings.increment(group, level);
		colors[0] = store.getInt("defNumCircleColor", IconType.POLYGON_MARKING.defaultColors[0]);
	}

	@Override
	public void layoutContent(Painter gl) {
		// Style 0 draws a centred bar with half the width as radius. Style 1 draws a marker plus
		// three pending points committed as one shape. Other styles draw only the text.
		if (style == 0)
			addBarShape(setPoint(labelPoint, 0D, 0D, 0.5, 0D, 0D, 0.5),
					offsetX / 2D, true, gl.resolveColor(colors[0]), null, true);
		else if (style == 1) {
			addMarkerPointShape(pointQ, true, gl.resolveColor(colors[0]), true);
			addPendingPoint(pointP);
			addPendingPoint(pointO);
			addPendingPoint(pointN);
			commitShapes();
		}
		String text = getLabelText();
		int length = text.length();
		// Text height shrinks with length: up to three characters use half the width, four use
		// 0.4, longer ones 0.3, so "No.12" gets offsetX * 0.3.
		if (length <= 3)
			addTextMarker(text, 0.0, offsetX * 0.5, 0.5, 0.5, normalizeColor(getColor(0)), 0);
		else if (length == 4)
			addTextMarker(text, 0.0, offsetX * 0.4, 0.5, 0.5, normalizeColor(getColor(0)), 0);
		else
			addTextMarker(text, 0.0, offsetX * 0.3, 0.5, 0.5, normalizeColor(getColor(0)), 0);
	}

	@Override
	public void addProperties(ArrayList<Widget> data) {
		if (AppSettings.skipIntro) {
			data.add(new Widget(PropertyType.TEXT, "data", this.data, 0, new Formula.Identity()));
			data.add(new Widget(PropertyType.TEXT, "n", getLabelText(), 0, new Formula.Identity()));
		}
		else {
			data.add(new Widget(PropertyType.TEXT, "group", group, R.string.group, new Formula.Identity()));
			// Shown one-based, so a stored 4 appears as 5; applyProperties rounds and subtracts 1
			// to store it back.
			data.add(new Widget(PropertyType.NUMBER, "offset",
					getLevel().settings.getValue(group, null) + 1.0,
					R.string.offset, new Formula.UnboundedNumber()));
			data.add(new Widget(PropertyType.CHOICE, "style", String.valueOf(style), R.string.style,
					new Formula.Choice(R.array.numStyles, R.array.numberedStyleValues)));
			data.add(new Widget(PropertyType.TEXT, "prefix", prefix, R.string.prefix, new Formula.Identity()));
			data.add(new Widget(PropertyType.TEXT, "suffix", suffix, R.string.suffix, new Formula.Identity()));
		}
	}

	@Override public int getTitleResId() { return AppSettings.skipIntro ? super.getTitleResId() : R.string.label_type; }
	public String getData() { return data; }
	public String getGroup() { return group; }
	public int getIndex() { return index; }
	public boolean isSameGroup(NumberedLabel label) { return MathUtil.textEquals(group, label.group); }
	/**
	 * With getReset returning 4, indices 0 to 2 may move forward, and every index but 0 may move
	 * back.
	 */
	public boolean canShift(boolean forward, Level level) { return forward ? index < level.settings.getReset(group) - 1 : index > 0; }

	@Override
	public void applyProperties(List<Widget> list, Level level, PlanController planController) {
		// Only the first data widget is applied; every other widget is ignored in this mode.
		if (AppSettings.skipIntro) {
			for (Widget attribute : list) {
				if ("data".equals(attribute.title)) {
					data = (String) attribute.value;
					return;
				}
			}
			return;
		}

		for (Widget widget : list)
			if ("group".equals(widget.title)) {
				// Trimming and nulling blanks make null, "" and "  " the same group.
				String text = (String) widget.value;
				if (text != null)
					text = text.trim();
				if (MathUtil.isBlank(text))
					text = null;
				// removeFromGroup runs while group still holds the old name, so the old group is
				// renumbered before a slot is taken in the new one. Because addProperties lists
				// group before offset, a later offset widget applies to the new group.
				if (!MathUtil.textEquals(text, group)) {
					removeFromGroup(level);
					index = level.settings.increment(text, level);
					reset();
				}
				group = text;
			}
			else if ("offset".equals(widget.title)) {
				// 5.4 rounds to 5 and is stored as 4; when setValue reports a change, each label
				// of this group is reset so its text is rebuilt.
				int newNumber = (int) Math.round(((Double)widget.value)) - 1;
				if (level.settings.setValue(group, newNumber, level))
					for (Furniture furniture : level.attachments.getItems())
						if (furniture instanceof NumberedLabel &&
								isSameGroup((NumberedLabel) furniture))
							furniture.reset();
			}
			else if (EVOM.NDyVV.equals(widget.title)) {
				// Normalized before style is overwritten, because normalizeColor depends on style.
				int mappedColor, oldDefaultColor = normalizeColor(getColor(0));
				int newStyle = Integer.parseInt((String) widget.value);
				boolean changed = newStyle != style;
				style = newStyle;
				if (changed) {
					// Keep the equivalent default color of the new style
					int[] colors = getPointType(0).defaultColors; mappedColor = 0;
					// Takes the first default color of the new style whose normalized value
					// matches the old one, else slot 0.
					for (int i = 0; i < colors.length; ++i) {
						int color = normalizeColor(colors[i]);
						if (color == oldDefaultColor) {
							mappedColor = i;
							break;
						}
					}
					setPoint(0, colors[mappedColor]);
					reset();
				}
			}
			else if ("prefix".equals(widget.title)) {
				String aValue = (String) widget.value;
				if (!MathUtil.textEquals(prefix, aValue)) {
					reset();
				}
				prefix = aValue;
			}
			else if ("suffix".equals(widget.title)) {
				String sValue = (String) widget.value;
				if (!MathUtil.textEquals(suffix, sValue)) {
					reset();
				}
				suffix = sValue;
			}
	}

	@Override
	public void apply(Level level, Selectable.ActionType action) {
		// copyFrom has already given the clone the source's index, so it takes a fresh slot here.
		if (action == Selectable.ActionType.CLONE_FURNITURE)
			index = level.settings.increment(group, level);
	}

	/**
	 * With labels 0, 1 and 2, removing 1 turns label 2 into 1; the counter is decremented
	 * afterwards.
	 */
	private void removeFromGroup(Level level) {
		for (Furniture furniture : level.attachments.getItems())
			if (furniture instanceof NumberedLabel)
			{
				NumberedLabel label = (NumberedLabel)furniture;
				if (label.index > index && MathUtil.textEquals(label.group, group))
				{
					label.index--;
					label.reset();
				}
			}
		level.settings.decrement(group, level);
	}

	/**
	 * The displayed number: index + 1 + the group's count on the level (0 with no level).
	 */
	public int getNumber() {
		Level level = getLevel();
		int offset = level == null ? 0 : level.settings.getValue(group, level);
		return index + 1 + offset;
	}

	public String getLabelText() {
		// Prefix "No.", number 3 and a null suffix give "No.3".
		boolean shouldApplyPrefix = !MathUtil.isBlank(prefix);
		boolean shouldApplySuffix = !MathUtil.isBlank(suffix);
		String baseNumber = String.valueOf(getNumber());
		if (shouldApplyPrefix || shouldApplySuffix) {
			StringBuilder extendedNumberBuilder = new StringBuilder();
			if (shouldApplyPrefix) {
				extendedNumberBuilder.append(prefix);
			}
			extendedNumberBuilder.append(baseNumber);
			if (shouldApplySuffix) {
				extendedNumberBuilder.append(suffix);
			}
			return extendedNumberBuilder.toString();
		}
		return baseNumber;
	}

	@Override public void saveProperties(Map<String, String> map) {
		super.saveProperties(map);
		map.put("n", MathUtil.formatInt(index));
		map.put("data", data);
		map.put("style", MathUtil.formatInt(style));
		map.put("g", group);
		map.put("p", prefix);
		map.put(rTxSbcxPv.efHBtOIwjArz, suffix);
	}

	 public void saveState(Level level, Map<Object, Integer> pointMap, boolean deleted) {
		// Unless deleted, the group counter is raised to at least this index.
		if (!deleted)
			level.settings.ensureAtLeast(group, index);
	}

	public void setIndex(int i)
	{
		index = i;
		reset();
	}

	@Override protected void loadProperties(Map<String, String> map) {
		index = MathUtil.parseInt(map.get(AppStrings.nKey));
		data = map.get("data");
		style = MathUtil.parseInt(map.get("style"));
		group = map.get("g");
		prefix = map.get("p");
		suffix = map.get("s");
	}

	// Outside the label style the text is either white or black
	private int normalizeColor(int color) {
		// Other styles turn 0 and 0x1100f8 into 0xffffff and any other value into 0.
		if (style == 2) return color;
		return color == 0 || color == 0x1100f8 ? 0xffffff : 0;
	}

	@Override protected void copyFrom(Furniture furniture) {
		if (furniture instanceof NumberedLabel) {
			NumberedLabel numberedLabel = (NumberedLabel) furniture;
			data = numberedLabel.data;
			index = numberedLabel.index;
			style = numberedLabel.style;
			group = numberedLabel.group;
			prefix = numberedLabel.prefix;
			suffix = numberedLabel.suffix;
		}
	}

	@Override
	public void onRemove(Level level, Selectable.ActionType action) {
		// Only furniture deletion renumbers the group.
		if (action == Selectable.ActionType.DELETE_FURNITURE)
			removeFromGroup(level);
	}
}
