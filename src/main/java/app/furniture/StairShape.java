/*
 * Builds a ladder: two side rails of width h along the length, with evenly spaced rungs between
 * them, drawn in 3D by buildGeometry and in plan by layoutContent. Both views take the rung count
 * from countSteps and space the rungs by (offsetY - depth)/(count + 1), so they stay aligned. flat
 * selects rungs rendered by outerStrip; otherwise capStrip renders them. The five settings step,
 * flat, depth, width and stepDepth are loaded and saved under short attribute keys, copied between
 * ladders and edited through five widgets, where any changed value triggers invalidate.
 */
package app.furniture;

import Q0.CkE.ltTlNd;
import annotation.Painter;
import app.collision.Level;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;
import app.tools.PlanController;
import e.Zf.GNeuAZWBom;
import z.Db.CtPAAaCvLJoT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StairShape extends Furniture {

  /**
   * The defaults 25, 5, 2 and 2 reappear as fallbacks in readProperties and as the values
   * putAttributes omits, so all three places must agree.
   */
  private double step = 25;
  private boolean flat = false;
  private double depth = 5;
  private double width = 2;
  private double stepDepth = 2;

  public StairShape(int id) {
    super(id);
  }

  //--------------------------------------------------------------------------


  protected double getMinOffsetY() {
    // offsetY may not fall below the rail depth, and offsetX must hold two rails, which is
    // 2·width.
    return depth;
  }

  //--------------------------------------------------------------------------

  protected double getMinOffsetX() {
    return width*2;
  }

  //--------------------------------------------------------------------------

  public void buildGeometry(RenderContext r, MatrixStack transform,
                        double lengthMetric) {
    // Rail width, capped at half of offsetX: width 2 with offsetX 3 gives h = 1.5.
    double h = width*2 > getOffsetX() ? getOffsetX()/2 : width;
    transform.setBounds(r.outerStrip);
    r.outerStrip.setWidth(h);
    r.outerStrip.setHeight(lengthMetric);
    r.outerStrip.setDepth(depth);

    // When rise is non-zero, four control points are lifted by rise for the two rail renders.
    // clearControlPoints afterwards keeps that lift out of later outerStrip use.
    double rise = getOffsetY() - depth;
    if (rise != 0) {
      r.outerStrip.setControlPoint(0.0, 0.0, rise, 0);
      r.outerStrip.setControlPoint(0.0, 0.0, rise, 1);

      r.outerStrip.setControlPoint(0.0, 0.0, rise, 4);
      r.outerStrip.setControlPoint(0.0, 0.0, rise, 5);
    }

    // One strip rendered twice, aligned left and then right, yields the two rails.
    r.outerStrip.render(
        transform
            .copyTop()
            .alignNear(0)
            .alignLeft(0)
    );
    r.outerStrip.render(
        transform
            .copyTop()
            .alignNear(0)
            .alignRight(0)
    );
    r.outerStrip.clearControlPoints();

    // Example: stepDepth 2, rise 0 and h 2 give false, since 2 > 2 fails.
    boolean diagMaterial = stepDepth - rise*2/lengthMetric > h;

    int stepCount = countSteps();

    double distZ = getOffsetY() - depth;


    // Dividing by count + 1 keeps rungs off both ends: distZ 100 with 3 rungs gives stepZ 25 and
    // rungs at 25, 50 and 75 above the start.
    double stepZ = distZ/(stepCount + 1);
    double stepX = lengthMetric/(stepCount + 1);


    if (flat) {
      transform.setBounds(r.outerStrip);

      // The rung width, offsetX - 2h, fills the gap between the rails.
      r.outerStrip.setWidth(getOffsetX() - h - h);
      r.outerStrip.setDepth(stepDepth);
      r.outerStrip.setHeight(2);
      r.outerStrip.setPairFlags(true, true, diagMaterial);
      // Rungs start one step in from the base in z and one step in from the +length/2 end in x.
      // Each later rung moves up in z and back in x.
      double curZ = -getOffsetY()/2 + depth/2 + stepZ;
      double curX = lengthMetric/2 - stepX;
      for (int i = 0; i < stepCount; i++) {
        r.outerStrip.render(transform
            .copyTop()
            .translate(0, curX, curZ)
        );

        curZ += stepZ;
        curX -= stepX;
      }
    } else {
      transform.setBounds(r.capStrip);

      r.capStrip.setThickness(getOffsetX() - h - h);
      r.capStrip.setRadiusX(stepDepth/2);
      r.capStrip.setRadiusY(stepDepth/2);
      // The segment count grows with rung depth: 2 gives 3, 5 gives 7 and 10 gives 13.
      r.capStrip.setSegments(
          stepDepth < 3 ? 3 : stepDepth < 7 ? 7 : 13
      );

      r.capStrip.setEdge(diagMaterial, 0);
      r.capStrip.setEdge(diagMaterial, 1);

      double curZ = -getOffsetY()/2 + depth/2 + stepZ;
      double curX = lengthMetric/2 - stepX;
      for (int i = 0; i < stepCount; i++) {
        r.capStrip.draw(transform
            .copyTop()
            .translate(0, curX, curZ)
            .rotateZ(90, 0, 0));

        curZ += stepZ;
        curX -= stepX;
      }
    }
  }

  //--------------------------------------------------------------------------

  public double getMinHeight() {
    return 20;
  }

  //--------------------------------------------------------------------------

  public double getMaxWidth() {
    return 0;
  }

  //--------------------------------------------------------------------------

  private int countSteps() {
    // Example: a computed length of 110 with step 25 gives floor(4.4) = 4 rungs.
    int stepCount = (int)Math.floor(MathUtil
        .length(
            getMaxDepth() - getMinWidth(),
            getOffsetY() - depth
        )/step);

    // The count is capped at 200 rungs, and a zero count becomes 1.
    if (stepCount > 200) stepCount = 200;

    return stepCount == 0 ? 1 : stepCount;
  }

  //--------------------------------------------------------------------------

  public double getMaxLength() {
    return 250;
  }

  /**
   * A loaded ladder takes its rungs and rails through readProperties.
   */
  @Override
  protected void loadProperties(Map<String, String> attributes) {
    readProperties(attributes);
  }

  protected void readProperties(Map attributes) {
    this.step = MathUtil.parseDouble((String)attributes.get("s"));
    Object flat = attributes.get("f");
    this.flat = GNeuAZWBom.IyBsjVk.equals(flat);
    this.depth = MathUtil.parseDouble((String)attributes.get("d"));
    this.width = MathUtil.parseDouble((String)attributes.get("w"));
    this.stepDepth = MathUtil.parseDouble((String)attributes.get("sd"));


    // Non-positive values fall back to the defaults, so a zero step read here never reaches the
    // division in countSteps.
    if (this.step <= 0)  this.step = 25;
    if (this.depth <= 0) this.depth = 5;
    if (this.width <= 0) this.width = 2;
    if (this.stepDepth <= 0) this.stepDepth = 2;
  }

  //--------------------------------------------------------------------------

  protected void copyFrom(Furniture furniture) {
    // Only another StairShape is copied; other types leave all five fields unchanged.
    if (furniture instanceof StairShape) {
      StairShape idem = (StairShape)furniture;
      this.step = idem.step;
      this.flat = idem.flat;
      this.depth = idem.depth;
      this.width = idem.width;
      this.stepDepth = idem.stepDepth;
    }
  }

  //--------------------------------------------------------------------------

  protected void layoutContent(Painter painter) {

    // The same h and stepZ as buildGeometry, so plan rungs line up with the 3D ones. Plan z starts
    // at depth/2 + stepZ and is negated below.
    double h = width*2 > getOffsetX() ? getOffsetX()/2 : width;
    int stepCount = countSteps();

    double distZ = getOffsetY() - depth;
    double stepZ = distZ/(stepCount + 1);

    double nHdepth = stepDepth/2;



    double curZ = depth/2 + stepZ;

    for (int i = 0; i < stepCount; i++) {
      // Each rung is a rectangle from rail to rail (h and -h with fractions 0 and 1), stepDepth
      // deep around -curZ.
      addMarkerPoint(setPoint(labelPoint, h, 0.0, 0.0, -curZ + nHdepth, 0.0, 1.0), true);
      addPendingPoint(setPoint(pointA, h, 0.0, 0.0, -curZ - nHdepth, 0.0, 1.0));
      addPendingPoint(setPoint(pointB, -h, 0.0, 1.0, -curZ - nHdepth, 0.0, 1.0));
      addPendingPoint(setPoint(pointC, -h, 0.0, 1.0, -curZ + nHdepth, 0.0, 1.0));

      commitShapes();

      // When the rung depth is at most the rail width, only two edges, labelPoint to C and A to B,
      // are added, without a commit. Otherwise the four points are committed again as a second
      // shape.
      if (stepDepth <= h) {
        addPoint(labelPoint);
        addPendingPoint(pointC);
        addPoint(pointA);
        addPendingPoint(pointB);
      } else {
        addPoint(labelPoint);
        addPendingPoint(pointA);
        addPendingPoint(pointB);
        addPendingPoint(pointC);
        commitShapes();
      }

      curZ += stepZ;
    }

    // Rail outlines are drawn on both sides, each committed twice, first opened with a marker
    // point.
    addMarkerPoint(pointN, true);
    addPendingPoint(pointQ);
    addPendingPoint(setPoint(labelPoint, h, 0.0, 0.0, 0.0, 0.0, 1.0));
    addPendingPoint(setPoint(pointA, h, 0.0, 0.0, 0.0, 0.0, 0.0));
    commitShapes();
    addPoint(pointN);
    addPendingPoint(pointQ);
    addPendingPoint(labelPoint);
    addPendingPoint(pointA);
    commitShapes();

    addMarkerPoint(pointO, true);
    addPendingPoint(pointP);
    addPendingPoint(setPoint(labelPoint, -h, 0.0, 1.0, 0.0, 0.0, 1.0));
    addPendingPoint(setPoint(pointA, -h, 0.0, 1.0, 0.0, 0.0, 0.0));
    commitShapes();
    addPoint(pointO);
    addPendingPoint(pointP);
    addPendingPoint(labelPoint);
    addPendingPoint(pointA);
    commitShapes();

    // Two short lines at distance depth, from the centre to each rail.
    addPoint(setPoint(labelPoint, 0.0, 0.0, 0.0, depth, 0.0, 0.0));
    addPendingPoint(setPoint(labelPoint, h, 0.0, 0.0, depth, 0.0, 0.0));

    addPoint(setPoint(labelPoint, 0.0, 0.0, 1.0, depth, 0.0, 0.0));
    addPendingPoint(setPoint(labelPoint, -h, 0.0, 1.0, depth, 0.0, 0.0));
  }

  //--------------------------------------------------------------------------

  public void addProperties(ArrayList values) {
    values.add(new Widget(
      PropertyType.BOOL,
      "flat", flat,
      R.string.stepped,
      new Formula.Identity()));

    values.add(new Widget(
      PropertyType.LENGTH,
      "stepDepth",
      stepDepth,
      R.string.step_depth,
      new Formula.NumericRange(0.2, 50)));

    values.add(new Widget(
      PropertyType.LENGTH,
      "step",
      step,
      R.string.tr_offset,
      new Formula.NumericRange(5, 500)));

    values.add(new Widget(
      PropertyType.LENGTH,
      "w",
      width,
      R.string.w,
      new Formula.NumericRange(0.5, 50)));

    values.add(new Widget(
      PropertyType.LENGTH,
      "d",
      depth,
      R.string.h,
      new Formula.NumericRange(0.5, 50)));
  }

  //--------------------------------------------------------------------------

  public void applyProperties(List values, Level level, PlanController controls) {
    Widget property;

    for (Object value : values) {
      property = ((Widget)value);

      if ("flat".equals(property.title)) {
        boolean newValue = (Boolean)property.value;

        // invalidate runs once per changed field, so one apply may call it several times.
        if (newValue != flat) {
          invalidate();
        }

        flat = newValue;

      } else if ("stepDepth".equals(property.title)) {
        double newValue = (Double)property.value;

        if (newValue != stepDepth) {
          invalidate();
        }

        stepDepth = newValue;

      } else if ("step".equals(property.title)) {
        double newValue = (Double)property.value;

        if (newValue != step) {
          invalidate();
        }

        step = newValue;

      } else if (CtPAAaCvLJoT.DLzj.equals(property.title)) {
        double newValue = (Double)property.value;

        if (newValue != width) {
          invalidate();
        }

        width = newValue;

      } else if ("d".equals(property.title)) {
        double newValue = (Double)property.value;

        if (newValue != depth) {
          invalidate();
        }

        depth = newValue;

        // getMinOffsetY returns depth. When offsetY falls below the new depth, onWidthChanged is
        // called with that depth.
        if (getOffsetY() < depth) {
          onWidthChanged(depth);
        }
      }
    }
  }

  //--------------------------------------------------------------------------

  public void putAttributes(Map attributes) {
    super.putAttributes(attributes);

    // Values equal to the defaults are left out, while flat is always written.
    if (step != 25) {
      attributes.put("s", MathUtil.formatDouble(step));
    }

    attributes.put("f", flat ? "1" : ltTlNd.dtiTpZacGwy);

    if (depth != 5) {
      attributes.put("d", MathUtil.formatDouble(depth));
    }

    if (width != 2) {
      attributes.put("w", MathUtil.formatDouble(width));
    }

    if (stepDepth != 2) {
      attributes.put("sd", MathUtil.formatDouble(stepDepth));
    }
  }

  //--------------------------------------------------------------------------

  public void adjustBottom(double delta) {
    super.adjustBottom(delta);

    // Every call invalidates, even one with a zero delta.
    invalidate();
  }

  //--------------------------------------------------------------------------
}
