package app.render.torus;

import app.drawing.Resources2;
import app.furniture.ShapeView;

/**
 * The built-in 3D models that symbol scripts name with MOD3D:&lt;code&gt; (ShapeView.Mod3DStep).
 * Each builds its body from the context's builders inside the item's box: the stack's current
 * level is the box, centred at the origin, x across its width, y up (from -height/2 at the bottom
 * to +height/2 at the top) and z along its plan depth (-depth/2 at the plan's first edge).
 * Colours are the item's part colours, as the symbol's COL: entry lists them.
 */
public enum Mod3DKind {
	/** A basin tap standing on the back edge of a rectangular basin. */
	basinBattery("basinBattery") {
		@Override
		public void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view) {
			battery(rc, ms, view.getColor(1), 0.0, -depth / 2.0 + 2.0 + 7.0, height, 0.0);
		}
	},
	/** A basin tap in the wall corner of a corner basin, turned toward its bowl. */
	cornerBasinBattery("cornerBasinBattery") {
		@Override
		public void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view) {
			battery(rc, ms, view.getColor(1), -0.25 * width, -0.25 * depth, height, 45.0);
		}
	},
	/** A shower column on the wall: mixer bar with its wall brackets, riser, arm and round head. */
	showerSystem("showerSystem") {
		@Override
		public void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view) {
			int color = view.getColor(0);
			double bottom = -height / 2.0;
			double barZ = z(0.1625, depth);
			// Mixer bar across the whole width, 6 high, at the foot of the column.
			box(rc, ms, color, width, 6.0, 0.075 * depth, 0.0, bottom + 3.0, barZ);
			// Two brackets between the wall and the bar.
			box(rc, ms, color, 0.22 * width, 4.0, 0.125 * depth, x(0.25, width), bottom + 3.0, z(0.0625, depth));
			box(rc, ms, color, 0.22 * width, 4.0, 0.125 * depth, x(0.75, width), bottom + 3.0, z(0.0625, depth));
			// Riser from the bar up to the arm.
			cylinder(rc, ms, color, 1.25, 1.25, height - 6.0 - 2.0, 7, true, 0.0, bottom + 6.0 + (height - 8.0) / 2.0, barZ);
			// Arm out to the head, just under the top.
			box(rc, ms, color, 0.08 * width, 2.0, 0.52 * depth, 0.0, height / 2.0 - 1.0, z(0.46, depth));
			// Round head at the end of the arm.
			cylinder(rc, ms, color, 0.254 * width, 0.14 * depth, 2.0, 23, true, 0.0, height / 2.0 - 3.0, z(0.86, depth));
		}
	},
	/** A wall water heater: an upright tank filling the box, with its two pipes at the foot. */
	waterHeater("waterHeater") {
		@Override
		public void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view) {
			int color = view.getColor(0);
			double pipe = Math.min(8.0, height / 4.0);
			cylinder(rc, ms, color, width / 2.0, depth / 2.0, height - pipe, 23, true, 0.0, pipe / 2.0, 0.0);
			cylinder(rc, ms, 0xaaaaaa, 1.0, 1.0, pipe, 7, false, -width / 6.0, -height / 2.0 + pipe / 2.0, 0.0);
			cylinder(rc, ms, 0xaaaaaa, 1.0, 1.0, pipe, 7, false, width / 6.0, -height / 2.0 + pipe / 2.0, 0.0);
		}
	},
	/** A microwave oven: body, a dark door on the front, the control panel at its right and a handle. */
	microwave("microwave") {
		@Override
		public void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view) {
			int color = view.getColor(0);
			double front = depth / 2.0;
			box(rc, ms, color, width, height, depth - 3.0, 0.0, 0.0, -1.5);
			box(rc, ms, 0x303030, width - 10.0, height - 4.0, 3.0, -5.0, 0.0, front - 1.5);
			box(rc, ms, color, 10.0, height, 3.0, width / 2.0 - 5.0, 0.0, front - 1.5);
			box(rc, ms, color, 2.0, 0.6 * height, 3.0, width / 2.0 - 16.0, 0.0, front + 1.5);
		}
	},
	/** A floor bidet: foot, oval bowl on top and the tap at its wall end. */
	bidet("bidet") {
		@Override
		public void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view) {
			int color = view.getColor(0);
			double bowl = Math.min(15.0, height / 2.0);
			cylinder(rc, ms, color, width / 2.0, depth / 2.0, bowl, 23, true, 0.0, height / 2.0 - bowl / 2.0, 0.0);
			cylinder(rc, ms, color, 0.3 * width, 0.35 * depth, height - bowl, 23, false, 0.0, -bowl / 2.0, 0.05 * depth);
			// The tap stands 3 to 15 in from the wall end of the plan (its last edge).
			box(rc, ms, view.getColor(1), 4.0, 8.0, 12.0, 0.0, height / 2.0 + 4.0, depth / 2.0 - 9.0);
		}
	},
	/** A standing loudspeaker: cabinet on four legs with a woofer and a tweeter on its front. */
	speaker("speaker") {
		@Override
		public void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view) {
			double legs = Math.min(10.0, 0.1 * height);
			double body = height - legs;
			double bodyDepth = 0.985 * depth;
			double front = -depth / 2.0 + bodyDepth;
			box(rc, ms, view.getColor(0), width, body, bodyDepth, 0.0, height / 2.0 - body / 2.0, -depth / 2.0 + bodyDepth / 2.0);
			double legX = width / 2.0 - 2.0;
			double legZ = bodyDepth / 2.0 - 2.0;
			double legY = -height / 2.0 + legs / 2.0;
			double bodyZ = -depth / 2.0 + bodyDepth / 2.0;
			for (int i = 0; i < 4; i++) {
				cylinder(rc, ms, view.getColor(3), 1.0, 1.0, legs, 7, false, (i & 1) == 0 ? -legX : legX, legY, bodyZ + ((i & 2) == 0 ? -legZ : legZ));
			}
			double bodyBottom = -height / 2.0 + legs;
			double woofer = Math.min(0.4 * width, 0.2 * body);
			driver(rc, ms, view, woofer, bodyBottom + body / 3.0, front);
			driver(rc, ms, view, woofer / 2.0, bodyBottom + 0.75 * body, front);
		}
	};

	public final String code;

	Mod3DKind(String code) {
		this.code = code;
	}

	/**
	 * Builds the model into the box of the stack's current level. width, height and depth are the
	 * box's sizes (plan width, vertical height, plan depth).
	 */
	public abstract void apply(RenderContext rc, MatrixStack ms, double width, double height, double depth, ShapeView view);

	/** Centre x of a plan fraction across the width. */
	static double x(double fraction, double width) {
		return (fraction - 0.5) * width;
	}

	/** Centre z of a plan fraction along the depth. */
	static double z(double fraction, double depth) {
		return (fraction - 0.5) * depth;
	}

	/** A box of the given sizes centred at (x, y, z), all faces drawn. */
	static void box(RenderContext rc, MatrixStack ms, int color, double w, double h, double d, double x, double y, double z) {
		StrokeRenderer strip = rc.outerStrip;
		strip.reset();
		strip.fillIndices(color);
		strip.setWidth(w);
		strip.setHeight(h);
		strip.setDepth(d);
		strip.render(ms.copyTop().translate(x, y, z));
	}

	/** An upright elliptic cylinder centred at (x, y, z); caps drawn on both ends or on neither. */
	static void cylinder(RenderContext rc, MatrixStack ms, int color, double radiusX, double radiusZ, double h, int segments, boolean caps, double x, double y, double z) {
		TorusSurface strip = rc.capStrip;
		strip.reset();
		strip.fillIndices(color);
		strip.setRadiusX(radiusX);
		strip.setRadiusY(radiusZ);
		strip.setThickness(h);
		strip.setSegments(segments);
		strip.setEdge(caps, 0);
		strip.setEdge(caps, 1);
		strip.draw(ms.copyTop().translate(x, y, z));
	}

	/** A round loudspeaker driver on the front face at height y: its frame ring and the cone inside. */
	static void driver(RenderContext rc, MatrixStack ms, ShapeView view, double radius, double y, double front) {
		TorusSurface strip = rc.capStrip;
		strip.reset();
		strip.setSegments(23);
		strip.fillIndices(view.getColor(1));
		strip.setRadiusX(radius);
		strip.setRadiusY(radius);
		strip.setThickness(0.5);
		strip.draw(ms.copyTop().translate(0.0, y, front + 0.25).rotateX(90.0, 0.0, 0.0));
		strip.fillIndices(view.getColor(2));
		strip.setRadiusX(0.8 * radius);
		strip.setRadiusY(0.8 * radius);
		strip.setThickness(1.0);
		strip.draw(ms.copyTop().translate(0.0, y, front + 0.5).rotateX(90.0, 0.0, 0.0));
	}

	/**
	 * A basin tap (the part model "BathroomHandbasinBattery", 14 deep) standing on the top of the
	 * box at (x, z), its spout turned by angle degrees from the front.
	 */
	static void battery(RenderContext rc, MatrixStack ms, int color, double x, double z, double height, double angle) {
		MirroredMesh tap = rc.lidStrip;
		tap.clearModifiers();
		tap.setFlips(null);
		tap.setProfile(Resources2.materials.get("BathroomHandbasinBattery"));
		tap.setUniformSize(14.0);
		tap.setIndex(color, 0);
		tap.draw(ms.copyTop().translate(x, height / 2.0 + tap.getThickness() / 2.0, z).rotateY(angle, 0.0, 0.0));
	}
}
