/*
 * Draws a two-leaf door inside a connector's opening, in 3D and as plan lines. For each leaf,
 * drawInto resets the shared outer strip, has the painter measure and render it, then adds the
 * recess and latch. Plan lines and the anchor share the same inset and the same 0.55 width split.
 */
package app.furniture;

import annotation.Painter;
import app.collision.Connector;
import app.render.torus.DoorPainter;
import app.render.torus.MatrixStack;
import app.render.torus.RenderContext;

public final class DoorPanel extends BaseSprite {
    private final LayoutPoint cornerC = new LayoutPoint();

    public DoorPanel( Connector connector,
             Connector.EdgeSamples holes) {

        super(connector, holes);
    }

    @Override
    public void drawInto(  RenderContext rc,
             MatrixStack tv,
             final DoorPainter bounds) {

        final double dooroffset = 5;
        final double doorheight = getWidth();
        final double doorspace = 1.0;
        bounds.drawTrim(true, doorheight, dooroffset, false, false, 0.0D, false);
        // Leaf width: 55% of the width left after the 5-unit margins and the 1-unit gap. For
        // offsetX 160 this is 149 * 0.55 = 81.95, so the two leaves overlap.
        final double halfdoor = (offsetX - dooroffset * 2 - doorspace) * 0.55;


        // left door
        rc.outerStrip.reset();
        // The leaf height is the connector length minus the frame, both margins and the gap.
        bounds.measureOpening(halfdoor,  connector.getLength() - connector.getFrameWidth() - dooroffset - dooroffset - doorspace, dooroffset, connector.side);
        rc.outerStrip.render(tv.copyTop().alignLeft(dooroffset + 0.5D).alignTop(dooroffset + 0.5D).translate(0, 0, -2.75));
        bounds.drawRecess(connector.side);
        bounds.drawLatch(rc, tv, dooroffset, true, true);
        tv.pop();


        // right door
        rc.outerStrip.reset();
        bounds.measureOpening(halfdoor,  connector.getLength() - connector.getFrameWidth() - dooroffset - dooroffset - doorspace, dooroffset, connector.side);
        // The leaves sit 2.75 either side in z. Unless the door is flipped, the right leaf's
        // alignRight offset is 60% of a leaf width.
        rc.outerStrip.render(tv.copyTop().alignRight(connector.flipped?dooroffset + 0.5D:halfdoor*0.6).alignTop(dooroffset + 0.5D).translate(0,0,2.75));
        bounds.drawRecess(connector.side);
        bounds.drawLatch(rc, tv, dooroffset, true, false);
        tv.pop();

    }

    @Override
    protected void layoutContent(Painter painter) {

        // Inset capped at half the depth. Depth 8 gives 4, and depth 20 gives 5.
        double dsd = Math.min(5, offsetY/2);

        setOutline(setPoint(labelPoint, 0, 0, 0, 0, 0, 0), setPoint(pointA, 0,0,1,0,0,0));
        // One leaf spans fractions 0 to 0.55 on the positive side and the other spans 0.45 to 1 on
        // the negative side, each closed back to the base line.
        setOutline(setPoint(labelPoint, 0, 0, 0, dsd, 0, 0), setPoint(pointA, 0,0,0.55,dsd,0,0));
        setOutline(setPoint(labelPoint, 0,0,0.55,dsd,0,0), setPoint(pointA, 0,0,0.55,0,0,0));
        setOutline(setPoint(labelPoint, 0, 0, 0.45, -dsd, 0, 0), setPoint(pointA, 0,0,1,-dsd,0,0));
        setOutline(setPoint(labelPoint, 0, 0, 0.45,-dsd,0,0), setPoint(pointA, 0,0,0.45,0,0,0));

        // The result is discarded. The call only updates cornerC.
        getAnchorPoint();
    }

    @Override
    protected LayoutPoint getAnchorPoint() {
    	final double dsd = Math.min(5, offsetY/2);
        return setPoint(cornerC, 0,0,0.55,dsd,0,0);
    }

    @Override
    public double computeBottom() {
        return 0;
    }

    @Override
    public double computeTop() {
        return 200;
    }
    
    @Override
    public boolean isReversedX() {
    	return connector.mirrored;
    }
    
    @Override
    public boolean isReversedY() {
    	return connector.flipped;
    }
}
