package app.label;

import app.collision.Level;
import app.collision.Measurements;
import app.collision.NamedPoint;
import app.collision.Project;
import app.collision.Room;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The text of a label, which may hold placeholders ({@link ItemKind#key}) for measures of the
 * item it labels, of its level or of the project; {@link #resolve} fills them in.
 */
public final class RoomType {

	/**
	 * What a measure counts in.
	 */
	public enum Unit {
		UNITLESS, LENGTH, AREA
	}

	/**
	 * The measures a label can show.
	 */
	public enum ItemKind {
		AREA(Unit.AREA), PERIMETER(Unit.LENGTH), WALL_AREA(Unit.AREA), D(Unit.LENGTH), DOOR_AREA(Unit.AREA),
		WINDOW_AREA(Unit.AREA), WIDTH(Unit.LENGTH), HEIGHT(Unit.LENGTH), AREA_LEVEL(Unit.AREA),
		GROSS_AREA_LEVEL(Unit.AREA), PERIMETER_LEVEL(Unit.LENGTH), GROSS_PERIMETER_LEVEL(Unit.LENGTH),
		WALL_AREA_LEVEL(Unit.AREA), DOOR_AREA_LEVEL(Unit.AREA), WINDOW_AREA_LEVEL(Unit.AREA), AREA_PROJECT(Unit.AREA),
		TOP(Unit.LENGTH), BOTTOM(Unit.LENGTH), COUNT(Unit.UNITLESS), LENGTH(Unit.LENGTH), AREA_TAG(Unit.AREA),
		FORMULA(Unit.UNITLESS), TITLE(null), LEVEL(null), DATE(null), ROOMNAME(null);

		/**
		 * The placeholder written into label texts, e.g. {area}.
		 */
		public final String key;
		/**
		 * The unit of the measure; null for a text.
		 */
		public final Unit unit;

		ItemKind(Unit unit) {
			this.key = "{" + name().toLowerCase(Locale.ROOT) + "}";
			this.unit = unit;
		}
	}

	private final ItemKind[] kinds;
	private String text;

	/**
	 * A text with placeholders of the given kinds.
	 */
	public RoomType(ItemKind[] kinds) {
		this.kinds = kinds;
	}

	/**
	 * A plain text.
	 */
	public RoomType() {
		this(new ItemKind[0]);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The text with every placeholder replaced by its measure of the labelled item (parent), its
	 * level and its project, formatted in the given units.
	 */
	public String resolve(PlanLayer parent, Level level, Project.LayoutMode units) {
		if (text == null)
			return null;
		String result = text;
		for (ItemKind kind : kinds) {
			if (result.contains(kind.key))
				result = result.replace(kind.key, value(kind, parent, level, units));
		}
		return result;
	}

	private static String value(ItemKind kind, PlanLayer parent, Level level, Project.LayoutMode units) {
		PlanLayer.Extents fill = parent == null ? PlanLayer.EMPTY : parent.getFill();
		String name = parent instanceof NamedPoint ? ((NamedPoint) parent).getName() : null;
		double v;
		switch (kind) {
			case AREA: v = fill.getArea(); break;
			case PERIMETER: v = fill.getRotation(); break;
			case WALL_AREA: v = fill.getHeight2(); break;
			case D: v = fill.getDepth(); break;
			case DOOR_AREA: v = fill.getCenterY(); break;
			case WINDOW_AREA: v = fill.getMinY(); break;
			case WIDTH:
			case LENGTH: v = fill.getWidth(); break;
			case HEIGHT: v = fill.getCenterX(); break;
			case TOP: v = fill.getMaxY(); break;
			case BOTTOM: v = fill.getMaxX(); break;
			case AREA_LEVEL: v = level == null ? 0 : level.sumQ(); break;
			case GROSS_AREA_LEVEL: v = level == null ? 0 : level.getGrossArea(); break;
			case PERIMETER_LEVEL: v = level == null ? 0 : level.sumG(); break;
			case GROSS_PERIMETER_LEVEL: v = level == null ? 0 : level.getPerimeter(); break;
			case WALL_AREA_LEVEL: v = level == null ? 0 : level.sumI(); break;
			case DOOR_AREA_LEVEL:
			case WINDOW_AREA_LEVEL:
				v = 0;
				if (level != null)
					for (Room room : level.rooms)
						v += kind == ItemKind.DOOR_AREA_LEVEL ? room.getFill().getCenterY() : room.getFill().getMinY();
				break;
			case AREA_PROJECT:
				v = 0;
				if (level != null)
					for (Level l : level.building.getLevels())
						v += l.sumQ();
				break;
			case COUNT: v = total(level, name, Measurements.MeasureKind.COUNT); break;
			case AREA_TAG: v = total(level, name, Measurements.MeasureKind.AREA); break;
			case FORMULA: v = total(level, name, Measurements.MeasureKind.LENGTH); break;
			case TITLE: return level == null || level.building.getTitle() == null ? "" : level.building.getTitle();
			case LEVEL: return level == null || level.getDescription() == null ? "" : level.getDescription();
			case DATE: return DateFormat.getDateInstance().format(new Date());
			case ROOMNAME: return name == null ? "" : name;
			default: return "";
		}
		if (kind.unit == Unit.AREA)
			return units.formatArea(v / 10000.0, true);
		if (kind.unit == Unit.LENGTH)
			return units.format(v);
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static double total(Level level, String name, Measurements.MeasureKind kind) {
		return level == null || name == null || name.isEmpty() ? 0 : level.wallLayer.getTotal(name, kind);
	}
}
