/*
 * Models one floor of a project: its rooms, loose furniture, labels, dimensions and markings, plus
 * lazily computed area, perimeter and cost totals. Totals live in cache fields where -1 means "not
 * computed"; reset, clearCachedAreas and clearCachedCosts set them back, and clearOutline drops
 * the footprint. The nested Outline turns room, pillar, furniture and connector shapes into a
 * clipped polygon footprint, and can write it to and read it from the "ol" attribute. The three
 * public constructors (new, loaded, cloned) all go through the private one, which creates the
 * layers; putAttributes and putChildren write the state back out.
 */
package app.collision;

import com.ml.planik.android.activity.collision.JU.COgVx;

import annotation.AppSettings;
import annotation.ArrowRenderer;
import annotation.BoundingBox;
import annotation.IconType;

import app.action.Action;
import app.geometry.Clipper;
import app.geometry.ClipperBase;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.diagram.BaseStrokeListener;
import app.diagram.RayTracer;
import app.dimension.Dimension;
import app.dimension.Sentinel;
import app.dimension.ValueFormatter;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.export.dxf.OutlinePath;
import app.furniture.Furniture;
import app.furniture.PolygonRegion;
import app.label.PlanLayer;
import app.label.PlanUtils;
import app.label.StyledLabel;
import app.math.ConnectorList;
import app.math.ClipperUtils;
import app.math.CollectionSource;
import app.math.MathUtil;
import app.math.ObservableList;
import app.math.SymbolList;
import app.math.Updatable;
import app.tools.EditorTool;
import app.tools.PreferenceStore;
import app.tools.ResizeWallAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.constants5.cAHZG;

final public class Level extends XmlNode implements Describable, Layer, Polyline {
	// Ctor input:
	final public Project building;

	private int index;
	private String title;
	private double height;
	/**
	 * Starting value for new levels only; the loading constructor always overwrites it with the
	 * parsed attribute.
	 */
	private double ceilingThickness = 10;
	private double yOffset = 0;
	// transient:
	{
		// Runs after super(id) in the private constructor and before any constructor body, so
		// every level starts current, with absoluteHeight unknown (NaN) and both colors at the
		// default; the loading and cloning constructors may then overwrite these.
		state = State.CURRENT;
		absoluteHeight = Double.NaN;
		this.topColor = 16745756;
		this.bottomColor = 16745756;
	}
	public final List<Room> rooms = new ArrayList<>();
	public final SymbolList attachments;
	public final ConnectorList edges;
	public final FurnitureLayer furniture;
	public final LabelLayer labels;

	// non-persistent:
	double absoluteHeight;
	public final List<Dimension> dimensions = new ArrayList<>();
	/**
	 * Reused by every collectBounds call, which returns this same instance, so a caller must copy
	 * it before calling again.
	 */
	private final BoundingBox scratchArea = new BoundingBox();
	private Outline outline;
	public final WallDimensionLines ceilingLayer = new WallDimensionLines(this);
	private int topColor;
	private int bottomColor;
	public final Measurements wallLayer = new Measurements(this);

	// cache
	private double cachedSumQ = -1, cachedSumG = -1, cachedSumI = -1, cachedGross = -1, cachedPerimeter = -1,
					clippedArea = -1, cachedSubjectArea = -1, cachedTotal = -1;

	/**
	 * removeRoom takes the walls and pillars of a removed room out of this set.
	 */
	public final Set dependents = new HashSet<>();
	private State state;
	public final CounterSet settings;
	public List markings;

	/**
	 * Offers every wall and pillar of the rooms to the visitor, stopping at the first one it accepts.
	 */
	private final Updatable.UpdateListener updateListener = new Updatable.UpdateListener() {
		@Override
		public void onNotified(Updatable nu) {
			for (Room room : rooms) {
				for (Wall2 wall : room.edges)
					if (nu.accepts(wall))
						return;
				for (Wall wall : room.pillars)
					if (nu.accepts(wall))
						return;
			}
		}
	};
	/**
	 * Each cursor() call starts its own position at zero, so separate walks over the rooms' edge
	 * collections do not disturb each other; rooms are visited in list order.
	 */
	private final CollectionSource wallCollections = new CollectionSource() {
		@Override
		public Cursor cursor() {
			return new CollectionSource.Cursor() {
				int position;

				@Override
				public Collection next() {
					return rooms.get(position++).edges;
				}

				@Override
				public boolean hasNext() {
					// Same as position < rooms.size(); an empty room list gives no elements.
					return position <= rooms.size() - 1;
				}
			};
		}
	};

	/**
	 * Creating new, empty level
	 */
	public Level(int index, String title, Project building, double height) {
		// Takes its id from the default Bounds and starts with empty settings; index, title and
		// height come from the arguments.
		this(building, Bounds.DEFAULT.nextId(), new CounterSet());
		this.index = index;
		this.title = title;
		this.height = height;
	}

	/**
	 * Loading existing level
	 */
	public Level(Map atr, Project building, Bounds bounds) {
		this(building, parseId(atr, bounds), new CounterSet(atr));
		title = (String) atr.get(COgVx.tcLVf);
		index = MathUtil.parseInt((String) atr.get("index"));
		// Any value other than "1" leaves the state null rather than PREV.
		state = "1".equals(atr.get("selected")) ? State.CURRENT : null;
		double h = MathUtil.parseDouble((String) atr.get("height"));
		// A parsed height of zero falls back to the project's default level height.
		height = h == 0 ? building.defaultLevelHeight : h;
		ceilingThickness = MathUtil.parseDouble((String) atr.get("ceilingThickness"));
		yOffset = MathUtil.parseDouble((String) atr.get("yoffset"));

		// A stored footprint is restored together with its saved gross and perimeter, so the
		// totals need no clipping work; without "ol" the outline stays null and computeRanges
		// builds it when first needed.
		String pathRepresentation = (String) atr.get("ol");
		if (pathRepresentation != null) {
			outline = new Outline(pathRepresentation,
							MathUtil.parseDouble((String) atr.get("gross")),
							MathUtil.parseDouble((String) atr.get("perim")), this);
		}
		topColor = MathUtil.parseColor((String) atr.get("tfc"), 16745756);
		bottomColor = MathUtil.parseColor((String) atr.get("bfc"), 16745756);
	}

	/**
	 * Cloning existing level
	 */
	public Level(Level orig, Project building, String name, Bounds bounds) {
		this(building, bounds.nextId(), new CounterSet(orig.settings));
		// Sorts after every other level under INDEX_ORDER until setIndex assigns a real position.
		index = Integer.MAX_VALUE;
		title = name;
		height = orig.height;
		ceilingThickness = orig.ceilingThickness;
		yOffset = orig.yOffset;
		topColor = orig.topColor;
		bottomColor = orig.bottomColor;
		// Going through addRoom runs wallFilter and reset once for each copied room.
		for (Room room : orig.rooms)
			addRoom(new Room(room, false, 0, 0, this, bounds,
							Selectable.ActionType.CLONE_LEVEL));

		for (Furniture orig1 : orig.furniture.items)
			orig1.duplicate(this, furniture, orig1.getX(), orig1.getY(), bounds);
		for (StyledLabel lab : orig.labels.labels)
			labels.labels.add(new StyledLabel(labels, lab, building, bounds));
		for (Dimension dim : orig.dimensions)
			dimensions.add(new Dimension(dim, this, ValueFormatter.instance, bounds, dim.isAutoGenerated()));

		// Runs only after all rooms, labels and dimensions have been copied, so each copied
		// furniture item is applied against a complete level.
		for (Furniture fx : furniture.items)
			fx.apply(this, Selectable.ActionType.CLONE_LEVEL);
	}

	private Level(Project building, int id, CounterSet environment) {
		super(id);
		this.building = building;
		this.attachments = new SymbolList();
		// Keeps connectors ordered by ascending position along their wall.
		this.edges = new ConnectorList(new Comparator() {
			@Override
            public int compare(Object o1, Object o2) {
				return compareConnectors((Connector) o1, (Connector) o2);
			}
			public int compareConnectors(Connector n1, Connector n2) {
				double x1 = n1.getPosition();
	            double x2 = n2.getPosition();
				return Double.compare(x1, x2);
			}
		});
		furniture = new FurnitureLayer(this);
		labels = new LabelLayer();
		this.settings = environment;
	}

	/**
	 * Orders levels by ascending index; Integer.compare avoids the overflow a subtraction would
	 * give with the Integer.MAX_VALUE index of a fresh clone.
	 */
	static final Comparator INDEX_ORDER = new Comparator<Level>() {
								public int compare(Level o1, Level o2) {
									return compareByIndex(o1, o2);
								}
							};

	private static int compareByIndex(Level o1, Level o2) {
		return Integer.compare(o1.index, o2.index);
	}

	/** Sums the areas of wall and pillar connectors whose reversed flag equals the argument, skipping balconies. */
	private double computeArea(boolean delayFloor) {
		double total = 0;
		//rooms:
		for (Room room : rooms) {
			if (room.isBalcony())
				continue;
			//own walls:
			for (Wall2 wall : room.edges) {
				double L = -1;
				for (Connector w : wall.getChildren().items()) {
					if (delayFloor ^ w.getFlags().reversed)
						continue;
					double eps = w.getPosition();
					if (eps < 0)
						eps = 0;
					double ees = w.getEndOffset();
					if (L < 0)
						L = wall.getLength();
					if (ees > L)
						ees = L;
					if (eps >= ees)
						continue;
					total += w.computeArea(ees - eps, room.getHeight(), 0);
				}
			}
			// pillars:
			for (Wall wall : room.pillars) {
				double L = -1;
				for (Connector w : wall.getChildren().items()) {
					if (delayFloor ^ w.getFlags().reversed)
						continue;
					double eps = w.getPosition();
					if (eps < 0)
						eps = 0;
					double ees = w.getEndOffset();
					if (L < 0)
						L = wall.getLength();
					if (ees > L)
						ees = L;
					if (eps >= ees)
						continue;
					total += w.computeArea(ees - eps, wall.getParent().getHeight(), 0);
				}
			}
		}
		return total;
	}

	/**
	 * Resets every PolygonRegion attached to the project's current level, which need not be this
	 * level.
	 */
	private void getScale() {
		for (Furniture px : building.getCurrentLevel().attachments.getItems()) {
			if (px instanceof PolygonRegion)
				((PolygonRegion) px).reset();
		}
	}

	/**
	 * @return bounds of all rooms, or null if there are none
	 */
	public BoundingBox getBoundingArea() {
		// Balconies add their editor box and other rooms their outline area, so the two kinds can
		// give different extents.
		if (rooms.isEmpty())
			return null;
		BoundingBox box = new BoundingBox();
		for (Room room : rooms) {
			if (room.isBalcony())
				box.includeBox(room.createEditor(building, this));
			else
				box.includeBox(room.getOutlineArea());
		}
		return box;
	}

	/** Area computation cache refresh trigger */
	@Override
	public void reset() {
		// Drops the footprint, the ceiling dimension lines and the subject, clipped, total and
		// Q/G/I caches, then resets the project too; gross and perimeter are refreshed from the
		// new outline when next read.
		super.reset();
		clearOutline();
		ceilingLayer.clearDimensionLines();
		cachedTotal = -1;
		cachedSubjectArea = -1;
		clippedArea = -1;
		cachedSumI = -1;
		cachedSumG = -1;
		cachedSumQ = -1;
		building.reset();
	}

	/**
	 * Starts from the outline's bounds, then adds as asked: ceiling dimension lines for a
	 * footprint, dimensions when titles are shown, layer drawings for a superset, every enabled
	 * and visible wall connector, and furniture bounds, where hidden items count only when
	 * includeHorizon is set.
	 */
	public BoundingBox collectBounds(boolean createFootprint,
			boolean includeHorizon, boolean superset, Project.LayoutMode mode) {
		scratchArea.reset();
		scratchArea.includeBox(computeRanges().getCachedBounds());
		if (createFootprint) {
			ceilingLayer.computeDimensionLines();
			ceilingLayer.addBoundsTo(scratchArea);
		}
		if (AppSettings.showTitle)
			for (Dimension dim : dimensions)
				dim.extendBounds(scratchArea);
		if (superset) {
			PlanUtils.drawLayers(scratchArea, labels, mode, this);
		}
		for (Room room : rooms) {
			if (superset)
				PlanUtils.drawLayers(scratchArea, room, mode, this);
			// include walls:
			for (Wall2 wall : room.edges) {
				for (Connector connector : wall.getChildren().items()) {
					if (!connector.getFlags().enabled) {
						continue;
					}
					Connector.EdgeSamples cuts = connector.computeSamples(building, this);
					if (cuts.isHidden() || !cuts.wall.isVisible())
						continue;
					scratchArea.includeBox(connector.createEditor(building, this));
				}
			}
		}
		for (Furniture px : attachments.getItems()) {
			if (superset)
				PlanUtils.drawLayers(scratchArea, px, mode, this);
			if (includeHorizon || !px.isHidden())
				scratchArea.includeBox(px.bounds);
		}
		return scratchArea;
	}

	public double getCeilingThickness() {
		return ceilingThickness;
	}

	public double getSubjectArea() {
		if (cachedSubjectArea < 0)
			cachedSubjectArea = computeArea(false);
		return cachedSubjectArea;
	}

	public Iterable<Wall2> encodeCoordinates() {
		return wallCollections;
	}

	public Updatable.UpdateListener getRoomFilter() {
		return updateListener;
	}

	/**
	 * With an outline, the outline's own cache supplies the value; without one, the last stored
	 * value is returned, -1 if none has been set.
	 */
	public double getGrossArea() {
		if (outline != null)
			cachedGross = outline.getGross(this);
		return cachedGross;
	}

	public double getPerimeter() {
		if (outline != null)
			cachedPerimeter = outline.getPerimeter(this);
		return cachedPerimeter;
	}

	@Override
	public void setPoint(int x, int color) {
		// Index 0 is the top color; any other index sets the bottom color.
		if (x == 0)
			topColor = color;
		else
			bottomColor = color;
	}

	public double getTotalCost() {
		// Reports -1 when no outline exists yet, rather than building one here.
		if (outline == null)
			return -1;
		if (cachedTotal < 0)
			cachedTotal = sumQ() + sumG() + getGrossArea() + getPerimeter() + sumI();
		return cachedTotal;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Just a name.
	 */
	@Override
	public String getDescription() {
		return title;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Builds the footprint on first use. If construction throws, an empty Outline with no shape is
	 * cached, giving an empty bounding box and no "ol" attribute; it is not rebuilt until
	 * clearOutline.
	 */
	public Outline computeRanges() {
		if (outline != null)
			return outline;
		try {
			return outline = new Outline(this);
		} catch (Exception e) {
			e.printStackTrace();
			return outline = new Outline(null);
		}
	}

	/**
	 * Rooms flagged to ignore area are left out here and in sumG, while sumI leaves out balconies
	 * instead.
	 */
	public double sumQ() {
		if (cachedSumQ < 0) {
			cachedSumQ = 0;
			for (Room room : rooms)
				if (!room.isIgnoreArea())
					cachedSumQ += room.getFill().getArea();
		}
		return cachedSumQ;
	}

	public int getRoomCount() {
		return rooms.size();
	}

	public double sumG() {
		if (cachedSumG < 0) {
			cachedSumG = 0;
			for (Room room : rooms)
				if (!room.isIgnoreArea())
					cachedSumG += room.getFill().getRotation();
		}
		return cachedSumG;
	}

	public double sumI() {
		if (cachedSumI < 0) {
			cachedSumI = 0;
			for (Room room : rooms)
				if (!room.isBalcony())
					cachedSumI += room.getFill().getHeight2();
		}
		return cachedSumI;
	}

	public double getClippedArea() {
		if (clippedArea < 0)
			clippedArea = computeArea(true);
		return clippedArea;
	}

	@Override
	public List getPaths(boolean create) {
		if (create && markings == null)
			markings = new ArrayList<>();
		return markings;
	}

	/**
	 * Adds the height plus ceiling thickness of each level listed before this one to the y offset.
	 * With offset 0 and earlier levels of 250+10 and 300+20, the result is 580. The value stays
	 * cached until absoluteHeight is set back to NaN, which in this class only setYOffset does.
	 */
	public double getAbsoluteHeight() {
		if (Double.isNaN(absoluteHeight)) {
			absoluteHeight = yOffset;
			for (Level tl : building.getLevels()) {
				if (tl == this)
					break;
				absoluteHeight = absoluteHeight + tl.getHeight() + tl.getCeilingThickness();
			}
		}
		return absoluteHeight;
	}

	public void refreshObjects() {
		for (Room room : rooms)
			for (StyledLabel label : room.getItems())
				label.resetLayout();
		for (Furniture furn : attachments.getItems()) {
			furn.invalidate();
		}
		for (StyledLabel lab : labels.labels)
			lab.resetLayout();
		for (Dimension dim : dimensions)
			dim.refreshTracks();
		ceilingLayer.clearDimensionLines();
	}

	@Override
	public IconType getPointType(int x) {
		return IconType.FULL_PALETTE;
	}

	@Override
	public String getPointName(int x) {
		// Index 0 names the top color and any other index the bottom color, matching setPoint and
		// getPointIndex.
		return Resources2.strings.getString(x == 0 ? 2131887160 : 2131887159);
	}

	@Override
	public int getPointCount() {
		return 2;
	}

	@Override
	public int getPointIndex(int x) {
		return x == 0 ? topColor : bottomColor;
	}

	@Override
	public boolean isClosedAt(int x) {
		return true;
	}

	@Override
	public void putAttributes(Map atr) {
		// Gross and perimeter are written from the level's cached fields and may be -1 if they
		// were never computed.
		atr.put("name", "level");
		atr.put("title", title);
		atr.put("index", MathUtil.formatInt(index));
		atr.put("selected", state == State.CURRENT ? "1" : "");
		atr.put("height", MathUtil.formatDouble(height));
		atr.put("ceilingThickness", MathUtil.formatDouble(ceilingThickness));
		atr.put("yoffset", MathUtil.formatDouble(yOffset));

		String bnds = computeRanges().serialize();
		// Omitted when the outline has no shape, so a reload builds the footprint again.
		if (bnds != null)
			atr.put("ol", bnds);
		atr.put("gross", MathUtil.formatDouble(cachedGross));
		atr.put("perim", MathUtil.formatDouble(cachedPerimeter));

		// Colors equal to the default are not written; the loader falls back to the same default.
		if (topColor != 16745756)
			atr.put("tfc", MathUtil.formatColor(topColor));
		if (bottomColor != 16745756)
			atr.put("bfc", MathUtil.formatColor(bottomColor));
		atr.put("ncg", settings.serialize());
	}

	@Override
	public void putChildren(Map atr) {
		atr.put("rooms", rooms);
		atr.put("furniture", furniture.items);
		atr.put("labels", labels.labels);
		atr.put("dims", dimensions);
		if (markings != null)
			atr.put("markings", markings);
	}

	/**
	 * Clears total, perimeter, gross and sumQ plus the outline's own totals; clearCachedCosts
	 * clears the other group. sumG is cleared by neither, only by reset.
	 */
	public void clearCachedAreas() {
		cachedTotal = -1;
		cachedPerimeter = -1;
		cachedGross = -1;
		cachedSumQ = -1;
		if (outline != null)
			outline.gross = outline.perimeter = -1;
	}

	public void clearCachedCosts() {
		cachedTotal = -1;
		cachedSubjectArea = -1;
		clippedArea = -1;
		cachedSumI = -1;
	}

	public boolean isCurrent() {
		return state == State.CURRENT;
	}

	public boolean isPrevious() {
		return state == State.PREV;
	}

	@Override
	public boolean isScaled() {
		return true;
	}

	public void removeRoom(Room room) {
		// Records whether any furniture item is move-locked while telling each item it is being
		// removed.
		boolean fixedFurn = false;
		for (Furniture child : room.furniture) {
			fixedFurn = fixedFurn || child.isMoveLocked();
			child.onRemove(this, Selectable.ActionType.DELETE_FURNITURE);
		}
		// detach all of the room's furniture
		Set<Furniture> temp = new HashSet<>(room.furniture);
		room.furniture.removeAll(temp);
		// remove the room
		for (Wall2 w : room.edges) {
			// Clears the connectors of every wall and pillar of the room and drops those walls
			// from dependents before the room leaves the list.
			w.getChildren().clear();
			dependents.remove(w);
		}
		for (Wall w : room.pillars) {
			w.getChildren().clear();
			dependents.remove(w);
		}
		for (Furniture fx : temp)
			fx.apply(this, Selectable.ActionType.DELETE_FURNITURE);
		// After removal, wall filtering runs over the remaining rooms, the wall layer and caches
		// are invalidated, and the dimensions are told that the room's area is now empty.
		rooms.remove(room);
		acceptVisitor(wallFilter);
		wallLayer.invalidate();
		reset();
		notifyAfterChange(room, Sentinel.EMPTY);
	}

	public void setYOffset(double value) {
		yOffset = value;
		// Forces getAbsoluteHeight to recompute with the new offset.
		absoluteHeight = Double.NaN;
	}

	public void setCeilingThickness(double value) {
		// The project is notified only when the value really changes.
		boolean changed = ceilingThickness != value;
		ceilingThickness = value;
		if (changed) {
			building.notifyChanged();
		}
	}

	boolean setSelected(boolean value) {
		// Deselecting sets the state to null, not PREV; the return value is the selection just
		// set.
		return (state = value ? State.CURRENT : null) == State.CURRENT;
	}

	/**
	 * @param merge
	 *            ignore
	 */
	@Override
	public void applyPaths(List list, boolean merge) {
		this.markings = list;
	}

	public void setHeight(double height) {
		boolean changed = this.height != height;
		this.height = height;
		// Room caches are reset and the project notified only when the height changes.
		if (changed) {
			for (Room room : rooms)
				room.resetCache();
			building.notifyChanged();
		}
	}

	@Override
	public double getX3() {
		return 0;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	void markPrevious() {
		this.state = Level.State.PREV;
	}

	@Override
	public double getY3() {
		return 0;
	}

	public void addRoom(Room room) {
		// A null room is ignored; otherwise wall filtering and a full reset follow each addition.
		if (room == null)
			return;
		rooms.add(room);
		acceptVisitor(wallFilter);
		reset();
	}

	/**
	 * Offers every connector of the rooms' walls and pillars to the visitor, stopping at the first one it accepts.
	 */
	public final Updatable.UpdateListener wallFilter = new Updatable.UpdateListener() {
		@Override
		public void onNotified(Updatable nu) {
			for (Room room : rooms) {
				for (Wall2 w : room.edges) {
					for (Connector xw : w.getChildren().items()) {
						if (nu.accepts(xw))
							return;
					}
				}
				for (Wall w : room.pillars) {
					for (Connector lwp : w.getChildren().items()) {
						if (nu.accepts(lwp))
							return;
					}
				}
			}
		}
	};

	@Override
	public void setDescription(String value) {
		this.title = value;
		building.notifyTitleChanged(this);
	}

	public void notifyAfterChange(EditorFactory fact, Collection diffs) {
		// Both overloads build the changed area's box from the factory, then update this level's
		// dimensions and, if present, the project's active dimensions; this one passes the list of
		// differences.
		BoundingBox layerBox = fact.createEditor(building, this);
		for (Dimension dim : dimensions)
			dim.updateOnChange(layerBox, diffs);
		if (building.getActiveDimensions() != null)
			for (Dimension dim : building.getActiveDimensions())
				dim.updateOnChange(layerBox, diffs);
	}

	public void notifyAfterChange(EditorFactory fact, Sentinel emp) {
		BoundingBox layerBox = fact.createEditor(building, this);
		for (Dimension dim : dimensions)
			dim.updateOnHit(layerBox, emp);
		if (building.getActiveDimensions() != null)
			for (Dimension d : building.getActiveDimensions())
				d.updateOnHit(layerBox, emp);
	}

	public void getPath() {
		ceilingLayer.clearDimensionLines();
	}

	public void clearOutline() {
		// PolygonRegion attachments are reset only when an outline existed to drop.
		if (outline != null)
			getScale();
		outline = null;
	}

	/**
	 * Vertical offset of the level.
	 */
	public double getYOffset() {
		return yOffset;
	}

	public enum State {CURRENT, PREV}

	/**
	 * Shows the level as a single editable value, its height, and forwards color queries to the
	 * level; openSession stores an edited height on the level and as the "defLevelHeight"
	 * preference.
	 */
	public static class LevelAdapter extends NullRenderer implements Layer2 {
		public final Level level;

		public LevelAdapter(Level l) {
			level = l;
		}

		@Override
		public int getPointIndex(int x) {
			return level.getPointIndex(x);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public String getPointName(int x) {
			return level.getPointName(x);
		}

		@Override
		public double getValue(int x) {
			return level.getHeight();
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public Action getState() {
			return null;
		}

		@Override
		public Project.LayoutMode getItem(int i) {
			return null;
		}

		@Override
		public boolean isClosedAt(int x) {
			return level.isClosedAt(x);
		}

		@Override
		public int getPointCount() {
			return level.getPointCount();
		}

		@Override
		public void setPoint(int x, int color) {
			level.setPoint(x, color);
		}

		@Override
		public EditorTool newPainter(Layer2 actions, int mode) {
			return new ResizeWallAction(actions, mode);
		}

		@Override
		public boolean isSelected(int i) {
			return false;
		}

		@Override
		public LockState getStatus(int i) {
			return LockState.OK;
		}

		@Override
		public int getSlotCount() {
			return 0;
		}

		@Override
		public Handle openSession(Project building, PreferenceStore appNode, int x) {
			return new BaseStrokeListener(x) {
				@Override
				public void onValue(double value, Level termination) {
					termination.setHeight(value);
					appNode.putFloat("defLevelHeight", (float) value);
				}

				@Override
				public ArrowRenderer getStyle() {
					return null;
				}
			};
		}

		@Override
		public IconType getPointType(int fillMask) {
			return IconType.FULL_PALETTE;
		}
	}

	public static final class LabelLayer implements PlanLayer {
		private final List<StyledLabel> labels = new ArrayList<>();
		@Override
		public List<StyledLabel> getItems() {
			return labels;
		}

		@Override
		public Action getStyle() {
			return null;
		}

		@Override
		public void setLevel(int value) {
			// no-op
		}

		@Override
		public Extents getFill() {
			return EMPTY;
		}

		@Override
		public void clearSelection() {
			// Clearing the selection unlocks every label.
			for (StyledLabel lab : labels)
				lab.setLabelLocked(false);
		}

		@Override
		public void getOrigin(double[] geometry) {
			// Writes the origin into the first two slots, so the array needs at least two entries.
			geometry[1] = 0;
			geometry[0] = 0;
		}
	}

	/**
	 * Hosts furniture placed on the level rather than in a room; items is an observable list over
	 * the level's attachments. attachTo adds to items, while addTo removes from it.
	 */
	public static final class FurnitureLayer implements PositionedItem {
		private final Level level;
		public final ObservableList items;

		public FurnitureLayer(Level level) {
			items = new ObservableList(level.attachments);
			this.level = level;
		}

		@Override
		public void attachTo(Furniture furniture) {
			items.add(furniture);
		}

		@Override
		public double getRotation() {
			return 0;
		}

		@Override
		public void detach() {

		}

		@Override
		public Level getLayer() {
			return level;
		}

		@Override
		public double getHeight() {
			return level.getHeight();
		}

		@Override
		public PlanLayer.Extents getFill() {
			return PlanLayer.EMPTY;
		}

		@Override
		public void select() {
			items.notifyUpdate();
		}

		@Override
		public ObservableList getChildren() {
			return items;
		}

		/**
		 * Every item of the level, those in its rooms too (items holds only the ones outside rooms).
		 */
		public List<Furniture> getAll() {
			return level.attachments.getItems();
		}

		@Override
		public double getX3() {
			return 0;
		}

		@Override
		public void addTo(Furniture furniture) {
			items.remove(furniture);
		}

		@Override
		public double getY3() {
			return 0;
		}
	}

	/**
	 * Cached footprint of a level. Bounds, totals, segments, room areas, edge segments and clip
	 * path are each built on first request and kept until this Outline is replaced.
	 */
	public static final class Outline {
		private List segments;
		private List joints;
		private BoundingBox cachedBounds;
		private double[][][] edgeSegments;
		private PathList shape;
		private OutlinePath cachedClip;
		private PathList roomAreas;
		private double gross = -1, perimeter = -1;
		private final Level level;

		/**
		 * Room outlines are subjects and each room's buildOutline(false) and every connector's
		 * sample path are clips, so the difference leaves the rooms minus walls and openings.
		 * Pillar outlines and renderer furniture paints are then unioned in when they can be
		 * collected. Paths gathered in loops are appended at the end. A null level leaves every
		 * field null.
		 */
		private Outline(Level level) {
			this.level = level;
			if (level == null)
				return;
			List<Contour> loops = new ArrayList<>();
			Clipper clipper = new ClipperImpl();
			PathList objects = new PathList();
			for (Room room : level.rooms) {
				ClipperUtils.collectPaths(clipper, room.getOutline(), Clipper.ClipRole.SUBJECT, loops);
				ClipperUtils.collectSimplePath(clipper, room.buildOutline(false), Clipper.ClipRole.CLIP, loops);
				for (Wall pillar : room.pillars)
					objects.addAll(pillar.getOutline());
			}
			for (Furniture fx : level.attachments.getItems()) {
				if (fx instanceof Renderer)
					objects.add(((Renderer) fx).getPaint());
			}
			for (Connector cx : level.edges.items()) {
				clipper.addPath(cx.computeSamples(level.building, level).getPath(), Clipper.ClipRole.CLIP, true);
			}
			PathList result = ClipperUtils.executeDifference(clipper);
			if (objects.isEmpty())
				shape = result;
			else {
				clipper.clear();
				if (ClipperUtils.collectPaths(clipper, objects, Clipper.ClipRole.CLIP, loops)) {
					ClipperUtils.collectPaths(clipper, result, Clipper.ClipRole.SUBJECT, loops);
					shape = ClipperUtils.unionPaths(clipper);
				}
				else {
					shape = result;
				}
			}
			shape.addAll(loops);
		}
		/**
		 * Deserializer
		 */
		public Outline(String pathRepresentation, double gross, double perimeter, Level level) {
			// Parses comma or semicolon separated numbers in pairs; each pair adds a point, and a
			// semicolon closes the contour. "0,0,10,0,10,5;" gives one contour
			// (0,0),(10,0),(10,5). An empty token reads as 0, and a number with no trailing
			// separator is dropped.
			this.level = level;
			shape = new PathList();
			StringBuilder builder = new StringBuilder();
			double[] triple = new double[2];
			int counter = 0;
			Contour contour = null;
			for (int i = 0, end = pathRepresentation.length(); i < end; i++) {
				char ch = pathRepresentation.charAt(i);
				if (ch == ',' || ch == ';') {
					counter++;
					triple[counter - 1] = builder.length() == 0 ? 0 : Double.valueOf(builder.toString());
					builder.setLength(0);
					if (counter >= 2) {
						counter = 0;
						if (contour == null)
						{
							contour = new Contour();
							shape.add(contour);
						}
						contour.add(ClipperUtils.toPoint(triple[0], triple[1]));
					}
					if (ch == ';')
						contour = null;
				} else {
					builder.append(ch);
				}
			}
			this.gross = gross;
			// A zero perimeter with positive gross is stored as -1, so computeTotals recomputes
			// both values on first use.
			this.perimeter = MathUtil.isZero(perimeter) && gross > 0 ? -1 : perimeter;
		}

		/**
		 * Includes every vertex of the shape; with no shape the box stays empty.
		 */
		private BoundingBox getCachedBounds() {
			if (cachedBounds != null)
				return cachedBounds;
			cachedBounds = new BoundingBox();
			if (shape != null) {
				double[] pair = new double[2];
				for (Contour list : shape)
					for (PathPoint.Point p : list) {
						ClipperUtils.toDoubles(p, pair);
						cachedBounds.includeArray(pair);
					}
			}
			return cachedBounds;
		}

		public void resetGross() {
			gross = -1;
		}

		public double getGross(Level building) {
			computeTotals(building);
			return gross;
		}
		public double getPerimeter(Level building) {
			computeTotals(building);
			return perimeter;
		}

		public List getSegments() {
			buildSegments();
			return segments;
		}

		public List getJoints() {
			buildSegments();
			return joints;
		}

		/**
		 * The clip path is made once; shape paths are emitted into it only when it does not
		 * already match the given surface and a shape exists.
		 */
		public OutlinePath getClip(GraphicsSurface g2d) {
			if (cachedClip == null)
				cachedClip = new OutlinePath(g2d, 0, false, GraphicsSurface.LayerKind.WALLS);
			if (cachedClip.matchesSource(g2d))
				return cachedClip;
			if (shape == null)
				return cachedClip;
			ClipperUtils.emitPaths(cachedClip, shape);
			return cachedClip;
		}

		public PathList getRoomAreas() {
			// Union of every room outline, built once; an Outline with no level returns null.
			if (level != null && roomAreas == null) {
				ClipperImpl clipper = new ClipperImpl(0);
				List<Contour> dest = new ArrayList<>();
				for (Room room : level.rooms)
					ClipperUtils.collectPaths(clipper, room.getOutline(), Clipper.ClipRole.SUBJECT, dest);
				roomAreas = ClipperUtils.unionPaths(clipper);
			}
			return roomAreas;
		}

		/**
		 * Each enabled connector adds a sliver triangle along the midline between its two sample
		 * sides, with a third point 0.001 to the side of the end. For dx=100, dy=0 the scale is
		 * 0.00001 and the third point is (endX, endY+0.001). Unioning these slivers into the shape
		 * adds vertices at the connector ends. Each contour then yields one segment per vertex,
		 * from the previous vertex, closing the loop from last to first.
		 */
		public double[][][] getEdgeSegments() {
			PathList paint = null;
			if (edgeSegments == null) {
				paint = this.shape;
				PathList cuts = new PathList();
				for (Connector cx : level.edges.items()) {
					if (!cx.isEnabled())
						continue;
					Contour exp = new Contour();
					Connector.EdgeSamples es = cx.computeSamples(level.building, level);
					double startX = (es.startPoints[0] + es.endPoints[0]) / 2;
					double startY = (es.startPoints[1] + es.endPoints[1]) / 2;
					double endX = (es.startPoints[2] + es.endPoints[2]) / 2;
					double endY = (es.startPoints[3] + es.endPoints[3]) / 2;
					exp.add(ClipperUtils.toPoint(startX, startY));
					exp.add(ClipperUtils.toPoint(endX, endY));
					double dx = endX - startX;
					double dy = endY - startY;
					double scaleFactor = 0.001 / MathUtil.length(dx, dy);
					exp.add(ClipperUtils.toPoint(endX - dy * scaleFactor, endY + dx * scaleFactor));
					cuts.add(exp);
				}
				if (!cuts.isEmpty()) {
					ClipperBase clipper = new ClipperImpl();
					clipper.addPaths(paint, Clipper.ClipRole.SUBJECT, true);
					clipper.addPaths(cuts, Clipper.ClipRole.CLIP, true);
					paint = ClipperUtils.unionPaths(clipper);
				}
				int vertexCount = 0;
				for (Contour contour : paint)
					vertexCount += contour.size();
				this.edgeSegments = new double[vertexCount][][];
				double[] previous = new double[2];
				double[] current = new double[2];
				int index = 0;
				for (Contour contour : paint) {
					if (contour.isEmpty())
						continue;
					ClipperUtils.toDoubles(contour.get(contour.size() - 1), previous);
					for (PathPoint.Point vertex : contour) {
						ClipperUtils.toDoubles(vertex, current);
						this.edgeSegments[index++] = new double[][]{new double[]{previous[0], previous[1]}, new double[]{current[0], current[1]}};
						previous[0] = current[0];
						previous[1] = current[1];
					}
				}
			}
			return edgeSegments;
		}

		/**
		 * Clears only the edge segments and resets the level's polygon regions; the other cached
		 * parts stay.
		 */
		public void reset() {
			edgeSegments = null;
			level.getScale();
		}

		/**
		 * Writes x, separator and y for each point, a separator between points and ';' after each
		 * contour, the same layout the deserializer reads.
		 */
		private String serialize() {
			if (shape == null)
				return null;
			StringBuilder pathRepresentation = new StringBuilder();
			double[] triple = new double[2];
			for (Contour list : shape) {
				boolean first = true;
				for (PathPoint.Point p : list) {
					ClipperUtils.toDoubles(p, triple);
					String separator = cAHZG.zhzHcAngf;
					if (first)
						first = false;
					else
						pathRepresentation.append(separator);
					pathRepresentation.append(MathUtil.formatDouble(triple[0]));
					pathRepresentation.append(separator);
					pathRepresentation.append(MathUtil.formatDouble(triple[1]));
				}
				pathRepresentation.append(";");
			}
			return pathRepresentation.toString();
		}

		/**
		 * Builds barriers from the union of room areas, not from the shape, but only when a shape
		 * exists. Each contour adds one barrier per edge, including the closing edge, and one
		 * joint at each barrier's start linking it with the previous barrier. A four-point room
		 * gives four barriers and four joints, the first pairing barrier four with barrier one.
		 */
		private void buildSegments() {
			if (this.segments != null)
				return;
			this.segments = new ArrayList<>();
			this.joints = new ArrayList<>();
			if (shape != null) {
				for (Contour room : getRoomAreas()) {
					if (room.isEmpty())
						continue;
					PathPoint.Point prev = room.get(room.size() - 1);
					double fromX = ClipperUtils.fromLong(prev.getXFixed());
					double fromY = ClipperUtils.fromLong(prev.getYFixed());
					int startAt = segments.size();
					for (PathPoint.Point curr : room) {
						double toX = ClipperUtils.fromLong(curr.getXFixed());
						double toY = ClipperUtils.fromLong(curr.getYFixed());
						this.segments.add(RayTracer.createBox(fromX, fromY, toX, toY, false, 0));
						fromX = toX;
						fromY = toY;
					}
					RayTracer.Barrier prevBox = (RayTracer.Barrier) segments.get(segments.size() - 1);
					while (startAt < segments.size()) {
						RayTracer.Barrier curb = (RayTracer.Barrier) segments.get(startAt);
						joints.add(RayTracer.createVertex(
										curb.getX1(), curb.getY1(),
										0, new RayTracer.Barrier[]{prevBox, curb}));
						prevBox = curb;
						startAt++;
					}
				}
			}
		}

		private void computeTotals(Level level) {
			// Only recomputes when either total is negative; both restart from zero, and a level
			// without rooms keeps zero.
			if (gross >= 0 && perimeter >= 0)
				return;
			perimeter = gross = 0;
			if (level.getRoomCount() > 0) {
				ClipperImpl clipper = new ClipperImpl(0);
				List<Contour> dest = new ArrayList<>();
				for (Room room : level.rooms) {
					if (!room.isIgnoreArea()) {
						// Rooms with a scale other than 1 add (scale - 1) times their floor area:
						// scale 1.5 on 20 units adds 10. Pillars count even in ignored rooms
						// unless they are flagged as ignored themselves.
						ClipperUtils.collectPaths(clipper, room.getOutline(), Clipper.ClipRole.SUBJECT, dest);
						double scale = room.encodeCoordinates();
						if (scale != 1)
							gross += (scale - 1) * room.getFloorArea();
					}
					for (Wall wall : room.pillars) {
						if (!wall.isIgg()) {
							ClipperUtils.collectSimplePath(clipper, wall.buildOutline(0), Clipper.ClipRole.SUBJECT, dest);
						}
					}
				}
				// Edge lengths are summed in fixed-point units and converted once at the end.
				double p = 0;
				for (Contour rp : ClipperUtils.unionPaths(clipper)) {
					gross += ClipperUtils.fromFixedSquared(rp.getArea());
					PathPoint.Point lp = rp.get(rp.size() - 1);
					for (PathPoint.Point lp1 : rp) {
						p += MathUtil.length(lp1.getXFixed() - lp.getXFixed(), lp1.getYFixed() - lp.getYFixed());
						lp = lp1;
					}
				}
				perimeter = ClipperUtils.fromFixed(p);
			}
		}
	}
}
