/*
 * Models a wavy curtain in which each curtain is a pair of ends on the horizontal midline, stored
 * as four values (x, y, x, y) in points. buildGeometry turns each pair's span into sine-shaped
 * strips plus a bottom rail, and layoutContent draws the same wave in plan. The wavelength is
 * shared by both. It is stored under "wave", edited on the property page and copied from a
 * replaced WaveCurtain.
 */
package app.furniture;

import annotation.ArrowRenderer;
import annotation.Painter;
import app.collision.Level;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.render.torus.SurfaceBuilder;
import app.tools.PlanController;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WaveCurtain extends PointFurniture
{
	private final LayoutPoint point0 = new LayoutPoint();
	private final LayoutPoint point1 = new LayoutPoint();
	private final LayoutPoint point2 = new LayoutPoint();
	private final LayoutPoint point3 = new LayoutPoint();
	private double wavelength = 20;
	public WaveCurtain(int id) {
		super(id, true);
	}

	@Override
	public void movePoint(int id,double x,double y)
	{
		// Clamps x to the width and pins y to the midline, whatever y the caller passes.
		if (x<0) x = 0;
		if (x>offsetX) x = offsetX;
		super.movePoint(id,x,offsetY/2);
	}
	/**
	 * One curtain across the whole width, as the property page makes it.
	 */
	@Override
	protected double[] getDefaultPoints() {
		return new double[] {0, offsetY/2, offsetX, offsetY/2};
	}
	protected double getMinDimension() {
		return 200;
	}
	public boolean isFlat() {
		return true;
	}
	@Override
	public double getMinWidth() {
		return 5;
	}
	protected double getMinSpacing() {
		return 2;
	}
	protected double getMaxSpacing() {
		return 2;
	}
	/**
	 * Takes about 6.666 samples per wavelength: width 100 with wavelength 20 gives count 33, step
	 * ≈ 3.03 and 34 points, the last exactly at width. Zero width adds nothing, and count is at
	 * least 1.
	 */
	private void addSineSegments(SurfaceBuilder.Contour strip,double max,double width)
	{
		if (width == 0) return;
		int count = Math.max(1, (int)(width/wavelength*6.666));
		double step = width/count;
		double angle = 2*Math.PI/wavelength;
		for (int i = 0;i <= count; ++i)
		{
			double x = step*i;
			strip.addPoint(x, max*Math.sin(x*angle),null);
		}
	}
	public double getPreferredHeight() {
		return 225;
	}
	@Override
	public double getPadding() {
		return 10;
	}
	@Override
	public void buildGeometry(RenderContext ctx,MatrixStack transform, double dw)
	{
		MatrixStack mods = transform;
		double maxH = getDepth()/2;
		mods.setBounds(ctx.topStrip);
		ctx.topStrip.setUseStrips(true);
		// Stepping by 4 visits one curtain. Values i and i+2 are its two x values, and min/max
		// make their order irrelevant.
		for (int i = 0,t = points.size();i < t;i += 4)
		{
			ctx.topStrip.reset();
			ctx.topStrip.fillIndices(getPointIndex(0));
			double x1 = points.get(i);
			double x2 = points.get(i+2);
			double pos = Math.min(x1,x2);
			double width = Math.max(x1, x2)-pos;
			{
				// Both contours reuse the same samples: one swings by half the depth, the other
				// keeps a fixed 1.2 amplitude just inside +dw/2.
				addSineSegments(ctx.topStrip.addContour(-dw/2,0,0),maxH,width);
				addSineSegments(ctx.topStrip.addContour(dw/2-1.2,0,0),1.2,width);
				ctx.topStrip.triangulate(mods.copyTop().alignTop(0).alignLeft(pos-width/2));
			}
			// The same contours are triangulated a second time with the inverted flag set.
			ctx.topStrip.setInverted(true);
			ctx.topStrip.setVisible(true);
			ctx.topStrip.triangulate(transform.copyTop().alignTop(0).alignLeft(pos-width/2));
		}
		transform.setBounds(ctx.outerStrip);
		ctx.outerStrip.fillIndices(getPointIndex(1));
		ctx.outerStrip.setWidth(getWidth());
		ctx.outerStrip.setDepth(1.2);
		ctx.outerStrip.setHeight(1.2);
		mods = transform.copyTop().alignBottom(0);
		ctx.outerStrip.render(mods);
	}
	@Override
	protected void loadProperties(Map p)
	{
		// A parsed 0 falls back to 20, which keeps the divisions by wavelength finite.
		wavelength = MathUtil.parseDouble((String)p.get("wave"));
		if (wavelength == 0) wavelength = 20;
	}
	@Override
	public int getPointCount() {
		return 2;
	}
	@Override
	protected void copyFrom(Furniture old)
	{
		if (old instanceof WaveCurtain) {
			WaveCurtain ctn = (WaveCurtain)old;
			wavelength = ctn.wavelength;
		}
	}
	@Override
	protected void layoutContent(Painter paint)
	{
		double h = getDepth()/2;
		for (int i = 0,t = points.size();i < t;i += 4)
		{
			double x1 = points.get(i);
			double x2 = points.get(i+2);
			double pos = Math.min(x1,x2);
			double width = Math.max(x1, x2)-pos;
			if (width == 0) continue;
			int count = Math.max(1, (int)(width/wavelength*6.666));
			double step = width/count;
			double angle = 2*Math.PI/wavelength;
			for (int j = 0;j <= count; ++j)
			{
				double x = pos+step*j;
				// Samples use absolute x, so the phase depends on where the curtain starts. h1
				// spans 0 to the full depth; for example, depth 40 gives values between 0 and 40.
				double h1 = h + h*Math.sin(x*angle);
				setPoint(point0, x, 0,0, h1,0, 0);
				// The first sample starts a path and the rest extend it, giving one polyline per
				// curtain.
				if (j == 0)
					addMarkerPointPlain(point0, false, true, 0);
				else addPendingPoint(point0);
			}
		}
		setPoint(point0, 0,0,0, 0.6,0, 0.5);
		setPoint(point1, 0,0,1, 0.6,0, 0.5);
		setPoint(point2, 0,0,1, -0.6,0, 0.5);
		setPoint(point3, 0,0,0, -0.6,0, 0.5);
		addSymmetricRectangleAt(point0, point1, point2, point3, 0, true, 1);
		addSymmetricRectangle(point0, point1, point2, point3, 0, false);
		commitShapes();
	}
	public double getHeight() {
		return offsetX;
	}

	@Override
	public void addProperties(ArrayList<Widget> forms)
	{
		Widget[] inputs = new Widget[2];
		inputs[0] = new Widget(PropertyType.LENGTH,"wave",wavelength,2131886344,new Formula.NumericRange(2,5000));
		inputs[1] = new Widget(PropertyType.NUMBER,"curtains",(double)(points.size()/4),2131886343,new Formula.FormattedRange("0",1,10));
		forms.add(inputs[0]);
		forms.add(inputs[1]);
	}
	@Override
	public void applyProperties(List<Widget> inputs,Level level, PlanController planCtl)
	{
		boolean changed = false;
		for (Widget input:inputs)
		{
			if ("wave".equals(input.title)) {
				double newlen = (Double)input.value;
				// changed is set only when the difference exceeds MathUtil.isZero's tolerance.
				// Non-positive input still reverts to 20.
				changed |= !MathUtil.isZero(newlen-wavelength);
				wavelength = newlen;
				if (wavelength<=0) wavelength = 20;
			}
			else if ("curtains".equals(input.title)) {
				// The count is rounded and clamped to 1..10. Shrinking keeps the leading
				// newcount*4 values, so the first curtains are unchanged.
				int newcount = (int)Math.round((Double)input.value);
				if (newcount > 10) newcount = 10;
				if (newcount < 1) newcount = 1;
				int curcurtains = points.size()/4;
				if (newcount != curcurtains) {
					changed = true;
					if (newcount < curcurtains) {
						double[] arr = java.util.Arrays.copyOf(points.toArray(), newcount*4);
						points.clear();
						normalizedPoints.clear();
						addPoints(arr);
					}
					else {
						double[] arr = new double[newcount*4];
						if (points.size() > 0) System.arraycopy(points.toArray(), 0, arr, 0, points.size());
						int size = newcount*2;
						double step = 1.0/(size-1);
						double mid = getDepth()/2;
						// Growing writes newcount*2 ends evenly across the width, starting from
						// index zero. For example, newcount 2 gives x = 0, W/3, 2W/3 and W.
						// newcount is at least 1, so size-1 is never zero.
						for (int i = 0,idx = 0;i < size;++i) {
							arr[idx++] = getWidth()*i*step;
							arr[idx++] = mid; 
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
	public void resetState() {
		// Mirrors the curtain by toggling horizontal reversal, and clears rotation before
		// refreshing.
		setReversedX(!isReversedX());
		setAngle(0);
		refresh();
	}
	@Override
	public void saveProperties(Map map)
	{
		super.saveProperties(map);
		map.put("wave", MathUtil.formatDouble(wavelength));
	}
	@Override
	public ArrowRenderer[] getHandleParts(PointHandle point)
	{
		return new ArrowRenderer[] {
			new DimensionDrawer(pieces.get(1), isReversedX(), true),
		};
	}
}
