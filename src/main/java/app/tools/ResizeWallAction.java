/*
 * Runs a resize drag on a Layer2 host for one side index. handleSelection opens a Handle session
 * and may set the canvas cursor. canSnapTo feeds each new value into the session and records it
 * when it differs from the host's current value. updateSelection ends the session, stores the
 * recorded value as a default thickness for some host types, and applies RESIZE. handleSelection
 * must come first, since dragState stays null until then.
 */
package app.tools;

import annotation.AppSettings;
import annotation.ArrowRenderer;
import annotation.PlanCanvas;
import app.action.Action;
import app.collision.Connector;
import app.collision.Selectable.ActionType;
import app.collision.Layer2;
import app.collision.Layer2.Handle;
import app.collision.Level;
import app.collision.Level.LevelAdapter;
import app.collision.Project;
import app.collision.Wall;
import app.collision.Wall2;
import app.furniture.CurveShape;
import app.furniture.Marker;
import app.math.MathUtil;

public final class ResizeWallAction extends BaseTool
{
	private final Layer2 host;
	private final int side;
	/**
	 * Compared with the button in acceptsButton; the two-argument constructor makes it equal to
	 * side.
	 */
	private final int endSide;

	private boolean autoThickness = true;
	private Handle dragState;
	/**
	 * A negative value means nothing has been recorded; updateSelection stores settings only once
	 * canSnapTo has set it to zero or more.
	 */
	private double savedThickness = -1;

	public ResizeWallAction(Layer2 host, int side)
	{
		this(host, side, side);
	}

	public ResizeWallAction(Layer2 host, int side, int endSide)
	{
		this.host = host;
		this.side = side;
		this.endSide = endSide;
	}

	/**
	 * Only the four door kinds listed return true; every other kind falls out of the switch to
	 * false.
	 */
	public static boolean isDoor(Connector parent)
	{
		switch(parent.getKind())
		{
			case DOUBLE_DOOR:
			case DOOR:
			case DOUBLE_FOLDING_DOOR:
			case FOLDING_DOOR:
				return true;
		}

		return false;
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public boolean handleSelection(PlanController context, Project project, Level lvl, PlanCanvas canvas, Action[] action)
	{
		dragState = host.openSession(project, context.activity, side);
		final ArrowRenderer cursor = dragState.getStyle();

		//Set the cursor if needed
		if(cursor != null) canvas.setTool(cursor);

		canvas.requestRedraw(false);
		return false;
	}

	@Override
	public boolean isSelectable()
	{
		return host instanceof LevelAdapter;
	}

	@Override
	public boolean acceptsButton(int button)
	{
		return endSide == button;
	}

	public void setAutoThickness(boolean autoThickness)
	{
		this.autoThickness = autoThickness;
	}

	@Override
	public boolean isModal()
	{
		return host.isReady();
	}

	@Override
	public void updateSelection(Level level, PlanController ctx)
	{
		//Options
		if(savedThickness >= 0)
		{
			// && binds tighter than ||, so this matches a Marker on side 1, or any CurveShape
			// whatever the side.
			if(host instanceof Marker && side == 1 || host instanceof CurveShape)
				ctx.activity.putFloat("defLineThickness", (float) savedThickness);
			if(host instanceof Wall && side == 1) ctx.activity.putFloat("wallThickness", (float) savedThickness);
			// The host is locked only for side 0, and only when autoThickness is on and
			// AppSettings.showLabels is set.
			if(autoThickness && AppSettings.showLabels)
			{
				if(host instanceof Wall && side == 0) ((Wall) host).setLocked(true);
				if(host instanceof Wall2 && side == 0) ((Wall2) host).setLocked(true);
			}
		}

		//Notify that the host has been resized
		dragState.release(level);
		host.apply(level, ActionType.RESIZE);
	}

	@Override
	public boolean canSnapTo(Project project, Level level, PlanCanvas canvas, PlanController ed, Measure value)
	{
		// The value is read before update, so the change test compares with the value prior to
		// this step. For example, previous 0.2 and new 0.2 leave savedThickness untouched.
		double previous = host.getValue(side);
		//Final size is set here
		dragState.update(value.toDouble(), project, level);

		//Update thickness setting
		if(!MathUtil.isZero(value.toDouble() - previous))
			savedThickness = value.toDouble();

		canvas.requestRedraw(false);
		return false;
	}

	@Override
	public EditorTool.SnapMode getSnapMode()
	{
		// Door connectors snap in DOOR mode; every other host, connector or not, uses YES.
		if(host instanceof Connector && isDoor((Connector) host)) return EditorTool.SnapMode.DOOR;
		return EditorTool.SnapMode.YES;
	}
}
