/*
 * Models a sloped panel pierced by up to ten rectangular windows, each stored as one (x, y) center
 * pair in points. buildGeometry clips the openings out of the full rectangle twice: once for the
 * outer face, raised by the slant length, and once for the inner face, whose openings are extended
 * by the border height. It then adds an outer box and one box per window, all tilted by tan(angle)
 * per unit of depth. layoutContent draws the same rectangles in plan, and applyProperties resizes
 * the point list when the window count changes.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Level;
import app.collision.Project;
import app.diagram.RayTracer;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.geometry.Contour;
import app.geometry.Mesh;
import app.geometry.PathList;
import app.geometry.Ring;
import app.math.ClipperUtils;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.MeshFactory;
import app.render.torus.RenderContext;
import app.tools.PlanController;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class WindowFrame extends PointFurniture
{
	private final LayoutPoint point0 = new LayoutPoint();
	private final LayoutPoint point1 = new LayoutPoint();
	/**
	 * angle is in radians, and halfHeight below reads it during field initialization, so angle
	 * must stay declared first. halfHeight is computed once: 78·cos 30° / 2 ≈ 33.77. windowWidth
	 * is a half-width, so windows span x ± windowWidth.
	 */
	private double angle = Math.toRadians(30),thickness = 30;
	private double windowWidth = 27;
	private double halfHeight = scaleByCos(78)/2;
	private boolean showTop = true;
	/**
	 * Thickness measured along the slope; for example, 30 at 30° gives ≈ 34.64.
	 */
	private double getSlantLength() {
		return thickness/Math.cos(angle);
	}
	private double scaleByCos(double x) {
		return x*Math.cos(angle);
	}
	public WindowFrame(int id) {
		super(id,true);
	}
	@Override
	public void movePoint(int id,double x,double y)
	{
		// Keeps the whole window rectangle at least 1 unit inside the bounds. With offsetX 250, x
		// = 10 becomes 28 and x = 240 becomes 222.
		if (x-windowWidth < 1) x = windowWidth+1;
		if (x+windowWidth > offsetX-1) x = offsetX-1-windowWidth;
		if (y-halfHeight < 1) y = halfHeight+1;
		if (y+halfHeight > offsetY-1) y = offsetY-1-halfHeight;
		super.movePoint(id,x,y);
	}
	@Override
	public double getMinWidth() {
		return 250;
	}
	

	private void drawPanels(Contour border,double borderHeight,RenderContext ctx,MatrixStack mods,float dh,boolean mirror)
	{
		PathList holes = new PathList();
		for (int i = 0;i < points.size();)
		{
			Contour window = new Contour(4);
			double x = points.get(i++);
			double y = points.get(i++);
			// The opening's edge nearer y = 0 is pushed toward it by borderHeight, clamped to 1 so
			// it stays inside the border.
			double yTop = y-halfHeight-borderHeight;
			if (yTop<1) yTop = 1;
			window.add(ClipperUtils.toPoint(x-windowWidth,yTop));
			window.add(ClipperUtils.toPoint(x+windowWidth, yTop));
			window.add(ClipperUtils.toPoint(x+windowWidth, y+halfHeight));
			window.add(ClipperUtils.toPoint(x-windowWidth, y+halfHeight));
			holes.add(window);
		}
		Mesh border2 = ClipperUtils.differenceTree(border, holes);
		float w2 = (float)(getWidth()/2);
		float d2 = (float)(getDepth()/2);
		float e = (float)Math.tan(angle);
		// Walk the clipped tree: each non-empty node is an outline whose children are its holes.
		Queue<Ring> perim = new LinkedList<>();
		perim.add(border2);
		List windows = new ArrayList<>();
		while (true)
		{
			Ring rng = perim.poll();
			if (rng == null) break;
			// Nodes with an empty contour, such as the root, only forward their children.
			if (rng.getContour().isEmpty()) 
			{
				perim.addAll(rng.getChildren());
				continue;
			}
			windows.clear();
			// A filled outline's children are its holes. Their own children are queued as outlines
			// in their own right.
			for (Ring ring:rng.getChildren())
			{
				windows.add(ClipperUtils.toVertexList(ring.getContour()));
				perim.addAll(ring.getChildren());
			}
			
			MeshFactory.TriangleSource eartcut = MeshFactory.createMesh(ClipperUtils.toVertexList(rng.getContour()), windows,2);
			for (int i = 0,t = eartcut.triangleCount();i < t;++i)
			{
				double[][] vrt = eartcut.getTriangle(i);
				for (int j = 0;j < 3;++j)
				{
					// mirror reverses each triangle's vertex order, flipping its winding for the
					// opposite face.
					int k = mirror ? 2-j : j;
					ctx.sideStrip.setPointX(k,(float)vrt[j][0]-w2);
					// Height rises with tan(angle) toward y = 0. At 30° and depth 100, a vertex at
					// y = 0 sits about 57.7 above dh, and one at y = 100 sits at dh.
					ctx.sideStrip.setPointY(k,dh+e*(float)(getDepth()-vrt[j][1]));
					ctx.sideStrip.setPointZ(k,(float)vrt[j][1]-d2);
				}
				ctx.sideStrip.fillSurface(mods.copyTop().alignTop(0));
			}
		}
	}
	@Override
	public void buildGeometry(RenderContext ctx,MatrixStack transform, double dw)
	{
		MatrixStack mods;
		Contour border = new Contour(4);
		border.add(ClipperUtils.toPoint(0, 0));
		border.add(ClipperUtils.toPoint(getWidth(), 0));
		border.add(ClipperUtils.toPoint(getWidth(), getDepth()));
		border.add(ClipperUtils.toPoint(0, getDepth()));
		// 30 / sin 30° = 60.
		double borderHeight = thickness/Math.sin(angle);
		
		transform.setBounds(ctx.sideStrip);
		ctx.sideStrip.fillIndices(getPointIndex(0));
		// The outer face uses exact openings, is lifted by the slant length and takes its fill
		// index from getPointIndex(0). The inner face follows with extended openings and mirrored
		// winding.
		drawPanels(border, 0,ctx,transform,(float)getSlantLength(),false);
		ctx.sideStrip.fillIndices(0xffffff);
		drawPanels(border, borderHeight,ctx,transform,0,true);
		
		transform.setBounds(ctx.outerStrip);
		ctx.outerStrip.fillIndices(0xffffff);
		ctx.outerStrip.setPairFlags(true, false, true);
		ctx.outerStrip.setWidth(getWidth());
		ctx.outerStrip.setDepth(getDepth());
		ctx.outerStrip.setHeight(getSlantLength());
		// Control points 4 to 7 are shifted by dx, the full-depth rise used for the panels; depth
		// 100 at 30° gives dx ≈ 57.7.
		double dx = Math.tan(angle)*getDepth();
		ctx.outerStrip.setControlPoint(0, dx, 0, 6);
		ctx.outerStrip.setControlPoint(0, dx, 0, 7);
		ctx.outerStrip.setControlPoint(0, dx, 0, 4);
		ctx.outerStrip.setControlPoint(0, dx, 0, 5);
		mods = transform.copyTop().alignTop(0);
		ctx.outerStrip.render(mods);
		
		ctx.outerStrip.setVisible(true);
		ctx.outerStrip.setWidth(windowWidth*2);
		ctx.outerStrip.setDepth(halfHeight*2);
		// Per-window boxes reuse outerStrip. Points 6 and 7 take one shift for all windows, while
		// points 4 and 5 are set inside the loop.
		dx = Math.tan(angle)*halfHeight*2;
		ctx.outerStrip.setControlPoint(0, dx, 0, 6);
		ctx.outerStrip.setControlPoint(0, dx, 0, 7);
		for (int i = 0;i < points.size();)
		{
			double x = points.get(i++);
			double y = points.get(i++);
			double y2 = y-halfHeight-borderHeight;
			if (y2 < 1) y2 = 1;
			// y3 equals borderHeight unless the clamp applied. With halfHeight 33.77 and
			// borderHeight 60, y = 100 gives y3 = 60, but y = 50 clamps y2 to 1 and gives y3 ≈
			// 15.23.
			double y3 = y-halfHeight-y2;
			ctx.outerStrip.setControlPoint(0,dx+Math.tan(angle)*y3, -y3,4);
			ctx.outerStrip.setControlPoint(0,dx+Math.tan(angle)*y3, -y3,5);
			mods = transform.copyTop().alignLeft(x-windowWidth).alignNear(y-halfHeight).alignTop(Math.tan(angle)*(getDepth()-y-halfHeight));
			ctx.outerStrip.render(mods);
		}
	}
	@Override
	protected void loadProperties(Map p)
	{
		// The angle is read as raw radians, matching what saveProperties writes with
		// Double.toString.
		angle = MathUtil.parseDouble((String)p.get("a"));
		thickness = MathUtil.parseDouble((String)p.get("t"));
	}
	@Override
	public int getKind() {
		return 1;
	}
	@Override
	protected void copyFrom(Furniture old)
	{
		if (old instanceof WindowFrame) {
			WindowFrame wf = (WindowFrame)old;
			angle = wf.angle;
			thickness = wf.thickness;
		}
	}
	@Override
	protected void layoutContent(Painter paint)
	{
		addPoint(setPoint(point0, 0,0,0.5, 0,0,0));
		addMarkerPoint(pointQ, true);
		addPendingPoint(pointP);
		addPendingPoint(pointO);
		addPendingPoint(pointN);
		commitShapes();
		addPoint(pointQ);
		addPendingPoint(pointP);
		addPendingPoint(pointO);
		addPendingPoint(pointN);
		commitShapes();
		if (showTop) {
			// Draws a line ending at point0, then a V through point0 whose arms reach
			// min(0.8·depth, 15) in y and min(0.3·width, 10) in x; width 250 gives ww = 10.
			addPoint(setPoint(point1, 0,0,0.5, 0,0,1));
			addPendingPoint(point0);
			double hx = 0.8*getDepth();
			double hh = Math.min(hx,15);
			double wx = 0.3*getWidth();
			double ww = Math.min(wx,10);
			addPoint(setPoint(point1, -ww,0,0.5, hh,0,0));
			addPendingPoint(point0);
			addPendingPoint(setPoint(point1, ww,0,0.5, hh,0,0));
		}
		
		Math.sin(angle);
		for (int i = 0;i < points.size();)
		{
			double x = points.get(i++);
			double y = points.get(i++);
			// Each window outline is its own committed shape, spanning x ± windowWidth and y ±
			// halfHeight.
			addPoint(setPoint(point0, x-windowWidth,0,0, y-halfHeight,0,0));
			addPendingPoint(setPoint(point0, x+windowWidth,0,0, y-halfHeight,0,0));
			addPendingPoint(setPoint(point0, x+windowWidth,0,0, y+halfHeight,0,0));
			addPendingPoint(setPoint(point0, x-windowWidth,0,0, y+halfHeight,0,0));
			commitShapes();
		}
	}

	@Override
	public void addProperties(ArrayList<Widget> forms)
	{
		Widget[] inputs = new Widget[3];
		forms.add(inputs[0] = new Widget(PropertyType.NUMBER,"angle",Math.toDegrees(angle),0,Formula.FormattedRange.degrees(5,70)));
		forms.add(inputs[1] = new Widget(PropertyType.LENGTH,"thickness",thickness,0,new Formula.NumericRange(1,200)));
		forms.add(inputs[2] = new Widget(PropertyType.NUMBER,"windows",(double)(points.size()/2),0,new Formula.FormattedRange("0",0,10)));
	}
	@Override
	public void applyProperties(List<Widget> inputs,Level level, PlanController planCtl)
	{
		boolean changed = false;
		for (Widget input:inputs)
		{
			if ("angle".equals(input.title)) {
				// Angle and thickness are stored as given. The final refresh depends only on the
				// window count changing.
				angle = Math.toRadians((Double)input.value);
			} else if ("thickness".equals(input.title)) {
				thickness = (Double)input.value;
			} else if ("windows".equals(input.title)) {
				// The count is rounded and clamped to 0..10. Shrinking keeps the first newcount
				// pairs.
				int newcount = (int)Math.round((Double)input.value);
				if (newcount > 10) newcount = 10;
				if (newcount < 0) newcount = 0;
				int curcurtains = points.size()/2;
				if (newcount != curcurtains) {
					changed = true;
					if (newcount < curcurtains) {
						double[] arr = java.util.Arrays.copyOf(points.toArray(), newcount*2);
						points.clear();
						normalizedPoints.clear();
						addPoints(arr);
					}
					else {
						double[] arr = new double[newcount*2];
						if (points.size() > 0) System.arraycopy(points.toArray(), 0, arr, 0, points.size());
						// Existing windows keep their places, and each added window starts
						// centered at (W/2, D/2).
						int idx = points.size();
						while (idx < arr.length) {
							arr[idx++] = getWidth()/2.0;
							arr[idx++] = getDepth()/2.0;
						}
						points.clear();
						normalizedPoints.clear();
						addPoints(arr);
					}
				}
			}
		}
		if (changed) refresh();
	}
	@Override
	public void saveProperties(Map map)
	{
		super.saveProperties(map);
		map.put("a", Double.toString(angle));
		map.put("t", MathUtil.formatDouble(thickness));
	}
	
	@Override
	public RayTracer createPlanBehavior(Project project, Level level,PointHandle selectedPoint)
	{
		int count = points.size()/2;
		// The selected window is skipped, so each of the count-1 others gets a horizontal and a
		// vertical barrier through its center; three windows give four barriers.
		final RayTracer.Barrier[] barriers = new RayTracer.Barrier[(count-1)*2];
		for (int i = 0,b = 0;i < count;++i) {
			if (i == selectedPoint.index) continue;
			PointHandle p1 = newPointHandle(i);
			barriers[b++] = RayTracer.createBarrier(p1.getX(),p1.getY(), 1,0,true,0);
			barriers[b++] = RayTracer.createBarrier(p1.getX(),p1.getY(), 0,1,true,0);
		}
		return new RayTracer() {

			@Override
			public void prepareBarriers(BarrierVisitor visitor)
			{
				for (Barrier b:barriers)
					visitor.visit(b);
			}
		};
	}
	public double getPreferredHeight() {
		return 300;
	}
	@Override
	public double getPadding() {
		return 0;
	}
}
