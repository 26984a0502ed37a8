/*
 * Builds a resizable sofa in three shapes, both as a 3D model and as a 2D plan outline, with the
 * arm width as its one editable, saved property. buildGeometry and layoutContent each test
 * fitsShortLayout first and fitsMediumLayout second, so both views always choose the same branch:
 * a straight sofa, a sofa with a longer end piece of seatSpan width on the right, or an L-shaped
 * corner sofa. In every branch the space left after the arms and any end or corner piece is split
 * into seats of floor(space / 75) equal parts, with at least one seat in the model. armWidth is
 * the shared state read by every branch and by the size limits. Inside this class it is written
 * only by loadProperties, applyProperties and copyFrom, and applyProperties calls refresh when the
 * value changes.
 */
package app.furniture;

import app.tools.PlanController;
import annotation.Painter;
import app.collision.Level;
import app.collision.Project;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.MirroredMesh;
import app.render.torus.RenderContext;
import app.drawing.Resources2;
import app.math.MathUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LivingSofa extends Furniture {
	final double backThickness = 6.0;
	final double baseThickness = 5.0;
	final double seatLimit = 85.0;
	/**
	 * cornerSize is subtracted from offsetY in both layout tests, so changing it moves the
	 * thresholds between all three shapes.
	 */
	final double cornerSize = 25.0;
	final double armOffset = 7.0;
	/**
	 * Defaults to 15. The property widget limits it to 0..30, and loadProperties caps it at 30. A
	 * value of 0 drops the arm outlines in layoutContent and gives a plan corner radius of 0.
	 */
	private double armWidth = 15.0;

	/* 创建家具实例。 */
	public LivingSofa(int id) {
		// The id is passed unchanged to Furniture.
		super(id);
	}

	/* 绘制家具三维实体。 */
	@Override
	public void buildGeometry(RenderContext render, MatrixStack m33, double height) {
		double armDepth;
      if(this.fitsShortLayout()) {
         armDepth = this.getDepth();
      } else {
         armDepth = 85.0;
      }

      // Heights are split top-down: 19 goes to the seat cushion, then 15 to the base if it fits,
      // and the rest to the legs. Example: height 45 gives bodyHeight 26, baseHeight 15 and
      // legHeight 11. Height 30 gives bodyHeight 11, which is under 15, so the base takes all 11
      // and legHeight is 0.
      double bodyHeight = height - 19.0;
      double baseHeight = bodyHeight - 15.0;
      if(baseHeight < 0.0) {
         baseHeight = bodyHeight;
      } else {
         baseHeight = 15.0;
      }

      double legHeight = bodyHeight - baseHeight;
      if(legHeight < 0.0) {
         legHeight = 0.0;
      }

      // render.lidStrip is one shared drawer. Its profile, modifiers, size and color index persist
      // between calls, so each draw uses whatever was set most recently, and the order of setter
      // calls below decides the shape of every part.
      m33.setBounds(render.lidStrip);
      render.lidStrip.clearModifiers();
      // The short seat, base and back profiles are loaded once and reused by all three layouts.
      Material seatMaterial = Resources2.materials.get("LivingSofaShortSeat");
      Material baseMaterial = Resources2.materials.get("LivingSofaShortBase");
      Material backMaterial = Resources2.materials.get("LivingSofaShortBack");
      Material legMaterial = Resources2.materials.get("LivingSofaLegStraight");
      // First corner leg: the corner profile with a Z mirror, sized to legHeight, in colors[1].
      // Legs use colors[1] and every upholstered part uses colors[0].
      render.lidStrip.setProfile(Resources2.materials.get("LivingSofaLegCorner"));
      render.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorZ);
      render.lidStrip.setUniformSize(legHeight);
      render.lidStrip.setIndex(this.colors[1], 0);
      render.lidStrip.draw(m33.copyTop().alignLeft(0.0 + this.armWidth).alignTop(0.0).alignNear(6.0));
      Material armMaterial;
      // Straight sofa: the other three legs reuse the corner profile, changing only the modifiers
      // and alignment so each mirror matches its corner.
      if(this.fitsShortLayout()) {
         render.lidStrip.clearModifiers();
         render.lidStrip.draw(m33.copyTop().alignLeft(0.0 + this.armWidth).alignTop(0.0).alignFar(7.0));
         render.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0 + this.armWidth).alignTop(0.0).alignFar(7.0));
         render.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorZ);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0 + this.armWidth).alignTop(0.0).alignNear(6.0));
         armMaterial = Resources2.materials.get("LivingSofaLeft");
         render.lidStrip.setProfile(armMaterial);
         render.lidStrip.clearModifiers();
         render.lidStrip.setWidth(this.armWidth);
         render.lidStrip.setHeight(46.0);
         // The arms run the depth less 6 and 5, the same reduction the base pieces use, and are
         // aligned 5 from the near side like the bases.
         render.lidStrip.setDepth(armDepth - 6.0 - 5.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         // The left arm uses the profile as is, and the right arm reuses it with an X mirror.
         render.lidStrip.draw(m33.copyTop().alignLeft(0.0).alignTop(legHeight).alignNear(5.0));
         render.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorX);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0).alignTop(legHeight).alignNear(5.0));
         double divisor = 1.0;
         // Seats share the width between the two arms. Example: width 200 with armWidth 15 gives
         // floor(170 / 75) = 2 seats of 85 each. Width 100 gives floor(70 / 75) = 0, which is
         // raised to 1, so a single 70-wide seat fills the gap.
         int seatCount = (int)Math.floor((this.getWidth() - this.armWidth - this.armWidth) / 75.0);
         if(seatCount == 0) {
            seatCount = 1;
         }

         // divisor stays 1 for a single seat, so seatWidth is then the whole gap.
         if(seatCount > 1) {
            divisor = (double)seatCount;
         }

         double seatWidth = (this.getWidth() - this.armWidth - this.armWidth) / divisor;
         render.lidStrip.setWidth(seatWidth);

         // Each seat is a base, a cushion and a back section, offset by i * seatWidth from the
         // left arm. Width is set once before the loop, but the profile, height and depth change
         // per part, so they are reset on every pass.
         for(int i = 0; i < seatCount; ++i) {
            render.lidStrip.setProfile(baseMaterial);
            render.lidStrip.setHeight(baseHeight);
            render.lidStrip.setDepth(this.getDepth() - 6.0 - 5.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignTop(legHeight).alignNear(5.0));
            render.lidStrip.setProfile(seatMaterial);
            render.lidStrip.setHeight(19.0);
            render.lidStrip.setDepth(this.getDepth() - 25.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignBottom(0.0).alignFar(0.0));
            render.lidStrip.setProfile(backMaterial);
            render.lidStrip.setHeight(64.0);
            render.lidStrip.setDepth(25.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignTop(legHeight + baseHeight).alignNear(0.0));
         }
      } else if(this.fitsMediumLayout()) {
         render.lidStrip.clearModifiers();
         // Here the two legs on this side are placed from 78 minus the leg profile's thickness,
         // not from the far side as in the straight sofa.
         render.lidStrip.draw(m33.copyTop().alignLeft(0.0 + this.armWidth).alignTop(0.0).alignNear(78.0 - render.lidStrip.getThickness()));
         render.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0 + this.armWidth).alignTop(0.0).alignNear(78.0 - render.lidStrip.getThickness()));
         render.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorZ);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0 + this.armWidth).alignTop(0.0).alignNear(6.0));
         armMaterial = Resources2.materials.get("LivingSofaLeft");
         render.lidStrip.setProfile(armMaterial);
         render.lidStrip.clearModifiers();
         render.lidStrip.setWidth(this.armWidth);
         render.lidStrip.setHeight(46.0);
         render.lidStrip.setDepth(74.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignLeft(0.0).alignTop(legHeight).alignNear(5.0));
         render.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorX);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0).alignTop(legHeight).alignNear(5.0));
         render.lidStrip.setProfile(Resources2.materials.get("LivingSofaLongBase"));
         render.lidStrip.clearModifiers();
         render.lidStrip.setWidth(this.seatSpan() - this.armWidth);
         render.lidStrip.setHeight(baseHeight);
         render.lidStrip.setDepth(this.getDepth() - 6.0 - 5.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(this.armWidth).alignTop(legHeight).alignNear(5.0));
         render.lidStrip.setProfile(Resources2.materials.get("LivingSofaLongSeat"));
         render.lidStrip.setHeight(19.0);
         render.lidStrip.setDepth(this.getDepth() - 25.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(this.armWidth).alignTop(legHeight + baseHeight).alignFar(0.0));
         render.lidStrip.setProfile(backMaterial);
         render.lidStrip.setHeight(64.0);
         render.lidStrip.setDepth(25.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(this.armWidth).alignTop(legHeight + baseHeight).alignNear(0.0));
         double divisor = 1.0;
         // Example: width 300, armWidth 15 and seatSpan min(278, 85) = 85 give floor(200 / 75) = 2
         // seats of 100 each.
         int seatCount = (int)Math.floor((this.getWidth() - this.armWidth - this.seatSpan()) / 75.0);
         if(seatCount == 0) {
            seatCount = 1;
         }

         if(seatCount > 1) {
            divisor = (double)seatCount;
         }

         double seatWidth = (this.getWidth() - this.armWidth - this.seatSpan()) / divisor;
         render.lidStrip.setWidth(seatWidth);

         for(int i = 0; i < seatCount; ++i) {
            render.lidStrip.setProfile(baseMaterial);
            render.lidStrip.setHeight(baseHeight);
            render.lidStrip.setDepth(74.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignTop(legHeight).alignNear(5.0));
            render.lidStrip.setProfile(seatMaterial);
            render.lidStrip.setHeight(19.0);
            render.lidStrip.setDepth(60.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignBottom(0.0).alignNear(25.0));
            render.lidStrip.setProfile(backMaterial);
            render.lidStrip.setHeight(64.0);
            render.lidStrip.setDepth(25.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignTop(legHeight + baseHeight).alignNear(0.0));
         }

         // Straight legs: two sit under the inner edge of the end piece, inset by the profile's X
         // extent plus 1 from seatSpan, and one sits just inside the right arm.
         render.lidStrip.setProfile(legMaterial);
         render.lidStrip.setUniformSize(legHeight);
         render.lidStrip.setIndex(this.colors[1], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(this.seatSpan() - render.lidStrip.getExtentX() - 0.0 - 1.0).alignTop(0.0).alignFar(8.0));
         render.lidStrip.draw(m33.copyTop().alignRight(this.seatSpan() - render.lidStrip.getExtentX() - 0.0 - 1.0).alignTop(0.0).alignNear(77.0 - render.lidStrip.getThickness()));
         render.lidStrip.draw(m33.copyTop().alignRight(0.0 + this.armWidth + 1.0).alignTop(0.0).alignFar(8.0));
      } else {
         render.lidStrip.clearModifiers();
         render.lidStrip.draw(m33.copyTop().alignLeft(0.0 + this.armWidth).alignTop(0.0).alignNear(78.0 - render.lidStrip.getThickness()));
         render.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
         render.lidStrip.draw(m33.copyTop().alignRight(6.0).alignTop(0.0).alignNear(78.0 - render.lidStrip.getThickness()));
         render.lidStrip.addModifier(MirroredMesh.MirrorMode.mirrorZ);
         render.lidStrip.draw(m33.copyTop().alignRight(6.0).alignTop(0.0).alignNear(6.0));
         armMaterial = Resources2.materials.get("LivingSofaLeft");
         render.lidStrip.setProfile(armMaterial);
         render.lidStrip.clearModifiers();
         render.lidStrip.setWidth(this.armWidth);
         render.lidStrip.setHeight(46.0);
         render.lidStrip.setDepth(74.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignLeft(0.0).alignTop(legHeight).alignNear(5.0));
         render.lidStrip.setProfile(Resources2.materials.get("LivingSofaCornerBase"));
         render.lidStrip.setWidth(80.0);
         render.lidStrip.setDepth(80.0);
         render.lidStrip.setHeight(baseHeight);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(5.0).alignTop(legHeight).alignNear(5.0));
         render.lidStrip.setProfile(Resources2.materials.get("LivingSofaCornerColumn"));
         render.lidStrip.setWidth(25.0);
         render.lidStrip.setDepth(25.0);
         render.lidStrip.setHeight(64.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0).alignTop(legHeight + baseHeight).alignNear(0.0));
         render.lidStrip.setProfile(backMaterial);
         render.lidStrip.setHeight(64.0);
         render.lidStrip.setWidth(60.0);
         render.lidStrip.setDepth(25.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(25.0).alignTop(legHeight + baseHeight).alignNear(0.0));
         // The same 60-wide back is drawn again with rotateRight, on the other side of the corner
         // column.
         render.lidStrip.setModifier(MirroredMesh.MirrorMode.rotateRight);
         render.lidStrip.draw(m33.copyTop().alignRight(0.0).alignTop(legHeight + baseHeight).alignNear(25.0));
         render.lidStrip.setProfile(Resources2.materials.get("LivingSofaCornerSeat"));
         render.lidStrip.clearModifiers();
         render.lidStrip.setHeight(19.0);
         render.lidStrip.setWidth(60.0);
         render.lidStrip.setDepth(60.0);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(25.0).alignTop(legHeight + baseHeight).alignNear(25.0));
         double divisor = 1.0;
         // Both rows reserve armWidth plus 85 for the arm and the corner. Example: width 250 with
         // armWidth 15 gives floor(150 / 75) = 2 front seats of 75. Depth 180 gives floor(80 / 75)
         // = 1 side seat of 80.
         int seatCount = (int)Math.floor((this.getWidth() - this.armWidth - 85.0) / 75.0);
         if(seatCount == 0) {
            seatCount = 1;
         }

         if(seatCount > 1) {
            divisor = (double)seatCount;
         }

         double seatWidth = (this.getWidth() - this.armWidth - 85.0) / divisor;
         render.lidStrip.setWidth(seatWidth);

         for(int i = 0; i < seatCount; ++i) {
            render.lidStrip.setProfile(baseMaterial);
            render.lidStrip.setHeight(baseHeight);
            render.lidStrip.setDepth(74.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignTop(legHeight).alignNear(5.0));
            render.lidStrip.setProfile(seatMaterial);
            render.lidStrip.setHeight(19.0);
            render.lidStrip.setDepth(60.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignBottom(0.0).alignNear(25.0));
            render.lidStrip.setProfile(backMaterial);
            render.lidStrip.setHeight(64.0);
            render.lidStrip.setDepth(25.0);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignLeft(this.armWidth + (double)i * seatWidth).alignTop(legHeight + baseHeight).alignNear(0.0));
         }

         // divisor must be reset to 1 here, or a single side seat would be divided by the front
         // row's count.
         divisor = 1.0;
         int sideSeatCount = (int)Math.floor((this.getDepth() - this.armWidth - 85.0) / 75.0);
         if(sideSeatCount == 0) {
            sideSeatCount = 1;
         }

         if(sideSeatCount > 1) {
            divisor = (double)sideSeatCount;
         }

         double sideSeatWidth = (this.getDepth() - this.armWidth - 85.0) / divisor;

         // Side seats repeat the front-row parts with rotateRight set before every draw. The
         // offset along the row goes to alignFar instead of alignLeft.
         for(int i = 0; i < sideSeatCount; ++i) {
            render.lidStrip.setProfile(baseMaterial);
            render.lidStrip.setHeight(baseHeight);
            render.lidStrip.setWidth(sideSeatWidth);
            render.lidStrip.setDepth(74.0);
            render.lidStrip.setModifier(MirroredMesh.MirrorMode.rotateRight);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignFar(this.armWidth + (double)i * sideSeatWidth).alignTop(legHeight).alignRight(5.0));
            render.lidStrip.setProfile(seatMaterial);
            render.lidStrip.setHeight(19.0);
            render.lidStrip.setWidth(sideSeatWidth);
            render.lidStrip.setDepth(60.0);
            render.lidStrip.setModifier(MirroredMesh.MirrorMode.rotateRight);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignFar(this.armWidth + (double)i * sideSeatWidth).alignBottom(0.0).alignRight(25.0));
            render.lidStrip.setProfile(backMaterial);
            render.lidStrip.setHeight(64.0);
            render.lidStrip.setWidth(sideSeatWidth);
            render.lidStrip.setDepth(25.0);
            render.lidStrip.setModifier(MirroredMesh.MirrorMode.rotateRight);
            render.lidStrip.setIndex(this.colors[0], 0);
            render.lidStrip.draw(m33.copyTop().alignFar(this.armWidth + (double)i * sideSeatWidth).alignTop(legHeight + baseHeight).alignRight(0.0));
         }

         // The arm closing the side row reuses the left-arm profile with mirrorX followed by
         // rotateRight.
         render.lidStrip.setProfile(armMaterial);
         render.lidStrip.setWidth(this.armWidth);
         render.lidStrip.setHeight(46.0);
         render.lidStrip.setDepth(74.0);
         render.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
         render.lidStrip.addModifier(MirroredMesh.MirrorMode.rotateRight);
         render.lidStrip.setIndex(this.colors[0], 0);
         render.lidStrip.draw(m33.copyTop().alignFar(0.0).alignTop(legHeight).alignRight(5.0));
         // Remaining legs: a corner leg with an X mirror at the far end, then a plain corner leg
         // and a straight leg at the inner corner, placed 79 minus the profile's X extent minus 2
         // from the right.
         render.lidStrip.setProfile(Resources2.materials.get("LivingSofaLegCorner"));
         render.lidStrip.setUniformSize(legHeight);
         render.lidStrip.setIndex(this.colors[1], 0);
         render.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
         render.lidStrip.draw(m33.copyTop().alignRight(6.0).alignTop(0.0).alignFar(this.armWidth + 1.0));
         render.lidStrip.setUniformSize(legHeight);
         render.lidStrip.setIndex(this.colors[1], 0);
         render.lidStrip.clearModifiers();
         render.lidStrip.draw(m33.copyTop().alignRight(79.0 - render.lidStrip.getExtentX() - 1.0 - 1.0).alignTop(0.0).alignFar(this.armWidth + 1.0));
         render.lidStrip.setProfile(legMaterial);
         render.lidStrip.setUniformSize(legHeight);
         render.lidStrip.setIndex(this.colors[1], 0);
         render.lidStrip.draw(m33.copyTop().alignRight(79.0 - render.lidStrip.getExtentX() - 1.0 - 1.0).alignTop(0.0).alignNear(77.0 - render.lidStrip.getThickness()));
      }

   }

   /* 判断深度是否适用带长底座的中等布局。 */
	private boolean fitsMediumLayout() {
		// This is reached only when fitsShortLayout is false, that is when offsetY > 110. Example:
		// with armWidth 15 the medium layout covers offsetY in (110, 170], and anything larger
		// takes the corner layout.
		return offsetY - cornerSize - armWidth <= 130.0;
	}

	/* 判断深度是否适用短版布局。 */
	private boolean fitsShortLayout() {
		// True when offsetY <= 110, because cornerSize is 25. Unlike the medium test, this ignores
		// armWidth.
		return offsetY - cornerSize <= 85.0;
	}

	/* 绘制 2D 平面轮廓。 */
	@Override
	protected void layoutContent(Painter painter) {
      // Plan corner radius for the arms: half the arm width, capped at 4. That gives 4 for
      // armWidth 15 and 3 for armWidth 6.
      double radius = Math.min(4.0, armWidth / 2.0);
      if (fitsShortLayout()) {
         // Zero-width arms are skipped, leaving only the body rectangle.
         if (armWidth > 0.0) {
            addSymmetricRectangle(setPoint(pointA, 0.0, 0.0, 0.0, -6.0, 0.0, 1.0), setPoint(pointB, armWidth, 0.0, 0.0, -6.0, 0.0, 1.0),
                  setPoint(pointC, armWidth, 0.0, 0.0, 5.0, 0.0, 0.0), setPoint(pointD, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0), radius, true);
            addSymmetricRectangle(setPoint(pointA, -armWidth, 0.0, 1.0, -6.0, 0.0, 1.0), setPoint(pointB, 0.0, 0.0, 1.0, -6.0, 0.0, 1.0),
                  setPoint(pointC, 0.0, 0.0, 1.0, 5.0, 0.0, 0.0), setPoint(pointD, -armWidth, 0.0, 1.0, 5.0, 0.0, 0.0), radius, true);
         }
         addRectangle(setPoint(pointA, armWidth, 0.0, 0.0, 0.0, 0.0, 1.0), 7.0, setPoint(pointB, -armWidth, 0.0, 1.0, 0.0, 0.0, 1.0), 7.0,
               setPoint(pointC, -armWidth, 0.0, 1.0, 0.0, 0.0, 0.0), 0.0, setPoint(pointD, armWidth, 0.0, 0.0, 0.0, 0.0, 0.0), 0.0, true);
         // Every shape is emitted twice with the same points: first with the flag set to true,
         // then with false, and each false pass is followed by commitShapes.
         if (armWidth > 0.0) {
            addSymmetricRectangle(setPoint(pointA, 0.0, 0.0, 0.0, -6.0, 0.0, 1.0), setPoint(pointB, armWidth, 0.0, 0.0, -6.0, 0.0, 1.0),
                  setPoint(pointC, armWidth, 0.0, 0.0, 5.0, 0.0, 0.0), setPoint(pointD, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0), radius, false);
            commitShapes();
            addSymmetricRectangle(setPoint(pointA, -armWidth, 0.0, 1.0, -6.0, 0.0, 1.0), setPoint(pointB, 0.0, 0.0, 1.0, -6.0, 0.0, 1.0),
                  setPoint(pointC, 0.0, 0.0, 1.0, 5.0, 0.0, 0.0), setPoint(pointD, -armWidth, 0.0, 1.0, 5.0, 0.0, 0.0), radius, false);
            commitShapes();
         }
         addRectangle(setPoint(pointA, armWidth, 0.0, 0.0, 0.0, 0.0, 1.0), 7.0, setPoint(pointB, -armWidth, 0.0, 1.0, 0.0, 0.0, 1.0), 7.0,
               setPoint(pointC, -armWidth, 0.0, 1.0, 0.0, 0.0, 0.0), 0.0, setPoint(pointD, armWidth, 0.0, 0.0, 0.0, 0.0, 0.0), 0.0, false);
         commitShapes();
         // This line runs across the seats at 25, the same depth as the back sections in
         // buildGeometry.
         setOutline(setPoint(pointA, armWidth, 0.0, 0.0, 25.0, 0.0, 0.0), setPoint(pointB, -armWidth, 0.0, 1.0, 25.0, 0.0, 0.0));
         // Unlike buildGeometry, a count of 0 is not raised to 1 here. With 0 or 1 seats the loop
         // draws nothing either way, and n seats get n - 1 dividers at fractions i / n, for
         // example 1/3 and 2/3 for 3 seats.
         int seatCount = (int) Math.floor((getWidth() - armWidth - armWidth) / 75.0);
         // 座位之间的分隔线
         for (int i = 1; i < seatCount; i++) {
            double fraction = (double) i / seatCount;
            setOutline(setPoint(pointA, armWidth, -armWidth - armWidth, fraction, 25.0, 0.0, 0.0),
                  setPoint(pointB, armWidth, -armWidth - armWidth, fraction, 0.0, 0.0, 1.0));
         }
      } else if (fitsMediumLayout()) {
         // Medium plan: arms span 5 to 79, two passes of the same marker, point and line sequence
         // are each committed, and dividers cover the seats left of the end piece.
         double span = seatSpan();
         if (armWidth > 0.0) {
            addSymmetricRectangle(setPoint(pointA, 0.0, 0.0, 0.0, 79.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 79.0, 0.0, 0.0),
                  setPoint(pointC, armWidth, 0.0, 0.0, 5.0, 0.0, 0.0), setPoint(pointD, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0), radius, true);
            addSymmetricRectangle(setPoint(pointA, -armWidth, 0.0, 1.0, 79.0, 0.0, 0.0), setPoint(pointB, 0.0, 0.0, 1.0, 79.0, 0.0, 0.0),
                  setPoint(pointC, 0.0, 0.0, 1.0, 5.0, 0.0, 0.0), setPoint(pointD, -armWidth, 0.0, 1.0, 5.0, 0.0, 0.0), radius, true);
         }
         addMarkerPoint(setPoint(pointA, armWidth, 0.0, 0.0, 0.0, 0.0, 0.0), true);
         addPendingPoint(setPoint(pointA, -armWidth, 0.0, 1.0, 0.0, 0.0, 0.0));
         addPendingPoint(setPoint(pointA, -armWidth, 0.0, 1.0, -7.0, 0.0, 1.0));
         addLine(setPoint(pointA, -armWidth, 0.0, 1.0, 0.0, 0.0, 1.0), setPoint(pointB, -7.0 - armWidth, 0.0, 1.0, 0.0, 0.0, 1.0));
         // spanEdge and innerEdge are computed once because both marker passes and the outline
         // below reuse them.
         double spanEdge = -span;
         double innerEdge = spanEdge + 7.0;
         addPendingPoint(setPoint(pointA, innerEdge, 0.0, 1.0, 0.0, 0.0, 1.0));
         addLine(setPoint(pointA, spanEdge, 0.0, 1.0, 0.0, 0.0, 1.0), setPoint(pointB, spanEdge, 0.0, 1.0, -7.0, 0.0, 1.0));
         addPendingPoint(setPoint(pointA, spanEdge, 0.0, 1.0, 85.0, 0.0, 0.0));
         addPendingPoint(setPoint(pointA, armWidth + 7.0, 0.0, 0.0, 85.0, 0.0, 0.0));
         addLine(setPoint(pointA, armWidth, 0.0, 0.0, 85.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 78.0, 0.0, 0.0));
         commitShapes();
         addMarkerPoint(setPoint(pointA, armWidth, 0.0, 0.0, 0.0, 0.0, 0.0), false);
         addPendingPoint(setPoint(pointA, -armWidth, 0.0, 1.0, 0.0, 0.0, 0.0));
         addPendingPoint(setPoint(pointA, -armWidth, 0.0, 1.0, -7.0, 0.0, 1.0));
         addLine(setPoint(pointA, -armWidth, 0.0, 1.0, 0.0, 0.0, 1.0), setPoint(pointB, -7.0 - armWidth, 0.0, 1.0, 0.0, 0.0, 1.0));
         addPendingPoint(setPoint(pointA, innerEdge, 0.0, 1.0, 0.0, 0.0, 1.0));
         addLine(setPoint(pointA, spanEdge, 0.0, 1.0, 0.0, 0.0, 1.0), setPoint(pointB, spanEdge, 0.0, 1.0, -7.0, 0.0, 1.0));
         addPendingPoint(setPoint(pointA, spanEdge, 0.0, 1.0, 85.0, 0.0, 0.0));
         addPendingPoint(setPoint(pointA, armWidth + 7.0, 0.0, 0.0, 85.0, 0.0, 0.0));
         addLine(setPoint(pointA, armWidth, 0.0, 0.0, 85.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 78.0, 0.0, 0.0));
         commitShapes();
         if (armWidth > 0.0) {
            addSymmetricRectangle(setPoint(pointA, 0.0, 0.0, 0.0, 79.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 79.0, 0.0, 0.0),
                  setPoint(pointC, armWidth, 0.0, 0.0, 5.0, 0.0, 0.0), setPoint(pointD, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0), radius, false);
            commitShapes();
            addSymmetricRectangle(setPoint(pointA, -armWidth, 0.0, 1.0, 79.0, 0.0, 0.0), setPoint(pointB, 0.0, 0.0, 1.0, 79.0, 0.0, 0.0),
                  setPoint(pointC, 0.0, 0.0, 1.0, 5.0, 0.0, 0.0), setPoint(pointD, -armWidth, 0.0, 1.0, 5.0, 0.0, 0.0), radius, false);
            commitShapes();
         }
         setOutline(setPoint(pointA, spanEdge, 0.0, 1.0, 85.0, 0.0, 0.0), setPoint(pointB, spanEdge, 0.0, 1.0, 25.0, 0.0, 0.0));
         // The divider count uses the same width less armWidth and seatSpan as the seat count in
         // buildGeometry.
         int seatCount = (int) Math.floor((getWidth() - armWidth - span) / 75.0);
         for (int i = 1; i < seatCount; i++) {
            double fraction = (double) i / seatCount;
            setOutline(setPoint(pointA, armWidth, -armWidth - span, fraction, 25.0, 0.0, 0.0),
                  setPoint(pointB, armWidth, -armWidth - span, fraction, 85.0, 0.0, 0.0));
         }
         addMarkerPoint(setPoint(pointA, armWidth, 0.0, 0.0, 25.0, 0.0, 0.0), false);
         addPendingPoint(setPoint(pointA, -armWidth, 0.0, 1.0, 25.0, 0.0, 0.0));
      } else {
         // Corner plan: the second arm lies across the depth, using the same 5 to 79 span as the
         // first arm but with its coordinates swapped.
         if (armWidth > 0.0) {
            addSymmetricRectangle(setPoint(pointA, 0.0, 0.0, 0.0, 79.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 79.0, 0.0, 0.0),
                  setPoint(pointC, armWidth, 0.0, 0.0, 5.0, 0.0, 0.0), setPoint(pointD, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0), radius, true);
            addSymmetricRectangle(setPoint(pointA, -79.0, 0.0, 1.0, 0.0, 0.0, 1.0), setPoint(pointB, -5.0, 0.0, 1.0, 0.0, 0.0, 1.0),
                  setPoint(pointC, -5.0, 0.0, 1.0, -armWidth, 0.0, 1.0), setPoint(pointD, -79.0, 0.0, 1.0, -armWidth, 0.0, 1.0), radius,
                  true);
         }
         addMarkerPoint(setPoint(pointA, armWidth, 0.0, 0.0, 0.0, 0.0, 0.0), true);
         addPendingPoint(pointP);
         addPendingPoint(setPoint(pointA, 0.0, 0.0, 1.0, -armWidth, 0.0, 1.0));
         addPendingPoint(setPoint(pointA, -78.0, 0.0, 1.0, -armWidth, 0.0, 1.0));
         addLine(setPoint(pointA, -85.0, 0.0, 1.0, -armWidth, 0.0, 1.0), setPoint(pointB, -85.0, 0.0, 1.0, -7.0 - armWidth, 0.0, 1.0));
         addPendingPoint(setPoint(pointA, -85.0, 0.0, 1.0, 85.0, 0.0, 0.0));
         addPendingPoint(setPoint(pointA, armWidth + 7.0, 0.0, 0.0, 85.0, 0.0, 0.0));
         addLine(setPoint(pointA, armWidth, 0.0, 0.0, 85.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 78.0, 0.0, 0.0));
         commitShapes();
         addMarkerPoint(setPoint(pointA, armWidth, 0.0, 0.0, 0.0, 0.0, 0.0), false);
         addPendingPoint(pointP);
         addPendingPoint(setPoint(pointA, 0.0, 0.0, 1.0, -armWidth, 0.0, 1.0));
         addPendingPoint(setPoint(pointA, -78.0, 0.0, 1.0, -armWidth, 0.0, 1.0));
         addLine(setPoint(pointA, -85.0, 0.0, 1.0, -armWidth, 0.0, 1.0), setPoint(pointB, -85.0, 0.0, 1.0, -7.0 - armWidth, 0.0, 1.0));
         addPendingPoint(setPoint(pointA, -85.0, 0.0, 1.0, 85.0, 0.0, 0.0));
         addPendingPoint(setPoint(pointA, armWidth + 7.0, 0.0, 0.0, 85.0, 0.0, 0.0));
         addLine(setPoint(pointA, armWidth, 0.0, 0.0, 85.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 78.0, 0.0, 0.0));
         commitShapes();
         if (armWidth > 0.0) {
            addSymmetricRectangle(setPoint(pointA, 0.0, 0.0, 0.0, 79.0, 0.0, 0.0), setPoint(pointB, armWidth, 0.0, 0.0, 79.0, 0.0, 0.0),
                  setPoint(pointC, armWidth, 0.0, 0.0, 5.0, 0.0, 0.0), setPoint(pointD, 0.0, 0.0, 0.0, 5.0, 0.0, 0.0), radius, false);
            commitShapes();
            addSymmetricRectangle(setPoint(pointA, -79.0, 0.0, 1.0, 0.0, 0.0, 1.0), setPoint(pointB, -5.0, 0.0, 1.0, 0.0, 0.0, 1.0),
                  setPoint(pointC, -5.0, 0.0, 1.0, -armWidth, 0.0, 1.0), setPoint(pointD, -79.0, 0.0, 1.0, -armWidth, 0.0, 1.0), radius,
                  false);
            commitShapes();
         }
         addMarkerPoint(setPoint(pointA, armWidth, 0.0, 0.0, 25.0, 0.0, 0.0), false);
         addPendingPoint(setPoint(pointA, -25.0, 0.0, 1.0, 25.0, 0.0, 0.0));
         addPendingPoint(setPoint(pointA, -25.0, 0.0, 1.0, -armWidth, 0.0, 1.0));
         // These two outlines close the corner seat at 85, running toward 25 in each direction.
         setOutline(setPoint(pointA, -85.0, 0.0, 1.0, 85.0, 0.0, 0.0), setPoint(pointB, -25.0, 0.0, 1.0, 85.0, 0.0, 0.0));
         setOutline(setPoint(pointA, -85.0, 0.0, 1.0, 85.0, 0.0, 0.0), setPoint(pointB, -85.0, 0.0, 1.0, 25.0, 0.0, 0.0));
         int seatCount = (int) Math.floor((getWidth() - armWidth - 85.0) / 75.0);
         for (int i = 1; i < seatCount; i++) {
            double fraction = (double) i / seatCount;
            setOutline(setPoint(pointA, armWidth, -armWidth - 85.0, fraction, 25.0, 0.0, 0.0),
                  setPoint(pointB, armWidth, -armWidth - 85.0, fraction, 85.0, 0.0, 0.0));
         }

         // Side-row dividers use the depth with the same armWidth + 85 reserve as the side seats
         // in buildGeometry. Here the fraction goes in the last setPoint slot instead of the
         // third.
         int sideSeatCount = (int) Math.floor((getDepth() - armWidth - 85.0) / 75.0);
         for (int i = 1; i < sideSeatCount; i++) {
            double fraction = (double) i / sideSeatCount;
            setOutline(setPoint(pointA, -85.0, 0.0, 1.0, 85.0, -armWidth - 85.0, fraction),
                  setPoint(pointB, -25.0, 0.0, 1.0, 85.0, -armWidth - 85.0, fraction));
         }
      }
	}

	/* 长底座部分的宽度。 */
	private double seatSpan() {
		// The end piece is armWidth + 70 wide, but never more than the width minus armWidth minus
		// 7. Example: armWidth 15 with width 200 gives min(178, 85) = 85, and width 80 gives
		// min(58, 85) = 58.
		return Math.min(getWidth() - armWidth - 7.0, armWidth + 70.0);
	}

	/* 返回指定方向的标签文字。 */
	@Override
	public String getPointName(int orientation) {
		// Orientation 0 has no label, and every other orientation shares one resource string.
		return orientation == 0 ? null : Resources2.strings.getString(2131886655);
	}

	/* 可调整尺寸。 */
	@Override
	public boolean isResizable() {
		// Width and depth can be changed by the user within the min and max limits below.
		return true;
	}

	/* 离地偏移。 */
	@Override
	public double computeBottom() {
		// The sofa stands on the floor with no lift.
		return 0.0;
	}

	public double getSeatHeight() {
		// Fixed at 45, whatever the shape or size.
		return 45.0;
	}

	/* 返回最小深度。 */
	@Override
	public double getMinDepth() {
		// Fixed at 45, well below the 85 reserved for the corner.
		return 45.0;
	}

	/* 返回最小宽度。 */
	@Override
	public double getMinWidth() {
		// Example with armWidth 15: if offsetY - 22 <= 85, that is offsetY <= 107, the minimum
		// width is 70. Otherwise it is 107, which is armWidth plus 85 plus 7.
		return offsetY - armWidth - 7.0 <= 85.0 ? 70.0 : armWidth + 85.0 + 7.0;
	}

	/* 返回最大宽度。 */
	@Override
	public double getMaxWidth() {
		// Example with armWidth 15: while offsetX < 107 the maximum width is pinned to 107, and
		// otherwise it is 500.
		return offsetX < 92.0 + this.armWidth ? this.armWidth + 85.0 + 7.0 : 500.0;
	}

	/* 返回最大深度。 */
	@Override
	public double getMaxDepth() {
		// The same 500 cap that getMaxWidth uses for the width.
		return 500.0;
	}

	/* 从同类家具复制扶手宽度。 */
	@Override
	protected void copyFrom(Furniture f) {
		// Only armWidth is copied, and only from another LivingSofa. Any other source leaves this
		// sofa unchanged.
		if(f instanceof LivingSofa) {
			LivingSofa s_sofa = (LivingSofa)f;
			armWidth = s_sofa.armWidth;
		}
	}

	public double getBackHeight() {
		// Fixed at 30, whatever the shape or size.
		return 30.0;
	}

	/* 读取扶手宽度参数，旧版本文件中过小的值恢复为默认值。 */
	@Override
	protected void loadProperties(Map<String, String> m) {
		// Files at version 124 or below with an arm width under 5 get the default 15, and every
		// file is capped at the widget's upper bound of 30. Example: armw 3 becomes 15 in a
		// version 120 file but stays 3 in a later one, while armw 40 becomes 30.
		armWidth = MathUtil.parseDouble((String)m.get("armw"));
		if(Project.version <= 124 && armWidth < 5.0) {
			armWidth = 15.0;
		}

		if(armWidth > 30.0) {
			armWidth = 30.0;
		}

	}

	/* 返回分类。 */
	public int getPointCount() {
		// Always 2, independent of size or layout.
		return 2;
	}

	/* 添加扶手宽度属性。 */
	@Override
	public void addProperties(ArrayList<Widget> ar) {
		// The "armw" key and the 0..30 range match what loadProperties caps and saveProperties
		// writes, so edited values round-trip.
		ar.add(new Widget(PropertyType.LENGTH, "armw", armWidth, 2131886654, new Formula.NumericRange(0.0, 30.0)));
	}

	/* 应用属性修改，扶手宽度变化时刷新。 */
	@Override
	public void applyProperties(List<Widget> ar, Level level, PlanController controller) {
		// Only the "armw" widget is read, and its value must be a Double because it is cast and
		// unboxed. refresh runs only when the new value differs exactly, so applying the same
		// width again does not trigger it.
		for(Widget p : ar) {
			if("armw".equals(p.title)) {
				double n_arm = (Double)p.value;
				boolean b_changed = armWidth != n_arm;
				armWidth = n_arm;
				if(b_changed) {
					refresh();
				}
			}
		}
	}

	/* 保存扶手宽度参数。 */
	@Override
	public void saveProperties(Map<String, String> map) {
		// Base properties are written first, then "armw" through formatDouble, which is the key
		// loadProperties reads back.
		super.saveProperties(map);
		map.put("armw", MathUtil.formatDouble(armWidth));
	}
}
