package app.collision;

import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.IconType;
import annotation.ViewTransform;
import app.diagram.Element;
import app.diagram.ElementFactory;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.Sentinel;
import app.dimension.Track;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.furniture.BaseSprite;
import app.furniture.Bracket;
import app.furniture.CartDrawing;
import app.furniture.DashedLine;
import app.furniture.DoorPanel;
import app.furniture.HorizontalBoxSprite;
import app.furniture.RoundedBody;
import app.furniture.SashWindow;
import app.furniture.SegmentPath;
import app.furniture.SwingDoor;
import app.geometry.Contour;
import app.layer.Overlappable;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.render.MarkerDrawer;
import app.tools.PreferenceStore;
import app.util.DoubleList;
import com.ml.planik.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An opening in a wall (door, window or hole). It lies along its host shape from
 * {@link #getPosition()} for {@link #getLength()}, between the heights {@link #getBottom()} and
 * {@link #getTop()} above the floor. It is written as the "door" element of a project file.
 */
public class Connector extends XmlNode implements Selectable.PlanListener, Sentinel, EditorFactory, NamedPoint {

	/**
	 * Kinds of openings, with their defaults and the preference keys their last used sizes are
	 * kept under.
	 */
	public enum Kind {
		DOOR(R.string.item_door, false, true, 80, 205, 205),
		DOUBLE_DOOR(R.string.item_doubledoor, false, true, 140, 205, 205),
		FOLDING_DOOR(R.string.item_foldingdoor, false, true, 80, 205, 205),
		DOUBLE_FOLDING_DOOR(R.string.item_doublefoldingdoor, false, true, 140, 205, 205),
		SLIDING_DOOR(R.string.item_sldoor, false, true, 80, 205, 205),
		DOUBLE_SLIDING_DOOR(R.string.item_doublesldoor, false, true, 140, 205, 205),
		POCKET(R.string.item_enclosed, false, true, 80, 205, 205),
		DOUBLE_POCKET(R.string.item_doubleenclosed, false, true, 140, 205, 205),
		GARAGE_DOOR(R.string.item_garagedoor, false, false, 250, 225, 225),
		DOUBLE_GARAGE_DOOR(R.string.item_doublegaragedoor, false, false, 500, 225, 225),
		WINDOW(R.string.item_window, true, true, 120, 210, 120),
		HOLE(R.string.item_hole, false, false, 80, 205, 205),
		C(R.string.item_archway, false, false, 80, 205, 205);

		/**
		 * String resource of the kind's name.
		 */
		public final int titleRes;

		/**
		 * Windows, as opposed to doors and holes; their area is counted apart.
		 */
		public final boolean isWindow;
		/**
		 * Whether the opening side can be flipped.
		 */
		public final boolean flippable;
		/**
		 * Default length along the wall.
		 */
		public final double length;
		/**
		 * Default height of the top above the floor.
		 */
		public final double width;
		/**
		 * Default height of the opening (top minus bottom).
		 */
		public final double inset;
		/**
		 * Preference keys of the last used length, top and height.
		 */
		public final String key, topKey, heightKey;

		Kind(int titleRes, boolean isWindow, boolean flippable, double length, double top, double height) {
			this.titleRes = titleRes;
			this.isWindow = isWindow;
			this.flippable = flippable;
			this.length = length;
			this.width = top;
			this.inset = height;
			String base = "def" + name();
			this.key = base + "Length";
			this.topKey = base + "Top";
			this.heightKey = base + "Height";
		}

		static Kind parse(String name) {
			if (name != null)
				for (Kind kind : values())
					if (kind.name().equals(name))
						return kind;
			return DOOR;
		}
	}

	/**
	 * Switches of an opening. A disabled opening is not drawn or cut out. A reversed opening
	 * removes the wall between two rooms, so its area counts with the clipped area of the level.
	 * An open top has no lintel (the 3D view does not close the opening's top into the ceiling),
	 * an open bottom no sill (its bottom is not closed into the floor).
	 */
	public static final class Flags {
		public boolean enabled = true;
		public boolean reversed;
		public boolean openTop;
		public boolean openBottom;
	}

	/**
	 * Default colours of the five paintable parts (see {@link #getPointIndex(int)}); -1 keeps the
	 * wall's colour.
	 */
	private static final int[] DEFAULT_COLORS = {16777215, 16777215, -1, -1, -1};

	private Kind kind;
	private Shape shape;
	private double position;
	private double length;
	private double top;
	private double bottom;
	private String name;
	private String note;
	private boolean locked;
	public boolean flipped;
	public boolean mirrored;
	/**
	 * Style of the frame and recess the symbol draws.
	 */
	public int side;
	/**
	 * Flat leaves instead of profiled ones.
	 */
	public boolean flat;
	/**
	 * A filled panel under the rail.
	 */
	public boolean hasPanel;
	/**
	 * A frame around the opening.
	 */
	public boolean framed;
	/**
	 * Number of leaves, panels or sashes.
	 */
	public int segmentCount = 1;
	/**
	 * Variant of the symbol (line kind, sash kind).
	 */
	public int type;
	/**
	 * An arched top (archways): the top is a half ellipse as wide as the opening, see
	 * {@link #heightAt(double)}.
	 */
	public boolean curved;
	private double frameDepth = 5;
	private double frameWidth = 5;
	/**
	 * Colours of the frame, the leaf or panel, the inner sill strip, the floor threshold and the
	 * handle.
	 */
	private final int[] colors = DEFAULT_COLORS.clone();
	private final Flags flags = new Flags();
	private EdgeSamples samples;
	/**
	 * The four corners of the opening (both ends on both faces of the host), offered as snap
	 * vertices.
	 */
	public final Handle[] handles = {new Handle(0), new Handle(1), new Handle(2), new Handle(3)};

	/**
	 * A new opening of the given kind on the host, from position for length, between the bottom
	 * and top heights. Flag bit 1 locks it, bit 2 makes it reversed.
	 */
	public Connector(int id, Kind kind, Shape host, double length, double position, double top, double bottom, int flags) {
		super(id);
		this.kind = kind;
		this.curved = kind == Kind.C;
		this.shape = host;
		this.length = length;
		this.position = position;
		this.top = top;
		this.bottom = bottom;
		this.locked = (flags & 1) != 0;
		this.flags.reversed = (flags & 2) != 0;
	}

	/**
	 * A copy of the opening for another host, with a new id.
	 */
	public Connector(Connector source, Shape host, Bounds bounds) {
		this(bounds.nextId(), source.kind, host, source.length, source.position, source.top, source.bottom, 0);
		this.locked = source.locked;
		this.flags.reversed = source.flags.reversed;
		this.flags.enabled = source.flags.enabled;
		this.flags.openTop = source.flags.openTop;
		this.flags.openBottom = source.flags.openBottom;
		this.flipped = source.flipped;
		this.mirrored = source.mirrored;
		this.name = source.name;
		this.note = source.note;
		copyStyle(source);
	}

	private void copyStyle(Connector source) {
		side = source.side;
		flat = source.flat;
		hasPanel = source.hasPanel;
		framed = source.framed;
		segmentCount = source.segmentCount;
		type = source.type;
		frameDepth = source.frameDepth;
		frameWidth = source.frameWidth;
		System.arraycopy(source.colors, 0, colors, 0, colors.length);
	}

	/**
	 * An opening read from the attributes of a "door" element.
	 */
	public Connector(Shape host, Map attributes, Bounds bounds) {
		this(parseId(attributes, bounds), Kind.parse((String) attributes.get("type")), host,
				MathUtil.parseDouble((String) attributes.get("width")), MathUtil.parseDouble((String) attributes.get("offset")),
				MathUtil.parseDouble((String) attributes.get("top")), MathUtil.parseDouble((String) attributes.get("bottom")), 0);
		this.locked = "1".equals(attributes.get("locked"));
		this.flags.reversed = "1".equals(attributes.get("rev"));
		this.flags.enabled = !"1".equals(attributes.get("hidden"));
		this.flags.openTop = "1".equals(attributes.get("otop"));
		this.flags.openBottom = "1".equals(attributes.get("obot"));
		this.flipped = "1".equals(attributes.get("my"));
		this.mirrored = "1".equals(attributes.get("mx"));
		this.name = (String) attributes.get("tag");
		this.note = (String) attributes.get("note");
		this.side = MathUtil.parseInt((String) attributes.get("side"));
		this.flat = "1".equals(attributes.get("flat"));
		this.hasPanel = "1".equals(attributes.get("panel"));
		this.framed = "1".equals(attributes.get("framed"));
		this.segmentCount = MathUtil.parseInt((String) attributes.get("segs"), 1);
		this.type = MathUtil.parseInt((String) attributes.get("vt"));
		String depth = (String) attributes.get("fd"), width = (String) attributes.get("fw");
		if (!MathUtil.isBlank(depth))
			this.frameDepth = MathUtil.parseDouble(depth);
		if (!MathUtil.isBlank(width))
			this.frameWidth = MathUtil.parseDouble(width);
		for (int i = 0; i < colors.length; i++) {
			String color = (String) attributes.get("c" + i);
			colors[i] = "-".equals(color) ? -1 : MathUtil.parseColor(color, colors[i]);
		}
	}

	/**
	 * A new opening of the kind centred at the position, sized from the last used values.
	 */
	public static Connector create(Kind kind, Shape host, double position, PreferenceStore settings) {
		double length = settings.getFloat(kind.key, (float) kind.length);
		double top = settings.getFloat(kind.topKey, (float) kind.width);
		double height = settings.getFloat(kind.heightKey, (float) kind.inset);
		return new Connector(Bounds.DEFAULT.nextId(), kind, host, length, position, top, top - height, 0);
	}

	// ----- kind and names -----

	public Kind getKind() {
		return kind;
	}

	public void setKind(Kind kind) {
		this.kind = kind;
		this.curved = kind == Kind.C;
		reset();
	}

	public String getName() {
		return name;
	}

	public void setTag(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Depth of the frame across the wall.
	 */
	public double getFrameDepth() {
		return frameDepth;
	}

	/**
	 * Width of the frame along the wall, on each side of the opening.
	 */
	public double getFrameWidth() {
		return frameWidth;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public Flags getFlags() {
		return flags;
	}

	public boolean isEnabled() {
		return flags.enabled;
	}

	public void setVisible(boolean visible) {
		flags.enabled = visible;
		reset();
	}

	/**
	 * Sets which side the opening swings to and on which end it hinges; true when this changed
	 * anything.
	 */
	public boolean setSide(boolean flipped, boolean mirrored) {
		boolean changed = this.flipped != flipped || this.mirrored != mirrored;
		this.flipped = flipped;
		this.mirrored = mirrored;
		if (changed)
			reset();
		return changed;
	}

	// ----- placement -----

	/**
	 * The wall or shape the opening lies in.
	 */
	public Shape getShape() {
		return shape;
	}

	/**
	 * Called by the list that takes the opening in.
	 */
	public void setShape(Shape shape) {
		if (this.shape != shape)
			reset();
		this.shape = shape;
	}

	/**
	 * The level of the host wall, or null.
	 */
	public Level getLevel() {
		if (shape instanceof Wall2)
			return ((Wall2) shape).getPlan().getLayer();
		if (shape instanceof Wall)
			return ((Wall) shape).getParent().getLayer();
		return null;
	}

	/**
	 * Distance of the start of the opening from the start of the host.
	 */
	public double getPosition() {
		return position;
	}

	public void setPosition(double position) {
		this.position = position;
		reset();
	}

	/**
	 * True when the distance along the host lies within the opening.
	 */
	public boolean covers(double distance) {
		return distance >= position && distance <= position + length;
	}

	/**
	 * Distance of the end of the opening from the start of the host.
	 */
	public double getEndOffset() {
		return position + length;
	}

	/**
	 * Length of the opening along the host.
	 */
	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
		reset();
	}

	/**
	 * Openings add to the count and length totals of their tag only, never to the area.
	 */
	@Override
	public double getArea() {
		return 0;
	}

	public double getTop() {
		return top;
	}

	/**
	 * True when the top changed.
	 */
	public boolean setTop(double top) {
		boolean changed = this.top != top;
		this.top = top;
		if (changed)
			reset();
		return changed;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
		reset();
	}

	/**
	 * Area of the opening over the given length, counting only the part between the floor and
	 * the given height of a room whose floor lies floorOffset lower than the host's.
	 */
	public double computeArea(double length, double height, double floorOffset) {
		double from = Math.max(0, bottom + floorOffset);
		double to = Math.min(height, top + floorOffset);
		return to > from ? length * (to - from) : 0;
	}

	// ----- geometry -----

	@Override
	public void reset() {
		super.reset();
		samples = null;
	}

	/**
	 * The outline of the opening through the host; cached until the opening or its host changes.
	 */
	public EdgeSamples computeSamples(Project project, Level level) {
		if (samples == null)
			samples = new EdgeSamples(this, level);
		return samples;
	}

	/**
	 * The samples with the opening's symbol (door leaf, window sash …) in
	 * {@link EdgeSamples#sprite}; the symbol is made on first use and kept with the samples.
	 */
	public EdgeSamples resolveSprite(Project project, Level level) {
		EdgeSamples s = computeSamples(project, level);
		if (s.sprite == null)
			s.sprite = createSprite(s);
		return s;
	}

	/**
	 * The symbol class drawing each kind of opening.
	 */
	private BaseSprite createSprite(EdgeSamples s) {
		switch (kind) {
			case DOOR:
				return new SwingDoor(this, s);
			case DOUBLE_DOOR:
				return new DoorPanel(this, s);
			case WINDOW:
				return new SashWindow(this, s);
			case SLIDING_DOOR:
				return new SegmentPath(this, s);
			case DOUBLE_SLIDING_DOOR:
				return new Bracket(this, s);
			case FOLDING_DOOR:
			case DOUBLE_FOLDING_DOOR:
				return new RoundedBody(this, s);
			case POCKET:
			case DOUBLE_POCKET:
				return new HorizontalBoxSprite(this, s);
			case GARAGE_DOOR:
			case DOUBLE_GARAGE_DOOR:
				return new CartDrawing(this, s);
			default:
				return new DashedLine(this, s);
		}
	}

	/**
	 * Drops the cached outline and symbol when the opening touches the area (a room moved over
	 * it), since the walls the far side lies on may have changed.
	 */
	public void updateBounds(BoundingBox area, Project project, Level level) {
		if (samples != null && createEditor(project, level).intersects(area))
			reset();
	}

	/**
	 * Rise of the top above the springing line for an opening of the given width: half the width
	 * for an arched top, at most the opening's height; 0 for a straight top.
	 */
	public double heightAt(double width) {
		if (!curved)
			return 0;
		return Math.max(0, Math.min(width / 2, top - bottom));
	}

	/**
	 * Width of an opening of the given length at the given height above its bottom: the length
	 * below the arch (or for a straight top), narrower inside an arch, 0 above the top.
	 */
	public double computeLength(double length, double height) {
		double full = top - bottom;
		if (height > full)
			return 0;
		double rise = heightAt(length);
		double spring = full - rise;
		if (rise <= 0 || height <= spring)
			return length;
		double d = (height - spring) / rise;
		return length * Math.sqrt(Math.max(0, 1 - d * d));
	}

	/**
	 * Adds the property rows of the opening's symbol (applied back by
	 * {@link #applyProperty(String, Object, Level)}).
	 */
	public void addProperties(ArrayList rows) {
		rows.add(new Widget(PropertyType.BOOL, "framed", Boolean.valueOf(framed), R.string.label_colour_frame, new Formula.Identity()));
	}

	/**
	 * Applies one property row by its title; titles are the file attribute names.
	 */
	public void applyProperty(String title, Object value, Level level) {
		if ("framed".equals(title))
			framed = toBoolean(value);
		else if ("panel".equals(title))
			hasPanel = toBoolean(value);
		else if ("flat".equals(title))
			flat = toBoolean(value);
		else if ("otop".equals(title))
			flags.openTop = toBoolean(value);
		else if ("obot".equals(title))
			flags.openBottom = toBoolean(value);
		else if ("segs".equals(title))
			segmentCount = Math.max(1, (int) toDouble(value));
		else if ("vt".equals(title))
			type = (int) toDouble(value);
		else if ("side".equals(title))
			side = (int) toDouble(value);
		else if ("fd".equals(title))
			frameDepth = toDouble(value);
		else if ("fw".equals(title))
			frameWidth = toDouble(value);
		else
			return;
		reset();
	}

	private static boolean toBoolean(Object value) {
		return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
	}

	private static double toDouble(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : MathUtil.parseDouble(String.valueOf(value));
	}

	@Override
	public BoundingBox createEditor(Project project, Level level) {
		BoundingBox box = new BoundingBox();
		EdgeSamples s = computeSamples(project, level);
		box.includeArray(new double[]{s.startPoints[0], s.startPoints[1]});
		box.includeArray(new double[]{s.startPoints[2], s.startPoints[3]});
		box.includeArray(new double[]{s.endPoints[0], s.endPoints[1]});
		box.includeArray(new double[]{s.endPoints[2], s.endPoints[3]});
		return box;
	}

	// ----- Selectable -----

	@Override
	public boolean canSelect(Selectable owner) {
		return owner == shape;
	}

	@Override
	public Dimension[] getPrimitives(Project project, Level level) {
		return null;
	}

	@Override
	public void apply(Level level, ActionType action) {
	}

	@Override
	public void collectPoints(Project project, Level level, ViewTransform transform, DoubleList out) {
		EdgeSamples s = computeSamples(project, level);
		out.add(s.startPoints[0]);
		out.add(s.startPoints[1]);
		out.add(s.endPoints[0]);
		out.add(s.endPoints[1]);
		out.add(s.endPoints[2]);
		out.add(s.endPoints[3]);
		out.add(s.startPoints[2]);
		out.add(s.startPoints[3]);
	}

	/**
	 * A marker on each side of the opening.
	 */
	@Override
	public List getDrawables(Project project, Level level, double scale) {
		EdgeSamples s = computeSamples(project, level);
		List drawables = new ArrayList(2);
		if (!s.isEmpty()) {
			drawables.add(new MarkerDrawer(s.getFirst()));
			drawables.add(new MarkerDrawer(s.getSecond()));
		}
		return drawables;
	}

	@Override
	public ArrowRenderer[] getArrowRenderers() {
		return null;
	}

	@Override
	public IconType getPointType(int index) {
		return IconType.FULL_PALETTE;
	}

	@Override
	public void setPoint(int index, int color) {
		colors[index] = color;
	}

	@Override
	public String getPointName(int index) {
		return null;
	}

	/**
	 * Colour slots: 0 frame, 1 leaf or panel, 2 inner sill strip, 3 floor threshold, 4 handle;
	 * -1 keeps the wall's colour.
	 */
	@Override
	public int getPointCount() {
		return colors.length;
	}

	@Override
	public int getPointIndex(int index) {
		return colors[index];
	}

	@Override
	public boolean isClosedAt(int index) {
		return true;
	}

	/**
	 * Slides the opening along its host so that it is centred at the point nearest to (x, y),
	 * keeping it on the host.
	 */
	@Override
	public void moveTo(Object state, double x, double y) {
		if (shape == null)
			return;
		double x1 = shape.getAngle(), y1 = shape.getDepth(), x2 = shape.getWidth(), y2 = shape.getMinX();
		double dx = x2 - x1, dy = y2 - y1;
		double hostLength = Math.sqrt(dx * dx + dy * dy);
		if (hostLength == 0)
			return;
		double along = ((x - x1) * dx + (y - y1) * dy) / hostLength;
		double start = along - length / 2;
		if (start > hostLength - length)
			start = hostLength - length;
		if (start < 0)
			start = 0;
		setPosition(start);
	}

	// ----- file -----

	@Override
	public void putAttributes(Map attributes) {
		attributes.put("name", "door");
		attributes.put("type", kind.name());
		attributes.put("offset", MathUtil.formatDouble(position));
		attributes.put("width", MathUtil.formatDouble(length));
		attributes.put("top", MathUtil.formatDouble(top));
		attributes.put("bottom", MathUtil.formatDouble(bottom));
		attributes.put("locked", locked ? "1" : "");
		attributes.put("rev", flags.reversed ? "1" : "");
		attributes.put("hidden", flags.enabled ? "" : "1");
		attributes.put("otop", flags.openTop ? "1" : "");
		attributes.put("obot", flags.openBottom ? "1" : "");
		attributes.put("my", flipped ? "1" : "");
		attributes.put("mx", mirrored ? "1" : "");
		attributes.put("tag", name);
		attributes.put("note", note);
		attributes.put("side", MathUtil.formatInt(side));
		attributes.put("flat", flat ? "1" : "");
		attributes.put("panel", hasPanel ? "1" : "");
		attributes.put("framed", framed ? "1" : "");
		attributes.put("segs", segmentCount == 1 ? "" : String.valueOf(segmentCount));
		attributes.put("vt", MathUtil.formatInt(type));
		attributes.put("fd", frameDepth == 5 ? "" : MathUtil.formatDecimal(frameDepth, false));
		attributes.put("fw", frameWidth == 5 ? "" : MathUtil.formatDecimal(frameWidth, false));
		for (int i = 0; i < colors.length; i++)
			if (colors[i] != DEFAULT_COLORS[i])
				attributes.put("c" + i, colors[i] == -1 ? "-" : MathUtil.formatColor(colors[i]));
	}

	@Override
	public void putChildren(Map children) {
	}

	/**
	 * The outline of an opening through its host: the side on the host's line (start points,
	 * from the start of the opening to its end) and the side across the host's thickness (end
	 * points), each as x1, y1, x2, y2.
	 */
	public static final class EdgeSamples {
		public final Connector owner;
		/**
		 * The host the opening lies in.
		 */
		public final Shape wall;
		public final double[] startPoints = new double[4];
		public final double[] endPoints = new double[4];
		/**
		 * The spot the opening's label and snapping use; the middle of the opening on the host's
		 * line until the symbol places it.
		 */
		public final Point anchor = new Point(0, 0);
		/**
		 * Further snap points the symbol adds.
		 */
		public final List<Point> anchors = new ArrayList<>();
		/**
		 * The opening's symbol (plan drawing and 3D leaf); set by
		 * {@link Connector#resolveSprite(Project, Level)}, null until then.
		 */
		public BaseSprite sprite;
		private final List<Shape> walls = new ArrayList<>();
		private final Graph first;
		private final Graph second;

		EdgeSamples(Connector owner, Level level) {
			this.owner = owner;
			this.wall = owner.shape;
			if (wall != null) {
				double x1 = wall.getAngle(), y1 = wall.getDepth(), x2 = wall.getWidth(), y2 = wall.getMinX();
				double dx = x2 - x1, dy = y2 - y1;
				double hostLength = Math.sqrt(dx * dx + dy * dy);
				double ux = hostLength == 0 ? 0 : dx / hostLength, uy = hostLength == 0 ? 0 : dy / hostLength;
				double thickness = wall.getThickness();
				double from = owner.position, to = owner.position + owner.length;
				startPoints[0] = x1 + ux * from;
				startPoints[1] = y1 + uy * from;
				startPoints[2] = x1 + ux * to;
				startPoints[3] = y1 + uy * to;
				for (int i = 0; i < 4; i += 2) {
					endPoints[i] = startPoints[i] + uy * thickness;
					endPoints[i + 1] = startPoints[i + 1] - ux * thickness;
				}
				// the walls of other rooms only: the host is not one of them (the 3D view cuts the
				// exterior face and the far room's wall from this list; callers handle the host)
				if (level != null)
					for (Room room : level.rooms)
						for (Wall2 other : room.edges)
							if (other != wall && lies(other, endPoints) && !walls.contains(other))
								walls.add(other);
			}
			anchor.setXY((startPoints[0] + startPoints[2]) / 2, (startPoints[1] + startPoints[3]) / 2);
			first = new Graph(owner, startPoints, true);
			second = new Graph(owner, endPoints, false);
		}

		/**
		 * True when both ends of the line lie on the wall's line, within half a unit.
		 */
		private static boolean lies(Wall2 other, double[] line) {
			double sx = other.start.posX, sy = other.start.posY, ex = other.end.posX, ey = other.end.posY;
			return MathUtil.squaredDistanceToSegment(line[0], line[1], sx, sy, ex, ey) < 0.25
					&& MathUtil.squaredDistanceToSegment(line[2], line[3], sx, sy, ex, ey) < 0.25
					|| MathUtil.squaredDistanceToSegment(sx, sy, line[0], line[1], line[2], line[3]) < 0.25
					&& MathUtil.squaredDistanceToSegment(ex, ey, line[0], line[1], line[2], line[3]) < 0.25;
		}

		/**
		 * True when the opening has no extent or no host.
		 */
		public boolean isEmpty() {
			return wall == null || owner.length <= 0;
		}

		/**
		 * True when the opening is switched off.
		 */
		public boolean isHidden() {
			return !owner.flags.enabled;
		}

		/**
		 * The walls of other rooms that the far side of the opening lies on (not the host).
		 */
		public List<Shape> getWalls() {
			return walls;
		}

		/**
		 * The side on the host's line.
		 */
		public Graph getFirst() {
			return first;
		}

		/**
		 * The side across the host's thickness.
		 */
		public Graph getSecond() {
			return second;
		}

		/**
		 * The outline as a closed polygon for clipping.
		 */
		public Contour getPath() {
			Contour path = new Contour(4);
			path.add(ClipperUtils.toPoint(startPoints[0], startPoints[1]));
			path.add(ClipperUtils.toPoint(endPoints[0], endPoints[1]));
			path.add(ClipperUtils.toPoint(endPoints[2], endPoints[3]));
			path.add(ClipperUtils.toPoint(startPoints[2], startPoints[3]));
			return path;
		}
	}

	/**
	 * One side of an opening, a line from the start of the opening to its end. A dimension line
	 * crossing it can drag the opening.
	 */
	public static final class Graph implements Overlappable, RayTracer.Barrier {
		private final Connector connector;
		private final double[] line;
		/**
		 * True for the side on the host's line.
		 */
		public final boolean forward;

		Graph(Connector connector, double[] line, boolean forward) {
			this.connector = connector;
			this.line = line;
			this.forward = forward;
		}

		public Connector getConnector() {
			return connector;
		}

		public Shape getShape() {
			return connector.shape;
		}

		public double getX1() {
			return line[0];
		}

		public double getY1() {
			return line[1];
		}

		public double getX2() {
			return line[2];
		}

		public double getY2() {
			return line[3];
		}

		/**
		 * The middle of the side.
		 */
		public double[] getCenter() {
			return new double[]{(line[0] + line[2]) / 2, (line[1] + line[3]) / 2};
		}

		/**
		 * Distance along the host of the end this handle drags: the start for the first side, the
		 * end for the second.
		 */
		public double getDistance() {
			return forward ? connector.position : connector.position + connector.length;
		}

		/**
		 * Moves the end this handle drags to the host position the factory gives for (x, y); the
		 * other end stays.
		 */
		public void dragPoint(Element.PointFactory factory, double x, double y) {
			double[] along = factory.primaryPoint(x, y);
			if (along == null)
				return;
			if (forward) {
				double end = connector.position + connector.length;
				connector.position = along[0];
				connector.length = end - along[0];
			} else {
				connector.length = along[0] - connector.position;
			}
			connector.reset();
		}

		/**
		 * One can see and snap through an opening from both sides.
		 */
		@Override
		public boolean isFrontOpen(int depth) {
			return true;
		}

		@Override
		public boolean isBackOpen(int depth) {
			return true;
		}

		@Override
		public boolean isSolid() {
			return false;
		}

		/**
		 * Barrier kind of opening sides (like wall sides they must match the wall they lie on).
		 */
		@Override
		public int getKind() {
			return 7;
		}

		@Override
		public void collectOverlaps(Collection selected, Collection expired, double dx, double dy) {
		}

		@Override
		public Element createElement(Collection selection, boolean multiple, Dimension dimension, Track track, ElementFactory factory) {
			return factory.createDoorway(this, dimension, track);
		}
	}

	/**
	 * A corner of the opening as a snap vertex: 0 and 1 the start and end on the host's line, 2
	 * and 3 the start and end on the far face.
	 */
	public final class Handle implements RayTracer.Vertex {
		private final int index;

		Handle(int index) {
			this.index = index;
		}

		private double[] line() {
			EdgeSamples s = computeSamples(null, getLevel());
			return index < 2 ? s.startPoints : s.endPoints;
		}

		public Connector getConnector() {
			return Connector.this;
		}

		@Override
		public double getX() {
			return line()[(index & 1) * 2];
		}

		@Override
		public double getY() {
			return line()[(index & 1) * 2 + 1];
		}

		@Override
		public int getIndex() {
			return 1;
		}

		/**
		 * The side of the opening the corner lies on.
		 */
		@Override
		public RayTracer.Barrier[] getBarriers() {
			EdgeSamples s = computeSamples(null, getLevel());
			return new RayTracer.Barrier[]{index < 2 ? s.getFirst() : s.getSecond()};
		}
	}
}
