package app.action;

import annotation.Extent;
import app.collision.Connector;
import app.collision.Level;
import app.collision.Point;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.WallJoint;
import app.dimension.Dimension;
import app.dimension.VertexHandle;
import app.furniture.CurveShape;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.furniture.ModelItem;
import app.furniture.NumberedLabel;
import app.furniture.SymbolGroup;
import app.label.StyledLabel;
import app.tools.ActionTool;
import app.tools.AddItemAction;
import app.tools.AddLevelTool;
import app.tools.ChainTool;
import app.tools.ClearAction;
import app.tools.CreateHoleAction;
import app.tools.CycleStateAction;
import app.tools.DeleteFurnitureAction;
import app.tools.DeleteItemAction;
import app.tools.DimensionAddTool;
import app.tools.DimensionSelectTool;
import app.tools.DimensionTool2;
import app.tools.DoorFlipTool;
import app.tools.EditorTool;
import app.tools.FurnitureCopyTool;
import app.tools.GroupTool;
import app.tools.GroupingMode;
import app.tools.ItemDeleteAction;
import app.tools.ItemDimensionAction;
import app.tools.LevelMoveTool;
import app.tools.LinePatternCycler;
import app.tools.LockTool;
import app.tools.MirrorTool;
import app.tools.ModeToggleTool;
import app.tools.ModifyLabelAction;
import app.tools.MovePieceTool;
import app.tools.NorthArrowTool;
import app.tools.ObjectInfoAction;
import app.tools.OpeningTool;
import app.tools.PasteTool;
import app.tools.PointTool;
import app.tools.RefreshAction;
import app.tools.RemoveItemAction;
import app.tools.RemoveLabelAction;
import app.tools.ResetAction;
import app.tools.RoomWallTool;
import app.tools.SelectLevelTool;
import app.tools.SnapDragTool;
import app.tools.SnapToNeighborTool;
import app.tools.TextEditAction;
import app.tools.TextureFillTool;
import app.tools.ToggleOpenAction;
import app.tools.WallJoinAction;

import java.util.ArrayList;
import java.util.List;

/**
 * What a tap picked, or what a tool selected: the item (target), the kind of selection (mode,
 * which names the selection panel's page), the handle touched on the item (context), the tools
 * the toolbar offers for it (editorTools) and the distance of the hit, so a hit test can keep the
 * nearest of several candidates. The factories build the selection of each kind of plan item
 * with the tools that act on it.
 */
public final class Action {

	/**
	 * The kind of a selection. The plan controller and the selection panel switch on it; a tool's
	 * filter (EditorTool.getFilter) lists the kinds a tap may pick while the tool runs.
	 */
	public enum ActionMode {
		/** Only the toolbar changes; the selection panel keeps what it shows. */
		ONLY_TOOLBAR,
		NOTHING,
		LEVEL,
		ROOM,
		WALL,
		EDGE,
		CORNER,
		DOOR,
		FURNITURE,
		FURNITURE_HANDLE,
		FURNITURE_EDGE,
		LABEL,
		DIM,
		DIM_LABEL,
		DIM_LEVEL,
		DIM_POINT,
		/** The handles of one dimension while it is adjusted. */
		O,
		BACKGROUND,
		GROUPING,
		MEASURING,
		DRAWING,
		DRAWING_DIM,
		DRAWING_ANNOTATION,
		DRAWING_TRANSIT,
		DRAWING_POLYTHENE,
		DRAWING_DUCTING,
		COPY_FORMAT,
		DEVICE_ORIENTATION,
		VERIFY_TAGS
	}

	/**
	 * The pointer event a hit test answers: MOVE asks what lies under a hovering pointer (no tools
	 * are made), PRESS what a press starts (the tools that drag the item).
	 */
	public enum ToolEvent {
		MOVE,
		PRESS
	}

	/**
	 * Narrows what a tap may pick while a tool runs (EditorTool.getCursorStyle). A filter admits
	 * nothing unless a subclass says otherwise: matches tells whether a vertex handle may be
	 * picked, transform maps a picked piece of furniture to what is selected (null: nothing).
	 */
	public abstract static class ToolFilterBase {
		public boolean matches(VertexHandle handle) {
			return false;
		}

		public Furniture transform(Furniture original) {
			return null;
		}
	}

	/** Distance of the hit from the pointer; 0 for a selection made by a tool. */
	public final double distance;
	public final ActionMode mode;
	/** The selected item. */
	public final Selectable target;
	/** The handle of the target that was touched, or null. */
	public Extent context;
	/** The tools the toolbar offers for this selection; null entries are left out there. */
	public final EditorTool[] editorTools;
	/** When set, the selection panel opens the first value of the target for editing. */
	public boolean attach;
	/** Tells selections of different items apart (the toolbar keeps its scroll for the same item). */
	public final int sourceId;

	public Action(double distance, ActionMode mode, Selectable target, EditorTool... editorTools) {
		this.distance = distance;
		this.mode = mode;
		this.target = target;
		this.editorTools = editorTools;
		this.sourceId = System.identityHashCode(target);
	}

	public static Action create(ActionMode mode, Selectable target, EditorTool... editorTools) {
		return new Action(0.0, mode, target, editorTools);
	}

	public static Action forLevel(Level level) {
		// the level steps go from the level current when pressed (-1), so they can be pressed again
		return new Action(0.0, ActionMode.LEVEL, new Level.LevelAdapter(level), new AddLevelTool(), new PasteTool(level),
				new SelectLevelTool(-1, false), new SelectLevelTool(-1, true), new WallJoinAction(), new ActionTool(level), new SnapDragTool());
	}

	/**
	 * A room; the last three tools toggle its locks (DimensionSettings): moving, turning (its
	 * turning handle) and the size of its walls. Walls, pillars and labels get the locks they have.
	 */
	public static Action forRoom(Room room) {
		return new Action(0.0, ActionMode.ROOM, room, new AddItemAction(room), new MovePieceTool(room), new ChainTool(room),
				new ToggleOpenAction(room, !room.isBalcony()), new ItemDimensionAction(room), new ClearAction(room),
				new ModeToggleTool(room, ModeToggleTool.ToggleMode.MOVE), new ModeToggleTool(room, ModeToggleTool.ToggleMode.ROTATE),
				new ModeToggleTool(room, ModeToggleTool.ToggleMode.SIZE));
	}

	/** A free-standing wall (pillar). */
	public static Action forWall(Wall wall) {
		return new Action(0.0, ActionMode.WALL, wall, new RemoveItemAction(wall), new RoomWallTool(wall),
				new ModeToggleTool(wall, ModeToggleTool.ToggleMode.MOVE), new ModeToggleTool(wall, ModeToggleTool.ToggleMode.ROTATE),
				new ModeToggleTool(wall, ModeToggleTool.ToggleMode.SIZE));
	}

	/** A room's wall, touched at location (where a split cuts it). */
	public static Action ofEdge(Wall2 edge, Point location) {
		return new Action(0.0, ActionMode.EDGE, edge, new CreateHoleAction(edge), new PointTool(edge, edge.pointAt(location.x, location.y)),
				new NorthArrowTool(edge, location), new ModeToggleTool(edge, ModeToggleTool.ToggleMode.MOVE),
				new ModeToggleTool(edge, ModeToggleTool.ToggleMode.LENGTH));
	}

	public static Action forJoint(WallJoint joint, double distance) {
		return new Action(distance, ActionMode.CORNER, joint, new ModifyLabelAction(joint));
	}

	/**
	 * A door, window or hole; the kinds it can be switched to are offered besides delete, copy
	 * and flip (a drag from the opening's centre towards the side it should open to).
	 */
	public static Action forConnector(Connector opening, double distance) {
		List<EditorTool> tools = new ArrayList<>();
		tools.add(new DeleteItemAction(opening));
		tools.add(new SnapToNeighborTool(opening));
		Level level = opening.getLevel();
		if (level != null) {
			Point centre = opening.computeSamples(level.building, level).anchor;
			tools.add(new DoorFlipTool(opening, new Point(centre.x, centre.y)));
		}
		for (Connector.Kind kind : new Connector.Kind[] {Connector.Kind.DOOR, Connector.Kind.WINDOW, Connector.Kind.HOLE}) {
			if (opening.getKind() != kind) {
				tools.add(new OpeningTool(opening, kind));
			}
		}
		return new Action(distance, ActionMode.DOOR, opening, tools.toArray(new EditorTool[0]));
	}

	public static Action forDimension(Dimension dimension, double distance) {
		return new Action(distance, ActionMode.DIM, dimension, new RemoveLabelAction(dimension), new DimensionTool2(dimension),
				new DimensionSelectTool(dimension));
	}

	/**
	 * A label on the given level: its text is edited in the room-name dialog. A label that belongs
	 * to a room or a piece of furniture can also select its owner, be detached from it or become
	 * its main label.
	 */
	public static Action forLabel(StyledLabel label, Level level) {
		List<EditorTool> tools = new ArrayList<>();
		tools.add(TextEditAction.createTextEdit(label));
		tools.add(new ObjectInfoAction(label));
		tools.add(new DimensionAddTool(label));
		tools.add(new CycleStateAction(label));
		tools.add(new ModeToggleTool(label, ModeToggleTool.ToggleMode.MOVE));
		tools.add(new ModeToggleTool(label, ModeToggleTool.ToggleMode.ROTATE));
		if (label.isOnTextLayer()) {
			tools.add(new GroupTool(label));
			tools.add(new ResetAction(label));
			if (label.hasSiblingLabels()) {
				tools.add(new LockTool(label));
			}
		}
		return new Action(0.0, ActionMode.LABEL, label, tools.toArray(new EditorTool[0]));
	}

	/**
	 * A piece of furniture; a background image gets its own selection (TextureFillTool.createMenu).
	 */
	public static Action forFurniture(Furniture item, double distance) {
		if (item instanceof ModelItem) {
			return TextureFillTool.createMenu((ModelItem) item, ((ModelItem) item).keepsAspectRatio());
		}
		List<EditorTool> tools = new ArrayList<>();
		tools.add(new DeleteFurnitureAction(item));
		tools.add(new FurnitureCopyTool(item));
		tools.add(new MirrorTool(item, true));
		tools.add(new MirrorTool(item, false));
		tools.add(new GroupingMode(item));
		if (item instanceof SymbolGroup) {
			tools.add(new ItemDeleteAction((SymbolGroup) item));
		}
		if (item instanceof NumberedLabel) {
			tools.add(new LevelMoveTool((NumberedLabel) item, true));
			tools.add(new LevelMoveTool((NumberedLabel) item, false));
		}
		if (item instanceof Marker) {
			tools.add(LinePatternCycler.create((Marker) item));
		}
		if (item instanceof CurveShape) {
			tools.add(new RefreshAction((CurveShape) item));
		}
		return new Action(distance, ActionMode.FURNITURE, item, tools.toArray(new EditorTool[0]));
	}
}
