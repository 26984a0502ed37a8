/*
 * Treats a set of furniture members as one item that can be moved, rotated, mirrored, rescaled
 * vertically and recoloured together. Members are kept in an ObservableSet built on the layer's
 * attachments. attachTo, addTo and addSymbols change membership and, unless updates are suspended,
 * call relayout. relayout sizes the group from its members' points in the group's own rotated
 * frame and can move the group origin to their centre. Members' local positions are offsets from
 * that centre (getX3/getY3). The colour slots behind getPointCount and the other point methods
 * come from cachedEntries, a lazily built category list that is emptied whenever membership or the
 * grouping mode changes.
 */
package app.furniture;

import android.content.pm.wA.dDVrUfjwNbNFWt;

import com.ml.planik.android.activity.plan.keys.PlanKeys;

import annotation.BoundingBox;
import annotation.IconType;
import annotation.OutlineBuilder;
import annotation.Painter;
import annotation.ViewTransform;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Selectable.ActionType;
import app.collision.Point;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.ReparentHelper;
import app.collision.XmlNode;
import app.drawing.GraphicsSurface;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.math.ObservableSet;
import app.math.StringUtils;
import app.math.SymbolList;
import app.util.DoubleList;
import app.tools.ItemPlacementTool;
import app.tools.PlanController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A group of symbols.
 */
public final class SymbolGroup extends Furniture implements PositionedItem {
	/**
	 * Shared by every group's draw call to build, fill and stroke outlines.
	 */
	private static final OutlineBuilder painter = new OutlineBuilder();
	
	/**
	 * Group members, held in an ObservableSet created from the layer's attachments.
	 */
	private final ObservableSet symbols;
	/**
	 * Categories in ascending key order, filled by rebuildEntries; an empty list means stale, so
	 * clearing it forces a rebuild on next access.
	 */
	private final List cachedEntries = new ArrayList();
	/**
	 * Grouping mode for colour slots: 0 keys by label, 1 by label plus colour, any other value by
	 * colour only.
	 */
	private int colorMode = 0;
	/**
	 * While true, membership changes skip relayout. The loading constructor, suspendLayout and
	 * duplicate set it; refresh clears it.
	 */
	private boolean suspendUpdates = false;
	
	/**
	 * symbols is assigned before setAngle, which then iterates an empty set and rotates no
	 * members. content.attachTo(this) runs last, once position and angle are set.
	 */
	private SymbolGroup(int id, Level layer, PositionedItem content, double x, double y, double angle) {
		super(id);
		symbols = new ObservableSet(layer.attachments);
		parent = content;
		position.x = x;
		position.y = y;
		setAngle(angle);
		content.attachTo(this);
	}
	
	/**
	 * Loading constructor. It leaves suspendUpdates true so that children added afterwards don't
	 * each trigger relayout; refresh later clears it and lays out once.
	 */
	public SymbolGroup(Level layer, PositionedItem content, Map m, Bounds canvasBounds) {
		this(XmlNode.parseId(m, canvasBounds), layer, content,
				MathUtil.parseDouble((String) m.get(PlanKeys.OFFSET_X_KEY)),
				MathUtil.parseDouble((String) m.get("y")),
				MathUtil.parseDouble((String) m.get("angle")));
		
		// Only the string "1" locks; a missing key gives null and leaves the item unlocked.
		setMoveLocked("1".equals(m.get("lockMove")));
		setRotateLocked("1".equals(m.get("lockRotate")));
		note = (String) m.get("note");
		customName = (String) m.get("custName");
		colorMode = MathUtil.parseInt((String) m.get("colG"));
		
		// don't update for every child
		suspendUpdates = true;
	}
	
	/**
	 * Wraps an existing item: the group starts at the child's parent, position and angle, then
	 * takes the child in and recentres on its extents.
	 */
	public SymbolGroup(Furniture child, Level symbolLayer) {
		this(Bounds.DEFAULT.nextId(),
				symbolLayer,
				child.parent,
				child.position.x,
				child.position.y,
				child.getAngle());
		
		ReparentHelper.reparent(child, this);
		invalidate();
		relayout(true);
	}

	/**
	 * Iterates a snapshot of the other group's members, so the loop is unaffected if reparenting
	 * changes that set. Then it passes the emptied group to its parent's addTo, which in this
	 * class removes a member.
	 */
	private void absorbGroup(SymbolGroup otherGroup) {
		for (Furniture orphan : new ArrayList<Furniture>(otherGroup.symbols)) {
			ReparentHelper.reparent(orphan, this);
		}
		otherGroup.getParent().addTo(otherGroup);
	}
	
	/**
	 * A nested group is flattened: its members move in, not the group itself. The cache is cleared
	 * even while updates are suspended.
	 */
	@Override
	public void attachTo(Furniture item) {
		if (item instanceof SymbolGroup) {
			absorbGroup((SymbolGroup) item);
			
		} else {
			symbols.add(item);
		}
		if (!suspendUpdates) {
			relayout(true);
		}
		cachedEntries.clear();
	}

	/**
	 * Removes the item from the members, despite the name, with the same relayout and cache rules
	 * as attachTo.
	 */
	@Override
	public void addTo(Furniture item) {
		symbols.remove(item);
		if (!suspendUpdates) {
			relayout(true);
		}
		cachedEntries.clear();
	}

	/**
	 * Groups in the collection are absorbed member by member; other items are reparented into this
	 * group. relayout runs once after the loop.
	 */
	public void addSymbols(Collection items) {
		for (Furniture item : (Collection<Furniture>) items) {
			if (item instanceof SymbolGroup) {
				absorbGroup((SymbolGroup) item);
				continue;
			}
			ReparentHelper.reparent(item, this);
		}
		if (!suspendUpdates) {
			relayout(true);
		}
		cachedEntries.clear();
	}

	public boolean containsSymbol(Furniture item) {
		return symbols.contains(item);
	}

	public int getSymbolCount() {
		return symbols.size();
	}

	public void suspendLayout() {
		suspendUpdates = true;
	}

	/**
	 * Symbol label.
	 */
	public static String joinLabel(String prefix, String symbolName, String suffix) {
		String result = prefix == null ? "" : prefix.trim();
		if (symbolName != null) {
			result += ": " + symbolName;

		} else if (suffix != null) {
			result += ": " + suffix;
		}
		return result;
	}
	
	/**
	 * Each point of each member gets a key from colorMode, and points with equal keys share one
	 * Category. In mode 0, a member "Chair" with two unnamed points yields "Chair: 0" and "Chair:
	 * 1". With one unnamed point it yields just "Chair". A group with no points rebuilds on every
	 * call because the result stays empty.
	 */
	private void rebuildEntries() {
		if (!cachedEntries.isEmpty()) return;
		
		Map map = new TreeMap();
		for (Furniture furniture : (Iterable<Furniture>) symbols) {
			int count = furniture.getPointCount();
			for (int i = 0; i < count; i++) {
				String name = furniture.getName();
				String symbolName = furniture.getPointName(i);
				
				String plainLabel = joinLabel(name, symbolName, null);
				
				String key;
				switch (colorMode) {
				case 1:
					// Appending the formatted colour splits same-labelled points with different
					// colours into separate slots.
					key = (count == 1 ? plainLabel : joinLabel(name, symbolName, String.valueOf(i))) + MathUtil.formatColor(furniture.getPointIndex(i));
					break;
				// Case order in a switch doesn't matter; any mode besides 0 and 1 merges all
				// points of one colour across members.
				default:
					key = MathUtil.formatColor(furniture.getPointIndex(i));
					break;
				case 0:
					key = count == 1 ? plainLabel : joinLabel(name, symbolName, String.valueOf(i));
					break;
				}
				SymbolGroup.Category entry = (SymbolGroup.Category) map.get(key);
				if (entry == null) {
					entry = new SymbolGroup.Category(key);
					map.put(key, entry);
				}
				
				// names collects the plain labels without index suffixes, and these become the
				// slot's display label.
				entry.addName(plainLabel);
				entry.items.add(new ItemRef(furniture, i));
			}
		}
		cachedEntries.addAll(map.values());
	}

	/**
	 * One colour slot of the group: its key, the sorted distinct labels and references to each
	 * member point it covers. Every Category gets at least one ref when created.
	 */
	private static class Category {
		private final String key;
		private final Set names = new TreeSet();
		private final List items = new ArrayList();
		private String cachedLabel;
		
		private Category(String key) {
			this.key = key;
		}
		
		private void addName(String name) {
			names.add(name);
			cachedLabel = null;
		}
		
		private String getLabel() {
			if (cachedLabel == null) {
				cachedLabel = StringUtils.join(names, ", ");
			}
			return cachedLabel;
		}
		
		/**
		 * Compares icon types by identity; true when all refs share one type, and also for an
		 * empty list.
		 */
		private boolean isUniformSymbol() {
			IconType symbol = null;
			for (Iterator i = items.iterator(); i.hasNext(); ) {
				ItemRef ref = (ItemRef) i.next();
				IconType current = ref.owner.getPointType(ref.index);
				if (symbol != null && symbol != current) {
					return false;
				}
				symbol = current;
			}
			return true;
		}
		
		private IconType getFirstSymbol() {
			ItemRef ref = (ItemRef) items.get(0);
			return ref.owner.getPointType(ref.index);
		}
		
		/**
		 * Only points whose owner reports isUniformAt for that index are recoloured; the others
		 * keep their colour.
		 */
		private void setColor(int color) {
			for (Iterator i = items.iterator(); i.hasNext(); ) {
				ItemRef ref = (ItemRef) i.next();
				if (ref.owner.isUniformAt(ref.index)) {
					ref.owner.setPoint(ref.index, color);
				}
			}
		}
		
		/**
		 * Averages each 8-bit channel with truncating division; 0xFF0000 and 0x000000 give
		 * 0x7F0000. Bits above the low 24 are dropped, and an empty slot returns 0.
		 */
		private int getColor() {
			int r = 0;
			int g = 0;
			int b = 0;
			int count = 0;
			
			for (Iterator i = items.iterator(); i.hasNext(); ) {
				ItemRef ref = (ItemRef) i.next();
				int c = ref.owner.getPointIndex(ref.index);
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
				count++;
			}
			if (count == 0) {
				return 0;
			}
			return ((r / count) & 0xff) << 16
				| ((g / count) & 0xff) << 8
				| ((b / count) & 0xff);
		}
	}
	
	/**
	 * Points to point number index within owner's own point list.
	 */
	private static class ItemRef {
		private final Furniture owner;
		private final int index;
		private ItemRef(Furniture owner, int index) {
			this.owner = owner;
			this.index = index;
		}
	}
	
	/**
	 * Recompute the group's size from its children; optionally move the group's
	 * origin to their center while keeping the children in place.
	 */
	private void relayout(boolean preserveAbsolutePosition) {
		// Member points are rotated by -angle about the group centre, so width and depth are
		// measured along the group's own axes. Markers contribute their two absolute end points,
		// and other members contribute their layout points.
		super.detachChildren();
		BoundingBox b = new BoundingBox();
		double[] xy = new double[2];
		double typeX = getCenterX();
		double typeY = getCenterY();
		for (Furniture furniture : (Iterable<Furniture>) symbols) {
			if (furniture instanceof Marker) {
				Marker item = (Marker) furniture;
				
				xy = item.getPointAbs(0);
				MathUtil.rotatePoint(xy, typeX, typeY, -getAngle());
				b.includeArray(xy);

				xy = item.getPointAbs(1);
				MathUtil.rotatePoint(xy, typeX, typeY, -getAngle());
				b.includeArray(xy);

			} else {
				for (LayoutPoint p : furniture.layoutPoints) {
					Point pt = p.toPoint();
					xy[0] = pt.x;
					xy[1] = pt.y;
					MathUtil.rotatePoint(xy, typeX, typeY, -getAngle());
					b.includeArray(xy);
				}
			}
		}
		setWidth(b.getWidth());
		setDepth(b.getHeight());

		// The box centre is rotated back to world space and becomes the new position relative to
		// the parent. Every member is then shifted by the opposite delta so that its absolute
		// position stays put. For example, a group at x 10 whose box centre is at world x 12, with
		// angle 0, moves to 12 and its members' x values drop by 2.
		if (preserveAbsolutePosition) {
			xy[0] = b.getCenterX();
			xy[1] = b.getCenterY();
			MathUtil.rotatePoint(xy, typeX, typeY, getAngle());
	
			double typeDx = position.x;
			double typeDy = position.y;
			position.x = xy[0] - parent.getX3();
			position.y = xy[1] - parent.getY3();
			typeDx = position.x - typeDx;
			typeDy = position.y - typeDy;

			for (Furniture symbol : (Iterable<Furniture>) symbols) {
				symbol.setLocalPosition(symbol.position.x - typeDx, symbol.position.y - typeDy);
			}
		}
		invalidate();
	}

	// Item rotation

	@Override
	public void setAngle(double angle) {
		// Members turn about the group origin, local (0,0), by the same dA their own angles gain,
		// so their distance from the centre is kept.
		double dA = angle - getAngle();
		super.setAngle(angle);
		for (Furniture symbol : (Iterable<Furniture>) symbols) {
			symbol.setAngle(symbol.getAngle() + dA);
			
			double[] t = {symbol.position.x, symbol.position.y};
			MathUtil.rotatePoint(t, 0, 0, dA);
			symbol.setLocalPosition(t[0], t[1]);
		}
	}

	@Override
	public void mirror() {
		for (Furniture furniture : (Iterable<Furniture>) symbols) {
			furniture.setLocalPosition(-furniture.getX(), furniture.getY());
			furniture.mirror();
			furniture.invalidate();
		}
		// Uses super.setAngle because the override would rotate the already-mirrored members
		// again.
		super.setAngle(-getAngle());
	}

	/**
	 * Turns immediate relayout back on and invalidates members before laying out. With false, the
	 * group origin is not moved.
	 */
	public void refresh(boolean resetCenter) {
		suspendUpdates = false;
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			((Furniture) it.next()).invalidate();
		}
		relayout(resetCenter);
	}

	public void reparentChildren(Level newLayer) {
		// Copies the members first because attaching them elsewhere may change the live set.
		List children = new ArrayList(symbols);
		for (Iterator i = children.iterator(); i.hasNext(); ) {
			Furniture f = (Furniture) i.next();
			ItemPlacementTool.attach(f, newLayer);
		}
	}

	public void updateChildren() {
		symbols.notifyUpdate();
	}

	@Override
	public Furniture duplicate(Level layer, PositionedItem content, double x, double y, Bounds canvasBounds) {
		// The copy starts at this group's angle while it has no members, so members duplicated
		// into it keep their own angles without being turned twice.
		SymbolGroup copy = new SymbolGroup(canvasBounds.nextId(), layer, content, position.x, position.y, getAngle());
		copy.suspendUpdates = true;
		copy.note = note;
		copy.customName = customName;
		List attached = null;
		// Members are duplicated into the copy at the same local positions, with the copy passed
		// as their container.
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			Furniture symbol = (Furniture) it.next();
			if (symbol instanceof NumberedLabel) {
				if (attached == null) {
					attached = new ArrayList();
				}
				attached.add((NumberedLabel) symbol);
				continue;
			}
			symbol.duplicate(layer, copy, symbol.position.x, symbol.position.y, canvasBounds);
		}
		// Attached symbols are copied last, in their own order
		if (attached != null) {
			Collections.sort(attached, NumberedLabel.INDEX_ORDER);
			for (Iterator it = attached.iterator(); it.hasNext(); ) {
				Furniture symbol = (NumberedLabel) it.next();
				symbol.duplicate(layer, copy, symbol.position.x, symbol.position.y, canvasBounds);
			}
		}
		// The copy is moved only after its members exist, and refresh(false) recomputes its size
		// without moving its origin.
		copy.setLocalPosition(x, y);
		copy.refresh(false);
		return copy;
	}

	// Position
	
	@Override
	public double getCenterX() {
		return parent.getX3() + position.x;
	}
	
	@Override
	public double getCenterY() {
		return parent.getY3() + position.y;
	}

	@Override
	public String getTypeName() {
		return "symbolgroup";
	}
	
	/**
	 * Members are placed relative to the group's centre.
	 */
	@Override
	public double getX3() {
		return getCenterX();
	}

	@Override
	public double getY3() {
		return getCenterY();
	}

	/**
	 * Tells the members' list that its content changed.
	 */
	@Override
	public void select() {
		symbols.notifyUpdate();
	}

	@Override
	public Level getLayer() {
		return parent.getLayer();
	}

	@Override
	public double getHeight() {
		return parent.getHeight();
	}
	
	/**
	 * index must be below getPointCount, since it addresses the rebuilt category list.
	 */
	public String getNameAt(int index) {
		rebuildEntries();
		return ((Category) cachedEntries.get(index)).key;
	}

	/**
	 * A group's colours are its members'; it keeps one slot of its own. (The constructor calls
	 * this before the entries exist, so it must not go through getPointCount.)
	 */
	@Override
	public int[] getDefaultColors() {
		return new int[]{16777215};
	}

	@Override
	public int getPointCount() {
		rebuildEntries();
		return cachedEntries.size();
	}

	public boolean isUniformAt(int index) {
		rebuildEntries();
		return ((Category) cachedEntries.get(index)).isUniformSymbol();
	}

	@Override
	public String getPointName(int index) {
		rebuildEntries();
		return ((Category) cachedEntries.get(index)).getLabel();
	}

	@Override
	public IconType getPointType(int index) {
		rebuildEntries();
		return ((Category) cachedEntries.get(index)).getFirstSymbol();
	}

	@Override
	public int getPointIndex(int index) {
		rebuildEntries();
		return ((Category) cachedEntries.get(index)).getColor();
	}

	@Override
	public void setPoint(int index, int color) {
		rebuildEntries();
		((Category) cachedEntries.get(index)).setColor(color);
	}
	
	@Override
	public void apply(Level activeLayer, ActionType event) {
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			((Furniture) it.next()).apply(activeLayer, event);
		}
		if (event == ActionType.DELETE_FURNITURE) {
			symbols.clear();

		} else if (event == ActionType.SET_COLOR && colorMode != 0) {
			cachedEntries.clear();
		}
	}

	@Override
	public void onRemove(Level level, ActionType event) {
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			((Furniture) it.next()).onRemove(level, event);
		}
	}
	
	@Override
	public double getRotation() {
		return parent.getRotation();
	}

	@Override
	public void putChildren(Map m) {
		// Stores the live member set, not a copy.
		m.put("symbols", symbols);
	}

	@Override
	public Collection getChildren() {
		return symbols;
	}

	/**
	 * true for a group with no members.
	 */
	public boolean isAllChildrenReady() {
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			if (!((Furniture) it.next()).isAllChildrenReady()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public List collectChildLists() {
		List result = null;
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			List list = ((Furniture) it.next()).collectChildLists();
			if (result == null) {
				result = list;
			} else {
				result.addAll(list);
			}
		}
		return result == null ? Collections.EMPTY_LIST : result;
	}

	@Override
	public int countMatching(List list) {
		int from = 0;
		int to = list.size();
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			from += ((Furniture) it.next()).countMatching(list.subList(from, to));
		}
		return from;
	}

	public boolean hasChildMatching() {
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			if (((Furniture) it.next()).hasChildMatching()) {
				return true;
			}
		}
		return false;
	}

	public void resetChildren() {
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			Furniture symbol = (Furniture) it.next();
			symbol.resetChildren();
		}
	}

	public boolean isMarked() {
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			if (((Furniture) it.next()).isMarked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getCommonName() {
		String commonName = null;
		boolean first = true;
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			Furniture symbol = (Furniture) it.next();
			if (first) {
				commonName = symbol.getCommonName();
				first = false;
			} else if (!MathUtil.textEquals(commonName, symbol.getCommonName())) {
				return "...";
			}
		}
		return commonName;
	}

	@Override
	public void setCustomName(String s) {
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			((Furniture) it.next()).setCustomName(s);
		}
	}
	
	/**
	 * Draws nothing here; draw paints the group outline and member frames.
	 */
	@Override
	protected void layoutContent(Painter painter) {
	}

	/**
	 * Draw group outline and symbol frames.
	 */
	public void draw(GraphicsSurface surface, ViewTransform viewRect) {
		// Fills the group outline first, then strokes and fills each member's outline, built with
		// the margin given by viewRect.toModel(6).
		surface.drawSegments(1, false, 10, 10);

		surface.setAlpha(0);
		painter.buildShapeOutline(surface, this, 0);
		painter.fillPath(surface);

		for (Furniture child : (Iterable<Furniture>) symbols) {
			painter.buildShapeOutline(surface, child, viewRect.toModel(6));

			surface.setAlpha(-2141324173);
			painter.strokePath(surface);
	
			surface.setAlpha(0);
			painter.fillPath(surface);
		}
	}

	@Override
	public double distanceTo(double x, double y, double[] start) {
		// Distance is always Double.MAX_VALUE, so distance-based picking never chooses the group
		// itself.
		start[0] = 0;
		return Double.MAX_VALUE;
	}

	@Override
	public void addProperties(ArrayList props) {
		// The single property is the grouping mode, under the same "colG" key that saveProperties
		// writes and the loading constructor reads.
		props.add(new Widget(
				PropertyType.CHOICE,
				"colG",
				String.valueOf(colorMode),
				2131886689,
				new Formula.Choice(2130903065, 2130903066)));
	}

	@Override
	public void applyProperties(List changed, Level activeLayer, PlanController planController) {
		// Only a changed widget whose title equals the compared constant is handled.
		// Integer.parseInt throws on non-numeric text, and the cache is cleared only when the mode
		// really changes.
		for (Iterator it = changed.iterator(); it.hasNext(); ) {
			Widget p = (Widget) it.next();
			if (dDVrUfjwNbNFWt.EQQW.equals(p.title)) {
				int value = Integer.parseInt((String) p.value);
				if (value != colorMode) {
					cachedEntries.clear();
					colorMode = value;
				}
			}
		}
	}

	@Override
	public void saveProperties(Map m) {
		// Writes the keys the loading constructor reads; lock flags become "1" or "".
		m.put("name", "symbolgroup");
		
		m.put("angle", Double.toString(getAngle()));
		m.put("x", MathUtil.formatDouble(position.x));
		m.put("y", MathUtil.formatDouble(position.y));
		m.put("lockMove", isMoveLocked() ? "1" : "");
		m.put("lockRotate", isRotateLocked() ? "1" : "");
		m.put("note", note);
		m.put("custName", customName);
		m.put("colG", MathUtil.formatInt(colorMode));
	}

	@Override
	public double getBottom() {
		// With no members it falls back to getEmptyLowerBound; otherwise it returns the lowest
		// member bottom.
		if (symbols == null || symbols.isEmpty()) {
			return getEmptyLowerBound();
		}
		double min = Double.MAX_VALUE;
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			double b = ((Furniture) it.next()).getBottom();
			if (b < min) {
				min = b;
			}
		}
		return min;
	}

	@Override
	public double getTop() {
		// With no members it falls back to getEmptyUpperBound; otherwise it returns the highest
		// member top.
		if (symbols == null || symbols.isEmpty()) {
			return getEmptyUpperBound();
		}
		double max = -Double.MAX_VALUE;
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			double t = ((Furniture) it.next()).getTop();
			if (t > max) {
				max = t;
			}
		}
		return max;
	}

	public double getEmptyLowerBound() {
		return 998.0;
	}
	
	public double getEmptyUpperBound() {
		return 999.0;
	}

	@Override
	public double computeScale() {
		// Each member's scale is stretched by the ratio of group height to member height, and the
		// largest wins. A group spanning 0..3 with a member spanning 1..2 at scale 1.5 gives 4.5;
		// with no members the result is -Double.MAX_VALUE.
		double targetHeight = getTop() - getBottom();
		double scale = -Double.MAX_VALUE;
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			Furniture symbol = (Furniture) it.next();
			double symbolScale = symbol.computeScale() * targetHeight / (symbol.getTop() - symbol.getBottom());
			if (symbolScale > scale) {
				scale = symbolScale;
			}
		}
		return scale;
	}
	
	@Override
	public void setTop(double top) {
		// Shifts every member vertically by the same offset, keeping heights; raising the top from
		// 10 to 12 moves each member up by 2.
		double offset = top - getTop();
		for (Furniture symbol : (Iterable<Furniture>) symbols) {
			symbol.setTop(symbol.getTop() + offset);
			symbol.setBottom(symbol.getBottom() + offset);
		}
	}
	
	public void spreadChildren(double height) {
		// Scales about the group top, which stays fixed. With top 10, bottom 4 and height 3,
		// scaleY is 0.5 and a bottom at 6 becomes 8.
		double top = getTop();
		double scaleY = height / (top - getBottom());

		// Scale independent symbols
		List linkedChunks = new ArrayList();
		Set linked = new HashSet();
		for (Furniture symbol : (Iterable<Furniture>) symbols) {
			if (symbol instanceof Staircase) {
				Staircase step = (Staircase) symbol;
				if (step.prevStairs != null || step.nextStairs != null) {
					// Only a chain head (no prevStairs) starts a chunk, following nextStairs until
					// it meets a visited step. Linked steps skip independent scaling, while
					// unlinked staircases scale like other members.
					if (step.prevStairs == null && !linked.contains(step)) {
						List chunk = new ArrayList();
						linkedChunks.add(chunk);
						
						chunk.add(step);
						linked.add(step);
						while (step.nextStairs != null && !linked.contains(step.nextStairs)) {
							step = step.nextStairs;
							chunk.add(step);
							linked.add(step);
						}
					}
					continue;
				}
			}
			
			// Ignore horizontal coordinates
			symbol.setTop(top - (top - symbol.getTop()) * scaleY);
			symbol.setBottom(top - (top - symbol.getBottom()) * scaleY);
		}

		// Scale connected symbols
		for (Iterator stairIt = linkedChunks.iterator(); stairIt.hasNext(); ) {
			List stairs = (List) stairIt.next();

			double t = -Double.MAX_VALUE;
			double b = Double.MAX_VALUE;
			int count = 0;
			for (Iterator it = stairs.iterator(); it.hasNext(); ) {
				Staircase symbol = (Staircase) it.next();
				
				if (symbol.getTop() > t) {
					t = symbol.getTop();
				}
				if (symbol.getBottom() < b) {
					b = symbol.getBottom();
				}
				count += symbol.countRisers();
			}
			
			double scaledB = top - (top - b) * scaleY;
			double scaledT = top - (top - t) * scaleY;
			// The chunk's scaled span is split evenly across all its risers so every riser ends up
			// the same height.
			double scaledElementHeight = (scaledT - scaledB) / count;

			// Rearrange
			Collections.sort(stairs, SymbolList.comparator);

			// Steps are stacked bottom-up in comparator order, each getting height in proportion
			// to its risers. A chunk scaled to 0..6 with 2 and 4 risers gives 0..2 and 2..6.
			for (Iterator it = stairs.iterator(); it.hasNext(); ) {
				Staircase symbol = (Staircase) it.next();
				
				symbol.setBottom(scaledB);
				scaledB += symbol.countRisers() * scaledElementHeight;
				symbol.setTop(scaledB);
			}
		}
	}

	public boolean isSelectableAsWhole() {
		return false;
	}
	
	@Override
	public boolean isGroup() {
		return true;
	}
	
	public boolean isContainer() {
		return true;
	}
	
	/**
	 * Also resets members through XmlNode.resetAll; relayout calls super.detachChildren and so
	 * skips that reset.
	 */
	public void detachChildren() {
		super.detachChildren();
		XmlNode.resetAll(symbols);
	}

	@Override
	public void collectPoints(Project project, Level layer, ViewTransform viewRect, DoubleList zOrder) {
		super.collectPoints(project, layer, viewRect, zOrder);

		// Pushes Double.MAX_VALUE into zOrder ahead of each member's own entries.
		for (Iterator it = symbols.iterator(); it.hasNext(); ) {
			zOrder.add(Double.MAX_VALUE);
			((Furniture) it.next()).collectPoints(project, layer, viewRect, zOrder);
		}
	}
	
	@Override
	public void detach() {
	}
}
