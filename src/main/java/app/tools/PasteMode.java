/*
 * Places a pasted plan fragment. On selection it parses the serialized text against the project
 * and checks what it got back: a room, a piece of furniture or a styled label. It then builds the
 * matching placement tool and hands that tool every later call. The position and optional name
 * given to the constructor are used only for furniture and labels. A room goes wherever the room
 * tool's bounds computation puts it.
 */
package app.tools;

import annotation.BoundingBox;
import annotation.Painter;
import annotation.PlanCanvas;
import annotation.ViewTransform;
import app.action.Action;
import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.XmlNode;
import app.drawing.GraphicsSurface;
import app.furniture.Furniture;
import app.label.StyledLabel;
import app.math.MathUtil;
import java.io.ByteArrayInputStream;
import java.util.Iterator;

public final class PasteMode extends Lyric {

	/**
	 * Serialized fragment; handleSelection parses its bytes in the platform default encoding.
	 */
	private final String data;
	private final String name;
	private final double posX;
	private final double posY;
	/**
	 * Null until handleSelection has recognised the fragment, so handleSelection must run before
	 * the forwarding methods.
	 */
	private EditorTool delegate;
	/**
	 * Set for furniture and labels and left false for rooms; isModal reports it.
	 */
	private boolean isItem;

	public PasteMode(String serializedData, double centerX, double centerY, String hintName) {
		data = serializedData;
		posX = centerX;
		posY = centerY;
		name = hintName;
	}

	@Override
	public boolean isActive() {
		return delegate.isActive();
	}

	@Override
	public boolean handleSelection(PlanController host, Project plan, Level level, PlanCanvas canvas, Action[] outSelection) {
		XmlNode loaded = FloorplanLoader.loadLevel(new ByteArrayInputStream(data.getBytes()), plan, new Bounds.Loader());
		if (loaded instanceof Room) {
			Room room = (Room) loaded;
			double[] placement = RoomTool.computeBounds(plan, level, canvas, true);
			BoundingBox bounds = room.createEditor(plan, level);
			// Shifts the room so the minimum corner of its bounding box lands on the placement
			// point. With getX3 10, min X 4 and placement 100, the new X is 10 - 4 + 100 = 106,
			// which moves the box's left edge from 4 to 100.
			room.setPosition(room.getX3() - bounds.getMinX() + placement[0], room.getY3() - bounds.getMinY() + placement[1]);
			// The wall tool is anchored at the centre of the moved bounding box.
			delegate = new WallDrawTool(room, placement[0] + bounds.getWidth() / 2, placement[1] + bounds.getHeight() / 2);
			// Each child of the pasted room gets the clone action on the current level.
			Iterator<Furniture> it = room.getChildren().iterator();
			while (it.hasNext()) {
				Furniture item = it.next();
				item.apply(level, Selectable.ActionType.CLONE_FURNITURE);
			}
			if (room.hasContent()) {
				level.wallLayer.invalidate();
			}
		} else 
			if (loaded instanceof Furniture) {
			isItem = true;
			Furniture furniture = (Furniture) loaded;
			// A blank hint keeps the name carried in the serialized data.
			if (!MathUtil.isBlank(name)) {
				furniture.setName(name);
			}
			furniture.apply(level, Selectable.ActionType.CLONE_FURNITURE);
			furniture.setPosition(posX, posY);
			furniture.refresh();
			delegate = new ItemPlacementTool(furniture, posX, posY, true);
			if (furniture.hasChildMatching()) {
				level.wallLayer.invalidate();
			}
		} else if (loaded instanceof StyledLabel) {
			isItem = true;
			StyledLabel label = (StyledLabel) loaded;
			label.setPosition(posX, posY);
			delegate = new app.tools.LabelTool(label, new app.collision.Point(posX, posY));
		} else {
			// Any other node type starts no tool and reports true at once.
			return true;
		}
		// The chosen tool's own answer is returned, and the controller uses it to end or keep the
		// mode.
		return delegate.handleSelection(host, plan, level, canvas, outSelection);
	}

	@Override
	public boolean checkRoomHit(PlanController host, Project plan, Level level, PlanCanvas canvas, double hitX, double hitY) {
		return delegate.checkRoomHit(host, plan, level, canvas, hitX, hitY);
	}

	@Override
	public boolean isModal() {
		return isItem;
	}

	@Override
	public boolean canStretch(Project plan, Level level, PlanCanvas canvas, double hitX, double hitY, int buttons, int modifiers) {
		return delegate.canStretch(plan, level, canvas, hitX, hitY, buttons, modifiers);
	}

	@Override
	public boolean paintOverlay(GraphicsSurface surface, ViewTransform display, Painter painter) {
		return delegate.paintOverlay(surface, display, painter);
	}
}
